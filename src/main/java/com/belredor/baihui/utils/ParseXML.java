/*
 * Runs a namespace-aware SAX parse of an XML string held in memory, sending its events into the
 * given handler so the handler can fill its fields.
 */
package com.belredor.baihui.utils;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class ParseXML {

	/**
	 * 用 SAX 解析服务器返回的 xml，handler 为 null 时只检查格式
	 */
	public static void parse(String xml, DefaultHandler handler)
			throws ParserConfigurationException, SAXException, IOException {
		if (xml == null) {
			// A null string is reported as a SAXException, so callers handle it like any other
			// parse error.
			throw new SAXException("xml is null");
		}
		if (handler == null) {
			// DefaultHandler ignores every event, so only well-formedness is checked.
			handler = new DefaultHandler();
		}
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		SAXParser parser = factory.newSAXParser();
		parser.parse(new InputSource(new StringReader(xml)), handler);
	}
}
