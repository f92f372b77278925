/*
 * Generates a maker-checker request report as a downloadable CSV, PDF or XLSX file from a GET
 * request. doGet reads the filter parameters and builds an NGOGenerateMakerCheckerReport XML
 * request, sends it through the session bean and walks the Rows entries in the reply. For each
 * row, replaceObjectName fills the operation text taken from the resource bundle, and the result
 * is written to whichever output repType selects. Request parameters pass through escapeXml before
 * they go into the XML. Any failure surfaces as a ServletException, and the streaming workbook is
 * always disposed in the finally block.
 */
package com.garlevel.servlet;

import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWLogger;
import com.garlevel.eworkstyle.supportbeans.EWParamLog;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.eworkstyle.utilbeans.PDFProperties;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * Servlet implementation class makerCheckerRequestSummary
 */
@WebServlet ("/makerCheckerRequestSummary")
public class makerCheckerRequestSummary extends HttpServlet 
{
	private static final long serialVersionUID = 1L;
       
    /**
     * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
     */
    protected void doGet (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {			
		// repType selects the output, compared case-insensitively: "csv" gives CSV text, "pdf"
		// gives a PDF, and any other value gives an XLSX workbook.
		String repType = request.getParameter("repType");
		SXSSFWorkbook workbook = null;
		try 
		{ 
			int rowid=0;
			int colid=0;				
			
			// The streaming workbook keeps at most 100 rows in memory and spills older rows to
			// temporary files, which the dispose call in the finally block removes.
			workbook = new SXSSFWorkbook(100);									
			Sheet sheet = workbook.createSheet();
			// Row index 0 is created here and left empty, so the XLSX header row lands at index 1.
			Row row = sheet.createRow(rowid++);
				
			HttpSession 	session = request.getSession();
			EWSessionBean 	sessionBean			= null;	
			sessionBean								= (EWSessionBean)session.getAttribute("sessionBean");			
			String contextPath 						= EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(),"ContextName","omnidocs");
			sessionBean.setJSESSIONID					(session.getId());
			String sOpalInvokerPath 				= EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(),"OpalInvokerPath","/OpAll/OpAll/HTML/OpAll.jsp");
			EWLogger logger							= EWLogger.getLogger("pglog");
			long startTime							= System.currentTimeMillis();
			EWLogger exLogger						= EWLogger.getLogger("exceptionlog");
			EWParamLog.log(request, "debug");
			String prot 							= request.getRequestURL().toString();
			prot = prot.substring(0,prot.indexOf(':'));
			
			String strCalReadOnlyFlg				= EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "CALENDER_FIELD_READONLY", "N");
			String strCurrentLocale					= null;
			String strlocale						= request.getParameter("Locale");
			String firstName 						= sessionBean.getFirstName();
			
