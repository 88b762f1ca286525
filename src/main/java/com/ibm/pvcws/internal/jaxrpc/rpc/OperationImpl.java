package com.ibm.pvcws.internal.jaxrpc.rpc;

import com.ibm.pvcws.internal.jaxp.namespace.NSDecl;
import com.ibm.pvcws.internal.jaxp.namespace.NamespaceResolver;
import com.ibm.pvcws.internal.jaxp.util.Attribute;
import com.ibm.pvcws.internal.jaxrpc.encoding.Base64;
import com.ibm.pvcws.internal.jaxrpc.encoding.PrimitiveSerializer;
import com.ibm.pvcws.internal.jaxrpc.exception.InvalidQNameException;
import com.ibm.pvcws.internal.jaxrpc.exception.SOAPException;
import com.ibm.pvcws.internal.jaxrpc.exception.WSBaseFaultException;
import com.ibm.pvcws.internal.jaxrpc.net.Cookies;
import com.ibm.pvcws.internal.jaxrpc.net.EndpointTransport;
import com.ibm.pvcws.internal.jaxrpc.net.URL;
import com.ibm.pvcws.internal.jaxrpc.net.URLConnectionEndpointTransport;
import com.ibm.pvcws.internal.jaxrpc.security.MessageContext;
import com.ibm.pvcws.internal.jaxrpc.security.MessageHandler;
import com.ibm.pvcws.internal.jaxrpc.soap.Body;
import com.ibm.pvcws.internal.jaxrpc.soap.Elem;
import com.ibm.pvcws.internal.jaxrpc.soap.Envelope;
import com.ibm.pvcws.internal.jaxrpc.soap.Fault;
import com.ibm.pvcws.internal.jaxrpc.soap.Header;
import com.ibm.pvcws.internal.jaxrpc.soap.Message;
import com.ibm.pvcws.internal.jaxrpc.soap.Text;
import com.ibm.pvcws.internal.jaxrpc.soap.sax.MessageContentHandler;
import com.ibm.pvcws.internal.trace.Logger;
import com.ibm.pvcws.internal.trace.Messages;
import com.ibm.pvcws.internal.trace.Tracer;
import com.ibm.pvcws.internal.util.QNameValidator;
import com.ibm.pvcws.soap.handler.Handler;
import com.ibm.pvcws.soap.handler.HandlerFactory;
import com.ibm.pvcws.soap.handler.HandlerFactoryImpl;

import java.io.IOException;
import java.rmi.MarshalException;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.xml.rpc.ComplexType;
import javax.microedition.xml.rpc.Element;
import javax.microedition.xml.rpc.FaultDetailException;
import javax.microedition.xml.rpc.FaultDetailHandler;
import javax.microedition.xml.rpc.Operation;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Client-side Operation whose request is described by _input and whose reply is described by
 * _output. Each Element carries a content-type code, array, optional and nillable flags, and min
 * and max occurrence counts, and the encode and decode paths below act on these flags.
 */
public class OperationImpl extends Operation {
	
	/**
	 * Class objects used by checkType to test argument values before they are cast. The static
	 * block fills them in, so no code here looks a class up by name while encoding.
	 */
	protected static Class ObjectArray = null;
	protected static Class BooleanClass = null ;
	protected static Class booleanArray;
	protected static Class ByteClass = null;
	protected static Class byteArray;
	protected static Class ShortClass = null;
	protected static Class shortArray;
	protected static Class IntegerClass = null;
	protected static Class intArray;
	protected static Class LongClass = null;
	protected static Class longArray;
	protected static Class FloatClass = null;
	protected static Class floatArray;
	protected static Class DoubleClass = null;
	protected static Class doubleArray;
	protected static Class StringClass = null;
	protected static Class ComplexTypeClass = null;
	
	static{
		// All assignments share one try block, so if any Class.forName call fails, that field and
		// every field assigned after it keep their default null.
		try {
			// Each array class is taken from an empty array instance, which gives the runtime
			// class of Object[], boolean[] and the other primitive arrays without parsing a class
			// name.
			ObjectArray = (new Object[0]).getClass();
			BooleanClass = Class.forName("java.lang.Boolean");
			booleanArray = (new boolean[0]).getClass();  
			ByteClass = Class.forName("java.lang.Byte");
			byteArray = (new byte[0]).getClass();
			ShortClass = Class.forName("java.lang.Short");
			shortArray = (new short[0]).getClass();
			IntegerClass = Class.forName("java.lang.Integer");
			intArray = (new int[0]).getClass();
			LongClass = Class.forName("java.lang.Long");
			longArray = (new long[0]).getClass();
			FloatClass = Class.forName("java.lang.Float");
			floatArray = (new float[0]).getClass();
			DoubleClass = Class.forName("java.lang.Double");
			doubleArray = (new double[0]).getClass();
			StringClass = Class.forName("java.lang.String");
			ComplexTypeClass = Class.forName("javax.microedition.xml.rpc.ComplexType");
		} catch (Exception e) {
			// classes that cannot be loaded stay null
		}
	}
    /**
     * Holds only the keys that setProperty accepts, each mapped to a String value. getProperty
     * returns null for a key that was never set.
     */
    protected Hashtable _properties = new Hashtable();
    /**
     * Describes the single request argument. encodeOperation writes it directly under the SOAP
     * Body, and a null description produces an empty Body.
     */
    protected Element _input;
    /**
     * Describes the reply value. When it is null, decodeOperation returns null without looking at
     * the reply body.
     */
    protected Element _output;
    /**
     * Maps the qualified name of a fault detail element to the Element used to decode it. When it
     * is null, every application-level fault ends as a JAXRPCException instead of a
     * FaultDetailException.
     */
    protected FaultDetailHandler _faultDetailHandler;
    /**
     * In foundation mode invoke replaces this on every call and closes it in its finally block.
     * Otherwise it is opened on the first call and reused, so a later change to the endpoint
     * address property is not picked up while it exists.
     */
    protected EndpointTransport connection = null;
    /**
     * URL of the current endpoint. Besides creating the transport, invoke uses it to look up
     * cookies when session maintenance is on.
     */
    private URL endpointAddress = null;
    // Message Security declarations
    protected boolean _wssRequired = false;
    /**
     * Message-security processing in invoke runs only when _wssRequired is true and this handler
     * has been loaded. The two are set independently: _wssRequired by the extension config key,
     * and the handler by either handler key.
     */
    protected MessageHandler _wssHandler = null;
    /**
     * Class name of the last handler that loaded successfully. setProperty falls back to this name
     * when a newly requested class cannot be loaded.
     */
    protected String _wssHandlerPath = null;
    /**
     * The four config keys are stored in _properties and copied into the MessageContext before the
     * security handler runs on the request.
     */
    protected static final String WSSCONFIG_EXT = "com.ibm.pvcws.wss.config.ext";
    protected static final String WSSCONFIG_BND = "com.ibm.pvcws.wss.config.bnd";
    protected static final String WSSCONFIG_SDESC = "com.ibm.pvcws.wss.config.sdesc";
    protected static final String WSSCONFIG_SPORT = "com.ibm.pvcws.wss.config.sport";
    /**
     * Both handler keys are handled the same way. Their value is a class name that is loaded at
     * once, and it is not stored in _properties.
     */
    protected static final String WSSCONFIG_MSG_HANDLER_OLD = "com.ibm.pvcws.jaxrpc.msg.handler";
    protected static final String WSSCONFIG_MSG_HANDLER = "com.ibm.pvcws.jaxrpc.soap.handler";
    /**
     * raiseSOAPFault compares the reply's fault code with these names using QName equality, which
     * checks the namespace and the local part exactly, including letter case. Receiver and Server
     * map to ServerException, DataEncodingUnknown maps to MarshalException, and the other three
     * map to RemoteException.
     */
    protected final static QName FAULT_CODE_RECEIVER = new QName("http://schemas.xmlsoap.org/soap/envelope/","Receiver");
    protected final static QName FAULT_CODE_SERVER = new QName("http://schemas.xmlsoap.org/soap/envelope/","Server");
    protected final static QName FAULT_CODE_DATAENCODINGUNKNOWN = new QName("http://schemas.xmlsoap.org/soap/envelope/","DataEncodingUnknown");
    protected final static QName FAULT_CODE_VERSIONMISMATCH = new QName("http://schemas.xmlsoap.org/soap/envelope/","versionmismatch");
    protected final static QName FAULT_CODE_MUSTUNDERSTAND = new QName("http://schemas.xmlsoap.org/soap/envelope/","mustunderstand");
    protected final static QName FAULT_CODE_SENDER = new QName("http://schemas.xmlsoap.org/soap/envelope/","sender");
    /**
     * encodeNil writes this attribute with the value "true". The decoders only test whether the
     * attribute is present and never read its value.
     */
    protected final static QName XSI_NIL = new QName("http://www.w3.org/2001/XMLSchema-instance", "nil");

	public Element getInputElement() {
		return _input;
	}
	public Element getOutputElement() {
		return _output;
	}

    /**
     * Stores the request and reply descriptions and the fault handler. The name argument is passed
     * to the constructor but is not kept in any field here, and the property table starts empty.
     */
    public OperationImpl(QName name, Element input, Element output, FaultDetailHandler faultDetailHandler) {
        _input = input;
        _output = output;
        _faultDetailHandler = faultDetailHandler;
    }
    
    /**
     * return property for the specified key
     * 
     * @param String name property name
     * @return String
     */
    public String getProperty(String name) {
        // The cast cannot fail because setProperty stores only String values. A key that was never
        // set, or one that setProperty rejects, gives null.
        return (String) _properties.get(name);
    }
	/**
	* Set property for the specified key name.
	* 
	* @param String name property name
	* @param String value property value
	* 
	* @exception IllegalArgumentException thrown if
	* named property is not supported
	* @exception JAXRPCException thrown if the message handler class
	* cannot be loaded
	*/
	@Override
	public void setProperty(String name, String value)
		throws IllegalArgumentException {
		// Setting the extension config also turns message security on. It cannot be turned off
		// again, because no code here ever resets _wssRequired to false.
		if (WSSCONFIG_EXT.equals(name)) {
			_properties.put(name,value);
			_wssRequired=true;
			return;			
		}else if (WSSCONFIG_BND.equals(name)
			|| WSSCONFIG_SDESC.equals(name)
			|| WSSCONFIG_SPORT.equals(name)) {
			_properties.put(name, value);
			return;
		} else if (WSSCONFIG_MSG_HANDLER_OLD.equals(name) || WSSCONFIG_MSG_HANDLER.equals(name)) {
			try {
				_wssHandler = (MessageHandler) Class.forName(value).newInstance();
				_wssHandlerPath = value;
			} catch (Exception e) {
				// A failed load throws if no handler has loaded yet, or if the same class name
				// failed again. Otherwise the handler is rebuilt from the previously loaded class
				// through the system class loader. For example, if "A" loads and a later call with
				// "B" fails, a new "A" instance is used, _wssHandlerPath stays "A", and no
				// exception reaches the caller.
				if(_wssHandlerPath==null || _wssHandlerPath.equals(value)){
					throw new JAXRPCException(e);
					}
				else{
					try {
						_wssHandler = (MessageHandler) Class.forName(_wssHandlerPath, true, ClassLoader.getSystemClassLoader()).newInstance();
					}catch (Exception ex) {
						throw new JAXRPCException(ex);
					}
				}
			}
			return;
		} else if(name!=null && 
			      (name.equals("javax.xml.rpc.security.auth.username")
			   || name.equals("javax.xml.rpc.security.auth.password")
			   || name.equals("javax.xml.rpc.service.endpoint.address")
			   || name.equals("javax.xml.rpc.session.maintain")
			   || name.equals("javax.xml.rpc.soap.http.soapaction.uri")
			   || name.equals("BYTE_ARRAY_ENCODING")
			   || name.equals("KEY_VAL_FULLY_QUALIFIED")
			   || name.equals("WSDL_STYLE")      
			   || name.equals(RESPONSE_TIMEOUT_PROPERTY))) {
				// These standard and library-specific keys are stored as given. The endpoint
				// address is not parsed here; openConnection parses it on the next call that opens
				// a connection.
				_properties.put(name, value);
		}else{
			// Any other name, including null, is rejected, and the property table is left
			// unchanged.
			throw new IllegalArgumentException(
				Messages.getString("2018", (Object)name));
		}
	}
    /* Open the communication connection with the SSLsocket factory specified
     * @param socket factory
    */
		
