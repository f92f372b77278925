/*
 * Streams a stored document to the HTTP client. service calls initializeDocProperty, which takes
 * connection settings from the session bean or from request parameters and then asks DMSCallBroker
 * for the document's properties. Secure documents are forwarded to another servlet. Otherwise the
 * bytes come from CPISDocumentTxn, as the whole file, one page or a page range, and service sets
 * the content type and disposition headers, writes an audit entry and sends the body in its
 * finally block. Errors become a short text body, and when opalViewerEnabled is "Y", image-like
 * results first pass through changeToPDFForOpal to become a one-page PDF. The logger is static, so
 * its level and appenders are shared by every request.
 */
package com.garlevel.servlet;

import ISPack.CPISDocumentTxn;
import ISPack.CPISReportTxn;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBString;

import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfReader;
import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.codec.pdf.NGIP_PDFImplementation;
import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.io.RandomInputStream;
import com.garlevel.niplj.io.RandomInputStreamSource;
import com.garlevel.niplj.io.RandomOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;

public class getdocstream extends HttpServlet {
    /**
     * Starts as the JVM working directory; init appends the configured sub-path. Per-request log
     * files and image dumps are written into this folder.
     */
    String logFilePath			= System.getProperty("user.dir");
    /**
     * Holds a string from "0" to "4", taken from the init parameter. "2" also makes
     * initializeDocProperty attach a per-request file appender, which service removes at the end.
     */
    String debugLevel           = "0";
	
    /**
     * Static, so every request and every instance of this servlet changes the same logger's level
     * and appenders.
     */
    private static final Logger	docstremLogs = Logger.getLogger(getdocstream.class);

    public void init() throws ServletException {
        String logfile          = getInitParameter("log-File-path");
        
		// Without the init parameter, log files go straight into the working directory.
		if(logfile != null) {			
			logFilePath    	= logFilePath+File.separator+logfile;
		}

        File debugFile = new File(logFilePath);
		
        // mkdirs also creates any missing parent folders; its boolean result is ignored.
        if(!debugFile.exists())
            debugFile.mkdirs();
        
        String debugLvl			= getInitParameter("debug-Level"); 

        if(debugLvl != null) {
            debugLevel	= debugLvl;
		}

        // Must come after debugLevel is read, because setDebugLevel parses that field.
        setDebugLevel();
    }

