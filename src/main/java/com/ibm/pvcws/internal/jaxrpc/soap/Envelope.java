package com.ibm.pvcws.internal.jaxrpc.soap;

import java.util.Vector;

/**
 * A class representing a SOAP envelope.
 */

public class Envelope extends Elem {

    private Elem body = null;
    private Elem header = null;


    /**
     * Creates an empty envelope.
     */
    public Envelope(Elem parent, Vector nsDecls) {
        super(Message.envelopeName, parent, nsDecls);
    }


    /**
     * Retrieves the body associated with the envelope.
     */
    public Body getBody() {
        // A found body is cached, but null is not, so the lookup repeats until a body exists. A
        // matching child that is not a Body throws ClassCastException.
        if (body == null) {
            body = (Body) getChild(Message.bodyName);
        }
        return ((Body) body);
    }

    /**
     * Retrieves the header associated with the envelope.
     * @return null if not found.
     */
    public Header getHeader() {
        // Cached like the body and looked up again while still null; a matching child that is not
        // a Header throws ClassCastException.
        if (header == null) {
            header = (Header) getChild(Message.headerName);
        }
        return ((Header) header);
    }

} // Class Envelope
