/*
 * Describes two remote operations and calls them at the endpoint given as the first argument: add
 * with two ints, and echo with one nested structure. Each Operation is built from an input
 * Element, which wraps a ComplexType of parameter elements, and an output Element for the
 * response. The endpoint address property is set before invoke. invoke returns an Object[] of the
 * response's member values, in element order.
 */
package example;

import javax.microedition.xml.rpc.ComplexType;
import javax.microedition.xml.rpc.Element;
import javax.microedition.xml.rpc.Operation;
import javax.microedition.xml.rpc.Type;
import javax.xml.namespace.QName;

/**
 * Calls the stand-in service as a generated stub would: describes the operation with Element and
 * ComplexType, creates it with Operation.newInstance, sets the endpoint and invokes it.
 * Argument: the endpoint address, such as http://127.0.0.1:8080/ws.
 */
public class ExampleClient {
   /**
    * Namespace URI of every element and operation QName built here.
    */
   static final String NS = "urn:standin";

   /**
    * Wraps the given elements, in the order given, as the members of a new ComplexType. That order
    * is the order of the values that invoke takes and returns.
    */
   static ComplexType type(Element... elements) {
      ComplexType type = new ComplexType();
      type.elements = elements;
      return type;
   }

   /**
    * The request element add holds the ints a and b, and the reply element addResponse holds the
    * int result. Tests reuse this and only change properties before invoking.
    */
   public static Operation addOperation(String endpoint) {
      ComplexType addType = type(new Element(new QName(NS, "a"), Type.INT), new Element(new QName(NS, "b"), Type.INT));
      ComplexType resultType = type(new Element(new QName(NS, "result"), Type.INT));
      Operation add = Operation.newInstance(new QName(NS, "add"),
            new Element(new QName(NS, "add"), addType), new Element(new QName(NS, "addResponse"), resultType));
      add.setProperty("javax.xml.rpc.service.endpoint.address", endpoint);
      return add;
   }

   public static void main(String[] args) {
      // The arguments follow addType's element order, a then b. The reply array follows
      // resultType, so sum[0] is result, 5 here.
      Object[] sum = (Object[]) addOperation(args[0]).invoke(new Object[]{Integer.valueOf(2), Integer.valueOf(3)});
      System.out.println("add(2, 3) = " + sum[0]);

      ComplexType person = type(new Element(new QName(NS, "name"), Type.STRING), new Element(new QName(NS, "age"), Type.INT));
      Element argument = new Element(new QName(NS, "person"), person);
      Operation echo = Operation.newInstance(new QName(NS, "echo"),
            new Element(new QName(NS, "echo"), type(argument)), new Element(new QName(NS, "echoResponse"), type(argument)));
      echo.setProperty("javax.xml.rpc.service.endpoint.address", args[0]);
      // The one argument is the person structure, given as a nested Object[] in the order name,
      // age. Element 0 of the reply is the returned person, itself an Object[] in the same order.
      Object[] reply = (Object[]) ((Object[]) echo.invoke(new Object[]{new Object[]{"Ada", Integer.valueOf(36)}}))[0];
      System.out.println("echo(person Ada, 36) = person " + reply[0] + ", " + reply[1]);
   }
}
