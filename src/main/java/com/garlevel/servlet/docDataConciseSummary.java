/*
 * Builds a document data summary report from a DMS server and sends it as a CSV, PDF or XLSX
 * attachment, chosen by the repType parameter. doGet resolves the locale and resource bundle,
 * makes sure the session bean has a UID, and, when a data class is selected, reads its fields to
 * turn the sfieldsvalue parameter into search criteria. It then sends an NGOGenerateSummaryReport
 * request through the session bean, checks its Status, and looks up the folder name. It writes a
 * criteria header, then the column headers and one line per row in the chosen format. Any failure
 * is rethrown as ServletException, and the streaming workbook is disposed in the finally block for
 * every format.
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
 * Servlet implementation for Concise Document Data Summary Report
 */
@WebServlet("/docDataConciseSummary")
public class docDataConciseSummary extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public docDataConciseSummary() {
		super();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// A missing repType makes equalsIgnoreCase throw NullPointerException here, before the try
		// block, so it is not wrapped in ServletException.
		String repType = request.getParameter("repType");
		if (repType.equalsIgnoreCase("csv")) {
			response.setContentType("text/csv");
			response.addHeader("Content-Disposition",
					"attachment; filename=DocumentDataSummaryReport.csv");
		}

		else if (repType.equalsIgnoreCase("pdf")) {
			response.setContentType("text/pdf");
			response.addHeader("Content-Disposition",
					"attachment; filename=DocumentDataSummaryReport.pdf");
		}

		else {
			response.addHeader("Content-Disposition",
					"attachment; filename=DocumentDataSummaryReport.xlsx");
			response.setContentType("application/vnd.ms-excel");
		}

		SXSSFWorkbook workbook = null;
		try {
			int rowid = 0;
			int colid = 0;
			// SXSSFWorkbook keeps only 100 rows in memory and spills older rows to temporary
			// files. It is created for every format but only written for XLSX, which is why the
			// finally block always disposes it. The row made at index 0 just below stays empty,
			// because the XLSX header starts at the next row.
			workbook = new SXSSFWorkbook(100);
			Sheet sheet = workbook.createSheet();
			Row row = sheet.createRow(rowid++);
			HttpSession session = request.getSession();
			EWSessionBean sessionBean = (EWSessionBean) session.getAttribute("sessionBean");
			String strCurrentLocale = null;
			// A non-blank Locale parameter wins over the browser's Accept-Language header.
			String strlocale = request.getParameter("Locale");
			if (strlocale != null && !strlocale.trim().equals("")) {
				strCurrentLocale = strlocale;
			} else {
				strCurrentLocale = request.getHeader("Accept-Language");
			}

			Locale userLocale = null;

			// fall back to "en" when no usable locale was given
			strCurrentLocale = (strCurrentLocale != null
					&& !strCurrentLocale.equalsIgnoreCase("") && !strCurrentLocale
					.equalsIgnoreCase("null")) ? strCurrentLocale : "en";

			strlocale = strCurrentLocale;

			// Only the first comma-separated entry is used, split at its first dash. For example,
			// "fr-CA,fr" gives the token fr-CA and Locale("fr","CA"), while "de" gives
			// Locale("de","").
			StringTokenizer localeTokenizer = new StringTokenizer(strCurrentLocale, ",");

			if (localeTokenizer.hasMoreTokens()) {
				strCurrentLocale = localeTokenizer.nextToken();
			}

			int dashIndex = strCurrentLocale.indexOf("-");

			if (dashIndex == -1) {
				userLocale = new Locale(strCurrentLocale, "");
			} else {
				userLocale = new Locale(strCurrentLocale.substring(0, dashIndex),
						strCurrentLocale.substring(dashIndex + 1));
			}

			// The first language tag, such as fr-CA, is put in the session before the bundle is
			// fetched with that same session.
			session.setAttribute("curLocale", strCurrentLocale);
			ResourceBundle adminGenRSB = EWUtility.getResourceBundle(session,"odadmingen");

			String omnidocsUID = sessionBean.getomnidocsUID();

			// An empty or literal "null" UID is replaced by a new unique number and stored back in
			// the bean, so later requests in the session reuse it.
			if (omnidocsUID == null || omnidocsUID.equals("")
					|| omnidocsUID.equalsIgnoreCase("null")) {
				omnidocsUID = sessionBean.MakeUniqueNumber();
				sessionBean.setomnidocsUID(omnidocsUID);
			}

			// This one stream is where PdfWriter writes the PDF. The CSV and XLSX branches fetch
			// the response stream again at the end.
			ServletOutputStream out2 = null;
			out2 = response.getOutputStream();
			Document document = null;
			PdfPTable criterionTitleTable = new PdfPTable(1);
			PdfPTable criteriaTable = new PdfPTable(2);
			// The header and data tables start at four columns; below they take the report's count.
			PdfPTable columnHeaderTable = new PdfPTable(4);
			PdfPTable dataTable = new PdfPTable(4);
			PdfPCell criterionTitleCell = null;
			PdfPCell criteriaCell = null;
			PdfPCell columnHeaderCell = null;
			PdfPCell dataCell = null;
			Paragraph preface = null;
			// 18-point bold Times Roman is used only for the PDF heading.
			Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 18,Font.BOLD);
			PDFProperties pdfProp = new PDFProperties();
			String themeColor = (String) session.getAttribute("ThemeColor");
			if (themeColor == null) {
				themeColor = "3399CC";
			}

