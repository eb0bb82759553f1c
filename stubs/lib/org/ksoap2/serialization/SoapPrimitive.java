// Stand-in for kSOAP2's org.ksoap2.serialization.SoapPrimitive (kSOAP2 is not served by any registry).
// A simple value read from a SOAP response; toString() gives its text.
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
