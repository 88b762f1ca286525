/*
 * Stand-in for the JSR-172 class javax.microedition.xml.rpc.Operation that a device platform
 * ships; no registry serves it. Only the members that the runtime, the example and the tests use.
 * newInstance creates this runtime's operation, com.ibm.pvcws.jaxrpc.rpc.OperationImpl.
 */
package javax.microedition.xml.rpc;

import com.ibm.pvcws.jaxrpc.rpc.OperationImpl;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;

/**
 * One operation of a web service, described by its input and output elements.
 */
public abstract class Operation {

   public static Operation newInstance(QName name, Element input, Element output) {
      return new OperationImpl(name, input, output, null);
   }

   public static Operation newInstance(QName name, Element input, Element output, FaultDetailHandler handler) {
      return new OperationImpl(name, input, output, handler);
   }

   public abstract void setProperty(String name, String value) throws IllegalArgumentException;

   public abstract Object invoke(Object params) throws JAXRPCException;
}