			String strEncoding = adminGenRSB.getString("Encoding");
			request.setCharacterEncoding(strEncoding);
			// Report-Encoding is the charset used to turn the CSV text into bytes at the end.
			String reportEncoding = adminGenRSB.getString("Report-Encoding");
			String docreport = adminGenRSB.getString("DOCUMENT_DATA_REPORT") + "\n";
			String foldId = request.getParameter("SelFolderId");
			String dataClassId = request.getParameter("SelDataClass");
			String level = request.getParameter("Level");
			String leafFlag = request.getParameter("LeafFlag");
			String leaf = "";
			String dataClassName = request.getParameter("DataClassName");
			String fieldsvalue = request.getParameter("sfieldsvalue");
			String cabinetName = sessionBean.getCabinetName();
			String userDbId = sessionBean.getUserDbId();
			String strIpAddress = sessionBean.getJtsIpAddress();
			String strport = sessionBean.getJtsPort();
			// A missing or non-numeric port or SelDataClass throws NumberFormatException here, which
			// the outer catch reports as an error.
			int port = Integer.parseInt(strport);
			// The sign of ddid picks the request shape. Above 0, the class fields are fetched and
			// criteria are built. At 0, the request carries DataDefIndex 0 and no criteria. Below
			// 0, it carries ReportType DCR and no data class.
			int ddid = Integer.parseInt(dataClassId);
			String folderName = "";
			String enterLine = "\n";
			String space = ",";
			StringBuffer sb = new StringBuffer("");
			StringBuffer inputXml = new StringBuffer();
			DMSInputXml dmsInputXml = new DMSInputXml();
			docreport = docreport + adminGenRSB.getString("CABINET") + "," + cabinetName + "\n";
			StringTokenizer fieldvaluesfilter = null;
			String strField = "<OutputFields>";
			String strField1 = "";

