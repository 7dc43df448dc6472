/*
 * Holds a province id and name with a select flag.
 */
package com.belredor.baihui.model;

public class ProvinceModel {
	
	public String id;
	
	public String name;
	
	public boolean select;

}
