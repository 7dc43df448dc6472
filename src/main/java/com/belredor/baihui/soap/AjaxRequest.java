/*
 * Runs one SOAP call and routes its outcome to an AjaxCallBack. doInBackground expects the SOAP
 * action string and an Integer request code. It calls the transport with the given envelope and
 * reports either a SoapResult or a Throwable through publishProgress, tagged with a status code.
 * onProgressUpdate then turns that status into onSuccess or onFailure.
 */
package com.belredor.baihui.soap;

import com.belredor.baihui.soap.common.AsyncTask;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AjaxRequest extends AsyncTask<Object, Object, Object> {
	
	private static final int Update_failure = 1; 
	
	private static final int Update_success = 2; 
	
	@SuppressWarnings("rawtypes")
	private AjaxCallBack callback;
	
	private SoapSerializationEnvelope envelope;
	
	private HttpTransportSE transport;
	
	private int which;
	
	public AjaxRequest(){
		
	}
	
	public AjaxRequest(AjaxCallBack<?> callback,
			SoapSerializationEnvelope envelope, HttpTransportSE transport) {
		super();
		this.callback = callback;
		this.envelope = envelope;
		this.transport = transport;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The code is stored before the call so that onFailure still gets it when the transport
		// throws.
		which = (Integer)params[1];
		try {
			transport.call((String)params[0], envelope);
			SoapObject obj = (SoapObject) envelope.bodyIn;
			System.out.println("obj->"+(obj==null));
			// A response with no body is reported as a failure carrying a bare Throwable.
			if(obj==null){
				publishProgress(Update_failure,new Throwable());
			}else{
				System.out.println("which2-->"+which);
				SoapResult soapResult=new SoapResult(which,obj);
				publishProgress(Update_success,soapResult);
			}
			
		} catch (Exception e) {
			// The body, if one arrived before the exception, is printed only; the exception itself
			// goes to onFailure.
			String body=null;
			if(envelope.bodyIn!=null){
				body=envelope.bodyIn.toString();
			}
			System.out.println("AjaxRequest Exception  --->"+body);
			publishProgress(Update_failure,e);
		}
		return null;
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onProgressUpdate(Object... values){
		// values[0] is 1 or 2 as published above; parsing its text form makes, for example, 2 pick
		// the success branch, which hands values[1], the SoapResult, to onSuccess unchecked.
		int update = Integer.valueOf(String.valueOf((values[0])));
		switch(update){
		case Update_failure:
			if(callback != null)
				callback.onFailure(which,(Throwable) values[1]);
			break;
		case Update_success:
			if(callback != null)
				callback.onSuccess(values[1]);
			break;
		
			default:
				break;
		}

	super.onProgressUpdate(values);
}

}
