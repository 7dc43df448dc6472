package com.belredor.baihui.model;

import java.io.Serializable;

public class CardModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public String hospitalId;

	/**
	 * Starts as an empty string, unlike every other string field here, which starts null.
	 */
	public String hospitalName="";

	public String ownerName;// 持卡人姓名

	public String cardType;// 卡类型 估计是VIP或普通

	public String ownerTel;// 联系电话

	public String ownerSex;// 持卡人性别 0 女 ；1 男

	public String cardState;// 卡状态 0 正常 1 冻结

	public String cardId;// 就诊卡号

	public String createTime;// 创建日期 yyyy-mm-dd

	public String ownerAddr;// 地址

	public String ownerBirthday;// 生日

	public boolean select;

}