			if (Integer.parseInt(dataClassId) > 0) {
				StringBuffer ipXml = new StringBuffer("<?xml version=\"1.0\"?>");
				ipXml.append("<NGOGetDataDefProperty_Input>");
				ipXml.append("<Option>NGOGetDataDefProperty</Option>");
				ipXml.append("<CabinetName>" + cabinetName + "</CabinetName>");
				ipXml.append("<UserDBId>" + userDbId + "</UserDBId>");
				ipXml.append("<DataDefIndex>" + dataClassId + "</DataDefIndex>");
				ipXml.append("</NGOGetDataDefProperty_Input>");
				// The data class definition is read to get its name and its list of fields, each
				// with an IndexId.
				String respXml = sessionBean.execute(ipXml.toString());
				DMSXmlResponse outXml = new DMSXmlResponse(respXml);
				String ddName = outXml.getVal("DataDefName");
				docreport = docreport + adminGenRSB.getString("REPORT_CRITERIA") + "\n" + adminGenRSB.getString("DATACLASS") + "," + ddName + "\n";
				DMSXmlList fieldList = outXml.createList("Fields", "Field");
				String indxId = "";
				fieldList.reInitialize(true);
				// Collects every field's IndexId into an OutputFields element, in definition
				// order.
				while (fieldList.hasMoreElements(true)) {
					indxId = fieldList.getVal("IndexId");
					strField = strField + "<IndexId>" + indxId + "</IndexId>";
					fieldList.skip(true);
				}
				strField = strField + "</OutputFields>";

				strField1 = "<DataDefCriterion>";
				fieldList.reInitialize(true);
				// For each field of the class, in definition order, the criteria string is scanned
				// for records about that field. Criteria therefore come out in field order, not in
				// the order the user entered them.
				while (fieldList.hasMoreElements(true)) {
					indxId = fieldList.getVal("IndexId");
					String tmpString = "";
					String strOperator = "";
					// sfieldsvalue holds records separated by character code 22, and each record's
					// tokens are separated by character code 21, in the order IndexId, operator,
					// value, join condition.
					StringTokenizer fieldvaluestoken = new StringTokenizer(fieldsvalue, (char) 22 + "");
					while (fieldvaluestoken.hasMoreTokens()) {
						fieldvaluesfilter = new StringTokenizer(fieldvaluestoken.nextToken(), (char) 21 + "");
						while (fieldvaluesfilter.hasMoreTokens()) {
							tmpString = fieldvaluesfilter.nextToken();
							// A record whose first token is not this field's IndexId is skipped. A
							// matching record must have at least three more tokens, or nextToken
							// throws and the whole report fails.
							if (!tmpString.equalsIgnoreCase(indxId)) {
								break;
							}
							strField1 = strField1 + "<DataDefCriteria>";
							strField1 = strField1 + "<IndexId>" + indxId + "</IndexId>";
							// For example, the tokens 7, Contains, abc, AND give Operator like,
							// IndexValue *abc* and JoinCondition AND.
							strOperator = returnOperator(fieldvaluesfilter.nextToken());
							strField1 = strField1 + "<Operator>" + escapeXml(strOperator) + "</Operator>";
							// Only the like operator gets asterisks around the value. For example,
							// equals becomes = and keeps the value as typed.
							if ("like".equalsIgnoreCase(strOperator)) {
								strField1 = strField1 + "<IndexValue>" + "*" + escapeXml(fieldvaluesfilter.nextToken()) + "*" + "</IndexValue>";
							} else {
								strField1 = strField1 + "<IndexValue>" + escapeXml(fieldvaluesfilter.nextToken()) + "</IndexValue>";
							}
							strField1 = strField1 + "<JoinCondition>" + escapeXml(fieldvaluesfilter.nextToken()) + "</JoinCondition>";
							strField1 = strField1 + "</DataDefCriteria>";
						}
					}
					fieldList.skip(true);
				}
				strField1 = strField1 + "</DataDefCriterion>";
			}
			
			// For a data class index of 0 or more, the request names the data class and carries
			// the criteria built above. When ddid is 0, strField1 is still empty, so no criteria
			// are added.
			if (ddid >= 0) {
				inputXml.append("<?xml version=\"1.0\"?>");
				inputXml.append("<NGOGenerateSummaryReport_Input>");
				inputXml.append("<Option>NGOGenerateSummaryReport</Option>");
				inputXml.append("<CabinetName>" + cabinetName + "</CabinetName>");
				inputXml.append("<UserDBId>" + userDbId + "</UserDBId>");
				inputXml.append("<DateFrom></DateFrom>");
				inputXml.append("<DateTo></DateTo>");
				inputXml.append("<ObjectType>D</ObjectType>");
				inputXml.append("<LookInFolder>" + escapeXml(foldId) + "</LookInFolder>");
				inputXml.append("<Level>" + escapeXml(level) + "</Level>");
				inputXml.append("<IncludeLeafFlag>" + escapeXml(leafFlag) + "</IncludeLeafFlag>");
				inputXml.append("<IncludeSubFolder>Y</IncludeSubFolder>");
				inputXml.append("<DataDefIndex>" + dataClassId + "</DataDefIndex>");
				inputXml.append(strField1);
				inputXml.append("</NGOGenerateSummaryReport_Input>");

			}

