/*
 * Builds a SOAP request from a Java parameter value described by an Element tree, posts it over
 * HTTP, and turns the reply back into Java values or raises the SOAP fault it carries. invoke
 * drives each call. encodeOperation and encodeElement walk the input description recursively,
 * through encodeComplexType, into Elem nodes under a Body. Optional message handlers see both the
 * request and the reply. decodeOperation and decodeElement then walk the output description over
 * the parsed reply. Settings made through setProperty sit in one table that every encode and
 * decode step reads, so they must be in place before invoke; the transport and client handler of
 * the latest call are kept in fields.
 */
package com.ibm.pvcws.jaxrpc.rpc;

import com.ibm.pvcws.jaxp.namespace.NamespaceResolver;
import com.ibm.pvcws.jaxp.util.Attribute;
import com.ibm.pvcws.jaxp.util.CharUtils;
import com.ibm.pvcws.jaxp.util.Logger;
import com.ibm.pvcws.jaxp.util.WSMessages;
import com.ibm.pvcws.jaxrpc.encoding.PrimitiveSerializer;
import com.ibm.pvcws.jaxrpc.msg.Body;
import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.jaxrpc.msg.Envelope;
import com.ibm.pvcws.jaxrpc.msg.Fault;
import com.ibm.pvcws.jaxrpc.msg.Header;
import com.ibm.pvcws.jaxrpc.msg.Message;
import com.ibm.pvcws.jaxrpc.msg.MessageContext;
import com.ibm.pvcws.jaxrpc.msg.MessageHandler;
import com.ibm.pvcws.jaxrpc.msg.Text;
import com.ibm.pvcws.jaxrpc.msg.sax.MessageContentHandler;
import com.ibm.pvcws.jaxrpc.util.Cookies;
import com.ibm.pvcws.jaxrpc.util.EndpointTransport;
import com.ibm.pvcws.jaxrpc.util.URL;
import com.ibm.pvcws.util.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.MarshalException;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.xml.rpc.ComplexType;
import javax.microedition.xml.rpc.Element;
import javax.microedition.xml.rpc.FaultDetailException;
import javax.microedition.xml.rpc.FaultDetailHandler;
import javax.microedition.xml.rpc.Operation;
import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.rpc.JAXRPCException;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Each instance binds one operation to its input and output descriptions and an optional handler
 * for fault details. Encoding and decoding both dispatch on contentType.value, which the casts in
 * the code tie to Java types: 0 boolean, 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double, 7
 * String, 8 a ComplexType whose value is an Object[] with one slot per field.
 */
public class OperationImpl extends Operation {
   /**
    * checkType tests argument values against these Class objects. ObjectArray accepts any array of
    * references, such as Boolean[], String[] or Object[][], because Java arrays are covariant,
    * while the primitive array classes such as intArray accept only that exact primitive array
    * type.
    */
   static Class ObjectArray = null;
   static Class BooleanClass = null;
   static Class booleanArray = null;
   static Class ByteClass = null;
   static Class byteArray = null;
   static Class ShortClass = null;
   static Class shortArray = null;
   static Class IntegerClass = null;
   static Class intArray = null;
   static Class LongClass = null;
   static Class longArray = null;
   static Class FloatClass = null;
   static Class floatArray = null;
   static Class DoubleClass = null;
   static Class doubleArray = null;
   static Class StringClass = null;
   static Class ComplexTypeClass = null;

   static {
      // The Class objects are resolved once, when the class loads. They share a single try block,
      // so if one lookup threw, every entry after it would stay null.
      try {
         ObjectArray = new Object[0].getClass();
         BooleanClass = Class.forName("java.lang.Boolean");
         booleanArray = new boolean[0].getClass();
         ByteClass = Class.forName("java.lang.Byte");
         byteArray = new byte[0].getClass();
         ShortClass = Class.forName("java.lang.Short");
         shortArray = new short[0].getClass();
         IntegerClass = Class.forName("java.lang.Integer");
         intArray = new int[0].getClass();
         LongClass = Class.forName("java.lang.Long");
         longArray = new long[0].getClass();
         FloatClass = Class.forName("java.lang.Float");
         floatArray = new float[0].getClass();
         DoubleClass = Class.forName("java.lang.Double");
         doubleArray = new double[0].getClass();
         StringClass = Class.forName("java.lang.String");
         ComplexTypeClass = Class.forName("javax.microedition.xml.rpc.ComplexType");
      } catch (Exception e) {
         // ignore
      }
   }

   /**
    * Naming a MessageHandler class under this key makes setProperty load and instantiate that
    * class; invoke then passes it the request and the reply.
    */
   private final static String WSSCONFIG_MSG_HANDLER = "com.ibm.pvcws.jaxrpc.msg.handler";

   /**
    * Setting the ext key is what switches the handler on. invoke copies the values of all four
    * keys into the handler's MessageContext, skipping any that were never set.
    */
   private final static String WSSCONFIG_EXT = "com.ibm.pvcws.wss.config.ext";
   private final static String WSSCONFIG_BND = "com.ibm.pvcws.wss.config.bnd";
   private final static String WSSCONFIG_SDESC = "com.ibm.pvcws.wss.config.sdesc";
   private final static String WSSCONFIG_SPORT = "com.ibm.pvcws.wss.config.sport";
   /**
    * Becomes true only through the ext key and never goes back to false. The handler runs only
    * when this flag is set and a handler instance has been loaded.
    */
   private boolean _wssRequired = false;
   private MessageHandler _wssHandler = null;
   /**
    * Class name of the handler that was loaded. Setting the same name again keeps the existing
    * instance instead of creating a new one.
    */
   private String _wssHandlerPath = null;

   /**
    * raiseSOAPFault compares the reply's fault code against these names. Receiver and Server
    * become a ServerException cause, DataEncodingUnknown a MarshalException, and VersionMismatch,
    * MustUnderstand and Sender a RemoteException.
    */
   private static final QName FAULT_CODE_RECEIVER = new QName("http://schemas.xmlsoap.org/soap/envelope/", "Receiver");
   private static final QName FAULT_CODE_SERVER = new QName("http://schemas.xmlsoap.org/soap/envelope/", "Server");
   private static final QName FAULT_CODE_DATAENCODINGUNKNOWN = new QName("http://schemas.xmlsoap.org/soap/envelope/", "DataEncodingUnknown");
   private static final QName FAULT_CODE_VERSIONMISMATCH = new QName("http://schemas.xmlsoap.org/soap/envelope/", "VersionMismatch");
   private static final QName FAULT_CODE_MUSTUNDERSTAND = new QName("http://schemas.xmlsoap.org/soap/envelope/", "MustUnderstand");
   private static final QName FAULT_CODE_SENDER = new QName("http://schemas.xmlsoap.org/soap/envelope/", "Sender");


   /**
    * Key for the SOAPAction value. invoke sends it in double quotes, or sends an empty header
    * value when the key is unset.
    */
   public static final String SOAPACTION_URI_PROPERTY = "javax.xml.rpc.soap.http.soapaction.uri";
   public static final String OUTBOUND_CONTEXT_KEY = "com.ibm.tic.wsaimpl.wsaddressing.InboundContext";

   /**
    * String settings read through getProperty. A later setProperty under the same name replaces
    * the earlier value.
    */
   private Hashtable _properties = new Hashtable();
   private Hashtable _objectProperties = new Hashtable();

