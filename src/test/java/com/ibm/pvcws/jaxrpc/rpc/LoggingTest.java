/*
 * Checks what the runtime's Logger writes to standard error for one add call through the example
 * client: at INFO, the request and reply bodies under time-stamped lines; at ERROR, nothing.
 */
package com.ibm.pvcws.jaxrpc.rpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.pvcws.jaxp.util.Logger;

import example.ExampleClient;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import standin.StandInService;

class LoggingTest {

   /** What one add call through the example prints to standard error at that level. */
   static String addLoggedAt(byte level) throws Exception {
      StandInService service = new StandInService(0, null, null);
      PrintStream err = System.err;
      ByteArrayOutputStream captured = new ByteArrayOutputStream();
      // Standard error is swapped for a buffer before the level is raised, so all output of the
      // call is captured.
      System.setErr(new PrintStream(captured, true, "UTF-8"));
      Logger.setLevel(level);
      try {
         ExampleClient.addOperation("http://127.0.0.1:" + service.getPort() + "/ws").invoke(new Object[]{2, 3});
      } finally {
         // Restoring the ERROR level and standard error, and stopping the service, in finally
         // keeps a failed call from leaking into later tests.
         Logger.setLevel(Logger.ERROR);
         System.setErr(err);
         service.stop();
      }
      return captured.toString("UTF-8");
   }

   @Test
   void infoLevelPrintsTheRequestAndReplyBodies() throws Exception {
      String log = addLoggedAt(Logger.INFO);
      // Date and time to the second with a numeric zone offset, as the Logger prints them before
      // each level name.
      String date = "\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d[+-]\\d\\d:\\d\\d";
      assertTrue(log.matches("(?s)" + date + ": INFO: HTTP request body:\\R" + date + ": INFO: \\R.*<ns1:a>\\s*2\\s*</ns1:a>.*"
            + date + ": INFO: HTTP reply body:\\R" + date + ": INFO: \\n.*<tns:result>5</tns:result>.*"), log);
      assertEquals("", addLoggedAt(Logger.ERROR));
   }
}
