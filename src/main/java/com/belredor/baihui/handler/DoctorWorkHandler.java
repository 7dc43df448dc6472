/*
 * Parses a doctor schedule XML response with SAX into DoctorWorkModel entries and builds four
 * kinds of signed request documents. Each dayInfo element starts a new DoctorWorkModel and text is
 * buffered between tags. endElement fills fields of the current model or the BaseModel status, and
 * appends the model to list when dayInfo closes; for workDate it also derives model.week through
 * TimeUtil.dayForWeek. The request builders share one pattern: methodCode, then a methodParam
 * block starting with hospitalId, openId, signature and nonceStr, followed by method-specific
 * tags. Each builder returns the serialized text, or an empty string when serialization throws.
 */
package com.belredor.baihui.handler;

import android.text.TextUtils;
import android.util.Xml;

import com.belredor.baihui.config.Config;
import com.belredor.baihui.model.BaseModel;
import com.belredor.baihui.model.DoctorModel;
import com.belredor.baihui.model.DoctorWorkModel;
import com.belredor.baihui.utils.MD5Util;
import com.belredor.baihui.utils.TimeUtil;

import java.io.StringWriter;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

public class DoctorWorkHandler extends DefaultHandler {

    /**
     * Creates a fresh status holder for each parse; list persists across parses with the same
     * handler.
     */
    @Override
    public void startDocument() throws SAXException {
        baseModel = new BaseModel();
        super.startDocument();
    }

