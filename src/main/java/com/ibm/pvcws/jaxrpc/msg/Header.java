/*
 * SOAP Header element, with the qualified names of the actor and mustUnderstand attributes and the
 * next-actor URI.
 */
package com.ibm.pvcws.jaxrpc.msg;

import java.util.Vector;

import javax.xml.namespace.QName;

public class Header extends Elem {
	
  static public final String ACTOR_NEXT_URI = "http://schemas.xmlsoap.org/soap/actor/next";
  /**
   * Set in the static block below in the SOAP envelope namespace, so they match only attributes
   * qualified with that URI.
   */
  public static QName mustUnderstandName = null;
  public static QName actorName = null;
	
  static {
    actorName = new QName("http://schemas.xmlsoap.org/soap/envelope/", "actor");
    mustUnderstandName = new QName("http://schemas.xmlsoap.org/soap/envelope/", "mustUnderstand");
  }

  public Header(Elem parent, Vector ns_decls) {
    super(Message.headerName, parent, ns_decls);
  }
}