			ServletOutputStream out = null;
			out = response.getOutputStream();			
			Document document = null;
			PdfPTable columnHeaderTable = new PdfPTable(7);
			PdfPTable dataTable = new PdfPTable(7);
			PdfPCell columnHeaderCell = null;
			PdfPCell dataCell = null;
			Paragraph preface = null;
			Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 18, Font.BOLD);
			PDFProperties pdfProp = new PDFProperties();

			// The locale parameter is accepted in either capitalisation, and the Accept-Language
			// header is the fallback when neither carries text.
			if(strlocale == null) {
				strlocale = request.getParameter("locale");
			}

			if(strlocale != null && !strlocale.trim().equals("")) {
				strCurrentLocale = strlocale;
			} else {
				strCurrentLocale = request.getHeader("Accept-Language");
			} 

			Locale userLocale = null;

			// A missing or empty value, or the literal text "null", defaults to "en".
			strCurrentLocale = (strCurrentLocale != null &&!strCurrentLocale.equalsIgnoreCase("") && !strCurrentLocale.equalsIgnoreCase("null")) ? strCurrentLocale:"en";
			strlocale = strCurrentLocale;
			// Keeps only the first entry of a header-style list, for example "en-us,fr;q=0.8"
			// becomes "en-us".
			if((strlocale).indexOf(',') != -1) {
				strlocale = strlocale.substring(0,(strlocale).indexOf(','));
			}

			if(strlocale.contains("-"))
			{
				// Upper-cases everything from the hyphen onward, so "en-us" becomes "en" + "-US" =
				// "en-US". A value without a hyphen becomes empty.
				strlocale = strlocale.substring(0,strlocale.indexOf("-")) + strlocale.substring(strlocale.indexOf("-"), strlocale.length()).toUpperCase();
			}
			else
			{
				strlocale = "";
			}

			ResourceBundle adminGenRSB = EWUtility.getResourceBundle(session,"odadmingen");
			ResourceBundle genRSB = EWUtility.getResourceBundle(session,"odwebgen");
			String omnidocsUID = sessionBean.getomnidocsUID();
			// The locale stored in the session under "resourceLocale" replaces the value computed
			// above for the path logic below.
			strlocale	 	= (session.getAttribute("resourceLocale")).toString();					

			String opalPropertiesPath = "";
			// The properties path is built only for a non-empty locale that does not contain "en".
			// For example, "fr_FR" gives "/" + the context name + the bundle path + "fr_FR".
			if (!strlocale.contains("en") && !strlocale.equals(""))
			{
				opalPropertiesPath = "/" + EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(),"ContextName","omnidocs") + genRSB.getString("opal_properties_file_path") + strlocale;
			}	

			// Creates a unique id and stores it on the session bean when none exists yet,
			// including when the stored value is the text "null".
			if (omnidocsUID == null ||omnidocsUID.equals("")|| omnidocsUID.equalsIgnoreCase("null")) 
			{
				omnidocsUID = sessionBean.MakeUniqueNumber();
				sessionBean.setomnidocsUID(omnidocsUID);
			}

			// The request encoding comes from the admin bundle. "Report-Encoding" is used later to
			// turn the CSV text into bytes.
			String strEncoding		= adminGenRSB.getString("Encoding");
			request.setCharacterEncoding(strEncoding);			
			String strReport_Encoding= adminGenRSB.getString("Report-Encoding");

			String docreport = (adminGenRSB.getString("Request_Report"))+"\n";
			String cabinetName=sessionBean.getCabinetName();
			String userDbId=sessionBean.getUserDbId();
			String ipAddress=sessionBean.getJtsIpAddress();
			String strport=sessionBean.getJtsPort();
			// A non-numeric port throws NumberFormatException here, which the outer catch turns
			// into a ServletException.
			int port=Integer.parseInt(strport);
			String enterLine="\n";
			String space=",";
			StringBuffer sb=new StringBuffer("");
			
			String makerList = request.getParameter("MakerList");
			String checkerList = request.getParameter("CheckerList");
			String operationIdList = request.getParameter("OperationId");
			String makerOperation = request.getParameter("Maker_InNotIn");
			String checkerOperation = request.getParameter("Checker_InNotIn");
			String RDateFrom = request.getParameter("RqstFromDate");
			String RDateTo = request.getParameter("RqstToDate");
			String ADateFrom = request.getParameter("ActnFromDate");
			String ADateTo = request.getParameter("ActnToDate");
			String noOfDays = request.getParameter("NoOfDays");
			String stateList = request.getParameter("States");
			String Opt = request.getParameter("Operator");
			String type = request.getParameter("Type");
			
			// Session values go in as they are, while every request parameter goes through
			// escapeXml. A parameter that is absent becomes null, and string concatenation then
			// writes the text "null", for example "<NoOfDays>null</NoOfDays>".
			StringBuffer inputXml = new StringBuffer("<?xml version=\"1.0\"?>");
			inputXml.append("<NGOGenerateMakerCheckerReport_Input>");
			inputXml.append("<Option>NGOGenerateMakerCheckerReport</Option>");	
			inputXml.append("<CabinetName>" + cabinetName + "</CabinetName>");
			inputXml.append("<UserDBId>" + userDbId + "</UserDBId>");	
			inputXml.append("<MakersList>" + escapeXml(makerList) + "</MakersList>");	
			inputXml.append("<CheckersList>" + escapeXml(checkerList) + "</CheckersList>");	
			inputXml.append("<OperationIdList>" + escapeXml(operationIdList) + "</OperationIdList>");	
			inputXml.append("<MakerOperation>" + escapeXml(makerOperation) + "</MakerOperation>");	
			inputXml.append("<CheckerOperation>" + escapeXml(checkerOperation) + "</CheckerOperation>");	
			inputXml.append("<RequestDateFrom>" + escapeXml(RDateFrom) + "</RequestDateFrom>");	
			inputXml.append("<RequestDateTo>" + escapeXml(RDateTo) + "</RequestDateTo>");	
			inputXml.append("<ActionDateFrom>" + escapeXml(ADateFrom) + "</ActionDateFrom>");	
			inputXml.append("<ActionDateTo>" + escapeXml(ADateTo) + "</ActionDateTo>");	
			inputXml.append("<NoOfDays>" + escapeXml(noOfDays) + "</NoOfDays>");	
			inputXml.append("<StateList>" + escapeXml(stateList) + "</StateList>");
			inputXml.append("<Operator>" + escapeXml(Opt) + "</Operator>");
			inputXml.append("</NGOGenerateMakerCheckerReport_Input>");

			String reportName = "";
			
			// Type codes P, A, R and F pick the pending, approved, rejected and failed report
			// names, and any other code picks the advanced one. The chosen bundle value must
			// contain a '.', because the download filename is cut at the first '.'.
			if (type.equals("P"))
				reportName = adminGenRSB.getString("PendingRequestReportcsv");
			else if (type.equals("A"))
				reportName = adminGenRSB.getString("ApprovedRequestReportcsv");
			else if (type.equals("R"))
				reportName = adminGenRSB.getString("RejectedRequestReportcsv");
			else if (type.equals("F"))
				reportName = adminGenRSB.getString("FailedRequestReportcsv");
			else
				reportName = adminGenRSB.getString("AdvancedRequestReportcsv");
			
			String responseXml = "";

			try 
			{
				// An IOException is re-thrown as a plain Exception carrying the same message, so
				// it reaches the outer catch.
				responseXml = sessionBean.execute(inputXml.toString());
			}
			catch (IOException ex) 
			{
				throw new Exception(ex.getMessage()); 
			}

			DMSXmlResponse outputXml = new DMSXmlResponse(responseXml);

			// A Status of "0" means success. Any other status throws with the Error text from the
			// reply.
			String status = outputXml.getVal("Status");
			String errorMessage;
			if (!status.equalsIgnoreCase("0"))
			{
				errorMessage = outputXml.getVal("Error");
				throw new Exception(errorMessage);
			}			

			// Each Rows element under ReportData is one report line. A null list leaves only the
			// header in the output.
			DMSXmlList RowsList = outputXml.createList("ReportData", "Rows");
			
			
			if((repType).equalsIgnoreCase("csv"))
			{	
				// The CSV header uses fixed English labels, while the PDF and XLSX headers come
				// from the bundle. The header and every data line end with a trailing comma.
				sb.append("Operation" + space + "Maker Name" + space + "Checker Name" + space + "Comments" + space + "Status" + space + "RequestDateTime" + space + "ActionDateTime" + space );
			}
			else if((repType).equalsIgnoreCase("pdf"))
			{
				// Pages are landscape A4. The writer is bound to the response stream, so PDF bytes
				// go to the client as the document is written.
				document = new Document(PageSize.A4.rotate());
				PdfWriter.getInstance(document, out);

				document.open();
				preface = new Paragraph();
				pdfProp.addEmptyLine(preface, 1);
				document.add(preface);
				
				// There is one header label for each of the seven columns, matching the
				// seven-column table built earlier.
				pdfProp.generateTable(columnHeaderCell,genRSB.getString("Operation"),columnHeaderTable);
				pdfProp.generateTable(columnHeaderCell,genRSB.getString("Maker_Name"),columnHeaderTable);
				pdfProp.generateTable(columnHeaderCell,genRSB.getString("Checker_Name"),columnHeaderTable);
				pdfProp.generateTable(columnHeaderCell,genRSB.getString("Comments"),columnHeaderTable);
				pdfProp.generateTable(columnHeaderCell,genRSB.getString("Status"),columnHeaderTable);
				pdfProp.generateTable(columnHeaderCell,genRSB.getString("RequestDateTime"),columnHeaderTable);
				pdfProp.generateTable(columnHeaderCell,genRSB.getString("ActionDateTime"),columnHeaderTable);
				
				preface = new Paragraph();
				pdfProp.addEmptyLine(preface, 1);
				document.add(preface);				
			}
			else
			{							
				// The header cells go in order at columns 0 to 6, and colid is reset afterwards so
				// data rows start again at column 0.
				row=sheet.createRow(rowid++);							
				
				Cell cell=row.createCell(colid++);
				cell.setCellValue(genRSB.getString("Operation"));
				
				cell=row.createCell(colid++);
				cell.setCellValue(genRSB.getString("Maker_Name"));

				cell=row.createCell(colid++);
				cell.setCellValue(genRSB.getString("Checker_Name"));
				
				cell=row.createCell(colid++);
				cell.setCellValue(genRSB.getString("Comments"));

				cell=row.createCell(colid++);
				cell.setCellValue(genRSB.getString("Status"));
				
				cell=row.createCell(colid++);
				cell.setCellValue(genRSB.getString("RequestDateTime"));
				
				cell=row.createCell(colid++);
				cell.setCellValue(genRSB.getString("ActionDateTime"));
				
				colid=0;
										
			}
			
			if (RowsList != null)
			{
				// Iteration is restarted from the first Rows entry. The skip call at the end of
				// the loop body moves to the next entry.
				RowsList.reInitialize(true);
				while(RowsList.hasMoreElements(true))
				{
					if((repType).equalsIgnoreCase("csv"))
					{
						// The newline is written before each data line rather than after it, so
						// the CSV has no trailing newline.
						sb.append(enterLine);			
					}
					else if((repType).equalsIgnoreCase("pdf"))
					{
						
					}
					else
					{
						row=sheet.createRow(rowid++);
						// Each record's cells start again at column 0.
						colid=0;
					}
					String Operation = "";
					String operationId = RowsList.getVal("OPERATIONID");
					String UserName  = RowsList.getVal("USERNAME");
					String GroupName = RowsList.getVal("GROUPNAME");
					String RoleName = RowsList.getVal("ROLENAME");
					String MakerName = RowsList.getVal("MAKERNAME");
					String CheckerName = RowsList.getVal("CHECKERNAME");
					String Comments = RowsList.getVal("COMMENTS");
					
					String Status = RowsList.getVal("STATUS");
					
					// Single-letter status codes become words. Any other code is written
					// unchanged.
					if (Status.equalsIgnoreCase("P"))
						Status = "Pending";
					else if (Status.equalsIgnoreCase("A"))
						Status = "Accept";
					else if (Status.equalsIgnoreCase("R"))
						Status = "Reject";
					else if (Status.equalsIgnoreCase("F"))
						Status = "Failed";
						
					String ActionDateTime = RowsList.getVal("ACTIONDATETIME");
					String RequestDateTime = RowsList.getVal("REQUESTDATETIME");
					
					// operationId picks a template from the admin bundle, and each
					// replaceObjectName call fills the next "$" token from left to right, so the
					// call order decides which name goes in which place. Ids outside 1 to 11 leave
					// Operation empty.
					String requestText = "";
					if (operationId.equalsIgnoreCase("1"))
					{
						requestText = adminGenRSB.getString("AddUser");
						Operation = replaceObjectName(requestText, UserName);
					}
					else if (operationId.equalsIgnoreCase("2"))
					{
						requestText = adminGenRSB.getString("ModifyUser");
						Operation = replaceObjectName(requestText, UserName);
					}
					else if (operationId.equalsIgnoreCase("3"))
					{
						requestText = adminGenRSB.getString("DeleteUser");
						Operation = replaceObjectName(requestText, UserName);
					}
					else if (operationId.equalsIgnoreCase("4"))
					{
						requestText = adminGenRSB.getString("AddUsersToGroup");
						Operation = replaceObjectName(requestText, UserName);					
						Operation = replaceObjectName(Operation, GroupName);
					}
					else if (operationId.equalsIgnoreCase("5"))
					{
						// Operation 5 uses the three-name role template when a role name is
						// present, and the two-name user-to-group template otherwise.
						if (!RoleName.equalsIgnoreCase(""))
						{
							requestText = adminGenRSB.getString("RolesAssigned");
							Operation = replaceObjectName(requestText, UserName);
							Operation = replaceObjectName(Operation, GroupName);					
							Operation = replaceObjectName(Operation, RoleName);
						}
						else
						{
							requestText = adminGenRSB.getString("AddUserToGroups");
							Operation = replaceObjectName(requestText, UserName);					
							Operation = replaceObjectName(Operation, GroupName);
						}
					}
					else if (operationId.equalsIgnoreCase("6"))
					{
						requestText = adminGenRSB.getString("RemoveUserFromGroup");
						Operation = replaceObjectName(requestText, UserName);					
						Operation = replaceObjectName(Operation, GroupName);
					}
					else if (operationId.equalsIgnoreCase("7"))
					{
						requestText = adminGenRSB.getString("AddGroup");
						Operation = replaceObjectName(requestText, GroupName);					
					}
					else if (operationId.equalsIgnoreCase("8"))
					{
						requestText = adminGenRSB.getString("ModifyGroup");
						Operation = replaceObjectName(requestText, GroupName);					
					}
					else if (operationId.equalsIgnoreCase("9"))
					{
						requestText = adminGenRSB.getString("DeleteGroup");
						Operation = replaceObjectName(requestText, GroupName);					
					}
					else if (operationId.equalsIgnoreCase("10"))
					{
						requestText = adminGenRSB.getString("RolesAdded");
						Operation = replaceObjectName(requestText, RoleName);					
					}
					else if (operationId.equalsIgnoreCase("11"))
					{
						// The role, user and group names fill the template's tokens in that order.
						requestText = adminGenRSB.getString("UserRolesDeleted");
						Operation = replaceObjectName(requestText, RoleName);					
						Operation = replaceObjectName(Operation, UserName);					
						Operation = replaceObjectName(Operation, GroupName);					
					}
					
					if((repType).equalsIgnoreCase("csv"))
					{	
						// Fields are written in the same order as the CSV header.
						sb.append(EWUtility.csvValue(Operation) + space + EWUtility.csvValue(MakerName) + space + EWUtility.csvValue(CheckerName) + space + EWUtility.csvValue(Comments) + space + EWUtility.csvValue(Status) + space + 
							EWUtility.csvValue(RequestDateTime) + space +	EWUtility.csvValue(ActionDateTime) + space);
					} 
					else if((repType).equalsIgnoreCase("pdf"))
					{
						// Seven values per record fill one row of the seven-column data table.
						pdfProp.generateTable(dataCell,Operation,dataTable);
						pdfProp.generateTable(dataCell,MakerName,dataTable);
						pdfProp.generateTable(dataCell,CheckerName,dataTable);
						pdfProp.generateTable(dataCell,Comments,dataTable);
						pdfProp.generateTable(dataCell,Status,dataTable);
						pdfProp.generateTable(dataCell,RequestDateTime,dataTable);
						pdfProp.generateTable(dataCell,ActionDateTime,dataTable);
					}
					else
					{
						// The data cells go on a freshly created row at columns 0 to 6, and colid
						// is reset at the end for the next record.
						row=sheet.createRow(rowid++);
						
						Cell cell=row.createCell(colid++);
						cell.setCellValue(Operation);
						
						cell=row.createCell(colid++);
						cell.setCellValue(MakerName);

						cell=row.createCell(colid++);
						cell.setCellValue(CheckerName);
						
						cell=row.createCell(colid++);
						cell.setCellValue(Comments);
						
						cell=row.createCell(colid++);
						cell.setCellValue(Status);
				
						cell=row.createCell(colid++);
						cell.setCellValue(RequestDateTime);

						cell=row.createCell(colid++);
						cell.setCellValue(ActionDateTime);						
						
						colid=0;
					}
					// Advances the list. Without this call, hasMoreElements would keep seeing the
					// same entry.
					RowsList.skip(true);
				}
			}
			if((repType).equalsIgnoreCase("csv"))
			{
				response.setContentType("text/csv");
				// The filename is the report name up to its first '.', followed by the chosen
				// extension. For example, "Pending.csv" becomes "Pending.pdf" for a PDF request.
				response.addHeader("Content-Disposition", "attachment; filename="+reportName.substring(0,reportName.indexOf('.'))+".csv");	
			} 
			else if((repType).equalsIgnoreCase("pdf"))
			{
				response.setContentType("text/pdf");
				response.addHeader("Content-Disposition", "attachment; filename="+reportName.substring(0,reportName.indexOf('.'))+".pdf");				
			}
			else
			{
				response.addHeader("Content-Disposition", "attachment; filename="+reportName.substring(0,reportName.indexOf('.'))+".xlsx");
				response.setContentType("application/vnd.ms-excel");			
			}		
			
			boolean isWriterEnable = false;
			try 
			{	
			if((repType).equalsIgnoreCase("csv"))
			{
				ServletOutputStream out1 = null;			
				out1 = response.getOutputStream();
				// The whole CSV is encoded in the report encoding from the bundle and written in
				// one call.
				byte[] csvBytes = sb.toString().getBytes(strReport_Encoding);
				out1.write(csvBytes,0,csvBytes.length);
				out1.flush();
			}
			else if((repType).equalsIgnoreCase("pdf"))
			{				
				// Both tables span the full page width. The header table is added first, then the
				// data table, and close finishes the PDF on the response stream.
				columnHeaderTable.setWidthPercentage(100);
				dataTable.setWidthPercentage(100);
				document.add(columnHeaderTable);
				document.add(dataTable);
				document.close();				
				ServletOutputStream out1 = null;
				out1 = response.getOutputStream();
				out1.flush();
			}
			else
			{
				ServletOutputStream out1 = null;			
				out1 = response.getOutputStream();
				// Writing the workbook streams both the flushed rows and the rows still in memory
				// to the response.
				workbook.write(out1);
				out1.flush();			
			}
		} catch(Exception ex) {
				isWriterEnable = true;
				throw ex;
			}
		} catch (Exception e) {
			// Every failure, including re-thrown report errors, reaches the container as a
			// ServletException.
			throw new ServletException(e);
		} finally {
			// Runs on success and on failure, so the temporary files of the streaming workbook are
			// removed either way.
			if (workbook != null)
				workbook.dispose();
		}
	}

    /**
     * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
    {	
    }
	
	// Replaces the first "$..." token (up to the next space) in requestText with replaceText
	public String replaceObjectName(String requestText, String replaceText)
	{
		int startInd = 0;
		String before = "", strToShow = "";
		try
		{
			// Replaces the text from the first "$" up to the next space. For example, "Delete $G
			// now" with "g1" gives "Delete " + "g1" + " now". If the text has no "$", or no space
			// after the token, substring throws, and the method prints the stack trace and returns
			// an empty string.
			startInd = requestText.indexOf("$");		
			before = requestText.substring(0, startInd);
			// after keeps the space itself, so the words around the token stay separated.
			String after = requestText.substring(requestText.indexOf(" ", startInd));
			strToShow = before + replaceText + after;			
		}		
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return strToShow;
	}

	// Escapes XML special characters; null is passed through unchanged
	private static String escapeXml(String value)
	{
		if (value == null)
			return null;
		// "&" is replaced first so that the entities produced by the later replacements are not
		// escaped again. For example, "a<b&c" becomes "a&lt;b&amp;c".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
