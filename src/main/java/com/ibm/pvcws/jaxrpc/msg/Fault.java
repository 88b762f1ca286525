/*
 * SOAP Fault element under Message.faultName, with the names of its child elements and the
 * standard fault code values as constants.
 */
package com.ibm.pvcws.jaxrpc.msg;

import java.util.Vector;

import javax.xml.namespace.QName;

public class Fault extends Elem {
  
  /**
   * These names have an empty namespace, so getChild(QName) matches only children whose namespace
   * URI is also empty.
   */
  static public QName faultcodeName = new QName("faultcode");
  static public QName faultstringName = new QName("faultstring");
  static public QName faultactorName = new QName("faultactor");
  static public QName detailName = new QName("detail");
  
  /**
   * Bare local parts of the fault codes, with no prefix or namespace attached.
   */
  static public final String VERSION_MISMATCH = "VersionMismatch";
  static public final String MUST_UNDERSTAND = "MustUnderstand";
  public static final String CLIENT = "Client";
  public static final String SERVER = "Server";
  
  public Fault(Elem parent, Vector ns_decls) {
    super(Message.faultName, parent, ns_decls);
  }

}
