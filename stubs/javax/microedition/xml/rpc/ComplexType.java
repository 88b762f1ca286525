/*
 * Stand-in for the JSR-172 class javax.microedition.xml.rpc.ComplexType that a device platform
 * ships; no registry serves it. Only the members that the runtime, the example and the tests use.
 */
package javax.microedition.xml.rpc;

/**
 * A structure: its fields are the elements, in declaration order.
 */
public class ComplexType extends Type {
   public Element[] elements;

   public ComplexType() {
      super(8);
   }
}
