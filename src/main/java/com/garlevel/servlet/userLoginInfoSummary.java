/*
 * Produces the user login information report from one GET request and sends it as a CSV, PDF or
 * XLSX download. The content type and file name are set first from repType. doGet then asks the
 * document server for the ULIR summary over the requested dates and checks the Status value. It
 * walks the returned Columns and Rows lists and writes headers and values into a StringBuffer,
 * iText tables or a streamed POI sheet. Any repType other than csv or pdf yields a spreadsheet. A
 * non-zero status or another failure inside the try is rethrown as ServletException, and the
 * workbook's temporary files are removed in the finally block.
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
 * Servlet implementation class userLoginInfoSummary
 */
@WebServlet("/userLoginInfoSummary")
public class userLoginInfoSummary extends HttpServlet {
	private static final long serialVersionUID = 1L;
       
    /**
     * @see HttpServlet#HttpServlet()
     */
    public userLoginInfoSummary() {
        super();
    }

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)  throws ServletException, IOException  
	{
		// repType is read before the try block, so a missing parameter throws a
		// NullPointerException directly rather than a ServletException; the content type and
		// download name are fixed before any content is written.
		String repType = request.getParameter("repType");
		if (repType.equalsIgnoreCase("csv"))
		{
			response.setContentType("text/csv");
			response.addHeader("Content-Disposition", "attachment; filename=" + "userLoginInfoReport" + ".csv");
		}
		else if (repType.equalsIgnoreCase("pdf"))
		{
			response.setContentType("text/pdf");
			response.addHeader("Content-Disposition", "attachment; filename=" + "userLoginInfoReport" + ".pdf");
		}
		else
		{
			response.addHeader("Content-Disposition", "attachment; filename=" + "userLoginInfoReport" + ".xlsx");
			response.setContentType("application/vnd.ms-excel");
		}
		SXSSFWorkbook workbook = null;
		try
		{
			int rowid = 0;
			int colid = 0;
			// The workbook is created for all formats; at most 100 rows stay in memory, the rest
			// go to temporary files that dispose releases below.
			workbook = new SXSSFWorkbook(100);
			Sheet sheet = workbook.createSheet();
			// The first row is left empty, so in a spreadsheet the title lands on the second row,
			// followed by the criterion, the two dates, the headers and then the data.
			Row row =  sheet.createRow(rowid++);
			HttpSession session = request.getSession();
		    EWSessionBean sessionBean = (EWSessionBean) session.getAttribute("sessionBean");
			ResourceBundle adminGenRSB = EWUtility.getResourceBundle(session, "odadmingen");
			String omnidocsUID = sessionBean.getomnidocsUID();
			// A missing, empty or null-text UID is replaced by a generated number and stored on
			// the session bean for later requests.
			if ((omnidocsUID == null) || (omnidocsUID.equals("")) || (omnidocsUID.equalsIgnoreCase("null"))) {
				omnidocsUID = sessionBean.MakeUniqueNumber();
				sessionBean.setomnidocsUID(omnidocsUID);
			}	
			String themeColor = (String)session.getAttribute("ThemeColor");
						
			ServletOutputStream pdfOutput = null;
			// The stream is fetched early so the PDF writer can be bound to it; later branches
			// call getOutputStream again, which is allowed as long as getWriter is never used.
			pdfOutput = response.getOutputStream();
			Document document = null;
			PdfPTable criterionTable = new PdfPTable(1);
			PdfPTable dateTable = new PdfPTable(2);
			PdfPTable headerTable = new PdfPTable(3);
			PdfPTable dataTable = new PdfPTable(3);
			PdfPCell criterionCell = null;
			PdfPCell dateCell = null;
			PdfPCell headerCell = null;
			Paragraph preface = null;
			Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 18,
			            Font.BOLD);
			PDFProperties pdfProp = new PDFProperties();
												 
			if (themeColor == null)
				themeColor = "3399CC";
			
			String strEncoding = adminGenRSB.getString("Encoding");
			request.setCharacterEncoding(strEncoding);
			String strReportEncoding = adminGenRSB.getString("Report-Encoding");
			String startDate = request.getParameter("StartDate");
			String toDate = request.getParameter("ToDate");
			String cabinetName = sessionBean.getCabinetName();
			String userDbId = sessionBean.getUserDbId();
			DMSInputXml dmsIpXml = new DMSInputXml();
			// The report type is fixed to ULIR and no group list is sent; the remaining empty
			// strings and the 0 fill parameters this report does not use.
			String inputXml = dmsIpXml.generateSummaryReport(cabinetName, userDbId, startDate, toDate, "", "", 
					"0", "", "", "", "ULIR");
			String responseXml = "";
			String enterLine = "\n";
			String space = ",";
			StringBuffer sb = new StringBuffer("");
			if (repType.equalsIgnoreCase("csv"))
			{
				sb.append(adminGenRSB.getString("USERLOGININFOREPORT") + ":" + enterLine);
			}
			else if (repType.equalsIgnoreCase("pdf"))
			{
				// The PDF heading is fixed text, while the CSV and spreadsheet titles come from
				// the USERLOGININFOREPORT bundle key.
				String heading = "USER LOGIN INFO REPORT\n";
				document = new Document(PageSize.A4.rotate());
	            PdfWriter.getInstance(document, pdfOutput);
	            document.open();
	            preface = new Paragraph();
	            pdfProp.addEmptyLine(preface, 1);
	            preface.add(new Paragraph(heading, catFont));
	            pdfProp.addEmptyLine(preface, 1);
	            document.add(preface);
			}
			else
			{
				row =  sheet.createRow(rowid++);
				Cell cell = row.createCell(colid++);
				cell.setCellValue(adminGenRSB.getString("USERLOGININFOREPORT"));
				colid = 0;
			}
			
			try
			{	
				responseXml = sessionBean.execute(inputXml);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				throw new Exception(ex.getMessage());
			}

			DMSXmlResponse outputXml = new DMSXmlResponse(responseXml);

			boolean isExcludeHead = true;
		    // Any status other than 0 aborts with the server's Error text, which the outer catch
		    // wraps in a ServletException; at that point nothing has been sent yet for CSV or
		    // XLSX.
		    String status = outputXml.getVal("Status");

			if (!status.equalsIgnoreCase("0"))
			{
				String errorMessage = outputXml.getVal("Error");
				throw new Exception(errorMessage);
			}
			else
			{
				DMSXmlList rowPropList = outputXml.createList("ReportData", "Rows");
				DMSXmlList columnList = outputXml.createList("Columns", "Column");
				if (repType.equalsIgnoreCase("csv"))
				{
					// The dates are shown exactly as they arrived in the request, without any
					// reformatting.
					sb.append(adminGenRSB.getString("CRITERION") + ":" + enterLine
							+ adminGenRSB.getString("Date_From") + ":" + startDate + enterLine
							+ adminGenRSB.getString("Date_To") + ":" + toDate + enterLine);
				}
				else if (repType.equalsIgnoreCase("pdf")) {
					pdfProp.generateTable(criterionCell, adminGenRSB.getString("CRITERION"), criterionTable); 
					document.add(criterionTable);
					pdfProp.generateTable(dateCell, adminGenRSB.getString("Date_From"), dateTable);
					pdfProp.generateTable(dateCell, startDate, dateTable);
					pdfProp.generateTable(dateCell, adminGenRSB.getString("Date_To"), dateTable);
					pdfProp.generateTable(dateCell, toDate, dateTable);
					document.add(dateTable);
					preface = new Paragraph();
		            pdfProp.addEmptyLine(preface, 1);
		            document.add(preface);
				}
				else
				{
					row =  sheet.createRow(rowid++); 
					Cell cell = row.createCell(colid++);
					cell.setCellValue(adminGenRSB.getString("CRITERION"));
					colid = 0;
					row =  sheet.createRow(rowid++); 
					cell = row.createCell(colid++);
					cell.setCellValue(adminGenRSB.getString("Date_From") + ":" + startDate);
					colid = 0;
					row =  sheet.createRow(rowid++);
					cell = row.createCell(colid++);
					cell.setCellValue(adminGenRSB.getString("Date_To") + ":" + toDate);
					colid = 0;
					// This row is left without cells for the headers that the column loop writes
					// next.
					row =  sheet.createRow(rowid++); 
				}
				// Headers are written only when the response contained a Columns list.
				if (columnList != null){

					columnList.reInitialize(isExcludeHead);
					while (columnList.hasMoreElements(isExcludeHead))
					{
						if (repType.equalsIgnoreCase("csv"))
						{
							sb.append(columnList.getVal("Column") + space);
						}
						else if (repType.equalsIgnoreCase("pdf")) 
						{
							pdfProp.generateTable(headerCell, columnList.getVal("Column"), headerTable); 
						}
						else
						{
							Cell cell = row.createCell(colid++); 
							cell.setCellValue(columnList.getVal("Column"));
						}
						columnList.skip(isExcludeHead);

					}
					colid = 0;
				}

				// When Rows is missing, the output has the title, the criteria and any headers,
				// but no data lines.
				if (rowPropList != null)
				{
					rowPropList.reInitialize(isExcludeHead);
					while (rowPropList.hasMoreElements(isExcludeHead))
					{
						if (repType.equalsIgnoreCase("csv"))
						{
							// CSV lines start with a line break, which also ends the header line;
							// the file therefore ends without one.
							sb.append(enterLine);
						}
						else if (!repType.equalsIgnoreCase("pdf")) {
							row =  sheet.createRow(rowid++); 
							colid = 0;
						}
						// Rewinding the column list for each row reads the values by column name
						// in header order, so the cells line up under their headers.
						columnList.reInitialize(isExcludeHead);
						while (columnList.hasMoreElements(isExcludeHead))
						{
							if (repType.equalsIgnoreCase("csv"))
							{
								// Each value is followed by a comma, so every CSV line ends with
								// an extra comma. A value with a comma, quote or line break is quoted.
								sb.append(EWUtility.csvValue(rowPropList.getVal(columnList.getVal("Column"))) + space);
							} 
							else if (repType.equalsIgnoreCase("pdf")) 
							{
								pdfProp.generateTable(headerCell, rowPropList.getVal(columnList.getVal("Column")), headerTable);
							}
							else
							{
								Cell cell = row.createCell(colid++); 
								cell.setCellValue(rowPropList.getVal(columnList.getVal("Column")));
							}
							columnList.skip(isExcludeHead);
						}
						rowPropList.skip(isExcludeHead);
					}
				}
				try
				{
					if (repType.equalsIgnoreCase("csv"))
					{
						ServletOutputStream output = null;
						output = response.getOutputStream();
						// The CSV text is encoded with the bundle's Report-Encoding rather than
						// the request encoding.
						byte[] csvBytes = sb.toString().getBytes(strReportEncoding);
						output.write(csvBytes, 0, csvBytes.length);
						output.flush();
					}
					else if (repType.equalsIgnoreCase("pdf"))
					{
						headerTable.setWidthPercentage(100);
						dataTable.setWidthPercentage(100);
						document.add(headerTable);
						document.add(dataTable);
						// Closing the document pushes the remaining PDF content into the response
						// stream the writer was bound to.
						document.close();
			            ServletOutputStream output = null;
						output = response.getOutputStream();
						output.flush();
					}
					else
					{
			            ServletOutputStream output = null;
						output = response.getOutputStream();
						// write also brings back the rows already flushed to temporary files, so
						// the whole sheet is sent.
						workbook.write(output);
						output.flush();
					}
				}
				catch (IOException ex)
				{
					// Only IOException is caught and rethrown here; it and every other exception
					// reach the outer catch and become a ServletException.
					throw ex;
				}
			}
		}
		catch(Exception e)
		{
			throw new ServletException(e);
		}
		finally
		{
			// dispose deletes the streaming workbook's temporary files on success and on failure
			// alike.
			if (workbook != null)
				workbook.dispose();
		}
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	}
  
}
