// Stand-in for ksoap2's SoapEnvelope: a small working replacement, not the real library.
package org.ksoap2;

public class SoapEnvelope {

	public static final int VER10 = 100;

	/** The request, a SoapObject. */
	public Object bodyOut;

	/** The reply, set by HttpTransportSE.call. */
	public Object bodyIn;

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

}