    public void openConnection(SSLSocketFactory factory) throws JAXRPCException{
             // Parses the endpoint address property into a URL, obtains a transport from it, and
             // installs the given SSL socket factory. Any exception on the way, such as a
             // malformed or unset address, is rethrown wrapped in a JAXRPCException.
             Tracer.log(4, "OperationalImpl:Opening connection socket factory");
             String sEndpointAddress = getProperty("javax.xml.rpc.service.endpoint.address");
             try{
		    endpointAddress = new URL(sEndpointAddress);
		    connection = endpointAddress.getEndpointTransport();
	            connection.setSSLSocketFactory(factory);
			}
 		catch (Exception e) {
			throw new JAXRPCException(e);
			}
    }
    
    /* Open the communication connection with out the socket factory specified
    */
    public void openConnection() throws JAXRPCException{
            // Same as the overload that takes a factory, except that no socket factory is set on
            // the new transport. invoke calls this version in foundation mode on every call.
            Tracer.log(4, "OperationalImpl:Opening connection with out socket factory");
            String sEndpointAddress = getProperty("javax.xml.rpc.service.endpoint.address");
            try{
		    endpointAddress = new URL(sEndpointAddress);
		    connection = endpointAddress.getEndpointTransport();
	    }

		catch (Exception e) {
			throw new JAXRPCException(e);
			}
    }
	protected static final String SOAPACTION_URI_PROPERTY =
		"javax.xml.rpc.soap.http.soapaction.uri";
	protected static final String OUTBOUND_CONTEXT_KEY = "com.ibm.tic.wsaimpl.wsaddressing.InboundContext";
    /**
      * Property key for the read timeout applied to the connection.
      *
      */
    public static final String RESPONSE_TIMEOUT_PROPERTY = "response_timeout";
    
    /**
     * Evaluated once, when the object is constructed. It is true unless the system property
     * com.ibm.pvcws.http.keepconnection is exactly "true". Besides the connection lifetime, it
     * changes how optional nulls, empty string arrays and scalar bytes are encoded or decoded.
     */
    private boolean foundation = isFoundationProfile();
	   
    /**
     * Assigns the field as a side effect and also returns the value. The field initializer then
     * stores the same value again.
     */
    private boolean isFoundationProfile(){
	foundation = true;
	String keepConnection = System.getProperty("com.ibm.pvcws.http.keepconnection");
	if(keepConnection != null)
		if(keepConnection.equals("true"))
			foundation = false;
	
	return foundation;
    }
	/**
	 * invoke the operation
	 *
	 * @param Object obj1 the value to send as argument
	 *
	 * @return Object returns the service result
	 *
	 * @exception JAXRPCException thrown if there is a problem in sending the 
	 * arguments and/or for receiving the response
	 */
	@Override
	public Object invoke(Object arg1) throws JAXRPCException {
		 Tracer.log(4, "OperationalImpl:Entering invoke method");
		String userName = null;
		String password = null;
		boolean sessionMaintenance = false;
		String soapaction = null;
		
		try {
			
			// The properties are read again on every call, so values changed with setProperty
			// between calls take effect on the next invoke.
			userName = getProperty("javax.xml.rpc.security.auth.username");
			password = getProperty("javax.xml.rpc.security.auth.password");
			// Only the exact string "true" turns session maintenance on. A null value or "TRUE"
			// leaves it off.
			sessionMaintenance = "true".equals(getProperty("javax.xml.rpc.session.maintain"));
			soapaction = getProperty(SOAPACTION_URI_PROPERTY);
			// Get an soap message representation of the operation and arguments.
			Message message = encodeOperation(arg1);
			if (Logger.isLoggable(4)) {
				Logger.log(4, Messages.getString("10103"));
				Logger.log(4, "\r\n" + message.getEnvelope().toXMLString(true));
			}
			// handle outbound wss message security
			MessageContext msgContext = null;
			// The security context is the thread's current MessageContext if there is one, or a
			// new one otherwise. The same msgContext object is used again for the response phase
			// below, where its request flag is set to false.
			if (_wssRequired && null != _wssHandler) {
				msgContext = MessageContext.getCurrentThreadsContext();
				if (msgContext == null) {
					msgContext = MessageContext.getInstance();
                }
				String wssExt = getProperty(WSSCONFIG_EXT);
				if (wssExt != null) {
					 msgContext.setProperty(WSSCONFIG_EXT, wssExt);
				}
				String wssBnd = getProperty(WSSCONFIG_BND);
				if (wssBnd != null) {
					 msgContext.setProperty(WSSCONFIG_BND, wssBnd);
				}
				String wssSdesc = getProperty(WSSCONFIG_SDESC);
				if (wssSdesc != null) {
					 msgContext.setProperty(WSSCONFIG_SDESC, wssSdesc);
				}
				String wssSport = getProperty(WSSCONFIG_SPORT);
				if (wssSport != null) {
					 msgContext.setProperty(WSSCONFIG_SPORT, wssSport);
				}
				// Only config values that were set are copied, so any value the context already
				// held under a key that was not set stays in place.
				msgContext.setMessage(message);
				msgContext.setRequest(true);
				_wssHandler.request(msgContext);
				
			}

			// handle client  handlers
            MessageContext handlerContext = MessageContext.getCurrentThreadsContext();

            // Client handlers run only when the calling thread has a current MessageContext. A
            // Header is inserted as the first Envelope child so that handlers always find one to
            // write into.
            if (handlerContext != null) {
                Envelope env = message.getEnvelope();
                if ( env.getHeader() == null) {
                    env.insertChildAt( new Header(env, null), 0);
                }
                
                handlerContext.setMessage(message);
                
                if (soapaction != null) {
                    handlerContext.setProperty(SOAPACTION_URI_PROPERTY, soapaction);
                   }

                
                // CLIENT_HANDLER_LIST holds handler names as Strings. Each name is resolved
                // through the handler factory, and the handlers run in list order; a name that
                // resolves to null is skipped.
                ArrayList chains = (ArrayList)handlerContext.getProperty("CLIENT_HANDLER_LIST");
                if (chains != null)  {

                    HandlerFactory factory = HandlerFactoryImpl.getHandlerFactory();
                	Handler[] handlers = null;
                    for (int i=0; i < chains.size(); i++) {
                        Handler handler = factory.getHandler((String)chains.get(i));
                        if (handler != null) {
                        	handler.handleRequest(handlerContext);
                        }
                        
                    }
                }
                // The message is read back from the context, so a message that a handler replaced
                // or changed is the one that gets sent.
                message = handlerContext.getMessage();
            }
			
			// Send the message to the service  and get back a result.
			String requestMessageStr = message.getEnvelope().toXMLString(false);
			if (Logger.isLoggable(4)) {
				Logger.log(4, Messages.getString("10098"));
				Logger.log(4, "\r\n" + message.getEnvelope().toXMLString(true));
			}
            
             // In foundation mode a new connection is opened on every call and closed in the
             // finally block. Otherwise a connection is opened once, with no socket factory, and
             // reused on later calls.
             if(foundation)
	   	   openConnection();
	    else{
	            if(connection==null)
	    	       openConnection(null);
             }               
			
			try {
				// Reads the raw table entry. Any failure, such as a NumberFormatException for a
				// value like "abc", is swallowed so that the call still proceeds.
				String to = (String) _properties.get(RESPONSE_TIMEOUT_PROPERTY);
				if (to!=null)
					connection.setReadTimeout(new Integer(to));
			} catch (Exception e) {
				// continue on
			}
			// Headers are added on each call, including on a reused connection. What
			// addRequestHeader does with a header that was already set depends on the transport
			// class.
			connection.addRequestHeader("Content-Type", "text/xml");
			connection.setUserPasswd(userName, password);
			
			// The SOAPAction value is wrapped in double quotes, so "urn:op" is sent as
			// "\"urn:op\"". When no action is set, the header is sent with an empty value.
			connection.addRequestHeader("SOAPAction", soapaction != null ? "\"" + soapaction + "\"" : "");
            
            // Expired cookies are purged first, then the stored cookies for this endpoint are sent
            // as one Cookie header. When none are stored, no Cookie header is added.
            if (sessionMaintenance) {
                Cookies.purge();
                String cookieHeader = Cookies.get(endpointAddress);
                if (cookieHeader != null) {
                    connection.addRequestHeader("Cookie", cookieHeader);
                }
            }
            
            String returnMessageStr= null;
            byte[] connResponse = null;
            try {
            	// The request is trimmed and encoded as UTF-8. An IOException from the transport
            	// becomes a JAXRPCException whose cause is a MarshalException.
            	connResponse = connection.makeRequest(requestMessageStr.trim().getBytes("UTF8"));
            }
            catch (IOException ioe) {
            	throw new JAXRPCException(ioe.getMessage(),
            		new MarshalException(ioe.getMessage(), ioe));
            }

            String covertMe = "utf-8";

            // The reply is decoded as UTF-8 whatever charset the server declares. This string is
            // used only for logging and error text; the parser below works on the raw bytes.
            returnMessageStr = new String(connResponse, covertMe);
             // A normal status and a server-error status are both accepted, because a server error
             // is expected to carry a SOAP fault. Any other status throws at once with the reply
             // text, and its cause is a ServerException.
             if (connection.isOK() || connection.isServerError()) {
          	   
				 if (Logger.isLoggable(4)) {
						Logger.log(4, Messages.getString("2020"));
						Logger.log(4, "\n" + returnMessageStr);
				}
           

            } else {
                throw new JAXRPCException(Messages.getString("2019") + ": " + returnMessageStr,
                                          new ServerException(Messages.getString("2019")));
            }
            Message returnMessage = null;
            // The reply is parsed from the original bytes, using the same charset name that was
            // used for the log string.
            returnMessage = com.ibm.pvcws.internal.jaxrpc.soap.sax.MessageContentHandler.parse(connResponse, covertMe);
			if (Logger.isLoggable(4)) {
				Logger.log(4, Messages.getString("10099"));
				Logger.log(4, "\r\n" + returnMessage.getEnvelope().toXMLString(true));
			}
            
            // Response handlers run only when the thread has a current MessageContext. If the
            // reply Body contains a Fault child, each resolved handler gets handleFault; otherwise
            // each gets handleResponse. A name that does not resolve is only traced.
            MessageContext responseContext = MessageContext.getCurrentThreadsContext();
            if (responseContext  != null) {
                responseContext.setMessage(returnMessage);
    
                    // This checks for a Fault directly under the Body. Response handlers run
                    // before any fault exception is raised.
                    Elem faultDetail = returnMessage.getBody().getChild(Message.faultName);
                    
                    ArrayList chains = (ArrayList)responseContext.getProperty("CLIENT_HANDLER_LIST");
                    if (chains != null) {
                        HandlerFactory factory = HandlerFactoryImpl.getHandlerFactory();
                        Handler handler = null;
                        for (int i=0; i < chains.size() ; i++) {
                            handler = factory.getHandler((String)chains.get(i));
                            if (faultDetail != null) {
                                if (handler != null) {
                                    handler.handleFault(responseContext);
                                }
                                else {
                                    Tracer.log(3, "may not be running in OSGI environment");    
                                }
                            }
                            else {
                                if (handler != null) {
                                    handler.handleResponse(responseContext);
                                }else {
                                    Tracer.log(3, "may not be running in OSGI environment");    
                                }
                            }
                        }
                    }
                }
                // raiseSOAPFault turns the fault reply into an exception, and every branch of it
                // throws. The server-error path therefore leaves invoke through the exception
                // mapping below.
                if(connection.isServerError()){
                	raiseSOAPFault(returnMessage);
                    invokeHandlersForFaults();
                }
			
			 // handle inbound wss message security
			if (_wssRequired && null != _wssHandler) {
				// Inbound security processing runs on the parsed reply, using the same context as
				// the outbound step with its request flag set to false. It runs before the reply
				// is decoded.
				msgContext.setMessage(returnMessage);
				msgContext.setRequest(false);
				_wssHandler.response(msgContext);
			}
 
			if (Logger.isLoggable(4)) {
				Logger.log(4, Messages.getString("10100"));
				Logger.log(4, "\r\n" + returnMessage.getEnvelope().toXMLString(true));
			}
             // Convert the service reply back to an application value.
            Object resultValue = decodeOperation(returnMessage);
           
			Tracer.log(4, "OperationalImpl:Exiting invoke method");
            return resultValue;
		
		} catch (JAXRPCException e) {
			// JAXRPCExceptions, including those raised for faults, pass through unchanged. In the
			// handlers below, SOAP, SAX and number-format errors are wrapped with a
			// MarshalException cause, and any other exception is wrapped directly.
			throw e;
		} catch (com.ibm.pvcws.internal.jaxrpc.exception.SOAPException e) {
			throw new JAXRPCException(new MarshalException(e.toString(), e.getCauseException()));
		} catch (SAXParseException e) {
			throw new JAXRPCException(new MarshalException(e.toString()));
		} catch (SAXException e) {
			throw new JAXRPCException(new MarshalException(e.toString()));
		}catch (NumberFormatException e) {
			throw new JAXRPCException(new MarshalException(e.toString()));
		}
		catch (Exception e){
			throw new JAXRPCException(e);
		} finally {
            // Foundation mode opened this connection for this call only, so it is closed here,
            // after a failure too.
            if(foundation){
            	// The close is done here so that a connection opened for a single call does not
            	// outlive a failure. In non-foundation mode the connection is kept open for the
            	// next invoke.
            	if(connection != null)
            		((URLConnectionEndpointTransport)connection).close();
        		
            }
		}
	}
	//Encode the operation in a soap message.
	protected Message encodeOperation(Object arg) throws IOException, JAXRPCException {

		// Builds the tree Message, then Envelope, then Body, and encodes the argument into the
		// Body. The message has no Header at this point.
		Tracer.log(4, "OperationalImpl: In encodeOperation()");

		try {

			// Each child is created with its parent passed to the constructor and then also added
			// through addChild. The encoders below follow the same pattern.
			Message message = new Message();
			Envelope envelope = new Envelope(message, null);
			message.addChild(envelope);
			Body body = new Body(envelope, null);
			envelope.addChild(body);	
			// The argument is written directly under the Body, so in wrapped style the top-level
			// Element is expected to describe the wrapper element itself.
			encodeElement(_input, arg, body);
			return message;
		
		} catch (JAXRPCException e) {
				throw e;
		} catch (IOException e) {
				throw e;
		}
	}

