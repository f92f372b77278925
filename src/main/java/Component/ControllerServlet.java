/*
 * Handles GET and POST alike by first checking every request parameter against a restricted-string
 * set and then running the component class named by the requestCall parameter. The set is filled
 * once in init from ini/RestrictedInputParameters.txt, and isCheckValid reads it, so init must
 * complete before any request is served. A valid request loads the class, creates it and calls
 * initializeObject, generateInputXml and generateOutputParameterlist in that order, then writes
 * the returned text. Rejected parameters and every caught failure produce a JSON object with a
 * Status, InvalidParameterError, SessionError or OperationError key instead.
 */
package Component;

import JSON.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWLogger;
import com.garlevel.eworkstyle.supportbeans.EWParamLog;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.servlet.DeRequestWrapper;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class ControllerServlet extends HttpServlet implements Servlet
{
	static final long serialVersionUID = 1L;
	
	/**
	 * Overwritten by every request in processRequest, so it holds the session of the latest
	 * request to get there; standardizedMessage reads it.
	 */
	HttpSession globalSession=null;
	private String encoding;
	/**
	 * Upper-cased lines of the restricted-parameters file, built in init and searched by
	 * isCheckValid for every checked parameter name and value.
	 */
	private HashSet wrongStringHashSet;
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) 
			throws ServletException, IOException 
	{	

		processRequest(request, response);
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException 
	{	
		processRequest(request, response);
	}

	@SuppressWarnings("deprecation")
	protected void processRequest(HttpServletRequest request, HttpServletResponse response) 
			throws ServletException, IOException 
	{
		// The outer try only logs what escapes the inner catches, such as a failure in getWriter
		// or an exception thrown inside one of the inner catch blocks; no response body is written
		// in that case.
		Logger exLog=EWLogger.getLogger("exceptionlog");
		try
		{
		Logger pgLog=EWLogger.getLogger("pglog");
		long startTime = System.currentTimeMillis();

		EWParamLog.log(request,"debug");	
		//getting session
		HttpSession session=null;	
			
		// Creates a session when none exists, so the sessionBean read from it can be null and is
		// passed to the component as it is.
		session=request.getSession(true);
		globalSession=session;

		//getting previously stored object from session
		EWSessionBean sessionBean=(EWSessionBean)session.getAttribute("sessionBean");
		
		
		request.setCharacterEncoding("UTF-8");
		// The content type is set before getWriter so the writer encodes its output as UTF-8.
		response.setContentType("text/html;charset=UTF-8");
		PrintWriter printWriter=response.getWriter();
		JSONObject statusMessage=new JSONObject();
		
		try
		{
			boolean isValidRequest=true;
			// A rejected request gets an ErrorCode of "10000" stored as a string, and no component
			// class is loaded.
			isValidRequest=validateRequestParam(request);
			if (!isValidRequest){
					statusMessage.put("InvalidParameterError","Invalid Values Entered");
					statusMessage.put("ErrorCode","10000");
					printWriter.print(statusMessage.toString());
					printWriter.close();
				
				}else{
			
			String requestCall=request.getParameter("requestCall");
			
			// the requested component is loaded by its class name
			Class<? extends ComponentBase> requestCallClass = Class.forName(requestCall, false, ControllerServlet.class.getClassLoader()).asSubclass(ComponentBase.class);
			// Needs an accessible no-argument constructor, otherwise the InstantiationException or
			// IllegalAccessException catch below runs.
			ComponentBase requestCallObject=requestCallClass.newInstance();
			requestCallObject.initializeObject(new DeRequestWrapper(request),sessionBean,session);
			requestCallObject.generateInputXml();
			String responseText=requestCallObject.generateOutputParameterlist();
			printWriter.print(responseText);
			
			printWriter.close();
					
			// startTime is taken before parameter logging, so the time includes validation, class
			// loading and output generation.
			String logMsg = "Generation of " + requestCall + " took " + (System.currentTimeMillis() - startTime) + " ms";
			pgLog.debug(logMsg);
				}
		}
		catch (ClassNotFoundException classNotFoundException)
		{
			exLog.debug("",classNotFoundException);
			statusMessage.put("Status",classNotFoundException.getMessage());
			printWriter.print(statusMessage.toString());
			printWriter.close();
		}
		catch (InstantiationException instantiationException)
		{
			exLog.debug("",instantiationException);
			statusMessage.put("Status",instantiationException.getMessage());
			printWriter.print(statusMessage.toString());
			printWriter.close();
		}
		catch (IllegalAccessException illegalAccessException)
		{
			exLog.debug("",illegalAccessException);
			statusMessage.put("Status",illegalAccessException.getMessage());
			printWriter.print(statusMessage.toString());
			printWriter.close();
		}	
		catch (EWException ewException)
		{			
			// Session error -50146 is reported without logging. Every other code is logged with
			// its whole cause chain, and its message is chosen in this order: the localised
			// Database_Error for -1003, the exception's own message when it has no cause,
			// otherwise the text looked up by code.
			int ErrorCode=ewException.getErrorCode();
		    String message ="";
		    
			if (ErrorCode == -50146)
			{
				message 	= ewException.getMessage();				
				statusMessage.put("SessionError",message);
				statusMessage.put("ErrorCode",ErrorCode+"");
				
			}else{			
				exLog.debug(ewException.getMessage(),ewException);
	            Throwable th = ewException.getCause();
	            if (th != null) {
	                do {
	                	exLog.debug(th.getMessage(), th);
	                    th = th.getCause();
	                } while (th != null);
	            }

				if(ErrorCode == -1003)
				{
					// Needs the session attribute genRSB. If it is absent, the
					// NullPointerException thrown here is not handled by the sibling catches and
					// reaches the outer catch, which only logs it.
					message = ((ResourceBundle)session.getAttribute("genRSB")).getString("Database_Error");
				}
				else if(ewException.getCause() == null)
				{	
					message		= ewException.getMessage();
				}
				else
				{
					message		= EWSessionBean.getMessage(ErrorCode);
					if("Message not found".equals(message))
					{
						// Falls back to the exception's own text when the code lookup returns its
						// not-found marker.
						message	= ewException.getMessage();						
					}
				}
				
				statusMessage.put("OperationError",message);
				statusMessage.put("ErrorCode",ErrorCode);
				
			}
			
			printWriter.print(statusMessage.toString());
			printWriter.close();

		}
		catch (IOException ioe)
        {           
            // An IOException from the component is not logged, and its Status text comes from
            // message code -1005.
            int errorCode =-1005;
            String message=EWSessionBean.getMessage(errorCode);
            statusMessage.put("Status",message);
            printWriter.print(statusMessage.toString());
            printWriter.close();            
        } 
		
		catch (Exception exception)
		{
			exLog.debug("",exception);
			exception.printStackTrace();
			statusMessage.put("Status",exception.getMessage());
			printWriter.print(statusMessage.toString());
			printWriter.close();
		}
		}
		catch (Exception e)
		{
			exLog.debug("",e);
		}
	}
	
	/**
	 * Skips seven parameter names, compared case-insensitively. For each other parameter the
	 * values are checked first and then the name, and the method stops at the first failure.
	 * Example: a parameter named folder with value a(b fails on the parenthesis, so the method
	 * returns false.
	 */
	private boolean  validateRequestParam(HttpServletRequest servletrequest) 
	{
		String parameterName, parameterValue[], sparameterValue;
		boolean isValidParamName=true;
		for(Enumeration parameterNames=servletrequest.getParameterNames(); parameterNames.hasMoreElements(); ) 
		{
			parameterName=(String)parameterNames.nextElement();
			parameterValue=servletrequest.getParameterValues(parameterName);
			
		    if(!("previous".equalsIgnoreCase(parameterName) || "othersettings".equalsIgnoreCase(parameterName) 
		    		|| "dateoperations".equalsIgnoreCase(parameterName)|| "searchFTS".equalsIgnoreCase(parameterName)
		    		|| "lookInFolderName".equalsIgnoreCase(parameterName)||"Name".equalsIgnoreCase(parameterName)
		    		|| "datecriteria".equalsIgnoreCase(parameterName)))				
			{
				sparameterValue = "";					
					for (int pcount = 0; pcount < parameterValue.length; pcount++) 
					{
						if (!isCheckValid(parameterValue[pcount])) 
						{
							isValidParamName = false;
							sparameterValue = parameterValue[pcount];
							break;
						}						
					}
					
					 isValidParamName = isValidParamName && isCheckValid(parameterName);
								
					if (!isValidParamName) {
						// Writes the rejected name and the first failing value to standard output;
						// the value stays empty when only the name failed.
						System.out.println("Parameter name "+parameterName+" Parameter value "+sparameterValue+" in  Controller Servlet.");
						break;
					}
					
		    	}
		}
		return isValidParamName;
	}
	

	
	@Override
	public void init(ServletConfig servConfig) throws ServletException {
  		// The real path of the web root becomes the shared context path, and the restricted file
  		// is looked up under its ini folder.
  		String str = servConfig.getServletContext().getRealPath("/");
		EWContext.setContextPath(str);
		File restrictedParametersFile = null;
		DataInputStream in = null;
		BufferedReader br = null;
		FileInputStream restrictedParametersInStream = null;
		String strLine = null;
		try {
			restrictedParametersFile = new File(EWContext.getContextPath()+ "ini" + File.separator + "RestrictedInputParameters.txt");
		    restrictedParametersInStream = new FileInputStream(restrictedParametersFile);
			in = new DataInputStream(restrictedParametersInStream);
			br = new BufferedReader(new InputStreamReader(in));
			wrongStringHashSet = new HashSet();
			while ((strLine = br.readLine()) != null) 
			{
				// Lines are upper-cased so that isCheckValid, which upper-cases its input too,
				// matches without regard to case.
				strLine = strLine.toUpperCase();
				wrongStringHashSet.add(strLine);
			}
			in.close();
		} catch (FileNotFoundException ex) {
			// A missing file stops the servlet from initialising. Other read errors are only
			// printed, which leaves the set holding the lines read so far.
			throw new ServletException(ex);
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (br != null) {
					br.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns false when the upper-cased text contains any restricted entry, an apostrophe or a
	 * parenthesis. Example: with the entry foo, the value Foobar becomes FOOBAR, which contains
	 * FOO, so it fails. The apostrophe and parenthesis tests sit inside the loop, so they run only
	 * when the set has at least one entry.
	 */
	private boolean isCheckValid(String parameter) 
	{		
			String stemp = parameter.toUpperCase();
			String restrictedString = "";
			Iterator restrictedIterator = wrongStringHashSet.iterator();
			while (restrictedIterator.hasNext()) {
			restrictedString = (String) restrictedIterator.next();
			restrictedString = restrictedString.toUpperCase();
			if ((stemp.indexOf(restrictedString) != -1
				|| stemp.indexOf("'") != -1
				|| stemp.indexOf("(") != -1
				|| stemp.indexOf(")") != -1)) {
				return false;
				}
			}
			return true;
		}
	
	 /**
	  * A message containing ']' is replaced by the localised Database_Error text from the genRSB
	  * bundle of globalSession; any other message is returned unchanged.
	  */
	 private String standardizedMessage(String message){        
         int dbErrorIndex =-1;
         dbErrorIndex = message.lastIndexOf("]");
         if (dbErrorIndex==-1)
             return message;
         else
         return  ((ResourceBundle)globalSession.getAttribute("genRSB")).getString("Database_Error");
     }

}
