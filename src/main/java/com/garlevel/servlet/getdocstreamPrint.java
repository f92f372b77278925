/*
 * Streams a stored document, or one page of a TIFF document, from the image server to the browser,
 * and records an audit entry for print, docview and download requests. service first requires an
 * EWSessionBean in the session and takes the image server address, port and cabinet from it. For
 * downloads it cleans the document name and sets attachment headers. It then fetches either a
 * single page or the whole document into a memory buffer, sets the length and type, and copies the
 * buffer to the response. Each audit entry uses the document name returned by a document property
 * request.
 */
package com.garlevel.servlet;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPISException;

import Jdts.DataObject.JPDBString;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.niplj.io.RandomInputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Streams a document, or a single page of a TIFF document, from the image server.
 */
public class getdocstreamPrint extends HttpServlet {
		
	/**
	 * Option drives three choices: download headers, a single-page versus whole-document fetch,
	 * and the audit action code.
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String option = request.getParameter("Option");
		ServletOutputStream oStream = null;
		ByteArrayOutputStream boutStream = new ByteArrayOutputStream();
		HttpSession session=request.getSession(true);
		EWSessionBean sessionBean = (EWSessionBean) session.getAttribute("sessionBean");
		// Without a session bean there is no image server to contact, so an error page is written
		// and the request ends.
		if (sessionBean==null){
			oStream = response.getOutputStream();
			oStream.println(EWSessionBean.getErrorPage("You are not authorized to view the document."));
			oStream.close();
			return; 
		}
		
		String imgCabinetName= (sessionBean).getImgSrvrCabName(); 
		String jtsIpAdd = (sessionBean).getImgSrvrIP();
		int jtsPort =  (sessionBean).getImgSrvrPort();
		String siteId = request.getParameter("SiteId");
		// SiteId defaults to 1; VolId, ImageId and PageNo must parse as short, int and int, or the
		// general catch below ends processing without output.
		if (siteId==null)
			siteId = "1";
		String volIndex=request.getParameter("VolId");
		String docIndex=request.getParameter("ImageId"); 
		String docId=request.getParameter("DocId"); 
		String pageNo=request.getParameter("PageNo");
		String docExt = request.getParameter("docExt");    		
		String docName = request.getParameter("DocumentName");
		if (docName==null) 
			docName = "";
		
		if (option.equalsIgnoreCase("download")){	
			String encStr ="";
			StringBuffer name = new StringBuffer(docName);
			int pos;
			// For MSIE user agents each ';' becomes %3B, and for others it is removed because
			// encStr stays empty: "a;b.pdf" becomes "a%3Bb.pdf" or "ab.pdf"; the loop ends since
			// neither replacement contains ';'.
			if(request.getHeader("User-Agent").indexOf("MSIE") != -1)
				encStr = URLEncoder.encode(";"); 
			while( (pos = name.toString().indexOf(';')) != -1)
				name.replace(pos, pos+1, encStr);
			docName=name.toString();
			// A name whose only dot comes first, such as ".pdf", becomes "document.pdf".
			if(docName.lastIndexOf('.') == 0)
				docName = "document" + docName;
			response.setHeader("Content-Disposition","attachment"+";filename=\"" + docName + "\"");
	           
			// IE 5.0 gets the extension's MIME type, IE 5.5 a generic type, and all other browsers
			// application/octet-stream; the fetch below keeps this type for downloads.
			if(request.getHeader("User-Agent").indexOf("MSIE 5.0") != -1)
				response.setContentType(com.garlevel.eworkstyle.supportbeans.EWUtility.getMimeType(docExt)); // IE 5.0
			else if(request.getHeader("User-Agent").indexOf("MSIE 5.5") != -1)
				response.setContentType("Application/unknown"); //IE 5.5
			else
				response.setContentType("Application/octet-stream"); 
		}			
		
		JPDBString siteName = new JPDBString();			
		
		try {			
			long startTime=System.currentTimeMillis();
			//Getting Document from libray.			
			
			if((docExt.equalsIgnoreCase("tiff") || docExt.equalsIgnoreCase("tif")) && !option.equalsIgnoreCase("Download")){
				//getting page.
				CPISDocumentTxn.GetPage_MT(null, jtsIpAdd, (short) jtsPort, imgCabinetName, Short.valueOf(siteId).shortValue(), Short
                        .valueOf(volIndex).shortValue(), Integer.valueOf(docIndex).intValue(), null,
                        Integer.valueOf(pageNo).intValue(), docExt, boutStream);
				// Only TIFF pages outside a download are fetched singly by PageNo; when
				// isTifJpegCompressed returns a buffer, that buffer and its length are sent, and
				// an exception from it leaves the buffer null so the fetched bytes go out
				// unchanged.
				byte jpgBuffer[] = null;
				RandomInputStream ris = new RandomInputStream(boutStream.toByteArray());
				try {
					jpgBuffer = (Tif6.isTifJpegCompressed(ris, Integer.parseInt("1")));
				} catch (Exception e) {}			
				response.setContentLength(jpgBuffer != null ? jpgBuffer.length : boutStream.size());
				response.setStatus(HttpServletResponse.SC_OK);
				response.setDateHeader("Date", System.currentTimeMillis());
				String strContType = EWUtility.getMimeType(docExt);
				response.setContentType(strContType);
				oStream = response.getOutputStream();
				if( jpgBuffer != null){
					oStream.write(jpgBuffer);
				}else{
					boutStream.writeTo(oStream);
				}
				ris.close();
				boutStream.close();
			}else{
				// Every other case, downloads included, fetches the whole document into memory
				// first, so Content-Length can be set exactly before writing.
				CPISDocumentTxn.GetDocInFile_MT(null, jtsIpAdd, (short) jtsPort, imgCabinetName, Short.valueOf(siteId).shortValue(), Short
                        .valueOf(volIndex).shortValue(), Integer.valueOf(docIndex).intValue(), null,
						 boutStream, siteName);			
				response.setContentLength(boutStream.size());
				response.setStatus(HttpServletResponse.SC_OK);
				response.setDateHeader("Date", System.currentTimeMillis());
				if (!option.equalsIgnoreCase("download")) {
					String strContType = EWUtility.getMimeType(docExt);
					response.setContentType(strContType);
				}
				oStream = response.getOutputStream();
				boutStream.writeTo(oStream);
			}
			
			long lCurrentTime=System.currentTimeMillis();
				
			// Auditing happens only after the content is written: action 301 for docview, 302 for
			// print and 306 for download, with the name re-read by DocId; other options record
			// nothing.
			if (option.equalsIgnoreCase("print") || option.equalsIgnoreCase("docview") || option.equalsIgnoreCase("download")){
				DMSInputXml ipXml = new DMSInputXml();
				String inputXml = ipXml.getGetDocumentPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), null, docId, "N", null);
				String retXml = sessionBean.execute(inputXml);
				DMSXmlResponse xmlResponse = new DMSXmlResponse(retXml);
				String docName1 = xmlResponse.getVal("DocumentName");
				String actionId = "301"; //301-viewed			
				if (option.equalsIgnoreCase("print"))
					actionId = "302";
				else if (option.equalsIgnoreCase("download"))
					actionId = "306";
				inputXml = ipXml.getGenerateAuditTrailXml(imgCabinetName, sessionBean.getUserDbId(), actionId, "D", docId, "D", "-1", "", docName1);
				// The audit request goes to the image server's address and port, not to the DMS
				// server used just above.
				DMSCallBroker.execute(inputXml, jtsIpAdd, jtsPort, 0);						
			}
		}catch(JPISException ex) {
			oStream = response.getOutputStream();
			oStream.println(EWSessionBean.getErrorPage("Some error occured at server end. If problem persists,  please contact Administrator."));
			oStream.close();
		}catch(Exception ex1) {
		}	
		
		try{
			// oStream stays null when no branch obtained the stream, for example after an early
			// parse failure.
			if (oStream != null){
				oStream.flush();
				oStream.close();
			}
		}catch(IOException ex2) {}			
    }
}