	protected void encodeElement(Element element, Object value, Elem wrapperElem) throws IOException, JAXRPCException {
		
		// When this is "byteUnbounded", a byte[] is written as one element per byte. Any other
		// value, or no value, writes the whole array as a single base64 text element.
		String byteArrayEnc = getProperty("BYTE_ARRAY_ENCODING");
		try{
			
			// A null description writes nothing. This is also what makes an operation without
			// input produce an empty Body.
			if (element==null) {
				return;
            }
			if (Tracer.isLoggable(4)) {
				Tracer.debug("OperationalImpl:Entering encodeElement method for: "+element.name.toString());
			}
            	

			// In foundation mode a null value is skipped only when the element is optional and not
			// nillable. In the other mode any optional null is skipped. For example, a null for an
			// optional nillable int in foundation mode goes on and is written as an xsi:nil
			// element.
			if(foundation){
				if (value==null && element.isOptional && !element.isNillable){
					return;
				}
			}else{
				if (value==null && element.isOptional) {
					return;
				}
			}
			// In both modes, a null complex-type value that is both nillable and optional is left
			// out instead of being written as nil.
			if ( element.isNillable && value == null && element.contentType.value == 8 && element.isOptional) {
				return;
			}
			// A null that reaches this point must be nillable, or a JAXRPCException is thrown. A
			// nillable null is written as an element carrying only the xsi:nil attribute.
			checkNillable(element, value);
			if (value==null) {
				encodeNil(element.name, wrapperElem);
				return;
			}
			MessageContext msgContext = MessageContext.getCurrentThreadsContext();

			// The style comes from the operation property first, then from the thread's
			// MessageContext, and defaults to DOCUMENT_WRAP_STYLE. decodeElement resolves the
			// style the same way.
			String style = getProperty("WSDL_STYLE");
			if ((style == null) && (msgContext != null)){
				style = (String)msgContext.getProperty("WSDL_STYLE");
			}
			if (style == null){
				style = "DOCUMENT_WRAP_STYLE";
			}
			
			// In non-wrapped document style, a simple-type element that is not an array but
			// receives an Object[] is encoded from that array's first entry.
			if (style.equalsIgnoreCase("DOCUMENT_NON_WRAP_STYLE") && (element.contentType.value < 8)) {
				//check if it is array
				if (value instanceof Object[] && !element.isArray) {
					value = ((Object[])value)[0];
				}
			}
           
			// Codes 0 to 7 are simple types, 8 is a complex type, and any other code is a raw
			// element. For arrays, each item becomes a separate sibling element with the same
			// name, not a child of one container element.
			switch(element.contentType.value){
				// boolean
				case (0):
					Tracer.debug("OperationalImpl:Encoding boolean");
					// A nillable array must be an Object[] of Boolean objects, and null entries
					// become nil elements. A non-nillable array must be a primitive boolean[], and
					// it gets no nil handling and no occurrence check. For example, {TRUE, null}
					// writes <n>true</n><n xsi:nil="true"/>.
					if(element.isArray){
						if(element.isNillable){
							checkType(value, ObjectArray);
							Object[] array = (Object[])value;
							// An empty array still writes one nil element before the occurrence
							// check. For a one-null array, a warning is logged and the loop below
							// writes the nil element.
							if (array.length==0){
								encodeNil(element.name, wrapperElem);
							}else{
								if (array.length==1 && array[0]==null) {
									Logger.log(2, Messages.getString(Messages.getString("9382", element.name)));
								}
								}
							checkMinMaxOccurs(array.length, element);
							for (int i=0;i<array.length;i++){
								if (array[i] == null) {
									encodeNil(element.name, wrapperElem);
								} else {
									checkType(array[i], BooleanClass);
									encodeBoolean(element.name, ((Boolean)array[i]).booleanValue(), wrapperElem);
								}
							}
						}else{
							checkType(value, booleanArray);
							boolean[] array = (boolean[] )value;
							for (int i=0;i<array.length;i++){
								encodeBoolean(element.name, array[i], wrapperElem);
							}
						}
					}else{
						// checkType passes a value of the right class, so the cast to Boolean
						// cannot fail here.
						checkType(value, BooleanClass);
						boolean va = ((Boolean)value).booleanValue();
						encodeBoolean(element.name, va, wrapperElem);
					}
					break;
				// byte
				case (1):
					Tracer.debug("OperationalImpl:Encoding byte");
					// The nillable array case matches the boolean branch but uses Byte objects. A
					// non-nillable byte[] is written either as one element per byte or as one
					// base64 element, depending on BYTE_ARRAY_ENCODING.
					if(element.isArray){	
					if(element.isNillable){
							checkType(value, ObjectArray);
							Object[] array = (Object[])value;
							if (array.length==0){
								encodeNil(element.name, wrapperElem);
							}else{
								if (array.length==1 && array[0]==null) {
									Logger.log(2, Messages.getString(Messages.getString("9382", element.name)));
								}
							}
							checkMinMaxOccurs(array.length, element);
							for (int i=0;i<array.length;i++){
								if (array[i] == null) {
									encodeNil(element.name, wrapperElem);
								} else {
									checkType(array[i], ByteClass);
									encodeByte(element.name, ((Byte)array[i]).byteValue(), wrapperElem);
								}
							}
						}else{
							checkType(value, byteArray);
							byte[] byteArray = (byte[]) value;
							// With "byteUnbounded", the array {1,2,3} becomes three sibling
							// elements holding 1, 2 and 3.
							if (byteArrayEnc != null && byteArrayEnc.equals("byteUnbounded")){
								 for(int i=0;i<byteArray.length;i++){ 	
									encodeByte(element.name, byteArray[i], wrapperElem);
								}
							}else{
								byte[] encodedByteArray = Base64.encode(byteArray);
								Elem byteElem = new Elem(element.name, wrapperElem);
								wrapperElem.addChild(byteElem);
								byteElem.addChild(new Text(new String(encodedByteArray), wrapperElem));
							}
						}
					}else if (value instanceof byte[]){
						// A byte[] given for a non-array byte element is also written as one
						// base64 element, so a scalar byte element can carry binary data.
						byte[] encodedByteArray = Base64.encode((byte[]) value);
						Elem byteElem = new Elem(element.name, wrapperElem);
						wrapperElem.addChild(byteElem);
						byteElem.addChild(new Text(new String(encodedByteArray), wrapperElem));	
					}else{ 
						checkType(value, ByteClass);
						byte bv = ((Byte)value).byteValue();
						encodeByte(element.name, bv, wrapperElem);
					}
					break;
				// short
				case (2):
					Tracer.debug("OperationalImpl:Encoding short");
					// Works like the boolean branch, with Short objects in the nillable case and
					// short[] otherwise.
					if(element.isArray){
						if(element.isNillable){
							checkType(value, ObjectArray);
							Object[] array = (Object[])value;
							if (array.length==0){
								encodeNil(element.name, wrapperElem);
							}else{
								if (array.length==1 && array[0]==null) {
									Logger.log(2, Messages.getString(Messages.getString("9382", element.name)));
								}
							}
							checkMinMaxOccurs(array.length, element);
							for (int i=0;i<array.length;i++){
								if (array[i] == null) {
									encodeNil(element.name, wrapperElem);
								} else {
									checkType(array[i], ShortClass);
									encodeShort(element.name, ((Short)array[i]).shortValue(), wrapperElem);
								}
							}
						}else{
							checkType(value, shortArray);
							short[] array = (short[] )value;
							for (int i=0;i<array.length;i++){
								encodeShort(element.name, array[i], wrapperElem);
							}
						}
					}else{
						checkType(value, ShortClass);
						encodeShort(element.name, ((Short)value).shortValue(), wrapperElem);
					}
					break;
				// int
				case (3):
					Tracer.debug("OperationalImpl:Encoding int");
					// Works like the boolean branch, with Integer objects in the nillable case and
					// int[] otherwise.
					if(element.isArray){
						if(element.isNillable){
							checkType(value, ObjectArray);
							Object[] array = (Object[])value;
							if (array.length==0){
								encodeNil(element.name, wrapperElem);
							}else{
								if (array.length==1 && array[0]==null) {
									Logger.log(2, Messages.getString(Messages.getString("9382", element.name)));
								}
							}
							checkMinMaxOccurs(array.length, element);
							for (int i=0;i<array.length;i++){
								if (array[i] == null) {
									encodeNil(element.name, wrapperElem);
								} else {
									checkType(array[i], IntegerClass);
									encodeInt(element.name, ((Integer)array[i]).intValue(), wrapperElem);
								}
							}
						}else{
							checkType(value, intArray);
							int[] array = (int[] )value;
							for (int i=0;i<array.length;i++){
								encodeInt(element.name, array[i], wrapperElem);
							}
						}
					}else{
						checkType(value, IntegerClass);
						encodeInt(element.name, ((Integer)value).intValue(), wrapperElem);
					}
					break;
				// long
				case (4):
					Tracer.debug("OperationalImpl:Encoding long");
					// Works like the boolean branch, with Long objects in the nillable case and
					// long[] otherwise.
					if(element.isArray){
						if(element.isNillable){
							checkType(value, ObjectArray);
							Object[] array = (Object[])value;
							if (array.length==0){
								encodeNil(element.name, wrapperElem);
							}else{
								if (array.length==1 && array[0]==null) {
									Logger.log(2, Messages.getString(Messages.getString("9382", element.name)));
								}
							}
							checkMinMaxOccurs(array.length, element);
							for (int i=0;i<array.length;i++){
								if (array[i] == null) {
									encodeNil(element.name, wrapperElem);
								} else {
									checkType(array[i], LongClass);
									encodeLong(element.name, ((Long)array[i]).longValue(), wrapperElem);
								}
							}
						}else{
							checkType(value, longArray);
							long[] array = (long[] )value;
							for (int i=0;i<array.length;i++){
								encodeLong(element.name, array[i], wrapperElem);
							}
						}
					}else{
						checkType(value, LongClass);
						encodeLong(element.name, ((Long)value).longValue(), wrapperElem);
					}
					break;
				// float
				case (5):
					Tracer.debug("OperationalImpl:Encoding float");
					// Works like the boolean branch, with Float objects or float[]. Infinities are
					// written through encodeString as "INF" and "-INF", because String.valueOf
					// would produce "Infinity". NaN goes through encodeFloat, and String.valueOf
					// writes it as "NaN".
					if(element.isArray){
						if(element.isNillable){
							checkType(value, ObjectArray);
							Object[] array = (Object[])value;
							if (array.length==0){
								encodeNil(element.name, wrapperElem);
							}else{
								if (array.length==1 && array[0]==null) {
									Logger.log(2, Messages.getString(Messages.getString("9382", element.name)));
								}
							}
							checkMinMaxOccurs(array.length, element);
							for (int i=0;i<array.length;i++){
								if (array[i] == null) {
									encodeNil(element.name, wrapperElem);
								} else {
									checkType(array[i], FloatClass);
									// The NEGATIVE_INFINITY comparison runs first. Comparing with
									// == finds the exact infinity value and is false for NaN.
									if(((Float)array[i]).floatValue()== Float.NEGATIVE_INFINITY){
										encodeString(element.name, "-INF", wrapperElem);
									}else if(((Float)array[i]).floatValue()== Float.POSITIVE_INFINITY){
										encodeString(element.name, "INF", wrapperElem);
									}else{
										encodeFloat(element.name, ((Float)array[i]).floatValue(), wrapperElem);
									}
								}
							}
						}else{
							checkType(value, floatArray);
							float[] array = (float[] )value;
							for (int i=0;i<array.length;i++){
								if(array[i] == Float.NEGATIVE_INFINITY)
									encodeString(element.name, "-INF", wrapperElem);
								else if(array[i] == Float.POSITIVE_INFINITY)
									encodeString(element.name, "INF", wrapperElem);
								else
								encodeFloat(element.name, array[i], wrapperElem);
							}
						}
					}else{
						checkType(value, FloatClass);
						if(((Float)value).floatValue()==Float.NEGATIVE_INFINITY){
							encodeString(element.name, "-INF", wrapperElem);							
						}else if(((Float)value).floatValue()==Float.POSITIVE_INFINITY){
							encodeString(element.name, "INF", wrapperElem);
						}else{
							encodeFloat(element.name, ((Float)value).floatValue(), wrapperElem);
						}
					}
					break;
				// double
				case (6):
					Tracer.debug("OperationalImpl:Encoding double");
					// Works like the float branch with Double and double[]. The same "INF" and
					// "-INF" mapping applies to each value.
					if(element.isArray){
						if(element.isNillable){
							checkType(value, ObjectArray);
							Object[] array = (Object[])value;
							if (array.length==0){
								encodeNil(element.name, wrapperElem);
							}else{
								if (array.length==1 && array[0]==null) {
									Logger.log(2, Messages.getString(Messages.getString("9382", element.name)));
								}
							}
							checkMinMaxOccurs(array.length, element);
							for (int i=0;i<array.length;i++){
								if (array[i] == null) {
									encodeNil(element.name, wrapperElem);
								} else {
									checkType(array[i], DoubleClass);
									if(((Double)array[i]).doubleValue()== Double.NEGATIVE_INFINITY){
										encodeString(element.name, "-INF", wrapperElem);
									}else if(((Double)array[i]).doubleValue()== Double.POSITIVE_INFINITY){
										encodeString(element.name, "INF", wrapperElem);
									}else{
										encodeDouble(element.name, ((Double)array[i]).doubleValue(), wrapperElem);
									}
								}
							}
						}else{
							checkType(value, doubleArray);
							double[] array = (double[] )value;
							for (int i=0;i<array.length;i++){
								if(array[i] == Double.NEGATIVE_INFINITY)
									encodeString(element.name, "-INF", wrapperElem);
								else if(array[i] == Double.POSITIVE_INFINITY)
									encodeString(element.name, "INF", wrapperElem);
								else
								encodeDouble(element.name, array[i], wrapperElem);
							}
						}
					}else{
						checkType(value, DoubleClass);
						if(((Double)value).doubleValue()==Double.NEGATIVE_INFINITY){
							encodeString(element.name, "-INF", wrapperElem);							
						}else if(((Double)value).doubleValue()==Double.POSITIVE_INFINITY){
							encodeString(element.name, "INF", wrapperElem);
						}else{
							encodeDouble(element.name, ((Double)value).doubleValue(), wrapperElem);
						}
					}
					break;
				// String
				case (7):
					Tracer.debug("OperationalImpl:Encoding string");
					
					// An ExtendedElement from either package carries a typeProxyValue: 10 for a
					// QName, 11 for an element and 20 for a date element. Any other value encodes
					// nothing for this element.
					if( (element instanceof com.ibm.pvcws.jaxrpc.rpc.ExtendedElement) ||
							(element instanceof ExtendedElement)){
						// Starts at -1 and is always overwritten, because one of the two
						// instanceof tests held for the code to get here.
						int typeProxyConstant = -1;
						if ((element instanceof com.ibm.pvcws.jaxrpc.rpc.ExtendedElement)) 
							typeProxyConstant = ((com.ibm.pvcws.jaxrpc.rpc.ExtendedElement) element).typeProxyValue;
						else
							typeProxyConstant = ((ExtendedElement) element).typeProxyValue;
						// QName proxy
						if (typeProxyConstant == 10) {
	
							// QName arrays get no checkType call, so a value that is not an
							// Object[] fails on the cast. An empty array writes one nil element,
							// and each null entry must be allowed by isNillable.
							if (element.isArray) {
								Object[] array = (Object[])value;
								if (array.length==0){
									encodeNil(element.name, wrapperElem);
								}
								checkMinMaxOccurs(array.length, element);
								for (int i=0;i<array.length;i++){
									if (array[i] == null) {
										checkNillable(element);
										encodeNil(element.name, wrapperElem);
									} else { 
										encodeQName(element.name, array[i], wrapperElem);
									}
								}
							}else {
								encodeQName(element.name, value, wrapperElem);
							}						
						// element proxy
						}else if (typeProxyConstant == 11) { 
							// Array entries for an element proxy are added to the wrapper as they
							// are, without an enclosing element named element.name. A scalar value
							// is wrapped in a new element with that name.
							if (element.isArray) {
								Object[] array = (Object[])value;
								if (array.length==0){
									encodeNil(element.name, wrapperElem);
								} else if (array.length==1 && array[0]==null) {
									Logger.log(2, Messages.getString(Messages.getString("9382", element.name)));
								}
								checkMinMaxOccurs(array.length, element);
								for (int i=0;i<array.length;i++){
									if (array[i] == null) {
										checkNillable(element);
										encodeNil(element.name, wrapperElem);
									} else { 
										encodeElemForArray(element.name, array[i], wrapperElem);
									}
								}
							} else {
								encodeElem(element.name, value, wrapperElem);
							}
						}				
						// date element proxy
						else if (typeProxyConstant == 20) {
							// Date element proxies differ from element proxies: each array entry
							// is wrapped in its own element named element.name.
							if (element.isArray) {
								Object[] array = (Object[])value;
								if (array.length==0){
									encodeNil(element.name, wrapperElem);
								} else if (array.length==1 && array[0]==null) {
									Logger.log(2, Messages.getString(Messages.getString("9382", element.name)));
								}
								checkMinMaxOccurs(array.length, element);
								for (int i=0;i<array.length;i++){
									if (array[i] == null) {
										checkNillable(element);
										encodeNil(element.name, wrapperElem);
									} else {
										encodeElem(element.name, array[i], wrapperElem);
									}
								}
							} else {
								encodeElem(element.name, value, wrapperElem);
							}
						}
					}else {
						// Plain string arrays write a nil element for an empty array only outside
						// foundation mode. In foundation mode an empty array writes nothing, and
						// the occurrence check may still reject it.
						if(element.isArray){
							checkType(value, ObjectArray);
							Object[] array = (Object[])value;
							if (!foundation) {
								if (array.length==0){
									encodeNil(element.name, wrapperElem);
								}else{
									if (array.length==1 && array[0]==null) {
										Logger.log(2, Messages.getString(Messages.getString("9382", element.name)));
									}
								}
							}
							// The occurrence check runs before any entry is encoded, so a count
							// outside minOccurs and maxOccurs fails before those entries are
							// written. In the empty-array case a nil element may already have been
							// written.
							checkMinMaxOccurs(array.length, element);
							for (int i=0;i<array.length;i++){
								if (array[i] == null) {
									checkNillable(element);
									encodeNil(element.name, wrapperElem);
								} else {
									checkType(array[i], StringClass);
									encodeString(element.name, (String)array[i], wrapperElem);
								}
							}
						}else{
							checkType(value, StringClass);
							encodeString(element.name, (String)value, wrapperElem);
						}
					}
					break;
				case (8):
					Tracer.debug("OperationalImpl:Encoding complex type");
					// A complex value must be an Object[] with one entry for each field, in the
					// order of contentType.elements. For an array, the value is an Object[] whose
					// entries are each such an Object[]. For example, fields (a int, b string)
					// with {5, "x"} write <n><a>5</a><b>x</b></n>.
					checkType(value, ObjectArray);
					checkType(element.contentType, ComplexTypeClass);
					Object[] array = (Object[])value;
					ComplexType contentType = (ComplexType) element.contentType;
					// Each non-null entry recurses through encodeComplexType, which calls
					// encodeElement for every field, so nested complex types to any depth go
					// through the same rules.
					if(element.isArray){
						if (array.length==0){
							encodeNil(element.name, wrapperElem);
						}else if (array.length==1 && array[0]==null) {
							Logger.log(2, Messages.getString(Messages.getString("9382", element.name)));
						}
						checkMinMaxOccurs(array.length, element);
						for (int i=0;i<array.length;i++){
							if (array[i] == null) {
								checkNillable(element);
								encodeNil(element.name, wrapperElem);
							} else {
								checkType(array[i], ObjectArray);
								try{
									encodeComplexType(element.name, contentType, (Object[])array[i], wrapperElem);
								} catch (JAXRPCException je) {
								    throw je;
								}
							}
						}
					}else{
						try{
							encodeComplexType(element.name, contentType, array, wrapperElem);
						} catch (JAXRPCException je) {
							throw je;
						}
					}
				break;
				// case for raw DOM Element
				default:
					// A raw element is written only when the value is an Elem, wrapped in an
					// element named element.name. Any other value is skipped without an error.
					if (value instanceof Elem) {
						encodeDOMElement(element.name, (Elem)value, wrapperElem);
					}
					break;
			}//end of switch
			if (Tracer.isLoggable(4)) {
				Tracer.debug("OperationalImpl:Exiting encodeElement for "+element.name.toString());
			}
		} catch (JAXRPCException e) {
			throw e;
		} catch (IOException e) {
			throw e;	
		}

	}
	
