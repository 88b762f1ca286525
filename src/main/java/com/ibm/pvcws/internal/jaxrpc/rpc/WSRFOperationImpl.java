package com.ibm.pvcws.internal.jaxrpc.rpc;

import com.ibm.pvcws.internal.binding.BindingUtil;
import com.ibm.pvcws.internal.binding.OSGiEndpointTransport;
import com.ibm.pvcws.internal.jaxp.namespace.NSDecl;
import com.ibm.pvcws.internal.jaxp.namespace.NamespaceResolver;
import com.ibm.pvcws.internal.jaxp.util.Attribute;
import com.ibm.pvcws.internal.jaxrpc.exception.SOAPException;
import com.ibm.pvcws.internal.jaxrpc.exception.WSBaseFaultException;
import com.ibm.pvcws.internal.jaxrpc.net.Cookies;
import com.ibm.pvcws.internal.jaxrpc.net.URL;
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
import com.ibm.pvcws.soap.handler.Handler;

import java.io.IOException;
import java.rmi.MarshalException;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.microedition.xml.rpc.Element;
import javax.microedition.xml.rpc.FaultDetailException;
import javax.microedition.xml.rpc.FaultDetailHandler;
import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

// ------------------------------------------------------------------
// Operation implementation that supports attribute elements, WS base
// faults and a local OSGi binding in addition to the SOAP transport.
// ------------------------------------------------------------------
public class WSRFOperationImpl extends OperationImpl {

	// OSGi endpoint specific transport 
    private OSGiEndpointTransport osgiEndpointTransport = null;
    
    public Element getInputElement() {
		return super._input;
    }

    public Element getOutputElement() {
		return super._output;
    }   

    private QName _operationQName = null;


    // ------------------------------------------------------------------
    // Create the request information used to invoke a specific operation.
    // ------------------------------------------------------------------
    public WSRFOperationImpl(QName name, Element input, Element output,
                         FaultDetailHandler faultDetailHandler)
    { 
    	super(name, input, output, faultDetailHandler); 
    
		// The operation name is kept for the placeholder element written when a doc-literal
		// unwrapped call has no input element.
		this._operationQName = name;
		super._input = input;
		super._output = output;
		super._faultDetailHandler = faultDetailHandler;
   }

    /**
     * @see javax.microedition.xml.rpc.Operation#getProperty(java.lang.String)
     **/
    public String getProperty(String name) {
	return (String) _properties.get(name);
    }

    /**
     * @see javax.microedition.xml.rpc.Operation#setProperty(java.lang.String,
     *      java.lang.String)
     **/
    public void setProperty(String name, String value)
	    throws IllegalArgumentException {
    	
    // Setting the extension config is what turns security processing on. These keys bypass the
    // JAX-RPC name check below.
    if ("com.ibm.pvcws.wss.config.ext".equals(name)) {
    	// WS Security extension config file
			_properties.put(name, value);
			_wssRequired = true;
			// suppress validate (so no message handler specified OK)
			return;
    }
    
    if ("com.ibm.pvcws.wss.config.bnd".equals(name) ||
    		"com.ibm.pvcws.wss.config.sdesc".equals(name) ||
    		"com.ibm.pvcws.wss.config.sport".equals(name) ) {
    	// WS Security bindings config file
    	// service description name
    	// service description port
		_properties.put(name, value);

		// suppress validate (so no message handler specified OK)
		return;
		
	}
    
    if ("com.ibm.pvcws.jaxrpc.msg.handler".equals(name) ||
    	"com.ibm.pvcws.jaxrpc.soap.handler".equals(name)) {
				
		// A handler class is instantiated only when its name differs from the last one loaded.
		// Both handler keys share one field, so the last one set wins.
		if (_wssHandlerPath == null ||
				!_wssHandlerPath.equals(value)) {
				//not the same
			try {
				_wssHandler = ((MessageHandler) (Class.forName(value)).newInstance());
			}
			catch (Exception cnfe) {
				// true for j2me 
				String devicetype = System.getProperty("microedition.configuration");
				// On CLDC there is no system class loader fallback, so the first failure is final.
				boolean _j2me = (devicetype != null && devicetype.startsWith("CLDC")) ? true : false;
				if (_j2me) throw new JAXRPCException(cnfe); // no point trying again
				// try again with the system class loader
				try {
				ClassLoader cl = ClassLoader.getSystemClassLoader();
					_wssHandler = (MessageHandler)Class.forName(value, true, cl).newInstance();

				}
				catch (Exception e) {
					throw new JAXRPCException(e);
				
				}
			}
			// The path is recorded only after instantiation succeeded, so a failed load is retried
			// on the next call with the same name.
			_wssHandlerPath = value;
		}
		
			
		// suppress validate (so no message handler specified OK)
		return;
	
    }
    
    //
	// Validate the name and value to assure that the client or server has specified
	// a valid JAXRPC property.
	// An IllegalArgumentException is thrown (as per the specification) when the
	// property is encountered that is not defined by the JAXRPC specification.

	if (name == null 
		|| (!"javax.xml.rpc.security.auth.username".equals(name)
		&& !"javax.xml.rpc.security.auth.password".equals(name)
		&& !"javax.xml.rpc.service.endpoint.address".equals(name)
		&& !"javax.xml.rpc.session.maintain".equals(name)
		&& !"javax.xml.rpc.soap.http.soapaction.uri".equals(name)
		&& !"BYTE_ARRAY_ENCODING".equals(name)
		&& !"KEY_VAL_FULLY_QUALIFIED".equals(name)
		&& !"WSDL_STYLE".equals(name)
		&& !"response_timeout".equals(name))
		)  {
			throw new IllegalArgumentException(Messages.getString("2018", name));
	}
	_properties.put(name, value);
    }

