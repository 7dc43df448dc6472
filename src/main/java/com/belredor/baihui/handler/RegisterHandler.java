/*
 * Reads the status of a registration reply and builds the signed registration request. The SAX
 * callbacks keep only returnCode and returnMsg, storing them in a BaseModel created at each
 * startDocument. Every other element's text is collected and then dropped. buildXML writes card,
 * patient and account values under methodParam, after an MD5 signature over hospitalId, method,
 * nonceStr, openId and Config.key.
 */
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

public class RegisterHandler extends DefaultHandler {

	/**
	 * Replaced at the start of each parse, so it should be read only after the parse ends.
	 */
	public BaseModel baseModel;
	private StringBuilder temp = null;

	@Override
	public void startDocument() throws SAXException {
		baseModel = new BaseModel();
		super.startDocument();

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// A fresh buffer at every start means the text read at an element's end belongs to the
		// last element opened.
		temp = new StringBuilder();

		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void characters(char ch[], int start, int length)
			throws SAXException {

		// Chunks of one element's text are joined here.
		temp.append(ch, start, length);
		super.characters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// All other elements, including the nesting ones, are ignored. A repeated returnCode or
		// returnMsg keeps the last value.
		if ("returnCode".equals(localName))
			baseModel.returnCode = temp.toString();
		else if ("returnMsg".equals(localName))
			baseModel.returnMsg = temp.toString();

		super.endElement(uri, localName, qName);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();

	}

	/**
	 * Returns the request XML, or "" if any serializer step throws. openId is always "REGION".
	 */
	public String buildXML(String method, String hospitalId, String cardId, String cardType, String patientName, String gender, String telephone, String userName, String password)
    {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        String xml = "";
        String openId = "REGION";

        try
        {
            // Both null and empty hospitalId fall back to "REGION" before it is written and
            // signed. For example, passing "" yields hospitalId=REGION in the element and in the
            // signed string.
            if(hospitalId==null || "".equals(hospitalId)){ hospitalId = "REGION"; }
            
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
                    // cardId, cardType, patientName, gender, telephone, userName and password,
                    // written below, are not part of the signed string.
                    String md5str = MD5Util.crypt(noemd5str);
                    serializer.startTag("", "signature");
                    serializer.text(md5str);
                    serializer.endTag("", "signature");
                    
                    serializer.startTag("", "nonceStr");
                    serializer.text(nonceStr);
                    serializer.endTag("", "nonceStr");
                    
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
                    
                    serializer.startTag("", "userName");
                    serializer.text(userName);
                    serializer.endTag("", "userName");
                    
                    serializer.startTag("", "password");
                    serializer.text(password);
                    serializer.endTag("", "password");
                    
                serializer.endTag("", "methodParam");
                
            serializer.endTag("", "request");

            // Closes open tags and flushes the output into the writer before it is read.
            serializer.endDocument();

            xml = writer.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return xml;
    }
}