	/**
	 * Writes the text "prefix:local" and declares that prefix on the new element. An empty or
	 * missing prefix becomes "t1". For example, QName("urn:a", "x", "") writes <n
	 * xmlns:t1="urn:a">t1:x</n>. A value that is not a QName fails on the cast.
	 */
	private void encodeQName(QName name, Object value, Elem wrapperElem) 
	   throws JAXRPCException
	{
	    Elem t = new Elem(name, wrapperElem);
	    wrapperElem.addChild(t);
	    QName q = (QName)value;
	    String uri = q.getNamespaceURI();
	    String prefix = q.getPrefix();
	    String l = q.getLocalPart();
	    if (prefix == null || prefix.length() == 0) {
	        prefix = "t1";
	    }

	    try {
	    	// The local part and the prefix are validated before any text is added. A failure
	    	// becomes a JAXRPCException, and the empty element stays in the wrapper.
	    	QNameValidator.validateQName(l, prefix);
	    }
	    catch(InvalidQNameException iqne){
	    	throw new JAXRPCException(iqne.getMessage(), iqne);
	    }
	    String qn =  prefix + ":" + l; 
	    Text data = new Text(qn, t);
	    NSDecl decl = new NSDecl(prefix,uri);
	    t.addNSDecl(decl);
	    t.addChild(data);
	    
	}
	
