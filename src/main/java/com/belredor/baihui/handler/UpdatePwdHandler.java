/*
 * Parses an XML response into a BaseModel plus a separate code string, and builds a signed XML
 * request carrying a new password. startDocument makes a new model, startElement clears the shared
 * buffer, characters append to it, and endElement stores the buffer under returnCode, returnMsg or
 * code. updateXML writes methodCode and a methodParam block with a fixed hospitalId and openId, a
 * signature, nonce, telephone, user name and new password.
 */
package com.belredor.baihui.handler;

import android.util.Xml;

import com.belredor.baihui.config.Config;
import com.belredor.baihui.model.BaseModel;
import com.belredor.baihui.utils.MD5Util;

import java.io.StringWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

public class UpdatePwdHandler extends DefaultHandler {

	private StringBuilder temp = null;
	public BaseModel baseModel;
	/**
	 * Text of the last closed code element; unlike baseModel it is not reset at startDocument, so
	 * a value from an earlier parse stays until a new code tag closes.
	 */
	public String code;

	@Override
	public void startDocument() throws SAXException {
		baseModel = new BaseModel();
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Cleared at every start tag, so endElement sees only text read since the latest start
		// tag.
		temp = new StringBuilder();
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		temp.append(ch, start, length);
		super.characters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("returnCode".equals(localName)) {
			baseModel.returnCode = temp.toString();
		} else if ("returnMsg".equals(localName)) {
			baseModel.returnMsg = temp.toString();
		} else if("code".equals(localName)){
			code = temp.toString();
		}
		super.endElement(uri, localName, qName);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
	public String updateXML(String method,String tel,String userName,String newPassword) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		String xmlString = "";
		// Both are fixed to "REGION" and go into the elements and the signature alike, so the
		// signed values match what is sent.
		String hospitalId = "REGION";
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
			serializer.text(hospitalId);
			serializer.endTag("", "hospitalId");

			serializer.startTag("", "openId");
			serializer.text(openId);
			serializer.endTag("", "openId");

			String noncestr = "" + System.currentTimeMillis();

			// With method "m" and nonce "123" this reads
			// hospitalId=REGION&method=m&nonceStr=123&openId=REGION&key= followed by Config.key.
			String sign = "hospitalId=" + hospitalId
					+ "&method=" + method + "&nonceStr="
					+ noncestr + "&openId=" + openId
					+ "&key=" + Config.key;

			serializer.startTag("", "signature");
			serializer.text(MD5Util.crypt(sign));
			serializer.endTag("", "signature");

			serializer.startTag("", "nonceStr");
			serializer.text(noncestr);
			serializer.endTag("", "nonceStr");
			
			serializer.startTag("", "telephone");
			serializer.text(tel);
			serializer.endTag("", "telephone");
			
			serializer.startTag("", "userName");
			serializer.text(userName);
			serializer.endTag("", "userName");
			
			serializer.startTag("", "newPassword");
			serializer.text(newPassword);
			serializer.endTag("", "newPassword");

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
