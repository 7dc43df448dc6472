/*
 * Sends SOAP requests to a URL the caller supplies. The envelope and transport are made once in
 * the constructor and then reused, so each sendSoapRequest on the same instance replaces that
 * envelope's outgoing body before it starts an AjaxRequest.
 */
package com.belredor.baihui.soap;

import com.belredor.baihui.config.Config;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SoapRequestWithUrl {

	private SoapSerializationEnvelope envelope;

	private HttpTransportSE transport;

	public SoapRequestWithUrl(String url) {
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
		transport = new HttpTransportSE(url, Config.timeout);
	}

	public <T> void sendSoapRequest(SoapObject soapObject, String soapAction,
			AjaxCallBack<T> ajaxCallBack, int which) {
		envelope.bodyOut = soapObject;
		// This sender sets dotNet to true.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(soapObject);
		new AjaxRequest(ajaxCallBack, envelope, transport).execute(soapAction,
				which);
	}

}
