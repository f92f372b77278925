/*
 * Produces a document creation summary report for a folder and date range as CSV or PDF, or as
 * XLSX for any other repType value. It builds an NGOGenerateSummaryReport request by hand from
 * escaped request parameters and session values, then executes it and checks its Status. It then
 * fetches the folder's properties to get its name for a criteria block. After that it writes
 * column headers and one line per report row in the chosen format, and finally streams the result.
 * Errors before the table phase become a ServletException. Errors while filling the tables are
 * only printed, so whatever was collected is still sent. doPost does nothing.
 */
package com.garlevel.servlet;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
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
 * Mapped at /docCreationConciseSummary; only GET produces output.
 */
@WebServlet("/docCreationConciseSummary")

public class docCreationConciseSummary extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	  
	// This read and the header setting below run outside the try, so a missing repType throws a
	// NullPointerException out of doGet instead of a ServletException.
	String repType = request.getParameter("repType"); 
		
	if(repType.equalsIgnoreCase("csv"))
	{
		response.setContentType("text/csv");
		response.addHeader("Content-Disposition","attachment; filename=DocumentCreationSummaryReport.csv");
	}
	else if(repType.equalsIgnoreCase("pdf"))
	{
		response.setContentType("application/pdf");
		response.addHeader("Content-Disposition","attachment; filename=DocumentCreationSummaryReport.pdf");
	}
	else
	{
		response.addHeader("Content-Disposition","attachment; filename=DocumentCreationSummaryReport.xlsx");
		response.setContentType("application/vnd.ms-excel");
	}

	SXSSFWorkbook workbook = null;
	try
	{
		
		// rowid is the next sheet row to create; colid is the next cell in the current row and is
		// reset to 0 before each new row.
		int rowid = 0;
		int colid = 0;
		// Create a Workbook
		workbook = new SXSSFWorkbook(100); // keep 100 rows in memory, exceeding rows will be flushed to disk
		// Create a Sheet
		Sheet sheet = workbook.createSheet();
	
		// Create a Row
		Row headerRow = sheet.createRow(rowid++);
		HttpSession session = request.getSession();
		EWSessionBean sessionBean = (EWSessionBean)session.getAttribute( "sessionBean" );
		ServletOutputStream out2 = null;
		// Fetched early because the PDF writer is bound to this stream when the document opens.
		out2 = response.getOutputStream();

		Document document = null;

		PdfPTable criterionTitleTable = new PdfPTable(1);
		PdfPTable criteriaTable = new PdfPTable(2);
		PdfPTable columnHeaderTable = new PdfPTable(4);
		PdfPTable dataTable = new PdfPTable(4);

		PdfPCell criterionTitleCell = null;
		PdfPCell criteriaCell = null;
		PdfPCell columnHeaderCell = null;
		PdfPCell dataCell = null;

		Paragraph preface = null;

		Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 18, Font.BOLD);

		PDFProperties pdfProp = new PDFProperties();

		ResourceBundle adminGenRSB = EWUtility.getResourceBundle( session,"odadmingen" ) ;
		// When the session bean has no UID, an empty one or the text "null", a new number is made
		// and stored so later calls in the session reuse it.
		String omnidocsUID = sessionBean.getomnidocsUID();
		if (omnidocsUID == null || omnidocsUID.equals("") || omnidocsUID.equalsIgnoreCase("null"))
		{
			omnidocsUID = sessionBean.MakeUniqueNumber();
			sessionBean.setomnidocsUID(omnidocsUID);
		}
		String themeColor = (String)session.getAttribute("ThemeColor");
		if(themeColor == null)
			themeColor = "3399CC";

		String strEncoding = adminGenRSB.getString("Encoding");
		request.setCharacterEncoding(strEncoding);
		String reportEncoding = adminGenRSB.getString("Report-Encoding");
		
		String docreport = adminGenRSB.getString("DOCUMENT_CREATION_REPORT") + "\n" ;
		
		String foldId = request.getParameter("SelFolderId");
		String startDate=request.getParameter("StartDate");
		String toDate=request.getParameter("ToDate");
		String leafFlag=request.getParameter("LeafFlag");
		String level= request.getParameter("Level");
		
		String cabinetName = sessionBean.getCabinetName();
		String userDbId = sessionBean.getUserDbId();
		sessionBean.getJtsIpAddress();
		String strport= sessionBean.getJtsPort();
		// The parsed value is discarded, but a non-numeric port still throws
		// NumberFormatException, which ends the request as a ServletException.
		Integer.parseInt(strport);
		 String leaf = "";
		String enterLine = "\n";
		String space = ",";
		StringBuffer sb = new StringBuffer("");
		
		DMSInputXml dmsInputXml = new DMSInputXml();
		
		String folderName = "";
			
			// Values taken from the request pass through escapeXml, while cabinet name and user id
			// come from the session bean and are inserted as they are; ObjectType D and
			// IncludeSubFolder N are fixed.
			StringBuffer inputXml = new StringBuffer( "<?xml version=\"1.0\"?>" );
			inputXml.append( "<NGOGenerateSummaryReport_Input>" ) ;
			inputXml.append( "<Option>" ) ;
			inputXml.append( "NGOGenerateSummaryReport" ) ;
			inputXml.append( "</Option>" ) ;
			inputXml.append( "<CabinetName>" + cabinetName + "</CabinetName>" );
			inputXml.append( "<UserDBId>" + userDbId + "</UserDBId>" );
			inputXml.append( "<DateFrom>" + escapeXml(startDate) + "</DateFrom>" );
			inputXml.append( "<DateTo>" + escapeXml(toDate) + "</DateTo>" );
			inputXml.append( "<ObjectType>D</ObjectType>" );
			inputXml.append( "<LookInFolder>"+ escapeXml(foldId) +"</LookInFolder>" );
			inputXml.append( "<Level>" + escapeXml(level) + "</Level>" );
			inputXml.append( "<IncludeLeafFlag>" + escapeXml(leafFlag) + "</IncludeLeafFlag>" );
			inputXml.append( "<IncludeSubFolder>N</IncludeSubFolder>" );
			inputXml.append( "</NGOGenerateSummaryReport_Input>" ) ;

			String responseXml = "";

			try
			{
				responseXml = sessionBean.execute(inputXml.toString());
			}
			catch(Exception ex)
			{
				// Only the message of the failure is carried forward.
				throw new Exception(ex.getMessage());
			}

			DMSXmlResponse outputXml = new DMSXmlResponse(responseXml);
			String status = outputXml.getVal("Status");
			// A Status other than "0" means the call failed, and the Error value becomes the
			// exception message.
			if ( !status.equalsIgnoreCase("0") ) 
			{
				String errorMessage = outputXml.getVal("Error");
				throw new Exception(errorMessage);
			}

			DMSXmlList rowPropList = outputXml.createList("ReportData", "Rows");
			DMSXmlList columnList = outputXml.createList("Columns", "Column");
			
			try
			{
				// A second server call fetches properties of the selected folder, only to show its
				// FolderName in the criteria block.
				String ipXml = dmsInputXml.getGetFolderPropertyXml( cabinetName, userDbId, "", foldId, "N");
				String returnXml = "";

				try
				{
					returnXml = sessionBean.execute( ipXml ) ;
				}
				catch(IOException ex)
				{
					throw new Exception( ex.getMessage() ) ;
				}
				DMSXmlResponse opXml = new DMSXmlResponse( returnXml ) ;
				String stats = opXml.getVal( "Status" );
				if (!stats.equalsIgnoreCase( "0" ))
				{
					String errorMessage = opXml.getVal( "Error" ) ;
					throw new Exception( errorMessage );
				}
				folderName = opXml.getVal( "FolderName" ) ;
				// A missing LeafFlag parameter throws here; any value other than Y (ignoring case)
				// is shown as the bundle's No text.
				if(leafFlag.equalsIgnoreCase("Y"))
				{
					leaf=adminGenRSB.getString("Yes");
				}
				else
				{ 
					leaf=adminGenRSB.getString("No");
				}
				
				if(repType.equalsIgnoreCase("csv"))
				{
					// The folder line is passed through csvValue as a whole "label:name" string,
					// so a comma in the folder name stays in one field; the level and leaf lines
					// are not escaped.
					sb.append(adminGenRSB.getString("DOCUMENT_CREATION_SUMMARY_REPORT") + enterLine + adminGenRSB.getString("CRITERION") + ":" + enterLine + EWUtility.csvValue(adminGenRSB.getString("SEARCH_FOLDER_NAME") + ":" + folderName) + enterLine + adminGenRSB.getString("LEVEL") + ":" + level + enterLine + adminGenRSB.getString("INCLUDE_LEAF_FLAG") + ":" + leaf + enterLine);			
				}
				else if(repType.equalsIgnoreCase("pdf"))
				{
					try
					{
						String heading = "DOCUMENT CREATION SUMMARY REPORT\n";
						document = new Document(PageSize.A4.rotate());
						@SuppressWarnings("unused")
						PdfWriter writer = PdfWriter.getInstance(document, out2);
						document.open();
						preface = new Paragraph();
						pdfProp.addEmptyLine(preface, 1);
						preface.add(new Paragraph(heading, catFont));
						pdfProp.addEmptyLine(preface, 1);
						document.add(preface);
						// The criterion title goes in a one-column table, and the criteria go in a
						// two-column table as label and value pairs, giving three rows for folder,
						// level and include-leaf.
						pdfProp.generateTable(criterionTitleCell, adminGenRSB.getString("CRITERION"), criterionTitleTable);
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
						// The empty paragraph separates the criteria from the result tables added
						// at the end.
						document.add(preface);
						
					}
					catch(DocumentException e)
					{
					    throw e;
					}
				}
				else
				{
					// XLSX layout: row 0 stays empty, rows 1 to 5 hold the title, the criterion
					// label, folder, level and include-leaf, row 6 (created last) takes the column
					// headers, and rowid is then 7 for the first data row.
					headerRow = sheet.createRow(rowid++);    
					Cell cell=headerRow.createCell(colid++);
					cell.setCellValue(adminGenRSB.getString("DOCUMENT_CREATION_SUMMARY_REPORT"));
					colid = 0;
					headerRow = sheet.createRow(rowid++);    
					cell=headerRow.createCell(colid++);
					cell.setCellValue(adminGenRSB.getString("CRITERION") + ":");
					colid = 0;
					headerRow = sheet.createRow(rowid++);    
					cell=headerRow.createCell(colid++);
					cell.setCellValue(adminGenRSB.getString("SEARCH_FOLDER_NAME") + ":" + folderName);
					colid = 0;
					headerRow = sheet.createRow(rowid++);    
					cell=headerRow.createCell(colid++);
					cell.setCellValue(adminGenRSB.getString("LEVEL") + ":" + level);
					colid = 0;
					headerRow = sheet.createRow(rowid++);    
					cell=headerRow.createCell(colid++);
					cell.setCellValue(adminGenRSB.getString("INCLUDE_LEAF_FLAG") + ":" + leaf);
					colid = 0;
					
					headerRow = sheet.createRow(rowid++);    
				}
			
		}
		catch(Exception e)
		{
			// Rethrown as is, so the outer catch wraps it in a ServletException.
			throw e;
		}
		// Failures anywhere in this block are only printed, and the output step below still runs
		// with whatever rows were built.
		try
		{
		if(columnList != null)
		{
			columnList.reInitialize(true);
			while(columnList.hasMoreElements(true))
			{
				if(repType.equalsIgnoreCase("csv"))
				{
					sb.append(columnList.getVal("Column")+space);
				}
				else if(repType.equalsIgnoreCase("pdf"))
				{
					// Header and data PDF tables both have four columns, so cells fill four per
					// table row; with a different number of report columns, the cells wrap across
					// table rows.
					pdfProp.generateTable(columnHeaderCell, columnList.getVal("Column"), columnHeaderTable);
				}
				else
				{
					Cell cell=headerRow.createCell(colid++);
					cell.setCellValue(columnList.getVal("Column"));
				}
				columnList.skip(true);
			}
			colid = 0;
		}
		if(rowPropList != null)
		{
			rowPropList.reInitialize(true);
			while(rowPropList.hasMoreElements(true))
			{
				if(repType.equalsIgnoreCase("csv"))
				{
					// In CSV, each row starts with a newline instead of ending with one, and each
					// value is followed by a comma.
					sb.append(enterLine);
				}
				else if(repType.equalsIgnoreCase("pdf"))
				{
				}
				else
				{
					headerRow = sheet.createRow(rowid++);    
					colid = 0;
				}
				// The column list is rewound for each row, because values are looked up by column
				// name in header order.
				columnList.reInitialize(true);
				while(columnList.hasMoreElements(true))
				{
					if(repType.equalsIgnoreCase("csv"))
						sb.append(EWUtility.csvValue(rowPropList.getVal(columnList.getVal("Column")))+space);
					else if(repType.equalsIgnoreCase("pdf"))
						{
						pdfProp.generateTable(dataCell, rowPropList.getVal(columnList.getVal("Column")), dataTable);	
						}
					else
					{
						Cell cell=headerRow.createCell(colid++);
						cell.setCellValue(rowPropList.getVal(columnList.getVal("Column")));
					}
					columnList.skip(true);
				}
					
				rowPropList.skip(true);
				}
			}
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			if(repType.equalsIgnoreCase("csv"))
			{
				ServletOutputStream out = null;
				out = response.getOutputStream();
				// Encoded with the bundle's Report-Encoding, which is separate from the Encoding
				// applied to the request.
				byte[] csvBytes = sb.toString().getBytes(reportEncoding);
				out.write(csvBytes, 0, csvBytes.length);
				out.flush();
			}
			else if(repType.equalsIgnoreCase("pdf"))
			{
				columnHeaderTable.setWidthPercentage(100);
				dataTable.setWidthPercentage(100);
				document.add(columnHeaderTable);
				document.add(dataTable);
				// Closing the document finishes the PDF on the stream given to the writer; the
				// flush pushes out any buffered remainder.
				document.close();
				ServletOutputStream out = null;
				out = response.getOutputStream();
				out.flush();
			}
			else
			{
				ServletOutputStream out = null;
				out = response.getOutputStream();
				workbook.write(out);
				out.flush();
			}
		}
	
		catch(IOException ex)
		{
		    throw ex;
		}
		}
		catch(Exception e)
		{
			throw new ServletException(e);
		}
		finally
		{
			// dispose removes the temporary files that SXSSF creates for rows flushed out of
			// memory.
			if (workbook != null)
				workbook.dispose();
		}
    }

	// escapes request values before they are placed into the request XML
  private static String escapeXml(String value) {
	  // A null passes through unchanged; when concatenated into the request XML it appears as the
	  // text "null".
	  if (value == null)
		  return null;
	  // The ampersand is replaced first so later entities are not escaped twice: "a<b&c" becomes
	  // "a&lt;b&amp;c", whereas replacing it last would turn "&lt;" into "&amp;lt;".
	  return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
  }
  
  
	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	  
    }
}