			else {
				docreport = docreport + adminGenRSB.getString("REPORT_CRITERIA") + adminGenRSB.getString("NO_DATACLASS_CRITERIA") + "\n";
				inputXml.append("<?xml version=\"1.0\"?>");
				inputXml.append("<NGOGenerateSummaryReport_Input>");
				inputXml.append("<Option>NGOGenerateSummaryReport</Option>");
				inputXml.append("<CabinetName>" + cabinetName + "</CabinetName>");
				inputXml.append("<UserDBId>" + userDbId + "</UserDBId>");
				inputXml.append("<DateFrom></DateFrom>");
				inputXml.append("<DateTo></DateTo>");
				inputXml.append("<ObjectType>D</ObjectType>");
				inputXml.append("<LookInFolder>" + escapeXml(foldId) + "</LookInFolder>");
				inputXml.append("<Level>" + escapeXml(level) + "</Level>");
				inputXml.append("<IncludeLeafFlag>" + escapeXml(leafFlag) + "</IncludeLeafFlag>");
				inputXml.append("<IncludeSubFolder>Y</IncludeSubFolder>");
				inputXml.append("<ReportType>DCR</ReportType>");
				inputXml.append("</NGOGenerateSummaryReport_Input>");
			}
			
			String responseXml = "";
			// An IOException from the server call is rethrown as a plain Exception with the same
			// message. The outer catch then wraps it in ServletException.
			try {
				responseXml = sessionBean.execute(inputXml.toString());
			} catch (IOException ex) {
				throw new Exception(ex.getMessage());
			}
			DMSXmlResponse outputXml = new DMSXmlResponse(responseXml);
			String status = outputXml.getVal("Status");
			// Any Status other than "0" aborts the report, using the server's Error text as the
			// message.
			if (!status.equalsIgnoreCase("0")) {
				String errorMessage = outputXml.getVal("Error");
				throw new Exception(errorMessage);
			}
			// Each Rows element is one report row. Its values are looked up by the names listed in
			// the Column elements.
			DMSXmlList rowPropList = outputXml.createList("ReportData", "Rows");
			DMSXmlList columnList = outputXml.createList("Columns", "Column");

