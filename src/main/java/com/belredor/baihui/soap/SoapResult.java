/*
 * Pairs a response SoapObject with its request code which, so that one callback can tell requests
 * apart.
 */
package com.belredor.baihui.soap;

import org.ksoap2.serialization.SoapObject;

public class SoapResult {
	
	public int which;
	
	public SoapObject object;
	
	public SoapResult(int _which,SoapObject object){
		this.which=_which;
		this.object=object;
	}

}
