/*
 * Accepts an uploaded data class XML file and keeps its parsed form in the session for the import
 * page. doPost chooses a request encoding and parses the multipart body into the working
 * directory, with a size cap taken from the FileSizeMB setting. It reads the last listed file
 * through readFile, which deletes it, and stores a DMSXmlResponse under "DataClassXmlFile" with
 * "isXmlDataLoaded" set to "Y". Each outcome redirects to importDataClass.jsp with success true or
 * false, and GET requests produce nothing.
 */
package com.garlevel.servlet;

import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.oreilly.servlet.MultipartRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet implementation class ImportDataClass
 */
public class ImportDataClass extends HttpServlet implements Servlet {

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		ServletOutputStream oStream = null;

		HttpSession session = request.getSession(true);
		EWSessionBean sessionBean = (EWSessionBean) session.getAttribute("sessionBean");
		
		String strEncoding = "";
		
		// Without a session bean the Encoding parameter is used. If that is missing too, the
		// odadmingen bundle's Encoding value is used.
		if(sessionBean== null){
			strEncoding = request.getParameter("Encoding");
		}else{
			strEncoding = EWUtility.getResourceBundle(session, "odadmingen").getString("Encoding");
		}
		
		if (strEncoding == null) {
			strEncoding = EWUtility.getResourceBundle(session, "odadmingen").getString("Encoding");
		}
		
		request.setCharacterEncoding(strEncoding);
		
		MultipartRequest multiReq = null;
		String curdir = System.getProperty("user.dir");
		// FileSizeMB defaults to 10, giving 10*1024*1024 = 10485760 bytes. With no session bean
		// the lookup uses an empty cabinet name, and a non-numeric value throws here, outside any
		// catch.
		int fileSizeMB = Integer.parseInt(EWSessionBean.getIniValue(sessionBean == null ? "" : sessionBean.getCabinetNameCustom(), "FileSizeMB", "10"));
		try{
			// Uploaded files are saved under the server process's working directory.
			multiReq = new MultipartRequest(request, curdir, fileSizeMB*1024*1024, "UTF-8");
		}catch (Exception e) {
			String exceptionMessage = e.getMessage();
			// too long file names, oversized uploads and other parse failures go back to the page
			response.sendRedirect("/omnidocs/admin/dataClasses/exportImportDC/importDataClass.jsp?success=false&exception=" + EWUtility.encode(String.valueOf(exceptionMessage)));
			return;
		}
		File xmlFile = null;
		String fileName = "";
		Enumeration en = multiReq.getFileNames();
		// Only the last file field name in the enumeration is kept.
		while(en.hasMoreElements()){
			fileName = (String)en.nextElement();
		}
		try{
			// A failure leaves xmlFile null, so readFile throws and the failure redirect below is
			// taken.
			xmlFile = multiReq.getFile(fileName);
		}catch (Exception e) {
		}
		
		String xmlData = "";
		try {

			xmlData = readFile(xmlFile);

		} catch (Exception e) {
			e.printStackTrace();
			// no file, or one that cannot be read
			response.sendRedirect("/omnidocs/admin/dataClasses/exportImportDC/importDataClass.jsp?success=false&exception=" + EWUtility.encode(String.valueOf(e.getMessage())));
			return;
		}

		DMSXmlResponse xmlResp = new DMSXmlResponse(xmlData);

		if (session.getAttribute("isXmlDataLoaded") != null) {
			
			session.removeAttribute("isXmlDataLoaded");
			session.removeAttribute("DataClassXmlFile");
		}
		session.setAttribute("DataClassXmlFile", xmlResp);
		session.setAttribute("isXmlDataLoaded", "Y");

		
		// forwarding to the previous page with a flag
		response.sendRedirect("/omnidocs/admin/dataClasses/exportImportDC/importDataClass.jsp?success=true&exception=");

	}

	/**
	 * Joins the lines without line terminators, so "<a>", "<b/>", "</a>" becomes "<a><b/></a>".
	 * The uploaded file is deleted after a full read, so it is parsed only once.
	 */
	private String readFile(File fileObj) throws Exception{
		// UTF-8, as ExportDataClass writes the file
		InputStreamReader streamReader = new InputStreamReader(new FileInputStream(fileObj), "UTF-8");
		BufferedReader xmlreader = new BufferedReader(streamReader);

		StringBuffer xmlBuff = new StringBuffer();
		String sLine = "";
		while ((sLine = xmlreader.readLine()) != null) {
			xmlBuff.append(sLine);
		}
		xmlreader.close();
		fileObj.delete();		
		return xmlBuff.toString();
	}
}
