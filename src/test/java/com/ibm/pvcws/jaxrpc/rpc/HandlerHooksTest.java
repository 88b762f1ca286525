/*
 * Checks two ways a client can see the SOAP messages of an add call. A MessageHandler named by the
 * handler property is shown the request and the reply along with the wss configuration properties,
 * and it may rewrite the request. A MessageContext set for the current thread receives each
 * message under the MESSAGE key. The second test also checks addressing headers: the request
 * carries a MessageID, and the reply carries a RelatesTo with the same value.
 */
package com.ibm.pvcws.jaxrpc.rpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.jaxrpc.msg.Header;
import com.ibm.pvcws.jaxrpc.msg.Message;
import com.ibm.pvcws.jaxrpc.msg.MessageContext;
import com.ibm.pvcws.jaxrpc.msg.MessageHandler;
import com.ibm.pvcws.jaxrpc.msg.Text;

import example.ExampleClient;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.microedition.xml.rpc.Operation;
import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;

import org.junit.jupiter.api.Test;

class HandlerHooksTest extends StandInServiceTestBase {
   /**
    * Namespace of the WS-Addressing MessageID and RelatesTo header elements.
    */
   static final String WSA_NS = "http://www.w3.org/2005/08/addressing";

   /** Turns the first argument of add into 20 and records what it is shown. */
   public static class RecordingHandler implements MessageHandler {
      /**
       * Static because the handler is given by class name, so the test holds no instance to ask;
       * the list is read after invoke.
       */
      static List<String> seen = new ArrayList<>();

      public Object configure(Object config) {
         return config;
      }

      /**
       * Records isRequest and the two wss properties set on the operation, then replaces the text
       * of a with 20.
       */
      public void request(MessageContext mc) {
         seen.add("request " + mc.isRequest() + " " + mc.getProperty("com.ibm.pvcws.wss.config.ext")
               + " " + mc.getProperty("com.ibm.pvcws.wss.config.sport"));
         Elem a = mc.getMessage().getBody().getChild(new QName(NS, "add")).getChild(new QName(NS, "a"));
         ((Text) a.getChild(0)).replace("20");
      }

      /**
       * Reads the result from the reply; with the rewritten a it is 23, not 5.
       */
      public void response(MessageContext mc) {
         Elem result = mc.getMessage().getBody().getChild(new QName(NS, "addResponse")).getChild(new QName(NS, "result"));
         seen.add("response " + mc.isRequest() + " " + ((Text) result.getChild(0)).getValue());
      }
   }

   @Test
   void theSecurityHandlerSeesAndChangesTheRequestAndSeesTheReply() {
      Operation add = ExampleClient.addOperation(endpoint);
      add.setProperty("com.ibm.pvcws.jaxrpc.msg.handler", RecordingHandler.class.getName());
      add.setProperty("com.ibm.pvcws.wss.config.sport", "port1");
      add.setProperty("com.ibm.pvcws.wss.config.ext", "ext.xml");
      // 2 + 3 becomes 20 + 3 = 23, because the handler changed a before the request was sent.
      assertEquals(23, ((Object[]) add.invoke(new Object[]{2, 3}))[0]);
      assertEquals(List.of("request true ext.xml port1", "response false 23"), RecordingHandler.seen);

      // An unknown handler class already fails at setProperty, before any invoke.
      assertThrows(JAXRPCException.class,
            () -> ExampleClient.addOperation(endpoint).setProperty("com.ibm.pvcws.jaxrpc.msg.handler", "no.such.Handler"));
   }

   @Test
   void theClientHandlerRunsOnTheThreadsMessageContext() {
      List<Object> messages = new ArrayList<>();
      MessageContext context = MessageContext.getInstance();
      // The Hashtable subclass records every value put under MESSAGE, so the test sees each
      // message the runtime stores, not only the last one.
      context.setProperties(new Hashtable() {
         public synchronized Object put(Object key, Object value) {
            if ("MESSAGE".equals(key))
               messages.add(value);
            return super.put(key, value);
         }
      });
      // The context is cleared in finally, so later work on this thread does not pick it up.
      MessageContext.setCurrentThreadsContext(context);
      try {
         assertEquals(5, ((Object[]) ExampleClient.addOperation(endpoint).invoke(new Object[]{2, 3}))[0]);
      } finally {
         MessageContext.setCurrentThreadsContext(null);
      }

      // Two puts are expected, the request first and then the reply.
      assertEquals(2, messages.size());
      Message request = (Message) messages.get(0);
      Header header = assertInstanceOf(Header.class, request.getEnvelope().getChild(0));
      Elem messageId = header.getChild(new QName(WSA_NS, "MessageID"));
      assertNotNull(messageId);
      Message reply = (Message) messages.get(1);
      // After the call the context still holds the reply, the later of the two.
      assertTrue(context.getProperty("MESSAGE") == reply);
      Elem relatesTo = reply.getEnvelope().getHeader().getChild(new QName(WSA_NS, "RelatesTo"));
      // RelatesTo must repeat the request's MessageID, which ties the reply to this call.
      assertEquals(((Text) messageId.getChild(0)).getValue(), ((Text) relatesTo.getChild(0)).getValue());
      assertFalse(request == reply);
   }
}
