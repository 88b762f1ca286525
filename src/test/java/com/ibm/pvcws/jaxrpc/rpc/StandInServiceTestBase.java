package com.ibm.pvcws.jaxrpc.rpc;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import standin.StandInService;

/**
 * Starts the stand-in service on a free loopback port for the tests of a class.
 */
abstract class StandInServiceTestBase {
   static final String NS = StandInService.NS;
   static StandInService service;
   static String endpoint;

   @BeforeAll
   static void start() throws Exception {
      service = new StandInService(0, null, null);
      endpoint = "http://127.0.0.1:" + service.getPort() + "/ws";
   }

   @AfterAll
   static void stop() {
      service.stop();
   }
}
