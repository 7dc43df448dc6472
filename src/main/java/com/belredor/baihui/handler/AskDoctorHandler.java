/*
 * Extends DoctorHandler's SAX parsing with five consultation fields: each element's text is
 * gathered in its own buffer and, on the matching end tag, stored on the inherited model before
 * the parent handler processes the same event. The request builders reuse AskHandler.requestXML.
 */
package com.belredor.baihui.handler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 在线咨询医生信息结果解析，在医生信息之外还解析咨询相关字段
 */
public class AskDoctorHandler extends DoctorHandler {

	private StringBuilder temp = null;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Reset on every start tag so the buffer holds only the text of the latest element, and
		// super still sees the event.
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
		// Called after the field is set so the parent handles its own tags too.
		super.endElement(uri, localName, qName);
	}

	/**
	 * 在线医生列表
	 */
	public String buildXML(String method) {
		return AskHandler.requestXML(method);
	}

	/**
	 * 按关键字搜索医生
	 */
	public String buildSearchXML(String method, String keyword) {
		return AskHandler.requestXML(method, "keyword", keyword);
	}

	/**
	 * 医生详情
	 */
	public String detailXML(String method, String doctorId) {
		return AskHandler.requestXML(method, "doctorId", doctorId);
	}

}
