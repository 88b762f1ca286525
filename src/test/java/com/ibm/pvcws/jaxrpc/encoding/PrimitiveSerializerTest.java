/*
 * Writes strings and small integers with PrimitiveSerializer, parses the XML back with parseElem
 * and deserializes it, expecting equal values. It also checks that date2Str writes the offset in
 * force at the given instant.
 */
package com.ibm.pvcws.jaxrpc.encoding;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.jaxrpc.msg.sax.MessageContentHandler;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class PrimitiveSerializerTest {

   /**
    * Encodes the buffer as UTF-8 and returns the root Elem that the deserializers read.
    */
   static Elem parse(StringBuffer xml) throws Exception {
      return MessageContentHandler.parseElem(xml.toString().getBytes(StandardCharsets.UTF_8), "UTF-8");
   }

   @Test
   void serializedValuesParseBackEqual() throws Exception {
      StringBuffer buf = new StringBuffer();
      // The markup characters must be escaped on writing and restored on reading for the value to
      // come back equal.
      PrimitiveSerializer.serializeString("a < b && c > d", "t", buf);
      assertEquals("a < b && c > d", PrimitiveSerializer.deserializeString(parse(buf)));

      buf = new StringBuffer();
      PrimitiveSerializer.serializeByte((byte) -1, "b", buf);
      assertEquals((byte) -1, PrimitiveSerializer.deserializeByte(parse(buf)));

      buf = new StringBuffer();
      // -300 lies outside the byte range, so this checks the full width of short as well as its
      // sign.
      PrimitiveSerializer.serializeShort((short) -300, "s", buf);
      assertEquals((short) -300, PrimitiveSerializer.deserializeShort(parse(buf)));
   }

   @Test
   void aDateInDaylightSavingTimeCarriesItsOffset() {
      // The default time zone is shared by the whole process, so it is restored in finally to
      // leave other tests unaffected.
      TimeZone zone = TimeZone.getDefault();
      try {
         TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
         // -04:00 is the zone's daylight offset, so date2Str must use the offset at that instant
         // rather than the zone's standard offset.
         assertEquals("2020-07-01T08:00:00-04:00", PrimitiveSerializer.date2Str(new Date(1593604800000L)));
      } finally {
         TimeZone.setDefault(zone);
      }
   }
}
