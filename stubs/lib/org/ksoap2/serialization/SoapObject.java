// Stand-in for kSOAP2's org.ksoap2.serialization.SoapObject (kSOAP2 is not served by any registry).
// The method call sent in a SOAP request: namespace, method name and its named parameters in order.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    final String namespace;
    final String name;
    final List<String> propertyNames = new ArrayList<>();
    final List<Object> propertyValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** Adds one parameter; an Integer is sent as xsd:int, null as nil, anything else as xsd:string. */
    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }
}
