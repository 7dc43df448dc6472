/*
 * Serializable record of one reply to a consultation: the replier's user and doctor details, the
 * content, a comma-separated picture list and the adoption state, which appears both as the string
 * detailIsAdopt and as the boolean adopt.
 */
package com.belredor.baihui.model;

import java.io.Serializable;

public class ReplyModel implements Serializable{

	private static final long serialVersionUID = 1L;

	public String userNickname;
	
	public String userPic;
	
	public String detailId;
	
	public String detailCreateDate;
	
	public String detailIsAdopt;//0 未被采纳，1 已被采纳
	
	public boolean adopt;
	
	public String detailContent;//回复内容
	
	public boolean ask;
	
	public String detailPic;//回复图片，逗号分割
	
	public String doctorId;
	
	public String doctorPic;
	
	public String deptName;
	
	public String doctorRank;
	
	public String doctorName;
	
	public String tag;
	
}