   QName _name;
   /**
    * _input describes the request parameter that encodeOperation writes into the Body. _output
    * describes the reply; when it is null, decodeOperation returns null without reading the body.
    */
   Element _input;
   Element _output;
   /**
    * Maps a fault detail entry's name to the Element description used to decode that entry in
    * raiseSOAPFault. When it is null, every fault with a nonstandard code becomes a
    * RemoteException.
    */
   private FaultDetailHandler _faultDetailHandler;

   /**
    * Transport of the most recent invoke. Each call replaces it.
    */
   EndpointTransport connection = null;
   InputStream _inStream = null;
   OutputStream _outStream = null;
   /**
    * Attribute xsi:nil="true". encodeNil writes it for null values, and the decoders test for it
    * to produce null.
    */
   protected static final QName XSI_NIL = new QName("http://www.w3.org/2001/XMLSchema-instance", "nil");

   /**
    * Loaded during invoke only when the current thread has a MessageContext. The same instance
    * then handles the response of that call.
    */
   private Handler clientHandler = null;

   public Element getInputElement() {
      return this._input;
   }

   public Element getOutputElement() {
      return this._output;
   }

   /**
    * Only stores the arguments. Nothing is checked until invoke encodes or decodes.
    */
   public OperationImpl(QName name, Element input, Element output, FaultDetailHandler faultdetailhandler) {
      _name = name;
      _input = input;
      _output = output;
      _faultDetailHandler = faultdetailhandler;
   }

   /**
    * Accepts only the handler keys and a fixed list of standard and private names; any other name,
    * or a null name, throws IllegalArgumentException. Accepted values go into a Hashtable, which
    * rejects a null value with NullPointerException.
    */
   public void setProperty(String name, String value) throws IllegalArgumentException {
      // Of the four WSS keys, only this one sets _wssRequired. The other three are merely stored,
      // so without ext they have no effect.
      if (WSSCONFIG_EXT.equals(name)) {
         _properties.put(name, value);
         _wssRequired = true;
      } else if (WSSCONFIG_BND.equals(name)) {
         _properties.put(name, value);
      } else if (WSSCONFIG_SDESC.equals(name)) {
         _properties.put(name, value);
      } else if (WSSCONFIG_SPORT.equals(name)) {
         _properties.put(name, value);
      } else if (WSSCONFIG_MSG_HANDLER.equals(name)) {
         // The handler class is instantiated again only when the name differs from the last one
         // that loaded. Repeating the same name leaves the existing instance and its state alone.
         if (_wssHandlerPath == null || !_wssHandlerPath.equals(value)) {
            try {
               _wssHandler =
                  (MessageHandler) Class.forName(value).newInstance();
            } catch (Exception e) {
               // When the first load fails, a runtime whose microedition.configuration starts with
               // "CLDC" rethrows at once, wrapped. Any other runtime retries through the system
               // class loader, which helps when the class is visible there but not to this class's
               // loader.
               String configString =
                  System.getProperty("microedition.configuration");
               boolean isCLDC =
                  configString != null && configString.startsWith("CLDC");

               if (isCLDC) {
                  throw new JAXRPCException(e);
               } else {
                  try {
                     _wssHandler =
                        (MessageHandler) Class.forName(
                           value, true, ClassLoader.getSystemClassLoader()).newInstance();
                  } catch (Exception ex) {
                     throw new JAXRPCException(ex);
                  }
               }
            }
            // Reached only after an instance was created, because both failure paths throw. A
            // failed name is therefore never recorded, and the next attempt with it retries the
            // load.
            _wssHandlerPath = value;
         }
      } else {
         // Anything outside this list is refused. It covers credentials, endpoint address,
         // session, SOAPAction, and the private keys WSDL_STYLE, BYTE_ARRAY_ENCODING and
         // KEY_VAL_FULLY_QUALIFIED that the encoders and decoders read.
         if (!(name != null && (
                  //Security properties
                  "javax.xml.rpc.security.auth.username".equals(name) ||
                  "javax.xml.rpc.security.auth.password".equals(name) ||
                  // Configuration properties
                  "javax.xml.rpc.service.endpoint.address".equals(name) ||
                  "javax.xml.rpc.session.maintain".equals(name) ||
                  SOAPACTION_URI_PROPERTY.equals(name) ||
                  "WSDL_STYLE".equals(name) ||
                  "BYTE_ARRAY_ENCODING".equals(name) ||
                  "KEY_VAL_FULLY_QUALIFIED".equals(name)))) {
            throw new IllegalArgumentException(WSMessages.getString("OperationImpl.invalid_property_name", name));
         }
         _properties.put(name, value);
      }
   }

