package com.ibm.pvcws.internal.jaxrpc.soap;

import java.util.Vector;

/**
 * A class representing a SOAP body.
 */

public class Body extends Elem {

public Body(Elem parent, Vector nsDecls)
{
    // The name is always Message.bodyName, which is the name Envelope.getBody searches for.
    super(Message.bodyName, parent, nsDecls);
}

} // Class Body