    /**
     * Invokes the specified service and returns Java value from the response
     * message.
     * <p>
     * The runtime system does proper serialization of passed-in parameters and
     * marshalling of these values to generate the SOAP message. This means that
     * the method parameters (types and values) are serialized and then marshaled
     * into the SOAP message. Similarly, the runtime system does unmarshalling of
     * values in the received response SOAP message into the proper Java value
     * and then de-serialize this value before returning it.
     * 
     * @param paramValue
     *            The input value of the operation.
     * @return <code>Object</code> Object value from the response message.
     * @throws JAXRPCException
     *             if the invocation fails; other exceptions are
     *             encapsulated in the JAXRPCException exception.
     */
    public Object invoke(Object paramValue) throws JAXRPCException {

        MessageContext messageContext = null;
		
        try {

	    String endpoint = (String) getProperty(
		    "javax.xml.rpc.service.endpoint.address");
	    String username = (String) getProperty(
		    "javax.xml.rpc.security.auth.username");
	    String password = (String) getProperty(
		    "javax.xml.rpc.security.auth.password");

	    // Session maintenance is on only for the exact string "true".
	    boolean maintainSession = "true".equals(getProperty("javax.xml.rpc.session.maintain"));

	    String soapAction = (String) getProperty(
		    "javax.xml.rpc.soap.http.soapaction.uri");

	    // Convert parameter values into SOAP message context
		Message requestMessage = encodeOperation(paramValue);

	    if (Logger.isLoggable(3)) {
			Logger.log(3, Messages.getString("10096"));
			Logger.log(3,
	    			"\r\n" + requestMessage.getEnvelope().toXMLString(true));
	    }

		messageContext = MessageContext.getCurrentThreadsContext();

	    if (messageContext != null) {
	    	Envelope envelope = requestMessage.getEnvelope();
	    	if (envelope.getHeader() == null) {
	    		// The Header is placed at index 0 so it precedes the Body, and client handlers
	    		// always find a header to write into.
	    		envelope.insertChildAt(new Header(envelope,null), 0);
	    	}
    		messageContext.setMessage(requestMessage);
    		messageContext.setProperty(
    				"javax.xml.rpc.soap.http.soapaction.uri",
    				soapAction);
    		ArrayList handlerList = (ArrayList)messageContext.getProperty("CLIENT_HANDLER_LIST");
    		
    		if (handlerList != null) {
        		Handler _handler = null;
    			// Request handlers run in list order. Null entries in the list are skipped.
    			for (int i=0; i < handlerList.size(); i++) {
    				_handler = (Handler)handlerList.get(i);
    				if (_handler != null) _handler.handleRequest(messageContext);
    			}  
    		}
	    	// Handlers may replace the message in the context, so the request is read back before
	    	// it is sent.
	    	requestMessage = messageContext.getMessage();
	    }
	    
	    if (Logger.isLoggable(3)) {
			Logger.log(3, Messages.getString("10097"));
			Logger.log(3,"\r\n" + requestMessage.getEnvelope().toXMLString(true));
	    }
	    	    
	    // Security processing runs after the client handlers, so it works on the message they
	    // produced.
	    if (_wssRequired) {
    	    if (_wssHandler != null) {
    		    //wss is required so wssHandler is available
    		    messageContext = MessageContext.getCurrentThreadsContext();
    		    // Security needs a context even when the thread has none, so a new one is created.
    		    if (messageContext == null)  {
    		    	messageContext = MessageContext.getInstance();
    		    }
    		    String wsseconfig = 
    		    	(String) getProperty("com.ibm.pvcws.wss.config.ext");
    		    if (wsseconfig != null) messageContext.setProperty("com.ibm.pvcws.wss.config.ext", wsseconfig);
    		    
    		    String bindings = 
    		    	(String) getProperty("com.ibm.pvcws.wss.config.bnd");
    		    if (bindings != null) messageContext.setProperty("com.ibm.pvcws.wss.config.bnd", bindings);
    		    
    		    String sdescname = 
    		    	(String) getProperty("com.ibm.pvcws.wss.config.sdesc");
    		    if (sdescname != null) messageContext.setProperty("com.ibm.pvcws.wss.config.sdesc", sdescname);
    		    
    		    String sdescport = 
    		    	(String) getProperty("com.ibm.pvcws.wss.config.sport");
    		    if (sdescport != null) messageContext.setProperty("com.ibm.pvcws.wss.config.sport", sdescport);

    		    messageContext.setMessage(requestMessage);
    		    // handleRequest
    		    messageContext.setRequest(true);
    		    _wssHandler.request(messageContext);
    	    }
	    }

	    // Establish a connection with the endpoint dynamically depending on 
	    // whether OSGi binding can be used
	    BindingUtil bindingUtil = new BindingUtil();	    
	    
	    Logger.log(4, "Is local request :" + bindingUtil.isLocalRequest(endpoint));
	    Logger.log(4, "Is OSGi Binding allowed :" + bindingUtil.isOSGiBindingAllowed(endpoint));
	    
	    Message responseSoapMessage = null;	    
	    if (bindingUtil.isLocalRequest(endpoint) && bindingUtil.isOSGiBindingAllowed(endpoint)) {
	    	Logger.log(4, "Local OSGi binding is invoked.");

	    	String soapRequestString =  requestMessage.getEnvelope().toXMLString(false);		
	    	// Adding quotes inside, OSGi User would pass the string with quotes outside
	    	if( soapAction != null) {
	    		// The SOAPAction value is sent quoted, for example urn:op becomes "urn:op". A
	    		// missing action becomes an empty string.
	    		soapAction = "\"" + soapAction + "\"";
	    	} else {
	    		soapAction = "";
	    	}
		    if (Logger.isLoggable(3)) {
			    Logger.log(3, Messages.getString("10098"));
			    Logger.log(3, "\r\n" +
			    	    requestMessage.toXMLString(true));
		    }
	
		    
		    osgiEndpointTransport = new OSGiEndpointTransport();
		    osgiEndpointTransport.setBindingURL(endpoint);
		    osgiEndpointTransport.setSOAPRequest(soapRequestString);
		    osgiEndpointTransport.setUserCredentials(username, password);
		    osgiEndpointTransport.setSOAPAction(soapAction);
	
		    byte[] responseBuffer = null;
		    responseBuffer = osgiEndpointTransport.makeRequest();
			// A server error is allowed through so its body can be parsed and raised as a SOAP
			// fault further down. Any other invocation error fails at once with a ServerException.
			if (osgiEndpointTransport.isInvocationError() && !osgiEndpointTransport.isServerError()) {
				throw new JAXRPCException(
				Messages.getString("2019"), new ServerException(Messages.getString("2019")));
			}
	       
	    String columbusEncoding = "utf-8";
	    // This decoded text is used only for logging. Parsing works on the raw bytes.
	    String response = new String(responseBuffer, columbusEncoding);
	    if (Logger.isLoggable(3)) {
			Logger.log(3, Messages.getString("2020"));
			Logger.log(3, "\n" + response);
	    }
	
	    // Parse the response.
	    responseSoapMessage = MessageContentHandler.parse(responseBuffer, columbusEncoding);
	    if (Logger.isLoggable(3)) {
			Logger.log(3, Messages.getString("10099"));
			Logger.log(3, "\r\n" +
		    			responseSoapMessage.getEnvelope().toXMLString(true));
	    }
	    MessageContext responseContext = MessageContext.getCurrentThreadsContext();
	    if (responseContext != null)
	    {
	    	responseContext.setMessage(responseSoapMessage);
	    	if (_wssRequired) {
		    	if (_wssHandler != null) {
		    		messageContext.setMessage(responseSoapMessage);
		    		messageContext.setRequest(false);
		    		// handleResponse
		    		_wssHandler.response(messageContext);
		    	}
	    	}
	    	  
		    if (Logger.isLoggable(3)) {
				Logger.log(3, Messages.getString("10100"));
				Logger.log(3, "\r\n" +
			    	    responseSoapMessage.getEnvelope().toXMLString(true));
		    }
	    	
	    	
	    	Elem fault = responseSoapMessage.getBody().getChild(Message.faultName);
	    	Handler _handler = null;
    		ArrayList handlerList = (ArrayList)responseContext.getProperty("CLIENT_HANDLER_LIST");
    		
    		if (handlerList != null) {
		    	// Each response handler gets handleFault when the body holds a SOAP Fault and
		    	// handleResponse otherwise, again in list order. Handlers run only when the thread
		    	// has a message context.
		    	for (int i=0; i < handlerList.size(); i++) {
		    		_handler = (Handler)handlerList.get(i);
		    		if (fault != null) 
		    		{
		    			if (_handler != null) _handler.handleFault(responseContext);
		    		} else {
		    			if (_handler != null) _handler.handleResponse(responseContext);
		    		}
		    	}  
    		}
	    }
	    
	    
		// On the local path the fault is raised only when the transport reported a server error.
		// The SOAP path below instead checks the body for a Fault child.
		if (osgiEndpointTransport.isServerError()) {
			// This will raise a JAXRPCException or a FaultDetailException
			raiseSOAPFault(responseSoapMessage);
		}
		
	    } else {
		    	
	    	// Not local address, regular SOAP binding is used.
	    	String soapRequestString =  requestMessage.getEnvelope().toXMLString(false);		
	
		    if (Logger.isLoggable(3)) {
			    Logger.log(3, Messages.getString("10098"));
			    Logger.log(3, "\r\n" +
			    	    requestMessage.toXMLString(true));
		    }
	
		    // Open a connection to processor specified in the properties
		    URL url = new URL(endpoint);
	
		    connection = url.getEndpointTransport();
		    try {
			// A non-numeric timeout is swallowed here and the transport keeps its default read
			// timeout. Such a value never reaches the NumberFormatException handler.
			String timeout = (String) _properties.get("response_timeout");
			if (timeout != null) connection.setReadTimeout(new Integer(timeout));
		    } catch (Exception e) {	
		    }
		    
		    
		    connection.addRequestHeader("Content-Type","text/xml");
		    connection.setUserPasswd(username, password);
		    // The same quoting applies on the HTTP path: a null action becomes an empty header
		    // value.
		    connection.addRequestHeader("SOAPAction",	(soapAction != null) ? "\"" + soapAction + "\"" : "");
	
		    // Update the session cookie if it has been expired.
		    if (maintainSession) {
				// Expired cookies are purged before the lookup, so only a live session cookie is
				// sent.
				Cookies.purge();
				String cookieStr = Cookies.get(url);
				if (cookieStr != null) {
					connection.addRequestHeader("Cookie", cookieStr);
			    }
			}	
	    
		    byte[] responseBuffer = null;
		    try {
				// The request text is trimmed and sent as UTF-8. The response is likewise decoded
				// as UTF-8.
				responseBuffer = connection.makeRequest(soapRequestString.trim().getBytes("UTF8"));  
			
		    } catch (IOException ioe) {
		
			   throw new JAXRPCException(ioe.getMessage(),
				    new MarshalException(ioe.getMessage()));
		    } // end catch
		    //end send

		    if (!(connection.isOK() || connection.isServerError())) {
	
				// Didn't get an OK response code from the server.
				// We assume this implies that the remote server has produced
				// message text and has specified an appropriate response code.
			throw new JAXRPCException(Messages.getString("2019"),
				    new ServerException(Messages.getString("2019")));
		    }

		    // Get the response
		    String columbusEncoding = "utf-8";
			String response = new String(responseBuffer, columbusEncoding);
		    if (Logger.isLoggable(3)) {
				Logger.log(3, Messages.getString("2020"));
				Logger.log(3, "\n" + response);
			}

		    // Parse the response.
		    responseSoapMessage = MessageContentHandler.parse(responseBuffer, columbusEncoding);
		    if (Logger.isLoggable(3)) {
				Logger.log(3, Messages.getString("10099"));
				Logger.log(3, "\r\n" +
			    			responseSoapMessage.getEnvelope().toXMLString(true));
		    }
		    MessageContext responseContext = MessageContext.getCurrentThreadsContext();
		    if (responseContext != null)
		    {
		    	responseContext.setMessage(responseSoapMessage);
		    	if (_wssRequired) {
			    	if (_wssHandler != null) {
			    		messageContext.setMessage(responseSoapMessage);
			    		messageContext.setRequest(false);
			    		// handleResponse
			    		_wssHandler.response(messageContext);
			    	}
		    	}
		    	  
			    if (Logger.isLoggable(3)) {
					Logger.log(3, Messages.getString("10100"));
					Logger.log(3, "\r\n" +
				    	    responseSoapMessage.getEnvelope().toXMLString(true));
			    }
		    	
		    	
		    	Elem fault = responseSoapMessage.getBody().getChild(Message.faultName);
		    	Handler _handler = null;
	    		ArrayList handlerList = (ArrayList)responseContext.getProperty("CLIENT_HANDLER_LIST");
	    		
	    		if (handlerList != null) {
			    	for (int i=0; i < handlerList.size(); i++) {
			    		_handler = (Handler)handlerList.get(i);
			    		if (fault != null) 
			    		{
			    			if (_handler != null) _handler.handleFault(responseContext);
			    		} else {
			    			if (_handler != null) _handler.handleResponse(responseContext);
			    		}
			    	}  
	    		}
		    }
		    
			if (responseSoapMessage.getBody().getChild(Message.faultName) != null) {

				// This will raise a JAXRPCException or a FaultDetailException
				raiseSOAPFault(responseSoapMessage);

			}
		}
	    if (Logger.isLoggable(3)) {
			Logger.log(3, Messages.getString("10101"));
			Logger.log(3, "\r\n" +
		    			responseSoapMessage.getEnvelope().toXMLString(true));
	    }

	    // Convert the response values into Java objects
	    return (decodeOperation(responseSoapMessage));
	} catch (JAXRPCException jaxrpce) {

	    // Let all of the JAXRPCExceptions that were created fall through
	    // to the caller.
	throw jaxrpce;

	} catch (SOAPException soape) {
	    // SOAP exceptions are handled as a Marshal Exception.
	  throw new JAXRPCException(new MarshalException(soape.toString(),
	    soape.getCauseException()));

	} catch (SAXParseException saxpe) {
	    // Identify that a SAX Parse Exception was encountered.
	    // SAX Parse Exceptions should be handled as a Marshal Exception.
	  throw new JAXRPCException(new MarshalException(saxpe.toString()));

	} catch (SAXException saxe) {
	    // Identify that a SAX Exception was encountered.
	    // Other SAX Exceptions should be handled as a Marshal Exception.
	  throw new JAXRPCException(new MarshalException(saxe.toString()));

	} catch (NumberFormatException nfe) {
	  // Number parse failures, such as a malformed numeric attribute in the response, are reported
	  // as marshalling errors.
	  throw new JAXRPCException(new MarshalException(nfe
		    .toString()));

	} catch (Exception e) {
	    // Propagate any other exception to the client application.
    	  throw new JAXRPCException(e);
	}
    
    }

    
    
