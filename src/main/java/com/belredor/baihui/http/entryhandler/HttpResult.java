/*
 * Pairs an integer which value with a response string passed to the constructor.
 */
package com.belredor.baihui.http.entryhandler;

/**
 * http返回的时候封装的实体对象
 */
public class HttpResult {

	public int which;
	public String baseJson;

	public HttpResult(int _which, String _baseJson) {
		this.which = _which;
		this.baseJson = _baseJson;
	}

}
