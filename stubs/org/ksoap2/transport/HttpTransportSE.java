/*
 * Stand-in for the ksoap2-android library's HttpTransportSE, which no registry here serves:
 * posts the envelope's request as SOAP 1.1 over HTTP and parses the answer into SoapObjects.
 * An element with child elements becomes a SoapObject, a leaf its text; a SOAP fault throws.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class HttpTransportSE {

    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        SoapObject request = (SoapObject) envelope.bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(SOAP_NS).append("\"><soap:Body><")
                .append(request.getName()).append(" xmlns=\"").append(request.getNamespace()).append("\">");
        for (int i = 0; i < request.getPropertyCount(); i++) {
            String name = request.getPropertyName(i);
            xml.append('<').append(name).append('>').append(escape(String.valueOf(request.getProperty(i))))
                    .append("</").append(name).append('>');
        }
        xml.append("</").append(request.getName()).append("></soap:Body></soap:Envelope>");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(xml.toString().getBytes("UTF-8"));
        }
        Element answer;
        try (InputStream in = connection.getResponseCode() >= 400
                ? connection.getErrorStream() : connection.getInputStream()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = (Element) factory.newDocumentBuilder().parse(in)
                    .getDocumentElement().getElementsByTagNameNS(SOAP_NS, "Body").item(0);
            answer = firstElement(body);
        } catch (ParserConfigurationException | SAXException e) {
            // Parse errors come out as IOException here, where ksoap2's call throws
            // XmlPullParserException for them.
            throw new IOException("Unreadable SOAP answer from " + url, e);
        } finally {
            connection.disconnect();
        }
        if ("Fault".equals(answer.getLocalName())) {
            // A fault becomes a plain IOException carrying the faultstring, where ksoap2 throws
            // SoapFault, an IOException subclass with the fault's code and string.
            throw new IOException("SOAP fault: "
                    + answer.getElementsByTagName("faultstring").item(0).getTextContent());
        }
        envelope.bodyIn = read(answer);
    }

    private static Object read(Element element) {
        if (firstElement(element) == null) {
            // A leaf becomes a plain String here, where ksoap2 gives a SoapPrimitive whose
            // toString is the same text.
            return element.getTextContent();
        }
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Element child = firstElement(element); child != null; child = nextElement(child)) {
            object.addProperty(child.getLocalName(), read(child));
        }
        return object;
    }

    private static Element firstElement(Element parent) {
        return nextElementFrom(parent.getFirstChild());
    }

    private static Element nextElement(Element element) {
        return nextElementFrom(element.getNextSibling());
    }

    private static Element nextElementFrom(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
