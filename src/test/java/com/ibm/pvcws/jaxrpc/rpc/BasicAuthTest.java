/*
 * Checks that an Operation's username and password properties reach the service as HTTP basic
 * authentication. The right pair gets the sum; a wrong password or no credentials makes invoke
 * throw JAXRPCException.
 */
package com.ibm.pvcws.jaxrpc.rpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import example.ExampleClient;

import javax.microedition.xml.rpc.Operation;
import javax.xml.rpc.JAXRPCException;

import org.junit.jupiter.api.Test;

import standin.StandInService;

class BasicAuthTest {
   /**
    * The credentials properties are set only when user is not null, so the third case sends none.
    */
   static Operation add(StandInService service, String user, String password) {
      Operation add = ExampleClient.addOperation("http://127.0.0.1:" + service.getPort() + "/ws");
      if (user != null) {
         add.setProperty("javax.xml.rpc.security.auth.username", user);
         add.setProperty("javax.xml.rpc.security.auth.password", password);
      }
      return add;
   }

   @Test
   void theCredentialsPropertiesAreSentAsBasicAuthentication() throws Exception {
      StandInService service = new StandInService(0, "alice", "s3cret");
      try {
         assertEquals(12, ((Object[]) add(service, "alice", "s3cret").invoke(new Object[]{5, 7}))[0]);
         assertThrows(JAXRPCException.class, () -> add(service, "alice", "wrong").invoke(new Object[]{5, 7}));
         assertThrows(JAXRPCException.class, () -> add(service, null, null).invoke(new Object[]{5, 7}));
      } finally {
         // stop runs in finally, so the service is shut down even when an assertion fails.
         service.stop();
      }
   }
}