	protected com.ibm.pvcws.internal.jaxrpc.soap.Message encodeOperation(Object paramValue)
	    throws IOException, JAXRPCException {
	try {
	    // Create new Message (i.e., empty envelope).
	    Message soapRequestMessage = new Message();
	    Envelope env = new Envelope(soapRequestMessage, null);
	    soapRequestMessage.addChild(env);
	    Elem body = new Body(env, null);
	    env.addChild(body);
	    // Encode the input element into the body.
	    encodeElement(_input, paramValue, body);

	    return soapRequestMessage;
	} catch (JAXRPCException jaxrpce) {
	    throw jaxrpce;
	} catch (IOException ioe) {
	    throw ioe;
	}
    }
    

    protected void encodeElement(Element info, Object data, Elem parent)
    throws IOException, JAXRPCException {
    try {

          MessageContext msgContext = MessageContext.getCurrentThreadsContext();

    	  String wsdl_style = getProperty("WSDL_STYLE");

            if ((wsdl_style == null) && (msgContext != null))
                wsdl_style = (String)msgContext.getProperty("WSDL_STYLE");
            if (wsdl_style == null)
                wsdl_style = "DOCUMENT_WRAP_STYLE";
            
        // With doc-literal unwrapped and no input element, the body still needs a child, so an
        // empty element named after the operation is added.
        if (info == null && parent.qName.equals(Message.bodyName)) {
			// This is a Doc Literal unwrapped call.
			// If there is no input element, then we have no choice but to
			// create a place holder element.
			parent.addChild(new Elem(this._operationQName, parent), true); 
			return;
		}

		if (data == null && parent.qName.equals(Message.bodyName) && info.isNillable == true) {
			// Doc/lit unwrapped, and nillable...
			encodeNil(info.name, parent);
			return;
		}

		// For plain Elements with scalar content (content type below 8), a missing optional array
		// is written as nil rather than omitted, so the decoder can read it back as null.
		if (!(info instanceof com.ibm.pvcws.jaxrpc.rpc.ExtendedElement)  
			&& !(info instanceof com.ibm.pvcws.internal.jaxrpc.rpc.ExtendedElement)
			&& data == null 
			&& (info.isArray == true && info.contentType.value < 8 && info.isOptional)) {
		    encodeNil(info.name, parent);
		    return;
		}

		if (!(info instanceof com.ibm.pvcws.jaxrpc.rpc.ExtendedElement)
			&& !(info instanceof com.ibm.pvcws.internal.jaxrpc.rpc.ExtendedElement)
			&& data == null 
			&& (info.isArray == false && info.contentType.value == 1 && info.isOptional)) {
		    
			encodeNil(info.name, parent);
		    return;
		}
		if (info == null) return;

		// A null value for an element that is not nillable throws here, even when the element is
		// optional. Null values that survive this point are encoded as nil.
		checkNillable(info, data);

		if (data == null && info.isNillable == true) {
		    encodeNil(info.name, parent);
		    return;
		}
		if (data == null && info.isOptional == true) {
		    return;
		}
	 
          // In non-wrapped document style, an Object[] passed for a scalar, non-array element is
          // unwrapped to its first entry. The array must therefore hold at least one element.
          if (wsdl_style.equalsIgnoreCase("DOCUMENT_NON_WRAP_STYLE")
              && (info.contentType.value < 8)
              && (data instanceof Object[]) && info.isArray == false) {
              // treat the first object inside the array as the value
              data = ((Object[])data)[0];
          }
		// Extended elements from either package that are flagged as attributes become attributes
		// of the parent instead of child elements.
		if ((info instanceof com.ibm.pvcws.jaxrpc.rpc.ExtendedElement)
			    || (info instanceof com.ibm.pvcws.internal.jaxrpc.rpc.ExtendedElement)) {
			 boolean isAttr = (info instanceof com.ibm.pvcws.jaxrpc.rpc.ExtendedElement) ? 
			 ((com.ibm.pvcws.jaxrpc.rpc.ExtendedElement)info).isAttribute :
				 ((com.ibm.pvcws.internal.jaxrpc.rpc.ExtendedElement)info).isAttribute;
			if (isAttr) {
			    encodeAttributeElement(info, data, parent);
			} else {
			    super.encodeElement(info, data, parent);
			}
		} else {
		    super.encodeElement(info, data, parent);
		}
    } catch (JAXRPCException jaxrpce) {
		throw jaxrpce;
    } catch (IOException ioe) {
		throw ioe;
    }
    }