    /** this method helps us to decide the debug level 
	*	0 - Off
	*	1 - INFO
	*	2 - DEBUG
	*	3 - FATAL
	*	4 - ERROR
	*/
	private void setDebugLevel(){				
		// A non-numeric init parameter makes parseInt throw NumberFormatException, so init fails.
		// Any number outside 0 to 4 falls to the default and turns logging off.
		switch(Integer.parseInt(debugLevel)) {
			case 0: docstremLogs.setLevel(Level.OFF);
						break;
			case 1: docstremLogs.setLevel(Level.INFO);
						break;
			case 2:	docstremLogs.setLevel(Level.DEBUG);
						break;
			case 3:	docstremLogs.setLevel(Level.FATAL);
						break;
			case 4:	docstremLogs.setLevel(Level.ERROR);
						break;
			default:docstremLogs.setLevel(Level.OFF);
					break;
		} 	
	}


	
    /**
     * Builds the per-request DocumentProperties in a fixed order: connection settings, then
     * request flags, then the property call to the document server, then values taken from its
     * reply. Any exception, including a non-"0" status, is rewrapped as an EWException carrying
     * the original message. The caller gets either a filled object or that exception, never a
     * partly filled object.
     */
    public DocumentProperties initializeDocProperty(HttpServletRequest request,HttpServletResponse response) throws EWException, IOException {
		DocumentProperties 	docProp		=	new DocumentProperties();
        
        try {
            HttpSession session       	= request.getSession(false);
            EWSessionBean	sessionBean = null;
			
            if(session != null) {
                sessionBean		= (EWSessionBean) session.getAttribute("sessionBean");
			}
			
			if(sessionBean == null) {				
				docProp.strEncoding	    = request.getParameter("Encoding");
                docProp.strUserDbId      = request.getParameter("UserDbId");
				docProp.imgCabinetName	= request.getParameter("ImgCabinetName");
				docProp.jtsIpAdd			="127.0.0.1";
				docProp.jtsPort			=3333;
				
				if(docProp.strEncoding		==  null) {
                    docProp.strEncoding	= "UTF-8";
				}
			} else {
				docProp.strUserDbId		= sessionBean.getUserDbId();
				docProp.imgCabinetName	= sessionBean.getImgSrvrCabName();
				docProp.jtsIpAdd		= sessionBean.getImgSrvrIP();
				docProp.jtsPort			= sessionBean.getImgSrvrPort();
				docProp.rsb				= EWUtility.getResourceBundle(session,"odwebgen"); 
                docProp.strEncoding		= docProp.rsb.getString("Encoding");

				// An empty cabinet name or server IP in the session falls back to the request
				// parameter or to 127.0.0.1.
				if("".equalsIgnoreCase(docProp.imgCabinetName)) {
                    docProp.imgCabinetName	= request.getParameter("ImgCabinetName");
				}

				if("".equalsIgnoreCase(docProp.jtsIpAdd))  {
                    docProp.jtsIpAdd		= "127.0.0.1";
				}
			}

			docProp.docId			= request.getParameter("DocId");
			docProp.versionNum			= request.getParameter("VersionNo");
            
            // Boolean.valueOf gives true only for "true" in any case; any other value that is
            // present gives false. Absent parameters leave the defaults of DocumentProperties.
            if(request.getParameter("bCopy")!=null) {
                docProp.bCopy		=Boolean.valueOf(request.getParameter("bCopy"));
			}
            
            if(request.getParameter("bModify")!=null) {
                docProp.bModify		=Boolean.valueOf(request.getParameter("bModify"));
			}
            
            if(request.getParameter("bPrinting")!=null) {
                docProp.bPrinting	=Boolean.valueOf(request.getParameter("bPrinting"));
			}
            
            if(request.getParameter("bScreenReader")!=null) {
                docProp.bScreenReader	=Boolean.valueOf(request.getParameter("bScreenReader"));
			}
            
            if(request.getParameter("bWindowUI")!=null) {
                docProp.bWindowUI	=Boolean.valueOf(request.getParameter("bWindowUI"));
			}
            
            if(request.getParameter("bAllow")!=null) {
                docProp.bAllow	=Boolean.valueOf(request.getParameter("bAllow"));
			}
            
            if(request.getParameter("bAssembly")!=null) {
                docProp.bAssembly	=Boolean.valueOf(request.getParameter("bAssembly"));
			}
            

            if("2".equals(debugLevel)) {	
                SimpleLayout layout = new SimpleLayout();
                // The log file is named "<userDbId>_<docId>_.log". Wrapping it in getName keeps
                // only the last path element, so the file stays inside logFilePath. append=false
                // overwrites an earlier file of the same name.
                FileAppender appender = new FileAppender(layout,new File(logFilePath,new File(docProp.strUserDbId+"_"+docProp.docId+"_"+".log").getName()).getPath(),false);
				docstremLogs.addAppender(appender);
			}
			
			docstremLogs.info("initializing services ... ");
			request.setCharacterEncoding(docProp.strEncoding);				
			docProp.siteId	        = request.getParameter("SiteId");

			// Site 1 is used when no SiteId is sent.
			if(docProp.siteId == null)
                docProp.siteId        = "1";

            docProp.option         = request.getParameter("Option");
            
            if(docProp.option != null) {
                docProp.option         = docProp.option.trim();				
			}
			
			Level effectiveLevel		= docstremLogs.getEffectiveLevel();

			if(effectiveLevel.equals(Level.DEBUG)) {
				docstremLogs.info("goForFiledump"); 				
			}

			// Without a session bean, strJ2EE stays "1", so isJ2ee becomes true.
			String strJ2EE = "1";

			if(sessionBean != null) {
				strJ2EE	= EWSuperSessionBean.getIniValue("J2EE", "1");
			}
			
			if("1".equals(strJ2EE.trim())) {
                docProp.isJ2ee=true;
			}

            
			// The reply's Status is checked below: anything but "0" is thrown with the reply's
			// Error text.
			docProp.inputXml	= docProp.ipXml.getGetDocumentPropertyXml(docProp.imgCabinetName,docProp.strUserDbId,null,docProp.docId,"N",docProp.versionNum);
			docstremLogs.info("inputXml  for docprop ...  "+docProp.inputXml);
			docProp.retXml			= DMSCallBroker.execute(docProp.inputXml,docProp.jtsIpAdd,docProp.jtsPort,"UTF-8",0,docProp.isJ2ee);
			docstremLogs.info("inputXml  for docprop ...  "+docProp.retXml);
			docProp.xmlResponse		= new DMSXmlResponse(docProp.retXml);
			String status			= docProp.xmlResponse.getVal("Status");
		
			docProp.docExt			=request.getParameter("docExt");

			if(docProp.docExt != null) {
                // Lowercasing here makes the later equalsIgnoreCase checks and docName use one
                // form of the extension.
                docProp.docExt	= docProp.docExt.toLowerCase();
			}
			
			if(!("0".equalsIgnoreCase(status)))
				throw new EWException(docProp.xmlResponse.getVal("Error"));

			docProp.docName	= docProp.xmlResponse.getVal("DocumentName");
            docProp.docName	= docProp.docName+"."+docProp.docExt;				
            docProp.imageId	= docProp.xmlResponse.getVal("ISIndex").trim().split("#")[0];
            docProp.volIndex	= docProp.xmlResponse.getVal("ISIndex").trim().split("#")[1];
			
			// A secure flag makes service forward the request instead of streaming the document
			// itself.
			if("Y".equals(docProp.xmlResponse.getVal("ISSecureFlag"))) {
                docProp.bSecureDoc	= true;
			}

			docstremLogs.debug("Image  "+docProp.imageId+"  VOL  "+docProp.volIndex);
            docProp.userId      = request.getParameter("UserId");
            docProp.pageNo		= request.getParameter("PageNo");
			docProp.viewImage	= request.getParameter("ViewImage");  
            docProp.docType	= docProp.xmlResponse.getVal("DocumentType");					
            docProp.strContentType= request.getParameter("Content");
			docProp.option_Download		= request.getParameter("optionSelected");
			
			if(docProp.option_Download == null) {
                docProp.option_Download = "";
			}
			
            docProp.startPageNo	= request.getParameter("StartPageNo");
            docProp.endPageNo		= request.getParameter("EndPageNo");
			
            // When StartPageNo is missing, the start becomes 1 and the end becomes PageNo, or 1 if
            // PageNo is absent. For example, PageNo=4 gives the range 1..4. If PageNo is the empty
            // string, EndPageNo is left as sent.
            if(docProp.startPageNo == null || "".equals(docProp.startPageNo)) {
				if("".equals(docProp.pageNo)) {
                    docProp.startPageNo		= "1";
				} else {
                    docProp.startPageNo   	= "1";
                    docProp.endPageNo     	=docProp.pageNo == null ? docProp.startPageNo : docProp.pageNo;
				}
			}
			String metadata=""; String codecValue="";
			// For document types U and V, the MediaMetaData reply is scanned for the first field
			// whose DisplayName is CODEC in any case. skip() moves on to the next field, and the
			// loop stops at the first match.
			if(docProp.docType.equals("U")||docProp.docType.equals("V")){
				metadata			 = docProp.xmlResponse.getVal("MediaMetaData");
				DMSXmlResponse metaDataFieldListXmlResp = new DMSXmlResponse(metadata);
				DMSXmlList metaDataFieldsList = metaDataFieldListXmlResp.createList("Fields","Field");
				String metaDataFieldName = "";				
				String metaDataFieldValue= "";
				metaDataFieldsList.reInitialize();
				while(metaDataFieldsList.hasMoreElements()) {
					   metaDataFieldName=metaDataFieldsList.getVal("DisplayName");                                                               
					   metaDataFieldValue=metaDataFieldsList.getVal("Value");
					   if(metaDataFieldValue==null)metaDataFieldValue="";   
	                   if(metaDataFieldName.toUpperCase().equals("CODEC")){
	                	   codecValue=metaDataFieldValue;
	                	   break;
	                   }else{
	                	   metaDataFieldsList.skip();
	                   }
				}
			
			}
			
			// For example, type V with extension "avi" returns true, so option becomes Download.
			// Extension "mp4" with codec "AVC1" keeps the requested option.
			if(overrideOption(docProp.docType,docProp.docExt,codecValue)){
				docProp.option="Download";
			}
			
		} catch (Exception ex) {
            ex.printStackTrace();
            throw new EWException(ex.getMessage());
		} 
		
		return docProp;
	}


