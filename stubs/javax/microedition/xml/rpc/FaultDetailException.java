/*
 * Stand-in for the JSR-172 class javax.microedition.xml.rpc.FaultDetailException that a device
 * platform ships; no registry serves it. Only the members that the runtime and the tests use.
 */
package javax.microedition.xml.rpc;

import javax.xml.namespace.QName;

/**
 * A SOAP fault whose detail entry was decoded into a Java value.
 */
public class FaultDetailException extends Exception {
   private final QName faultDetailName;
   private final Object faultDetail;

   public FaultDetailException(QName faultDetailName, Object faultDetail) {
      this.faultDetailName = faultDetailName;
      this.faultDetail = faultDetail;
   }

   public QName getFaultDetailName() {
      return faultDetailName;
   }

   public Object getFaultDetail() {
      return faultDetail;
   }
}
