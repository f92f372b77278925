/*
 * Sends a file from the cabinet's temporary folder to the browser as an attachment. init sets up
 * the log folder and log level from servlet init parameters. service resolves the temporary folder
 * from the ini for the session's cabinet and reads the requested file into memory only when
 * fileSystemPathURI lies inside that folder. The content type and Content-Disposition come from
 * the extension, the name and the User-Agent through the private helpers. The bytes are written in
 * a finally block, so every request ends with status 200, and the body is empty when no file was
 * read.
 */
package com.garlevel.servlet;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.niplj.io.RandomInputStream;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Class/Servlet for viewing the documents in the browser or downloading them
 */
public class GetDocStreamFromPath extends HttpServlet {
	// Path LogFile
	String logFilePath = System.getProperty("user.dir");
	/**
	 * Holds the debug-Level init parameter as text. setDebugLevel parses it, so a non-numeric
	 * value makes init throw NumberFormatException.
	 */
	String debugLevel = "0";
	private static final Logger docstremLogs = Logger.getLogger(GetDocStreamFromPath.class);

	/*
	 * This method will initialize the member variables
	 */
	public void init() throws ServletException {

		// Initialize Logger module
		String logfile = getInitParameter("log-File-path");
		// logFilePath starts as the user.dir working directory and gets the log-File-path init
		// parameter appended. The resulting folder is created if missing.
		if (logfile != null) {
			logFilePath = logFilePath + File.separator + logfile;
		}
		File debugFile = new File(logFilePath);
		if (!debugFile.exists()) {
			debugFile.mkdirs();
		}
		
		String debugLvl = getInitParameter("debug-Level");
		if (debugLvl != null) {
			debugLevel = debugLvl;
		}
		
		// Configure the Logger
		setDebugLevel();

	}

	/*
	 * This method reads the file content from the path given in the request, a file in the cabinet's
	 * temporary folder (ThumbnailPath), into memory and
	 * passes it as OutputStream of response object
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		ServletOutputStream oStream 	= null;
		byte[] fileBytes = new byte[0];
		
		RandomInputStream ris 	= null;

		String browserInfo = request.getHeader("User-Agent");

		String strContType 			=  EWUtility.getMimeType("txt")+";charset=UTF-8";
		String strContentDispos 	= 	"";
		String fileSystemPath 		= request.getParameter("fileSystemPathURI");
		// getSession(false) creates no session. Without one, sessionBean stays null, the lookup
		// below throws, tempPath stays null and no file is read.
		HttpSession session = request.getSession(false);
		EWSessionBean sessionBean =  null;
		if (session != null) {
			sessionBean = (EWSessionBean) session.getAttribute("sessionBean");
		}
		String inputXML = "";
		String outputXML = "";
		DMSXmlResponse outputXMLResp = null;
		String tempPath = null;
		try {
			// The cabinet-specific ThumbnailPath ini value defaults to temp/. Unless the J2EE ini
			// value is 0, it is prefixed with the web context path.
			tempPath = EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "ThumbnailPath", "temp/");
			if (!EWSessionBean.getIniValue("J2EE").equals("0"))
				tempPath = EWContext.getContextPath() + tempPath;
			inputXML = new DMSInputXml().getGetCabinetPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId());
			outputXML = sessionBean.execute(inputXML);
			outputXMLResp = new DMSXmlResponse(outputXML);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	
		try {
			// Get OutputStream reference
			oStream = response.getOutputStream();
			// The file is read only when both paths are known and EWUtility.isWithin accepts it
			// against the temporary folder; otherwise fileBytes stays empty.
			if(fileSystemPath!=null && tempPath!=null && EWUtility.isWithin(new File(tempPath), new File(fileSystemPath)))
			{
				Path path = Paths.get(fileSystemPath);
			    fileBytes = Files.readAllBytes(path);
			    // The extension is the text after the last dot and the name is the text after the
			    // last backslash. For C:\temp\a.pdf this gives pdf and a.pdf, while a path with no
			    // backslash keeps its full text as the name.
			    String documentExt=fileSystemPath.substring(fileSystemPath.lastIndexOf(".")+1); 
			    System.out.println("documentExt::"+documentExt);
			    String documentName=fileSystemPath.substring(fileSystemPath.lastIndexOf("\\")+1); 
			    System.out.println("documentName::"+documentName);
			
			    // The bytes are already read when these helpers run. If one throws, for example on
			    // a missing User-Agent header, the bytes are still written, but without the type
			    // and disposition headers.
			    strContType					= findContentType(documentExt, browserInfo);
				docstremLogs.debug("strContType find as " + strContType);
				strContentDispos			= findContentDisposition(documentName,browserInfo);
				docstremLogs.debug("strContentDispos find as " + strContentDispos);
				// Setting the content type and disposition
				response.setContentType(strContType);
				docstremLogs.debug("response.setContentType   " + strContType);
				response.setHeader("Content-Disposition", strContentDispos);

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {

			// Runs after both the success and failure paths, so the status is always 200 and
			// whatever fileBytes holds is written, zero bytes when nothing was read.
			response.setStatus(HttpServletResponse.SC_OK);
			response.setDateHeader("Date", System.currentTimeMillis());

			try {
				// Writing to outputStream
				oStream.write(fileBytes);
				if (ris != null) {
					ris.close();
				}
				oStream.close();
				docstremLogs.debug("streams closed");
			} catch (IOException ioex) {
				docstremLogs.debug("EXCEPTION MSG  " + ioex.getMessage());
				ioex.printStackTrace();
			}
		}

	}

	/**
	 * Returns the generic octet-stream type for every browser except two. MSIE 5.0 gets the type
	 * EWUtility.getMimeType maps from the extension, and MSIE 5.5 gets Application/unknown.
	 * browserInfo must not be null.
	 */
	private String findContentType(String docExtension, String browserInfo) throws UnsupportedEncodingException {
		String fullContenttype = "Application/octet-stream;charset=UTF-8";

		if (browserInfo.indexOf("MSIE 5.0") != -1) {
			fullContenttype = EWUtility.getMimeType(docExtension)+";charset=UTF-8";
		} else if (browserInfo.indexOf("MSIE 5.5") != -1) {
			fullContenttype = "Application/unknown;charset=UTF-8";
		}
		return fullContenttype;
	}

