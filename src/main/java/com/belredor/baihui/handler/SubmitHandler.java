/*
 * Parses an XML response into a BaseModel and builds the signed XML request whose reply it reads.
 * During parsing, startDocument creates a new model, startElement clears the shared text buffer,
 * characters fill it, and endElement copies the buffer into returnCode or returnMsg when the
 * closing tag matches. buildXML is independent of parsing: it writes a request element holding
 * methodCode and a methodParam block of hospital, signature, nonce, schedule, patient and doctor
 * fields, and returns the text.
 */
package com.belredor.baihui.handler;

import android.util.Xml;

import com.belredor.baihui.config.Config;
import com.belredor.baihui.model.BaseModel;
import com.belredor.baihui.model.DoctorWorkModel;
import com.belredor.baihui.utils.MD5Util;

import java.io.StringWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

public class SubmitHandler extends DefaultHandler {

	/**
	 * Text of the element being parsed; it is replaced at each start tag, so it holds only text
	 * read since the latest one.
	 */
	private StringBuilder temp = null;
	public BaseModel baseModel;

	@Override
	public void startDocument() throws SAXException {
		baseModel = new BaseModel();
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		temp = new StringBuilder();
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// A parser may deliver one element's text in several calls, so the pieces are appended
		// rather than assigned.
		temp.append(ch, start, length);
		super.characters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Only these two tags are kept; the text of any other element is dropped.
		if ("returnCode".equals(localName)) {
			baseModel.returnCode = temp.toString();
		} else if ("returnMsg".equals(localName)) {
			baseModel.returnMsg = temp.toString();
		}
		super.endElement(uri, localName, qName);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
	public String buildXML(String method,String hospitalName,DoctorWorkModel model,String cardId,String cardType,String name,String telephone) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		String xmlString = "";
		String openId = "REGION";
		try {
			serializer.setOutput(writer);
			serializer.startDocument("utf-8", null);
			serializer.startTag("", "request");

			serializer.startTag("", "methodCode");
			serializer.text(method);
			serializer.endTag("", "methodCode");

			serializer.startTag("", "methodParam");
			// 上面是公共参数

			// 添加中间参数

			serializer.startTag("", "hospitalId");
			serializer.text(model.hospitalId);
			serializer.endTag("", "hospitalId");

			serializer.startTag("", "openId");
			serializer.text(openId);
			serializer.endTag("", "openId");

			// Millisecond timestamp used both inside the signature and as the nonceStr element, so
			// the two always agree.
			String noncestr = "" + System.currentTimeMillis();

			// Joins hospitalId, method, nonceStr and openId in that order, then the key; with
			// hospitalId "H1", method "m" and nonce "123" it reads
			// hospitalId=H1&method=m&nonceStr=123&openId=REGION&key= followed by Config.key.
			String sign = "hospitalId=" + model.hospitalId
					+ "&method=" + method + "&nonceStr="
					+ noncestr + "&openId=" + openId
					+ "&key=" + Config.key;

			serializer.startTag("", "signature");
			serializer.text(MD5Util.crypt(sign));
			serializer.endTag("", "signature");

			serializer.startTag("", "nonceStr");
			serializer.text(noncestr);
			serializer.endTag("", "nonceStr");
			serializer.startTag("", "workId");
			serializer.text(model.workId);
			serializer.endTag("", "workId");
			
			serializer.startTag("", "wordDate");
			// Appends seconds to the start time: workDate "X" with startTime "08:30" gives "X
			// 08:30:00".
			serializer.text(model.workDate+" "+model.startTime+":00");
			serializer.endTag("", "wordDate");
			
			serializer.startTag("", "cardId");
			serializer.text(cardId);
			serializer.endTag("", "cardId");
			
			serializer.startTag("", "cardType");
			serializer.text(cardType);
			serializer.endTag("", "cardType");
			
			serializer.startTag("", "patientName");
			serializer.text(name);
			serializer.endTag("", "patientName");
			
			serializer.startTag("", "telephone");
			serializer.text(telephone);
			serializer.endTag("", "telephone");
			
			serializer.startTag("", "hospitalName");
			serializer.text(hospitalName);
			serializer.endTag("", "hospitalName");
			
			serializer.startTag("", "deptId");
			serializer.text(model.deptId);
			serializer.endTag("", "deptId");
			
			serializer.startTag("", "deptName");
			serializer.text(model.deptName);
			serializer.endTag("", "deptName");
			
			serializer.startTag("", "doctorId");
			serializer.text(model.doctorId);
			serializer.endTag("", "doctorId");
			
			serializer.startTag("", "doctorName");
			serializer.text(model.doctorName);
			serializer.endTag("", "doctorName");

			serializer.endTag("", "methodParam");
			serializer.endTag("", "request");
			serializer.endDocument();
			xmlString = writer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xmlString;
	}

}
