/*
 * Both callbacks default to doing nothing, so subclasses override only what they need.
 */
package com.belredor.baihui.http;

public abstract class AjaxCallBack<T> {

	public void onSuccess(T t) {

	}

	public void onFailure(int which, Throwable t) {

	}

}
