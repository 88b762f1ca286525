/*
 * SOAP Body element: an Elem named Message.bodyName, with the namespace declarations the caller
 * passes in.
 */
package com.ibm.pvcws.jaxrpc.msg;

import java.util.Vector;

public class Body extends Elem {
  
  public Body(Elem parent, Vector ns_decls) {
    super(Message.bodyName, parent, ns_decls);
  } 

}
