/*
 * Parses a list of reply details from XML and builds two signed requests keyed by mainId. During
 * parsing, returnCode and returnMsg go into a BaseModel made at startDocument. Each detailInfo
 * element gets a new ReplyModel, filled from its leaf elements and appended to list at its end.
 * buildXML asks for one page of replies using pageSize and currPage, while adoptOrCloseXML sends
 * only mainId. Both builders fix hospitalId and openId to "REGION" and sign them with method,
 * nonceStr and Config.key.
 */
package com.belredor.baihui.handler;

import android.util.Xml;

import com.belredor.baihui.config.Config;
import com.belredor.baihui.model.BaseModel;
import com.belredor.baihui.model.ReplyModel;
import com.belredor.baihui.utils.MD5Util;

import java.io.StringWriter;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

public class ReplyHandler extends DefaultHandler {

	/**
	 * Status of the last parse, recreated at each startDocument.
	 */
	public BaseModel baseModel;
	/**
	 * Null until the first detailInfo starts, so the detail leaf elements are expected only inside
	 * a detailInfo.
	 */
	private ReplyModel model;
	private StringBuilder temp = null;
	/**
	 * Kept across parses, because startDocument does not clear it.
	 */
	public ArrayList<ReplyModel> list = new ArrayList<ReplyModel>();

	@Override
	public void startDocument() throws SAXException {
		
		baseModel = new BaseModel();
		super.startDocument();
		
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// A new object for each detailInfo keeps the entries in list distinct.
		if ("detailInfo".equals(localName))
			model = new ReplyModel();
			
		// Resetting the buffer at every start means a leaf's end sees only that leaf's text.
		temp = new StringBuilder();
		
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void characters(char ch[], int start, int length)
			throws SAXException {
		
		temp.append(ch, start, length);
		super.characters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		// detailInfo is matched first so its end appends the finished model. doctorId, deptName,
		// tag and the other leaves write into whichever model is current, and a duplicate leaf
		// overwrites the earlier value.
		if ("detailInfo".equals(localName))
			list.add(model);
		else if ("returnCode".equals(localName))
			baseModel.returnCode = temp.toString();
		else if ("returnMsg".equals(localName))
			baseModel.returnMsg = temp.toString();
		else if ("detailId".equals(localName))
			model.detailId = temp.toString();
		else if ("detailContent".equals(localName))
			model.detailContent = temp.toString();
		else if ("detailIsAdopt".equals(localName))
			model.detailIsAdopt = temp.toString();
		else if ("detailPic".equals(localName))
			model.detailPic = temp.toString();
		else if ("detailCreateDate".equals(localName))
			model.detailCreateDate = temp.toString();
		else if ("doctorId".equals(localName))
			model.doctorId = temp.toString();
		else if ("doctorName".equals(localName))
			model.doctorName = temp.toString();
		else if ("doctorRank".equals(localName))
			model.doctorRank = temp.toString();
		else if ("doctorPic".equals(localName))
			model.doctorPic = temp.toString();
		else if ("deptName".equals(localName))
			model.deptName = temp.toString();
		else if ("userNickname".equals(localName))
			model.userNickname = temp.toString();
		else if ("userPic".equals(localName))
			model.userPic = temp.toString();
		else if ("tag".equals(localName))
			model.tag = temp.toString();
		
		super.endElement(uri, localName, qName);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		
	}
	
	/**
	 * pageSize and currPage are strings written unchanged, with no numeric check. For example,
	 * "10" and "2" become <pageSize>10</pageSize> and <currPage>2</currPage>.
	 */
	public String buildXML(String method, String mainId, String pageSize, String currPage)
    {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        String xml = "";
        String hospitalId = "REGION";
        String openId = "REGION";

        try
        {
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
                    // signature is the MD5 of the request parameters and the shared key
                    String noemd5str = "hospitalId="+hospitalId+"&method="+method+"&nonceStr="+nonceStr+"&openId="+openId+"&key="+Config.key;
                    // Because hospitalId and openId are fixed, only method and the clock change
                    // the signed string. mainId, pageSize and currPage are not signed.
                    String md5str = MD5Util.crypt(noemd5str);
                    serializer.startTag("", "signature");
                    serializer.text(md5str);
                    serializer.endTag("", "signature");
                    
                    serializer.startTag("", "nonceStr");
                    serializer.text(nonceStr);
                    serializer.endTag("", "nonceStr");
                    
                    serializer.startTag("", "mainId");
                    serializer.text(mainId);
                    serializer.endTag("", "mainId");
                    
                    serializer.startTag("", "pageSize");
                    serializer.text(pageSize);
                    serializer.endTag("", "pageSize");
                    
                    serializer.startTag("", "currPage");
                    serializer.text(currPage);
                    serializer.endTag("", "currPage");
                    
                serializer.endTag("", "methodParam");
                
            serializer.endTag("", "request");

            serializer.endDocument();

            xml = writer.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return xml;
    }
	
	/**
	 * Same envelope as buildXML with only mainId added, so the action the request names rests on
	 * method alone.
	 */
	public String adoptOrCloseXML(String method, String mainId)
    {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        String xml = "";
        String hospitalId = "REGION";
        String openId = "REGION";

        try
        {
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
                    // signature is the MD5 of the request parameters and the shared key
                    String noemd5str = "hospitalId="+hospitalId+"&method="+method+"&nonceStr="+nonceStr+"&openId="+openId+"&key="+Config.key;
                    // The signed input is hospitalId=REGION&method=, then method, &nonceStr=, the
                    // millisecond clock, &openId=REGION&key=, and finally Config.key.
                    String md5str = MD5Util.crypt(noemd5str);
                    serializer.startTag("", "signature");
                    serializer.text(md5str);
                    serializer.endTag("", "signature");
                    
                    serializer.startTag("", "nonceStr");
                    serializer.text(nonceStr);
                    serializer.endTag("", "nonceStr");
                    
                    serializer.startTag("", "mainId");
                    serializer.text(mainId);
                    serializer.endTag("", "mainId");
                    
                serializer.endTag("", "methodParam");
                
            serializer.endTag("", "request");

            serializer.endDocument();

            xml = writer.toString();
        }
        catch (Exception e)
        {
            // The failure is only printed, and the method returns the empty string.
            e.printStackTrace();
        }

        return xml;
    }

}
