/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope, written from
 * the app's callers: writes the request SoapObject as a SOAP 1.1 document and reads the response
 * body (the response element, or a <soap:Fault>).
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /**
     * .NET style: the method element declares its namespace as the default one, so that the
     * parameter elements are in it too (else they are unqualified).
     */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject request) {
        bodyOut = request;
    }

    /** The first value in the response element (the method's result); throws a received fault. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject response = (SoapObject) bodyIn;
        return response == null || response.properties.isEmpty() ? null : response.properties.get(0).value;
    }

    /** The request document, UTF-8. */
    public byte[] createRequestData() {
        SoapObject request = (SoapObject) bodyOut;
        String tag = dotNet ? request.name : "n0:" + request.name;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>")
                .append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(request.namespace)).append("\">");
        for (PropertyInfo property : request.properties) {
            xml.append('<').append(property.name).append('>');
            if (property.value != null) {
                xml.append(escape(property.value.toString()));
            }
            xml.append("</").append(property.name).append('>');
        }
        xml.append("</").append(tag).append("></soap:Body></soap:Envelope>");
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Reads a response document (namespace-aware parser) into bodyIn. */
    public void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        int event = parser.next();
        while (!(event == XmlPullParser.START_TAG && "Body".equals(parser.getName()) && ENV.equals(parser.getNamespace()))) {
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("No SOAP Body in the response");
            }
            event = parser.next();
        }
        if (parser.nextTag() != XmlPullParser.START_TAG) {
            bodyIn = null;
            return;
        }
        String namespace = parser.getNamespace();
        String name = parser.getName();
        Object body = readValue(parser);
        SoapObject element = body instanceof SoapObject ? (SoapObject) body : new SoapObject(namespace, name);
        if (ENV.equals(namespace) && "Fault".equals(name)) {
            bodyIn = new SoapFault(childText(element, "faultcode"), childText(element, "faultstring"));
        } else {
            bodyIn = element;
        }
    }

    /** Reads the element the parser is on up to its end tag: its text, or a SoapObject of its child elements. */
    private static Object readValue(XmlPullParser parser) throws XmlPullParserException, IOException {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                PropertyInfo property = new PropertyInfo();
                property.setName(parser.getName());
                property.setValue(readValue(parser));
                object.addProperty(property);
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of the SOAP response");
            }
        }
        return object.properties.isEmpty() ? text.toString() : object;
    }

    private static String childText(SoapObject element, String name) {
        for (PropertyInfo property : element.properties) {
            if (name.equals(property.name)) {
                return String.valueOf(property.value);
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
