/*
 * Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope, written from the app's callers: the SOAP
 * envelope's version constant and its outgoing and incoming bodies. Only SOAP 1.1 is written.
 */
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;

    /** The SOAP 1.1 envelope namespace. */
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The request body. */
    public Object bodyOut;

    /** The response body: the response element, or a SoapFault. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
    }
}
