/*
 * Writes timestamped messages to standard error, filtered by one process-wide severity threshold
 * kept in static state. setLevel changes the threshold for all later log calls. log drops any
 * message whose level number is above the threshold, then joins date, localized level name and
 * message with colons.
 */
package com.ibm.pvcws.jaxp.util;

import com.ibm.pvcws.jaxrpc.encoding.PrimitiveSerializer;

import java.util.Date;

/**
 * Simple logger utility
 */
public class Logger {
	
	public static final byte EMERGENCY	= 0;
	public static final byte ALERT		= 1;
	public static final byte CRITICAL	= 2;
	public static final byte ERROR		= 3;
	public static final byte WARNING	= 4;
	public static final byte NOTICE		= 5;
	public static final byte INFO		= 6;
	public static final byte DEBUG		= 7;
	
	/**
	 * With the default ERROR, levels 0 to 3 print and WARNING through DEBUG are dropped.
	 */
	private static byte _level = ERROR;
	
	/**
	 * One Date shared by all calls; log resets its time while holding the class lock.
	 */
	private static Date date = new Date();
	
	/**
	 * Set loglevel
	 */
	public static void setLevel(byte level){
		_level = level;
	}
	
	/**
	 * Returns loglevel
	 */
	public static byte getLevel(){
		return _level;
	}
	
	/**
	 * Returns localized string for the log level
	 */
	private static String levelString(byte level){
		switch(level){
			case EMERGENCY:
				return WSMessages.getString("Logger.EMERG");
			case ALERT:
				return WSMessages.getString("Logger.ALERT");
			case CRITICAL:
				return WSMessages.getString("Logger.CRIT");
			case ERROR:
				return WSMessages.getString("Logger.ERR");
			case WARNING:
				return WSMessages.getString("Logger.WARN");
			case NOTICE:
				return WSMessages.getString("Logger.NOTICE");
			case INFO:
				return WSMessages.getString("Logger.INFO");
			case DEBUG:
				return WSMessages.getString("Logger.DEBUG");
		}
		// Any byte outside 0 to 7 gets the unknown label.
		return WSMessages.getString("Logger.UNKNOWN");
	}
	
	/**
	 * Logs a message at appropriate level
	 */
	public static synchronized void log(byte level, String msg){
		// Lower numbers are more severe, so DEBUG (7) against the ERROR (3) threshold returns
		// without output.
		if(level > _level)
			return;
			
		StringBuffer output = new StringBuffer();
		date.setTime(System.currentTimeMillis());
		output.append(PrimitiveSerializer.date2Str(date));
		output.append(": ");
		output.append(levelString(level));
		output.append(": ");
		output.append(msg);
		
		System.err.println(output.toString());
	}
}
