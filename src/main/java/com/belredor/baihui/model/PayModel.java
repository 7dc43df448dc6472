/*
 * Holds a title, logo and id for one pay entry, with a select flag.
 */
package com.belredor.baihui.model;

public class PayModel {
	
	public String title;
	
	public String logo;
	
	public String id;
	
	public boolean select;

}
