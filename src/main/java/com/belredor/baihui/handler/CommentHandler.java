/*
 * Parses a doctor-evaluation list response through SAX callbacks and builds the signed request XML
 * for one doctor's list. Each evaluationInfo start tag creates a CommentModel. Text between tags
 * accumulates in temp, and each end tag copies it into baseModel or the current model. A closing
 * evaluationInfo appends the model to list. buildXML writes hospitalId and openId as REGION, signs
 * them with the method, a millisecond nonce and Config.key, then appends doctorId.
 */
package com.belredor.baihui.handler;

import android.util.Xml;

import com.belredor.baihui.config.Config;
import com.belredor.baihui.model.BaseModel;
import com.belredor.baihui.model.CommentModel;
import com.belredor.baihui.utils.MD5Util;

import java.io.StringWriter;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

/**
 * 关注医生评论列表解析
 */
public class CommentHandler extends DefaultHandler {
	// 评论信息的model
	public CommentModel model;
	
	// 返回状态码、返回消息
	public BaseModel baseModel;

	// 保存所有评论信息的list
	public ArrayList<CommentModel> list = new ArrayList<CommentModel>();

	/**
	 * Text of the element being read; null before the first start tag.
	 */
	private StringBuilder temp = null;

	/**
	 * 解析文档开始
	 */
	public void startDocument() throws SAXException {
		// list is not reset here, so a reused handler accumulates records across documents.
		baseModel = new BaseModel();
		super.startDocument();
	}

	/**
	 * 标签解析
	 */
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// userNickname, userPic, content and date are stored on the model created here, so they
		// must appear inside an evaluationInfo element.
		if ("evaluationInfo".equals(localName)) {
			model = new CommentModel();
		}
		// Resetting on every start tag keeps each end tag's text limited to what followed the
		// latest start tag.
		temp = new StringBuilder();
		super.startElement(uri, localName, qName, attributes);
	}

	/**
	 *  内容解析
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// One text node can arrive in several calls, so chunks are appended.
		temp.append(ch, start, length);
		super.characters(ch, start, length);
	}

	/**
	 *  标签解析结束
	 */
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Matching is on localName; tags not listed here are ignored.
		if ("evaluationInfo".equals(localName)) {
			list.add(model);
		} else if ("returnCode".equals(localName))	{
			baseModel.returnCode = temp.toString();
		} else if ("returnMsg".equals(localName))	{
			baseModel.returnMsg = temp.toString();
		} else if ("userNickname".equals(localName)) {
			model.userNickname = temp.toString();
		} else if ("userPic".equals(localName)) {
			model.userPic = temp.toString();
		} else if ("content".equals(localName)) {
			model.content = temp.toString();
		} else if ("date".equals(localName)) {
			model.date = temp.toString();
		} 
		super.endElement(uri, localName, qName);
	}

	/**
	 *  解析文档结束
	 */
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
	/**
	 * 生成评论列表XML
	 * @param method
	 * @param doctorId
	 * @return
	 */
	public String buildXML(String method, String doctorId) {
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
					
					// Current time in milliseconds; it appears both as nonceStr and inside the
					// signed text.
					String nonceStr = "" + System.currentTimeMillis();
					// The order is fixed: hospitalId, method, nonceStr, openId, then key. For
					// method M and nonce 123 the text is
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
					
					// doctorId is sent after nonceStr and is not part of the signed text.
					serializer.startTag("", "doctorId");
					serializer.text(doctorId);
					serializer.endTag("", "doctorId");
				}
				serializer.endTag("", "methodParam");
			}
			serializer.endTag("", "request");

			serializer.endDocument();
			return writer.toString();

		} catch (Exception e) {
			e.printStackTrace();
			// Serializer failures print a trace and return an empty string.
			return "";
		}
	}

}
