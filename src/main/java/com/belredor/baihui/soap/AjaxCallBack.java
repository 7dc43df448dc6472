/*
 * Receives the outcome of a request; both hooks do nothing unless they are overridden.
 */
package com.belredor.baihui.soap;

public abstract class AjaxCallBack<T> {
	
	public void onSuccess(T t){
		
	}
	
	public void onFailure(int which,Throwable t) {

	}

}
