/*
 * Holds one record's time, hospital, department and project text, plus a select flag.
 */
package com.belredor.baihui.model;

public class FileModel {

	public boolean select;

	public String time;

	public String hospital;// 医院

	public String dept;// 科室

	public String subject;// 项目
}