    protected void encodeAttributeElement(Element info, Object data, Elem parent)
	    throws IOException, JAXRPCException {
		try {
		    if ((info instanceof com.ibm.pvcws.jaxrpc.rpc.ExtendedElement)
			    || (info instanceof com.ibm.pvcws.internal.jaxrpc.rpc.ExtendedElement)) {
		    	int typeProxyValue = (info instanceof com.ibm.pvcws.jaxrpc.rpc.ExtendedElement) ? 
		    	((com.ibm.pvcws.jaxrpc.rpc.ExtendedElement)info).typeProxyValue :
		    		((com.ibm.pvcws.internal.jaxrpc.rpc.ExtendedElement)info).typeProxyValue;
				// An unknown type code matches no case, so no attribute is added.
				switch (typeProxyValue) {
				case 10: // QName
				    checkType(data, QName.class);
				    encodeQNameAttribute(info.name, (QName)data, parent);
				    break;
				case 12: // String
				    checkType(data, StringClass);
				    encodeStringAttribute(info.name, (String)data, parent);
				    break;
				case 13: // Integer
				    checkType(data, IntegerClass);
				    encodeIntAttribute(info.name, ((Integer)data).intValue(),
					    parent);
				    break;
				case 14: // Long
				    checkType(data, LongClass);
				    encodeLongAttribute(info.name, ((Long)data).longValue(), parent);
				    break;
				case 15: // Short
				    checkType(data, ShortClass);
				    encodeShortAttribute(info.name, ((Short)data).shortValue(),
					    parent);
				    break;
				case 16: // Double
				    checkType(data, DoubleClass);
				    encodeDoubleAttribute(info.name, ((Double)data).doubleValue(),
					    parent);
				    break;
				case 17: // Float
				    checkType(data, FloatClass);
				    encodeFloatAttribute(info.name, ((Float)data).floatValue(), parent);
				    break;
				case 18: // Byte
				    checkType(data, ByteClass);
				    encodeByteAttribute(info.name, ((Byte)data).byteValue(), parent);
				    break;
				case 19: // Boolean
				    checkType(data, BooleanClass);
				    encodeBooleanAttribute(info.name, ((Boolean)data).booleanValue(),
					    parent);
				    break;
				}

		    } else {
			    switch(info.contentType.value) {
				case 7: // String
				    checkType(data, StringClass);
				    encodeStringAttribute(info.name, (String)data, parent);
				    break;
				case 3: // Integer
				    checkType(data, IntegerClass);
				    encodeIntAttribute(info.name, ((Integer)data).intValue(), parent);
				    break;
				case 4: // Long
				    checkType(data, LongClass);
				    encodeLongAttribute(info.name, ((Long)data).longValue(), parent);
				    break;
				case 2: // Short
				    checkType(data, ShortClass);
				    encodeShortAttribute(info.name, ((Short)data).shortValue(), parent);
				    break;
				case 6: // Double
				    checkType(data, DoubleClass);
				    encodeDoubleAttribute(info.name, ((Double)data).doubleValue(),
					    parent);
				    break;
				case 5: // Float
				    checkType(data, FloatClass);
				    encodeFloatAttribute(info.name, ((Float)data).floatValue(), parent);
				    break;
				case 1: // Byte
				    checkType(data, ByteClass);
				    encodeByteAttribute(info.name, ((Byte)data).byteValue(), parent);
				    break;
				case 0: // Boolean
				    checkType(data, BooleanClass);
				    encodeBooleanAttribute(info.name, ((Boolean)data).booleanValue(),
					    parent);
				    break;
				}
			}
		} catch (JAXRPCException jaxrpce) {
		    throw jaxrpce;
		}
    }


