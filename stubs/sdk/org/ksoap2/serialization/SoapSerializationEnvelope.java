// Stand-in for ksoap2's SoapSerializationEnvelope: a small working replacement, not the real library.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** Kept for the callers; properties are always sent without a namespace. */
	public boolean dotNet;

	/** Only VER10 is used: the envelope is always SOAP 1.1. */
	public SoapSerializationEnvelope(int version) {
	}

}
