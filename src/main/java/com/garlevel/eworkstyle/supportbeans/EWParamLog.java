/*
 * Writes one log line per request that lists the servlet path and every request parameter. Values
 * of parameters whose names contain "pass" or "pwd" are replaced by asterisks. The caller names
 * the level, and the line is built only when that level is enabled on the "paramlog" logger.
 */
package com.garlevel.eworkstyle.supportbeans;

import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class EWParamLog
{
	private static final Logger pmLog = EWLogger.getLogger("paramlog");
	
	private EWParamLog()
	{
	}
	
	/**
	 * Returns 1 when a line was logged and 0 otherwise; an unknown or null level name maps to OFF
	 * and logs nothing. Example: path "/login" with user=a and pwd=x logs "/login - user = a, pwd
	 * = ****, ", with every pair ending in ", ".
	 */
	public static int log (ServletRequest sreq, String sLogLevel)
	{
		// The request must be an HttpServletRequest, or this cast throws ClassCastException.
		HttpServletRequest req = (HttpServletRequest)sreq;
				
		Level logLevel = Level.toLevel(sLogLevel, Level.OFF);
		StringBuffer buf = new StringBuffer(40);
		if (logLevel != Level.OFF && pmLog.isEnabledFor(logLevel))
		{
			buf.append(req.getServletPath()).append(" - ");
			Enumeration e = sreq.getParameterNames();
			while (e.hasMoreElements())
			{
				Object o = e.nextElement();
				String name = o.toString();
				buf.append(o).append(" = ")
					.append(isMasked(name) ? "****" : sreq.getParameter(name)).append(", ");
			}
			pmLog.log(logLevel, buf.toString());
			return 1;
		}
		return 0;
	}

	private static boolean isMasked(String name)
	{
		// Locale.ROOT keeps the lowercasing the same under any default locale, so "PASSWORD",
		// "userPwd" and "passport" are all masked.
		String n = name.toLowerCase(Locale.ROOT);
		return n.indexOf("pass") >= 0 || n.indexOf("pwd") >= 0;
	}
}
