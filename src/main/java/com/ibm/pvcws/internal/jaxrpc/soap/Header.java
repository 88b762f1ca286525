package com.ibm.pvcws.internal.jaxrpc.soap;

import java.util.Vector;

import javax.xml.namespace.QName;

/**
 * A class representing a SOAP header.
 */

public class Header extends Elem {

    // Well-known values


    /** The "URI" of this node. */
    public static final String ACTOR_NEXT_URI =
        "http://schemas.xmlsoap.org/soap/actor/next";


    // Additional well-known element/attribute names


    /** THe Qualified name of a header element's "actor" attribute. */
    public static QName actorName = new QName("http://schemas.xmlsoap.org/soap/envelope/",
						 "actor");

    /** The Qualified name of a header element's "mustUnderstand" attribute. */
    public static QName mustUnderstandName =
        new QName("http://schemas.xmlsoap.org/soap/envelope/", "mustUnderstand");



/**
 * actorName and mustUnderstandName have no prefix. QName equality ignores prefixes, so
 * getAttribute matches them whatever prefix the document uses.
 */
public Header(Elem parent, Vector nsDecls)
{
    // The name is always Message.headerName, which is what Envelope.getHeader searches for.
    super(Message.headerName, parent, nsDecls);
}


} // Class Header