    private void checkNillable(Element info, Object data)
	    throws JAXRPCException {
		if (info.isNillable == false && data == null) {
		   throw new JAXRPCException(Messages.getString("2021"));
		}
    }


    /************************************************************************
	     * Encoding
	     ************************************************************************/

    /*
	     * encodeXAttribute Encodes one value as an attribute of the parent
	     * element.
	     * 
	     * param name The attribute's name param value The attribute's value param
	     * parent The parent of this SOAP element
	     */
    private void encodeBooleanAttribute(QName name, boolean value, Elem parent) {
	    // Values are written in Java's toString form. For example, true becomes "true" and the
	    // double 1e10 becomes "1.0E10".
	    parent.addAttribute(new Attribute(name, "" + value));
    }


    private void encodeByteAttribute(QName name, byte value, Elem parent) {
	    parent.addAttribute(new Attribute(name, "" + value));
    }


    private void encodeIntAttribute(QName name, int value, Elem parent) {
	    parent.addAttribute(new Attribute(name, "" + value));
    }


    private void encodeLongAttribute(QName name, long value, Elem parent) {
	    parent.addAttribute(new Attribute(name, "" + value));
    }

    private void encodeShortAttribute(QName name, short value, Elem parent) {
	    parent.addAttribute(new Attribute(name, "" + value));
    }

    private void encodeFloatAttribute(QName name, float value, Elem parent) {
	    parent.addAttribute(new Attribute(name, "" + value));
    }


