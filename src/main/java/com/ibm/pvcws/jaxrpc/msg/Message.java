package com.ibm.pvcws.jaxrpc.msg;

import javax.xml.namespace.QName;

/**
 * This is an object representation of a Web services Message. The Message is separated into Elems
 */
public class Message extends Elem
{
	public static QName envelopeName = null;
	public static QName headerName   = null;
	public static QName bodyName     = null;
	public static QName faultName    = null;
	
	/**
	 * All four element names use the SOAP 1.1 envelope namespace.
	 */
	static
	{
		envelopeName = new QName("http://schemas.xmlsoap.org/soap/envelope/", "Envelope");
    headerName = new QName("http://schemas.xmlsoap.org/soap/envelope/", "Header");
    bodyName = new QName("http://schemas.xmlsoap.org/soap/envelope/", "Body");
    faultName = new QName("http://schemas.xmlsoap.org/soap/envelope/", "Fault");
	}

	private Envelope envelope = null;

	public Message()
	{
		// A Message has no name of its own, so no namespace declaration is added for it.
		super(null, null);
	}
	
	/**
	 * create the minimum message required
	 * @param body
	 */
	public void setBody(Body body)
	{
    // A later call replaces the Envelope that an earlier call made.
    if (getEnvelope() != null) delChild(envelope);
    Envelope soapEnvelope = new Envelope(this, null);
    addChild(soapEnvelope, true);
    soapEnvelope.addChild(body, true);
    envelope = soapEnvelope;
	}

	/**
	 * retrieve the envelope of this message
	 * @return the envelope
	 */
	public Envelope getEnvelope()
	{
    if ( envelope == null )
    	envelope = (Envelope)getChild(Message.envelopeName);
    return envelope;
	}

	public void setEnvelope(Envelope env)
	{
		// Only sets the cached reference; the envelope is not added to the children, so
		// serialization does not include it.
		this.envelope = env;
	}

	/**
	 * return the body part of this message
	 * @return the body, or <code>null</code> if there is no envelope
	 */
	public Body getBody()
	{
    Envelope env = getEnvelope();
    if ( env == null )
    	return null;
    // The Body is looked up on every call, unlike Envelope.getBody, which caches it.
    return (Body)env.getChild(Message.bodyName);
	}
}
