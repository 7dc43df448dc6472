/*
 * Parses a feedback submission response with SAX, keeping only returnCode and returnMsg in a
 * BaseModel created anew at each startDocument, and builds the feedback request through
 * AskHandler.requestXML.
 */
package com.belredor.baihui.handler;

import com.belredor.baihui.model.BaseModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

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
		// Each start tag gets a new buffer, so the value stored at an end tag is the text since
		// the most recent start tag.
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
	 * 提交意见反馈，type 为所选的反馈类型
	 */
	public String buildXML(String method, String content, String userId, String type) {
		// A null content, userId or type becomes an empty element rather than an error.
		return AskHandler.requestXML(method, "content", content, "userId", userId, "type", type);
	}

}
