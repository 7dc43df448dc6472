/*
 * Parses a big-department list response through SAX callbacks and builds the signed request XML
 * that asks for it. The parser calls startDocument, then startElement, characters and endElement
 * for each element. Text is buffered in temp between a start and an end tag, and each end tag
 * copies that text into baseModel or the current BigDeptModel. A closing bigDeptInfo appends that
 * model to list. Callers read baseModel and list after parsing; getBigDeptXML does not touch the
 * parse state.
 */
package com.belredor.baihui.handler;

import android.util.Xml;

import com.belredor.baihui.config.Config;
import com.belredor.baihui.model.BaseModel;
import com.belredor.baihui.model.BigDeptModel;
import com.belredor.baihui.utils.MD5Util;

import java.io.StringWriter;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

/**
 * 大科室信息结果解析
 */
public class BigDeptHandler extends DefaultHandler {
	// 返回状态码、返回消息、图片服务器地址
	public BaseModel baseModel;
	// 大科室信息列表
	public ArrayList<BigDeptModel> list = new ArrayList<BigDeptModel>();
	/**
	 * Record being filled. It is replaced at every bigDeptInfo start tag, so bigDeptId and
	 * bigDeptName must appear inside a bigDeptInfo element to land on the right record.
	 */
	public BigDeptModel model;
	/**
	 * Text of the element being read. It is null until the first startElement.
	 */
	private StringBuilder temp = null;


	/**
	 * 解析文档开始
	 */
	@Override
	public void startDocument() throws SAXException {
		// A new BaseModel is made per document, but list is created once per handler and is not
		// cleared here, so parsing twice with one instance appends to the same list.
		baseModel = new BaseModel();
		super.startDocument();
	}
	
	/**
	 * 标签解析
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("bigDeptInfo".equals(localName)) {
			model = new BigDeptModel();
		}
		
		// Reset at every start tag, so an end tag sees only the text read since the most recent
		// start tag, which for leaf elements is exactly their content.
		temp = new StringBuilder();
		super.startElement(uri, localName, qName, attributes);
	}

	/**
	 * 内容解析
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may deliver one text node in several chunks, so chunks are appended rather than
		// assigned.
		temp.append(ch, start, length);
		super.characters(ch, start, length);
	}

	/**
	 * 标签解析结束
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Matching uses localName, not qName. The pic value goes to baseModel, not to the current
		// record.
		if ("bigDeptInfo".equals(localName)) {
			list.add(model);
		}else if ("returnCode".equals(localName))	{
			baseModel.returnCode = temp.toString();
		} else if ("returnMsg".equals(localName)) {
			baseModel.returnMsg = temp.toString();
		} else if ("bigDeptId".equals(localName)) {
			model.bigDeptId = temp.toString();
		} else if ("bigDeptName".equals(localName)) {
			model.bigDeptName = temp.toString();
		} else if ("pic".equals(localName))	{
			baseModel.pic = temp.toString();
		}
		super.endElement(uri, localName, qName);
	}
	
	/**
	 * 解析文档结束
	 */
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
	/**
	 * 生成获取全部大科室XML
	 * @param method
	 * @return
	 */
	public String getBigDeptXML(String method) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		// hospitalId and openId are both the literal REGION, both in the elements and in the
		// signed string.
		String tagHospitalIdValues = "REGION"; 
		String tagOpenIdValues = "REGION";

		try {
			serializer.setOutput(writer);
			serializer.startDocument("utf-8", null);
			serializer.startTag("", "request");
			{
				serializer.startTag("", "methodCode");
				serializer.text(method);
				serializer.endTag("", "methodCode");
				serializer.startTag("", "methodParam");
				{
					serializer.startTag("", "hospitalId");
					serializer.text(tagHospitalIdValues);
					serializer.endTag("", "hospitalId");
					
					serializer.startTag("", "openId");
					serializer.text(tagOpenIdValues);
					serializer.endTag("", "openId");
					
					// Current time in milliseconds as decimal text. It is sent as nonceStr and is
					// also part of the signed string, so the two must stay identical.
					String nonceStr = "" + System.currentTimeMillis();
					// Fields are appended in a fixed order with the key last. For method M and
					// nonce 123 the text is
					// hospitalId=REGION&method=M&nonceStr=123&openId=REGION&key= followed by
					// Config.key.
					StringBuilder signaturePreValue = new StringBuilder();
					signaturePreValue.append("hospitalId=");
					signaturePreValue.append(tagHospitalIdValues);
					signaturePreValue.append("&method=");
					signaturePreValue.append(method);
					signaturePreValue.append("&nonceStr=");
					signaturePreValue.append(nonceStr);
					signaturePreValue.append("&openId=");
					signaturePreValue.append(tagOpenIdValues);
					signaturePreValue.append("&key=");
					signaturePreValue.append(Config.key);
					
					serializer.startTag("", "signature");
					serializer.text(MD5Util.crypt(signaturePreValue.toString()));
					serializer.endTag("", "signature");

					serializer.startTag("", "nonceStr");
					serializer.text(nonceStr);
					serializer.endTag("", "nonceStr");
				}
				serializer.endTag("", "methodParam");
			}
			serializer.endTag("", "request");
			serializer.endDocument();
			return writer.toString();

		} catch (Exception e) {
			e.printStackTrace();
			// Any serializer exception is printed and turned into an empty string, so callers must
			// check for empty output.
			return "";
		}
		
	}


}
