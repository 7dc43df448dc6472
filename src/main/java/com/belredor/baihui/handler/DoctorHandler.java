/*
 * Parses a doctor-list XML response with SAX and builds the signed XML requests that go with it.
 * startDocument creates a fresh BaseModel, startElement opens a new DoctorModel at each doctorInfo
 * or attentionInfo element and resets the text buffer, characters collects text, and endElement
 * copies that text into the current model or into the BaseModel status fields. endElement also
 * appends each finished model to list. list is created once with the handler, so parsing twice
 * with the same instance appends to the earlier results. buildXML and attentionXML do not touch
 * the parse state; each returns a complete request document, or an empty string if serialization
 * throws.
 */
package com.belredor.baihui.handler;

import android.util.Xml;

import com.belredor.baihui.config.Config;
import com.belredor.baihui.model.BaseModel;
import com.belredor.baihui.model.DoctorModel;
import com.belredor.baihui.utils.MD5Util;

import java.io.StringWriter;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

public class DoctorHandler extends DefaultHandler {


    /**
     * Replaces baseModel on every parse so returnCode and returnMsg from an earlier document don't
     * carry over; list is not reset here.
     */
    @Override
    public void startDocument() throws SAXException {
        baseModel = new BaseModel();
        super.startDocument();
    }

    /**
     * Both record tags start a blank DoctorModel, so fields read afterward go into a new object,
     * and every other tag keeps the current model. The buffer is renewed for every element, so an
     * enclosing element's text is dropped once a child starts, and only leaf elements give
     * complete values.
     */
    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if ("doctorInfo".equals(localName)) {
            model = new DoctorModel();
        } else if ("attentionInfo".equals(localName)) {
            model = new DoctorModel();
        }
        temp = new StringBuilder();
        super.startElement(uri, localName, qName, attributes);
    }

    /**
     * A SAX parser may deliver one element's text in several chunks, so chunks are appended rather
     * than assigned; the value is read only in endElement.
     */
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        temp.append(ch, start, length);
        super.characters(ch, start, length);
    }

    /**
     * A record end tag hands the current model to list, and any other recognized tag stores the
     * buffered text, untrimmed, in the matching field. Unknown tags are ignored. The first test
     * stands alone, so after a doctorInfo end tag the second chain is still evaluated, but none of
     * its names match and the model is added only once.
     */
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if ("doctorInfo".equals(localName)) {
            list.add(model);
        } if("attentionInfo".equals(localName)) {
            list.add(model);
        } else if ("returnCode".equals(localName)) {
            baseModel.returnCode = temp.toString();
        } else if ("returnMsg".equals(localName)) {
            baseModel.returnMsg = temp.toString();
        } else if("hospitalId".equals(localName)) {
            model.hospitalId = temp.toString();
        } else if("hospitalName".equals(localName)) {
            model.hospitalName = temp.toString();
        } else if("doctorId".equals(localName)) {
            model.doctorId = temp.toString();
        } else if("doctorName".equals(localName)) {
            model.doctorName = temp.toString();
        } else if("doctorGender".equals(localName)) {
            model.doctorGender = temp.toString();
        } else if("doctorRank".equals(localName)) {
            model.doctorRank = temp.toString();
        } else if("doctorTel".equals(localName)) {
            model.doctorTel = temp.toString();
        } else if("workRankID".equals(localName)) {
            model.workRankID = temp.toString();
        } else if("workRank".equals(localName)) {
            model.workRank = temp.toString();
        } else if("deptId".equals(localName)) {
            model.deptId = temp.toString();
        } else if("deptName".equals(localName)) {
            model.deptName = temp.toString();
        } else if("doctorDesc".equals(localName)) {
            model.doctorDesc = temp.toString();
        } else if("keyword".equals(localName)) {
            model.keyword = temp.toString();
        } else if("urlPic".equals(localName)) {
            model.urlPic = temp.toString();
        } else if("sourceNumber".equals(localName)) {
            model.sourceNumber = temp.toString();
        } else if("flag".equals(localName)) {
            model.flag = temp.toString();
        } else if("doctorPic".equals(localName)) {
            model.doctorPic = temp.toString();
        } else if("type".equals(localName)) {
            model.type = temp.toString();
        }
        super.endElement(uri, localName, qName);
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    /**
     * Holds returnCode and returnMsg of the last parsed document; null until startDocument runs.
     */
    public BaseModel baseModel;
    /**
     * Collects parsed doctors in document order for callers to read after parsing.
     */
    public ArrayList<DoctorModel> list = new ArrayList<>();
    /**
     * The record being filled; the object added to list is this same reference.
     */
    public DoctorModel model;
    /**
     * Text of the element currently open; recreated by each startElement.
     */
    private StringBuilder temp = null;


    /**
     * Builds a request with methodCode and a methodParam block holding hospitalId, openId,
     * signature, nonceStr and deptId, in that order. The signed string covers only hospitalId,
     * method, nonceStr, openId and Config.key, in that fixed order. For example, hospitalid "H1",
     * method "M" and nonce "1234" give "hospitalId=H1&method=M&nonceStr=1234&openId=REGION&key="
     * followed by the key; deptId is sent but is not part of it.
     */
    public String buildXML(String method, String hospitalid, String deptid) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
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
            serializer.text(hospitalid);
            serializer.endTag("", "hospitalId");

            serializer.startTag("", "openId");
            serializer.text(openId);
            serializer.endTag("", "openId");

            // The current time in milliseconds, as decimal text, is the nonce; the signed string
            // and the nonceStr tag both use this one variable, so they always carry the same
            // value.
            String nonceStr = System.currentTimeMillis() + "";
            String save = "hospitalId=" + hospitalid +
                    "&method=" + method +
                    "&nonceStr=" + nonceStr +
                    "&openId=" + openId + "&key=" +Config.key;
            serializer.startTag("", "signature");
            serializer.text(MD5Util.crypt(save));
            serializer.endTag("", "signature");

            serializer.startTag("", "nonceStr");
            serializer.text(nonceStr);
            serializer.endTag("", "nonceStr");

            serializer.startTag("", "deptId");
            serializer.text(deptid);
            serializer.endTag("", "deptId");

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
     * Same layout as buildXML, but hospitalId is also fixed to "REGION", and the caller's id is
     * sent as userId in place of deptId; the signature is built from the fixed hospitalId, so id
     * has no effect on it.
     */
    public String attentionXML(String method, String id) {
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

            serializer.startTag("", "userId");
            serializer.text(id);
            serializer.endTag("", "userId");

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