			// Any exception in this block, including a failed folder lookup, fails the report.
			try {
				if (repType.equalsIgnoreCase("csv")) {
					sb.append(adminGenRSB.getString("DOCUMENT_DATA_SUMMARY_REPORT") + enterLine + adminGenRSB.getString("CRITERION") + ":" + enterLine);
				}

				else if (repType.equalsIgnoreCase("pdf")) {
					String heading = "DOCUMENT DATA SUMMARY REPORT\n";
					// The PDF is rotated A4 landscape. The writer must be attached and the
					// document opened before anything is added.
					document = new Document(PageSize.A4.rotate());
					PdfWriter.getInstance(document, out2);
					document.open();
					preface = new Paragraph();
					pdfProp.addEmptyLine(preface, 1);
					preface.add(new Paragraph(heading, catFont));
					pdfProp.addEmptyLine(preface, 1);
					document.add(preface);
				}

				else {
					// The XLSX header uses one cell per row: the title, then "Criterion:", then an
					// empty row.
					row = sheet.createRow(rowid++);
					Cell cell = row.createCell(colid++);
					cell.setCellValue(adminGenRSB.getString("DOCUMENT_DATA_SUMMARY_REPORT"));
					colid = 0;
					row = sheet.createRow(rowid++);
					cell = row.createCell(colid++);
					cell.setCellValue(adminGenRSB.getString("CRITERION") + ":");
					colid = 0;
					row = sheet.createRow(rowid++);
				}

				// A second server call fetches the folder's properties only to show its FolderName
				// in the criteria. A non-zero Status fails the whole report.
				String ipXml = dmsInputXml.getGetFolderPropertyXml(cabinetName,userDbId, "", foldId, "N");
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
				folderName = opXml.getVal("FolderName");

				// A LeafFlag of Y, in any case, is shown as the localized Yes. Any other value,
				// including an empty one, is shown as No.
				if (leafFlag.equalsIgnoreCase("Y")) {
					leaf = adminGenRSB.getString("Yes");
				} else {
					leaf = adminGenRSB.getString("No");
				}
				if (repType.equalsIgnoreCase("csv")) {
					// Only the folder line and the data class line go through csvValue. The level
					// and leaf lines are written as they are.
					sb.append(EWUtility.csvValue(adminGenRSB.getString("SEARCH_FOLDER_NAME")
							+ ":" + folderName) + enterLine
							+ EWUtility.csvValue(adminGenRSB.getString("Data_Class") + ":" + dataClassName)
							+ enterLine + adminGenRSB.getString("LEVEL") + ":" + level
							+ enterLine + adminGenRSB.getString("INCLUDE_LEAF_FLAG")
							+ ":" + leaf + enterLine);
				}

				else if (repType.equalsIgnoreCase("pdf")) {
					// criteriaTable was created with two columns, and the calls below alternate a
					// label and its value.
					pdfProp.generateTable(criterionTitleCell, adminGenRSB.getString("CRITERION"),criterionTitleTable);
					document.add(criterionTitleTable);
					pdfProp.generateTable(criteriaCell, adminGenRSB.getString("SEARCH_FOLDER_NAME"),criteriaTable);
					pdfProp.generateTable(criteriaCell, folderName, criteriaTable);
					pdfProp.generateTable(criteriaCell, adminGenRSB.getString("Data_Class"), criteriaTable);
					pdfProp.generateTable(criteriaCell, dataClassName, criteriaTable);
					pdfProp.generateTable(criteriaCell, adminGenRSB.getString("LEVEL"), criteriaTable);
					pdfProp.generateTable(criteriaCell, level, criteriaTable);
					pdfProp.generateTable(criteriaCell, adminGenRSB.getString("INCLUDE_LEAF_FLAG"), criteriaTable);
					pdfProp.generateTable(criteriaCell, leaf, criteriaTable);
					document.add(criteriaTable);
					preface = new Paragraph();
					pdfProp.addEmptyLine(preface, 1);
					document.add(preface);
				} else {
					row = sheet.createRow(rowid++);
					Cell cell = row.createCell(colid++);
					cell.setCellValue(adminGenRSB.getString("SEARCH_FOLDER_NAME") + ":" + folderName);
					colid = 0;
					row = sheet.createRow(rowid++);
					cell = row.createCell(colid++);
					cell.setCellValue(adminGenRSB.getString("Data_Class") + ":" + dataClassName);
					colid = 0;
					row = sheet.createRow(rowid++);
					cell = row.createCell(colid++);
					cell.setCellValue(adminGenRSB.getString("LEVEL") + ":" + level);
					colid = 0;
					row = sheet.createRow(rowid++);
					cell = row.createCell(colid++);
					cell.setCellValue(adminGenRSB.getString("INCLUDE_LEAF_FLAG") + ":" + leaf);
					colid = 0;
					// This fresh row is where the XLSX column headers are written in the loop
					// below.
					row = sheet.createRow(rowid++);
				}
			} catch (Exception e) {
				throw e;
			}

			// Only the PDF tables are resized to the real column count. For example, five Column
			// elements give five-column header and data tables. If there are no columns, the
			// tables keep four columns.
			if (columnList != null && repType.equalsIgnoreCase("pdf")) {
				// The header and data tables take as many columns as the report returns.
				int columns = 0;
				columnList.reInitialize(true);
				while (columnList.hasMoreElements(true)) {
					columns++;
					columnList.skip(true);
				}
				if (columns > 0) {
					columnHeaderTable.resetColumnCount(columns);
					dataTable.resetColumnCount(columns);
				}
			}
			if (columnList != null) {
				columnList.reInitialize(true);
				while (columnList.hasMoreElements(true)) {
					if (repType.equalsIgnoreCase("csv")) {
						// Each CSV header is followed by a comma, so the header line ends with a
						// trailing comma. For example, columns A and B give "A,B,".
						sb.append(columnList.getVal("Column") + space);
					} else if (repType.equalsIgnoreCase("pdf")) {
						pdfProp.generateTable(columnHeaderCell,columnList.getVal("Column"), columnHeaderTable);
					}

					else {
						// XLSX headers fill the row prepared before the criteria block ended, one
						// cell per column. colid is then reset for the data rows.
						Cell cell = row.createCell(colid++);
						cell.setCellValue(columnList.getVal("Column"));
					}
					columnList.skip(true);
				}
				colid = 0;
			}

