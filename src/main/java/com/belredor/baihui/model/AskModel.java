package com.belredor.baihui.model;

import java.io.Serializable;

/**
 * Serializable with serialVersionUID fixed at 1L. Counts, state, gender and age are all kept as
 * strings, not numbers.
 */
public class AskModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mainId;
	
	public String pic;//咨询图标

	public String detailCount;//回复医生数量
	
	public boolean ask;
	
	public boolean adopt;
	
	public String mainState;//状态
	
	public String mainCreateDate;
	
	public String mainGender;//病人性别 1男 0女

	public String mainSymptomTime;//症状持续时间
	
	public String mainDesc;//病情描述

	public String userPic;//头像

	public String mainAge;//年龄
	
	public String deptName;//科室
	
	public String mainPic;//咨询图片逗号分割
	
	public String mainDrug;//用药情况
	
	public String userId;

	public String userNickname;//用户昵称# 匿名

}