    private void encodeDoubleAttribute(QName name, double value, Elem parent) {
	    parent.addAttribute(new Attribute(name, "" + value));
    }


    private void encodeStringAttribute(QName name, String value, Elem parent) {
		parent.addAttribute(new Attribute(name, value));
	    }

    private void encodeQNameAttribute(QName name, QName value, Elem parent) {

		// Process the pre-processed data string value.
		String strValue = null;

		// Get the prefix from the value
		String prefix = value.getPrefix();

		// If this prefix doesn't exist, then create one up
		if (prefix == null || prefix.trim().equals("")) {
		    // An unprefixed QName gets prefix x1, declared on the parent. For example, {urn:a}b is
		    // written as x1:b with x1 bound to urn:a.
		    prefix = "x1";
		}

		strValue = prefix + ":" + value.getLocalPart();

		parent.addAttribute(new Attribute(name, strValue));
		NSDecl nsd = new NSDecl(prefix, value.getNamespaceURI());
		parent.addNSDecl(nsd);
    }

    // ============================ D E C O D I N G
	     // =============================================

    /*
	     * decodeOperation Decodes the output parameter (message part) for the operation.
	     * 
	     * param msg The response message of this operation.
	     */
    protected Object decodeOperation(Message msg) throws IOException,
	    JAXRPCException {
		Body body = msg.getEnvelope().getBody();
	
		String wsdl_style = getProperty("WSDL_STYLE");
	
		// The output is decoded for the non-wrapped document style or when
		// the body has at most one child.
		if (wsdl_style != null && wsdl_style.equals("DOCUMENT_NON_WRAP_STYLE") || body.getNbrChildren(true) <= 1) {  
			return (super._output == null) ? null : decodeElement(super._output, body);
		} else {
			throw new JAXRPCException(Messages
				    .getString("2023"));
		
		}
    }

    protected Object decodeElement(Element info, Elem data) throws IOException,
	    JAXRPCException {
		// Decode the value of the current part only if this part has returned something

		if (info instanceof com.ibm.pvcws.jaxrpc.rpc.ExtendedElement 
			|| info instanceof com.ibm.pvcws.internal.jaxrpc.rpc.ExtendedElement) {
			 boolean isAttr = (info instanceof com.ibm.pvcws.jaxrpc.rpc.ExtendedElement) ? 
					 ((com.ibm.pvcws.jaxrpc.rpc.ExtendedElement)info).isAttribute :
						 ((com.ibm.pvcws.internal.jaxrpc.rpc.ExtendedElement)info).isAttribute;
			if (isAttr) {
			    return (decodeAttributeElement(info, data));
			} else {
			    if (info.isArray) {
				if (getArraySize(data, info.name) == 1) {
				    Enumeration children = data.getChildren();
				    Elem temp = (Elem)children.nextElement();
				    if (temp.getAttribute(XSI_NIL) != null) {
		
					// one valued array of nils
					return null;
				    }
				}
			    }
			    return (super.decodeElement(info, data));
			}
		} else if (info.contentType.value < 8
			// mixed optional and nillable array
			 && info.isArray 
			 && info.isOptional) {
			
				// For an optional scalar-content array, an absent child decodes as null. A child
				// that is nil and is the only one with that name also decodes as null. Names are
				// compared by local part only, ignoring the namespace.
				Elem temp = data.getChild(info.name.getLocalPart());
				if (temp == null) {
					return null; // nothing present
				}
				Enumeration children = data.getChildren(); // check for only one
				int count = 0;
				while (children.hasMoreElements()) {
					Elem next = (Elem) children.nextElement();
					if (next.qName.getLocalPart().equals(info.name.getLocalPart()))
						count++;
				}
				// a single xsi:nil element as a packaged single column fills out optional part 
				if (temp.getAttribute(XSI_NIL) != null) {
					if (count == 1) {
						// optional as one valued array of nils
						return null;
					}
				}
				return super.decodeElement(info, data);
			
		} else {
			if (info.isArray) { // array
				if (getArraySize(data, info.name) == 1) {
					Enumeration children = data.getChildren();
					Elem temp = (Elem) children.nextElement();
					if (temp.getAttribute(XSI_NIL) != null) {
						// one valued array of nils
						return null;
	}
				}
			}
			return (super.decodeElement(info, data));

		}
	}

    // ============================ D E C O D I N G
	     // =============================================