	private String findContentDisposition( String documentName,String browserInfo)
			throws UnsupportedEncodingException {
		// This first value is replaced below, so the header always uses the name from
		// getDocNameforDownload, in double quotes.
		String fullContentDisposition = "attachment;filename=\"" + EWUtility.encode(documentName) + "\"";
		String docName1 = getDocNameforDownload(browserInfo, documentName);
	
	fullContentDisposition = "attachment;filename=\"" + docName1 + "\"";
		return fullContentDisposition;
	}

	private String getDocNameforDownload(String browserInfo, String docName) throws UnsupportedEncodingException {
		String docName1 = docName;
		
		// Turns four HTML entities back into their characters before encoding. For example,
		// a&lt;1&gt;.pdf becomes a<1>.pdf, which then goes through EWUtility.encode.
		docName1 = docName1.replaceAll("&lt;", "<");
		docName1 = docName1.replaceAll("&gt;", ">");
		docName1 = docName1.replaceAll("&#40;", "(");
		docName1 = docName1.replaceAll("&#41;", ")");
		docName1 = EWUtility.encode(docName1);
		return docName1;
	}

	/*
	 * Configures the Logger with the debug Level given as servlet init parameter
	 */
	private void setDebugLevel() {
	
		// Levels 0 to 4 map to OFF, INFO, DEBUG, FATAL and ERROR; any other number leaves logging
		// OFF.
		switch (Integer.parseInt(debugLevel)) {
		case 0: // OFF
			docstremLogs.setLevel(Level.OFF);
			break;
		case 1: // Info
			docstremLogs.setLevel(Level.INFO);
			break;
		case 2: // Debug
			docstremLogs.setLevel(Level.DEBUG);
			break;
		case 3: // Fatal
			docstremLogs.setLevel(Level.FATAL);
			break;
		case 4: // Error
			docstremLogs.setLevel(Level.ERROR);
			break;
		default: // Default is OFF
			docstremLogs.setLevel(Level.OFF);
			break;
		}
	}

}
