// Stand-in for kSOAP2's org.ksoap2.HeaderProperty (kSOAP2 is not served by any registry).
// One extra HTTP request header (name and value) that HttpTransportSE.call sends with the SOAP request.
package org.ksoap2;

public class HeaderProperty {

    private final String key;
    private final String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
