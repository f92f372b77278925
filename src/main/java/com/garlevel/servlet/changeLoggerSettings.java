/*
 * Rewrites the level part of log4j logger entries in a properties file under the web application's
 * real path, then reloads log4j from that file and forwards to the logging options page. Each
 * request parameter name is treated as a logger name and its value as the new level. Only loggers
 * that already have an entry in the file are changed. Read and write failures are swallowed, so
 * the reconfigure and forward still run.
 */
package com.garlevel.servlet;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.LogManager;
import org.apache.log4j.PropertyConfigurator;

public class changeLoggerSettings extends HttpServlet {
	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	
    	String log4jfile = "/logconf/weblog4j.properties";
		String propfile = getServletContext().getRealPath(log4jfile);
		// Holds the position of the first comma in the current logger entry; it is reset for each
		// parameter, so the starting value is never read.
		int commaIndex = -1;

		Properties logProps = new Properties();
		try {
			FileInputStream in = new FileInputStream(propfile);
		    logProps.load(in); 
		    in.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {}
		
		Enumeration pList = request.getParameterNames();
		while(pList.hasMoreElements()) 
		{
			String pName = pList.nextElement().toString();
			LogManager.exists("pName");
			// Entries are keyed as log4j.logger. plus the parameter name; a parameter with no
			// matching key adds nothing to the file.
			String currProp = logProps.getProperty("log4j.logger."+pName);
			if(currProp != null) {
				// replace the level, keep the appender list after the first comma
				commaIndex = currProp.indexOf(",");
				// The new level replaces everything before the first comma, and the appender list
				// is kept. For example, "INFO, file, console" with a parameter value of DEBUG
				// gives comma index 4 and "DEBUG, file, console"; an entry "INFO" with no comma
				// becomes just "DEBUG".
				String newSetting = request.getParameter(pName)+(commaIndex >= 0 ? currProp.substring(commaIndex, currProp.length()) : "");
				logProps.remove("log4j.logger."+pName);
				logProps.setProperty("log4j.logger."+pName, newSetting);
			}
		}
	
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = new Date();
		try {
			FileOutputStream outStream = new FileOutputStream(propfile);
			// Writing through Properties.store rewrites the whole file, with a dated comment as
			// its first line.
			logProps.store(outStream, "Properties file last modified on : "+dateFormat.format(date));
			outStream.close();
		} catch (FileNotFoundException ef) {
		} catch (IOException eh) {
		}
		// Reloads log4j from the file on disk, so if the store above failed, the file's previous
		// contents are what get applied.
		PropertyConfigurator.configure(propfile);
		RequestDispatcher dispatcher = request.getRequestDispatcher("admin/diagnostics/logging-options.jsp");
		if (dispatcher != null)
			dispatcher.forward(request, response);		
    }
}
