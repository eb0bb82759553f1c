// Stand-in for kSOAP2's org.ksoap2.SoapEnvelope (kSOAP2 is not served by any registry).
// Holds the SOAP version constant and the namespaces of a SOAP 1.1 envelope; only VER11 is used.
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
