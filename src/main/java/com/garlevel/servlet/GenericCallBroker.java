package com.garlevel.servlet;

import com.garlevel.eworkstyle.supportbeans.EWLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.omni.jts.client.NGOEjbApi;
import com.garlevel.omni.jts.client.NGOEjbInterface;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * GenericCallBroker.java
 * This Servlet will read the input parameters received from the client and call jts for further processing.
 * 
 */
public class GenericCallBroker extends HttpServlet implements Servlet
{	
	
	/** The Constant serialVersionUID. */
	static final long serialVersionUID = 1;

	/**
	 * Executes the input XML through the EJB interface or over a socket to the JTS
	 * and writes the output XML to the response.
	 *
	 * @param request the request
	 * @param response the response
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws ServletException the servlet exception
	 */
	public void execute(HttpServletRequest request,HttpServletResponse response) throws IOException,ServletException
	{
		ServletOutputStream oStream=response.getOutputStream();
		String strInputXml				= "";
		String strJtsIpAddress		= "";
		String strJtsPort				= "";
		String strEncoding  = "UTF-8";
		request.setCharacterEncoding(strEncoding);
		response.setContentType("text/xml;charset=" + strEncoding);
		String strOutputXml = new String();
		strInputXml						= request.getParameter("InputXML");
		strJtsIpAddress			= request.getParameter("JTSIp");
		strJtsPort					= request.getParameter("JTSPort");
		
		if (EWUtility.isNullOrBlankString(strInputXml) 
				|| EWUtility.isNullOrBlankString(strJtsIpAddress) 
				|| EWUtility.isNullOrBlankString(strJtsPort))
		{
			oStream.println(EWSessionBean.getErrorPage("Invalid Input Parameters."));
			oStream.flush();
			oStream.close();
			return;
		}
		Logger exLog = EWLogger.getLogger("exceptionlog");
		Logger webxmlLog = EWLogger.getLogger("webxmllog");
		Logger websocketLog = EWLogger.getLogger("websocketlog");
	
		if (Integer.parseInt(EWSessionBean.getIniValue("J2EE", "0")) == 1){ //J2EE
			try{
			strInputXml.substring(strInputXml.indexOf("<Option>")+8,strInputXml.indexOf("</Option>"));
			}catch(StringIndexOutOfBoundsException ob){
				oStream.println(EWSessionBean.getErrorPage("Invalid Input XML."));
				oStream.flush();
				oStream.close();
				exLog.debug("",ob);
				return;
			}
			
			try
			{
				String callName=strInputXml.substring(strInputXml.indexOf("<Option>")+8,strInputXml.indexOf("</Option>"));
				long startTime =System.currentTimeMillis();
				NGOEjbInterface ejbInterface = null;
				ejbInterface = new NGOEjbApi();
				strOutputXml = ejbInterface.ngoExecuteCall(strInputXml);
				webxmlLog.debug(strInputXml);			
				webxmlLog.debug(strOutputXml);			
				websocketLog.debug("Call "+ callName +" took " + (System.currentTimeMillis()-startTime) + " ms");
				
			}
			catch (Exception e)
			{
				exLog.debug("",e);
				strOutputXml = e.getMessage();
			}
			
		}else{	//socket to JTS
		
		Socket sock = null;		
		try
		{			
			// the server this session logged in to, whatever host and port the request names
			EWSessionBean sessionBean = (EWSessionBean) request.getSession().getAttribute("sessionBean");
			sock = new Socket(sessionBean.getJtsIpAddress(), Integer.parseInt(sessionBean.getJtsPort()));			
			strOutputXml = readWriteObject(strInputXml, sock,strEncoding);		
		}
		catch (Exception ex)
		{
			exLog.debug("",ex);
			oStream.println(ex.getMessage());
			oStream.flush();
			oStream.close();
			return;
		}
		sock.close();
		
		}
		
		oStream.println(strOutputXml);
		oStream.flush();
		oStream.close();
	}
	/**
	 * Read write object.
	 *
	 * @param inputXMLString the input xml string
	 * @param sock the sock
	 * @param strEncoding the encoding of the sent and received XML
	 * @return the string
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private static String readWriteObject(String inputXMLString, Socket sock,String strEncoding) throws IOException
	{
		Logger webxmlLog = EWLogger.getLogger("webxmllog");
		Logger socketLog = EWLogger.getLogger("socketlog");
		String callName=inputXMLString.substring(inputXMLString.indexOf("<Option>")+8,inputXMLString.indexOf("</Option>"));	
		DataOutputStream oOut = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
		DataInputStream oIn = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
		String stroutputXML = "";
		byte[] SendStream = inputXMLString.getBytes(strEncoding);
		int strLen = SendStream.length;
		long startTime =System.currentTimeMillis();
			// length-prefixed request and response
			oOut.writeInt(strLen);
			oOut.write(SendStream, 0, strLen);
			oOut.flush();
			SendStream = null;
			int length = 0;
			length = oIn.readInt();
			byte[] readStream = new byte[length];
			oIn.readFully(readStream);
			stroutputXML = new String(readStream,strEncoding);
			readStream = null;
			webxmlLog.debug(inputXMLString);			
			webxmlLog.debug(stroutputXML);	
			socketLog.debug("Call "+ callName +" took " + (System.currentTimeMillis()-startTime) + " ms");
			oIn.close();
			oOut.close();
		return stroutputXML;
	}
	
	/**
	 * Do get.
	 *
	 * @param request the request
	 * @param response the response
	 * @throws ServletException the servlet exception
	 * @throws java.io.IOException Signals that an I/O exception has occurred.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,java.io.IOException
	{
		execute(request,response);
	}
	
	/**
	 * Do post.
	 *
	 * @param request the request
	 * @param response the response
	 * @throws ServletException the servlet exception
	 * @throws java.io.IOException Signals that an I/O exception has occurred.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)	throws ServletException, java.io.IOException 
	{
		execute(request,response);
	}
}
