/*
 * Stand-in for the feedback SOAP service that FeedbackFragment uploads to (an ASP.NET .asmx
 * service, not to be had): a SOAP 1.1 server on this machine (JDK HttpServer, loopback) answering
 * UploadFeedback(input, filename) in namespace http://feedback.example/. It keeps each uploaded
 * feedback XML (the "input" text) as a file named by "filename" in a folder and answers "OK".
 * Run: main [port, default 8089] [folder, default feedback-uploads]; or start(0)/stop() in-process.
 */
package com.dalsafen.feedbackserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

public class FeedbackServer {

    static final String NAMESPACE = "http://feedback.example/";
    static final String METHOD_NAME = "UploadFeedback";
    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private final File folder;
    private HttpServer server;

    public FeedbackServer(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File folder = new File(args.length > 1 ? args[1] : "feedback-uploads");
        int bound = new FeedbackServer(folder).start(port);
        System.out.println("Feedback server on http://127.0.0.1:" + bound + "/ keeping uploads in " + folder.getAbsolutePath());
    }

    /** Serves every path on the loopback port (0: a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestHeaders().getFirst("SOAPAction");
        if (!"POST".equals(exchange.getRequestMethod()) || action == null
                || !(NAMESPACE + METHOD_NAME).equals(action.replace("\"", ""))) {
            respond(exchange, 500, fault("soap:Client", "Server did not recognize the value of HTTP Header SOAPAction: " + action));
            return;
        }
        Element call;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Node body = factory.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getElementsByTagNameNS(SOAP_ENV, "Body").item(0);
            call = body == null ? null : firstElement(body.getFirstChild());
        } catch (Exception e) {
            respond(exchange, 500, fault("soap:Client", "Bad SOAP request: " + e.getMessage()));
            return;
        }
        if (call == null || !METHOD_NAME.equals(call.getLocalName()) || !NAMESPACE.equals(call.getNamespaceURI())) {
            respond(exchange, 500, fault("soap:Client", "No " + METHOD_NAME + " element in the SOAP Body"));
            return;
        }
        String input = childText(call, "input");
        String filename = childText(call, "filename");
        // Only the last path part is used, so an upload stays inside the folder.
        String name = filename == null ? "" : new File(filename).getName();
        if (input == null || name.isEmpty()) {
            respond(exchange, 500, fault("soap:Client", "input and filename are required"));
            return;
        }
        try {
            Files.createDirectories(folder.toPath());
            Files.write(new File(folder, name).toPath(), input.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            respond(exchange, 500, fault("soap:Server", "Could not keep the feedback: " + e.getMessage()));
            return;
        }
        respond(exchange, 200, "<" + METHOD_NAME + "Response xmlns=\"" + NAMESPACE + "\"><"
                + METHOD_NAME + "Result>OK</" + METHOD_NAME + "Result></" + METHOD_NAME + "Response>");
    }

    private static Element firstElement(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    /** Text of the call's child element with that local name (the parameters), null if absent. */
    private static String childText(Element call, String localName) {
        for (Element child = firstElement(call.getFirstChild()); child != null; child = firstElement(child.getNextSibling())) {
            if (localName.equals(child.getLocalName())) {
                return child.getTextContent();
            }
        }
        return null;
    }

    private static String fault(String code, String text) {
        return "<soap:Fault><faultcode>" + code + "</faultcode><faultstring>"
                + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                + "</faultstring></soap:Fault>";
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV
                + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
