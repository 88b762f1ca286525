/*
 * Stand-in for the optional WS-Addressing add-on, another product, that OperationImpl loads by
 * this class name when the caller has set a MessageContext on its thread. It only numbers the
 * request with a wsa:MessageID header entry and checks that the reply relates to it.
 */
package com.ibm.wsaimpl.wsaddressing.handlers;

import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.jaxrpc.msg.Header;
import com.ibm.pvcws.jaxrpc.msg.Message;
import com.ibm.pvcws.jaxrpc.msg.MessageContext;
import com.ibm.pvcws.jaxrpc.msg.Text;
import com.ibm.pvcws.util.Constants;
import com.ibm.pvcws.util.Handler;

import java.util.UUID;

import javax.xml.namespace.QName;

public class WSAddressingClientHandler implements Handler {
   public static final String WSA_NS = "http://www.w3.org/2005/08/addressing";
   static final QName MESSAGE_ID = new QName(WSA_NS, "MessageID");
   static final QName RELATES_TO = new QName(WSA_NS, "RelatesTo");

   private String messageId = null;

   /**
    * Adds a wsa:MessageID entry with a fresh id to the request's Header.
    */
   public boolean handleRequest(MessageContext context) {
      Header header = ((Message) context.getProperty(Constants.soapMessage)).getEnvelope().getHeader();
      if (header == null)
         return false;
      messageId = "uuid:" + UUID.randomUUID();
      Elem entry = new Elem(MESSAGE_ID, header);
      header.addChild(entry);
      entry.addChild(new Text(messageId, entry));
      return true;
   }

   /**
    * Whether the reply's wsa:RelatesTo names the request's wsa:MessageID.
    */
   public boolean handleResponse(MessageContext context) {
      Header header = ((Message) context.getProperty(Constants.soapMessage)).getEnvelope().getHeader();
      Elem relatesTo = header == null ? null : header.getChild(RELATES_TO);
      return relatesTo != null && relatesTo.getChild(0) instanceof Text
         && ((Text) relatesTo.getChild(0)).getValue().equals(messageId);
   }

   public boolean handleFault(MessageContext context) {
      return handleResponse(context);
   }
}
