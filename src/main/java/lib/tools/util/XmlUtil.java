/*
 * Converts between XML text and DOM Documents with the JDK's default parser and transformer
 * factories, wrapping every failure in an unchecked exception.
 */
package lib.tools.util;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * XML 与 Document 互转
 */
public final class XmlUtil {
	private XmlUtil() {
	}

	/**
	 * 解析XML字符串
	 * 
	 * @throws IllegalArgumentException 不是合法的XML时
	 */
	public static Document parseXml(String xmlStr) {
		try {
			// Creates a new factory and builder per call; the default factory is not
			// namespace-aware.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xmlStr)));
		} catch (Exception e) {
			// Any parse or configuration error becomes IllegalArgumentException, with the cause
			// kept.
			throw new IllegalArgumentException("Parse XML failure: " + e.getMessage(), e);
		}
	}

	/**
	 * 将 Document 写为 UTF-8 声明的XML字符串
	 */
	public static String toStr(Document doc) {
		try {
			// An identity transformer copies the tree to text as it is, without added indentation.
			final Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// This only sets the encoding named in the XML declaration; the result is a Java
			// String, so no bytes are encoded here.
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			final StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(doc), new StreamResult(writer));
			return writer.toString();
		} catch (Exception e) {
			throw new IllegalStateException("Write XML failure: " + e.getMessage(), e);
		}
	}
}
