package com.belredor.baihui.model;

import java.io.Serializable;

/**
 * Serializable with serialVersionUID fixed at 1L. All schedule fields, week and fees included, are
 * strings.
 */
public class DoctorWorkModel implements Serializable  {

	private static final long serialVersionUID = 1L;

	public String doctorId;// 医生id
	
	public String hospitalId;//医院id
	
	/**
	 * "0" means slots are left and "1" means none.
	 */
	public String flag;//是否有号 0 有号 1 没号 
	
	public String periodCode;//分时码 0 上午 1 下午
	
	public String orderCount;//预约总数
	
	public String deptId;//科室id
	
	public String workRank;//职称
	
	public String doctorName;//医生名称
	
	public String price;//挂号费
	
	public String week;//星期 （ 星期几 1-7 ）
	
	public String workDate;//就诊日期
	
	public String doctorRank;//医生等级
	
	public String startTime;//开始时间 就诊时间
	
	public String admitAddress;//就诊地点
	
	public String endTime;//结束时间 
	
	public String doctorGender;//医生性别
	
	public String workId;//坐诊时间id
	
	public String deptName;//科室名称
	
	public String orderFee;//预约费用
	
	public boolean nullData;
	
	public String workRankID;//坐诊时医生id

}
