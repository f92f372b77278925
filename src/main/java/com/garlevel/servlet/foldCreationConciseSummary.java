/*
 * Builds a folder-creation summary report for a GET request and streams it back as CSV, PDF or
 * XLSX, chosen by the repType parameter. doGet sends one summary-report XML request through the
 * session bean, then a second request for the selected folder's name. It writes a criterion
 * section (folder name, level, leaf flag), a header line from the response's Column elements, and
 * one line per Rows element, with the values looked up by column name. CSV text builds up in a
 * StringBuffer, PDF content goes into an iText Document bound to the response stream, and XLSX
 * rows go into a streaming POI workbook. All three formats are written out at the end.
 */
package com.garlevel.servlet;

import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.eworkstyle.utilbeans.PDFProperties;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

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
 * Servlet implementation class foldCreationConciseSummary
 */
@WebServlet("/foldCreationConciseSummary")
public class foldCreationConciseSummary extends HttpServlet {
	private static final long serialVersionUID = 1L;
       
    /**
     * @see HttpServlet#HttpServlet()
     */
    public foldCreationConciseSummary() {
        super();
    }

	/**
	 * Escapes XML special characters in a value placed into the request XML.
	 */
	private static String escapeXml(String value) {
		if (value == null)
			return null;
		// & is replaced first; doing it later would turn the & of entities added by the other
		// replacements into &amp;, e.g. "<" would become "&amp;lt;". A null value stays null, and
		// string concatenation then writes the text "null" into the element.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
		// repType is matched case-insensitively against "csv" and "pdf" here and in every later
		// branch; any other value takes the XLSX path.
		String repType = request.getParameter("repType");
		
		if(repType.equalsIgnoreCase("csv")) {
			response.setContentType("text/csv");	
			response.addHeader("Content-Disposition","attachment; filename=FolderCreationSummaryReport.csv" );
		}
		else if(repType.equalsIgnoreCase("pdf")) {
			response.setContentType("text/pdf");	
			response.addHeader("Content-Disposition","attachment; filename=FolderCreationSummaryReport.pdf" );
		} 
		else
		{
			response.addHeader("Content-Disposition","attachment; filename=FolderCreationSummaryReport.xlsx" );
			response.setContentType("application/vnd.ms-excel");

		}
		
		// Declared outside the try so the finally block can dispose it. The workbook is created
		// for every format, not only for XLSX.
		SXSSFWorkbook workbook = null;
		try {
			int rowIndex = 0, colIndex = 0;
			
			// The streaming workbook keeps a window of 100 rows in memory, and older rows are
			// flushed out of memory.
			workbook = new SXSSFWorkbook(100);
			Sheet sheet = workbook.createSheet();
			// Row 0 is created and left empty, so the XLSX title lands on row 1 when the criterion
			// part starts writing.
			Row row = sheet.createRow(rowIndex++);
				
			HttpSession session = request.getSession();
			EWSessionBean sessionBean = (EWSessionBean) session.getAttribute("sessionBean");			
			String strCurrentLocale = null;
			// A non-blank Locale parameter takes priority over the Accept-Language header. An
			// absent, empty or "null" value then falls back to "en".
			String strlocale=request.getParameter("Locale");
			if(strlocale != null && !strlocale.trim().equals(""))
				strCurrentLocale=strlocale;
			else
				strCurrentLocale=request.getHeader("Accept-Language");
			Locale userLocale = null;
			strCurrentLocale = strCurrentLocale!=null && !strCurrentLocale.equalsIgnoreCase("") && !strCurrentLocale.equalsIgnoreCase("null")?strCurrentLocale:"en";
			strlocale=strCurrentLocale;
			// Only the first comma-separated token is kept, e.g. "en-US,en;q=0.9" gives "en-US",
			// which splits at the dash into Locale("en","US"); "fr" gives Locale("fr","").
			StringTokenizer localeTokenizer = new StringTokenizer(strCurrentLocale, ",");
			if(localeTokenizer.hasMoreTokens())
				strCurrentLocale = localeTokenizer.nextToken();
			int dashIndex=strCurrentLocale.indexOf("-");
			if(dashIndex == -1)
				userLocale = new Locale(strCurrentLocale,"");
			else
				userLocale = new Locale(strCurrentLocale.substring(0,dashIndex),strCurrentLocale.substring(dashIndex+1));
			session.setAttribute("curLocale",strCurrentLocale);
			ResourceBundle adminGenRSB= EWUtility.getResourceBundle(session,"odadmingen");
			String omnidocsUID = sessionBean.getomnidocsUID();
			// A missing, empty or "null" UID is replaced by a newly generated number and stored
			// back on the session bean, so later requests in the session reuse it.
			if(omnidocsUID == null || omnidocsUID.equals("") || omnidocsUID.equalsIgnoreCase("null")) {
				omnidocsUID = sessionBean.MakeUniqueNumber();
				sessionBean.setomnidocsUID(omnidocsUID);
			}
			
			String themeColor = (String) session.getAttribute("ThemeColor");
		
			if (themeColor == null)
				themeColor = "3399CC";
			String strEncoding = adminGenRSB.getString("Encoding");
			request.setCharacterEncoding(strEncoding);
			// Character set used at the end to turn the CSV text into bytes.
			String repEncoding = adminGenRSB.getString("Report-Encoding");
			
			String docreport = adminGenRSB.getString("FOLDER_CREATION_REPORT") + "\n";
			String foldId = request.getParameter("SelFolderId");
			String startDate = request.getParameter("StartDate");
			String toDate = request.getParameter("ToDate");
			String leafFlag = request.getParameter("LeafFlag");
			String level = request.getParameter("Level");
		
			String cabinetName = sessionBean.getCabinetName();
			String userDbId = sessionBean.getUserDbId();
			String strIP = sessionBean.getJtsIpAddress();
			String strport = sessionBean.getJtsPort();
			// A non-numeric port throws NumberFormatException, which the outer catch wraps in a
			// ServletException.
			int intPortNum = Integer.parseInt(strport);

			String leaf = "";
			DMSInputXml dmsInputXml = new DMSInputXml();
			String folderName = "";
			
			
			String enterLine = "\n";
			String comma = ",";
			
			StringBuffer reportBuffer = new StringBuffer("");

			
			// Cabinet name and user id come from the session bean, while dates, folder id, level
			// and leaf flag come from request parameters and pass through escapeXml. ObjectType F
			// and IncludeSubFolder Y are fixed.
			StringBuffer inputXml = new StringBuffer("<?xml version=\"1.0\"?>");
			inputXml.append("<NGOGenerateSummaryReport_Input>");
			inputXml.append("<Option>NGOGenerateSummaryReport</Option>");
			inputXml.append("<CabinetName>" + cabinetName + "</CabinetName>");
			inputXml.append("<UserDBId>" + userDbId + "</UserDBId>");
			inputXml.append("<DateFrom>" + escapeXml(startDate) + "</DateFrom>");
			inputXml.append("<DateTo>" + escapeXml(toDate) + "</DateTo>");
			inputXml.append("<ObjectType>F</ObjectType>");
			inputXml.append("<LookInFolder>" + escapeXml(foldId) + "</LookInFolder>");
			inputXml.append("<Level>" + escapeXml(level) + "</Level>");
			inputXml.append("<IncludeLeafFlag>" + escapeXml(leafFlag) + "</IncludeLeafFlag>");
			inputXml.append("<IncludeSubFolder>Y</IncludeSubFolder>");
			inputXml.append("</NGOGenerateSummaryReport_Input>");
			
			String responseXml = "";
			 
			ServletOutputStream responseOutputStream = null;
			responseOutputStream = response.getOutputStream();
			Document document = null;
			PdfPTable criterionTable = new PdfPTable(1);
			// Two columns hold the three label/value pairs of the criterion section.
			PdfPTable detailTable = new PdfPTable(2);
			// Four-column tables place cells left to right and start a new table row after every
			// fourth cell. The header names and the data values fill their tables in the same
			// order.
			PdfPTable columnTable = new PdfPTable(4);
			PdfPTable valueTable = new PdfPTable(4);
			PdfPCell criterionCell = null;
			PdfPCell labelCell = null;
			PdfPCell columnCell = null;
			PdfPCell valueCell = null;
			Paragraph preface = null;
			Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 18, Font.BOLD);
			PDFProperties pdfProperties = new PDFProperties();
			
			try{
				// Any failure is rethrown carrying only its message, and the outer catch then
				// wraps it in a ServletException.
				responseXml = sessionBean.execute(inputXml.toString());
			}catch (Exception ex) {
				throw new Exception(ex.getMessage());
			}	
			
			DMSXmlResponse outputXml = new DMSXmlResponse(responseXml);
			String status = outputXml.getVal("Status");
			
			// A Status of "0" is the only success value; any other status aborts the report with
			// the response's Error text.
			if(!status.equalsIgnoreCase("0")){
				String errorMessage = outputXml.getVal("Error");
				throw new Exception(errorMessage);				
			}	
			
			// Data rows are the Rows elements inside ReportData, and header names are the Column
			// elements inside Columns.
			DMSXmlList rowPropList=outputXml.createList("ReportData", "Rows");
			DMSXmlList columnList=outputXml.createList("Columns", "Column");
			
			// A failed folder-property lookup in the criterion part fails the report.
			try{				
				// CSV starts with a title line, then a "Criterion:" line, both from the resource
				// bundle.
				if(repType.equalsIgnoreCase("csv")) {
					reportBuffer.append(adminGenRSB.getString("FOLDER_CREATION_SUMMARY_REPORT") + enterLine + adminGenRSB.getString("CRITERION") + ":"	+ enterLine);
				}
				else if(repType.equalsIgnoreCase("pdf")) {
					String heading = "FOLDER CREATION SUMMARY REPORT\n";
					// The PDF is A4 landscape and begins with a fixed English heading framed by
					// empty lines.
					document = new Document(PageSize.A4.rotate());
					// The writer streams straight into the response. Nothing is complete until
					// document.close() at the end.
					PdfWriter.getInstance(document, responseOutputStream);
					document.open();
					preface = new Paragraph();
					pdfProperties.addEmptyLine(preface, 1);
					preface.add(new Paragraph(heading, catFont));		
					pdfProperties.addEmptyLine(preface, 1);					
					document.add(preface);
				}
				else {
					row = sheet.createRow(rowIndex++);
					Cell cell = row.createCell(colIndex++);
					cell.setCellValue(adminGenRSB.getString("FOLDER_CREATION_SUMMARY_REPORT"));
					colIndex = 0;
					row = sheet.createRow(rowIndex++);
					cell = row.createCell(colIndex++);
					cell.setCellValue(adminGenRSB.getString("CRITERION") + ":");
					colIndex = 0;
					// Row 3 stays empty; the folder details below start on a row of their own.
					row = sheet.createRow(rowIndex++);
				}
						
				// A second request fetches the properties of the selected folder so the criterion
				// section can show its name instead of its id.
				String ipXml = dmsInputXml.getGetFolderPropertyXml(cabinetName, userDbId, "", foldId, "N");
				String returnXml = "";
				try{
					returnXml = sessionBean.execute(ipXml);
				}catch(IOException ex) {
					throw new Exception(ex.getMessage());
				}	
				DMSXmlResponse opXml = new DMSXmlResponse(returnXml);
				String stats = opXml.getVal("Status");			
				// Same rule as the summary request: a non-"0" status stops the report with the
				// returned Error text.
				if(!stats.equalsIgnoreCase("0")) {
					String errorMessage = opXml.getVal("Error");
					throw new Exception(errorMessage);
				}
				folderName = opXml.getVal("FolderName");
				
				// Only "Y", in any case, shows the localized Yes; every other value shows No.
				if(leafFlag.equalsIgnoreCase("Y"))
					leaf = adminGenRSB.getString("Yes");
				else
					leaf = adminGenRSB.getString("No");
				
				if(repType.equalsIgnoreCase("csv")) {
					// Three criterion lines follow, each ending in a newline, e.g. "Folder
					// Name:Docs", "Level:2" and the leaf flag.
					reportBuffer.append(EWUtility.csvValue(adminGenRSB.getString("SEARCH_FOLDER_NAME") + ":" + folderName) + enterLine +
						adminGenRSB.getString("LEVEL") + ":" + level + enterLine + 
						adminGenRSB.getString("INCLUDE_LEAF_FLAG") + ":" + leaf + enterLine);
				}
				else if(repType.equalsIgnoreCase("pdf")) {					
					pdfProperties.generateTable(criterionCell, adminGenRSB.getString("CRITERION"), criterionTable);
					document.add(criterionTable);								
					
					pdfProperties.generateTable(labelCell,  adminGenRSB.getString("SEARCH_FOLDER_NAME"), detailTable);
					pdfProperties.generateTable(labelCell,  folderName, detailTable);
					pdfProperties.generateTable(labelCell,  adminGenRSB.getString("LEVEL"), detailTable);
					pdfProperties.generateTable(labelCell,  level, detailTable);
					pdfProperties.generateTable(labelCell,  adminGenRSB.getString("INCLUDE_LEAF_FLAG"), detailTable);
					pdfProperties.generateTable(labelCell,  leaf, detailTable);														
					document.add(detailTable);	
					
					// Empty paragraph that separates the criterion tables from the data tables
					// added at the end.
					preface = new Paragraph();
					pdfProperties.addEmptyLine(preface, 1);
					document.add(preface);				
				} 
				else {
					// In XLSX each criterion pair gets its own row in column 0. The row created
					// last receives the column headers.
					row = sheet.createRow(rowIndex++);
					org.apache.poi.ss.usermodel.Cell cell = row.createCell(colIndex++);
					cell.setCellValue(adminGenRSB.getString("SEARCH_FOLDER_NAME") + ":" + folderName);
					colIndex = 0;
					row = sheet.createRow(rowIndex++);
					cell = row.createCell(colIndex++);
					cell.setCellValue(adminGenRSB.getString("LEVEL") + ":" + level);
					colIndex = 0;
					row = sheet.createRow(rowIndex++);
					cell = row.createCell(colIndex++);	
					cell.setCellValue(adminGenRSB.getString("INCLUDE_LEAF_FLAG") + ":" + leaf);
					colIndex = 0;
					row = sheet.createRow(rowIndex++);				
				}
			}
			catch(Exception e){			
				throw e;
			}
			
			if (columnList != null) {
				columnList.reInitialize(true);
				// Each Column element is emitted once, in response order. The list is advanced by
				// skip until hasMoreElements reports none left.
				while(columnList.hasMoreElements(true)) {
					if(repType.equalsIgnoreCase("csv")) {
						// Every name is followed by a comma and no newline is added here, e.g.
						// columns A and B give "A,B,"; the newline comes from the first data row.
						reportBuffer.append(columnList.getVal("Column") + comma);
					}
					else if(repType.equalsIgnoreCase("pdf")) {
						pdfProperties.generateTable(columnCell, columnList.getVal("Column"), columnTable);
					}
					else {
						// Header cells go on the row created at the end of the criterion part,
						// starting at column 0.
						org.apache.poi.ss.usermodel.Cell cell = row.createCell(colIndex++);
						cell.setCellValue(columnList.getVal("Column"));
					}
					columnList.skip(true);
				}
				// Reset so the data loop also fills cells from column 0.
				colIndex = 0;
			}
			
			if (rowPropList != null) {
				rowPropList.reInitialize(true);
				while (rowPropList.hasMoreElements(true)) {
					// CSV starts each data row with a newline, closing the previous line. XLSX
					// opens a new sheet row. PDF only appends cells to valueTable.
					if(repType.equalsIgnoreCase("csv")) 
					{
						reportBuffer.append(enterLine);
					}
					else if(!repType.equalsIgnoreCase("pdf")) 
					{
						row = sheet.createRow(rowIndex++);
						colIndex = 0;
					}
					// The column list is rewound for every data row so the values come out in the
					// same order as the header names.
					columnList.reInitialize(true);
					while(columnList.hasMoreElements(true)) {
						if(repType.equalsIgnoreCase("csv")) 
						{
							// Each value is read from the row by using the column name as the
							// element name, e.g. column "Owner" reads the row's Owner value.
							reportBuffer.append(EWUtility.csvValue(rowPropList.getVal(columnList.getVal("Column"))) + comma);
						}
						else if(repType.equalsIgnoreCase("pdf")) 
						{
							pdfProperties.generateTable(valueCell, rowPropList.getVal(columnList.getVal("Column")), valueTable);
						}
						else 
						{
							org.apache.poi.ss.usermodel.Cell cell = row.createCell(colIndex++);
							cell.setCellValue(rowPropList.getVal(columnList.getVal("Column")));
						}
						columnList.skip(true);
					}
					
					rowPropList.skip(true);
				}				
			}
					
			try {			
				if(repType.equalsIgnoreCase("csv")) {
					ServletOutputStream outputStream = null;
					outputStream = response.getOutputStream();
					// The whole CSV text is encoded in one step with the bundle's Report-Encoding
					// and written at once.
					byte[] reportBytes = reportBuffer.toString().getBytes(repEncoding);
					outputStream.write(reportBytes,0,reportBytes.length);
					outputStream.flush();
				}
				else if(repType.equalsIgnoreCase("pdf")) {	
					// The header and data tables are added only after all rows are collected. They
					// span the full page width.
					columnTable.setWidthPercentage(100);
					valueTable.setWidthPercentage(100);
					document.add(columnTable);
					document.add(valueTable);
					// Closing the document completes the PDF in the response stream; the flush
					// below then pushes out any buffered bytes.
					document.close();
					
					ServletOutputStream outputStream = null;
					outputStream = response.getOutputStream();				
					outputStream.flush();
				}
				else {
					ServletOutputStream outputStream = null;
					outputStream = response.getOutputStream();
					// The workbook writes the complete XLSX, including rows already flushed out of
					// memory by the streaming window.
					workbook.write(outputStream);
					outputStream.flush();
				 }
			} catch (IOException ex) {
				throw ex;
			}
				
		}
		catch (Exception e) {
			// Every failure, from a parse error to an error status, reaches the container as a
			// ServletException.
			throw new ServletException(e);
		}
		finally {
			// Runs on success and failure alike and removes the temporary files behind the
			// streaming workbook.
			if (workbook != null)
				workbook.dispose();
		}
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

	}
}
