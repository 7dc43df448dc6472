/*
 * Parses a hospital-list XML response with SAX into HospitalModel entries and builds three signed
 * request documents for hospital lookups. Each hospitalInfo element opens a new model and text is
 * collected between tags. endElement assigns the text to the matching field; it parses hospitalX
 * and hospitalY as floats and uses fixed fallback values when parsing fails. All three requests
 * send hospitalId and openId fixed to "REGION", a time-based nonce and a signature over those
 * values, then any lookup-specific tags.
 */
package com.belredor.baihui.handler;

import android.util.Xml;

import com.belredor.baihui.config.Config;
import com.belredor.baihui.model.BaseModel;
import com.belredor.baihui.model.HospitalModel;
import com.belredor.baihui.utils.MD5Util;

import java.io.StringWriter;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

public class HospitalHandler extends DefaultHandler {

    /**
     * Renews the status holder for each document; list is not cleared.
     */
    @Override
    public void startDocument() throws SAXException {
        baseModel = new BaseModel();
        super.startDocument();
    }

    /**
     * hospitalInfo starts a new record, and the text buffer is reset at every start tag, so only
     * leaf text reaches endElement.
     */
    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if ("hospitalInfo".equals(localName)) {
            model = new HospitalModel();
        }
        temp = new StringBuilder();
        super.startElement(uri, localName, qName, attributes);
    }

    /**
     * Text nodes may arrive in pieces, so they are appended.
     */
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        temp.append(ch, start, length);
        super.characters(ch, start, length);
    }

    /**
     * String fields receive the buffered text unchanged; the two coordinates are converted to
     * float.
     */
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if ("hospitalInfo".equals(localName)) {
            list.add(model);
        } else if ("returnCode".equals(localName)) {
            baseModel.returnCode = temp.toString();
        } else if ("returnMsg".equals(localName)) {
            baseModel.returnMsg = temp.toString();
        } else if ("hospitalId".equals(localName)) {
            model.hospitalId = temp.toString();
        } else if ("hospitalName".equals(localName)) {
            model.hospitalName = temp.toString();
        } else if ("hospitalTel".equals(localName)) {
            model.hospitalTel = temp.toString();
        } else if ("hospitalDesc".equals(localName)) {
            model.hospitalDesc = temp.toString();
        } else if ("hospitalLogo".equals(localName)) {
            model.hospitalLogo = temp.toString();
        } else if ("hospitalPic".equals(localName)) {
            model.hospitalPic = temp.toString();
        } else if ("hospitalArea".equals(localName)) {
            model.hospitalArea = temp.toString();
        } else if ("hospitalAddr".equals(localName)) {
            model.hospitalAddr = temp.toString();
        } else if ("hospitalLevel".equals(localName)) {
            model.hospitalLevel = temp.toString();
        } else if ("hospitalX".equals(localName)) {
            // Float.valueOf throws on text such as an empty element or "abc", and the catch
            // replaces any such failure with a fixed default, so one bad coordinate does not abort
            // the parse. For example, "12.5" gives 12.5f, while "" gives the fallback.
            try {
                model.hospitalX = Float.valueOf(temp.toString());
            } catch (Exception e) {
                model.hospitalX = 113.551f;
            }
        } else if ("hospitalY".equals(localName)) {
            // Same fallback rule for the second coordinate, with its own default.
            try {
                model.hospitalY = Float.valueOf(temp.toString());
            } catch (Exception e) {
                model.hospitalY = 22.2521f;
            }
        }
        super.endElement(uri, localName, qName);
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    /**
     * Text of the current element, replaced at each start tag.
     */
    private StringBuilder temp = null;
    /**
     * Status of the last document; set in startDocument.
     */
    public BaseModel baseModel;
    /**
     * Hospitals in document order, appended at each hospitalInfo end tag.
     */
    public ArrayList<HospitalModel> list = new ArrayList<>();
    /**
     * The record being filled; it is the object added to list.
     */
    public HospitalModel model;

    /**
     * Request with no lookup-specific parameters: methodParam holds only hospitalId, openId,
     * signature and nonceStr.
     */
    public String buildXML(String method) {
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

            // The nonce is the millisecond clock as text, so a reading of 1234 gives "1234" in
            // both the signed string and nonceStr. With method "M" that string is
            // "hospitalId=REGION&method=M&nonceStr=1234&openId=REGION&key=" plus Config.key.
            String nonceStr = System.currentTimeMillis() + "";
            String save = "hospitalId=" + hospitalId +
                    "&method=" + method +
                    "&nonceStr=" + nonceStr +
                    "&openId=" + openId + "&key=" + Config.key;
            serializer.startTag("", "signature");
            serializer.text(MD5Util.crypt(save));
            serializer.endTag("", "signature");

            serializer.startTag("", "nonceStr");
            serializer.text(nonceStr);
            serializer.endTag("", "nonceStr");

            serializer.endTag("", "methodParam");
            serializer.endTag("", "request");
            serializer.endDocument();
            return writer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Adds the caller's hospitalName under a keyword tag after nonceStr; the keyword is not part
     * of the signed string.
     */
    public String buildSearchXML(String method, String hospitalName) {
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

            String nonceStr = System.currentTimeMillis() + "";
            String save = "hospitalId=" + hospitalId +
                    "&method=" + method +
                    "&nonceStr=" + nonceStr +
                    "&openId=" + openId + "&key=" + Config.key;
            serializer.startTag("", "signature");
            serializer.text(MD5Util.crypt(save));
            serializer.endTag("", "signature");

            serializer.startTag("", "nonceStr");
            serializer.text(nonceStr);
            serializer.endTag("", "nonceStr");

            serializer.startTag("", "keyword");
            serializer.text(hospitalName);
            serializer.endTag("", "keyword");

            serializer.endTag("", "methodParam");
            serializer.endTag("", "request");
            serializer.endDocument();
            return writer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends either a keyword search or a position query, never both. x, y and page are passed as
     * strings and written unchanged, and none of the lookup values enter the signature.
     */
    public String nearbyHospitalXML(String method, String x, String y, String page,String keyword) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            String hospitalId = "REGION";
            String openId = "REGION";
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

            String nonceStr = System.currentTimeMillis() + "";
            String save = "hospitalId=" + hospitalId +
                    "&method=" + method +
                    "&nonceStr=" + nonceStr +
                    "&openId=" + openId + "&key=" + Config.key;
            serializer.startTag("", "signature");
            serializer.text(MD5Util.crypt(save));
            serializer.endTag("", "signature");

            serializer.startTag("", "nonceStr");
            serializer.text(nonceStr);
            serializer.endTag("", "nonceStr");

            // Only null selects the position branch; an empty but non-null keyword is still sent
            // as a keyword, and x, y and page are then left out.
            if (keyword != null){
                serializer.startTag("", "keyword");
                serializer.text(keyword);
                serializer.endTag("", "keyword");
            }else {
                serializer.startTag("", "x");
                serializer.text(x);
                serializer.endTag("", "x");

                serializer.startTag("", "y");
                serializer.text(y);
                serializer.endTag("", "y");

                serializer.startTag("", "page");
                serializer.text(page);
                serializer.endTag("", "page");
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
