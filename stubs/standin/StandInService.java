/*
 * Stand-in for the SOAP 1.1 web services that the runtime calls: a small document/literal wrapped
 * service on the JDK's HTTP server, on the loopback address. It parses each request with DOM and
 * computes the reply from it. It is not part of the runtime.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Operations, at path /ws, in the namespace {@link #NS}:
 * <ul>
 * <li>add(a, b): addResponse/result is a + b;</li>
 * <li>echo(...): echoResponse holds the request's child elements unchanged;</li>
 * <li>divide(a, b): divideResponse/result is a / b; b = 0 gives a Client fault whose detail holds
 * the dividend, and a quotient that an int cannot hold gives a Server fault;</li>
 * <li>count(): countResponse/result is the number of calls in this session, which a cookie
 * keeps.</li>
 * </ul>
 * Started with a user name and password, it answers 401 to a request without them (HTTP Basic).
 * A request header wsa:MessageID is answered with a wsa:RelatesTo header that holds the same id.
 */
public class StandInService {
    public static final String NS = "urn:standin";
    static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String WSA_NS = "http://www.w3.org/2005/08/addressing";
    static final String SESSION_COOKIE = "STANDIN_SESSION";

    private final HttpServer server;
    private final String credentials;
    private final Map<String, Integer> sessions = new ConcurrentHashMap<>();

    /** A fault that the service answers with status 500. */
    static class SoapFault extends Exception {
        final String code;
        final Element detail;

        SoapFault(String code, String message, Element detail) {
            super(message);
            this.code = code;
            this.detail = detail;
        }
    }

    public StandInService(int port, String user, String password) throws IOException {
        credentials = user == null ? null
            : "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ws", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] request = exchange.getRequestBody().readAllBytes();
            if (credentials != null && !credentials.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"standin\"");
                send(exchange, 401, "Unauthorized".getBytes(StandardCharsets.UTF_8));
                return;
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document in = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request));
            Document out = factory.newDocumentBuilder().newDocument();
            Element envelope = out.createElementNS(SOAP_NS, "soapenv:Envelope");
            out.appendChild(envelope);

            // Only a wsa:MessageID, found at any depth of the request, is read. Other Header
            // entries are ignored even when marked mustUnderstand, whereas a SOAP 1.1 service
            // answers those with a MustUnderstand fault.
            Element messageId = first(in.getDocumentElement(), WSA_NS, "MessageID");
            if (messageId != null) {
                Element header = (Element) envelope.appendChild(out.createElementNS(SOAP_NS, "soapenv:Header"));
                header.appendChild(out.createElementNS(WSA_NS, "wsa:RelatesTo")).setTextContent(messageId.getTextContent());
            }
            Element body = (Element) envelope.appendChild(out.createElementNS(SOAP_NS, "soapenv:Body"));
            // The operation is chosen by the first element in the Body; the SOAPAction HTTP header
            // that SOAP 1.1 requests carry is never read.
            Element operation = firstChild(first(in.getDocumentElement(), SOAP_NS, "Body"));
            int status = 200;
            try {
                if (operation == null)
                    throw new SoapFault("Client", "the Body holds no operation", null);
                body.appendChild(call(operation, exchange, out));
            } catch (SoapFault fault) {
                status = 500;
                Element f = (Element) body.appendChild(out.createElementNS(SOAP_NS, "soapenv:Fault"));
                f.appendChild(out.createElement("faultcode")).setTextContent("soapenv:" + fault.code);
                f.appendChild(out.createElement("faultstring")).setTextContent(fault.getMessage());
                if (fault.detail != null)
                    f.appendChild(out.createElement("detail")).appendChild(fault.detail);
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            transformer.transform(new DOMSource(out), new StreamResult(reply));
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            send(exchange, status, reply.toByteArray());
        } catch (Exception e) {
            // A request that cannot be parsed, or any other failure here, gets status 400 with the
            // exception text as a plain body. SOAP 1.1 over HTTP answers a processing error with
            // status 500 and a SOAP Fault instead.
            send(exchange, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Element call(Element operation, HttpExchange exchange, Document out) throws SoapFault {
        String name = operation.getLocalName();
        Element response = out.createElementNS(NS, "tns:" + name + "Response");
        switch (name) {
            case "add":
                return result(response, (long) intArg(operation, "a") + intArg(operation, "b"));
            case "divide":
                int a = intArg(operation, "a"), b = intArg(operation, "b");
                if (b == 0) {
                    Element detail = out.createElementNS(NS, "tns:dividend");
                    detail.setTextContent(Integer.toString(a));
                    throw new SoapFault("Client", "division of " + a + " by zero", detail);
                }
                long quotient = (long) a / b;
                if (quotient != (int) quotient)
                    throw new SoapFault("Server", "the quotient " + quotient + " does not fit in an int", null);
                return result(response, quotient);
            case "echo":
                for (Node n = operation.getFirstChild(); n != null; n = n.getNextSibling())
                    if (n instanceof Element)
                        response.appendChild(out.importNode(n, true));
                return response;
            case "count":
                String session = sessionOf(exchange);
                if (session == null || !sessions.containsKey(session)) {
                    session = UUID.randomUUID().toString();
                    sessions.put(session, 0);
                    exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/ws");
                }
                return result(response, sessions.merge(session, 1, Integer::sum));
            default:
                throw new SoapFault("Client", "unknown operation " + name, null);
        }
    }

    private static Element result(Element response, long value) {
        response.appendChild(response.getOwnerDocument().createElementNS(NS, "tns:result"))
            .setTextContent(Long.toString(value));
        return response;
    }

    private static int intArg(Element operation, String name) throws SoapFault {
        Element arg = first(operation, null, name);
        try {
            return Integer.parseInt(arg.getTextContent().trim());
        } catch (RuntimeException e) {
            throw new SoapFault("Client", "the argument " + name + " is not an int", null);
        }
    }

    private static String sessionOf(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null)
            for (String cookie : cookies.split(";"))
                if (cookie.trim().startsWith(SESSION_COOKIE + "="))
                    return cookie.trim().substring(SESSION_COOKIE.length() + 1);
        return null;
    }

    /** The first descendant element with that local name, in that namespace unless ns is null. */
    private static Element first(Element root, String ns, String localName) {
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element))
                continue;
            if (localName.equals(n.getLocalName()) && (ns == null || ns.equals(n.getNamespaceURI())))
                return (Element) n;
            Element found = first((Element) n, ns, localName);
            if (found != null)
                return found;
        }
        return null;
    }

    private static Element firstChild(Element parent) {
        if (parent != null)
            for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element)
                    return (Element) n;
        return null;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
        exchange.close();
    }

    /**
     * Arguments: port [user password]. Serves until the process is stopped.
     */
    public static void main(String[] args) throws IOException {
        if (args.length != 1 && args.length != 3) {
            System.err.println("usage: StandInService port [user password]");
            System.exit(2);
        }
        StandInService service = new StandInService(Integer.parseInt(args[0]),
            args.length == 3 ? args[1] : null, args.length == 3 ? args[2] : null);
        System.out.println("stand-in service at http://127.0.0.1:" + service.getPort() + "/ws");
    }
}
