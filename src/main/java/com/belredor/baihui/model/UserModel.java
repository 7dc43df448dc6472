package com.belredor.baihui.model;

/**
 * Inherits returnCode, returnMsg and pic from BaseModel, so one parsed reply carries both status
 * and user fields.
 */
public class UserModel extends BaseModel {

	public String userId;// 用户id
	
	public String nickname;// 昵称
	
	public String userAge;// 用户年龄
	
	public String orderMiss;// 预约未支付的金额
	
	public String userName;// 用户姓名 在微信登陆用户不区分则传递userId
	
	public String userGender;//用户性别 1男 0女
	
	public String cardNo;// 就诊卡号
	
	public String telephone;// 电话
	
	public String urlPic;// 头像图片地址
	
	public String orderCount;// 未支付的订单数量
	
	public String createTime;// 创建时间
	
	public String userAddr;// 用户地址
	
	/**
	 * 就诊卡状态 1 为 没有挂号卡和预约卡 2 为 有就诊卡没预约卡 3为 有预约卡为实名认证
	 */
	public String state;

}
