package com.belredor.baihui.model;

/**
 * Success means returnCode equals the string "0", so a null code reads as failure.
 */
public class BaseModel {
	
	public String pic;

	public String returnCode;//返回编码  0成功  1错误
	
	public String returnMsg;//返回码描述 
	
}