	/**
	 * Adds the given Elem directly under the wrapper. The name argument is not used, so the array
	 * item keeps its own element name.
	 */
	private void encodeElemForArray(QName name, Object value, Elem wrapperElem) {
		wrapperElem.addChild((Elem)value);
	}
	/**
	 * Wraps the given Elem in a new element with the expected name. A value that is not an Elem
	 * fails on the cast after the wrapper element has been added.
	 */
	private void encodeElem(QName name, Object value, Elem wrapperElem) {
		Elem elem = new Elem(name, wrapperElem);
		wrapperElem.addChild(elem);
		elem.addChild((Elem)value);
	}
	/**
	 * Throws only when the value is null and the element is not nillable. The message code differs
	 * from the one-argument checkNillable, which checks the flag alone.
	 */
	private void checkNillable(Element element, Object v) throws JAXRPCException{
		if (!element.isNillable && v==null) {
			throw new JAXRPCException(Messages.getString("2021"));
		}
	}

	/**
	 * The typed encoders each add one child element holding String.valueOf of the value as text.
	 * The element is attached to the wrapper before its text is added.
	 */
	private void encodeBoolean(QName name, boolean v, Elem wrapperElem) {
		Elem aElem = new Elem(name, wrapperElem);
		wrapperElem.addChild(aElem);
		Text text = new Text(String.valueOf(v), aElem);
		aElem.addChild(text);
	}
	private void encodeByte(QName name, byte v, Elem wrapperElem) {
		Elem aElem = new Elem(name, wrapperElem);
		wrapperElem.addChild(aElem);
		Text text = new Text(String.valueOf(v), aElem);
		aElem.addChild(text);
	}
	private void encodeInt(QName name, int v, Elem wrapperElem) {
		Elem aElem = new Elem(name, wrapperElem);
		wrapperElem.addChild(aElem);
		Text text = new Text(String.valueOf(v), aElem);
		aElem.addChild(text);
	}
	private void encodeLong(QName name, long v, Elem wrapperElem) {
		Elem aElem = new Elem(name, wrapperElem);
		wrapperElem.addChild(aElem);
		Text text = new Text(String.valueOf(v), aElem);
		aElem.addChild(text);
	}
	private void encodeShort(QName name, short v, Elem wrapperElem) {
		Elem aElem = new Elem(name, wrapperElem);
		wrapperElem.addChild(aElem);
		Text text = new Text(String.valueOf(v), aElem);
		aElem.addChild(text);
	}
	private void encodeFloat(QName name, float v, Elem wrapperElem) {
		Elem aElem = new Elem(name, wrapperElem);
		wrapperElem.addChild(aElem);
		Text text = new Text(String.valueOf(v), aElem);
		aElem.addChild(text);
	}
	private void encodeDouble(QName name, double v, Elem wrapperElem) {
		Elem aElem = new Elem(name, wrapperElem);
		wrapperElem.addChild(aElem);
		Text text = new Text(String.valueOf(v), aElem);
		aElem.addChild(text);
	}
	/**
	 * Text goes through str2CharData, so markup characters are escaped and a null string becomes
	 * an empty element rather than a nil one.
	 */
	private void encodeString(QName name, String v, Elem wrapperElem) {
		Elem aElem = new Elem(name, wrapperElem);
		wrapperElem.addChild(aElem);
		Text text = new Text(str2CharData(v), aElem);
		aElem.addChild(text);
	}
	/**
	 * Adds an empty element carrying xsi:nil="true" and returns it, so a caller can reach the new
	 * node. Callers inside this class ignore the returned value.
	 */
	public Elem encodeNil(QName name, Elem wrapperElem) {
		Elem aElem = new Elem(name, wrapperElem);
		wrapperElem.addChild(aElem);
		String value = "true";
		Attribute attr = new Attribute(XSI_NIL, value);
		aElem.addAttribute(attr);
		return aElem;
	}
	/**
	 * Wraps a raw element in a new element named after the description.
	 */
	private void encodeDOMElement(QName name, Elem domElement, Elem wrapperElem) {
		Elem aElem = new Elem(name, wrapperElem);
		wrapperElem.addChild(aElem);
		aElem.addChild(domElement);
	}

	// encode complex type
	// this is a recursively call
	protected void encodeComplexType(QName name, ComplexType complexType, Object[] value, Elem wrapper) throws IOException, JAXRPCException{
		
		// The value count must equal the number of fields, otherwise an error is thrown before
		// anything is added to the tree. Because of that check, the extra value.length bound in
		// the loop below never stops the loop early.
		Tracer.log(4,"OperationalImpl:Entering encodeComplexType method for: "+name.toString());

		//Create complex type
		Elem complexTyeElem = new Elem(name, wrapper);
		if (value.length != complexType.elements.length) {
			throw new JAXRPCException(Messages.getString("2022"));
		}
	
		// The complex element is attached before its fields are encoded, so an error in a later
		// field leaves the element, with the fields written so far, in the message.
		try {		
			//add to soap message
			wrapper.addChild(complexTyeElem);
			for(int j=0;j<complexType.elements.length&&(value.length>j);j++){
			   encodeElement(complexType.elements[j], value[j], complexTyeElem);
			}
		} catch (JAXRPCException e) {
			throw e;
		} catch (IOException e) {
			throw e;		
		}

Tracer.log(4,"OperationalImpl:Exiting encodeComplexType method for: "+name.toString());
	}


	/**
	 * Escapes text content. Only <, > and & are replaced, since the result is never used as an
	 * attribute value. Example: "a<b&c" gives "a&lt;b&amp;c". Null becomes "", and a string that
	 * starts with "<![CDATA" passes through unchanged.
	 */
	public static String str2CharData(String source) {
		if (source==null) {
			return "";
		}
		
        // do not escape a CDATA section
		if (source.startsWith("<![CDATA")) { 
			return source;
		}
  
		StringBuffer buffer = new StringBuffer();
		for (int i=0; i<source.length(); i++) {
			char c = source.charAt(i);
			switch (c) {
				case '<':
					buffer.append("&lt;");
					break;
				case '>':
					buffer.append("&gt;");
					break;
				case '&':
					buffer.append("&amp;");
					break;
				default:
					buffer.append(c);
			}
		}

        return buffer.toString();
	}

	//Decode the operation result from a soap message.
	protected Object decodeOperation(Message message) throws IOException, JAXRPCException {
		
		// Decodes _output from the Body element. In non-wrapped style this happens whatever else
		// the Body holds. In other styles a Body with more than one child, as counted by
		// getNbrChildren(true), is an error.
		Tracer.log(4, "OperationalImpl:In decodeOperation()");

        //get message body
		Elem bodyElem = message.getEnvelope().getBody();
        Object resultValue = null;
		
        // Only the operation property is read here, not the thread's context. A style that comes
        // only from the MessageContext therefore still goes through the single-child check.
        String wsdlStyle = getProperty("WSDL_STYLE");
        if (wsdlStyle != null && wsdlStyle.equals("DOCUMENT_NON_WRAP_STYLE")){
        	if (_output == null){
        		return null;
        	}
        	resultValue = decodeElement(_output, bodyElem);
        }else if(bodyElem.getNbrChildren(true) > 1){
        	throw new JAXRPCException(Messages.getString("2023"));
        }else{
        	resultValue = _output == null?null:decodeElement(_output, bodyElem);
        }
		return resultValue;
	}
	
