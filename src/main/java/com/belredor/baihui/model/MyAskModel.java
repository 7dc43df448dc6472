/*
 * Groups a list of consultations under one time value, with a select flag.
 */
package com.belredor.baihui.model;

import java.util.List;

public class MyAskModel {
	
	public List<AskModel> list;
	
	public String time;
	
	public boolean select;

}
