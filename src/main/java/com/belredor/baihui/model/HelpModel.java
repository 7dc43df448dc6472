/*
 * Holds a help entry's title, time and url, plus a select flag.
 */
package com.belredor.baihui.model;

public class HelpModel {
	
	public String title;
	
	public String time;
	
	public boolean select;
	
	public String url;
}
