/*
 * Streams a data definition ACL summary report as CSV or PDF, or as XLSX for any other repType
 * value. It builds a summary report request for the session's cabinet and user with report code
 * DDACLR, runs it through the session bean and checks the returned Status. It then walks the
 * Columns list for the header and the ReportData Rows for the body, looking up each row's value by
 * column name. Output builds up in one of three holders: a StringBuffer for CSV, two iText tables
 * for PDF, or a streaming workbook for XLSX. Each holder is written to the response at the end.
 * Any failure surfaces as a ServletException, and the workbook's temporary storage is released in
 * finally.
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
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class dataDefinitionACLReport extends HttpServlet 
{
	
	public void service( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException
	{

		SXSSFWorkbook workbook = null;
		try
		{
			// rowid is the index of the next sheet row to create; colid is the next cell index
			// within the current row and is reset to 0 for each new row.
			int rowid = 0;
			int colid = 0;
			// Create a Workbook
			workbook = new SXSSFWorkbook(100); // keep 100 rows in memory, exceeding rows will be flushed to disk

			// Create a Sheet
			Sheet sheet = workbook.createSheet();
		
			// Create a Row
			Row headerRow = sheet.createRow(rowid++);
			
			HttpSession session 	 	 = request.getSession();
			EWSessionBean sessionBean	 = (EWSessionBean)session.getValue( "sessionBean" ) ;
			ResourceBundle rsbGen = EWUtility.getResourceBundle( session,"odadmingen" ) ;
			String strEncoding = rsbGen.getString("Encoding");
			request.setCharacterEncoding(strEncoding);
			String reportEncoding = rsbGen.getString("Report-Encoding");
			String cabinetName = sessionBean.getCabinetName();
			String userDbId = sessionBean.getUserDbId();
			DMSInputXml dmsIpXml = new DMSInputXml();
			String inputXml = dmsIpXml.generateSummaryReport(cabinetName, userDbId, "", "", "", "", "0", "Y", "Y", "", "DDACLR");
			String responseXml = "";
			String enterLine = "\n";
			String space = ",";
			StringBuffer sb = new StringBuffer("");

			String repType = request.getParameter("repType"); 

			ServletOutputStream out2 = null;
			// The stream is fetched before the format branch because the PDF writer is bound to it
			// as soon as the document opens.
			out2 = response.getOutputStream();

			Document document = null;

			PdfPTable columnHeaderTable = new PdfPTable(2);
			PdfPTable dataTable = new PdfPTable(2);

			PdfPCell columnHeaderCell = null;
			PdfPCell dataCell = null;

			Paragraph preface = null;

			Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 18, Font.BOLD);

			PDFProperties pdfProp = new PDFProperties();

			// A missing repType parameter throws here, and the outer catch turns it into a
			// ServletException.
			if(repType.equalsIgnoreCase("csv"))
			{
				response.setContentType("text/csv");
				response.addHeader("Content-Disposition","attachment; filename=dataDefinitionACLReport.csv");
				sb.append(rsbGen.getString("DATADEFINITIONACLREPORT") + ":" + enterLine);
			}
			else if(repType.equalsIgnoreCase("pdf"))
			{
				response.setContentType("text/pdf");
				response.addHeader("Content-Disposition","attachment; filename=dataDefinitionACLReport.pdf");
				String heading = "DATA DEFINITION ACL REPORT\n";
				document = new Document(PageSize.A4.rotate());

				@SuppressWarnings("unused")
                PdfWriter writer = PdfWriter.getInstance(document, out2);
				document.open();
				preface = new Paragraph();
				pdfProp.addEmptyLine(preface, 1);
				preface.add(new Paragraph(heading, catFont));

				pdfProp.addEmptyLine(preface, 1);
				document.add(preface);
			}
			else
			{
				response.addHeader("Content-Disposition","attachment; filename=dataDefinitionACLReport.xlsx");
				response.setContentType("application/vnd.ms-excel");  
				// XLSX layout: row 0 was created above and stays empty, the title goes in row 1,
				// and row 2 (created next) takes the column headers, so data starts at row 3.
				headerRow = sheet.createRow(rowid++);   
				Cell headerCell = headerRow.createCell(colid++);
				headerCell.setCellValue(rsbGen.getString("DATADEFINITIONACLREPORT") + ":");
				colid = 0;
				headerRow = sheet.createRow(rowid++);
			}

			try
			{
				// On failure the stack trace is printed and only the message is carried forward in
				// a new exception.
				responseXml = sessionBean.execute(inputXml);
			}
			catch(Exception ex)
			{
			    ex.printStackTrace();
				throw new Exception(ex.getMessage());
			}

			DMSXmlResponse  outputXml = new  DMSXmlResponse(responseXml);
			String status = outputXml.getVal("Status");

			// A Status other than "0" means the call failed, and the response's Error value
			// becomes the exception message.
			if ( !status.equalsIgnoreCase("0") )
			{
				String errorMessage = outputXml.getVal("Error");
				throw new Exception(errorMessage);
			}

			DMSXmlList rowPropList = outputXml.createList("ReportData", "Rows");
			DMSXmlList columnList = outputXml.createList("Columns", "Column");
			
			if(columnList != null)
			{
				columnList.reInitialize(true);
				// reInitialize rewinds the list's cursor; each pass reads the current element, and
				// skip advances to the next one.
				while(columnList.hasMoreElements(true))
				{
					if(repType.equalsIgnoreCase("csv"))
					{
						// Each header name is followed by a comma, so the header line ends with a
						// trailing comma.
						sb.append(columnList.getVal("Column")+space);
					}
					else if(repType.equalsIgnoreCase("pdf"))
					{
						// The PDF header table has two columns, so names fill it two per table
						// row.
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
						// In CSV, each row starts with a newline instead of ending with one, so
						// the output has no trailing newline.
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

					// The column list is rewound for every row, because row values are fetched by
					// column name in header order.
					columnList.reInitialize(true);

					while(columnList.hasMoreElements(true))
					{
						// Only the CSV branch passes values through csvValue; the PDF and XLSX
						// branches use the raw value.
						if(repType.equalsIgnoreCase("csv"))
							sb.append(EWUtility.csvValue(rowPropList.getVal(columnList.getVal("Column")))+space);
						else if(repType.equalsIgnoreCase("pdf"))
							pdfProp.generateTable(dataCell, rowPropList.getVal(columnList.getVal("Column")), dataTable);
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
			try
			{
				if(repType.equalsIgnoreCase("csv"))
				{
					ServletOutputStream out = null;
					out = response.getOutputStream();
					// The CSV is encoded with the bundle's Report-Encoding, which is separate from
					// the Encoding applied to the request.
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
					// Closing the document finishes the PDF on the stream the writer was given;
					// the flush only pushes out what remains buffered.
					document.close();
					ServletOutputStream out = null;
					out = response.getOutputStream();
					out.flush();
				}
				else
				{
					ServletOutputStream out = null;
					out = response.getOutputStream();
					// The workbook is written only here, so nothing for XLSX reaches the client
					// before this point.
					workbook.write(out);
					out.flush();
				}
			}
			catch(Exception ex)
			{
			    throw ex;
			}
		}
		catch(Exception ex) 
		{
		    throw new ServletException(ex);
		}
		finally
		{
			// dispose removes the temporary files that SXSSF creates for rows flushed out of
			// memory.
			if (workbook != null)
				workbook.dispose();
		}
	}
}
