/*
 * Calls a divide operation on the service of StandInServiceTestBase to check how failures come out
 * of invoke. Every case throws JAXRPCException, and its linked cause tells the cases apart. A
 * fault detail mapped by the handler gives FaultDetailException, and an unmapped fault gives
 * exactly RemoteException. The overflow fault and a reply without a body give ServerException. A
 * connection closed with no reply gives MarshalException.
 */
package com.ibm.pvcws.jaxrpc.rpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.pvcws.jaxp.util.WSMessages;

import example.ExampleClient;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.MarshalException;
import java.rmi.RemoteException;
import java.rmi.ServerException;

import javax.microedition.xml.rpc.ComplexType;
import javax.microedition.xml.rpc.Element;
import javax.microedition.xml.rpc.FaultDetailException;
import javax.microedition.xml.rpc.FaultDetailHandler;
import javax.microedition.xml.rpc.Operation;
import javax.microedition.xml.rpc.Type;
import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;

import org.junit.jupiter.api.Test;

class FaultTest extends StandInServiceTestBase {
   /**
    * Name of the detail element that the handler recognizes; the test expects its value to be the
    * dividend.
    */
   static final QName DIVIDEND = new QName(NS, "dividend");

   /**
    * Builds divide(a, b) with the given fault detail handler and with path appended to the
    * service's address. It returns the exception that invoke must throw.
    */
   static JAXRPCException divide(int a, int b, FaultDetailHandler handler, String path) {
      ComplexType args = new ComplexType();
      args.elements = new Element[]{new Element(new QName(NS, "a"), Type.INT), new Element(new QName(NS, "b"), Type.INT)};
      ComplexType result = new ComplexType();
      result.elements = new Element[]{new Element(new QName(NS, "result"), Type.INT)};
      Operation divide = Operation.newInstance(new QName(NS, "divide"), new Element(new QName(NS, "divide"), args),
            new Element(new QName(NS, "divideResponse"), result), handler);
      divide.setProperty("javax.xml.rpc.service.endpoint.address", "http://127.0.0.1:" + service.getPort() + path);
      // The assertThrows here means every call to divide already asserts that invoke fails.
      return assertThrows(JAXRPCException.class, () -> divide.invoke(new Object[]{a, b}));
   }

   @Test
   void aFaultDetailIsDecodedThroughTheHandler() {
      // The handler returns an Element only for DIVIDEND and null for any other name; that
      // Element's int type is what lets the detail decode to 7.
      JAXRPCException e = divide(7, 0, name -> DIVIDEND.equals(name) ? new Element(DIVIDEND, Type.INT) : null, "/ws");
      FaultDetailException detail = assertInstanceOf(FaultDetailException.class, e.getLinkedCause());
      assertEquals(DIVIDEND, detail.getFaultDetailName());
      assertEquals(7, detail.getFaultDetail());
   }

   @Test
   void otherFaultsAndRepliesGiveTheirCauses() {
      // MIN_VALUE / -1 is 2147483648, one more than Integer.MAX_VALUE, so the quotient cannot be
      // an int.
      JAXRPCException e = divide(Integer.MIN_VALUE, -1, null, "/ws");
      assertInstanceOf(ServerException.class, e.getLinkedCause());
      assertEquals("the quotient 2147483648 does not fit in an int", e.getMessage());

      e = divide(7, 0, null, "/ws");
      // Comparing getClass() rules out subclasses such as ServerException, so a fault whose detail
      // is not decoded must give exactly RemoteException.
      assertEquals(RemoteException.class, e.getLinkedCause().getClass());
      assertTrue(e.getMessage().contains("division of 7 by zero"), e.getMessage());
      // A handler that returns null for the detail name gives the same result as having no
      // handler.
      e = divide(7, 0, name -> null, "/ws");
      assertEquals(RemoteException.class, e.getLinkedCause().getClass());

      // A path the service does not serve gives a reply with no body, reported with the
      // no_http_reply_body text and a ServerException cause.
      e = divide(7, 1, null, "/nothing");
      assertInstanceOf(ServerException.class, e.getLinkedCause());
      assertEquals(WSMessages.getString("OperationImpl.no_http_reply_body"), e.getMessage());
   }

   @Test
   void aConnectionClosedWithoutAReplyFailsAsMarshalling() throws Exception {
      // The accept loop closes each connection at once, so the client reads no reply. The loop
      // ends when try-with-resources closes the socket and accept throws.
      try (ServerSocket closing = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
         Thread accept = new Thread(() -> {
            try {
               while (true)
                  closing.accept().close();
            } catch (IOException e) {
            }
         });
         accept.start();
         Operation add = ExampleClient.addOperation("http://127.0.0.1:" + closing.getLocalPort() + "/ws");
         JAXRPCException e = assertThrows(JAXRPCException.class, () -> add.invoke(new Object[]{1, 2}));
         // A connection that yields no reply is reported as a marshalling failure, not as a server
         // error.
         assertInstanceOf(MarshalException.class, e.getLinkedCause());
      }
   }
}