   /**
    * The call runs in a fixed order: read settings, encode, WSS request step, addressing request
    * step, send, check the status, parse, addressing response step, fault check, WSS response
    * step, and decode. Every failure reaches the caller as a JAXRPCException; parse, SOAP and
    * number errors carry a MarshalException cause.
    */
   public Object invoke(Object params) throws JAXRPCException {
      try {

         // These settings are read once, at the start of the call. Any later change to them
         // affects only the next invoke.
         String url = getProperty("javax.xml.rpc.service.endpoint.address");
         String userName = getProperty("javax.xml.rpc.security.auth.username");
         String password = getProperty("javax.xml.rpc.security.auth.password");
         // The session is kept only for the exact string "true"; "TRUE" or "yes" leave it off.
         boolean isMaintainSession = "true".equals(getProperty("javax.xml.rpc.session.maintain"));
         String soapAction = getProperty(SOAPACTION_URI_PROPERTY);

         // The whole request tree is built before any handler runs, so every handler sees, and may
         // change, the complete body.
         Message message = encodeOperation(params);

         MessageContext mc = null;
         // mc is created only on this path. The response step further down reuses it under the
         // same condition, so mc is never null when that step runs.
         if (_wssRequired && _wssHandler != null) {
            mc = MessageContext.getInstance();

            String ext = getProperty(WSSCONFIG_EXT);
            if (ext != null) {
               mc.setProperty(WSSCONFIG_EXT, ext);
            }

            String bnd = getProperty(WSSCONFIG_BND);
            if (bnd != null) {
               mc.setProperty(WSSCONFIG_BND, bnd);
            }

            String sdesc = getProperty(WSSCONFIG_SDESC);
            if (sdesc != null) {
               mc.setProperty(WSSCONFIG_SDESC, sdesc);
            }

            String sport = getProperty(WSSCONFIG_SPORT);
            if (sport != null) {
               mc.setProperty(WSSCONFIG_SPORT, sport);
            }

            // The same context carries the request now, with the request flag true, and the reply
            // later, with the flag false; the handler tells the two steps apart by that flag.
            mc.setMessage(message);
            mc.setRequest(true);
            _wssHandler.request(mc);
         }

         // A context bound to the current thread enables the addressing handler. Before it runs,
         // the envelope is given a header it can add entries to.
         MessageContext handlerMessageContext = MessageContext.getCurrentThreadsContext();
         if (handlerMessageContext != null) {
            // Add header to messages
            Envelope envelope = message.getEnvelope();

            if (envelope.getHeader() == null) {
               // Only add empty header if one is not inserted
               Header soapHeader = new Header(envelope, null);
               // The header is inserted at index 0 because a SOAP header must come before the
               // Body.
               envelope.insertChildAt(soapHeader, 0);
            }
            // Handlers reach the message through the "MESSAGE" property. After parsing, the same
            // key is set to the reply.
            handlerMessageContext.setProperty("MESSAGE", message);

            try {
               // The handler class is looked up by name on every such call. If the lookup fails,
               // the stack trace is printed and clientHandler is left as it was, so the call goes
               // on without an addressing step.
               clientHandler = (Handler) Class.forName(
                     "com.ibm.wsaimpl.wsaddressing.handlers.WSAddressingClientHandler").newInstance();
            } catch (Exception exc) {
               exc.printStackTrace();
            }

            if (clientHandler != null) { //only when wsaddressing iar installed
               clientHandler.handleRequest(handlerMessageContext);
            }
         }

         // The string rendered with false is what gets sent. The rendering with true is used only
         // for the log that follows.
         String request = message.getEnvelope().toXMLString(false);

         Logger.log(Logger.INFO, "HTTP request body:");

         Logger.log(Logger.INFO, "\r\n" + message.getEnvelope().toXMLString(true));


         // The transport comes from the URL object, and every header must be added before
         // makeRequest sends the body.
         URL mu = new URL(url);
         connection = mu.getEndpointTransport();
         connection.addRequestHeader("Content-Type", "text/xml");
         connection.setUserPasswd(userName, password);
         // The header is always present. For example, the setting urn:getQuote is sent as
         // "urn:getQuote" with its quotes, and an unset value is sent as an empty string.
         connection.addRequestHeader("SOAPAction", (soapAction != null) ? ("\"" + soapAction + "\"") : "");

         // Only with a maintained session is the cookie store consulted. purge runs first, and any
         // cookie held for this URL is then sent.
         if (isMaintainSession) {
            Cookies.purge();
            String cookie = Cookies.get(mu);
            if (cookie != null) {
               connection.addRequestHeader("Cookie", cookie);
            }
         }

         byte[] HTTPreply = null;
         try {
            // The request is sent as UTF-8 bytes, matching the decoding of the reply below. An I/O
            // failure becomes a MarshalException cause.
            HTTPreply = connection.makeRequest(request.getBytes("utf-8"));
         } catch (IOException e) {
            e.printStackTrace();
            throw new JAXRPCException(e.getMessage(), new MarshalException(e.getMessage()));
         }

         // A server-error reply is still read, because its body is expected to hold a SOAP fault.
         // Any other status that the transport does not count as OK ends the call with a
         // ServerException cause.
         if (!(connection.isOK() || connection.isServerError())) {
            throw new JAXRPCException(WSMessages.getString("OperationImpl.no_http_reply_body"), new ServerException(WSMessages.getString("OperationImpl.no_http_reply_body")));
         }

         connection.getReplyHeader("Content-Type");
         // The reply body is decoded as UTF-8 in every case.
         String contentEncoding = "utf-8";

         String replyStr = new String(HTTPreply, contentEncoding);

         Logger.log(Logger.INFO, WSMessages.getString("OperationImpl.HTTP_reply_body"));
         Logger.log(Logger.INFO, "\n" + replyStr);

         // The message is parsed from the raw bytes; replyStr exists only for the log.
         Message reply = MessageContentHandler.parse(HTTPreply, contentEncoding);

         // The reply is stored under "MESSAGE" and handed to the addressing handler before the
         // fault check, so the handler also sees fault replies.
         MessageContext handlerMessageContextResp = MessageContext.getCurrentThreadsContext();
         if (handlerMessageContextResp != null) {
            handlerMessageContextResp.setProperty("MESSAGE", reply);

            if (clientHandler != null) { //only when wsaddressing iar installed 
               clientHandler.handleResponse(handlerMessageContextResp);
            }
         }

         // raiseSOAPFault ends in an exception on every path. Neither the WSS response step nor
         // decoding runs for a server-error reply, and a FaultDetailException it throws reaches
         // the caller wrapped by the last catch clause.
         if (connection.isServerError()) {
            raiseSOAPFault(reply);
         }

         if (_wssRequired && _wssHandler != null) {
            mc.setMessage(reply);
            mc.setRequest(false);
            _wssHandler.response(mc);
         }
         // Decoding works on the reply after the WSS handler has processed it.
         return decodeOperation(reply);
      } catch (JAXRPCException e) {
         throw e;
      } catch (SOAPException e) {
         throw new JAXRPCException(new MarshalException(e.toString(), e.getCauseException()));
      } catch (SAXParseException e) {
         e.printStackTrace();
         throw new JAXRPCException(new MarshalException(e.toString()));
      } catch (SAXException e) {
         throw new JAXRPCException(new MarshalException(e.toString()));
      } catch (NumberFormatException e) {
         throw new JAXRPCException(new MarshalException(e.toString()));
      } catch (Exception e) {
         throw new JAXRPCException(e);
      } // end catch

   } // end invoke


   /**
    * Creates Message, then Envelope, then Body, and writes the input parameter as direct children
    * of the Body. A null _input yields an empty Body, because encodeElement returns at once.
    */
   protected Message encodeOperation(Object params) throws IOException, JAXRPCException {
      try {

         Message message = new Message();
         Envelope envelope = new Envelope(message, null);
         message.addChild(envelope);
         Body body = new Body(envelope, null);
         envelope.addChild(body);
         encodeElement(_input, params, body);

         return message;
      } catch (JAXRPCException e) {
         throw e;
      } catch (IOException e) {
         throw e;
      }
   }