	/**
	 * Returns true only for document type V. Within that type, the listed extension and codec
	 * pairs and any FLV extension return false, with all comparisons ignoring case. An empty codec
	 * therefore makes mp4 and the other AVC1 extensions return true.
	 */
	public boolean overrideOption(String strDocType, String strDocExt,String codecValue){
		boolean boolOverrideOption = false;
		if( strDocType.equalsIgnoreCase("V") ) {// handling for media only
			if( ( strDocExt.equalsIgnoreCase("mp4") && codecValue.equalsIgnoreCase("AVC1") ) 
					|| ( strDocExt.equalsIgnoreCase("3gp") && codecValue.equalsIgnoreCase("AVC1") )
					|| ( strDocExt.equalsIgnoreCase("mov") && codecValue.equalsIgnoreCase("AVC1") )
					|| ( strDocExt.equalsIgnoreCase("m4v") && codecValue.equalsIgnoreCase("AVC1") ) 
					|| ( strDocExt.equalsIgnoreCase("3g2") && codecValue.equalsIgnoreCase("AVC1") ) 
					|| ( strDocExt.equalsIgnoreCase("FLV") ) ) {
				boolOverrideOption  = false;
			} else {
				boolOverrideOption  = true;
			}
		}
		
		return boolOverrideOption;
	}	

	/**
	 * The message is encoded with the platform default charset. For type "I" in any case, two
	 * fixed bytes are put in front. For example, "abc" gives 5 bytes: the two prefix bytes, then
	 * a, b, c.
	 */
	private ByteArrayOutputStream getErrorMessage(String message,String doctype){

		byte[] chkMssgBytes = message.getBytes();
		byte[] outputBytes= chkMssgBytes;

		if("I".equalsIgnoreCase(doctype)) {
			byte prefixBytes[] = {(byte)0x49,(byte)0x56}; 
			int i;

			outputBytes = new byte[prefixBytes.length + chkMssgBytes.length];

			outputBytes[0] = prefixBytes[0];
			outputBytes[1] = prefixBytes[1];

			for (i=0; i<chkMssgBytes.length ; ++i)
				outputBytes[i+2] = chkMssgBytes[i]; 			
		}

		ByteArrayOutputStream	msgboutStream		= new ByteArrayOutputStream();
		msgboutStream.write(outputBytes,0,outputBytes.length);

		return msgboutStream;
	}

	private ByteArrayOutputStream getPnfileLocation(DocumentProperties docProp){
		JPISIsIndex		NewIsIndex = new JPISIsIndex();	
		NewIsIndex.m_sVolumeId  = Short.parseShort(docProp.volIndex);
		NewIsIndex.m_nDocIndex  = Integer.parseInt(docProp.imageId);
		JPDBString 	VolBlockPath = new JPDBString();
		JPDBString 	DiskVolBlockPath = new JPDBString();
		JPDBString 	ImgFilename = new JPDBString();
		JPDBInteger	DocSize = new JPDBInteger();
		JPDBInteger	DocOffset = new JPDBInteger();
		// This is read before the try, so a failure here reaches the caller instead of producing
		// null.
		String pnFileMessage=docProp.rsb.getString("PN_FILE_NOT_FOUND");

		try{			
			docstremLogs.debug(" before CPISReportTxn.GetDocForRemoteAccess_MT ");
			// VolBlockPath, DiskVolBlockPath, ImgFilename, DocSize and DocOffset are
			// out-parameters that this call fills; only the file name and the disk path are used.
			CPISReportTxn.GetDocForRemoteAccess_MT(null, docProp.jtsIpAdd, (short)docProp.jtsPort,docProp.imgCabinetName,NewIsIndex, VolBlockPath, DiskVolBlockPath, ImgFilename,DocSize, DocOffset);
			docstremLogs.debug(" after CPISReportTxn.GetDocForRemoteAccess_MT ");
			String pnFileName=ImgFilename.value;
			String location=DiskVolBlockPath.value;

			String chkMssg=pnFileName+" "+pnFileMessage+" "+location;
			docstremLogs.debug("chkMssg == "+chkMssg);

			return getErrorMessage(chkMssg,docProp.docType);
		}
		catch(JPISException jp){
			docstremLogs.debug("Exception file fetching PNFILE PATCH "+jp.getMessage());
		}
		catch(Exception ex){
			docstremLogs.debug("Exception  "+ex.getMessage());
		}
		return null;
	}

	/**
	 * Writes an audit entry only for the options print, docview and download, in any case. The
	 * action id is 302 for print and 306 for download. For docview it is 301, and only when PageNo
	 * is "1", so paged viewing is recorded once, at the first page. The reply is only logged; its
	 * status is not checked.
	 */
	public void generateAuditlog(DocumentProperties docProp) throws IOException {		
		if("print".equalsIgnoreCase(docProp.option) || "docview".equalsIgnoreCase(docProp.option) || "download".equalsIgnoreCase(docProp.option)) { 
			String actionId="301";	
			if("1".equalsIgnoreCase(docProp.pageNo) || "print".equalsIgnoreCase(docProp.option) || "download".equalsIgnoreCase(docProp.option)) {
				if("print".equalsIgnoreCase(docProp.option)) { 	
					actionId="302";	
				} else if("download".equalsIgnoreCase(docProp.option)) { 	
					actionId="306";	
				}

                docProp.inputXml=docProp.ipXml.getGenerateAuditTrailXml(docProp.imgCabinetName,docProp.strUserDbId,actionId,"D" ,docProp.docId,"D","-1","",docProp.docName);
                docstremLogs.debug("XMLIN   generateAuditlog "+docProp.inputXml);
                docProp.retXml	= DMSCallBroker.execute(docProp.inputXml, docProp.jtsIpAdd, docProp.jtsPort, "", 0,docProp.isJ2ee);
                docstremLogs.debug("XMLOUT   generateAuditlog "+docProp.retXml);
			}
		}
	}


