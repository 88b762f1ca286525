/*
 * Stand-in for the JSR-172 interface javax.microedition.xml.rpc.FaultDetailHandler that a device
 * platform ships; no registry serves it.
 */
package javax.microedition.xml.rpc;

import javax.xml.namespace.QName;

/**
 * Tells the runtime how to decode the detail entry of a SOAP fault: the Element that describes
 * the entry with that name, or null when the entry is not known.
 */
public interface FaultDetailHandler {
   Element handleFault(QName faultDetailName);
}
