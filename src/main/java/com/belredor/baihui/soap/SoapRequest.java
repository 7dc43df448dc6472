/*
 * Shared sender for the default service. Each call builds a fresh SOAP 1.0 envelope and an HTTP
 * transport for Config.serviceURL with Config.timeout. It places the request object in the
 * envelope and starts an AjaxRequest with the action and request code, so every request keeps its
 * own envelope even though the fields are reassigned.
 */
package com.belredor.baihui.soap;

import com.belredor.baihui.config.Config;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SoapRequest {

	private SoapSerializationEnvelope envelope;

	private HttpTransportSE transport;

	public static SoapRequest sq = new SoapRequest();
	
	public <T> void sendSoapRequest(SoapObject soapObject, String soapAction,
			AjaxCallBack<T> ajaxCallBack, int which) {

		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);

		transport = new HttpTransportSE(Config.serviceURL, Config.timeout);
		
		// 参数中可能含有密码，只打印方法名
		System.out.println("param soapObject->"+soapObject.getName());

		envelope.bodyOut = soapObject;

		// dotNet is false here, unlike in SoapRequestWithUrl.
		envelope.dotNet = false;

		envelope.setOutputSoapObject(soapObject);
		
		new AjaxRequest(ajaxCallBack, envelope, transport).execute(soapAction,
				which);
	}

}
