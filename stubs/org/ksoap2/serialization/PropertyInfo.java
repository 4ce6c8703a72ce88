/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.PropertyInfo, written from the app's
 * callers: one named parameter of a SOAP call (or one child of a response element).
 */
package org.ksoap2.serialization;

public class PropertyInfo {

    String name;
    Object value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /** Types are not written: parameters go out as plain element text, as .NET services read them. */
    public void setType(Object type) {
    }
}
