/*
 * Groups a list of orders under one date string.
 */
package com.belredor.baihui.model;

import java.util.List;

public class ReportModel {
	
	public String date;
	
	public List<OrderModel> list;
	
}
