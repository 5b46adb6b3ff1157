/*
 * Stand-in for ksoap2-android's SoapSerializationEnvelope, which no registry here serves: writes the
 * SOAP 1.1 envelope of the request and reads the one string that the answer returns, or its fault.
 */
package org.ksoap2.serialization;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;

public class SoapSerializationEnvelope {

	public static final int VER11 = 110;
	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	SoapObject request;
	Object response;

	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(SoapObject request) {
		this.request = request;
	}

	public Object getResponse() {
		return response;
	}

	/** The request as the text of a SOAP 1.1 envelope. */
	public String write() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"" + ENV + "\"><v:Body>");
		xml.append("<n0:").append(request.name).append(" xmlns:n0=\"").append(escape(request.namespace)).append("\">");
		for (String[] property : request.properties)
			xml.append('<').append(property[0]).append('>').append(escape(property[1])).append("</").append(property[0]).append('>');
		return xml.append("</n0:").append(request.name).append("></v:Body></v:Envelope>").toString();
	}

	/** Reads the answer: the text of the first element inside the response element; a Fault throws its faultstring. */
	public void parse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(in, null);
		while (!(parser.next() == XmlPullParser.START_TAG && ENV.equals(parser.getNamespace()) && "Body".equals(parser.getName())))
			if (parser.getEventType() == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException("No SOAP Body in the answer");
		parser.nextTag();
		if ("Fault".equals(parser.getName())) {
			String fault = "SOAP fault";
			while (!(parser.next() == XmlPullParser.END_TAG && "Fault".equals(parser.getName())))
				if (parser.getEventType() == XmlPullParser.START_TAG && "faultstring".equals(parser.getName()))
					fault = parser.nextText();
			throw new IOException(fault);
		}
		response = parser.nextTag() == XmlPullParser.START_TAG ? parser.nextText() : null;
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
