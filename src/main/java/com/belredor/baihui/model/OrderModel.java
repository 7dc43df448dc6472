package com.belredor.baihui.model;

import java.io.Serializable;

/**
 * Serializable with serialVersionUID fixed at 1L. Amounts, times and the state code are strings,
 * so compare orderState as a string.
 */
public class OrderModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public String doctorId;// 医生id
	
	public String deptId;// 科室id
	
	public String hospitalId;// 所属医院id
	
	public String orderAmount;// 预约金额
	
	public String orderNo;// 单据号
	
	public String patientName;// 就诊人姓名
	
	public String hospitalName;// 预约医院名称
	
	public String payTime;// 支付时间 yyyy-MM-dd (未支付时不显示)
	
	public String doctorName;// 预约医生名称
	
	public String orderTime;// 预约时间（支付时间，未支付则记录交易时间）
	
	public String ownerName;// 预约人姓名
	
	public String payId;// 支付流水号
	
	public String orderState;// 预约状态 0未支付1已确认支付（未就诊）2已就诊
	
	public String wordDate;// 就诊时间
	
	public String deptName;// 预约科室名称
	
}