	/**
	 * Turns four HTML entities back into characters, then encodes the result with
	 * EWUtility.encode. For example, "a&#40;1&#41;" becomes "a(1)" before encoding.
	 */
	private String getDocNameforDownload(String browserInfo, String docName) throws UnsupportedEncodingException {
		String	docName1 = docName;
		docName1 =docName1.replaceAll("&lt;","<"); 
		docName1 =docName1.replaceAll("&gt;",">");
		docName1 =docName1.replaceAll("&#40;","(");
		docName1 =docName1.replaceAll("&#41;",")");
		docName1 =EWUtility.encode(docName1);
		return docName1;
	}

	private OutputStream getImageDocument(DocumentProperties docProp) throws NumberFormatException, JPISException, IOException {
		ByteArrayOutputStream	boutStream   =   null;
		FileOutputStream    fos = null;
		
		try
		{
			JPDBString	siteName	= new JPDBString();
	
	
			// This first branch handles TIFF files, and PDFs of type I, when viewing or when
			// optionSelected is "1". Download mode fetches the whole stored file. View mode
			// fetches only page PageNo, in the docExt format.
			if(("tiff".equalsIgnoreCase(docProp.docExt) || "tif".equalsIgnoreCase(docProp.docExt) || ("pdf".equalsIgnoreCase(docProp.docExt) && "I".equalsIgnoreCase(docProp.docType)))&& ("1".equals(docProp.option_Download) || !("Download".equalsIgnoreCase(docProp.option)))){
	
				boutStream		= new ByteArrayOutputStream();
	
				if("Download".equalsIgnoreCase(docProp.option)) {
					docstremLogs.debug("before CPISDocumentTxn.GetDocInFile_MT option set full download "+docProp.docName);
					CPISDocumentTxn.GetDocInFile_MT(null,docProp.jtsIpAdd,(short)docProp.jtsPort,docProp.imgCabinetName,new Short(docProp.siteId).shortValue(),new Short(docProp.volIndex).shortValue(),new Integer(docProp.imageId).intValue(),null,boutStream,siteName);
					docstremLogs.debug(" after CPISDocumentTxn.GetDocInFile_MT image id option set full download  "+docProp.imageId);
				} else {
					docstremLogs.debug("before CPISDocumentTxn.GetPage_MT view "+docProp.docName);
					// new Integer(pageNo) throws NumberFormatException when PageNo is absent or
					// not numeric. service's generic handler turns that into an error body.
					CPISDocumentTxn.GetPage_MT(null, docProp.jtsIpAdd, (short)docProp.jtsPort, docProp.imgCabinetName, new Short(docProp.siteId).shortValue(), new Short(docProp.volIndex).shortValue(), new Integer(docProp.imageId).intValue(), null,  new Integer(docProp.pageNo).intValue(), docProp.docExt, boutStream);
					docstremLogs.debug("after CPISDocumentTxn.GetPage_MT view "+docProp.docName);
				}   
				
				// At FATAL level (debug-Level 3), non-empty page bytes are also dumped to a ".jpg"
				// file in logFilePath, whatever the real format.
				if(docstremLogs.getEffectiveLevel().equals(Level.FATAL) && boutStream.size()>0){
					fos = new  FileOutputStream(  new  File (logFilePath,new File("IMAGEDUMP"+docProp.strUserDbId+"_"+docProp.docId+"pg_"+docProp.pageNo+".jpg").getName()));
					boutStream.writeTo(fos);
					fos.close();
				}
	
				docstremLogs.debug("image size is "+boutStream.size());
								
				return boutStream;
					
			} else {
				// Returns null when there is no end page or when PageNo is "1". It also returns
				// null when the range is a single page and optionSelected is not "0". Otherwise
				// pages start..end are fetched into one buffer.
				if(docProp.endPageNo == null || "".equals(docProp.endPageNo) ||  "1".equals(docProp.pageNo)) {
					return null;
				}
				
				docstremLogs.debug("before CPISDocumentTxn.GetPage_MT option set download with range set   "+docProp.docName);
					
				if(Integer.valueOf(docProp.startPageNo).intValue() == Integer.valueOf(docProp.endPageNo).intValue() && !"0".equals(docProp.option_Download)) {
					return null;
				}
				docstremLogs.debug("frm page  "+docProp.startPageNo+" to "+docProp.endPageNo);					
						
				docstremLogs.debug("after CPISDocumentTxn.GetPage_MT option set download with range set   "+docProp.docName);
				boutStream		= new ByteArrayOutputStream();
				CPISDocumentTxn.GetPage_MT(null, docProp.jtsIpAdd, (short) docProp.jtsPort,docProp.imgCabinetName,new Short(docProp.siteId).shortValue(),new Short(docProp.volIndex).shortValue(),new Integer(docProp.imageId).intValue(),null,new Integer(docProp.startPageNo).intValue(),new Integer(docProp.endPageNo).intValue(),boutStream);						
				docstremLogs.debug("size frm page range "+boutStream.size());
	
				return boutStream;
			}
		}
		finally{
			// A second close here also covers the case where writeTo threw before the close inside
			// the try.
			if(fos!=null){
				fos.close();
			}
		}
	}

