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

/**
 * 意见反馈结果解析
 */
public class SettingHandler extends DefaultHandler {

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
		}
		super.endElement(uri, localName, qName);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	/**
	 * 提交意见反馈
	 */
	public String buildXML(String method, String content, String userId) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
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

			serializer.startTag("", "hospitalId");
			serializer.text(hospitalId);
			serializer.endTag("", "hospitalId");

			serializer.startTag("", "openId");
			serializer.text(openId);
			serializer.endTag("", "openId");

			String nonceStr = "" + System.currentTimeMillis();
			String sign = "hospitalId=" + hospitalId + "&method=" + method
					+ "&nonceStr=" + nonceStr + "&openId=" + openId
					+ "&key=" + Config.key;
			serializer.startTag("", "signature");
			serializer.text(MD5Util.crypt(sign));
			serializer.endTag("", "signature");

			serializer.startTag("", "nonceStr");
			serializer.text(nonceStr);
			serializer.endTag("", "nonceStr");

			serializer.startTag("", "content");
			serializer.text(content);
			serializer.endTag("", "content");

			serializer.startTag("", "userId");
			serializer.text(userId);
			serializer.endTag("", "userId");

			serializer.endTag("", "methodParam");
			serializer.endTag("", "request");
			serializer.endDocument();
			return writer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

}
