/*
 * Streams a stored document to the browser, protecting it first when FSHelperLibrary supports its
 * file type. service calls initializeDocProperty, which collects connection details from the
 * session bean or from request parameters, asks the DMS broker for the document's properties and
 * stops unless the returned status is "0". service then sets the response headers and calls
 * protectTheDocument, which either streams the document straight to the response or fetches it
 * into memory, writes it to a temp file, protects it there and streams the protected bytes. A
 * successful request ends with an audit entry. All per-request state travels in one
 * DocumentProperties object, and setResponseHeaderForDownload may rewrite docName before
 * protection uses it.
 */
package com.garlevel.secure;

import ISPack.CPISDocumentTxn;
import ISPack.CPISReportTxn;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBString;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.secloreIntegration.HotFolderConfig;
import com.seclore.fs.helper.enums.ProtectionType;
import com.seclore.fs.helper.exception.FSHelperException;
import com.seclore.fs.helper.library.FSHelperLibrary;
import com.seclore.fs.ws.client.pscp.PSConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

@SuppressWarnings({"unused","serial"})
public class SecureGetDocStreamServlet extends HttpServlet {
	// Written to only by the debug traces in initializeDocProperty.
	private static final Logger exLog = Logger.getLogger("webexceptionlog");
	 
	// Sends an audit-trail request only for the print, docview and download options, and for
	// docview only when pageNo is "1". The action id stays "301" for docview and becomes "302" for
	// print or "306" for download. For example, option "docview" with pageNo "2" sends nothing.
	// The broker reply is kept in docProp.retXml, replacing the properties response, and it is not
	// checked.
	public void generateAuditlog(DocumentProperties docProp) throws IOException{
		if("print".equalsIgnoreCase(docProp.option)||"docview".equalsIgnoreCase(docProp.option)||"download".equalsIgnoreCase(docProp.option)){
			String actionId = "301";
			if("1".equalsIgnoreCase(docProp.pageNo)||"print".equalsIgnoreCase(docProp.option)||"download".equalsIgnoreCase(docProp.option)){
				if("print".equalsIgnoreCase(docProp.option)){
					actionId = "302";
				}else if("download".equalsIgnoreCase(docProp.option)){
					actionId = "306";
				}
				docProp.inputXml = docProp.ipXml.getGenerateAuditTrailXml(docProp.imgCabinetName, docProp.strUserDbId,actionId, "D", docProp.docId, "D", "-1", "",docProp.docName);
				docProp.retXml = DMSCallBroker.execute(docProp.inputXml,  docProp.jtsIpAdd, docProp.jtsPort,"",0,docProp.isJ2ee);
			}
		}
	}
	// Builds a plain message that names the document's image file and its disk volume path, and is
	// sent when the file itself cannot be read. GetDocForRemoteAccess_MT fills the JPDBString and
	// JPDBInteger holders passed to it. Only the file name and the path are used. Returns null if
	// that call or any later step throws.
	public ByteArrayOutputStream getPnfileLocation(DocumentProperties docProp){
		 JPISIsIndex NewIsIndex = new JPISIsIndex();
	     // These two parses sit outside the try, so a non-numeric volIndex or imageId throws to
	     // the caller instead of producing null.
	     NewIsIndex.m_sVolumeId = Short.parseShort(docProp.volIndex);
         NewIsIndex.m_nDocIndex = Integer.parseInt(docProp.imageId);
         JPDBString VolBlockPath = new JPDBString();
         JPDBString DiskVolBlockPath = new JPDBString();
         JPDBString ImgFilename = new JPDBString();
         JPDBInteger DocSize = new JPDBInteger();
	       JPDBInteger DocOffset = new JPDBInteger();
		
		String pnFileMessage = docProp.rsb.getString("PN_FILE_NOT_FOUND");
		try{
			ByteArrayOutputStream pnboutStream = new ByteArrayOutputStream();
			CPISReportTxn.GetDocForRemoteAccess_MT(null, docProp.jtsIpAdd, (short)docProp.jtsPort, 
		      docProp.imgCabinetName, NewIsIndex, VolBlockPath, 
		        DiskVolBlockPath, ImgFilename, DocSize, DocOffset);
			String pnFileName = ImgFilename.value;
			String location = DiskVolBlockPath.value;
			// For example, file "a.img" and path "/vol1" give "a.img <bundle message> /vol1".
			String chkMssg = pnFileName+ " " + pnFileMessage + " "+location;
			// Uses the platform default charset.
			byte[] chkMssgBytes =  chkMssg.getBytes();
			byte[] prefixBytes = {'I','V'};
			// The array holds the two prefix bytes followed by the message, so a 10-byte message
			// makes a 12-byte array with the message starting at index 2.
			byte[] combinedBytes=new byte[prefixBytes.length+chkMssgBytes.length];
			combinedBytes[0]=prefixBytes[0];
			combinedBytes[1]=prefixBytes[1];
			 for(int i = 0;i< chkMssgBytes.length;i++){
			   combinedBytes[i+2] = chkMssgBytes[i];
			  }
			pnboutStream.write(combinedBytes,0,combinedBytes.length);
			return pnboutStream;
		}catch(JPISException jp){
			jp.printStackTrace();
			return null;
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
	  
	}
	   // Fills a new DocumentProperties in a fixed order: connection details, request options,
	   // then a document-property query whose Status must be "0" or an exception is thrown. That
	   // query's reply supplies the name, ISIndex, type and parent folder. The fields read later
	   // from the reply depend on this check having passed.
	   public DocumentProperties initializeDocProperty(HttpServletRequest request,HttpServletResponse response) throws Exception{
			 DocumentProperties docProp = new DocumentProperties();
		    exLog.debug("IN  initializeDocProperty method");
		    HttpSession session = request.getSession(true);
		    EWSessionBean sessionBean = (EWSessionBean)session.getAttribute("sessionBean");
		    if (sessionBean == null){
		    	exLog.debug("sessionbean is null");
		    	docProp.strEncoding = request.getParameter("Encoding");
		    	docProp.strUserDbId = request.getParameter("UserDbId");
		    	docProp.imgCabinetName = request.getParameter("ImgCabinetName");
		      
		    	docProp.jtsIpAdd = request.getParameter("JtsIpAdd");
		    	// A missing or non-numeric JtsPort throws NumberFormatException, which ends the
		    	// method.
		    	docProp.jtsPort = Integer.parseInt(request.getParameter("JtsPort"));
		      if (docProp.strEncoding == null) {
		    	  docProp.strEncoding = "UTF-8";
		      }
		    }
		    else{
		    	docProp.strUserDbId = sessionBean.getUserDbId();
		    	docProp.imgCabinetName = sessionBean.getImgSrvrCabName(); 
		    	docProp.jtsIpAdd = sessionBean.getImgSrvrIP(); 
		    	docProp.jtsPort = sessionBean.getImgSrvrPort(); 
		    
		    	// The bundle supplies the encoding here and, later, the file-not-found text used
		    	// by getPnfileLocation.
		    	docProp.rsb = EWUtility.getResourceBundle(session, "odwebgen");
		    	docProp.strEncoding = docProp.rsb.getString("Encoding");
		      // An empty cabinet name or IP in the session falls back to the request parameter.
		      if ("".equalsIgnoreCase(docProp.imgCabinetName)) {
		    	  docProp.imgCabinetName = request.getParameter("ImgCabinetName");
		      }
		      if ("".equalsIgnoreCase(docProp.jtsIpAdd)) {
		    	  docProp.jtsIpAdd = request.getParameter("JtsIpAdd");
		      }
		    }
		    docProp.versionNum = request.getParameter("VersionNo");
		    request.setCharacterEncoding(docProp.strEncoding);

		    docProp.siteId = request.getParameter("SiteId");
		    if (docProp.siteId == null) {
		      docProp.siteId = "1";
		    }

		    docProp.option = request.getParameter("Option");
		    if (docProp.option != null) {
		      docProp.option = docProp.option.trim();
		    }

		     docProp.docId = request.getParameter("DocId");
		     // Without a session bean this stays "1", so isJ2ee is set to true. With a session
		     // bean it comes from the "J2EE" ini value, which also defaults to "1".
		     String strJ2EE="1";
		     if (sessionBean != null){

			   		strJ2EE=EWSuperSessionBean.getIniValue("J2EE","1");
		     }

		     if ("1".equals(strJ2EE.trim())){

			   		docProp.isJ2ee=true;

		     }

		     docProp.inputXml = docProp.ipXml.getGetDocumentPropertyXml(docProp.imgCabinetName, docProp.strUserDbId,null, docProp.docId, "N", docProp.versionNum);

		     // The properties query is always sent with "UTF-8", whatever strEncoding holds.
		     docProp.retXml = DMSCallBroker.execute(docProp.inputXml, docProp.jtsIpAdd, docProp.jtsPort, "UTF-8",0,docProp.isJ2ee);
		     docProp.xmlResponse = new DMSXmlResponse(docProp.retXml);
		     String status = docProp.xmlResponse.getVal("Status");

		     docProp.docExt = request.getParameter("docExt");
		     if (docProp.docExt != null) {
		      docProp.docExt = docProp.docExt.toLowerCase();
		     }
		     // A null Status also fails this test, so any reply other than "0" rejects the
		     // request.
		     if (!"0".equalsIgnoreCase(status)) {
		      throw new Exception("Unauthorized access to document.");
		     }

		     docProp.docName = docProp.xmlResponse.getVal("DocumentName");
		     // For example, DocumentName "report" with docExt "pdf" gives "report.pdf".
		     docProp.docName = docProp.docName + "." + docProp.docExt;

		     // ISIndex has the form imageId#volIndex, so "1234#5" gives imageId "1234" and
		     // volIndex "5". A value without '#' throws ArrayIndexOutOfBoundsException.
		     docProp.imageId = (docProp.xmlResponse.getVal("ISIndex").trim().split("#")[0]);
		     docProp.volIndex = (docProp.xmlResponse.getVal("ISIndex").trim().split("#")[1]);
		     docProp.userId = request.getParameter("UserId");
		    docProp.pageNo = request.getParameter("PageNo");
		    docProp.viewImage = request.getParameter("ViewImage");
		    docProp.docType = docProp.xmlResponse.getVal("DocumentType");
			docProp.ParentFolderIndex =docProp.xmlResponse.getVal("ParentFolderIndex"); 			    
		    docProp.strContentType = request.getParameter("Content");

		    docProp.option_Download = request.getParameter("optionSelected");
		    if (docProp.option_Download == null) {
		      docProp.option_Download = "";
		    }

		    docProp.startPageNo = request.getParameter("StartPageNo");
		    docProp.endPageNo = request.getParameter("EndPageNo");
		    // An absent or empty StartPageNo becomes "1". If PageNo is anything but the empty
		    // string, including null, EndPageNo is replaced by PageNo, so PageNo "3" gives the
		    // range 1 to 3.
		    if ((docProp.startPageNo == null) || ("".equals(docProp.startPageNo))) {
		      if ("".equals(docProp.pageNo))
		        docProp.startPageNo = "1";
		      else {
		        docProp.startPageNo = "1";
		        docProp.endPageNo = docProp.pageNo;
		      }

		    }
			return docProp;
	  }
	  @SuppressWarnings("unused")
	@Override
	  public void service(HttpServletRequest request, HttpServletResponse response)
	    throws ServletException, IOException
	  {
		  ServletOutputStream oStream = null;
		  DocumentProperties docProp =null;
		  // Shared with protectTheDocument as the in-memory buffer, and replaced by the not-found
		  // message in the JPISException handler.
		  ByteArrayOutputStream boutStream = new ByteArrayOutputStream();
		  String tempHotFolderId = "";
		  boolean isExtensionSupportedForProtection=false;
		  try
		  {
			   oStream = response.getOutputStream();
			   docProp = initializeDocProperty(request,response);
			   // The file-type check runs on the name before setResponseHeaderForDownload can
			   // rewrite it.
			   if(FSHelperLibrary.isSupportedFile(docProp.docName)){	//only file types supported by the protection library get protected
				   isExtensionSupportedForProtection=true;
			   }
			   // For downloads this sets Content-Disposition first.
			   // setResponseHeaderOtherOperations then sets only the content type for downloads,
			   // and both the type and the disposition for every other option.
			   setResponseHeaderForDownload(request, response, docProp);
		       JPDBString siteName = new JPDBString();
		       response.setStatus(200);
		       response.setDateHeader("Date", System.currentTimeMillis());
		       setResponseHeaderOtherOperations(request, response, docProp);
		       // The fetch fills siteName, but nothing reads it afterwards.
		       protectTheDocument(response,oStream, docProp, boutStream,isExtensionSupportedForProtection, siteName);
		       // Runs only when delivery finished without an exception.
		       generateAuditlog(docProp);
		   }catch (JPISException ex)
		   {
		      // Matches only when either phrase appears after the first character of the exception
		      // message.
		      if ((ex.m_strMsg.indexOf("File was not found") > 0) || 
		          (ex.m_strMsg.indexOf("Directory path was not found.") > 0)) {
		        boutStream = getPnfileLocation(docProp);
		        response.setContentLength(boutStream.size());
		        boutStream.writeTo(oStream);
		        boutStream.close();
		        oStream.close();
		      } else {
		        oStream = response.getOutputStream();
		        oStream.println(EWSessionBean.getErrorPage("Some error occured at server end. If problem persists,  please contact Administrator."));
		        oStream.close();
		      }
		   }
		   catch (Exception ex)
		   {
		      // Any other failure sends a tiny HTML page that closes the browser window.
		      ex.printStackTrace();
		      errorMessage(oStream);
		   }
		   // Runs on every path. Streams that were already closed raise IOException here, which is
		   // printed and ignored.
		   try
		   {
		      oStream.flush();
		      oStream.close();
		   }
		   catch (IOException ex)
		  {
		      ex.printStackTrace();
		  }
	  }
	// Outside downloads, the MIME type comes from the extension: an unknown type is sent as an
	// octet-stream attachment, and a known one is shown inline. For downloads only the content
	// type is set here, chosen by User-Agent: the real type for "MSIE 5.0", "Application/unknown"
	// for "MSIE 5.5", and octet-stream for any other browser.
	private  void setResponseHeaderOtherOperations(HttpServletRequest request,HttpServletResponse response,DocumentProperties docProp) {
		 if (!"download".equalsIgnoreCase(docProp.option)) {
		      String strContType = EWUtility.getMimeType(docProp.docExt);
		      if ("Application/unknown".equalsIgnoreCase(strContType)) {
		        response.setContentType("Application/octet-stream;charset=UTF-8");
		        response.setHeader("Content-Disposition", 
		        		"attachment;filename=\"" + EWUtility.encode(docProp.docName) + "\"");
		      } else {
		        response.setContentType(strContType + ";charset=UTF-8");
		        response.setHeader("Content-Disposition",
		        		"inline;filename=\"" + EWUtility.encode(docProp.docName) + "\"");
		      }
		  }else	if (request.getHeader("User-Agent").indexOf("MSIE 5.0") != -1){
		      response.setContentType(EWUtility.getMimeType(docProp.docExt) + ";charset=UTF-8");
		   } else if (request.getHeader("User-Agent").indexOf("MSIE 5.5") != -1)
		      response.setContentType("Application/unknown;charset=UTF-8"); 
		   else
		      response.setContentType("Application/octet-stream;charset=UTF-8"); 

	}

	// Sends a page whose script calls self.close(), so the window that asked for the document
	// closes instead of showing an error.
	@SuppressWarnings("deprecation")
	private  void errorMessage(ServletOutputStream oStream)throws IOException  {
		 oStream.println("<head>");
		 oStream.println("<SCRIPT>");
		 oStream.println("self.close();");
		 oStream.println("<SCRIPT>");
		 oStream.println("</SCRIPT>");
		 oStream.println("</head>");
	}

	// Protectable documents go through memory, then a temp file, then protection, then the
	// response. Other documents are streamed from the image server directly into oStream.
	@SuppressWarnings("deprecation")
	private void protectTheDocument(HttpServletResponse response,ServletOutputStream oStream,
			DocumentProperties docProp, ByteArrayOutputStream boutStream, boolean isExtensionSupportedForProtection,
			JPDBString siteName)throws JPISException, IOException, FileNotFoundException, FSHelperException {
		if(isExtensionSupportedForProtection) {	
			CPISDocumentTxn.GetDocInFile_MT(null, 
					docProp.jtsIpAdd, 
					(short)docProp.jtsPort, 
					docProp.imgCabinetName, 
					Short.valueOf(docProp.siteId).shortValue(), 
					Short.valueOf(docProp.volIndex).shortValue(), 		
					Integer.valueOf(docProp.imageId).intValue(), 		
					null, 
					boutStream, 
					siteName);
			// The bytes are copied out before closing. Closing a ByteArrayOutputStream has no
			// effect on its contents.
			byte[] fileBytes =boutStream.toByteArray();
           
            boutStream.flush();
            boutStream.close();
			String path = getServletContext().getRealPath("/");
		    String contextRoot="";
			// Makes sure the context root ends in a separator, so "/srv/app" becomes "/srv/app/".
			if(!path.endsWith("/") && !path.endsWith("\\")){
				contextRoot = path+"/";
			}else{
				contextRoot = path;
			}
			
			String docFilePath = contextRoot+ "temp\\"+docProp.docName;
			File fprotect = new File(docFilePath);
			// The parent of "temp\\_" is the temp directory. If the canonical parent of the
			// document's path differs, as it does when the name contains directory parts such as
			// "..\\x.pdf", the request fails before anything is written.
			File tempDir = new File(contextRoot + "temp\\" + "_").getCanonicalFile().getParentFile();
			if (!tempDir.equals(fprotect.getCanonicalFile().getParentFile())) {
				throw new IOException("Invalid document name");
			}
			FileOutputStream fos=null;
			fos = new FileOutputStream(fprotect);
            fos.write(fileBytes);
            fos.flush();
            fos.close();    
			// The extn-ref-data value is JSON of the form {"hotfolder-extn-ref-id":
			// ParentFolderIndex}, XML-escaped when it is embedded below.
			Gson lGson = new Gson();
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("hotfolder-extn-ref-id", docProp.ParentFolderIndex); 
			String lstrExtnRefData = lGson.toJson(jsonObject);
			
			// The hot-folder reference carries the configured external hot-folder id, and the file
			// reference carries the document id, name and that JSON. escapeForXML returns the
			// empty strings unchanged.
			final String protectionDetailsXML= 
					"<hot-folder-extn-reference>"
					+"<extn-reference>"
					+"<extn-ref-id>"+escapeForXML(HotFolderConfig.getExternalHotFolderId())+"</extn-ref-id>"
					+"<extn-ref-name>"+escapeForXML("")+"</extn-ref-name>"
					+"<extn-ref-data>"+escapeForXML("")+"</extn-ref-data>"
					+"<extn-app-id>"+escapeForXML("")+"</extn-app-id>"
					+"</extn-reference>"
					+"</hot-folder-extn-reference>"
					+"<file-extn-reference>"
					+"<extn-reference>"
					+"<extn-ref-id>"+escapeForXML(docProp.docId)+"</extn-ref-id>"
					+"<extn-ref-name>"+escapeForXML(docProp.docName)+"</extn-ref-name>"
					+"<extn-ref-data>"+escapeForXML(lstrExtnRefData)+"</extn-ref-data>"
					+"<extn-app-id>"+escapeForXML("")+"</extn-app-id>"
					+"</extn-reference>"
					+"</file-extn-reference>";
			PSConnection psConnection=null;
			 // Called with a null connection. The protected result is then read back from the same
			 // path, so the protected file is expected to sit where the temp file was written.
			 FSHelperLibrary.protectX(psConnection, docFilePath, docProp.docName, ProtectionType.PROTECT_WITH_HF_EXT_REF ,
						protectionDetailsXML, null, "Test Comments");
			 
			 // The helper deletes the temp file after reading it.
			 ByteArrayInputStream lByteInputStream=readingProtectedFile(docFilePath);			
			// For a ByteArrayInputStream, available() is the count of unread bytes, so this is the
			// whole protected file size.
			response.setContentLength(lByteInputStream.available());
			ServletOutputStream servletOutputStream = response.getOutputStream();
	        byte[] bufferData = new byte[1024];
	        int lRead=0;
	        while ((lRead = lByteInputStream.read(bufferData)) != -1) {
	            servletOutputStream.write(bufferData, 0, lRead);
	        }

	        servletOutputStream.flush();
	        servletOutputStream.close();
		}else{	
			// No temp file is involved, and no Content-Length is set on this path.
			CPISDocumentTxn.GetDocInFile_MT(null, 
			    	docProp.jtsIpAdd, 
			    	(short)docProp.jtsPort, 
			    	docProp.imgCabinetName, 
			    	Short.valueOf(docProp.siteId).shortValue(), 
			    	Short.valueOf(docProp.volIndex).shortValue(), 		
			        Integer.valueOf(docProp.imageId).intValue(), 		
			    	null, 
			    	oStream, 
			    	siteName);
			}	
		}

	// Only for downloads: every ';' in the name becomes "%3B" when the User-Agent contains "MSIE",
	// and is removed for other browsers. For example, "a;b.pdf" becomes "a%3Bb.pdf" or "ab.pdf". A
	// name whose only dot is its first character, such as ".pdf", becomes "document.pdf". The
	// rewritten name is stored back in docProp, so the temp file, the protection call and the
	// audit log all use it.
	private  void setResponseHeaderForDownload(HttpServletRequest request,HttpServletResponse response,
			DocumentProperties docProp)throws UnsupportedEncodingException {
		
		if ("download".equalsIgnoreCase(docProp.option)) {
		      String encStr = "";
		      StringBuffer name = new StringBuffer(docProp.docName);
		      if (request.getHeader("User-Agent").indexOf("MSIE") != -1) {
		        encStr = URLEncoder.encode(";", "UTF-8");
		      }
		      
		      int pos;
		      while ((pos = name.toString().indexOf(';')) != -1) {
		        name.replace(pos, pos + 1, encStr);
		      }
		      docProp.docName = name.toString();
		      if (docProp.docName.lastIndexOf('.') == 0) {
		        docProp.docName = "document" + docProp.docName;
		      }
		      String docName1 = docProp.docName;
		      
		      response.setHeader("Content-Disposition", 
		        "attachment;filename=\"" + docName1 + "\"");
		    }
		
	}
	// Loads the whole file into a byte array sized from the file length, wraps it in a
	// ByteArrayInputStream, and deletes the file in finally, whether or not the read succeeded.
	// Any failure is rethrown as an IOException with a fixed message.
	private  ByteArrayInputStream readingProtectedFile(String filePath)throws IOException {
		ByteArrayInputStream lByteInputStream=null;
		FileInputStream lInputStream = null;
		File lFile = null;
		try {

			lFile = new File(filePath);
			lInputStream = new FileInputStream(lFile);
			byte[] lArrFileData = new byte[(int) lFile.length()];
			lInputStream.read(lArrFileData);
			lByteInputStream = new ByteArrayInputStream(lArrFileData);
		} catch (Exception lEx) {
			throw new IOException("ERROR: Some error occurred while downloading file",lEx);
		  }finally {
			if(lInputStream != null){
				try {
					lInputStream.close();
				} catch (IOException lEx) {
					lEx.printStackTrace();
				}
			}
			if(lFile != null){
				lFile.delete();
			}
		}
		return lByteInputStream;
	}
	// Returns null, empty or all-blank input unchanged. '&' is replaced first so the entities
	// added by the later replacements are not escaped again. For example, "a<b&c" becomes
	// "a&lt;b&amp;c".
	public static String escapeForXML(String strXML) {
		if ( strXML == null || strXML.trim().isEmpty() ) return strXML;
		return strXML.replace("&", "&amp;")
					 .replace("<", "&lt;")
					 .replace(">", "&gt;")
					 .replace("\"", "&quot;")
					 .replace("'", "&apos;");
	}
	  
}