	//Decode element from this service result.
	//@param element the description of the result
	//@param wrapperElem the element which includes the result for this operation
	protected Object decodeElement(Element element, Elem wrapperElem) throws IOException, JAXRPCException {
		
		// Finds the child matching this description, then decodes it by content-type code. Arrays
		// are read from the wrapper's matching children rather than from this single child.
		Object ret = null;
		String resultElemName = "wrapped";
        // When KEY_VAL_FULLY_QUALIFIED is "false", key and value elements in the xml-soap
        // namespace are looked up with an empty namespace. Other names are still matched by full
        // QName.
        String byteArrayEnc = getProperty("KEY_VAL_FULLY_QUALIFIED");
        
      
		MessageContext msgContext = MessageContext.getCurrentThreadsContext();

		// Resolved the same way as in encodeElement: the property first, then the thread context,
		// then DOCUMENT_WRAP_STYLE.
		String style = getProperty("WSDL_STYLE");
		if ((style == null) && (msgContext != null)){
			style = (String)msgContext.getProperty("WSDL_STYLE");
		}
		if (style == null){
			style = "DOCUMENT_WRAP_STYLE";
		}

		Tracer.log(4, "OperationalImpl:Entering decodeElement for "+element.name.toString());
		
		// In non-wrapped style the child is matched by local name only, so any namespace is
		// accepted. A missing child leaves null, and the nillable and optional rules in the
		// decoders deal with it.
		Elem resultElem=null;
		if(byteArrayEnc != null && byteArrayEnc.equals("false")){
			QName qName = element.name; 
			 if(qName.equals(new QName("http://xml.apache.org/xml-soap","key"))
				   || qName.equals(new QName("http://xml.apache.org/xml-soap","value"))){
				  resultElem = wrapperElem.getChild(new QName("", qName.getLocalPart()));
			 }else
				  resultElem = wrapperElem.getChild(element.name);
		}
		else if (style.equalsIgnoreCase("DOCUMENT_NON_WRAP_STYLE")) {
			// resultElem could be null, and it is then up to the called method(s) to
			// check for nillable and optional
		
			resultElem = wrapperElem.getChild(element.name.getLocalPart());
			
		} else {

			// In wrapped style the full QName must match. A child found directly under the Body
			// whose namespace URI is empty is rejected.
			resultElem = wrapperElem.getChild(element.name);
            if (resultElem != null) {
            if (wrapperElem.qName == Message.bodyName)
            	if (resultElem.qName.getNamespaceURI() == "") {
				throw new JAXRPCException("No Namespace found for :" + element.name);
            }
		}
		

		}

		// A text node cannot hold structured content, so decoding into one is an error whatever
		// the content type.
		if (wrapperElem instanceof Text){
			throw new JAXRPCException(Messages.getString("2024",element.name));
		}
		switch (element.contentType.value) {
			// boolean
			case (0):
				Tracer.log(4, "OperationalImpl:Decoding boolean");
				// Array results are collected from every child of the wrapper that has this name.
				// Scalar results come from the single child found above, or are null if it is
				// missing.
				if(element.isArray){ // array case
					ret = decodePrimitiveArray(element, wrapperElem);
				}else{
					ret = (java.lang.Boolean)decodePrimitiveType(element, resultElem);
				}
				break;
			// byte
			case (1):
				Tracer.log(4, "OperationalImpl:Decoding byte");
				if(element.isArray){ // array case
					// When no child has the expected name and the wrapper has exactly one child,
					// the whole wrapper is decoded as base64 binary.
					if(resultElem==null && wrapperElem.children.size()==1){
						ret = PrimitiveSerializer.deserializeBase64Binary(wrapperElem);
					}else{
						ret = decodePrimitiveArray(element, wrapperElem);
					}
				}else{
					
					// Outside foundation mode, a scalar byte is first read as base64, giving a
					// byte[]. If that throws an IOException, it is read as a single Byte. In
					// foundation mode it is read only as a Byte. A missing child gives null in
					// both modes.
					if (!foundation) {
						try { 
							if(resultElem != null)
		    					ret = PrimitiveSerializer.deserializeBase64Binary(resultElem);
		    			 } catch (IOException ioe) {
		    					if (resultElem != null) {
		    				        ret = (java.lang.Byte)decodePrimitiveType(element, resultElem);
		    					}
		    			    }
					}else{
						if(resultElem != null)
							ret = (java.lang.Byte)decodePrimitiveType(element, resultElem); 
					}
				}
			
				break;
			// short
			case (2):
				Tracer.log(4, "OperationalImpl:Decoding Short");
				if(element.isArray){ // array case
					ret = decodePrimitiveArray(element, wrapperElem);
				}else{
					ret = (java.lang.Short)decodePrimitiveType(element, resultElem);
				}
				
				break;
			// int
			case (3):
				Tracer.log(4, "OperationalImpl:Decoding int");
				if(element.isArray){ // array case		
					ret = decodePrimitiveArray(element, wrapperElem);
				}else{
					ret = (java.lang.Integer)decodePrimitiveType(element, resultElem);
				}
								
				break;
			// long
			case (4):
				Tracer.log(4, "OperationalImpl:Decoding long");
				if(element.isArray){ // array case
					ret = decodePrimitiveArray(element, wrapperElem);
				}else{
					ret = (java.lang.Long)decodePrimitiveType(element, resultElem);
				}
			
				break;
			// float
			case (5):
				Tracer.log(4, "OperationalImpl:Decoding float");
				if(element.isArray){ // array case
					ret = decodePrimitiveArray(element, wrapperElem);

				}else{
					ret = (java.lang.Float)decodePrimitiveType(element, resultElem);

				}				
			
				break;
			// double
			case (6):
				Tracer.log(4, "OperationalImpl:Decoding double");
				if(element.isArray){ // array case
				ret = decodePrimitiveArray(element, wrapperElem);
				}else{
				ret = (java.lang.Double)decodePrimitiveType(element, resultElem);
				}
		  
				break;
			// String
			case (7):
				Tracer.log(4, "OperationalImpl:Decoding String");
				// Proxy results are returned directly and skip the exit trace. A typeProxyValue
				// other than 10, 11 or 20 leaves the result null.
				if( (element instanceof com.ibm.pvcws.jaxrpc.rpc.ExtendedElement) ||
						(element instanceof ExtendedElement)) {
					int typeProxyConstant = -1;
					if ((element instanceof com.ibm.pvcws.jaxrpc.rpc.ExtendedElement)) 
						typeProxyConstant = ((com.ibm.pvcws.jaxrpc.rpc.ExtendedElement) element).typeProxyValue;
					else
						typeProxyConstant = ((ExtendedElement) element).typeProxyValue;
					// QName proxy
					if (typeProxyConstant == 10) {
							// For a nillable QName, a missing child gives null before any parsing.
							// In the array case, this tests the first child with the name.
							if (element.isArray) {
								if (element.isNillable && resultElem == null) {
									return null;
								} else
									return decodeQNameArray(element, wrapperElem);	
							}else {
	
								if (element.isNillable && resultElem == null) {
									return null;
								} else
									return decodeQName(element, resultElem);
							}
					// element proxy
					}else if (typeProxyConstant == 11) {
						// An element proxy array returns every child of the wrapper as it is. A
						// scalar returns the first child of the matched element.
						if (element.isArray) {
								return decodeElemArray(element, wrapperElem);	
						}else {
							return decodeElem(element, resultElem);
						}
						// date element proxy
						}else if (typeProxyConstant == 20) {
						// A date proxy array returns the first child of each matching element, not
						// the matching element itself.
						if (element.isArray) {
								return decodeDateElemArray(element, wrapperElem);	
						}else
							return decodeElem(element, resultElem);
						
					}
				}
				else {
					if(element.isArray){
						ret = decodePrimitiveArray(element, wrapperElem);
					}else{
						ret = (String)decodePrimitiveType(element, resultElem);
					}
				}

				break;
			case (8):
				Tracer.log(4, "OperationalImpl:Decoding complex type");
				checkType(element.contentType, ComplexTypeClass);
				ComplexType complexType = (ComplexType) element.contentType;
				if(element.isArray){ // array case
				
					// The array is sized from the number of matching children, then filled in
					// document order. Each nil item requires a nillable element, otherwise
					// checkNillable throws, and every other item is decoded as a row of field
					// values.
					Object[][] resultArray = new Object[getArraySize(wrapperElem, element.name)][];
					//get status
					int m=0;
					// getArraySize has already handled a null children enumeration by counting
					// zero. This test returns null for a nillable element only when there are no
					// children at all.
					if(element.isNillable && wrapperElem.getChildren() == null)
						return null;
					for(Enumeration e=wrapperElem.getChildren();e.hasMoreElements();){
						Elem tmpElem = (Elem)e.nextElement();
						if(!isArrayElement(tmpElem, element.name))
							continue;
						if(tmpElem.getAttribute(XSI_NIL) != null){
							this.checkNillable(element);	
							resultArray[m++] = null;
						}
						else
							resultArray[m++]= decodeComplexType(complexType, tmpElem);
					}
					ret = resultArray;
				}else{ // scalar case
					
					// check resultElem exists
					if (resultElem!=null && resultElem.getAttribute(XSI_NIL)==null) {
						// A child that is present and not nil is decoded into one Object[] of
						// field values.
						ret = decodeComplexType(complexType, resultElem);
					} else {
						// A missing or nil complex value is accepted only when the element is
						// nillable, and then gives null.
						checkNillable(element);
						return null;
					}
				}
			
			break;
			// case for raw DOM Element
			default:
				// A raw element returns the matched child itself, which is null when no child
				// matched.
				ret = decodeDOMElement(element, resultElem);
				break;
		}
		Tracer.log(4, "OperationalImpl:Exiting decodeElement method for "+element.name.toString());
		return ret;
	}
	
	/**
	 * Counts the matching children, checks the occurrence limits, and then walks the enumeration,
	 * skipping non-matching children until n items are filled. Any exception, including an
	 * occurrence violation, is logged and null is returned.
	 */
	private Object decodeQNameArray(Element element, Elem wrapperElem) {
		try {
			int n = getArraySize(wrapperElem, element.name);
			checkMinMaxOccurs(n, element);
			Enumeration children = wrapperElem.getChildren();
			if(element.isNillable){
				QName[] arryRet = new QName[n];
				// The index advances only when a matching child is stored, so text nodes and other
				// names between items are skipped without leaving gaps.
				for(int i = 0; i<n; ){
					Elem tmpElem = (Elem)children.nextElement();
					if(!isArrayElement(tmpElem, element.name))
						continue;
					if(tmpElem.getAttribute(XSI_NIL) != null){
						arryRet[i++] = null;
					}
					else
						arryRet[i++] = decodeQName(element, tmpElem);
				}
		         return arryRet;
			}
				   
			QName[] arryRet = new QName[n];
			for(int i = 0; i<n; ){
				Elem tmpElem = (Elem)children.nextElement();
				if(!isArrayElement(tmpElem, element.name))
					continue;
				arryRet[i++] = decodeQName(element, tmpElem);
				}
	         return arryRet;

		 } catch (Exception e) {
			 // Because of this catch, failures here become a null result instead of reaching
			 // invoke's exception mapping.
			 Logger.log(2, OperationImpl.class.getName(), e.getMessage());
	            return null;
		 }

	} 
	
	/**
	 * Splits the text at its first colon and resolves the prefix only against namespace
	 * declarations on this element. When several declarations match, the last one wins. For
	 * example, "t1:x" with xmlns:t1="urn:a" gives QName("urn:a", "x", "t1").
	 */
	private QName decodeQName (Element element, Elem wrapperElem) {
		try {
			Text elemValue = (Text)wrapperElem.getChild(0);
			if (elemValue == null) return null;
			String v = elemValue.getValue();
			String cn = null;
			String prefix = null;
			String localName = null;
			// A value without a colon makes indexOf return -1, so substring throws. The catch
			// below then logs it and returns null.
			prefix  = v.substring(0, v.indexOf(":"));
			localName = v.substring(v.indexOf(":")+1, v.length());
			Enumeration nsDecls = wrapperElem.getNSDecls();
			String ns = null;
			
			// Declarations made on ancestor elements are not searched, so a prefix declared higher
			// up leaves ns null.
			if (prefix != null && prefix.length() > 0) {

					String url = null;
					while (nsDecls.hasMoreElements()) {
						NSDecl nsD = (NSDecl)nsDecls.nextElement();
						String nsPrefix = nsD.getPrefix();
						if (nsPrefix.equals(prefix)) {
							ns = (String)nsD.getURL();
						}
					} 
					
			}
			QName name = null;
			if ( prefix == null ) {	
				name = new QName(localName);
			}else {
				name = new QName(ns, localName, prefix);
			}
			
			return  name;
	    			
		}catch (Exception e) {
			Logger.log(1, OperationImpl.class.getName(), e.getMessage());
			return null;
		}
	}
	/**
	 * Unlike the other array decoders, this counts every child of the wrapper, whatever its name,
	 * and returns each child element as it is, or null for a nil child in the nillable case.
	 */
	private Object decodeElemArray(Element element, Elem wrapperElem ) {
		try {
			// Text nodes are included in this count, so mixed content can fail the cast to Elem in
			// the loop. The catch turns that failure into a null result.
			int n = wrapperElem.getNbrChildren();
			checkMinMaxOccurs(n, element);
			Enumeration children = wrapperElem.getChildren();
			if(element.isNillable){
				Elem[] arryRet = new Elem[n];
				for(int i = 0; i<n; ){
					Elem tmpElem = (Elem)children.nextElement();
					if(tmpElem.getAttribute(XSI_NIL) != null){
						arryRet[i++] = null;
					}
					else
						arryRet[i++] = decodeElemForArray(element, tmpElem);
				}
			   return arryRet;
			}		   
			Elem[] arryRet = new Elem[n];
			for(int i = 0; i<n; ){
				Elem tmpElem = (Elem)children.nextElement();
				arryRet[i++] = decodeElemForArray(element, tmpElem);
				}
			return arryRet;
		} catch (Exception e) {
			Logger.log(1, OperationImpl.class.getName(), e.getMessage());
			return null;
		}
		

	}
	/**
	 * Only children with the expected name are used. Each item is the first child of its element,
	 * and exceptions are logged and give null.
	 */
	private Object decodeDateElemArray(Element element, Elem wrapperElem ) {

		try {
			int n = getArraySize(wrapperElem, element.name);
			checkMinMaxOccurs(n, element);
			Enumeration children = wrapperElem.getChildren();
			if(element.isNillable){
				Elem[] arryRet = new Elem[n];
				for(int i = 0; i<n; ){
					Elem tmpElem = (Elem)children.nextElement();
					if(!isArrayElement(tmpElem, element.name))
						continue;
					if(tmpElem.getAttribute(XSI_NIL) != null){
						arryRet[i++] = null;
					}
					else
						arryRet[i++] = decodeElem(element, tmpElem);
				}
		       return arryRet;
			}		   
			Elem[] arryRet = new Elem[n];
			for(int i = 0; i<n; ){
				Elem tmpElem = (Elem)children.nextElement();
				if(!isArrayElement(tmpElem, element.name))
					continue;
				arryRet[i++] = decodeElem(element, tmpElem);
		
				}
		     return arryRet;
		} catch (Exception e) {
			Logger.log(1, OperationImpl.class.getName(), e.getMessage());
			return null;
		}
	}

