/*
 * Stand-in for the JSR-172 class javax.microedition.xml.rpc.Type that a device platform ships;
 * no registry serves it. Only the members that the runtime, the example and the tests use.
 */
package javax.microedition.xml.rpc;

/**
 * The content type of an Element: one of the eight simple types, or a ComplexType.
 */
public class Type {
   public static final Type BOOLEAN = new Type(0);
   public static final Type BYTE = new Type(1);
   public static final Type SHORT = new Type(2);
   public static final Type INT = new Type(3);
   public static final Type LONG = new Type(4);
   public static final Type FLOAT = new Type(5);
   public static final Type DOUBLE = new Type(6);
   public static final Type STRING = new Type(7);

   public final int value;

   Type(int value) {
      this.value = value;
   }
}
