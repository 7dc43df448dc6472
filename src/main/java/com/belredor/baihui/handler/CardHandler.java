/*
 * Parses a patient-card list response through SAX callbacks and builds two signed request XML
 * documents, one with a telephone and user name and one that adds a card. Parsing buffers each
 * element's text in temp. Each end tag stores that text either in baseModel or in the CardModel
 * started by the latest cardInfo tag. A closing cardInfo appends that model to list. Both builders
 * write the same request/methodCode/methodParam skeleton and the same signature over hospitalId,
 * method, nonceStr, openId and Config.key. They differ only in the hospitalId used and the extra
 * parameters appended after nonceStr.
 */
package com.belredor.baihui.handler;

import android.util.Xml;

import com.belredor.baihui.config.Config;
import com.belredor.baihui.model.BaseModel;
import com.belredor.baihui.model.CardModel;
import com.belredor.baihui.utils.MD5Util;

import java.io.StringWriter;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

/**
 * 获取就诊卡列表及健档添加就诊卡
 */
public class CardHandler extends DefaultHandler {
	// 就诊卡信息的model
	public CardModel model;

	// 返回状态码、返回消息、图片服务器地址
	public BaseModel baseModel;

	// 所有就诊卡列表
	public ArrayList<CardModel> list = new ArrayList<CardModel>();

	/**
	 * Text of the element being read; replaced at each start tag.
	 */
	private StringBuilder temp = null;

	/**
	 * 解析文档开始
	 */
	public void startDocument() throws SAXException {
		// list is not cleared here, so reusing one handler for a second document appends to the
		// earlier results.
		baseModel = new BaseModel();
		super.startDocument();
	}

	/**
	 * 标签解析
	 */
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		// Each cardInfo start tag begins a fresh record; the later field end tags write into it
		// until the matching end tag adds it to list.
		if ("cardInfo".equals(localName)) {
			model = new CardModel();
		}
		
		// A fresh buffer per start tag means nested elements never mix their text.
		temp = new StringBuilder();
		super.startElement(uri, localName, qName, attributes);
	}

	/**
	 * 内容解析
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text may arrive split across several calls, hence append.
		temp.append(ch, start, length);
		super.characters(ch, start, length);
	}

	/**
	 * 标签解析结束
	 */
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Record fields such as hospitalId are written to the current model, so they must sit
		// inside a cardInfo element. Only returnCode and returnMsg go to baseModel.
		if ("cardInfo".equals(localName))	{
			list.add(model);
		} else if ("returnCode".equals(localName))	{
			baseModel.returnCode = temp.toString();
		} else if ("returnMsg".equals(localName))	{
			baseModel.returnMsg = temp.toString();
		} else if ("cardId".equals(localName))	{
			model.cardId = temp.toString();
		} else if ("cardType".equals(localName)) {
			model.cardType = temp.toString();
		} else if ("cardState".equals(localName)) {
			model.cardState = temp.toString();
		} else if ("ownerName".equals(localName)) {
			model.ownerName = temp.toString();
		} else if ("createTime".equals(localName)) {
			model.createTime = temp.toString();
		} else if ("hospitalId".equals(localName)) {
			model.hospitalId = temp.toString();
		} else if ("hospitalName".equals(localName)) {
			model.hospitalName = temp.toString();
		} else if ("ownerSex".equals(localName)) {
			model.ownerSex = temp.toString();
		} else if ("ownerTel".equals(localName)) {
			model.ownerTel = temp.toString();
		} else if ("ownerAddr".equals(localName)) {
			model.ownerAddr = temp.toString();
		} else if ("ownerBirthday".equals(localName)) {
			model.ownerBirthday = temp.toString();
		}
		super.endElement(uri, localName, qName);
	}

	/**
	 * 解析文档结束
	 */
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	/**
	 *  生成网络请求XML
	 * @param method
	 * @param telephone
	 * @param userName
	 * @return
	 */
	public String buildXML(String method, String telephone, String userName) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		// Both fixed to REGION for this request.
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
					
					// Millisecond timestamp reused as nonceStr in both the element and the
					// signature; two calls in the same millisecond produce the same nonce.
					String nonceStr = "" + System.currentTimeMillis();
					// Signed text follows the order hospitalId, method, nonceStr, openId, then
					// key. For method M and nonce 123 it is
					// hospitalId=REGION&method=M&nonceStr=123&openId=REGION&key= plus Config.key.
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
					
					// telephone and userName follow nonceStr and are sent but not included in the
					// signed string.
					serializer.startTag("", "telephone");
					serializer.text(telephone);
					serializer.endTag("", "telephone");
					
					serializer.startTag("", "userName");
					serializer.text(userName);
					serializer.endTag("", "userName");
				}
				serializer.endTag("", "methodParam");
			}
			serializer.endTag("", "request");

			serializer.endDocument();
			return writer.toString();

		} catch (Exception e) {
			e.printStackTrace();
			// On any serializer exception the trace is printed and an empty string returned.
			return "";
		}
	}
	
	/**
	 * 生成网络请求XML
	 * @param method
	 * @param hospitalId 为空时使用区域标识
	 * @return
	 */
	public String addCardXML(String method, String hospitalId, String cardId, String cardType, String patientName, String gender, String telephone) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		// A null or empty hospitalId becomes REGION, and that value is used both in the element
		// and in the signature. For example, passing an empty string yields hospitalId=REGION in
		// the signed text.
		if (hospitalId == null || "".equals(hospitalId)) {
			hospitalId = "REGION";
		}
		String tagHospitalIdValues = hospitalId; 
		// openId stays REGION whatever hospitalId was given.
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
					
					// Same nonce and signing scheme as buildXML, except that hospitalId may be the
					// caller's value.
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
					
					// cardId, cardType, patientName, gender and telephone are written in this
					// order after nonceStr and are not covered by the signature.
					serializer.startTag("", "cardId");
					serializer.text(cardId);
					serializer.endTag("", "cardId");
					
					serializer.startTag("", "cardType");
					serializer.text(cardType);
					serializer.endTag("", "cardType");
					
					serializer.startTag("", "patientName");
					serializer.text(patientName);
					serializer.endTag("", "patientName");
					
					serializer.startTag("", "gender");
					serializer.text(gender);
					serializer.endTag("", "gender");
					
					serializer.startTag("", "telephone");
					serializer.text(telephone);
					serializer.endTag("", "telephone");
				}
				serializer.endTag("", "methodParam");
			}
			serializer.endTag("", "request");

			serializer.endDocument();
			return writer.toString();

		} catch (Exception e) {
			e.printStackTrace();
			// Failure yields an empty string, not an exception.
			return "";
		}
		
	}

}