	/**
	 * Returns the array item element as it is. The description is not used.
	 */
	private Elem decodeElemForArray(Element element, Elem wrapperElem) {
		return wrapperElem;
	}

	/**
	 * Returns the first child of the matched element, so the content is unwrapped one level.
	 */
	private Elem decodeElem(Element element, Elem wrapperElem) {
		return (Elem)wrapperElem.getChild(0);
	}

	//Decode primitive type array from this service result.
	//@param element the description of the result
	//@param wrapperElem the element which includes the result for this operation
	private Object decodePrimitiveArray(Element element, Elem wrapperElem) throws IOException,JAXRPCException {

		Tracer.log(4, "OperationalImpl:In decodePrimitiveArray for "+element.name.toString());

		// This occurrence check is not inside a try block, so a count outside the limits leaves as
		// a JAXRPCException. The enumeration is then consumed with the same skip-and-fill pattern
		// as the other array decoders.
		int n = getArraySize(wrapperElem, element.name);
		checkMinMaxOccurs(n, element);
		Object arryRet = null;
		Enumeration children = wrapperElem.getChildren();

		switch (element.contentType.value) {
		
			case (0):
				// Nillable arrays decode into wrapper objects, with null for nil items.
				// Non-nillable arrays decode into primitive arrays straight from the serializer,
				// with no nil test.
				if(element.isNillable){
					Boolean a[] = new Boolean[n];
					for(int i = 0; i<n; ){
						Elem tmpElem = (Elem)children.nextElement();
						if(!isArrayElement(tmpElem, element.name))
							continue;
						if(tmpElem.getAttribute(XSI_NIL) != null)
							a[i++] = null;
						else
							a[i++] = (java.lang.Boolean)decodePrimitiveType(element, tmpElem);
					}
					arryRet = a;
				}else{
					boolean a[]= new boolean[n];
					for(int i = 0; i<n; ){
						Elem tmpElem = (Elem)children.nextElement();
						if(!isArrayElement(tmpElem, element.name))
							continue;
						a[i++] = PrimitiveSerializer.deserializeBoolean(tmpElem);
					}
					arryRet = a;
				}
				break;
			case (1):
				if(element.isNillable){
					Byte a[] = new Byte[n];
					for(int i = 0; i<n; ){
						Elem tmpElem = (Elem)children.nextElement();
						if(!isArrayElement(tmpElem, element.name))
							continue;
						if(tmpElem.getAttribute(XSI_NIL) != null)
							a[i++] = null;
						else
							a[i++] = (java.lang.Byte)decodePrimitiveType(element, tmpElem);
					}
					arryRet = a;
				}else{
					byte a[] = new byte[n];
					// With more than one matching child, each child is one byte. With zero or one,
					// each matching child is read as base64 and replaces the array, so one child
					// gives its decoded bytes and none gives an empty array.
					if (n>1) {
						for(int i = 0; i<n; ){
							Elem tmpElem = (Elem)children.nextElement();
							if(!isArrayElement(tmpElem, element.name))
								continue;
							a[i++] = PrimitiveSerializer.deserializeByte(tmpElem);
						}
					}else{
						while (children.hasMoreElements()){
							Elem tmpElem = (Elem)children.nextElement();
							if(!isArrayElement(tmpElem, element.name))
								continue;
							a = PrimitiveSerializer.deserializeBase64Binary(tmpElem);
						}
					}
					arryRet = a;
				}
				break;
			case (2):
				if(element.isNillable){
					Short a[] = new Short[n];
					for(int i = 0; i<n; ){
						Elem tmpElem = (Elem)children.nextElement();
						if(!isArrayElement(tmpElem, element.name))
							continue;
						if(tmpElem.getAttribute(XSI_NIL) != null)
							a[i++] = null;
						else
							a[i++] = (java.lang.Short)decodePrimitiveType(element, tmpElem);
					}
					arryRet = a;
				}else{
					short a[] = new short[n];
					for(int i = 0; i<n; ){
						Elem tmpElem = (Elem)children.nextElement();
						if(!isArrayElement(tmpElem, element.name))
							continue;
						a[i++] = PrimitiveSerializer.deserializeShort(tmpElem);
					}
					arryRet = a;
				}
				break;
			case (3):
				if(element.isNillable){
					Integer a[] = new Integer[n];
					for(int i = 0; i<n; ){
						Elem tmpElem = (Elem)children.nextElement();
						if(!isArrayElement(tmpElem, element.name))
							continue;
						if(tmpElem.getAttribute(XSI_NIL) != null)
							a[i++] = null;
						else
							a[i++] = (java.lang.Integer)decodePrimitiveType(element, tmpElem);
					}
					arryRet = a;
				}else{
					int a[]= new int[n];
					for(int i = 0; i<n; ){
						Elem tmpElem = (Elem)children.nextElement();
						if(!isArrayElement(tmpElem, element.name))
							continue;
						a[i++] = PrimitiveSerializer.deserializeInt(tmpElem);
					}
					arryRet = a;
				}
				break;
			case (4):
				if(element.isNillable){
					Long a[] = new Long[n];
					for(int i = 0; i<n; ){
						Elem tmpElem = (Elem)children.nextElement();
						if(!isArrayElement(tmpElem, element.name))
							continue;
						if(tmpElem.getAttribute(XSI_NIL) != null)
							a[i++] = null;
						else
							a[i++] = (java.lang.Long)decodePrimitiveType(element, tmpElem);
					}
					arryRet = a;
				}else{
					long a[]= new long[n];
					for(int i = 0; i<n; ){
						Elem tmpElem = (Elem)children.nextElement();
						if(!isArrayElement(tmpElem, element.name))
							continue;
						a[i++] = PrimitiveSerializer.deserializeLong(tmpElem);
					}
					arryRet = a;
				}
				break;
			case (5):
				if(element.isNillable){
					Float a[] = new Float[n];
					for(int i = 0; i<n; ){
						Elem tmpElem = (Elem)children.nextElement();
						if(!isArrayElement(tmpElem, element.name))
							continue;
						if(tmpElem.getAttribute(XSI_NIL) != null)
							a[i++] = null;
						else
							a[i++] = (java.lang.Float)decodePrimitiveType(element, tmpElem);
					}
					arryRet = a;
				}else{
					float a[]= new float[n];
					for(int i = 0; i<n; ){
						Elem tmpElem = (Elem)children.nextElement();
						if(!isArrayElement(tmpElem, element.name))
							continue;
						a[i++] = PrimitiveSerializer.deserializeFloat(tmpElem);
					}
					arryRet = a;
				}
				break;
			case (6):
				if(element.isNillable){
					Double a[] = new Double[n];
					for(int i = 0; i<n; ){
						Elem tmpElem = (Elem)children.nextElement();
						if(!isArrayElement(tmpElem, element.name))
							continue;
						if(tmpElem.getAttribute(XSI_NIL) != null)
							a[i++] = null;
						else
							a[i++] = (java.lang.Double)decodePrimitiveType(element, tmpElem);
					}
					arryRet = a;
				}else{
					double a[]= new double[n];
					for(int i = 0; i<n; ){
						Elem tmpElem = (Elem)children.nextElement();
						if(!isArrayElement(tmpElem, element.name))
							continue;
						a[i++] = PrimitiveSerializer.deserializeDouble(tmpElem);
					}
					arryRet = a;
				}
				break;
			case (7):
					// String arrays treat a nil item as null whether or not the element is
					// nillable.
					String a[]= new String[n];
					for(int i = 0; i<n; ){
						Elem tmpElem = (Elem)children.nextElement();
						if(!isArrayElement(tmpElem, element.name))
							continue;
						if(tmpElem.getAttribute(XSI_NIL) != null)
							a[i++] = null;
						else
							a[i++] = (String)decodePrimitiveType(element, tmpElem);
					}
					arryRet = a;
					break;
		}
		Tracer.log(4, "OperationalImpl:Exiting decodePrimitiveArray for "+element.name.toString());
		return arryRet;
	}

	private Object decodeDOMElement(Element element, Elem wrapperElem){
		 return (Elem)wrapperElem;
	}
	
	/**
	 * Converts one element's text into the boxed type selected by the content-type code. Code 7
	 * returns a String, and any other code returns null.
	 */
	private Object decodePrimitiveType(Element element, Elem wrapperElem) throws IOException {
		
		Tracer.log(4, "OperationalImpl:In decodePrimitiveType for "+element.name.toString());
		
		
		// An absent or nil element gives null when the element is optional. Otherwise the absent
		// case throws unless the element is nillable.
		if (wrapperElem == null || wrapperElem.getAttribute(XSI_NIL) != null) {
            if (element.isOptional)
	            return null;
            else { // wrapperElem == null || XSI_NIL == 1
				// The check tests the Elem reference, not the nil attribute, so a nil element that
				// is present gives null even when the element is not nillable.
				checkNillable(element, wrapperElem);
		        return null;
            }
		}

		switch (element.contentType.value) {
		// boolean
			case (0):
				return new Boolean(PrimitiveSerializer.deserializeBoolean(wrapperElem));
			case (1):
				return new Byte(PrimitiveSerializer.deserializeByte(wrapperElem));
			case (2):
				return new Short(PrimitiveSerializer.deserializeShort(wrapperElem));
			case (3):
				return new Integer(PrimitiveSerializer.deserializeInt(wrapperElem));
			case (4):
				return new Long(PrimitiveSerializer.deserializeLong(wrapperElem));
			case (5):
				return new Float(PrimitiveSerializer.deserializeFloat(wrapperElem));
			case (6):
				return new Double(PrimitiveSerializer.deserializeDouble(wrapperElem));
			case (7):
				return PrimitiveSerializer.deserializeString(wrapperElem);
			default:
				Tracer.log(4, "OperationalImpl:Exiting decodePrimitiveType for "+element.name.toString());
				return null;
		}

	}