   /**
    * Appends the value as one or more children of parent, all named element.name. For an array,
    * each entry becomes a sibling with the same name. Nillable primitive arrays must be wrapper
    * arrays such as Integer[], so entries can be null; non-nillable ones must be primitive arrays
    * such as int[]. A value of the wrong shape throws through checkType.
    */
   protected void encodeElement(Element element, Object object, Elem parent) throws IOException, JAXRPCException {
      // Read on every call, including each recursive call for a complex field.
      String byte_array_encoding = getProperty("BYTE_ARRAY_ENCODING");

      try {
         int i;

         if (element == null)
            return;

         // For a null value: optional and not nillable means the element is omitted; nillable
         // means an xsi:nil element is written; required and not nillable makes checkNillable
         // throw.
         if (object == null && element.isOptional && !element.isNillable)
            return;

         checkNillable(element, object);

         if (object == null) {
            encodeNil(element.name, parent);
            return;
         }

         // For example, an element named n with content type 3 that is a nillable array, given
         // {Integer(1), null}, writes <n>1</n> followed by <n xsi:nil="true"/> under parent.
         switch (element.contentType.value) {
            case 0:
               if (element.isArray == true) {
                  if (element.isNillable == true) {
                     checkType(object, ObjectArray);
                     Object[] tab = (Object[]) object;

                     // The entry count is checked against minOccurs and maxOccurs before any child
                     // is added, so a violation leaves parent unchanged.
                     checkMinMaxOccurs(tab.length, element);
                     for (i = 0; i < tab.length; i++) {
                        if (tab[i] == null)
                           encodeNil(element.name, parent);
                        else {
                           checkType(tab[i], BooleanClass);
                           encodeBoolean(element.name, ((Boolean) tab[i]).booleanValue(), parent);
                        }
                     }
                  } else {
                     // A primitive array cannot hold nulls, so no entry needs the xsi:nil check.
                     checkType(object, booleanArray);
                     boolean[] value = (boolean[]) object;
                     for (i = 0; i < value.length; i++)
                        encodeBoolean(element.name, value[i], parent);
                  }

               } else {
                  checkType(object, BooleanClass);
                  Boolean value = (Boolean) object;
                  encodeBoolean(element.name, value.booleanValue(), parent);
               }
               break;
            case 1:
               if (element.isArray == true) {
                  if (element.isNillable == true) {
                     checkType(object, ObjectArray);
                     Object[] tab = (Object[]) object;

                     checkMinMaxOccurs(tab.length, element);
                     for (i = 0; i < tab.length; i++) {
                        if (tab[i] == null)
                           encodeNil(element.name, parent);
                        else {
                           checkType(tab[i], ByteClass);
                           encodeByte(element.name, ((Byte) tab[i]).byteValue(), parent);
                        }
                     }
                  } else {
                     checkType(object, byteArray);
                     byte[] bvalue = (byte[]) object;

                     // With "byteUnbounded", the bytes {1, 2} become two elements,
                     // <b>1</b><b>2</b>. Any other setting, including none, writes a single
                     // element whose text is the base64 form of the whole array.
                     if (byte_array_encoding != null &&
                           byte_array_encoding.equals("byteUnbounded")) {
                        for (i = 0; i < bvalue.length; i++)
                           encodeByte(element.name, bvalue[i], parent);

                     } else {
                        // The whole array becomes one text node, so one element carries every
                        // byte.
                        byte[] b64 = PrimitiveSerializer.encode_base64(bvalue);

                        Elem child2 = new Elem(element.name, parent);
                        parent.addChild(child2);

                        child2.addChild(new Text(new String(b64), child2));

                     }

                  }
               } else {
                  checkType(object, ByteClass);
                  Byte bvalue = (Byte) object;
                  encodeByte(element.name, bvalue.byteValue(), parent);
               }
               break;
            case 2:
               if (element.isArray == true) {
                  if (element.isNillable == true) {
                     checkType(object, ObjectArray);
                     Object[] tab = (Object[]) object;

                     checkMinMaxOccurs(tab.length, element);
                     for (i = 0; i < tab.length; i++) {
                        if (tab[i] == null)
                           encodeNil(element.name, parent);
                        else {
                           checkType(tab[i], ShortClass);
                           encodeShort(element.name, ((Short) tab[i]).shortValue(), parent);
                        }
                     }
                  } else {
                     checkType(object, shortArray);
                     short[] value = (short[]) object;
                     for (i = 0; i < value.length; i++)
                        encodeShort(element.name, value[i], parent);
                  }

               } else {
                  checkType(object, ShortClass);
                  Short value = (Short) object;
                  encodeShort(element.name, value.shortValue(), parent);
               }
               break;
            case 3:
               if (element.isArray == true) {
                  if (element.isNillable == true) {
                     checkType(object, ObjectArray);
                     Object[] tab = (Object[]) object;

                     checkMinMaxOccurs(tab.length, element);
                     for (i = 0; i < tab.length; i++) {
                        if (tab[i] == null)
                           encodeNil(element.name, parent);
                        else {
                           checkType(tab[i], IntegerClass);
                           encodeInt(element.name, ((Integer) tab[i]).intValue(), parent);
                        }
                     }
                  } else {
                     checkType(object, intArray);
                     int[] value = (int[]) object;
                     for (i = 0; i < value.length; i++)
                        encodeInt(element.name, value[i], parent);
                  }

               } else {
                  checkType(object, IntegerClass);
                  Integer value = (Integer) object;
                  encodeInt(element.name, value.intValue(), parent);
               }
               break;

            case 4:
               if (element.isArray == true) {
                  if (element.isNillable == true) {
                     checkType(object, ObjectArray);
                     Object[] tab = (Object[]) object;

                     checkMinMaxOccurs(tab.length, element);
                     for (i = 0; i < tab.length; i++) {
                        if (tab[i] == null)
                           encodeNil(element.name, parent);
                        else {
                           checkType(tab[i], LongClass);
                           encodeLong(element.name, ((Long) tab[i]).longValue(), parent);
                        }
                     }
                  } else {
                     checkType(object, longArray);
                     long[] value = (long[]) object;
                     for (i = 0; i < value.length; i++)
                        encodeLong(element.name, value[i], parent);
                  }
               } else {
                  checkType(object, LongClass);
                  Long value = (Long) object;
                  encodeLong(element.name, value.longValue(), parent);
               }
               break;

            case 5:
               if (element.isArray == true) {
                  if (element.isNillable == true) {
                     checkType(object, ObjectArray);
                     Object[] tab = (Object[]) object;

                     checkMinMaxOccurs(tab.length, element);
                     for (i = 0; i < tab.length; i++) {
                        if (tab[i] == null)
                           encodeNil(element.name, parent);
                        else {
                           checkType(tab[i], FloatClass);
                           encodeFloat(element.name, ((Float) tab[i]).floatValue(), parent);
                        }
                     }
                  } else {
                     checkType(object, floatArray);
                     float[] fvalue = (float[]) object;
                     for (i = 0; i < fvalue.length; i++)
                        encodeFloat(element.name, fvalue[i], parent);
                  }
               } else {
                  checkType(object, FloatClass);
                  Float fvalue = (Float) object;
                  encodeFloat(element.name, fvalue.floatValue(), parent);
               }
               break;

            case 6:
               if (element.isArray == true) {
                  if (element.isNillable == true) {
                     checkType(object, ObjectArray);
                     Object[] tab = (Object[]) object;

                     checkMinMaxOccurs(tab.length, element);
                     for (i = 0; i < tab.length; i++) {
                        if (tab[i] == null)
                           encodeNil(element.name, parent);
                        else {
                           checkType(tab[i], DoubleClass);
                           encodeDouble(element.name, ((Double) tab[i]).doubleValue(), parent);
                        }
                     }
                  } else {
                     checkType(object, doubleArray);
                     double[] dvalue = (double[]) object;
                     for (i = 0; i < dvalue.length; i++)
                        encodeDouble(element.name, dvalue[i], parent);
                  }
               } else {
                  checkType(object, DoubleClass);
                  Double dvalue = (Double) object;
                  encodeDouble(element.name, dvalue.doubleValue(), parent);
               }
               break;

            // Strings have no primitive form, so an array of them is always an Object[] such as
            // String[]. Each null entry is allowed only if the element is nillable, and
            // checkNillable tests that per entry.
            case 7:
               if (element.isArray == true) {
                  checkType(object, ObjectArray);
                  Object[] value = (Object[]) object;

                  checkMinMaxOccurs(value.length, element);
                  for (i = 0; i < value.length; i++) {
                     if (value[i] == null) {
                        checkNillable(element);
                        encodeNil(element.name, parent);
                     } else {
                        checkType(value[i], StringClass);
                        encodeString(element.name, (String) value[i], parent);
                     }
                  }
               } else {
                  checkType(object, StringClass);
                  encodeString(element.name, (String) object, parent);
               }
               break;

            // A complex value must be an Object[] with one slot per field. An array of complex
            // values is an Object[] whose entries are themselves Object[]. The check on
            // contentType guards the cast to ComplexType.
            case 8:
               checkType(object, ObjectArray);
               checkType(element.contentType, ComplexTypeClass);

               Object[] value = (Object[]) object;
               ComplexType complexElementType = (ComplexType) element.contentType;

               if (element.isArray == true) {

                  // The count is checked before the loop, so an out-of-range array adds no
                  // children.
                  checkMinMaxOccurs(value.length, element);

                  for (i = 0; i < value.length; i++) {
                     if (value[i] == null) {
                        checkNillable(element);
                        encodeNil(element.name, parent);
                     } else {
                        checkType(value[i], ObjectArray);
                        try {
                           encodeComplexType(element.name, complexElementType, (Object[]) value[i], parent);
                        } catch (JAXRPCException e) {
                           throw e;
                        }
                     }
                  }

               } else {
                  try {
                     encodeComplexType(element.name, complexElementType, value, parent);
                  } catch (JAXRPCException e) {
                     throw e;
                  }
               }
               break;
         }
         // A content type outside 0 to 8 matches no case and writes nothing in the switch. In that
         // case an Elem value is attached here, under a new element named by the description.
         if (object instanceof Elem) {
            encodeDOMElement(element.name, (Elem) object, parent);
         }
      } catch (JAXRPCException e) {
         throw e;
      } catch (IOException e) {
         throw e;
      }
   }

