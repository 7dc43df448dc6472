/*
 * Serializable record of one hospital: text details kept as strings, a select flag, and two float
 * coordinates that default to 0 when never set.
 */
package com.belredor.baihui.model;

import java.io.Serializable;

public class HospitalModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public String hospitalArea;// 所在地区

	public String hospitalDesc;// 医院描述

	public String hospitalAddr;

	public String hospitalLevel;;// 级别（0 一级医院 1 二级医院 2 三级医院）

	public boolean select;

	public String hospitalPic;

	public String hospitalId;// id

	public String hospitalLogo;

	public float hospitalY;

	public String hospitalName;// 医院名称

	public float hospitalX;// 纬度 与百度一致

	public String hospitalTel;

}
