/*
 * The replacement for the app's web service (SOAP, BuyApp.asmx), its SMS gateway and its push
 * provider, none of which can be had here. One small HTTP server on 127.0.0.1 stores in memory what
 * the app creates during a run and answers every SOAP method from that data (see Methods); beside
 * SOAP it takes uploads, serves files, records SMS and pushes (see handle).
 */
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

public final class ReplacementService {

    static final String SERVICE_PATH = "/CoupleBox/BuyApp.asmx", SMS_PATH = "/UrlService/sendSMS.ashx";
    static final String NAMESPACE = "http://service.example/", JSON = "application/json; charset=utf-8";

    private final HttpServer server;
    private final Store store = new Store();
    private final Methods methods = new Methods(store);
    private final List<String[]> sms = new CopyOnWriteArrayList<>(), pushes = new CopyOnWriteArrayList<>();

    private ReplacementService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        store.seed(base());
    }

    /** Starts the service on 127.0.0.1 (port 0 = a free port). */
    public static ReplacementService start(int port) throws IOException {
        ReplacementService s = new ReplacementService(port);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private String base() {
        return "http://127.0.0.1:" + port();
    }

    /** The value for -Dcouplebox.service. */
    public String serviceUrl() {
        return base() + SERVICE_PATH;
    }

    /** The value for -Dcouplebox.sms. */
    public String smsUrl() {
        return base() + SMS_PATH;
    }

    public void stop() {
        server.stop(0);
    }

    /** The SMS messages sent through the gateway stand-in, in order: {to, text}. */
    public List<String[]> sms() {
        return new ArrayList<>(sms);
    }

    /** The pushes sent through the push stand-in, in order: {key, title, body}. */
    public List<String[]> pushes() {
        return new ArrayList<>(pushes);
    }

    /** What the service stores (users, projects, offers, ...), for assertions and test set-up. */
    public Store store() {
        return store;
    }

    public static void main(String[] args) throws IOException {
        ReplacementService s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Replacement web service on " + s.base());
        System.out.println("  -Dcouplebox.service=" + s.serviceUrl());
        System.out.println("  -Dcouplebox.sms=" + s.smsUrl());
        System.out.println("SMS sent: " + s.base() + "/sms   pushes: " + s.base() + "/push");
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            // The JDK server closes after such a request without saying so; a client told nothing
            // may send its next request on the closed socket.
            if ("close".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Connection")))
                ex.getResponseHeaders().set("Connection", "close");
            boolean post = ex.getRequestMethod().equals("POST");
            synchronized (store) {
                if (path.equals(SERVICE_PATH) && post) soap(ex, body);
                else if (path.equals(SERVICE_PATH + "/UploadImage") && post) {
                    Store.Upload u = upload(query.getOrDefault("Name", ""), body, (int) num(query.get("Type")));
                    reply(ex, 200, JSON, Methods.json(Methods.obj("Id", u.id, "Image", u.url, "Active", 1,
                            "PlanId", 0, "Type", u.imageType, "Format", 1)));
                } else if (path.equals(SERVICE_PATH + "/UploadFile") && post) {
                    Store.Upload u = upload(query.getOrDefault("Name", ""), body, -1);
                    reply(ex, 200, JSON, Methods.json(Methods.obj("Url", u.url, "Name", u.name)));
                } else if (path.equals(SERVICE_PATH + "/Push") && post) {
                    Map<String, String> f = form(new String(body, StandardCharsets.ISO_8859_1));
                    String[] push = {f.getOrDefault("key", ""), f.getOrDefault("title", ""), f.getOrDefault("body", "")};
                    pushes.add(push);
                    System.out.println("PUSH to " + push[0] + ": " + push[1] + " / " + push[2]);
                    reply(ex, 200, JSON, "{\"Result\":\"1\"}");
                } else if (path.equals(SMS_PATH)) {
                    query.putAll(form(new String(body, StandardCharsets.ISO_8859_1)));
                    String[] one = {query.getOrDefault("to", ""), query.getOrDefault("text", "")};
                    sms.add(one);
                    System.out.println("SMS to " + one[0] + ": " + one[1]);
                    reply(ex, 200, "text/plain; charset=utf-8", "OK");
                } else if (path.startsWith("/files/") && store.files.containsKey(decode(path.substring(7)))) {
                    String name = decode(path.substring(7));
                    byte[] data = store.files.get(name);
                    ex.getResponseHeaders().set("Content-Type", contentType(name, data));
                    ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
                    ex.getResponseBody().write(data);
                } else if (path.equals("/sms") || path.equals("/push")) {
                    StringBuilder sb = new StringBuilder();
                    for (String[] r : path.equals("/sms") ? sms : pushes)
                        sb.append(String.join("\t", r).replace("\n", " ")).append('\n');
                    reply(ex, 200, "text/plain; charset=utf-8", sb.toString());
                } else reply(ex, 404, "text/plain; charset=utf-8", "Not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (ex.getResponseCode() < 0) reply(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        OutputStream out = ex.getResponseBody();
        out.write(b);
    }

    private Store.Upload upload(String name, byte[] data, int imageType) {
        Store.Upload u = new Store.Upload();
        u.id = store.nextId("Upload");
        u.imageType = imageType;
        u.name = name;
        u.size = data.length;
        String stored = u.id + "_" + (name.isEmpty() ? "upload" : name.replaceAll("[^A-Za-z0-9._-]", "_"));
        store.files.put(stored, data);
        u.url = base() + "/files/" + stored;
        store.uploads.add(u);
        return u;
    }

    private static String contentType(String name, byte[] d) {
        String n = name.toLowerCase();
        if (n.endsWith(".png") || d.length > 3 && (d[0] & 255) == 0x89 && d[1] == 'P') return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg") || d.length > 2 && (d[0] & 255) == 0xFF && (d[1] & 255) == 0xD8)
            return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".pdf") || d.length > 4 && new String(d, 0, 4, StandardCharsets.US_ASCII).equals("%PDF"))
            return "application/pdf";
        if (n.endsWith(".txt")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    /**
     * Parameters of a query or form body. The text holds one char per byte (the JDK server reads a
     * request line that way; bodies are read as ISO-8859-1), %XX escapes are bytes, '+' a space, and
     * the bytes are UTF-8. Empty pieces (the SMS URL's "&&") are skipped.
     */
    static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String piece : raw.split("&")) {
            if (piece.isEmpty()) continue;
            int eq = piece.indexOf('=');
            m.put(decode(eq < 0 ? piece : piece.substring(0, eq)), eq < 0 ? "" : decode(piece.substring(eq + 1)));
        }
        return m;
    }

    static String decode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()
                    && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c == '+') b.write(' ');
            else if (c < 256) b.write(c);
            else b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- SOAP 1.1

    /** Reads the method (the Body's first element) and its parameters by element name; nil = "". */
    private void soap(HttpExchange ex, byte[] body) throws IOException {
        String method = "", text;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
            Element call = firstElement(doc.getElementsByTagNameNS("*", "Body").item(0));
            Map<String, String> params = new LinkedHashMap<>();
            if (call != null) {
                method = call.getLocalName();
                for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
                    if (n instanceof Element) {
                        Element e = (Element) n;
                        String nil = e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil");
                        params.put(e.getLocalName(), "true".equals(nil) ? "" : e.getTextContent());
                    }
            }
            text = methods.call(method, params);
        } catch (Exception e) {
            e.printStackTrace();
            text = null;
        }
        if (text == null) {
            reply(ex, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Client</faultcode>"
                    + "<faultstring>" + escape("No such method or bad request: " + method) + "</faultstring></soap:Fault>"));
            return;
        }
        reply(ex, 200, "text/xml; charset=utf-8", envelope("<" + method + "Response xmlns=\"" + NAMESPACE + "\"><"
                + method + "Result>" + escape(text) + "</" + method + "Result></" + method + "Response>"));
    }

    private static Element firstElement(Node parent) {
        if (parent == null) return null;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) return (Element) n;
        return null;
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
                + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