   /**
    * Fails only for the combination of a null value and a non-nillable element; a non-null value
    * always passes.
    */
   private void checkNillable(Element element, Object object) throws JAXRPCException {
      if (!element.isNillable && object == null)
         throw new JAXRPCException(WSMessages.getString("OperationImpl.Object_is_null"));
   }

   /**
    * Each primitive writer adds one element holding the value's Java string form, produced by
    * string concatenation. For example, true gives "true", a float of 1.5 gives "1.5", and a NaN
    * double gives "NaN".
    */
   void encodeBoolean(QName name, boolean value, Elem parent) {
      Elem child = new Elem(name, parent);
      parent.addChild(child);
      child.addChild(new Text("" + value, child));
   }

   void encodeByte(QName name, byte value, Elem parent) {
      Elem child = new Elem(name, parent);
      parent.addChild(child);
      child.addChild(new Text("" + value, child));
   }

   void encodeInt(QName name, int value, Elem parent) {
      Elem child = new Elem(name, parent);
      parent.addChild(child);
      child.addChild(new Text("" + value, child));
   }

   void encodeLong(QName name, long value, Elem parent) {
      Elem child = new Elem(name, parent);
      parent.addChild(child);
      child.addChild(new Text("" + value, child));
   }

   void encodeShort(QName name, short value, Elem parent) {
      Elem child = new Elem(name, parent);
      parent.addChild(child);
      child.addChild(new Text("" + value, child));
   }

   void encodeFloat(QName name, float value, Elem parent) {
      Elem child = new Elem(name, parent);
      parent.addChild(child);
      child.addChild(new Text("" + value, child));
   }

   void encodeDouble(QName name, double value, Elem parent) {
      Elem child = new Elem(name, parent);
      parent.addChild(child);
      child.addChild(new Text("" + value, child));
   }

   void encodeString(QName name, String value, Elem parent) {
      Elem child = new Elem(name, parent);
      parent.addChild(child);
      child.addChild(new Text(value, child));
   }

   /**
    * The caller's own node, not a rebuilt one, is attached under a new wrapper named name.
    */
   void encodeDOMElement(QName name, Elem value, Elem parent) {
      Elem child = new Elem(name, parent);
      parent.addChild(child);

      child.addChild(value);
   }

   /**
    * The value array must have exactly one slot per declared field, or this throws. With
    * WSDL_STYLE "Document" (any case), the wrapper element is not added. Instead the first slot's
    * XML string is parsed and appended under parent. If parsing fails, this throws.
    */
   protected void encodeComplexType(QName name, ComplexType ct, Object[] objArray, Elem parent) throws IOException, JAXRPCException {
      int i;

      // The wrapper is created before the length check but attached to parent only in the
      // non-Document branch.
      Elem child = new Elem(name, parent);

      if (objArray.length != ct.elements.length)
         throw new JAXRPCException(WSMessages.getString("OperationImpl.invalid_Object_length"));

      try {
         /** Document style: the caller supplies the XML of the body
          *  element as a string in the first array slot, instead of
          *  the nodes being built from the type description
          */
         String style = getProperty("WSDL_STYLE");

         // Only "Document", in any letter case, switches behaviour. Any other value, for example
         // "rpc", builds the wrapper element from the type description.
         if (style == null) {
            //default parameter in case None specified
            style = "wrapped";
         }

         if (style.equalsIgnoreCase("Document")) {

            System.out.println("This is a doc type request");
            System.out.println("parent is :: " + parent.toXMLString(true));
            // The first slot must be a String. Any other type throws ClassCastException, which
            // this method does not catch and which invoke wraps in a JAXRPCException.
            Elem docMsg = MessageContentHandler.parseElem(((String) objArray[0]).getBytes("UTF-8"), "UTF-8");
            System.out.println("now using :: parent.addChild(docMsg)");
            parent.addChild(docMsg);

         } else {

            // default encoding/generating is for RPC/Lit/Wrapped
            parent.addChild(child);

            // Both lengths were made equal above, so the loop covers every field in declaration
            // order. A complex field recurses back through encodeElement into this method.
            for (i = 0; i < ct.elements.length && objArray.length > i; i++) {
               encodeElement(ct.elements[i], objArray[i], child);
            }

         }
      } catch (JAXRPCException e) {
         throw e;
      } catch (IOException e) {
         throw e;
      } catch (SAXException e) {
         throw new JAXRPCException(e);
      } catch (ParserConfigurationException e) {
         throw new JAXRPCException(e);
      }
   }

   /**
    * Writes an empty element with xsi:nil="true" and returns it, so callers may add more to it.
    */
   protected Elem encodeNil(QName name, Elem parent) {
      Elem child = new Elem(name, parent);
      parent.addChild(child);
      child.addAttribute(new Attribute(XSI_NIL, "true"));
      return child;
   }


   /**
    * Rejects a Body with more than one child as counted by getNbrChildren(true), then decodes
    * _output with the Body as parent. The result element is therefore found by name among the
    * Body's children.
    */
   protected Object decodeOperation(Message msg) throws IOException, JAXRPCException {
      Object obj;
      Body body = msg.getEnvelope().getBody();

      if (body.getNbrChildren(true) > 1) {
         throw new JAXRPCException(WSMessages.getString("OperationImpl.too_many_sub-elements"));
      }

      if (_output != null)
         obj = decodeElement(_output, body);
      else {
         obj = null;
      }
      return obj;
   }

