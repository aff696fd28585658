/*
 * Stand-in for the town council's report service (ReportSys/Service.asmx), which can't be had
 * here: a SOAP 1.1 service on a loopback port that stores the reports sent to it by SaveReport
 * and answers GetReportData, GetReportLocation and PenDetails from them.
 * Run on its own: java -cp target/classes reportsys.ReportService [port]
 */
package reportsys;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Each request is parsed as namespace-aware XML: the first element inside soap:Body is the call,
 * its child elements become parameters keyed by local name, and answer() builds the result that
 * handle() wraps in a methodResponse/methodResult element, or turns any exception into a
 * soap:Fault with status 500. The reports live only in an in-memory list that answer() reads and
 * extends under its lock. SaveReport fails unless every SAVED field is sent, then numbers reports
 * from list size plus one (the first is 1), sets status "Baru" and today's date as dd/MM/yyyy.
 */
public class ReportService implements HttpHandler {

    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String[] REPORT = {"reportid", "rstatus", "rdate", "rlatti", "rlongi",
            "raddress", "rdetails", "rname", "rtype", "rphoto"};
    private static final String[] SAVED = {"regid", "rtype", "rlatti", "rlongi", "raddress",
            "rdetails", "rname", "rphoto"};
    /** A location's fields, each taken from the report field at the same index of its source. */
    private static final String[] LOCATION = {"gid", "glatt", "glong", "gtype", "gdetails", "gstatus"};
    private static final String[] LOCATION_SOURCE = {"reportid", "rlatti", "rlongi", "rtype",
            "rdetails", "rstatus"};

    private final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
    private final HttpServer server;

    public ReportService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ReportSys/Service.asmx", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new ReportService(port);
        System.out.println("Report service at http://127.0.0.1:" + port + "/ReportSys/Service.asmx");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getDocumentElement().getElementsByTagNameNS(SOAP_NS, "Body").item(0);
            Element call = next(body.getFirstChild());
            Map<String, String> params = new HashMap<String, String>();
            for (Element p = next(call.getFirstChild()); p != null; p = next(p.getNextSibling())) {
                params.put(p.getLocalName(), p.getTextContent());
            }
            String method = call.getLocalName();
            answer = "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
                    + answer(method, params) + "</" + method + "Result></" + method + "Response>";
        } catch (Exception e) {
            status = 500;
            answer = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                    + escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
                + SOAP_NS + "\"><soap:Body>" + answer + "</soap:Body></soap:Envelope>").getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String answer(String method, Map<String, String> params) {
        StringBuilder xml = new StringBuilder();
        if (method.equals("GetReportData")) {
            for (Map<String, String> report : reports) {
                xml.append("<Report>").append(fields(report, REPORT, REPORT)).append("</Report>");
            }
        } else if (method.equals("GetReportLocation")) {
            for (Map<String, String> report : reports) {
                xml.append("<Location>").append(fields(report, LOCATION, LOCATION_SOURCE)).append("</Location>");
            }
        } else if (method.equals("PenDetails")) {
            for (Map<String, String> report : reports) {
                if (report.get("reportid").equals(params.get("id"))) {
                    return fields(report, REPORT, REPORT);
                }
            }
            throw new IllegalArgumentException("No report " + params.get("id"));
        } else if (method.equals("SaveReport")) {
            Map<String, String> report = new HashMap<String, String>();
            for (String name : SAVED) {
                if (!params.containsKey(name)) {
                    throw new IllegalArgumentException("SaveReport needs " + name);
                }
                report.put(name, params.get(name));
            }
            report.put("reportid", Integer.toString(reports.size() + 1));
            report.put("rstatus", "Baru");
            report.put("rdate", new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
            reports.add(report);
            return report.get("reportid");
        } else {
            throw new IllegalArgumentException("No method " + method);
        }
        return xml.toString();
    }

    private static String fields(Map<String, String> report, String[] names, String[] sources) {
        StringBuilder xml = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            xml.append('<').append(names[i]).append('>').append(escape(report.get(sources[i])))
                    .append("</").append(names[i]).append('>');
        }
        return xml.toString();
    }

    private static Element next(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
