/*
 * A Robolectric shadow for android.util.Xml.parse(InputStream, Encoding, ContentHandler) that
 * hands the stream to a JDK SAX reader feeding the same ContentHandler. It applies only where it
 * is registered as a shadow for a test.
 */
package com.mm.android.direct.gdmssphone;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * Host glue: Robolectric lacks the native expat parser behind android.util.Xml.parse, so the
 * JDK's SAX parser does that work here (namespace-aware, as on the device).
 */
@Implements(Xml.class)
public class ShadowXml {
	@Implementation
	protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(contentHandler);
		InputSource source = new InputSource(in);
		// Xml.Encoding constants use underscores, such as UTF_8, and are turned into charset names
		// such as "UTF-8" for the InputSource.
		source.setEncoding(encoding.name().replace('_', '-'));
		reader.parse(source);
	}
}