    /**
     * Only dayInfo opens a new record, so field tags outside one write into the model created
     * last. The buffer is reset at every start tag, so it holds only the text of the innermost
     * leaf.
     */
    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if ("dayInfo".equals(localName)) {
            model = new DoctorWorkModel();
        }
        temp = new StringBuilder();
        super.startElement(uri, localName, qName, attributes);
    }

    /**
     * Chunks are joined because a parser can split one text node across several calls.
     */
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        temp.append(ch, start, length);
        super.characters(ch, start, length);
    }

    /**
     * Stores the untrimmed buffered text in the field named by the tag; unlisted tags are ignored,
     * and the dayInfo end tag appends the model.
     */
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if ("dayInfo".equals(localName)) {
            list.add(model);
        } else if ("returnCode".equals(localName)) {
            baseModel.returnCode = temp.toString();
        } else if ("returnMsg".equals(localName)) {
            baseModel.returnMsg = temp.toString();
        } else if ("hospitalId".equals(localName)) {
            model.hospitalId = temp.toString();
        } else if ("workId".equals(localName)) {
            model.workId = temp.toString();
        } else if ("workDate".equals(localName)) {
            model.workDate = temp.toString();
            // week is derived as soon as workDate closes, by parsing the date with the pattern
            // "yyyy-MM-dd". Surrounding whitespace is trimmed for that parse only, while workDate
            // itself keeps the raw text.
            model.week = TimeUtil.dayForWeek("yyyy-MM-dd", model.workDate.trim());
        } else if ("periodCode".equals(localName)) {
            model.periodCode = temp.toString();
        } else if ("startTime".equals(localName)) {
            model.startTime = temp.toString();
        } else if ("endTime".equals(localName)) {
            model.endTime = temp.toString();
        } else if ("doctorId".equals(localName)) {
            model.doctorId = temp.toString();
        } else if ("doctorName".equals(localName)) {
            model.doctorName = temp.toString();
        } else if ("doctorGender".equals(localName)) {
            model.doctorGender = temp.toString();
        } else if ("doctorRank".equals(localName)) {
            model.doctorRank = temp.toString();
        } else if ("workRankID".equals(localName)) {
            model.workRankID = temp.toString();
        } else if ("workRank".equals(localName)) {
            model.workRank = temp.toString();
        } else if ("deptId".equals(localName)) {
            model.deptId = temp.toString();
        } else if ("deptName".equals(localName)) {
            model.deptName = temp.toString();
        } else if ("price".equals(localName)) {
            model.price = temp.toString();
        } else if ("orderFee".equals(localName)) {
            model.orderFee = temp.toString();
        } else if ("admitAddress".equals(localName)) {
            model.admitAddress = temp.toString();
        }else if ("orderCount".equals(localName)) {
            model.orderCount = temp.toString();
        }else if ("flag".equals(localName)) {
            model.flag = temp.toString();
        }
        super.endElement(uri, localName, qName);
    }

    /**
     * Text of the currently open element, replaced on each startElement.
     */
    private StringBuilder temp = null;

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    /**
     * Status fields of the last document, set in startDocument.
     */
    public BaseModel baseModel;
    /**
     * Schedule entries in document order, appended at each dayInfo end tag.
     */
    public ArrayList<DoctorWorkModel> list = new ArrayList<>();
    /**
     * The entry being filled; the same object is added to list when dayInfo ends.
     */
    public DoctorWorkModel model;


    /**
     * Request for a doctor's schedule: hospitalId is the caller's value, and doctorId follows
     * nonceStr. The signed string uses hospitalid, method, the nonce, the fixed openId and
     * Config.key; doctorid is not included.
     */
    public String buildXML(String method, String hospitalid, String doctorid) {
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

            // One timestamp feeds both the signed string and the nonceStr tag, so the two always
            // match.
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

            serializer.startTag("", "doctorId");
            serializer.text(doctorid);
            serializer.endTag("", "doctorId");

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
     * A null hospitalId is replaced by "REGION" before it is written and signed, so the signature
     * still matches the hospitalId that is sent. After nonceStr the body carries userId, doctorId
     * and a type fixed to "GH".
     */
    public String judgeOrCancelXML(String method, String hospitalId, String doctorId, String userId) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        if (hospitalId == null) {
            hospitalId = "REGION";
        }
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
            // For example, a null hospitalId, method "M" and nonce "1234" give
            // "hospitalId=REGION&method=M&nonceStr=1234&openId=REGION&key=" plus Config.key.
            String save = "hospitalId=" + hospitalId +
                    "&method=" + method +
                    "&nonceStr=" + nonceStr +
                    "&openId=" + openId + "&key=" +Config.key;
            serializer.startTag("", "signature");
            serializer.text(MD5Util.crypt(save));
            serializer.endTag("", "signature");

            serializer.startTag("", "nonceStr");
            serializer.text(nonceStr);
            serializer.endTag("", "nonceStr");

            serializer.startTag("", "userId");
            serializer.text(userId);
            serializer.endTag("", "userId");

            serializer.startTag("", "doctorId");
            serializer.text(doctorId);
            serializer.endTag("", "doctorId");

            serializer.startTag("", "type");
            serializer.text("GH");
            serializer.endTag("", "type");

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
     * Builds a request from a parsed DoctorModel. hospitalId comes from doctorModel; after userId
     * come doctorId, hospitalName, doctorName, doctorRank, urlPic (sent as doctorPic) and
     * deptName, ending with the caller's type. doctorModel must be non-null, because its
     * hospitalId is read before the try block and a failure there is not turned into an empty
     * result.
     */
    public String addXML(String method, DoctorModel doctorModel, String hospitalName, String userId, String type) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        String openId = "REGION";
        String hospitalId = doctorModel.hospitalId;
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

            // The hospitalId signed here is doctorModel.hospitalId, so the signature follows the
            // model's hospital rather than a fixed value.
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
            serializer.text(userId);
            serializer.endTag("", "userId");

            serializer.startTag("", "doctorId");
            serializer.text(doctorModel.doctorId);
            serializer.endTag("", "doctorId");

            serializer.startTag("", "hospitalName");
            serializer.text(hospitalName);
            serializer.endTag("", "hospitalName");

            serializer.startTag("", "doctorName");
            serializer.text(doctorModel.doctorName);
            serializer.endTag("", "doctorName");

            serializer.startTag("", "doctorRank");
            serializer.text(doctorModel.doctorRank);
            serializer.endTag("", "doctorRank");

            serializer.startTag("", "doctorPic");
            // A null or empty urlPic is replaced by a single space, and this change is written
            // back into the caller's doctorModel, not only into the request.
            if(TextUtils.isEmpty(doctorModel.urlPic)){
                doctorModel.urlPic = " ";
            }
            serializer.text(doctorModel.urlPic);
            serializer.endTag("", "doctorPic");

            serializer.startTag("", "deptName");
            serializer.text(doctorModel.deptName);
            serializer.endTag("", "deptName");

            serializer.startTag("", "type");
            serializer.text(type);
            serializer.endTag("", "type");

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
