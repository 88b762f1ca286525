/*
 * Stand-in for the JSR-172 class javax.microedition.xml.rpc.Element that a device platform ships;
 * no registry serves it. Only the members that the runtime, the example and the tests use.
 */
package javax.microedition.xml.rpc;

import javax.xml.namespace.QName;

/**
 * A named, typed element. maxOccurs above 1, or UNBOUNDED, makes it an array; minOccurs 0 makes it
 * optional.
 */
public class Element {
   public static final int UNBOUNDED = -1;

   public final QName name;
   public final Type contentType;
   public final int minOccurs;
   public final int maxOccurs;
   public final boolean isNillable;
   public final boolean isArray;
   public final boolean isOptional;

   public Element(QName name, Type type, int minOccurs, int maxOccurs, boolean nillable) {
      this.name = name;
      this.contentType = type;
      this.minOccurs = minOccurs;
      this.maxOccurs = maxOccurs;
      this.isNillable = nillable;
      this.isArray = maxOccurs > 1 || maxOccurs == UNBOUNDED;
      this.isOptional = minOccurs == 0;
   }

   public Element(QName name, Type type) {
      this(name, type, 1, 1, false);
   }
}
