package com.ibm.pvcws.internal.jaxrpc.soap;

import java.util.Vector;

import javax.xml.namespace.QName;

/**
 * A class representing a SOAP fault.
 */



public class Fault extends Elem {


    // Additional well-known element/attribute names


    /** The local name of Fault's "detail element". */
    public static QName detailName = new QName("http://schemas.xmlsoap.org/soap/envelope/",
						  "detail",
						  "soapenv");

    /** THe local name of a Fault's "faultcode element". */
    public static QName faultcodeName = new QName("http://schemas.xmlsoap.org/soap/envelope/",
						     "faultcode",
	"soapenv");

    /** The local name of a Fault's "faultactor element". */
    public static QName faultactorName = new QName("http://schemas.xmlsoap.org/soap/envelope/",
						      "faultactor",
	"soapenv");

    /** The local name of a Fault's "faultstring element". */
    public static QName faultstringName = new QName("http://schemas.xmlsoap.org/soap/envelope/",
						       "faultstring",
	"soapenv");


    // Well-known fault codes


    /** Client failure. */
    public static final String CLIENT = "Client";

    /** Server failure. */
    public static final String SERVER = "Server";

    /** MustUnderstand failure. */
    public static final String MUST_UNDERSTAND = "MustUnderstand";

    /** Version mismatch. */
    public static final String VERSION_MISMATCH =
        "VersionMismatch";



/**
 * The fault code strings above are bare local names. The child QNames carry the "soapenv" prefix,
 * which is the same prefix Elem assigns to the envelope namespace.
 */
public Fault(Elem parent, Vector nsDecls)
{
    // The element name is always Message.faultName.
    super(Message.faultName, parent, nsDecls);
}


} // Class Fault
