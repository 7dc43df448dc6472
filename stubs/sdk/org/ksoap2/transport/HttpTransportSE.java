// Stand-in for ksoap2's HttpTransportSE: a small working replacement, not the real library.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/** Posts the envelope's SoapObject as a SOAP 1.1 request and reads the reply into bodyIn. */
public class HttpTransportSE {

	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	private String url;

	private int timeout;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		envelope.bodyIn = null;
		byte[] request = write((SoapObject) envelope.bodyOut).getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			conn.setRequestProperty("SOAPAction", soapAction);
			conn.setFixedLengthStreamingMode(request.length);
			OutputStream out = conn.getOutputStream();
			out.write(request);
			out.close();
			int status = conn.getResponseCode();
			InputStream in = status == 200 ? conn.getInputStream() : conn.getErrorStream();
			Element reply = null;
			if (in != null) {
				try {
					reply = firstBodyElement(in);
				} catch (Exception e) {
					if (status == 200) {
						throw new IOException("Unreadable SOAP reply: " + e.getMessage(), e);
					}
				} finally {
					in.close();
				}
			}
			if (reply != null && ENV.equals(reply.getNamespaceURI()) && "Fault".equals(reply.getLocalName())) {
				Element faultString = child(reply, "faultstring");
				throw new IOException("SOAP fault: " + (faultString == null ? reply.getTextContent() : faultString.getTextContent()));
			}
			if (status != 200) {
				throw new IOException("HTTP " + status + " " + conn.getResponseMessage());
			}
			if (reply == null) {
				throw new IOException("SOAP reply with no element in its Body");
			}
			SoapObject result = new SoapObject(reply.getNamespaceURI(), reply.getLocalName());
			for (Node n = reply.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					// Each child element of the reply becomes one property whose value is that
					// child's whole text content as a String, so nested elements are flattened
					// into text, unlike ksoap2, which builds nested SoapObject and SoapPrimitive
					// values.
					result.addProperty(n.getLocalName(), n.getTextContent());
				}
			}
			envelope.bodyIn = result;
		} finally {
			conn.disconnect();
		}
	}

	private static String write(SoapObject body) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soapenv:Envelope xmlns:soapenv=\"").append(ENV).append("\"><soapenv:Body>");
		sb.append("<n0:").append(body.getName()).append(" xmlns:n0=\"").append(escape(body.getNamespace())).append("\">");
		for (int i = 0; i < body.getPropertyCount(); i++) {
			String name = body.getPropertyName(i);
			String value = body.getPropertyAsString(i);
			sb.append('<').append(name).append('>').append(value == null ? "" : escape(value)).append("</").append(name).append('>');
		}
		sb.append("</n0:").append(body.getName()).append(">");
		return sb.append("</soapenv:Body></soapenv:Envelope>").toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Element firstBodyElement(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setErrorHandler(new DefaultHandler());
		Document doc = builder.parse(in);
		Element root = doc.getDocumentElement();
		if (!ENV.equals(root.getNamespaceURI()) || !"Envelope".equals(root.getLocalName())) {
			throw new IOException("not a SOAP 1.1 Envelope: " + root.getTagName());
		}
		Element body = child(root, "Body");
		if (body == null) {
			return null;
		}
		for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && localName.equals(n.getLocalName())) {
				return (Element) n;
			}
		}
		return null;
	}

}
