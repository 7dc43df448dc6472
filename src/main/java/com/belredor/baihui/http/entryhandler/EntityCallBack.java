package com.belredor.baihui.http.entryhandler;

/**
 * The total amount is completeLength plus yetDoLength.
 */
public interface EntityCallBack {
	/**
	 * 上传或下载文件回调的方法
	 * 
	 * @param completeLength
	 *            已经上传或者下载多少
	 * @param yetDoLength
	 *            剩余多少
	 */
	void callBack(long completeLength, long yetDoLength);
}
