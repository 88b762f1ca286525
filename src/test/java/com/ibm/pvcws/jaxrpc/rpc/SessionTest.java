package com.ibm.pvcws.jaxrpc.rpc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.microedition.xml.rpc.ComplexType;
import javax.microedition.xml.rpc.Element;
import javax.microedition.xml.rpc.Operation;
import javax.microedition.xml.rpc.Type;
import javax.xml.namespace.QName;

import org.junit.jupiter.api.Test;

import standin.StandInService;

class SessionTest {
   static final String NS = StandInService.NS;

   /**
    * Builds a fresh count Operation for each call, with no input fields and one int result, so any
    * session carried between calls is kept outside the Operation.
    */
   static int count(StandInService service, boolean maintain) {
      ComplexType none = new ComplexType();
      none.elements = new Element[0];
      ComplexType result = new ComplexType();
      result.elements = new Element[]{new Element(new QName(NS, "result"), Type.INT)};
      Operation count = Operation.newInstance(new QName(NS, "count"), new Element(new QName(NS, "count"), none),
            new Element(new QName(NS, "countResponse"), result));
      count.setProperty("javax.xml.rpc.service.endpoint.address", "http://127.0.0.1:" + service.getPort() + "/ws");
      if (maintain)
         count.setProperty("javax.xml.rpc.session.maintain", "true");
      return (Integer) ((Object[]) count.invoke(new Object[0]))[0];
   }

   @Test
   void cookiesAreSentBackOnlyWhenTheSessionIsMaintained() throws Exception {
      // Port 0 lets the JDK pick a free port for each service, so the two services share a host
      // and differ only in port.
      StandInService service = new StandInService(0, null, null);
      StandInService other = new StandInService(0, null, null);
      try {
         assertEquals(1, count(service, true));
         assertEquals(2, count(service, true));
         assertEquals(3, count(service, true));
         // the cookie goes back only to the endpoint that set it
         assertEquals(1, count(other, true));
         // The count is 4, not 1, so the call to other neither replaced nor lost the cookie for
         // service.
         assertEquals(4, count(service, true));
         // Without maintain no cookie is sent, so each call starts a new session at 1.
         assertEquals(1, count(service, false));
         assertEquals(1, count(service, false));
      } finally {
         service.stop();
         other.stop();
      }
   }
}