	//Decode complex type from this service result.
	//@param complexType the complex type description
	//@param wrapperElem the element which includes the result for this operation
	private Object[] decodeComplexType(ComplexType complexType, Elem wrapperElem) throws IOException, JAXRPCException {
		// Decodes each field in declared order from the same wrapper element and returns the
		// values in an array that has one slot per field.
		Object[] objArray = new Object[complexType.elements.length];
		
		for(int i=0;i < complexType.elements.length;i++){
			Element element = complexType.elements[i];
		
			Tracer.log(4, "OperationalImpl:In decodeComplexType for "+element.name.toString());
			
			//Check element not at the top level
			if (!element.isOptional && !element.isNillable){
			    // A required field named like the wrapper's parent is rejected, which stops a
			    // field from matching its own enclosing element.
			    if (element.name.equals(wrapperElem.getParent().getQName()))
            		throw new IllegalArgumentException(Messages.getString("2009"));
			}
			
			// For a field that is not an array, a second child with its name is an error, so
			// repeated children are allowed only for array fields.
			if (!element.isArray) { 
			    int m=0;
				if (wrapperElem.getChildren() != null) {
					for (Enumeration enL=wrapperElem.getChildren(); enL.hasMoreElements();) {
					    Elem wrapP = (Elem)enL.nextElement();
					    if (wrapP instanceof Text) continue;
					    if (!element.name.equals(wrapP.qName)) continue;
					    m++;
					    if (m > 1) throw new JAXRPCException(Messages.getString("2037", wrapP.qName.getLocalPart() ));
					}		
		           int p = -1;
           
            Enumeration count = wrapperElem.getChildren();
            while (count.hasMoreElements()) {
	            Elem wpCount = (Elem)count.nextElement(); 
	            // For a required field at index i, the i-th non-text child counting from zero must
	            // have the field's name. Optional and nillable fields skip this check. For
	            // example, with required fields (a, b) and children <b/><a/>, i=0 finds b and
	            // throws.
	            if (element.isNillable || element.isOptional || wpCount instanceof Text) continue;
	            p++;
	            if (wpCount.qName == null) continue;
	            if (i == p && !(element.name.equals(wpCount.qName))) {
		        	throw new JAXRPCException(Messages.getString("2038", (Object)wpCount.qName));
	            }
            }
				}
			
			}

			// The field is then found by name through decodeElement, so its position is checked
			// only by the test above.
			objArray[i]=decodeElement(element, wrapperElem); 
		
		}		
		
		return objArray;
	}
	
	/*
	 * Method which processs the fault received.
	 *
	 * @param message the SOAPMessage object representing the fault
	 *
	 * @exception JAXRPCException for faults not mapped to a fault detail
	 * @exception FaultDetailException for application level faults
	 *
	 */
	private void raiseSOAPFault(Message message) throws JAXRPCException, FaultDetailException {
		
		// Turns a server-error reply into an exception. Every path through this method throws.
		Tracer.log(4, "OperationalImpl:Entering raiseSOAPFault method");
		
		boolean flag = false;
		Elem faultElem=null;
		try {
		Body body = message.getEnvelope().getBody();
		// When the Body has no Fault child, its first child is treated as a WS base fault and
		// thrown as a WSBaseFaultException carrying that element.
		faultElem = body.getChild(Message.faultName);
		if (faultElem == null) {
			faultElem = body.getChild(0);
			if (faultElem != null)
				flag = true;
		}
		if (flag)
			raiseWSBaseFault(faultElem);
		} catch (NullPointerException npe) {
			// A NullPointerException while getting the envelope or body, for example when the
			// reply has no Body, is reported as a malformed fault message.
			throw new JAXRPCException(Messages.getString("2026", message.getQName()));
		}
		// Get the SOAP Faultcode
		Elem faultcodeElem;
		QName faultCode;
		try {
			// Fault parts are looked up by local name only. A missing faultcode or faultcode text
			// is reported as a JAXRPCException.
			faultcodeElem = faultElem.getChild(Fault.faultcodeName.getLocalPart());
			Text text = (Text)faultcodeElem.getChild(0);
			String v = text.getValue();
			// The faultcode text is resolved as a QName against the namespace declarations in
			// scope at that element, so "soap:Server" matches FAULT_CODE_SERVER only when the
			// prefix resolves to the envelope namespace.
			faultCode = NamespaceResolver.createQName(v, false, faultcodeElem);
		} catch (Exception e) {
			throw new JAXRPCException(Messages.getString("2027", faultElem.getQName()));
		}
		// get the faultstring
		Elem faultStringElem;
		String faultString;
		try {
			faultStringElem = faultElem.getChild(Fault.faultstringName.getLocalPart());
			Text text = (Text)faultStringElem.getChild(0);
			faultString = text.getValue();
		} catch (Exception e) {
			throw new JAXRPCException(Messages.getString("2028", faultElem.getQName()));
		}
		//get the faultactor
		String faultActor=null;
		// faultactor is optional and stays null when it is missing or empty.
		Elem faultActorElem = faultElem.getChild(Fault.faultactorName.getLocalPart());
		Text faultActorText = null;
		if(faultActorElem !=  null && faultActorElem.getChild(0) != null){
			faultActorText = (Text)faultActorElem.getChild(0);
			faultActor = faultActorText.getValue();
		}
		//get the faultDetail
		Elem faultDetailElem = null;
		// The detail value is the first child of the detail element that is not an empty text
		// node, so whitespace before the real entry is skipped.
		Elem tempElem = faultElem.getChild(Fault.detailName.getLocalPart());
		if(tempElem != null && tempElem.getNbrChildren(true) > 0){
			int nbrDetails = tempElem.getNbrChildren();
			for(int i=0; i < nbrDetails ; i++){
				Elem detailChildElem = tempElem.getChild(i);
				if(!detailChildElem.isEmptyTextElem()){
					faultDetailElem = detailChildElem;
					break;
				}
			}
		  }
			
		//Handle SOAPFault
		String lineSep = System.getProperty("line.separator");
		// The full fault, including the detail as XML, goes into the cause's message, and
		// faultString becomes the JAXRPCException message.
		String message1 = "SOAPFault" + lineSep +
		"\tfaultCode: " + faultCode + lineSep +
		"\tfaultString: " + faultString + lineSep +
		"\tfaultActor: " + faultActor + lineSep +
		"\tfaultDetail: ";

		// for formatting XML
		if (faultDetailElem != null) {
			try {
				message1 = message1 + faultDetailElem.toXMLString(false,false);
			} catch (SAXException e) {
				throw new JAXRPCException(Messages.getString("2029", e));
			}
		}

		// Standard fault codes become JAXRPCExceptions with a typed cause. Any other code is
		// treated as an application fault.
		if (FAULT_CODE_RECEIVER.equals(faultCode) || FAULT_CODE_SERVER.equals(faultCode)) {
			throw new JAXRPCException(faultString, new ServerException(message1));
		}else if (FAULT_CODE_DATAENCODINGUNKNOWN.equals(faultCode)){
			throw new JAXRPCException(faultString, new MarshalException(message1));
		}else if (FAULT_CODE_VERSIONMISMATCH.equals(faultCode) ||
				  FAULT_CODE_MUSTUNDERSTAND.equals(faultCode) || 
				  FAULT_CODE_SENDER.equals(faultCode) ){
			throw new JAXRPCException(faultString, new RemoteException(message1));
		}else { // application level fault can be defined from fault name also
			FaultDetailException fde = null;
			
			Element e=null;

			// An application fault becomes a FaultDetailException only when a handler is set, a
			// detail entry exists, and the handler returns an Element for the detail's name.
			// Otherwise it becomes a JAXRPCException with a RemoteException cause.
			if (_faultDetailHandler == null) {
				throw new JAXRPCException(faultString, new RemoteException(message1));
			} else {
				if (faultDetailElem == null) {			
					throw new JAXRPCException(faultString, new RemoteException(message1));
				} else {
					Tracer.log(4, "OperationalImpl:Handling SOAP Fault");
					e = _faultDetailHandler.handleFault(faultDetailElem.qName);
					if (e == null) {
						throw new JAXRPCException(faultString, new RemoteException(message1));
					} else {
						Object fd = null;
						try {
							// The detail element is used as the wrapper, so the returned Element
							// is looked up by name among the detail's children. Any decoding error
							// falls back to a RemoteException cause.
							fd = decodeElement(e, tempElem);
						} catch(Exception ex) {
							throw new JAXRPCException(faultString, new RemoteException(message1));
						}
						fde = new FaultDetailException(faultDetailElem.getQName(), fd);
					}
				}
			}
		
			Tracer.log(4, "OperationalImpl:Exiting raiseSOAPFault method");
			if (fde != null) {
				throw fde;
			} else {
				throw new JAXRPCException(Messages.getString("2029"));
			}
		}
	}	

    /**
     * Gives every resolved client handler in the list a handleFault call on the thread's
     * MessageContext. A SOAPException from one handler does not stop the handlers after it.
     */
    private void invokeHandlersForFaults() {
        MessageContext msgCtx = MessageContext.getCurrentThreadsContext();
        if (msgCtx != null) {
            
            ArrayList chains = (ArrayList)msgCtx.getProperty("CLIENT_HANDLER_LIST");
            if (chains != null) {
                HandlerFactory factory = HandlerFactoryImpl.getHandlerFactory();
            	Handler handler = null;
                for (int i=0; i < chains.size(); i++) {
                    try{
                        // When a name fails to resolve, handler keeps its previous value, so the
                        // handler before it may be called a second time.
                        handler = factory.getHandler((String)chains.get(i));
                    }catch (Exception e) {
                        // keep the previously resolved handler
                    }
                    if (handler != null) {
                        try{
                            handler.handleFault(msgCtx);
                        } catch (SOAPException sme) {
                            // ignored
                        }
                    }
                }
            }
        }
    }
	/**
	 * Throws unconditionally, carrying the element's name and the element itself for the caller.
	 */
	private void raiseWSBaseFault(Elem faultElem) throws WSBaseFaultException {
		QName eltName = faultElem.getQName();
		WSBaseFaultException wsbfe = new WSBaseFaultException(eltName, faultElem);
		throw wsbfe;
	}

	/**
	 * A null value passes, which leaves null handling to the nillable checks. isInstance accepts
	 * subclasses, but a primitive int[] fails against Object[].
	 */
	private void checkType(Object arg, Class type) throws JAXRPCException {
		if (arg==null) {
			return;
		}
		// The error message names the expected class and the actual class.
		if (!type.isInstance(arg)) {
			throw new JAXRPCException(Messages.getString("2030", (Object[])new String[]{type.getName(), arg.getClass().getName()}));
		}
	}
	/**
	 * Checks only the nillable flag. Decoders call it when a nil or missing item was found, and
	 * encoders call it when an array entry is null.
	 */
	public void checkNillable(Element element) throws JAXRPCException{

		if (!element.isNillable) {
			throw new JAXRPCException(Messages.getString("2031"));
		}
	}

	// get the child elements of array type
	protected int getArraySize(Elem wrapperElem, QName name) throws JAXRPCException {
		// Counts direct children that match the name exactly and skips text nodes. A null child
		// enumeration counts as zero.
		int n = 0;
		Enumeration enL = wrapperElem.getChildren();
		if (enL == null) return 0;
		while (enL.hasMoreElements()) {
			Elem wp = (Elem)enL.nextElement();
			if (!isArrayElement(wp, name)) continue;
			n++;
		}

		return n;
	}
	// determines if this is an element in an array
	protected boolean isArrayElement(Elem elem, QName name) {

	    // QName equality compares the namespace URI and the local part but not the prefix, so
	    // items are matched whatever prefix they use.
	    if ((elem instanceof Text) || !(name.equals(elem.getQName()))) {
	    	return false;
	    } else {
	    	return true;
	    }

	}
	/**
	 * A maxOccurs of -1 means no upper limit. With minOccurs 1 and maxOccurs 3, a count of 0 or 4
	 * throws and a count of 2 passes.
	 */
	private void checkMinMaxOccurs(int n, Element element) {
		
		if (n < element.minOccurs || (element.maxOccurs != -1 && n > element.maxOccurs)) {
			throw new JAXRPCException(Messages.getString("2032"));
		}
	}

}
