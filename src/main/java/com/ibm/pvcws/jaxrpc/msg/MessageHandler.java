package com.ibm.pvcws.jaxrpc.msg;

import com.ibm.pvcws.jaxrpc.rpc.SOAPException;

/**
 * MessageHandler interface  
 * 
 */
public interface MessageHandler {

  /**
   * Called by the framework to configure the handler.
   *
   * @param config  Configuration necessary to perform the operations to
   *                configure the Handler.
   */
   public Object configure(Object config) throws SOAPException;

   /**
    * Request and response handling both receive a MessageContext and report failure by throwing
    * SOAPException.
    */
   public void request(MessageContext msg_ctx) throws SOAPException;
   
   public void response(MessageContext msg_ctx) throws SOAPException;

}
