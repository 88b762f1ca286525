package com.ibm.pvcws.internal.jaxrpc.rpc;

import javax.microedition.xml.rpc.Element;
import javax.microedition.xml.rpc.Type;
import javax.xml.namespace.QName;

/*
    The ExtendedElement class is an extension of the
    javax.microedition.xml.rpc.Element class for the
    purpose that we need to inlcude the TypeProxy
    information of the Type, List or Array.
*/

public class ExtendedElement extends Element {

    /**
     * -1 means no TypeProxy value has been assigned; both constructors either set a value or
     * throw.
     */
    public int typeProxyValue = -1;
    public boolean isAttribute = false;

    /*
        Creates an element whose TypeProxy value is between 10 and 19.
        @param name is the name of the element.
        @param proxy holds the TypeProxy value of the element.
    */
    public ExtendedElement(QName name, int minCount, int maxCount,
        boolean isNullable, TypeProxy proxy, boolean isAttribute)
        throws IllegalArgumentException {
        // The superclass always gets Type.STRING; the element's TypeProxy is carried in
        // typeProxyValue instead.
        super(name, Type.STRING, minCount, maxCount, isNullable);
        // Accepts TypeProxy values 10 through 19 inclusive; any other value makes construction
        // fail.
        if (proxy.value >= 10 && proxy.value <= 19) {
            this.typeProxyValue = proxy.value;
            this.isAttribute = isAttribute;
        } else {
            throw new IllegalArgumentException("value must be greater than 10 and less than 20");
        }
    }

    public ExtendedElement(QName name, int minCount, int maxCount,
                           boolean isNullable, TypeProxy proxy) throws IllegalArgumentException {
        super(name, Type.STRING, minCount, maxCount, isNullable);
        // Only TypeProxy values 10, 11 and 20 are accepted here, and the element is never an
        // attribute.
        if ((proxy.value == 10)
            || (proxy.value == 11)
            || (proxy.value == 20)) {
            this.typeProxyValue = proxy.value;
            this.isAttribute = false;
        } else {
            throw new IllegalArgumentException("value must be either 10 or 11");
        }
    }
}