    /*
	     * raiseSOAPFault Parses the fault part of a response message body. It
	     * always throws an exception. A body child that is not a SOAP fault is
	     * raised as a WSBaseFaultException; otherwise the kind of exception
	     * depends on what is found in the <faultcode> element.
	     * 
	     * @param responseMessage The response message
	     * 
	     * @exception JAXRPCException should always be thrown. The kind of exception
	     * depends on what is found in the <faultcode> element.
	     */
    private void raiseSOAPFault(Message responseMessage) throws JAXRPCException, FaultDetailException {

	    Elem fault = null;
	    boolean v12mustLookForFault11 = false;
		try {
		    if (Logger.isLoggable(3)) {
				Logger.log(3, Messages.getString("10102"));
				try {
				    Logger.log(3, "\r\n"
					    + responseMessage.getEnvelope()
						    .toXMLString(true));
				} catch (SAXException e) {
				}
		    }
	
		    // Retrieve the soap:body portion of the response and extract the
		    // soap:fault portion of the response message.
		    Body responseBody = responseMessage.getEnvelope().getBody();
	
		    // A body without a SOAP Fault child still counts as a fault if it has any first child.
		    // That child is raised whole as a WSBaseFaultException, so the faultcode parsing below
		    // is never reached for it.
		    fault = responseBody.getChild(Message.faultName);
		    if (fault == null) {
		    	fault = responseBody.getChild(0);
			    if (fault != null) {
			    	v12mustLookForFault11 = true;
			    }
		    }
	
			if (v12mustLookForFault11) {
				raiseWSBaseFault(fault);
			}
		} catch (NullPointerException npe) {
		    throw new JAXRPCException(Messages
			    .getString("2026",
				    responseMessage.getQName()));
		}

		// Retrieve the soap:faultcode portion of the message. Extract the
		// SOAP fault code. Record the encoded value.
		QName soapFaultCode = null;
		try {
		    Elem soapFaultCodeElem = (Elem) fault
			    .getChild(Fault.faultcodeName);
		    // The faultcode text is resolved to a QName using the namespace declarations in scope
		    // at the faultcode element. Any failure is reported as message 2027.
		    soapFaultCode = NamespaceResolver
			    .createQName(((Text) soapFaultCodeElem.getChild(0))
				    .getValue(), false, soapFaultCodeElem);
		} catch (Exception e) {
		    throw new JAXRPCException(Messages
			    .getString("2027", fault.getQName()));
		}
	
		// Retrieve the soap:faultstring portion of the message. Extract the
		// faultstring. Record the string value.
		String soapFaultString = null;
		try {
		    soapFaultString = ((Text) ((Elem) fault
			    .getChild(Fault.faultstringName)).getChild(0))
			    .getValue();
		} catch (Exception e) {
		    throw new JAXRPCException(Messages
			    .getString("2028", fault.getQName()));
		}
	
		// Retrieve the soap:faultactor portion of the message. Extract the
		// faultactor. Record the actor value.
		String soapFaultActor = null;
		Elem faultActorElem = (Elem) fault.getChild(Fault.faultactorName);
		if (faultActorElem != null) {
		    soapFaultActor = ((Text) faultActorElem.getChild(0))
			    .getValue();
		}
	
		// Retrieve the soap:detail portion of the response. Obtain the
		// faultDetail that represents the portion of the soap:body
		// that pertains to application-specific error information.
		// The faultDetail includes the detail element that contains the faultDetail
		// that contains application-specific error information
		Elem detail = null;
		Elem faultDetail = fault.getChild(Fault.detailName);
		if (faultDetail != null) {
		    // The first child for which isEmptyTextElem is false is taken as the application
		    // detail.
		    if (faultDetail.getNbrChildren(true) > 0) {
				int nbr= faultDetail.getNbrChildren();
				for (int i= 0; i< nbr; i++) {
			   Elem child = faultDetail.getChild(i);
			   if (child.isEmptyTextElem()) continue;
			   else {
				detail = child;
				break;
			   }
				}
		    }
		}

     	    
		// If the fault detail element has been found, then convert it to an xml
		String soapFaultDetailAsXML = null;
		if (detail != null) {
		    try {
				soapFaultDetailAsXML = detail.toXMLString(false, false);
		    } catch (SAXException se) {
				throw new JAXRPCException(Messages.getString("2029", se));
		    }
		}
		

		// Convert the fault to a plain message String
		// (this might happen to be the message returned
		// by a RemoteException)
		String lineSeparator = System.getProperty("line.separator");
		// This text has the form SOAPFault, then tab-indented lines for faultCode, faultString,
		// faultActor and faultDetail. The detail XML, when present, follows the last label.
		String msg = "SOAPFault" + lineSeparator + "\tfaultCode: "
			+ soapFaultCode + lineSeparator + "\tfaultString: "
			+ soapFaultString + lineSeparator + "\tfaultActor: "
			+ soapFaultActor + lineSeparator + "\tfaultDetail: ";
		if (soapFaultDetailAsXML != null) {
		    msg += soapFaultDetailAsXML;
		}
	
		// Fault codes map to exception causes. Receiver or Server gives ServerException,
		// DataEncodingUnknown gives MarshalException, and VersionMismatch, MustUnderstand or
		// Sender give RemoteException. Any other code goes through the fault detail handler below.
		if (soapFaultCode.equals(FAULT_CODE_RECEIVER) || soapFaultCode.equals(FAULT_CODE_SERVER)) {
			throw new JAXRPCException(soapFaultString, new ServerException(msg));
		} else if
			
		//		If the msg is using a different Encoding Style, then we are mismatched, and will throw this error.
		    (soapFaultCode.equals(FAULT_CODE_DATAENCODINGUNKNOWN)) {
			throw new JAXRPCException(soapFaultString,
				new MarshalException(msg));
			
		} else if	
				//		This can be the result of a non-http error, such as MustUnderstand on a header.
			((soapFaultCode.equals(FAULT_CODE_VERSIONMISMATCH)) ||
			    (soapFaultCode.equals(FAULT_CODE_MUSTUNDERSTAND)) ||
			    soapFaultCode.equals(FAULT_CODE_SENDER)) {
		    throw new JAXRPCException(soapFaultString,
			    new RemoteException(msg));
		} else {
			FaultDetailException fdex = null;
		
			// See if a more specific error can be discovered.
			// Possibly an exception was defined and declared as
			// one of the errors that can be sent by the
			// service in its WSDL.
		
		    if (_faultDetailHandler == null) {
				throw new JAXRPCException(soapFaultString,
				    new RemoteException(msg));
		    }
	// Handle this fault
		    if (detail == null) {
				throw new JAXRPCException(soapFaultString,
				    new RemoteException(msg));
		    }
	// At least one detail element is present.
		    Element detailType = (Element) _faultDetailHandler.handleFault(detail.qName);
		    if (detailType == null) {
				throw new JAXRPCException(soapFaultString,
				    new RemoteException(msg));
		    }
		    Object detailValue = null;
		    Elem inDetail = faultDetail;
		    try {
		    detailValue = decodeElement(detailType, inDetail);
		    }
			catch (Exception oops) {
			throw new JAXRPCException(soapFaultString,
				    new RemoteException(msg));
			}
		    // The exception carries the first detail child's name and the decoded application
		    // value.
		    fdex = new FaultDetailException(detail.getQName(), detailValue);

		    if (fdex != null) {
					throw fdex;
		    } else {
				throw new JAXRPCException(Messages.getString("2029"));
		    }
	
		}
    }

	/**
	 * This always throws, using the body child's own name as the fault name.
	 */
	private void raiseWSBaseFault(Elem fault) throws WSBaseFaultException {

		QName name = fault.getQName();
			throw new com.ibm.pvcws.internal.jaxrpc.exception.WSBaseFaultException(name, fault);
		}


