/*
 * Parses a login-style XML reply into a UserModel and builds two signed XML requests. During a SAX
 * parse, startDocument creates a fresh UserModel. Each element start resets a text buffer,
 * characters appends to it, and each element end copies the buffer into the UserModel field whose
 * name matches the element's local name. buildXML and updateXML write a
 * request/methodCode/methodParam document carrying an MD5 signature over hospitalId, method,
 * nonceStr, openId and Config.key. The two builders never touch the parse state. Read the result
 * through userModel or getLoginModel once parsing has finished.
 */
package com.belredor.baihui.handler;

import android.util.Xml;

import com.belredor.baihui.config.Config;
import com.belredor.baihui.model.UserModel;
import com.belredor.baihui.utils.MD5Util;

import java.io.StringWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

public class LoginHandler extends DefaultHandler {

	/**
	 * Holds the result of the last parse. It is public, and getLoginModel and setLoginModel read
	 * and write this same field.
	 */
	public UserModel userModel;
	/**
	 * Text of the element currently being read. It is null until the first element starts, so
	 * characters can only append after some startElement has run.
	 */
	private StringBuilder temp = null;

	@Override
	public void startDocument() throws SAXException {
		
		// Replacing the model here means a handler reused for a second document starts empty, and
		// a model passed to setLoginModel before parsing is discarded.
		userModel = new UserModel();
		super.startDocument();
		
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// A new buffer at every element start keeps one leaf's text out of the next. At a leaf's
		// end the buffer holds exactly that leaf's text, while a container's end would see its
		// last child's text plus anything after it.
		temp = new StringBuilder();
		
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void characters(char ch[], int start, int length)
			throws SAXException {
		
		// SAX may split one element's text across several calls, so chunks are appended rather
		// than assigned.
		temp.append(ch, start, length);
		super.characters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		// Elements whose names are not listed, such as the wrapping ones, are ignored. A repeated
		// name overwrites the earlier value. Every value, counts and ages included, is stored as
		// the raw string.
		if ("returnCode".equals(localName))
			userModel.returnCode = temp.toString();
		else if ("returnMsg".equals(localName))
			userModel.returnMsg = temp.toString();
		else if ("userId".equals(localName))
			userModel.userId = temp.toString();
		else if ("userName".equals(localName))
			userModel.userName = temp.toString();
		else if ("nickname".equals(localName))
			userModel.nickname = temp.toString();
		else if ("telephone".equals(localName))
			userModel.telephone = temp.toString();
		else if ("orderCount".equals(localName))
			userModel.orderCount = temp.toString();
		else if ("orderMiss".equals(localName))
			userModel.orderMiss = temp.toString();
		else if ("cardNo".equals(localName))
			userModel.cardNo = temp.toString();
		else if ("state".equals(localName))
			userModel.state = temp.toString();
		else if ("createTime".equals(localName))
			userModel.createTime = temp.toString();
		else if ("urlPic".equals(localName))
			userModel.urlPic = temp.toString();
		else if ("userAge".equals(localName))
			userModel.userAge = temp.toString();
		else if ("userGender".equals(localName))
			userModel.userGender = temp.toString();
		else if ("userAddr".equals(localName))
			userModel.userAddr = temp.toString();
		else if ("pic".equals(localName))
			userModel.pic = temp.toString();
		
		super.endElement(uri, localName, qName);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		
	}
	
	/**
	 * Builds the signed login request. Under methodParam the order is telephone, password,
	 * hospitalId, openId, signature, nonceStr, all preceded by methodCode.
	 */
	public String buildXML(String method, String hospitalId, String openId, String phone, String pwd)
    {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        // Stays empty if any serializer step throws, so callers get "" rather than an exception.
        String xml = "";

        try
        {
            serializer.setOutput(writer);
            // Writes the XML declaration with utf-8 as the encoding. The null leaves the
            // standalone attribute out.
            serializer.startDocument("utf-8", null);

            serializer.startTag("", "request");

                serializer.startTag("", "methodCode");
                    serializer.text(method);
                serializer.endTag("", "methodCode");

                serializer.startTag("", "methodParam");
                
                    serializer.startTag("", "telephone");
                    serializer.text(phone);
                    serializer.endTag("", "telephone");

                    serializer.startTag("", "password");
                    serializer.text(pwd);
                    serializer.endTag("", "password");

                    serializer.startTag("", "hospitalId");
                    serializer.text(hospitalId);
                    serializer.endTag("", "hospitalId");
                    
                    serializer.startTag("", "openId");
                    serializer.text(openId);
                    serializer.endTag("", "openId");
                    
                    // The millisecond clock as a decimal string serves as the nonce, so two
                    // requests built in the same millisecond carry the same value.
                    String nonceStr = "" + System.currentTimeMillis();
                    // signature is the MD5 of the request parameters and the shared key
                    String noemd5str = "hospitalId="+hospitalId+"&method="+method+"&nonceStr="+nonceStr+"&openId="+openId+"&key="+Config.key;
                    // With hospitalId H1, method m, nonceStr 123 and openId O, the input is
                    // hospitalId=H1&method=m&nonceStr=123&openId=O&key= followed by Config.key.
                    // telephone and password are not part of it.
                    String md5str = MD5Util.crypt(noemd5str);
                    serializer.startTag("", "signature");
                    serializer.text(md5str);
                    serializer.endTag("", "signature");
                    
                    // Written after the signature, but it carries the same value that went into
                    // the signed string.
                    serializer.startTag("", "nonceStr");
                    serializer.text(nonceStr);
                    serializer.endTag("", "nonceStr");
                    
                serializer.endTag("", "methodParam");
                
            serializer.endTag("", "request");

            serializer.endDocument();

            // Reached only when every step succeeded. endDocument closes any open tags and flushes
            // the output into the StringWriter first.
            xml = writer.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return xml;
    }
	
	/**
	 * Builds the signed request that sends user details. hospitalId and openId are fixed to
	 * "REGION" rather than taken from arguments. The seven user values follow signature and
	 * nonceStr under methodParam.
	 */
	public String updateXML(String method, String userId, String userName, String userNickname, String userAge, String userGender, String userAddr, String userPic)
    {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        String xml = "";
        String openId = "REGION";
        String hospitalId = "REGION";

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
                    
                    // Same nonce and signature scheme as buildXML. Because hospitalId and openId
                    // are fixed here, only method and the clock change the signed string, and none
                    // of the user values enter it.
                    String nonceStr = "" + System.currentTimeMillis();
                    // signature is the MD5 of the request parameters and the shared key
                    String noemd5str = "hospitalId="+hospitalId+"&method="+method+"&nonceStr="+nonceStr+"&openId="+openId+"&key="+Config.key;
                    String md5str = MD5Util.crypt(noemd5str);
                    serializer.startTag("", "signature");
                    serializer.text(md5str);
                    serializer.endTag("", "signature");
                    
                    serializer.startTag("", "nonceStr");
                    serializer.text(nonceStr);
                    serializer.endTag("", "nonceStr");
                    
                    serializer.startTag("", "userId");
                    serializer.text(userId);
                    serializer.endTag("", "userId");
                    
                    serializer.startTag("", "userName");
                    serializer.text(userName);
                    serializer.endTag("", "userName");
                    
                    // The element is named userNickname, whereas the parse side fills
                    // UserModel.nickname from an element named nickname.
                    serializer.startTag("", "userNickname");
                    serializer.text(userNickname);
                    serializer.endTag("", "userNickname");
                    
                    serializer.startTag("", "userAge");
                    serializer.text(userAge);
                    serializer.endTag("", "userAge");
                    
                    serializer.startTag("", "userGender");
                    serializer.text(userGender);
                    serializer.endTag("", "userGender");
                    
                    serializer.startTag("", "userAddr");
                    serializer.text(userAddr);
                    serializer.endTag("", "userAddr");
                    
                    serializer.startTag("", "userPic");
                    serializer.text(userPic);
                    serializer.endTag("", "userPic");
                    
                serializer.endTag("", "methodParam");
                
            serializer.endTag("", "request");

            serializer.endDocument();

            xml = writer.toString();
        }
        catch (Exception e)
        {
            // A failure is only printed, and the method then returns the empty string set above.
            e.printStackTrace();
        }

        return xml;
    }

	/**
	 * Returns the same object as the public userModel field. It is null until a document starts or
	 * setLoginModel runs.
	 */
	public UserModel getLoginModel() {
		return userModel;
	}

	/**
	 * The next startDocument replaces this value, so setting it has a lasting effect only outside
	 * a parse.
	 */
	public void setLoginModel(UserModel userModel) {
		this.userModel = userModel;
	}

}
