/*
 * Carries one department's descriptive fields, its parent and hospital links and a select flag,
 * all as public strings except select.
 */
package com.belredor.baihui.model;

public class DeptModel {

	public String urlPic;
	
	public String parentId;

	public String hospitalId;

	public String parentName;

	public String deptName;

	public String deptDesc;

	public String deptId;

	public String deptLogo;

	public String deptTel;

	public String deptAddr;
	
	public String hospitalName;

	public boolean select;
	
	public String keyword;
	
	/**
	 * 区分类型（从医院详情页面进入可以不赋值,
	 * 		从全部科室中进入值为all）
	 */
	public String flag;

}
