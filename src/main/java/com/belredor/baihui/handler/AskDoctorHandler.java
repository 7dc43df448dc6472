package com.belredor.baihui.handler;

import android.util.Xml;

import com.belredor.baihui.config.Config;
import com.belredor.baihui.utils.MD5Util;

import java.io.StringWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 在线咨询医生信息结果解析，在医生信息之外还解析咨询相关字段
 */
public class AskDoctorHandler extends DoctorHandler {

	private StringBuilder temp = null;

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
		if ("doctorAttr".equals(localName)) {
			model.doctorAttr = temp.toString();
		} else if ("consultNum".equals(localName)) {
			model.consultNum = temp.toString();
		} else if ("attentionNum".equals(localName)) {
			model.attentionNum = temp.toString();
		} else if ("adoptNum".equals(localName)) {
			model.adoptNum = temp.toString();
		} else if ("consultMoney".equals(localName)) {
			model.consultMoney = temp.toString();
		}
		super.endElement(uri, localName, qName);
	}

	/**
	 * 在线医生列表
	 */
	public String buildXML(String method) {
		return requestXML(method);
	}

	/**
	 * 按关键字搜索医生
	 */
	public String buildSearchXML(String method, String keyword) {
		return requestXML(method, "keyword", keyword);
	}

	/**
	 * 医生详情
	 */
	public String detailXML(String method, String doctorId) {
		return requestXML(method, "doctorId", doctorId);
	}

	/**
	 * 生成请求XML，params为参数名、参数值依次排列，空值生成空元素
	 */
	private String requestXML(String method, String... params) {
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

			for (int i = 0; i < params.length; i += 2) {
				serializer.startTag("", params[i]);
				serializer.text(params[i + 1] == null ? "" : params[i + 1]);
				serializer.endTag("", params[i]);
			}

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