   /**
    * The matching child is looked up by name first. Single values decode from that child; arrays
    * decode from parent, because their entries are all the siblings that share the name.
    */
   protected Object decodeElement(Element element, Elem parent) throws IOException, JAXRPCException {
      Object obj = null;
      Elem child = null;
      String key_val_prop = getProperty("KEY_VAL_FULLY_QUALIFIED");

      if (key_val_prop != null && key_val_prop.equals("false")) {
         QName qname = element.name;
         if (qname.equals(new QName("http://xml.apache.org/xml-soap", "key")) ||
               qname.equals(new QName("http://xml.apache.org/xml-soap", "value"))) {
            child = parent.getChild(new QName("", qname.getLocalPart()));
         } else {
            child = parent.getChild(element.name);
         }
      } else {
         child = parent.getChild(element.name);
      }


      // A Text node cannot hold named children, so a Text parent is rejected and the error names
      // the element.
      if (parent instanceof Text) {
         throw new JAXRPCException(WSMessages.getString("OperationImpl.unexpected_Text", element.name));
      }

      // Cases 0 to 7 share one pattern: an array reads all matching siblings through
      // decodePrimitiveArray, and a single value decodes the looked-up child, which may be null.
      switch (element.contentType.value) {
         case 0:
            if (element.isArray == true) {
               obj = decodePrimitiveArray(element, parent);
            } else {
               obj = decodePrimitiveType(element, child);
            }
            break;

         case 1:
            if (element.isArray == true) {
               obj = decodePrimitiveArray(element, parent);
            } else {
               obj = decodePrimitiveType(element, child);
            }

            break;

         case 2:
            if (element.isArray == true) {
               obj = decodePrimitiveArray(element, parent);
            } else {
               obj = decodePrimitiveType(element, child);
            }

            break;

         case 3:
            if (element.isArray == true) {
               obj = decodePrimitiveArray(element, parent);
            } else {
               obj = decodePrimitiveType(element, child);
            }

            break;

         case 4:
            if (element.isArray == true) {
               obj = decodePrimitiveArray(element, parent);
            } else {
               obj = decodePrimitiveType(element, child);
            }
            break;

         case 5:
            if (element.isArray == true) {
               obj = decodePrimitiveArray(element, parent);
            } else {
               obj = decodePrimitiveType(element, child);
            }
            break;

         case 6:
            if (element.isArray == true) {
               obj = decodePrimitiveArray(element, parent);
            } else {
               obj = decodePrimitiveType(element, child);
            }

            break;

         case 7:
            if (element.isArray == true) {
               obj = decodePrimitiveArray(element, parent);
            } else {
               obj = decodePrimitiveType(element, child);
            }
            break;

         case 8:
            checkType(element.contentType, ComplexTypeClass);
            ComplexType complexElementType = (ComplexType) element.contentType;

            // um, not so much array, as vector
            if (element.isArray == true) {
               // The array is sized by first counting the matching children, then filled in
               // document order, so it holds exactly one slot per match.
               Object[][] vect = new Object[getArraySize(parent, element.name)][];
               int i = 0;
               // A nillable element with no children at all decodes to null rather than an empty
               // array.
               if (element.isNillable && parent.getChildren() == null)
                  return null;

               Enumeration e = parent.getChildren();

               // Children with other names are skipped. Each match becomes either a field array
               // from decodeComplexType or, if it is marked xsi:nil, a null that checkNillable
               // allows only for nillable elements.
               while (e != null && e.hasMoreElements()) {
                  Elem kid = (Elem) e.nextElement();
                  if (isArrayElement(kid, element.name)) {
                     if (kid.getAttribute(XSI_NIL) != null) {
                        checkNillable(element);
                        vect[i++] = null;
                     } else
                        vect[i++] = decodeComplexType(complexElementType, kid);
                  }
               }
               obj = vect;
            } else {


               /**
                * Use the operation info to correctly pull out this info in
                * LITERAL cases. RPC/enc will always be wrapped, so we only need
                * to check for Document/Literal.
                */
               String style = getProperty("WSDL_STYLE");

               if (style == null) {
                  //default parameter in case None specified
                  style = "wrapped";
               }

               // In Document style, the result is a one-slot array holding the XML text of
               // parent's first child. When parent is the Body, that is the whole top-level reply
               // element. If rendering throws SAXException, the slot holds null.
               if (style.equalsIgnoreCase("Document")) {
                  /**
                   * parent == the body, so simply give back the first child (getChild(0));
                   * represents a "Document"
                   */

                  System.out.println("Thisis a doc type");

                  Elem retElem = parent.getChild(0);
                  String retString = null;
                  try {
                     retString = retElem.toXMLString(true);
                  } catch (SAXException e) {
                     e.printStackTrace();
                  }
                  obj = new Object[]{retString};

               } else {
                  // In the wrapped style, a missing child or one marked xsi:nil decodes to null
                  // when the element is nillable; otherwise checkNillable throws.
                  if (child != null && child.getAttribute(XSI_NIL) == null)
                     obj = decodeComplexType(complexElementType, child);
                  else {
                     checkNillable(element);
                     obj = null;
                  }
               }
            }


            break;

         // Any other content type returns the matched child node itself, or null when there is no
         // such child.
         default:
            obj = decodeDOMElement(element, child);
            break;
      }
      return obj;
   }

   /**
    * Counts the matches, checks the count against minOccurs and maxOccurs, then walks the children
    * in order and consumes only the matches. Because length equals the number of matches, the
    * enumeration cannot run out before the array is full.
    */
   private Object decodePrimitiveArray(Element element, Elem parent) throws IOException, JAXRPCException {
      int i;
      Object obj = null;
      Elem elem;

      int length = getArraySize(parent, element.name);

      checkMinMaxOccurs(length, element);

      Enumeration e = parent.getChildren();

      switch (element.contentType.value) {
         case 0:
            // A nillable element yields a wrapper array in which xsi:nil entries become null. A
            // non-nillable one yields a primitive array read directly, without any nil test.
            if (element.isNillable == true) {
               Boolean[] tab = new Boolean[length];
               i = 0;
               while (i < length) {
                  elem = (Elem) e.nextElement();
                  if (isArrayElement(elem, element.name)) {
                     if (elem.getAttribute(XSI_NIL) != null)
                        tab[i++] = null;
                     else
                        tab[i++] = (Boolean) decodePrimitiveType(element, elem);
                  }
               }
               obj = tab;
            } else {
               boolean[] bool = new boolean[length];
               i = 0;
               while (i < length) {
                  elem = (Elem) e.nextElement();
                  if (isArrayElement(elem, element.name))
                     bool[i++] = PrimitiveSerializer.deserializeBoolean(elem);
               }
               obj = bool;
            }
            break;

         case 1:
            if (element.isNillable == true) {
               Byte[] tab = new Byte[length];
               i = 0;
               while (i < length) {
                  elem = (Elem) e.nextElement();
                  if (isArrayElement(elem, element.name)) {
                     if (elem.getAttribute(XSI_NIL) != null)
                        tab[i++] = null;
                     else
                        tab[i++] = (Byte) decodePrimitiveType(element, elem);
                  }
               }
               obj = tab;

            } else {
               byte[] b = new byte[length];
               // Two or more matches are read as one byte per element; for example,
               // <b>1</b><b>2</b> gives {1, 2}. A single match is read as base64 text holding the
               // whole array, which matches the default in encodeElement. With no match, the empty
               // array is returned.
               if (length > 1) {
                  i = 0;
                  while (i < length) {
                     elem = (Elem) e.nextElement();
                     if (isArrayElement(elem, element.name)) {
                        b[i++] = PrimitiveSerializer.deserializeByte(elem);
                     }
                  }
                  obj = b;
               } else {
                  // a single element holds the whole array as base64
                  for (i = 0; i < length; i++) {
                     elem = (Elem) e.nextElement();
                     if (isArrayElement(elem, element.name)) {
                        b = PrimitiveSerializer.deserializeBase64Binary(elem);
                     }
                  }
                  obj = b;
               }
            }

            break;

         case 2:
            if (element.isNillable == true) {
               Short[] tab = new Short[length];
               i = 0;
               while (i < length) {
                  elem = (Elem) e.nextElement();
                  if (isArrayElement(elem, element.name)) {
                     if (elem.getAttribute(XSI_NIL) != null)
                        tab[i++] = null;
                     else
                        tab[i++] = (Short) decodePrimitiveType(element, elem);
                  }
               }
               obj = tab;
            } else {
               short[] sht = new short[length];
               i = 0;
               while (i < length) {
                  elem = (Elem) e.nextElement();
                  if (isArrayElement(elem, element.name))
                     sht[i++] = PrimitiveSerializer.deserializeShort(elem);
               }
               obj = sht;
            }
            break;

         case 3:
            if (element.isNillable == true) {
               Integer[] tab = new Integer[length];
               i = 0;
               while (i < length) {
                  elem = (Elem) e.nextElement();
                  if (isArrayElement(elem, element.name)) {
                     if (elem.getAttribute(XSI_NIL) != null)
                        tab[i++] = null;
                     else
                        tab[i++] = (Integer) decodePrimitiveType(element, elem);
                  }
               }
               obj = tab;
            } else {
               int[] idx = new int[length];
               i = 0;
               while (i < length) {
                  elem = (Elem) e.nextElement();
                  if (isArrayElement(elem, element.name))
                     idx[i++] = PrimitiveSerializer.deserializeInt(elem);
               }
               obj = idx;
            }
            break;

         case 4:
            if (element.isNillable == true) {
               Long[] tab = new Long[length];
               i = 0;
               while (i < length) {
                  elem = (Elem) e.nextElement();
                  if (isArrayElement(elem, element.name)) {
                     if (elem.getAttribute(XSI_NIL) != null)
                        tab[i++] = null;
                     else
                        tab[i++] = (Long) decodePrimitiveType(element, elem);
                  }
               }
               obj = tab;
            } else {
               long[] lg = new long[length];
               i = 0;
               while (i < length) {
                  elem = (Elem) e.nextElement();
                  if (isArrayElement(elem, element.name))
                     lg[i++] = PrimitiveSerializer.deserializeLong(elem);
               }
               obj = lg;
            }
            break;

         case 5:
            if (element.isNillable == true) {
               Float[] tab = new Float[length];
               i = 0;
               while (i < length) {
                  elem = (Elem) e.nextElement();
                  if (isArrayElement(elem, element.name)) {
                     if (elem.getAttribute(XSI_NIL) != null)
                        tab[i++] = null;
                     else
                        tab[i++] = (Float) decodePrimitiveType(element, elem);
                  }
               }
               obj = tab;
            } else {
               float[] flt = new float[length];
               i = 0;
               while (i < length) {
                  elem = (Elem) e.nextElement();
                  if (isArrayElement(elem, element.name))
                     flt[i++] = PrimitiveSerializer.deserializeFloat(elem);
               }
               obj = flt;
            }
            break;

         case 6:
            if (element.isNillable == true) {
               Double[] tab = new Double[length];
               i = 0;
               while (i < length) {
                  elem = (Elem) e.nextElement();
                  if (isArrayElement(elem, element.name)) {

                     if (elem.getAttribute(XSI_NIL) != null)
                        tab[i++] = null;
                     else
                        tab[i++] = (Double) decodePrimitiveType(element, elem);
                  }
               }
               obj = tab;
            } else {
               double[] dbl = new double[length];
               i = 0;
               while (i < length) {
                  elem = (Elem) e.nextElement();
                  if (isArrayElement(elem, element.name))
                     dbl[i++] = PrimitiveSerializer.deserializeDouble(elem);
               }
               obj = dbl;
            }
            break;

         // A String array entry marked xsi:nil decodes to null; every other entry goes through
         // decodePrimitiveType.
         case 7:
            String[] str = new String[length];
            i = 0;
            while (i < length) {
               elem = (Elem) e.nextElement();

               if (isArrayElement(elem, element.name)) {
                  if (elem.getAttribute(XSI_NIL) != null)
                     str[i++] = null;
                  else
                     str[i++] = (String) decodePrimitiveType(element, elem);
               }
            }
            obj = str;
            break;
      }
      return obj;
   }

