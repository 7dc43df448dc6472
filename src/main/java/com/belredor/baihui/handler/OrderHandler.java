/*
 * Parses an order-list XML reply and builds two signed order requests. During a SAX parse,
 * returnCode and returnMsg go into a fresh BaseModel. Each orderInfo start creates a new
 * OrderModel, the leaf elements fill it, and each orderInfo end appends it to list. buildXML
 * writes a query either by telephone or by name and type, and cancelXML writes a cancel request
 * for one order number. Both builders sign hospitalId, method, nonceStr, openId and Config.key
 * with MD5 and use no parse state.
 */
package com.belredor.baihui.handler;

import android.util.Xml;

import com.belredor.baihui.config.Config;
import com.belredor.baihui.model.BaseModel;
import com.belredor.baihui.model.OrderModel;
import com.belredor.baihui.utils.MD5Util;

import java.io.StringWriter;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

public class OrderHandler extends DefaultHandler {

	/**
	 * Status of the last parse, recreated at each startDocument.
	 */
	public BaseModel baseModel;
	/**
	 * Starts as an instance, so leaf fields met before the first orderInfo are written into this
	 * initial object. That object reaches list only through an orderInfo end.
	 */
	public OrderModel model = new OrderModel();
	/**
	 * Not cleared in startDocument, so parsing two documents with one handler collects the orders
	 * of both.
	 */
	public ArrayList<OrderModel> list = new ArrayList<OrderModel>();
	private StringBuilder temp = null;

	@Override
	public void startDocument() throws SAXException {
		
		baseModel = new BaseModel();
		super.startDocument();
		
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// A new object for each orderInfo keeps the list entries distinct. Without it, every entry
		// would be the same model holding the last order's values.
		if ("orderInfo".equals(localName))
			model = new OrderModel();
			
		// Resetting the buffer here means that, at a leaf's end, it holds only that leaf's text.
		temp = new StringBuilder();
		
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void characters(char ch[], int start, int length)
			throws SAXException {
		
		// Text can arrive in several chunks per element, so the chunks are appended.
		temp.append(ch, start, length);
		super.characters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		// orderInfo is checked first so that its end adds the finished model; the buffer contents
		// at that point are not read. Leaf names outside any orderInfo, such as a top-level
		// hospitalId, still write into the current model.
		if ("orderInfo".equals(localName)) {
			list.add(model);
		} else if ("returnCode".equals(localName))
			baseModel.returnCode = temp.toString();
		else if ("returnMsg".equals(localName))
			baseModel.returnMsg = temp.toString();
		else if ("hospitalId".equals(localName))
			model.hospitalId = temp.toString();
		else if ("hospitalName".equals(localName))
			model.hospitalName = temp.toString();
		else if ("orderNo".equals(localName))
			model.orderNo = temp.toString();
		else if ("orderTime".equals(localName))
			model.orderTime = temp.toString();
		else if ("orderState".equals(localName))
			model.orderState = temp.toString();
		else if ("orderAmount".equals(localName))
			model.orderAmount = temp.toString();
		else if ("deptId".equals(localName))
			model.deptId = temp.toString();
		else if ("deptName".equals(localName))
			model.deptName = temp.toString();
		else if ("doctorId".equals(localName))
			model.doctorId = temp.toString();
		else if ("doctorName".equals(localName))
			model.doctorName = temp.toString();
		else if ("wordDate".equals(localName))
			model.wordDate = temp.toString();
		else if ("payId".equals(localName))
			model.payId = temp.toString();
		else if ("payTime".equals(localName))
			model.payTime = temp.toString();
		else if ("ownerName".equals(localName))
			model.ownerName = temp.toString();
		else if ("patientName".equals(localName))
			model.patientName = temp.toString();
		
		super.endElement(uri, localName, qName);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		
	}
	
	/**
	 * Returns the query request, or "" if serialization throws. hospitalId and openId are fixed to
	 * "REGION" here.
	 */
	public String buildXML(String method, String name, String type, String telephone)
    {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        String xml = "";
        String openId = "REGION";
        
        try
        {
            String hospitalId = "REGION";
            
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
                    
                    // The clock in milliseconds is the nonce, and the same string is both signed
                    // and sent in nonceStr.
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
                    
                    // A non-null telephone selects the phone query: name and type are left out.
                    // Otherwise name and type are written and telephone is omitted. Neither branch
                    // enters the signed string.
                    if(telephone!=null){
                        serializer.startTag("", "telephone");
                        serializer.text(telephone);
                        serializer.endTag("", "telephone");
                    }else{
                        serializer.startTag("", "name");
                        serializer.text(name);
                        serializer.endTag("", "name");
                        
                        serializer.startTag("", "type");
                        serializer.text(type);
                        serializer.endTag("", "type");
                    }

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
	 * Builds the cancel request for orderNo, with openId fixed to "REGION".
	 */
	public String cancelXML(String method, String hospitalId, String orderNo)
    {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        String xml = "";
        String openId = "REGION";
        
        try
        {
            // Only null is replaced, so an empty hospitalId is written and signed as empty. The
            // replacement happens before both the element and the signed string, so the two agree.
            if(hospitalId==null){ hospitalId = "REGION"; }
            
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
                    // orderNo is written but not signed. For example, hospitalId H1, method m and
                    // nonceStr 123 give hospitalId=H1&method=m&nonceStr=123&openId=REGION&key=
                    // followed by Config.key.
                    String md5str = MD5Util.crypt(noemd5str);
                    serializer.startTag("", "signature");
                    serializer.text(md5str);
                    serializer.endTag("", "signature");
                    
                    serializer.startTag("", "nonceStr");
                    serializer.text(nonceStr);
                    serializer.endTag("", "nonceStr");
                    
                    serializer.startTag("", "orderNo");
                    serializer.text(orderNo);
                    serializer.endTag("", "orderNo");
                    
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
