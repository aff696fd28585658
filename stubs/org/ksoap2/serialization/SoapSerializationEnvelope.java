/*
 * Stand-in for the ksoap2-android library's SoapSerializationEnvelope, which no registry here
 * serves.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** Set by callers for an ASP.NET service; the wire form written here is already that one. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The first property of the answer element: the method's result. */
    public Object getResponse() {
        return ((SoapObject) bodyIn).getProperty(0);
    }
}