   /**
    * The node is returned as found, without conversion.
    */
   private Object decodeDOMElement(Element element, Elem parent) {
      return parent;
   }

   /**
    * A missing child or one marked xsi:nil yields null when the element is optional or nillable;
    * otherwise checkNillable throws. For example, a required, nillable <n xsi:nil="true"/> gives
    * null, while a required, non-nillable element that is missing throws.
    */
   private Object decodePrimitiveType(Element element, Elem child) throws IOException {

      // if marked NIL, don't try to decode it, just check legality

      if (child == null || child.getAttribute(XSI_NIL) != null) {
         if (element.isOptional)
            return null;
         else {
            checkNillable(element, child);
            return null;
         }
      }

      Object obj = null;

      if (child == null) {
         if (element.isOptional == true)
            obj = null;
         else
            throw new JAXRPCException(WSMessages.getString("OperationImpl.null_but_not_optional", element.name));
      } else
         switch (element.contentType.value) {
            // The content type chooses the PrimitiveSerializer reader, and the result is boxed.
            // Content types outside 0 to 7 leave the result null.
            case 0:
               obj = new Boolean(PrimitiveSerializer.deserializeBoolean(child));
               break;

            case 1:
               obj = new Byte(PrimitiveSerializer.deserializeByte(child));
               break;

            case 2:
               obj = new Short(PrimitiveSerializer.deserializeShort(child));
               break;

            case 3:
               obj = new Integer(PrimitiveSerializer.deserializeInt(child));
               break;

            case 4:
               obj = new Long(PrimitiveSerializer.deserializeLong(child));
               break;

            case 5:
               obj = new Float(PrimitiveSerializer.deserializeFloat(child));
               break;

            case 6:
               obj = new Double(PrimitiveSerializer.deserializeDouble(child));
               break;

            case 7:
               obj = new String(PrimitiveSerializer.deserializeString(child));
               break;
         }
      return obj;
   }

   /**
    * Returns an array parallel to struct.elements, each field decoded by name from parent in
    * declaration order. Nested complex fields recurse through decodeElement.
    */
   Object[] decodeComplexType(ComplexType struct, Elem parent) throws IOException, JAXRPCException {
      Object[] objArray = new Object[struct.elements.length];
      int i;

      for (i = 0; i < struct.elements.length; i++) {
         Element element = struct.elements[i];

         // A field whose name equals the name of parent's own parent counts as a cycle and stops
         // decoding with IllegalArgumentException.
         if (element.name.equals(parent.getParent().getQName()))
            throw new IllegalArgumentException(WSMessages.getString("OperationImpl.cycle_detected"));

         objArray[i] = decodeElement(element, parent);
      }
      return objArray;
   }

   /**
    * Returns null for any name that was never set. The callers treat null as "use the default".
    */
   public String getProperty(String name) {
      return (String) _properties.get(name);
   }

   private String getCredentials(String userName, String password) throws IOException {
      StringBuffer sb = new StringBuffer(userName);
      sb.append(":").append(password);

      byte[] bytes = PrimitiveSerializer.encode_base64(sb.toString().getBytes());

      return new String(bytes);
   }

   private boolean statusOK(int reply) {
      if (reply >= 200 && reply < 300)
         return true;

      return false;
   }

   private String getEncoding(String str) {
      int i = str.indexOf("charset");

      if (i < 0) return "utf-8";

      i += 7;

      char ch = 0;
      int len = str.length();
      StringBuffer buffer = new StringBuffer();

      while (i < len && str.charAt(i) != '=') {
         ++i;
      }

      ++i; //skip '='

      while (i < len) {
         ch = str.charAt(i);
         if (CharUtils.isSpace(ch)) ++i;
         else break;
      }

      char delimiter = 0;
      if (ch == '\'' || ch == '"') {
         delimiter = ch;
         ++i; //skip delimiter
      }

      while (i < len) {
         ch = str.charAt(i);
         if (ch == delimiter || CharUtils.isSpace(ch)) {
            break;
         } else {
            buffer.append(ch);
            ++i;
         }
      }

      return buffer.toString();
   }

