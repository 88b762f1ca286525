/*
 * SOAP Envelope element that looks up its Body and Header children by name on first request and
 * keeps them in fields for later calls.
 */
package com.ibm.pvcws.jaxrpc.msg;

import java.util.Vector;

public class Envelope extends Elem {
  private Elem body = null;
  private Elem header = null;
  
  public Envelope(Elem parent, Vector ns_decls) {
    super(Message.envelopeName, parent, ns_decls);
  }
    
  public Body getBody()
  {
    // A null result is not kept, so the lookup runs again on each call until a Body child exists.
    if(body == null) body = (Body)getChild(Message.bodyName);
    return (Body)body; 
  }
  
	public Header getHeader()
	{
    if(header == null) header = (Header)getChild(Message.headerName);
  	return (Header)header; 
	}
}
