package com.ibm.pvcws.internal.jaxrpc.security;

import com.ibm.pvcws.internal.jaxrpc.soap.Message;

import java.util.Hashtable;

/**
 * Per-message state: which side (server or client), which direction (request or response), the
 * Message, and a property table.
 */
public class MessageContext{
	// server or client
	private boolean _server = false;
	// request or response
	private boolean _request = false;

	// The Message to be sent or was received
	private Message _mes = null;

	// Any properties
	private Hashtable _props = new Hashtable();

	/**
	 * Instances come only from getInstance, which always returns a fresh context.
	 */
	private MessageContext(){

	}

	public static MessageContext getInstance(){
		return new MessageContext();
	}

	public Message getMessage(){
		return _mes;
	}

	public void setMessage(Message mes){
		_mes = mes;
	}

	public Object getProperty(Object name){
		// A null key reads as null instead of reaching Hashtable, which rejects null keys; _props
		// can be null after setProperties(null).
		if(_props == null || name == null) return null;
		return _props.get(name);
	}

	/**
	 * Returns the live table, so changes made through it show up in this context.
	 */
	public Hashtable getProperties(){
		return _props;
	}

	public void setProperty(Object name,Object val){
		if(_props == null || name == null) return;
		// Hashtable rejects null values, so val must not be null.
		_props.put(name,val);
	}

	public void setProperties(Hashtable props){
		_props = props;
	}

	public void removeProperty(Object name){
		if(_props == null || name == null) return;
		_props.remove(name);
	}

	public boolean isServer(){
		return _server;
	}

	public void setServer(boolean server){
		_server = server;
	}

	public boolean isRequest(){
		return _request;
	}

	public void setRequest(boolean request){
		_request = request;
	}

	/**
	 * Each thread sees only the context it set itself; get returns null until one is set on that
	 * thread.
	 */
	private static ThreadLocal currentThreadMessageContext = new ThreadLocal();

	/**
	 * Sets the context for the current thread of execution.
	 */
	public static void setCurrentThreadsContext(MessageContext ctx){
		currentThreadMessageContext.set(ctx);
	}
	/**
	 * Returns the pvcws message context associated w/ the
	 * current thread of execution.
	 * 
	 */
	public static MessageContext getCurrentThreadsContext(){
		return (MessageContext) currentThreadMessageContext.get();
	}
}