   //SOAPFault
   private void raiseSOAPFault(Message soapMessage) throws JAXRPCException, FaultDetailException {
      // Reads the Fault element from the reply Body and ends in an exception on every path. A
      // missing Fault, faultcode or faultstring gives a plain JAXRPCException. Standard codes map
      // to ServerException, MarshalException or RemoteException causes. Any other code throws
      // either a FaultDetailException with the decoded detail or a RemoteException cause.
      Elem faultElement = null;
      try {
         // A reply with no envelope or body makes the lookup throw NullPointerException, which is
         // reported the same way as a missing Fault element.
         faultElement = soapMessage.getEnvelope().getBody().getChild(Message.faultName);

      } catch (NullPointerException e) {

         throw new JAXRPCException(WSMessages.getString("OperationImpl.fault_inside_soap_message", soapMessage.getQName()));

      }
      if (faultElement == null)
         throw new JAXRPCException(WSMessages.getString("OperationImpl.fault_inside_soap_message", soapMessage.getQName()));

      //If there is no faultcode then what kind of fault is this
      QName faultCode = null;
      try {
         Elem faultcodeElem = faultElement.getChild(Fault.faultcodeName);
         // The faultcode text is a prefixed name such as soapenv:Server, resolved against the
         // namespaces in scope at that element into the QName compared below. A missing element or
         // a first child that is not text also lands in the catch.
         faultCode = NamespaceResolver.createQName(((Text) faultcodeElem.getChild(0)).getValue(), false, faultcodeElem);

      } catch (Exception e) {
         throw new JAXRPCException(WSMessages.getString("OperationImpl.faultCode_inside_soap_fault", faultElement.getQName()));
      }


      //If there is no faultstring then why is there a fault?
      String faultString = null;
      try {
         faultString = ((Text) (faultElement.getChild(Fault.faultstringName)).getChild(0)).getValue();

      } catch (Exception e) {
         throw new JAXRPCException(WSMessages.getString("OperationImpl.faultString_inside_soap_fault", faultElement.getQName()));

      }

      // Get the faultActor (optional)
      String faultActor = null;

      // faultactor is optional; when it is absent, faultActor stays null and is printed as "null".
      Elem faultActorElem = faultElement.getChild(Fault.faultactorName);
      // Setting faultactor.
      if (faultActorElem != null)
         faultActor = ((Text) faultActorElem.getChild(0)).getValue();

      // Get the detail information

      Elem detail = null;
      // The detail entry is the first child of detail for which isEmptyTextElem is false. This
      // skips text between elements and picks the first real entry.
      Elem detailElement = faultElement.getChild(Fault.detailName);
      if (detailElement != null && detailElement.getNbrChildren(true) > 0) {
         for (int i = 0, size = detailElement.getNbrChildren(); i < size; i++) {
            Elem kid = detailElement.getChild(i);
            if (!kid.isEmptyTextElem()) {
               detail = kid;
               break;
            }
         }
      }

      // Generate the SOAPFault details message
      StringWriter stringWriter = new StringWriter();
      // details is a multi-line text: a line "SOAPFault", then tab-indented faultCode, faultString
      // and faultActor lines, then "faultDetail:" followed by the detail XML when there is any.
      PrintWriter printWriter = new PrintWriter(stringWriter);
      printWriter.println("SOAPFault");
      printWriter.print("\tfaultCode: ");
      printWriter.println(faultCode);
      printWriter.print("\tfaultString: ");
      printWriter.println(faultString);
      printWriter.print("\tfaultActor: ");
      printWriter.println(faultActor);
      printWriter.println("\tfaultDetail: ");

      if (detail != null)
         try {
            printWriter.println(detail.toXMLString(false, false));
         } catch (SAXException se) {
            throw new JAXRPCException(WSMessages.getString("OperationImpl.problem_in_raiseSOAPFault"), se);
         }


      String details = stringWriter.getBuffer().toString();

      // Only the six standard codes are mapped here. A custom code such as a namespaced
      // app:Invalid falls through to the detail handling below.
      if (faultCode.equals(FAULT_CODE_RECEIVER) || faultCode.equals(FAULT_CODE_SERVER))
         throw new JAXRPCException(faultString, new ServerException(details));
      else if (faultCode.equals(FAULT_CODE_DATAENCODINGUNKNOWN))
         throw new JAXRPCException(faultString, new MarshalException(details));
      else if (faultCode.equals(FAULT_CODE_VERSIONMISMATCH) || faultCode.equals(FAULT_CODE_MUSTUNDERSTAND) ||
            faultCode.equals(FAULT_CODE_SENDER))
         throw new JAXRPCException(faultString, new RemoteException(details));

      // If a fault occurs and has a detail entry then throw a FaultDetailException
      // with the detailname and the corresponding java object (unmarshalled from
      // the DetailEntry)

      Object detailobj = null;
      // The handler is asked for a description of the entry by its name. The entry is decoded with
      // detailElement as parent, so it is found by that name. No handler, no entry, an unknown
      // name or a decoding error all end in a RemoteException cause.
      if (_faultDetailHandler != null) {

         if (detail != null) {

            Element faultelem = _faultDetailHandler.handleFault(detail.qName);
            if (faultelem != null) {
               // Unmarshall DetailEntry into a java object
               try {
                  detailobj = decodeElement(faultelem, detailElement);
               } catch (Exception e) {
                  throw new JAXRPCException(faultString, new RemoteException(details));
               }

               FaultDetailException fde
                  = new FaultDetailException(detail.getQName(), detailobj);
               if (fde != null)
                  throw fde;
            } else {
               throw new JAXRPCException(faultString, new RemoteException(details));
            }
         } else {
            throw new JAXRPCException(faultString, new RemoteException(details));
         }
      } else {
         throw new JAXRPCException(faultString, new RemoteException(details));
      }

      throw new JAXRPCException(WSMessages.getString("OperationImpl.problem_in_raiseSOAPFault"));
   }

   /**
    * A null value always passes, because callers deal with nulls through the nil checks. A
    * mismatch, for example a String where Integer was expected, throws a message naming both
    * classes.
    */
   private void checkType(Object value, Class expectedClass) throws JAXRPCException {
      if (value == null)
         return;

      if (!expectedClass.isInstance(value))
         throw new JAXRPCException(
            WSMessages.getString(
               "OperationImpl.expected", new String[]{expectedClass.getName(), value.getClass().getName()}));
   }

   /**
    * Called whenever a null entry or an xsi:nil element is met. It allows them only for nillable
    * elements.
    */
   public void checkNillable(Element element) throws JAXRPCException {
      if (!element.isNillable)
         throw new JAXRPCException(WSMessages.getString("OperationImpl.null_or_xsi_nil"));
   }

   /**
    * Counts parent's children that are not Text and have exactly the given QName. A parent without
    * children gives 0.
    */
   protected int getArraySize(Elem parent, QName name) throws JAXRPCException {
      int length = 0;
      Enumeration e = parent.getChildren();
      if (e == null) return 0;

      while (e.hasMoreElements()) {
         Elem elem = (Elem) e.nextElement();

         if (isArrayElement(elem, name))
            length++;
      }
      return length;
   }

   /**
    * The match uses QName.equals, so both the namespace URI and the local part must agree. For
    * example, {urn:a}item does not match an item element in no namespace.
    */
   protected boolean isArrayElement(Elem elem, QName name) {
      if (elem instanceof Text)
         return false;
      if (!name.equals(elem.getQName()))
         return false;
      return true;
   }

   /**
    * With minOccurs 1 and maxOccurs 3, sizes 1 to 3 pass while 0 and 4 throw. UNBOUNDED removes
    * the upper limit, but the lower one still applies.
    */
   void checkMinMaxOccurs(int vectsize, Element element) {
      if (vectsize < element.minOccurs
            || (element.maxOccurs != Element.UNBOUNDED && vectsize > element.maxOccurs))
         throw new JAXRPCException(WSMessages.getString("OperationImpl.minOccurs_maxOccurs_violation"));
   }

}
