// Stand-in for kSOAP2's org.ksoap2.transport.HttpTransportSE (kSOAP2 is not served by any
// registry). Sends a SOAP 1.1 request over HttpURLConnection (POST, text/xml; charset=utf-8,
// SOAPAction header, the given extra headers) and has the envelope read the reply. A non-2xx
// status or a SOAP Fault throws an IOException.
package org.ksoap2.transport;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class HttpTransportSE {

    private static final int TIMEOUT_MS = 20000;

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope, List<HeaderProperty> headers)
            throws IOException {
        byte[] request = envelope.createRequestData();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            if (headers != null) {
                for (HeaderProperty header : headers)
                    connection.setRequestProperty(header.getKey(), header.getValue());
            }
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();

            int status = connection.getResponseCode();
            if (status >= 200 && status < 300) {
                envelope.parseResponse(new ByteArrayInputStream(readAll(connection.getInputStream())));
                return;
            }
            // A SOAP Fault in the error body gives its faultstring; any other body just the status.
            byte[] error = readAll(connection.getErrorStream());
            try {
                envelope.parseResponse(new ByteArrayInputStream(error));
            } catch (IOException e) {
                throw new IOException("HTTP " + status + ": " + e.getMessage(), e);
            }
            throw new IOException("HTTP " + status);
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        if (in == null)
            return buffer.toByteArray();
        try {
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1)
                buffer.write(chunk, 0, n);
        } finally {
            in.close();
        }
        return buffer.toByteArray();
    }
}
