/*
 * Builds a downloadable report of documents without a data definition for a chosen folder, as CSV,
 * PDF or Excel, picked by the repType request parameter. The single GET handler reads the locale
 * and session bean, sends a summary-report request through the session bean, and checks its
 * Status. It then fetches the folder's name with a second request and writes a title, a criteria
 * block, a column header row and one row per result. Each format keeps its own state: a
 * StringBuffer for CSV, iText tables for PDF, and a streaming POI sheet for Excel. The finished
 * output is written to the response stream.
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
 * Servlet implementation class documentWithoutDataDefinitionSummary
 */
@WebServlet("/documentWithoutDataDefinitionSummary")
public class documentWithoutDataDefinitionSummary extends HttpServlet {
	
	private static final long serialVersionUID = 1L;
	 /**
	  * Runs the whole report in one pass, with the steps in a fixed order: headers, locale, first
	  * request, title, folder request, criteria, columns, rows, output. The repType parameter must
	  * be present, because equalsIgnoreCase is called on it before the try block.
	  */
	 protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException { 
	
		 
		String reptype = request.getParameter("repType");
		
		// Matching ignores case, and any value other than csv or pdf falls through to the xlsx
		// branch.
		if(reptype.equalsIgnoreCase("csv")){
		    response.setContentType("text/csv");
		    response.addHeader("Content-Disposition","attachment; filename=documentWithoutDataDefinitionSummary.csv");
		}else if(reptype.equalsIgnoreCase("pdf")){
			response.setContentType("text/pdf");
			response.addHeader("Content-Disposition","attachment; filename=documentWithoutDataDefinitionSummary.pdf");
		}else{
					response.addHeader("Content-Disposition","attachment; filename=documentWithoutDataDefinitionSummary.xlsx");	//excel
					response.setContentType("application/vnd.ms-excel");
			}
		 SXSSFWorkbook workbook = null;
		 try
		 {			 
		  // rowid is the index of the next sheet row to create, and colid is the next cell index.
		  // colid is set back to 0 after each Excel row is filled.
		  int rowid=0;
		  int colid=0;
		  // A streaming workbook keeps only the last 100 rows in memory and flushes older rows to
		  // temporary files. It is created for every report type and disposed in the finally
		  // block.
		  workbook = new SXSSFWorkbook(100);
		  Sheet sheet =  workbook.createSheet();
		  // Row 0 is created here and left empty, so Excel content starts at row 1.
		  Row row = sheet.createRow(rowid++);		  
		  HttpSession session = request.getSession();  
		  EWSessionBean sessionBean = (EWSessionBean) session.getAttribute("sessionBean");
		String strCurrentLocale = null;
		String strlocale = request.getParameter("Locale");
		if (strlocale == null || strlocale.trim().equals(""))
			strCurrentLocale = request.getHeader("Accept-Language");
		
		else 
			strCurrentLocale = strlocale;
		Locale userLocale = null;
		// An explicit Locale parameter wins over the Accept-Language header. A missing, empty or
		// literal "null" value becomes "en".
		strCurrentLocale = ((strCurrentLocale == null) || (strCurrentLocale.equalsIgnoreCase("")) || (strCurrentLocale.equalsIgnoreCase("null")))?"en":strCurrentLocale;
		strlocale = strCurrentLocale;
		// Only the first comma-separated entry is kept. For example, "fr-CA,en;q=0.8" gives
		// "fr-CA", which is then split at the dash into language "fr" and country "CA".
		StringTokenizer localeTokenizer = new StringTokenizer(strCurrentLocale,",");
		if(localeTokenizer.hasMoreTokens())
		strCurrentLocale = localeTokenizer.nextToken();
		int dashIndex = strCurrentLocale.indexOf("-");
		if (dashIndex == -1)
			userLocale = new Locale(strCurrentLocale, "");
		else
			userLocale = new Locale(
					strCurrentLocale.substring(0, dashIndex),
					strCurrentLocale.substring(dashIndex + 1));

		// The trimmed tag, such as "fr-CA", is stored in the session before the odadmingen bundle
		// is loaded.
		session.setAttribute("curLocale", strCurrentLocale);
		ResourceBundle adminGenRSB = EWUtility.getResourceBundle(session,"odadmingen");
		String omnidocsUID = sessionBean.getomnidocsUID();
		// If the session has no usable UID (null, empty or the text "null"), a new one is
		// generated and saved back on the session bean.
		if(omnidocsUID == null || omnidocsUID.equals("") || omnidocsUID.equalsIgnoreCase("null") )
		{
		omnidocsUID=sessionBean.MakeUniqueNumber();
		sessionBean.setomnidocsUID(omnidocsUID);
		}
		ServletOutputStream out2 =null;
		out2 = response.getOutputStream();
		Document document = null;
		// Column counts fix the layout: the criteria table pairs a label with its value, and the
		// header and data tables use four columns each.
		PdfPTable criterionTitleTable = new PdfPTable(1);
		PdfPTable criteriaTable = new PdfPTable(2);
		PdfPTable columnHeaderTable = new PdfPTable(4);
		PdfPTable dataTable = new PdfPTable(4);
		PdfPCell criterionTitleCell = null;
		PdfPCell criteriaCell = null;
		PdfPCell columnHeaderCell = null;
		PdfPCell dataCell = null;
		Paragraph preface = null;
		Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 18,
		Font.BOLD);
		PDFProperties pdfProp = new PDFProperties();
		String themeColor = (String) session.getAttribute("ThemeColor");
	    if(themeColor == null){
	    	themeColor = "3399CC";
	    }
		String strEncoding = adminGenRSB.getString("Encoding");
		request.setCharacterEncoding(strEncoding);
		// This charset is used only to encode the CSV text into bytes at output time.
		String reportEncoding = adminGenRSB.getString(
				"Report-Encoding");
		String foldId = request.getParameter("SelFolderId");
		String level = request.getParameter("Level");
		String leafFlag = request.getParameter("LeafFlag");
		String leaf ="";
		String cabinetName = sessionBean.getCabinetName();
		String userDbId = sessionBean.getUserDbId();
		String folderName ="";
		// Newline and comma are the CSV row and field separators.
		String enterLine = "\n";
		String space = ",";
		StringBuffer sb = new StringBuffer("");

		String inputXml = "";
		DMSInputXml dmsInputXml = new DMSInputXml();
		inputXml = dmsInputXml.generateSummaryReport(cabinetName, userDbId, "", "", "D",
		foldId, level, leafFlag, "Y", "","DWDDR");
		
		String responseXml = "";
		try {
		responseXml = sessionBean.execute(inputXml);
		} catch (IOException ex) {
		throw new Exception(ex.getMessage());
		}
		
		DMSXmlResponse outputXml = new DMSXmlResponse(responseXml);
		// A Status other than "0" is treated as failure. The server's Error text is thrown and
		// reaches the client wrapped in a ServletException.
		String status = outputXml.getVal("Status");
		if (!status.equalsIgnoreCase("0")) {
		String errorMessage = outputXml.getVal("Error");
		throw new Exception(errorMessage);
		}
		// rowPropList holds one entry per result row, and columnList gives the column names used
		// both as headers and as keys into each row.
		DMSXmlList rowPropList = outputXml.createList("ReportData", "Rows");
		DMSXmlList columnList = outputXml.createList("Columns", "Column");
		try 
		{
		
		if(reptype.equalsIgnoreCase("csv")){	
			sb.append(adminGenRSB.getString("DOCUMENT_WITHOUT_DATA_DEFINITION_REPORT")
				+ enterLine + adminGenRSB.getString("CRITERION") + ":" + enterLine); 
		}
		
		else if(reptype.equalsIgnoreCase("pdf")){
				// Unlike the CSV and Excel titles, the PDF heading is a fixed English string
				// rather than a bundle entry.
				String heading = "DOCUMENT WITHOUT DATA DEFINITION REPORT" + "\n";
				document = new Document(PageSize.A4.rotate());
				
				// The writer is bound to the response stream, so PDF content is streamed out as it
				// is added, and the document is finished by close().
				PdfWriter.getInstance(document, out2);
				document.open();
				preface = new Paragraph();
				pdfProp.addEmptyLine(preface, 1);
				preface.add(new Paragraph(heading,catFont));
				pdfProp.addEmptyLine(preface, 1);
				document.add(preface);
			
		}else{
						row = sheet.createRow(rowid++);
		                Cell cell = row.createCell(colid++); 
		                cell.setCellValue(adminGenRSB.getString("DOCUMENT_WITHOUT_DATA_DEFINITION_REPORT"));
		  				colid=0;
						  row = sheet.createRow(rowid++);
		                 cell =  row.createCell(colid++); 
		                cell.setCellValue(adminGenRSB.getString("CRITERION") + ":");
						colid=0;
						// This row is replaced by the criteria rows.
						row = sheet.createRow(rowid++);
				}
		// A second request fetches the selected folder's properties, used only to show its
		// FolderName in the criteria.
		String ipXml = dmsInputXml.getGetFolderPropertyXml(cabinetName, userDbId, "", foldId, "N");
		
		String returnXml = "";
		try {
		returnXml = sessionBean.execute(ipXml);
		} catch (IOException ex) {
		throw new Exception(ex.getMessage());
		}
		
		DMSXmlResponse opXml = new DMSXmlResponse(returnXml);
		String stats = opXml.getVal("Status");
		if (!stats.equalsIgnoreCase("0")) {
		String errorMessage = opXml.getVal("Error");
		throw new Exception(errorMessage);
		}
		
		folderName  = opXml.getVal("FolderName");
		
		// Only "Y", in any case, shows Yes; every other value shows No.
		if(leafFlag.equalsIgnoreCase("Y")){
		leaf = adminGenRSB.getString("Yes");
		}else{
		leaf =  adminGenRSB.getString("No");
		}
		
		if(reptype.equalsIgnoreCase("csv")){	
			// Only the folder-name line passes through csvValue; the level and leaf lines are
			// appended as they are.
			sb.append(EWUtility.csvValue(adminGenRSB.getString("SEARCH_FOLDER_NAME") + ":" + folderName) + enterLine + 
		adminGenRSB.getString("LEVEL")+":"+level + enterLine + 
		adminGenRSB.getString("INCLUDE_LEAF_FLAG")  + ":" + leaf + enterLine);
		}
		else if(reptype.equalsIgnoreCase("pdf")){
				// The criteria pairs are added label, value, label, value, so each pair lands on
				// one row of the two-column table.
				pdfProp.generateTable(criterionTitleCell,adminGenRSB.getString("CRITERION"),criterionTitleTable);
				document.add(criterionTitleTable);
				pdfProp.generateTable(criteriaCell, adminGenRSB.getString("SEARCH_FOLDER_NAME"), criteriaTable);
				pdfProp.generateTable(criteriaCell, folderName, criteriaTable);
				pdfProp.generateTable(criteriaCell, adminGenRSB.getString("LEVEL"), criteriaTable);
				pdfProp.generateTable(criteriaCell, level, criteriaTable);
				pdfProp.generateTable(criteriaCell, adminGenRSB.getString("INCLUDE_LEAF_FLAG"), criteriaTable);
				pdfProp.generateTable(criteriaCell, leaf, criteriaTable);
				document.add(criteriaTable);
				preface = new Paragraph();
				pdfProp.addEmptyLine(preface, 1);
				document.add(preface);
		}
		else{
			
			
				row = sheet.createRow(rowid++);
                Cell cell =  row.createCell(colid++); 
                cell.setCellValue(adminGenRSB.getString("SEARCH_FOLDER_NAME") + ":" + folderName); 
				colid=0;
				row = sheet.createRow(rowid++);
				cell =  row.createCell(colid++); 
                cell.setCellValue(adminGenRSB.getString("LEVEL") + ":"+ level); 
				colid=0;
	            row = sheet.createRow(rowid++);
				cell =  row.createCell(colid++); 
                cell.setCellValue(adminGenRSB.getString("INCLUDE_LEAF_FLAG") + ":" + leaf); 
				colid=0;
				// This new row is the one that receives the column header cells in the loop below.
				row = sheet.createRow(rowid++);
		   

		}

		}catch(Exception e){
			throw e;
		}
		if (columnList != null) {
		// reInitialize(true) moves the cursor to the start, and skip(true) at the end of each pass
		// moves it on; without the skip the loop would never advance.
		columnList.reInitialize(true);
		while (columnList.hasMoreElements(true)) {
			if(reptype.equalsIgnoreCase("csv")){	
				// Every header is followed by a comma, so columns A and B produce "A,B," with a
				// trailing separator.
				sb.append(("" + columnList.getVal("Column"))
				+ space);
			}
			else if(reptype.equalsIgnoreCase("pdf")){
				pdfProp.generateTable(columnHeaderCell, columnList.getVal("Column"), columnHeaderTable);
			}
			else{
			
			Cell cell =  row.createCell(colid++); 
                cell.setCellValue(columnList.getVal("Column")); 
				

			}
			columnList.skip(true);
		}
		 colid=0;
		}
		if (rowPropList != null) {
		rowPropList.reInitialize(true);
		while (rowPropList.hasMoreElements(true)) {
			if(reptype.equalsIgnoreCase("csv")){	
				// Each CSV data row begins with a newline, which also ends the header line. With
				// columns A and B, the output reads "A,B,\nv1,v2,".
				sb.append(enterLine);
			}
			else if(reptype.equalsIgnoreCase("pdf")){
			
			}else{
		                row = sheet.createRow(rowid++);
						colid=0;
			}
		// The column list is rewound for each result row, so every row is read in header order,
		// using each column name as the lookup key.
		columnList.reInitialize(true);
		while (columnList.hasMoreElements(true)) {
			if(reptype.equalsIgnoreCase("csv")){
				sb.append(EWUtility.csvValue(rowPropList.getVal(columnList.getVal("Column")))
				+ space);
			}
			else if(reptype.equalsIgnoreCase("pdf")){
				// columnHeaderTable and dataTable have four columns, so cells fill rows of four in the order
				// they are added.
				pdfProp.generateTable(dataCell, rowPropList.getVal(columnList.getVal("Column")), dataTable);
			}
			else{
				
				Cell cell =  row.createCell(colid++); 
                cell.setCellValue(rowPropList.getVal(columnList.getVal("Column"))); 	
				
				
			}
		columnList.skip(true);
		}
		rowPropList.skip(true);
		}
		}
		try {
			if(reptype.equalsIgnoreCase("csv")){	
				ServletOutputStream out1 =null;
			    out1 = response.getOutputStream();
		
				byte[] csvBytes = sb.toString().getBytes(reportEncoding);
				out1.write(csvBytes, 0, csvBytes.length);
				out1.flush();
			}
			else if(reptype.equalsIgnoreCase("pdf")){
				// The header and data tables are added only now, after all rows are collected, and
				// stretched to the full page width.
				columnHeaderTable.setWidthPercentage(100);
				dataTable.setWidthPercentage(100);
				document.add(columnHeaderTable);
				document.add(dataTable);
				
				// Closing the document writes the rest of the PDF to the response stream.
				document.close();	
				ServletOutputStream out1 =null;
			    out1 = response.getOutputStream();
				out1.flush();
			}
			else{
				ServletOutputStream out1 =null;
			           out1 = response.getOutputStream();
				    // Writing the workbook also pulls in the rows that were flushed to temporary
				    // files.
				    workbook.write(out1);
					out1.flush();
			}	
			
		  		
		} catch (IOException ex) {
		throw ex;
		}
		 		
		 }catch(Exception e){
			 // Any failure, including a non-zero Status, is wrapped in a ServletException. By this
			 // point some output may already have been written.
			 throw new ServletException(e);
		 }finally{
			 if (workbook != null)
				 workbook.dispose();
		 }
}
/**
 * The body is empty, so a POST returns no report; reports are produced only through GET.
 */
protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	
}
}
