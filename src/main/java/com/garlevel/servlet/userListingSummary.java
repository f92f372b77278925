/*
 * Builds one of four administrative user reports from a single GET request and sends it as a CSV,
 * PDF or XLSX download. doGet reads the report kind from type and the output format from repType.
 * It asks the document server for summary data through the session bean. It then walks the
 * returned Columns and Rows lists, once for headers and once per row. Each value goes into a
 * StringBuffer, iText tables or a streamed POI sheet, depending on the format, and any repType
 * other than csv or pdf yields a spreadsheet. The session must already hold sessionBean and
 * resourceLocale, failures surface as ServletException, and the workbook's temporary storage is
 * released in the finally block.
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
import com.garlevel.eworkstyle.supportbeans.EWLogger;
import com.garlevel.eworkstyle.supportbeans.EWParamLog;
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
 * Servlet implementation class userListingSummary
 */
@WebServlet("/userListingSummary")
public class userListingSummary extends HttpServlet 
{
	private static final long serialVersionUID = 1L;

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public userListingSummary() {
		super();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// repType is compared with equalsIgnoreCase many times below, so a request without it
		// fails with a NullPointerException inside the try, which ends up wrapped in a
		// ServletException.
		String repType = request.getParameter("repType");
		SXSSFWorkbook workbook = null;
		try {
			int rowid = 0;
			int colid = 0;
			// The streaming workbook is created for every format; it keeps at most 100 rows in
			// memory and flushes older ones to temporary files, which dispose in the finally block
			// removes.
			workbook = new SXSSFWorkbook(100);
			Sheet sheet = workbook.createSheet();
			// Row 0 stays empty. In the spreadsheet branch the title lands on row 1, the criterion
			// label on row 2, the dates on rows 3 and 4, the column headers on row 5 and the data
			// from row 6 on.
			Row row =  sheet.createRow(rowid++);
			HttpSession session = request.getSession();
			// The cast and the calls that follow assume the login flow already stored sessionBean
			// on the session; without it the first method call on it throws.
			EWSessionBean sessionBean = (EWSessionBean) session.getAttribute("sessionBean");
			EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "ContextName", "omnidocs");
			sessionBean.setJSESSIONID(session.getId());
			String opalInvokerForResetPassword = EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(),
					"OpalInvokerPath", "/OpAll/OpAll/HTML/OpAll.jsp");
			EWLogger pg_log = EWLogger.getLogger("pglog");
			long ptime = System.currentTimeMillis();
			EWLogger error_log = EWLogger.getLogger("exceptionlog");
			EWParamLog.log(request, "debug");
			String prot = request.getRequestURL().toString();
			prot = prot.substring(0, prot.indexOf(':'));
			String opalPropertiesPath = null;
			String cabinetName = null;
			String fileName = null;
			StringBuffer sb = null;
			String enterLine = null;
			String space = null;
			String reportName = null;
			String calendarFieldReadOnly = EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(),
					"CALENDER_FIELD_READONLY", "N");
			String sourceLocale = null;
			String strlocale = request.getParameter("Locale");
			String userName = sessionBean.getFirstName();
			ServletOutputStream pdfOutput = null;
			// The response stream is fetched this early so the PDF writer can be bound to it; the
			// output branches call getOutputStream again later, which is allowed as long as
			// getWriter is never used.
			pdfOutput = response.getOutputStream();
			Document document = null;
			PdfPTable criterionTable = new PdfPTable(1);
			PdfPTable dateTable = new PdfPTable(2);
			PdfPTable headerTable = null;
			PdfPTable dataTable = null;
			PdfPCell criterionCell = null;
			PdfPCell dateCell = null;
			PdfPCell headerCell = null;
			PdfPCell valueCell = null;
			Paragraph preface = null;
			Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 18, Font.BOLD);
			PDFProperties pdfProp = new PDFProperties();
			// The locale parameter is accepted in either case, Locale first; when both are missing
			// or blank the Accept-Language header is used, and when that is missing, empty or the
			// text null the value falls back to en.
			if (strlocale == null) {
				strlocale = request.getParameter("locale");
			}
			if (strlocale == null || strlocale.trim().equals("")) {
				sourceLocale = request.getHeader("Accept-Language");
			} else {
				sourceLocale = strlocale;
			}
			Locale objLocale=null;
			sourceLocale = ((sourceLocale != null) && (!sourceLocale.equalsIgnoreCase(""))
					&& (!sourceLocale.equalsIgnoreCase("null"))) ? sourceLocale : "en";
			strlocale = sourceLocale;
			int i = sourceLocale.indexOf(',');
			String acceptLangFormat1 = sourceLocale;
			if (i != (-1))
				acceptLangFormat1 = sourceLocale.substring(0, i);
			if (acceptLangFormat1.contains("-") == true) {
				int indexLang = acceptLangFormat1.indexOf("-");
				String firstTxt = acceptLangFormat1.substring(0, indexLang);// for language
				String secondTxt = acceptLangFormat1
						.substring(acceptLangFormat1.indexOf("-"), acceptLangFormat1.length());// for country
				secondTxt = secondTxt.toUpperCase();
				acceptLangFormat1 = firstTxt + secondTxt; // language part followed by the upper-cased country part
			} else
				acceptLangFormat1 = acceptLangFormat1.toLowerCase();
			// Only the first comma-separated entry is kept, so a header such as en-us,fr;q=0.8
			// reduces to en-us.
			StringTokenizer localeTokenizer = new StringTokenizer(sourceLocale, ",");
			if (localeTokenizer.hasMoreTokens())
				sourceLocale = localeTokenizer.nextToken();
			String acceptLangFormat = (String) session.getAttribute("acceptLangFormat");
			// For a logged-in session the stored acceptLangFormat replaces the value from the
			// request; otherwise the value just derived is saved under that attribute for later
			// requests.
			String LoggedIn = (String) session.getAttribute("LoggedIn");
			if ((LoggedIn != null) && !(LoggedIn.equalsIgnoreCase("")) && !(LoggedIn.equalsIgnoreCase("null"))) {
				sourceLocale = acceptLangFormat;
			} else {
				session.setAttribute("acceptLangFormat", sourceLocale);
			}
			ResourceBundle adminGenRSB = EWUtility.getResourceBundle(session, "odadmingen");
			ResourceBundle genRSB = EWUtility.getResourceBundle(session, "odwebgen");
			String omnidocsUID = sessionBean.getomnidocsUID();
			// resourceLocale must already be set on the session, since calling toString on a
			// missing attribute throws.
			String resourceLoc = session.getAttribute("resourceLocale").toString();
			if (resourceLoc.contains("en") == true || resourceLoc.equals(""))
				opalPropertiesPath = "";
			else
				opalPropertiesPath = "/"
						+ EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "ContextName", "omnidocs")
						+ genRSB.getString("opal_properties_file_path") + resourceLoc;
			// A missing, empty or null-text UID is replaced by a freshly generated number and
			// saved on the session bean, so later requests reuse it.
			if ((omnidocsUID == null) || (omnidocsUID.equals("")) || (omnidocsUID.equalsIgnoreCase("null"))) {
				omnidocsUID = sessionBean.MakeUniqueNumber();
				sessionBean.setomnidocsUID(omnidocsUID);
			}
			String strEncoding = adminGenRSB.getString("Encoding");
			request.setCharacterEncoding(strEncoding);
			String startDate = request.getParameter("StartDate");
			String toDate = request.getParameter("ToDate");
			cabinetName = sessionBean.getCabinetName();
			String userDbId = sessionBean.getUserDbId();
			String rType = request.getParameter("type");
			String sGroupIds = request.getParameter("GroupIdList");
			String responseXml = "";
			enterLine = "\n";
			space = ",";
			reportName = "";
			fileName="";
			// type picks the report: ULR, GPR and DUR each use their own bundle keys, and every
			// other value, unknown ones included, produces the failed login report. The column
			// counts of 14, 4, 8 and 4 decide where the PDF wraps values into rows, so they must
			// match the number of columns the server returns for that report.
			if (rType.equalsIgnoreCase("ULR"))
			{
				reportName = adminGenRSB.getString("User_Listing_Report");
				 fileName = adminGenRSB.getString("User_Listing_Report_CSV");
				 headerTable = new PdfPTable(14);
				 dataTable = new PdfPTable(14);
			}
			else if (rType.equalsIgnoreCase("GPR")) 
			{
				reportName = adminGenRSB.getString("Group_Privilege_Report");
				fileName = adminGenRSB.getString("Group_Privilege_Report_CSV");
				headerTable = new PdfPTable(4);
				dataTable = new PdfPTable(4);
			}
			else if (rType.equalsIgnoreCase("DUR")) 
			{
				reportName = adminGenRSB.getString("Dormant_User_Report");
				fileName = adminGenRSB.getString("Dormant_User_Report_CSV");
				headerTable = new PdfPTable(8);
				dataTable = new PdfPTable(8);
			}
			else 
			{
				reportName = adminGenRSB.getString("Failed_Login_Attempt_Report");
				fileName = adminGenRSB.getString("Failed_Login_Attempt_Report_CSV");
				headerTable = new PdfPTable(4);
				dataTable = new PdfPTable(4);
			}
			// Only the part before the first space is shown, with the piece before the first slash
			// moved to the end, so AA/BB/CCCC 10:00 becomes BB/CCCC/AA. Both dates must contain a
			// space, or substring receives -1 and throws; the raw values, not these display
			// strings, are sent to the server.
			int index = startDate.indexOf(" ");
			String strShowDateFrom = startDate.substring(0, index);
			index = strShowDateFrom.indexOf("/");
			strShowDateFrom = strShowDateFrom.substring(index + 1) + "/" + strShowDateFrom.substring(0, index);
			index = toDate.indexOf(" ");
			String strShowDateTo = toDate.substring(0, index);
			index = strShowDateTo.indexOf("/");
			strShowDateTo = strShowDateTo.substring(index + 1) + "/" + strShowDateTo.substring(0, index);
			sb = new StringBuffer("");
			if (repType.equalsIgnoreCase("csv"))
			{
				sb.append(reportName + " : " + enterLine);
			}
			else if (repType.equalsIgnoreCase("pdf")) 
			{
				String heading = reportName+"\n";
				// The rotated A4 page gives landscape output for the wide tables; the writer
				// streams straight into the response, so the document must be closed before the
				// response is complete.
				document = new Document(PageSize.A4.rotate());
				PdfWriter.getInstance(document, pdfOutput);
				document.open();
				preface = new Paragraph();
				pdfProp.addEmptyLine(preface, 1);
				preface.add((new Paragraph(heading, catFont)));
				pdfProp.addEmptyLine(preface, 1);
				document.add(preface);
			}
			else 
			{
				// In the spreadsheet branch the title goes in the first cell of a new row, and
				// colid is reset after each single-cell row so the next row starts at column 0.
				row =  sheet.createRow(rowid++);
				Cell cell = row.createCell(colid++);
				cell.setCellValue(reportName);
				colid = 0;
			}

			DMSInputXml InXml = new DMSInputXml();
			// The empty strings and the 0 fill parameters this report does not use; GroupIdList is
			// passed through as given, together with the unformatted start and end dates.
			String inputXml = InXml.getGetGenerateSummaryReportXml(cabinetName, userDbId, startDate, toDate, "", "", "0",
					"", "", sGroupIds, rType);

			try {
				responseXml = sessionBean.execute(inputXml);
			} catch (Exception ex) {
				ex.printStackTrace();
				// Only the message is carried into the new exception, after the stack trace is
				// printed; the outer catch then wraps it in a ServletException.
				throw new Exception(ex.getMessage());
			}

			DMSXmlResponse outputXml = new DMSXmlResponse(responseXml);

			// Rows under ReportData hold the records, and Columns lists the column names that
			// serve both as headers and as the keys for reading each row's values.
			DMSXmlList rowPropList = outputXml.createList("ReportData", "Rows");
			DMSXmlList columnList = outputXml.createList("Columns", "Column");

			if (repType.equalsIgnoreCase("csv"))
			{
				sb.append(adminGenRSB.getString("CRITERION") + " : " + enterLine + adminGenRSB.getString("Date_From")
						+ " : " + strShowDateFrom + enterLine + adminGenRSB.getString("Date_To") + " : " + strShowDateTo
						+ enterLine);
			}
			else if (repType.equalsIgnoreCase("pdf"))
			{
				pdfProp.generateTable(criterionCell, adminGenRSB.getString("CRITERION"), criterionTable);
				document.add(criterionTable);
				pdfProp.generateTable(dateCell, adminGenRSB.getString("Date_From"), dateTable);
				pdfProp.generateTable(dateCell, strShowDateFrom, dateTable);
				pdfProp.generateTable(dateCell, adminGenRSB.getString("Date_To"), dateTable);
				pdfProp.generateTable(dateCell, strShowDateTo, dateTable);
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
				cell.setCellValue(adminGenRSB.getString("Date_From") + ":" + strShowDateFrom);
				colid = 0;
				row =  sheet.createRow(rowid++);
				cell = row.createCell(colid++);
				cell.setCellValue(adminGenRSB.getString("Date_To") + ":" + strShowDateTo);
				colid = 0;
				// The row created here gets no cells yet; the column loop below fills it with the
				// headers.
				row =  sheet.createRow(rowid++);
			}
			// The same isExcludeHead flag is passed to reInitialize, hasMoreElements and skip, so
			// the walk is started, tested and advanced in the same way.
			boolean isExcludeHead = true;
			columnList.reInitialize(isExcludeHead);
			while (columnList.hasMoreElements(isExcludeHead)) 
			{
				if (repType.equalsIgnoreCase("csv"))
				{
					// Every field is followed by a comma, so each CSV line ends with one extra
					// comma. A value with a comma, quote or line break is quoted.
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
			// Resetting the column position makes every data row start at column 0, under the
			// first header.
			colid = 0;
			rowPropList.reInitialize(isExcludeHead);
			while (rowPropList.hasMoreElements(isExcludeHead)) 
			{
				if (repType.equalsIgnoreCase("csv"))
				{
					// CSV rows start with a line break rather than end with one, which also ends
					// the header line; the file therefore has no trailing line break.
					sb.append(enterLine);
				} 
				else if (!repType.equalsIgnoreCase("pdf")) 
				{
					row =  sheet.createRow(rowid++);
					colid = 0;
				}
				// The column list is rewound for every row so that values are looked up by column
				// name in header order, which keeps each cell under its header in every format.
				columnList.reInitialize(isExcludeHead);
				while (columnList.hasMoreElements(isExcludeHead)) 
				{
					if (repType.equalsIgnoreCase("csv"))
					{
						sb.append(EWUtility.csvValue(rowPropList.getVal(columnList.getVal("Column"))) + space);
					} 
					else if (repType.equalsIgnoreCase("pdf")) 
					{
						pdfProp.generateTable(valueCell, rowPropList.getVal(columnList.getVal("Column")), dataTable);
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
			// The download name is the bundle's file name up to its first dot plus the format's
			// extension, so a name Report_X.csv is sent as Report_X.pdf for PDF; a name without a
			// dot makes substring throw.
			if (repType.equalsIgnoreCase("csv")) 
			{
				
				response.setContentType("text/csv");
				response.addHeader("Content-Disposition", "attachment; filename=" + fileName.substring(0,fileName.indexOf('.')) + ".csv");
			} 
			else if (repType.equalsIgnoreCase("pdf")) 
			{
				response.setContentType("pdf");
				response.addHeader("Content-Disposition", "attachment; filename=" + fileName.substring(0,fileName.indexOf('.')) + ".pdf");
			}
			else 
			{
				response.addHeader("Content-Disposition", "attachment; filename=" + fileName.substring(0,fileName.indexOf('.')) + ".xlsx");
				response.setContentType("application/vnd.ms-excel");
			}
			try {
				if (repType.equalsIgnoreCase("csv")) 
				{
					ServletOutputStream output = null;
					output = response.getOutputStream();
					// The CSV text is encoded with the bundle's Report-Encoding, separately from
					// the request encoding set earlier.
					byte[] csvBytes = sb.toString().getBytes(adminGenRSB.getString("Report-Encoding"));
					output.write(csvBytes, 0, csvBytes.length);
					output.flush();
				} 
				else if (repType.equalsIgnoreCase("pdf"))
				{
					// Both tables span the full page width; closing the document writes the
					// remaining PDF content into the response stream the writer was bound to.
					headerTable.setWidthPercentage(100);
					dataTable.setWidthPercentage(100);
					document.add(headerTable);
					document.add(dataTable);
					document.close();
					ServletOutputStream output = null;
					output = response.getOutputStream();
					output.flush();
				} 
				else 
				{
					ServletOutputStream output = null;
					output = response.getOutputStream();
					// write also brings back the rows already flushed to temporary files, so the
					// whole sheet reaches the client.
					workbook.write(output);
					output.flush();
				}
				
			} catch (Exception ex) {
				throw ex;
			}

		} catch (Exception e) {
			throw new ServletException(e);
		} finally {
			// dispose deletes the streaming workbook's temporary files whether or not the report
			// succeeded.
			if (workbook != null)
				workbook.dispose();
		}

	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
	}
}
