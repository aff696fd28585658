/*
 * Stand-in for the ksoap2-android library's SoapEnvelope, which no registry here serves:
 * the envelope of a SOAP call, holding the request that goes out and the answer that comes back.
 */
package org.ksoap2;

public class SoapEnvelope {

    /** SOAP 1.1. */
    public static final int VER11 = 110;

    /** The request, a serialization.SoapObject. */
    public Object bodyOut;
    /** The answer element, a serialization.SoapObject. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
    }
}
