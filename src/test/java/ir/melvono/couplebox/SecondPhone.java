package ir.melvono.couplebox;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import replacement.ReplacementService;
import replacement.Store;

/**
 * Another user's phone: it signs in and writes chat messages by sending SOAP to the replacement
 * service, as a second device running the app would.
 */
class SecondPhone {

    final ReplacementService service;
    final Store.User user;

    SecondPhone(ReplacementService service, String phone, String pushId) throws Exception {
        this.service = service;
        call("Confirm", "Phone", phone, "Key", pushId, "Perm", 0, "Pass", "");
        Store.User found = null;
        for (Store.User u : service.store().users)
            if (u.phone.equals(phone)) found = u;
        user = found;
    }

    void say(int to, String text) throws Exception {
        call("SetChat", "Description", text, "Active", 1, "UserId", user.id, "FriendId", to);
    }

    /** One SOAP 1.1 call; parameters as name, value pairs (Integer as xsd:int). */
    void call(String method, Object... params) throws Exception {
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
                + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><" + method
                + " xmlns=\"http://service.example/\">");
        for (int i = 0; i < params.length; i += 2)
            body.append('<').append(params[i]).append(" xsi:type=\"xsd:")
                    .append(params[i + 1] instanceof Integer ? "int" : "string").append("\">")
                    .append(params[i + 1].toString().replace("&", "&amp;").replace("<", "&lt;"))
                    .append("</").append(params[i]).append('>');
        body.append("</").append(method).append("></soap:Body></soap:Envelope>");
        HttpURLConnection c = (HttpURLConnection) new URL(service.serviceUrl()).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        c.setRequestProperty("SOAPAction", "http://service.example/" + method);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() != 200) throw new IllegalStateException(method + ": HTTP " + c.getResponseCode());
        c.getInputStream().readAllBytes();
        c.disconnect();
    }
}