			if (rowPropList != null) {
				rowPropList.reInitialize(true);
				// Each report row starts with a newline in CSV, so the header line is ended by the
				// first row and the file has no final newline. Each report row starts with a new
				// sheet row in XLSX. In PDF, cells are simply appended, and the table wraps them
				// by its column count.
				while (rowPropList.hasMoreElements(true)) {
					if (repType.equalsIgnoreCase("csv")) {
						sb.append(enterLine);
					}

					else {
						if (!repType.equalsIgnoreCase("pdf")) {
							row = sheet.createRow(rowid++);
							colid = 0;
						}
					}
					// The column list is rewound for every row, so each row's values follow the
					// header order. A column missing from a row is passed on as whatever getVal
					// returns.
					columnList.reInitialize(true);
					while (columnList.hasMoreElements(true)) {
						if (repType.equalsIgnoreCase("csv")) {
							// Data values go through csvValue, unlike the header names written
							// above.
							sb.append(EWUtility.csvValue(rowPropList.getVal(columnList.getVal("Column")))+ space);
						}

						else if (repType.equalsIgnoreCase("pdf")) {
							pdfProp.generateTable(dataCell,rowPropList.getVal(columnList.getVal("Column")), dataTable);
						}

						else {
							Cell cell = row.createCell(colid++);
							cell.setCellValue(rowPropList.getVal(columnList.getVal("Column")));
						}
						columnList.skip(true);
					}
					rowPropList.skip(true);
				}
			}
			try {
				if (repType.equalsIgnoreCase("csv")) {
					ServletOutputStream out1 = null;
					out1 = response.getOutputStream();
					// The whole CSV is built in memory and written in one go, encoded with
					// Report-Encoding.
					byte[] csvBytes = sb.toString().getBytes(reportEncoding);
					out1.write(csvBytes, 0, csvBytes.length);
					out1.flush();
				} else if (repType.equalsIgnoreCase("pdf")) {
					// The header and data tables are added only after all rows are filled. close()
					// finishes the PDF and writes it to the stream that PdfWriter was given.
					columnHeaderTable.setWidthPercentage(100f);
					dataTable.setWidthPercentage(100f);
					document.add(columnHeaderTable);
					document.add(dataTable);
					document.close();
					ServletOutputStream out1 = null;
					out1 = response.getOutputStream();
					out1.flush();
				}

				else {
					ServletOutputStream out1 = null;
					out1 = response.getOutputStream();
					// Only the XLSX branch writes the workbook. Rows that SXSSF already spilled to
					// disk are streamed back out here.
					workbook.write(out1);
					out1.flush();
				}
			} catch (IOException ex) {
				throw ex;
			}
		} catch (Exception e) {
			// Every failure in the try block, whether a parse error, a server error, a folder
			// lookup error or an I/O error, reaches the client as a ServletException.
			throw new ServletException(e);
		} finally {
			if (workbook != null) {
				// dispose() deletes SXSSF's temporary files. It runs even when the report failed
				// or was not XLSX.
				workbook.dispose();
			}
		}
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
	}

	/**
	 * Turns the operator words used in sfieldsvalue into server operators, ignoring case: equals
	 * becomes = and Contains becomes like. Any other word is returned unchanged, and a null
	 * operator throws NullPointerException.
	 */
	public static String returnOperator(String operatorstring) {
		String toReturn = operatorstring;
		if (operatorstring.equalsIgnoreCase("equals")) {
			toReturn = "=";
		}
		if (operatorstring.equalsIgnoreCase("Contains")) {
			toReturn = "like";
		}
		return toReturn;
	}

	/**
	 * & is replaced first so the entities added by later replacements are not escaped again; for
	 * example, a<b becomes a&lt;b. Null returns null, which the callers' string concatenation
	 * writes as the text null.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}
}
