package com.belredor.baihui.model;

import java.io.Serializable;

/**
 * Counts, money and the type code are strings with no checks here, so parse them where they are
 * used.
 */
public class DoctorModel implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String consultNum;//咨询量
	
	public String urlPic;//图片路径
	
	public String adoptNum;//采纳量
	
	public String doctorRank;//医生等级
	
	public String deptName;//科室名称
	
	public String consultMoney;//咨询金额
	
	public String attentionNum;//关注量
	
	/**
	 * Compared as the strings "0" and "1", not as numbers.
	 */
	public String type;//0 私人医生  1 推荐专家 
	
	public String doctorId;//医生id
	
	public String doctorTel;//医生电话
	
	public String doctorAttr;//属性
	
	public String hospitalId;//医院id
	
	public String doctorName;//医生姓名
	
	public String deptId;//科室id
	
	public String doctorDesc;//医生简介
	
	public String doctorPic;//头像
	
	public String sourceNumber;//收藏量
	
	public String hospitalName;//医院名称
	
	public String doctorGender;//医生性别 

	public String workRank;

	public String workRankID;
	
	public String keyword;
	
	/**
	 * 要访问类型 （专家列表urlPic字段传了医院logo，地址是deptTel）
	 */
	public String flag;

}
