/*
 * Parses a department list response through SAX callbacks and builds two signed request XML
 * documents: one listing a hospital's departments and one searching departments by keyword. Each
 * deptInfo start tag creates a DeptModel. Text between tags is buffered in temp, and each end tag
 * copies it into baseModel or the current model. A closing deptInfo appends the model to list.
 * Both builders sign hospitalId, method, a millisecond nonce, openId and Config.key in that order.
 * They differ in the hospitalId they use and in the trailing parameter: an empty deptId or a
 * keyword.
 */
package com.belredor.baihui.handler;

import android.util.Xml;

import com.belredor.baihui.config.Config;
import com.belredor.baihui.model.BaseModel;
import com.belredor.baihui.model.DeptModel;
import com.belredor.baihui.utils.MD5Util;

import java.io.StringWriter;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

/**
 * Callers read baseModel for returnCode and returnMsg and read list for the parsed departments
 * after parsing ends.
 */
public class DeptHandler extends DefaultHandler {
	// 科室信息的model
	public DeptModel model;

	// 返回状态码、返回消息、图片服务器地址
	public BaseModel baseModel;

	// 保存所有科室信息的list
	public ArrayList<DeptModel> list = new ArrayList<DeptModel>();
	/**
	 * Text of the element being read; replaced at each start tag.
	 */
	private StringBuilder temp = null;

	public void startDocument() throws SAXException {
		// Only baseModel is renewed per document; list keeps entries from earlier parses by the
		// same instance.
		baseModel = new BaseModel();
		super.startDocument();
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Every department field below is written to the model created here, so those tags must
		// appear inside a deptInfo element.
		if ("deptInfo".equals(localName)) {
			model = new DeptModel();
		}
		// A new buffer per start tag keeps each end tag's text limited to its own element.
		temp = new StringBuilder();
		super.startElement(uri, localName, qName, attributes);
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text chunks are appended because SAX may split one node across calls.
		temp.append(ch, start, length);
		super.characters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Only returnCode and returnMsg go to baseModel. hospitalId and hospitalName here belong
		// to the department record, and unlisted tags are ignored.
		if ("deptInfo".equals(localName)) {
			list.add(model);
		} else if ("returnCode".equals(localName))	{
			baseModel.returnCode = temp.toString();
		} else if ("returnMsg".equals(localName))	{
			baseModel.returnMsg = temp.toString();
		} else if ("hospitalId".equals(localName))	{
			model.hospitalId = temp.toString();
		} else if ("hospitalName".equals(localName))	{
			model.hospitalName = temp.toString();
		} else if ("deptId".equals(localName)) {
			model.deptId = temp.toString();
		} else if ("deptName".equals(localName)) {
			model.deptName = temp.toString();
		} else if ("parentId".equals(localName)) {
			model.parentId = temp.toString();
		} else if ("parentName".equals(localName)) {
			model.parentName = temp.toString();
		} else if ("deptTel".equals(localName)) {
			model.deptTel = temp.toString();
		} else if ("deptAddr".equals(localName)) {
			model.deptAddr = temp.toString();
		} else if ("deptDesc".equals(localName)) {
			model.deptDesc = temp.toString();
		} else if ("keyword".equals(localName)) {
			model.keyword = temp.toString();
		} else if ("deptLogo".equals(localName)) {
			model.deptLogo = temp.toString();
		} else if ("urlPic".equals(localName)) {
			model.urlPic = temp.toString();
		} else if ("flag".equals(localName)) {
			model.flag = temp.toString();
		}
		super.endElement(uri, localName, qName);
	}

	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
	/**
	 * 生成网络请求科室数据的XML
	 * @param method
	 * @param hospitalId
	 * @return
	 */
	public String buildXML(String method, String hospitalId) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		// Unlike the search request, the caller's hospitalId is used as given, both in the element
		// and in the signed text; there is no REGION fallback.
		String tagHospitalIdValues = hospitalId; 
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
					
					// Millisecond timestamp shared by the nonceStr element and the signature.
					String nonceStr = "" + System.currentTimeMillis();
					// For hospital H, method M and nonce 123 the signed text is
					// hospitalId=H&method=M&nonceStr=123&openId=REGION&key= plus Config.key.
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
					
					// deptId is always sent with empty text and is not part of the signed string.
					serializer.startTag("", "deptId");
					serializer.text("");
					serializer.endTag("", "deptId");
				}
				serializer.endTag("", "methodParam");
			}
			serializer.endTag("", "request");

			serializer.endDocument();
			return writer.toString();

		} catch (Exception e) {
			// Any serializer exception is printed and an empty string returned.
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * 生成 搜索 科室 XML
	 * @param method
	 * @param keyword
	 */
	public String buildSearchXML(String method, String keyword) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		// The search request uses REGION for both hospitalId and openId, whatever hospital the
		// list request used.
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
					
					// Same nonce and signature order as buildXML, with hospitalId fixed to REGION.
					String nonceStr = "" + System.currentTimeMillis();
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
					
					// keyword follows nonceStr and is not covered by the signature.
					serializer.startTag("", "keyword");
					serializer.text(keyword);
					serializer.endTag("", "keyword");
				}
				serializer.endTag("", "methodParam");
			}
			serializer.endTag("", "request");

			serializer.endDocument();
			return writer.toString();

		} catch (Exception e) {
			e.printStackTrace();
			// Failure yields an empty string rather than an exception.
			return "";
		}
	}

}