	/**
	 * Reads the whole stored file into memory. service uses this for raster extensions when
	 * opalViewerEnabled is "Y", so that the finally block can convert the bytes.
	 */
	private ByteArrayOutputStream getJpgImageDocument(DocumentProperties	docProp) throws NumberFormatException, JPISException, IOException{
		JPDBString			siteName	= new JPDBString();
		ByteArrayOutputStream	boutStream   =   null;
		boutStream		= new ByteArrayOutputStream();
		CPISDocumentTxn.GetDocInFile_MT(null,docProp.jtsIpAdd,(short)docProp.jtsPort,docProp.imgCabinetName,new Short(docProp.siteId).shortValue(),new Short(docProp.volIndex).shortValue(),new Integer(docProp.imageId).intValue(),null,boutStream,siteName);
		return boutStream;
	}

	/**
	 * Writes the document straight into the response stream and returns that stream. JSON files
	 * are the one case handled differently: they are turned into an HTML page when the parser can
	 * be loaded.
	 */
	private OutputStream getNonImageDocument(DocumentProperties docProp, ServletResponse resp) throws NumberFormatException, JPISException,  IOException{
		JPDBString				siteName		= new JPDBString();
		ByteArrayOutputStream	boutStream		= null;
		boutStream		= new ByteArrayOutputStream();
		ServletOutputStream		oStream			= resp.getOutputStream();

		docstremLogs.debug("CPISDocumentTxn.GetDocInFile_MT "+docProp.docName);
		// JSON content is read fully into memory with its line breaks removed, then parsed by a
		// class loaded by name through reflection. If loading or invoking it fails, the exception
		// goes to java.util.logging and the raw file is streamed below.
		if(docProp.docExt.equalsIgnoreCase("json")){
			ByteArrayOutputStream bStream=new ByteArrayOutputStream();
			CPISDocumentTxn.GetDocInFile_MT(null,docProp.jtsIpAdd,(short)docProp.jtsPort,docProp.imgCabinetName,new Short(docProp.siteId).shortValue(),new Short(docProp.volIndex).shortValue(),new Integer(docProp.imageId).intValue(),null,bStream,siteName);
			String msgcontent="";String timeInSeconds="";String senderName="";String conversationKey="";String postKey="";String socialSite="";
			String jsonString=new String(bStream.toByteArray());
			jsonString=jsonString.replaceAll("\\r\\n", "");
			jsonString=jsonString.replaceAll("\\n", "");
			
			try{
				@SuppressWarnings("unchecked")
				Class<HashMap<String, String>> requestCallClass =(Class<HashMap<String, String>>) Class.forName("com.garlevel.social.parser.SocialJSONParser");
				Object parseJSON = requestCallClass.newInstance();
				Class paramString[] = new Class[1];
				paramString[0] = String.class;
				Method method = requestCallClass.getDeclaredMethod("socialMsgForJSON",paramString);
				@SuppressWarnings("unchecked")
				HashMap<String, String> msgJSONHash= (HashMap)method.invoke(parseJSON,jsonString);
				// Every value is HTML-escaped before it is put into the markup built below.
				msgcontent=EWUtility.escapeHtml(msgJSONHash.get("content"));
				socialSite=EWUtility.escapeHtml(msgJSONHash.get("socialSite"));
				senderName=EWUtility.escapeHtml(msgJSONHash.get("senderName"));
				// the keys go into script strings inside the onclick attributes
				postKey=EWUtility.escapeHtml(String.valueOf(msgJSONHash.get("postKey")).replace("\\", "\\\\").replace("'", "\\'"));
				// Backslashes are doubled first, so the backslashes added before quotes stay
				// single: a'b becomes a\'b. String.valueOf turns a missing key into "null".
				conversationKey=EWUtility.escapeHtml(String.valueOf(msgJSONHash.get("conversationKey")).replace("\\", "\\\\").replace("'", "\\'"));
				timeInSeconds=EWUtility.escapeHtml(msgJSONHash.get("timeInSeconds"));
			
				String channelImgClass=socialSite;
				
				oStream.println("<html>");
				oStream.println("<head>");
				oStream.println("<link href=\"/omnisocial/static/css/ewgeneralsocial.css\" rel=\"stylesheet\" type=\"text/css\">");
				oStream.println("<script LANGUAGE=\"JavaScript\" SRC=\"/omnisocial/static/js/social.js\"></script>");
				oStream.println("<script type=\"text/javascript\" src=\"http://code.jquery.com/jquery-1.7.1.min.js\"></script>");
				oStream.println("</head>");
				oStream.println("<body bgcolor=\"white\">");
				oStream.println("<div id=\"header\" class=\"SocialMessageDiv\">");
				oStream.println("<span class=\""+channelImgClass+"\"></span>");
				oStream.println("<span class=\"user\"><table><tr><td><span class=\"userName\">"+senderName+"</span></td><td></td></tr>");
				oStream.println("<tr><td><span class=\"timestamp\">"+timeInSeconds+"</span></td></tr></table></span>");
				oStream.println("<span class=\"msgIndicator\">A</span></div>");
				oStream.println("<div id=\"Body\" class=\"MessageBodyRms\" onmousemove=\"\" onmouseout=\"\">");
				oStream.println("<span class=\"defaultRms\"></span><span class=\"contentrms\" >"+msgcontent+"</span></div><div id=\"conversationOptions\">");
				oStream.println("<span class=\"ConversationActionsRms\">");
				oStream.println("<a href=\"#\" id=\"replyLink\" name=\"anchor\" class=\"EWNormalAnchor\" onclick=\"replyOnPost('"+conversationKey+"','"+postKey+"','replyDiv');\">");
				oStream.println("Reply</a>");
				oStream.println("<label class=\"EWNormalBlue\" > | </label>");
				oStream.println("<a href=\"#\" id=\"viewConvLink\" name=\"anchor\" class=\"EWNormalAnchor\" onclick=\"viewFullConversation('"+conversationKey+"','"+postKey+"','replyDiv');\">");
				oStream.println(" View Full Conversation</a></span></div>");
				oStream.println("<div id=\"viewfullconvDocView\"> </div>");
				oStream.println("<div id=\"replyDiv\"></div>");
				oStream.println("</body>");
				oStream.println("</html>");
				// Returning here skips the raw fetch below. The headers were already set by
				// service.
				return oStream;
			}catch(Exception ex){
				java.util.logging.Logger.getLogger(getdocstream.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
			}
		}
		// The bytes go directly into the response, with nothing buffered. service then finds no
		// buffer to write in its finally block.
		CPISDocumentTxn.GetDocInFile_MT(null,docProp.jtsIpAdd,(short)docProp.jtsPort,docProp.imgCabinetName,new Short(docProp.siteId).shortValue(),new Short(docProp.volIndex).shortValue(),new Integer(docProp.imageId).intValue(),null,oStream,siteName);
		docstremLogs.debug(" after CPISDocumentTxn.GetDocInFile_MT image id  "+docProp.imageId);
		return oStream;

	}

	/**
	 * For viewing, the MIME type comes from the extension. For a download, the type is generic
	 * octet-stream, except that a User-Agent containing "MSIE 5.0" gets the extension's type and
	 * one containing "MSIE 5.5" gets Application/unknown. Every result ends in ";charset=UTF-8".
	 */
	private String findContentType(DocumentProperties docProp, String browserInfo) throws UnsupportedEncodingException {
		
		String strContType         = "";   		 
        
		String fullContenttype = "Application/octet-stream;charset=UTF-8";
		
		if(!("download".equalsIgnoreCase(docProp.option))) {				
			strContType           = EWUtility.getMimeType(docProp.docExt);  	   
			fullContenttype		  = strContType+";charset=UTF-8";
		} else if(browserInfo.indexOf("MSIE 5.0")!=-1) {			
			fullContenttype		= EWUtility.getMimeType(docProp.docExt)+";charset=UTF-8";
		} else if(browserInfo.indexOf("MSIE 5.5")!=-1) {
			fullContenttype		= "Application/unknown;charset=UTF-8";				                        	   	  	   
		} 

		return fullContenttype;
	}

	/**
	 * For viewing, txt, pdf, htm and html are sent inline and other types as attachments. Firefox
	 * gets the "filename*=UTF-8''" form. Downloads first turn HTML entities back with
	 * getDocNameforDownload, then encode.
	 */
	private String findContentDisposition(DocumentProperties docProp, String browserInfo) throws UnsupportedEncodingException {

		String fullContentDisposition = "attachment;filename=\""+EWUtility.encode(docProp.docName)+"\"";

		if(!("download".equalsIgnoreCase(docProp.option))) {
			if(docProp.docExt.equalsIgnoreCase("txt") || docProp.docExt.equalsIgnoreCase("pdf") || docProp.docExt.equalsIgnoreCase("htm") || docProp.docExt.equalsIgnoreCase("html")) {             	   
				fullContentDisposition  		= "inline;filename=\""+EWUtility.encode(docProp.docName)+"\"";                        	   	  	   
			} else {
				if(browserInfo.indexOf("Firefox")!=-1) {						
					fullContentDisposition="attachment; filename*=UTF-8''"+EWUtility.encode(docProp.docName);					
                }
				else {
					fullContentDisposition="attachment; filename=\""+EWUtility.encode(docProp.docName)+"\"";
				}
			} 
		} else {
			String docName1	= getDocNameforDownload(browserInfo,docProp.docName);

			if(browserInfo.indexOf("Firefox")!=-1) {						
				fullContentDisposition="attachment; filename*=UTF-8''"+docName1;									        									
			}
			else {
				fullContentDisposition="attachment; filename=\""+docName1+"\"";
			}
		}

		return fullContentDisposition;
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException {
        ServletOutputStream oStream         	= null;
        DocumentProperties		docProp         	= null;
		byte jpgBuffer[]			= null;
		boolean	tif 						= false;
        RandomInputStream   ris         	= null;
		ByteArrayOutputStream	boutStream		=	null;		
		String browserInfo                  = request.getHeader("User-Agent");		
		String strContType  =  "";
		// The text MIME type is the default until a branch picks another.
		strContType       		= EWUtility.getMimeType("txt");						
		strContType=strContType+";charset=UTF-8";
		String strContentDispos 		= "";		
		HttpSession session		  	= request.getSession(false);
		EWSessionBean	sessionBean = null;			
		if(session != null) {
		    sessionBean		= (EWSessionBean) session.getAttribute("sessionBean");
		}
		String opalViewerEnabled = "";
		try {
			if(sessionBean != null) {
				// The flag is looked up per cabinet, with "N" as the default. If the lookup
				// throws, the value stays "", which the checks below treat the same as "N".
				opalViewerEnabled = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(),"EnableDisableOpAllFlag","N");
			}
			else {
				opalViewerEnabled = "N";
			}
		} catch (EWException e1) {
			e1.printStackTrace();
		}
        try {
            
				oStream = response.getOutputStream();
				// Any failure here leaves docProp null, which is why the error handlers and the
				// finally block check for null or fall back to request parameters.
				docProp = initializeDocProperty(request,response);
                        
                //Calling SecureGetDocStreamServlet for secure Document

                if(docProp.bSecureDoc) {
					docstremLogs.info("Calling SecureGetDocStreamServlet services ... "); 
					// forward hands the whole request to the other servlet. The return skips the
					// rest of the try, but the finally block below still runs.
					RequestDispatcher rd = request.getSession().getServletContext().getRequestDispatcher("/servlet/SecureGetDocStreamServlet");
					rd.forward(request,response);													
					return;
				}	
				docstremLogs.info("initialized services ... "); 

				// single page of a non-image document, or a download: fetch the whole document
				if(((!"tiff".equalsIgnoreCase(docProp.docExt) && !"tif".equalsIgnoreCase(docProp.docExt) && !("pdf".equalsIgnoreCase(docProp.docExt) && "I".equalsIgnoreCase(docProp.docType))) || "Download".equalsIgnoreCase(docProp.option)) && Integer.valueOf(docProp.startPageNo).intValue() == Integer.valueOf(docProp.endPageNo).intValue() && !"0".equals(docProp.option_Download)){
					strContType = findContentType(docProp,browserInfo);
                    docstremLogs.debug("strContType find as "+strContType);
                    strContentDispos	= findContentDisposition(docProp , browserInfo);
                    docstremLogs.debug("strContentDispos find as "+strContentDispos);
					response.setContentType(strContType);
                    docstremLogs.debug("response.setContentType   "+strContType);
                    response.setHeader("Content-Disposition", strContentDispos);
                    docstremLogs.debug("response.setHeader   "+strContentDispos);

					// Raster files are buffered in memory only when opalViewerEnabled is "Y", so
					// they can be converted later. Everything else is streamed.
					if(((docProp.docExt.equalsIgnoreCase("jpg"))||(docProp.docExt.equalsIgnoreCase("jpeg"))||(docProp.docExt.equalsIgnoreCase("bmp"))||(docProp.docExt.equalsIgnoreCase("png"))||(docProp.docExt.equalsIgnoreCase("gif"))) && "Y".equals(opalViewerEnabled) ){
						boutStream      =   getJpgImageDocument(docProp);
					}
					   else{
                       OutputStream tempStream= getNonImageDocument(docProp,response);
					   docstremLogs.debug("after getNonImageDocument ");
					   // The type of the returned stream decides whether the bytes wait in
					   // boutStream or have already gone to the client.
					   if(tempStream instanceof ByteArrayOutputStream){
						   boutStream= (ByteArrayOutputStream)tempStream;
					   }else if(tempStream instanceof ServletOutputStream){
						   oStream= (ServletOutputStream)tempStream;
					   }
					  }
				}else{
					docstremLogs.debug("docExt is tif & option not download  "+docProp.docName);
					docstremLogs.info("before getImageDocument "+docProp.docName);
					strContType = findContentType(docProp,browserInfo);
                    docstremLogs.debug("strContType find as "+strContType);
                    strContentDispos	= findContentDisposition(docProp, browserInfo);
                    docstremLogs.debug("strContentDispos find as "+strContentDispos);
					response.setContentType(strContType);                                 
                    docstremLogs.debug("response.setContentType   "+strContType);
                    response.setHeader("Content-Disposition", strContentDispos);                            
                    docstremLogs.debug("response.setHeader   "+strContentDispos);
                
					// The cast holds because every non-null return of getImageDocument is a
					// ByteArrayOutputStream.
					boutStream		= (ByteArrayOutputStream)getImageDocument(docProp);
					docstremLogs.info("after getImageDocument "+docProp.docName);

					ris             =   new RandomInputStream(boutStream.toByteArray());                 	
					
					if((ris != null) && !("pdf".equalsIgnoreCase(docProp.docExt) && "I".equalsIgnoreCase(docProp.docType)) && !"Download".equalsIgnoreCase(docProp.option)){
						docstremLogs.debug("calling  Tif6.isTifJpegCompressed");
	                	// For a viewed TIFF, page 1 of the fetched buffer is checked. A non-null
	                	// result is sent instead of the raw bytes. A null result makes the finally
	                	// block fall back to boutStream.
	                	jpgBuffer   =	Tif6.isTifJpegCompressed(ris,Integer.parseInt("1"));
	                }
	                else{
	                	docstremLogs.debug("NOT calling Tif6.isTifJpegCompressed");
	                	jpgBuffer = boutStream.toByteArray();
	                }	
				}

                
				docstremLogs.debug("before  generateAuditlog ");
				// The audit entry is written only after a successful fetch; any exception above
				// skips it.
				generateAuditlog(docProp); 
				docstremLogs.debug("after  generateAuditlog ");
        }catch(JPISException e){	
			strContType = EWUtility.getMimeType("txt");
			strContType=strContType+";charset=UTF-8";
			strContentDispos = "inline;filename=\""+EWUtility.encode("FileLocation.htm")+"\"";
            docstremLogs.debug("strContentDispos find as "+strContentDispos);
			response.setContentType(strContType);
            docstremLogs.debug("response.setContentType   "+strContType);
            response.setHeader("Content-Disposition", strContentDispos);
            docstremLogs.debug("response.setHeader   "+strContentDispos);	        		   	  	   
		
			docstremLogs.debug("in  JPISException "+e.getMessage());	

			// indexOf > 0 needs the phrase to appear after the first character. Not-found errors
			// get the file-location text; other image server errors send their own message.
			if(e.m_strMsg.indexOf("File was not found" )>0 ||  e.m_strMsg.indexOf("Directory path was not found.")>0) {				
				boutStream	= getPnfileLocation(docProp);
			} else 	{				 		
				boutStream	= getErrorMessage(e.getMessage(),docProp.docType);
			}
		}catch(Exception ex){
			docstremLogs.debug("in  Exception "+ex.getMessage());
			strContType = EWUtility.getMimeType("txt");
			strContType=strContType+";charset=UTF-8";
			strContentDispos = "inline;filename=\""+EWUtility.encode("FileLocation.htm")+"\"";
            docstremLogs.debug("strContentDispos find as "+strContentDispos);
			response.setContentType(strContType);
            docstremLogs.debug("response.setContentType   "+strContType);
            response.setHeader("Content-Disposition", strContentDispos);
            docstremLogs.debug("response.setHeader   "+strContentDispos);
			// docType is read from the request because docProp may be null if initialization
			// failed. The default "I" adds the prefix bytes.
			String docType= request.getParameter("docType");
			if(docType == null) {
				docType = "I";
			}
			boutStream	= getErrorMessage(ex.getMessage(),docType);
		}finally{
			// This runs for every outcome, so error bodies are also sent with status 200.
			response.setStatus(200);
			response.setDateHeader("Date",System.currentTimeMillis());
			try{
			byte[] finalBytes=null;
			// Conversion is used only when opalViewerEnabled is "Y", the file is TIFF, JPEG, GIF,
			// PNG, BMP or an image-type PDF, and the option is not Download.
			if(("Y".equals(opalViewerEnabled))&& docProp != null &&(docProp.docExt.equalsIgnoreCase("tiff") || docProp.docExt.equalsIgnoreCase("tif")|| docProp.docExt.equalsIgnoreCase("jpg") || docProp.docExt.equalsIgnoreCase("jpeg")|| docProp.docExt.equalsIgnoreCase("gif")|| docProp.docExt.equalsIgnoreCase("png")|| docProp.docExt.equalsIgnoreCase("bmp")|| (docProp.docExt.equalsIgnoreCase("pdf") && docProp.docType.equalsIgnoreCase("I"))) && !("Download".equalsIgnoreCase(docProp.option))){
				if(jpgBuffer!=null)
				{
		    		docstremLogs.debug("jpgBuffer.length   "+jpgBuffer.length);                			

		    		finalBytes=jpgBuffer;
				}
				else if(boutStream!=null)    
				{
				    docstremLogs.debug("boutStream size   "+boutStream.size());
				     finalBytes=boutStream.toByteArray();
				     boutStream.close();
				}
			     // A null result means conversion failed, and the original buffer is sent instead.
			     finalBytes=changeToPDFForOpal(finalBytes);
	                if(finalBytes!=null){
	                	boutStream.close();
	                	// Setting docExt to "pdf" makes findContentType return the PDF MIME type,
	                	// since option is not a download here.
	                	docProp.docExt="pdf";
	        			strContType = findContentType(docProp,browserInfo);
	                    docstremLogs.debug("strContType find as "+strContType);
	        			response.setContentType(strContType);
	            		oStream.write(finalBytes);
	            	}else if(boutStream!=null){
	            		boutStream.writeTo(oStream);
	                    boutStream.close();
	                }
			}
			else{
				if(jpgBuffer!=null)
				{
		    		docstremLogs.debug("jpgBuffer.length   "+jpgBuffer.length);                			
		    		oStream.write(jpgBuffer);
		    				
				}
				else if(boutStream!=null)   
				{
				    docstremLogs.debug("boutStream size   "+boutStream.size());
					boutStream.writeTo(oStream);
					boutStream.close();
				}
			}
				if(ris!=null)
					ris.close();
				// Closing the response stream ends the response body.
				oStream.close();	
					
				docstremLogs.debug("streams closed");
			}catch(IOException ioex){
				docstremLogs.debug("EXCEPTION MSG  "+ioex.getMessage());
				ioex.printStackTrace();
			}
			// the request's own log file, added in initializeDocProperty
			if("2".equals(debugLevel))
				docstremLogs.removeAllAppenders();
		}
	}

	/**
	 * Turns the first page of the input into PDF bytes. NIPLJ.getFileFormat picks the route.
	 * Format code 1 goes through Tif6. Code 9 copies the first page with iText's PdfCopy. Any
	 * other code passes the bytes through. Every result except code 9 is then wrapped by
	 * NGIP_PDFImplementation.convertImageToPDF. An exception reaching the outer catch returns
	 * null.
	 */
	private byte[] changeToPDFForOpal(byte[] finalBytes) throws IOException{
		RandomInputStreamSource	riss			= null;
		byte[]			data			= null;
		int				iPageNo			= 1;
		int				iFileFormat		= 0;
		RandomOutputStream		ros = new RandomOutputStream(new ByteArrayOutputStream()) ; 
		ByteArrayOutputStream	outputStream	= new ByteArrayOutputStream();
		try
		{
			riss			= new RandomInputStreamSource(finalBytes);
			iFileFormat		= NIPLJ.getFileFormat(riss);
			if(iFileFormat==1){
				// When the check returns null, the page is extracted with retrieveTif6Page into
				// ros, and its bytes are used instead.
				data			= Tif6.isTifJpegCompressed(riss.getStream(),iPageNo);
				if(data == null){
					Tif6.retrieveTif6Page(riss.getStream(),iPageNo,ros);
					outputStream.write(ros.getByteSource());
				}
				else{
					outputStream.write(data);
				}
			}	
			
			else if(iFileFormat==9)
			{
				// Read the Source PDF
				PdfReader pdfReader	= new PdfReader(finalBytes);			  

				Document TempDocument = null;					
				PdfImportedPage page = null;

				try
				{

					int iNoOfPages = pdfReader.getNumberOfPages();		
					//To Check whether there is any valid page in PDF
					if(iPageNo > iNoOfPages)  
					{
						// This is caught by the inner catch below, which only closes resources.
						// outputStream then stays empty, and an empty array is returned rather
						// than null.
						throw new NGIMException(-6009);
					}
					
					//To set Document size as of PDF page
					TempDocument = new Document(pdfReader.getPageSizeWithRotation(iPageNo));


					PdfCopy TempWriter = new  PdfCopy(TempDocument,outputStream);     
					TempDocument.open();					
					page = TempWriter.getImportedPage(pdfReader,iPageNo);
					TempWriter.addPage(page);
					// Closing the Document finishes the PdfCopy output into outputStream, so this
					// must come before outputStream is read.
					TempDocument.close();
					pdfReader.close();
				}
				catch(Exception e)
				{	
					if(pdfReader != null)
						pdfReader.close();
					if(TempDocument != null)
						TempDocument.close();
					if (page != null)
					{	
						page = null;
					}
				}
			}
			else{
				RandomInputStream ris=null;
				try
				{
					ris = riss.getStream();
					byte[] arr = ris.getByteSource();
					ris.close();
					outputStream.write(arr);
				}
				catch(Exception e)
				{	
					if(ris != null)
						ris.close();
				}
			
			}
			// After this, data holds PDF bytes from both routes.
			if(iFileFormat!= 9) {
				NGIP_PDFImplementation pdfobj=new NGIP_PDFImplementation();				
				ByteArrayOutputStream pdfStream=pdfobj.convertImageToPDF(outputStream);
				data = pdfStream.toByteArray();
			}else
				data = outputStream.toByteArray();
		}catch(Exception e){
			e.printStackTrace();
			if(outputStream!=null)
			outputStream.close();			
			if(ros!=null)
			ros.close();
		}
		
		return data;
	}
	
}
