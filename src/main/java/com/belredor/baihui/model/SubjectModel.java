/*
 * Holds one item's name and fee, plus a select flag.
 */
package com.belredor.baihui.model;

public class SubjectModel {

	public String subject;//名字

	public String fee;//费用

	public boolean select;

}
