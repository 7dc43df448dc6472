/*
 * Parses free-consultation responses with SAX and builds the signed request XML shared by the
 * other handlers. During parsing, startDocument makes a fresh BaseModel, each mainInfo element
 * opens a new AskModel that is filled from its child elements and added to list on its end tag,
 * and returnCode and returnMsg go to baseModel. requestXML writes a fixed header (method,
 * hospitalId, openId, signature, nonce) followed by caller name/value pairs.
 */
package com.belredor.baihui.handler;

import android.util.Xml;

import com.belredor.baihui.config.Config;
import com.belredor.baihui.model.AskModel;
import com.belredor.baihui.model.BaseModel;
import com.belredor.baihui.utils.MD5Util;

import java.io.StringWriter;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

/**
 * 免费咨询结果解析
 */
public class AskHandler extends DefaultHandler {

	/**
	 * Status of the latest parse; replaced at each startDocument.
	 */
	public BaseModel baseModel;
	/**
	 * Not cleared between documents, so reusing one handler for a second parse appends to the
	 * earlier results.
	 */
	public ArrayList<AskModel> list = new ArrayList<AskModel>();
	/**
	 * The entry between the latest mainInfo start and end tags.
	 */
	public AskModel model;
	private StringBuilder temp = null;

	@Override
	public void startDocument() throws SAXException {
		baseModel = new BaseModel();
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("mainInfo".equals(localName)) {
			model = new AskModel();
		}
		// A fresh buffer at every start tag keeps each leaf value separate, since characters can
		// arrive in several chunks per element.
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
		if ("mainInfo".equals(localName)) {
			// Adding at the end tag means a mainInfo entry enters the list only once all its
			// children are read.
			list.add(model);
		} else if ("returnCode".equals(localName)) {
			baseModel.returnCode = temp.toString();
		} else if ("returnMsg".equals(localName)) {
			baseModel.returnMsg = temp.toString();
		} else if ("mainId".equals(localName)) {
			model.mainId = temp.toString();
		} else if ("pic".equals(localName)) {
			model.pic = temp.toString();
		} else if ("detailCount".equals(localName)) {
			model.detailCount = temp.toString();
		} else if ("mainState".equals(localName)) {
			model.mainState = temp.toString();
		} else if ("mainCreateDate".equals(localName)) {
			model.mainCreateDate = temp.toString();
		} else if ("mainGender".equals(localName)) {
			model.mainGender = temp.toString();
		} else if ("mainSymptomTime".equals(localName)) {
			model.mainSymptomTime = temp.toString();
		} else if ("mainDesc".equals(localName)) {
			model.mainDesc = temp.toString();
		} else if ("userPic".equals(localName)) {
			model.userPic = temp.toString();
		} else if ("mainAge".equals(localName)) {
			model.mainAge = temp.toString();
		} else if ("deptName".equals(localName)) {
			model.deptName = temp.toString();
		} else if ("mainPic".equals(localName)) {
			model.mainPic = temp.toString();
		} else if ("mainDrug".equals(localName)) {
			model.mainDrug = temp.toString();
		} else if ("userId".equals(localName)) {
			model.userId = temp.toString();
		} else if ("userNickname".equals(localName)) {
			model.userNickname = temp.toString();
		}
		super.endElement(uri, localName, qName);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	/**
	 * 免费咨询列表
	 */
	public String buildXML(String method, String pageSize, String currPage) {
		return requestXML(method, "pageSize", pageSize, "currPage", currPage);
	}

	/**
	 * 咨询详情
	 */
	public String detailXML(String method, String mainId) {
		return requestXML(method, "mainId", mainId);
	}

	/**
	 * 提交咨询，未指定医生时doctorId为空
	 */
	public String submitXML(String method, String userId, String doctorId,
			String desc, String symptomTime, String drug, String bigDeptId,
			String pic, String age, String sex) {
		return requestXML(method, "userId", userId, "doctorId", doctorId,
				"mainDesc", desc, "mainSymptomTime", symptomTime,
				"mainDrug", drug, "bigDeptId", bigDeptId, "mainPic", pic,
				"mainAge", age, "mainGender", sex);
	}

	/**
	 * 生成请求XML，params为参数名、参数值依次排列，空值生成空元素（咨询医生、意见反馈也用）
	 */
	static String requestXML(String method, String... params) {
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

			// The current time in milliseconds serves as the nonce and is both signed and sent.
			String nonceStr = "" + System.currentTimeMillis();
			// The signed text covers only hospitalId, method, nonceStr and openId in that order
			// plus Config.key; the key itself is never written into the XML, only what
			// MD5Util.crypt returns.
			String sign = "hospitalId=" + hospitalId + "&method=" + method
					+ "&nonceStr=" + nonceStr + "&openId=" + openId
					+ "&key=" + Config.key;
			serializer.startTag("", "signature");
			serializer.text(MD5Util.crypt(sign));
			serializer.endTag("", "signature");

			serializer.startTag("", "nonceStr");
			serializer.text(nonceStr);
			serializer.endTag("", "nonceStr");

			// params must alternate name and value, e.g. ("mainId", "7") writes a mainId element
			// with text 7; a null value writes an empty element, and an odd count throws inside
			// the try so the method returns an empty string.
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