    /** **********************************************************************
	     * Encoding
	     * ***********************************************************************/

    private void checkType(Object value, Class expectedClass)
	    throws JAXRPCException {
		// Check that the value is an instance of the expected class.
		if (value == null) {
	    return;
		}
	
		if (!expectedClass.isInstance(value)) {
		    throw new JAXRPCException(Messages.getString("2030",
		    new String[] { expectedClass.getName(), value.getClass().getName() }));
		}
    }

    /**
     * Only non-Text children whose full QName equals the array name are counted. A null child
     * enumeration counts as zero.
     */
    protected int getArraySize(Elem data, QName name) throws JAXRPCException {

		int count = 0;
	
		// Get the list of elements that constitute the array of objects.
		Enumeration children = data.getChildren();
		if (children == null) { return count; }
	
		// Count the number of elements that are associated with this array
		// of objects.
	while(children.hasMoreElements()) {
	
		Elem elem = (Elem) children.nextElement();
		if (isArrayElement(elem, name)) {
		    count++;
		}
		}
	
		return count;
    }
    
	protected boolean isArrayElement(Elem elem, QName arrayElemName)
	{
	    // Text nodes never count as array members.
	    if (elem instanceof Text)
		return false;
    	return arrayElemName.equals(elem.getQName());
    }

    // ***************************************************
	     // DECODING METHODS
	     // ***************************************************
    protected Object decodeAttributeElement(Element info, Elem data)
    		throws IOException, JAXRPCException {
    	    	// Text nodes cannot hold attributes, so an attribute part cannot be decoded from
    	    	// one.
    	    	if (data instanceof Text) { throw new JAXRPCException(Messages.getString("2024", info.name)); }

		Object value = null;
	
		// An attribute that the reply omits decodes to null.
		Attribute attribute = data.getAttribute(info.name);
		if (attribute == null) return null;
		String attrValue = attribute.value;

		if ((info instanceof com.ibm.pvcws.jaxrpc.rpc.ExtendedElement) 
				|| (info instanceof com.ibm.pvcws.internal.jaxrpc.rpc.ExtendedElement)) {
			 int typeProxyValue = (info instanceof com.ibm.pvcws.jaxrpc.rpc.ExtendedElement) ? 
				    		((com.ibm.pvcws.jaxrpc.rpc.ExtendedElement)info).typeProxyValue :
		    					((com.ibm.pvcws.internal.jaxrpc.rpc.ExtendedElement)info).typeProxyValue;
			switch (typeProxyValue) {
			case 10: // QName
				// extended information preserved (for SOAP header for transitive intermediary)
				value = decodeQNameAttribute(info, data);
			    break;
			case 12: // String
			    value = (String) attrValue;
			    break;
			case 13: // Integer
			    // A value that does not parse throws NumberFormatException, and the caller maps
			    // that to an error.
			    value = new Integer(Integer.parseInt((String) attrValue));
			    break;
			case 14: // Long
			    value = new Long(Long.parseLong((String) attrValue));
			    break;
			case 15: // Short
			    value = new Short(Short.parseShort((String) attrValue));
			    break;
			case 16: // Double
			    value = new Double(Double.parseDouble((String) attrValue));
			    break;
			case 17: // Float
			    value = new Float(Float.parseFloat((String) attrValue));
			    break;
			case 18: // Byte
			    value = new Byte(Byte.parseByte((String) attrValue));
			    break;
			case 19: // Boolean
			    // Only "true", in any case, decodes to true. "1" decodes to false.
			    value = Boolean.valueOf((String) attrValue);
			    break;
			}
		} else {
			switch(info.contentType.value) {
		    case 7: // String
				value = (String) attrValue;
				break;
		    case 3: // Integer
				value = new Integer(
					Integer.parseInt((String) attrValue));
				break;
		    case 4: // Long
				value = new Long(Long.parseLong((String) attrValue));
				break;
		    case 2: // Short
				value = new Short(Short
					.parseShort((String) attrValue));
				break;
		    case 6: // Double
				value = new Double(Double
					.parseDouble((String) attrValue));
				break;
		    case 5: // Float
				value = new Float(Float
					.parseFloat((String) attrValue));
				break;
		    case 1: // Byte
				value = new Byte(Byte
					.parseByte((String) attrValue));
				break;
		    case 0: // Boolean
				value = Boolean.valueOf((String) attrValue);
				break;
			}
		}
		return value;
    }

    private QName decodeQNameAttribute(Element info, Elem data) {

		QName result = null;
		
		if (data == null) {
		    return null;
		}
		
		// Retrieve the string-representation of the data value
		// and partition into two parts depending on the presence of
		// a namespace prefix.
		String rawval = data.getAttribute(info.name).value;
		
		String localName = null;
		String nsURI = null;
		// There is the possibility of :, with a prefix.
		String prefix = null;
		// Only a colon after at least one character marks a prefix. For example, "tns:Order" gives
		// prefix tns and local part Order, while ":Order" is kept whole as the local part.
		if (rawval.indexOf(":") > 0) {
		    int idx = rawval.indexOf(":");
		    prefix = rawval.substring(0, idx);
		    localName = rawval.substring(idx + 1);
		    
			// use the data scope method to iterate over nsDecls
			Enumeration decls = data.getNSDecls();
			NSDecl decl;
	outer:for(;decls.hasMoreElements(); ) {
					decl = (NSDecl)decls.nextElement();
				// while there are namespace decls		
				if ((decl.getPrefix()).equals(prefix)) {
					nsURI = decl.getURL();
					break outer;
				}
		    }
	
		} else {
		    localName = rawval;
		}
		// Construct a QName from the collected information.
		result = new QName(nsURI, localName, prefix);
	
		return result;
    }

    /*
	     * decodeStringAttribute Decodes a string attribute value. This
	     * implementation merely returns the string.
	     */
	    public Object decodeStringAttribute(Element info, Elem data) {
	    	Object attribute = data.getAttribute(info.name).value;
		return attribute;
	    }
	    
	public Elem encodeNil(QName name, Elem parent) {
		return (super.encodeNil(name, parent));
	}

}
