/*
 * Holds the state of one SOAP exchange: the Message, whether it runs on the server side, whether
 * it is a request, and a table of named properties. Instances come only from getInstance, and each
 * call makes a fresh context. A context can be bound to the calling thread with
 * setCurrentThreadsContext, so that getCurrentThreadsContext returns it later on that same thread.
 */
package com.ibm.pvcws.jaxrpc.msg;

import java.util.Hashtable;

public class MessageContext
{
	private boolean _server;
	private boolean _request;
	private Message _mes;
	private Hashtable _props;
	
    /**
     * to store information about this thread
     */
    private static ThreadLocal currentThreadMessageContext = new ThreadLocal();

    
    // Private constructor
    private MessageContext()
    {
      _server = false;
      _request = false;
      _mes = null;
      // Starts with an empty table, so property calls work before setProperties is ever used.
      _props = new Hashtable();

    }
    
// -------------------------------------------------
// instantiation    
// -------------------------------------------------    
    public static MessageContext getInstance()
    {
      return new MessageContext();
    }

// -------------------------------------------------
// SOAP message
// -------------------------------------------------    
    public Message getMessage()
    {
        return _mes;
    }
    
    public void setMessage(Message mes)
    {
        this._mes = mes;
    }



// -------------------------------------------------
// properties
// -------------------------------------------------    
    public Object getProperty(Object key) 
    {
      Object obj = null;
      // A null key, or a table set to null by setProperties, gives null here instead of the
      // exception Hashtable would throw.
      if (_props != null && key != null)
        obj = _props.get(key);
      return obj;
    }

    public Hashtable getProperties() 
    {
      return _props;
    }

    public void setProperty(Object key, Object obj) 
    {
      // A null key is ignored, but Hashtable rejects null values, so a null obj throws
      // NullPointerException.
      if (_props != null && key != null) 
        _props.put(key, obj);
    }

    public void setProperties(Hashtable props) 
    {
      // The table is kept as given rather than copied; passing null turns every later property
      // read into null and every write or remove into a no-op.
      this._props=props;
    }

    public void removeProperty(Object key) 
    {
      if (_props != null && key != null)
        _props.remove(key);
    }
    
    
    
// -------------------------------------------------
// More information about this context
// -------------------------------------------------    
    public boolean isServer()
    {
      return _server;
    }
    
    public void setServer(boolean server)
    {
      this._server = server;
    }
    
    
    public boolean isRequest()
    {
      return _request;
    }
    
    public void setRequest(boolean request)
    {
      this._request = request;
    }
    
// -------------------------------------------------
// Thread local
// -------------------------------------------------    
    
  public static void setCurrentThreadsContext(MessageContext context) {
    currentThreadMessageContext.set(context);
  }

  public static MessageContext getCurrentThreadsContext() {
    // Returns null on any thread where no context has been set.
    return (MessageContext)currentThreadMessageContext.get();
  }

    

}
