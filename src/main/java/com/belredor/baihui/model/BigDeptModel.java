/*
 * Holds one large department's id and name as plain strings.
 */
package com.belredor.baihui.model;

public class BigDeptModel {
	
	public String bigDeptId;//大科室id
	
	public String bigDeptName;//大科室名称

}
