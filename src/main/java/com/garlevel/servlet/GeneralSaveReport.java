/*
 * Serves a previously generated report file back to the client as a download. The JSON request
 * body gives the file path, the output format and the download name. service sets the content type
 * and attachment header, checks that the path lies under the ReportPath ini folder, then converts
 * or copies the file into the response. txt and csv read the file as an xlsx workbook and flatten
 * its first sheet to comma-separated text, pdf hands the file to PDFProperties, and any other
 * format streams the workbook as xlsx.
 */
package com.garlevel.servlet;

import com.garlevel.eworkstyle.supportbeans.EWUtility;
import JSON.JSONException;
import JSON.JSONObject;

import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfWriter;
import com.monitorjbl.xlsx.StreamingReader;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.utilbeans.PDFProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Servlet implementation class GeneralSaveReport.
 */
@WebServlet("/GeneralSaveReport")
public class GeneralSaveReport extends HttpServlet {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/**
	 * service is overridden and never calls the superclass dispatcher, so requests routed through
	 * service never reach this handler.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
	}

	/**
	 * Streams the report file named in the JSON request body as txt, csv, pdf or xlsx
	 * and deletes the report files afterwards. The file must lie in the ini's ReportPath folder.
	 */
	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// The body is read line by line and joined without separators, so line breaks inside the
		// JSON are dropped; a read failure is only printed.
		String line = null;
		StringBuffer inputJsonString = new StringBuffer();
		try {
			BufferedReader reader = request.getReader();
			while ((line = reader.readLine()) != null) {
				inputJsonString.append(line);
			}
		} catch (Exception e) {
			/* report an error */
			e.printStackTrace();
		}
		JSONObject inputJson = null;
		try {
			inputJson = new JSONObject(inputJsonString.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String reportFileName = "";
		String fileName = "";
		String fileFormat = "";
		try {
			// reportPath is the stored file to serve, fileFormat picks the branch below, and
			// fileName only names the download in Content-Disposition.
			reportFileName = inputJson.getString("reportPath");
			fileFormat = inputJson.getString("fileFormat");
			fileName = inputJson.getString("fileName");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		ServletOutputStream outputStream = null;
		outputStream = response.getOutputStream();
		Document document = new Document(PageSize.A4.rotate());// for landscape
		PdfPCell reportCell = null;
		PDFProperties pdfProp = new PDFProperties();

		// Headers are set before the path check, so a rejected path still carries attachment
		// headers. Any format other than txt, csv or pdf, including an empty one, falls to the
		// xlsx headers and branch.
		if (fileFormat.equalsIgnoreCase("txt") || fileFormat.equalsIgnoreCase("csv")) {
			response.setContentType("text/csv");
			if (fileFormat.equalsIgnoreCase("txt")) {
				response.addHeader("Content-Disposition", "attachment; filename=" + fileName + ".txt");
			} else {
				response.addHeader("Content-Disposition", "attachment; filename=" + fileName + ".csv");
			}
			
		} else if (fileFormat.equalsIgnoreCase("pdf")) {
			response.setContentType("text/pdf");
			response.addHeader("Content-Disposition", "attachment; filename=" + fileName + ".pdf");
		} else {
			response.addHeader("Content-Disposition", "attachment; filename=" + fileName + ".xlsx");
			response.setContentType("application/vnd.ms-excel");
		}

		try {
			// If EWUtility.isWithin does not accept the report against the ReportPath folder, the
			// exception reaches the catch below, which sends status 500 and skips the deletion.
			if (!EWUtility.isWithin(new File(EWSessionBean.getIniValue("ReportPath", "")), new File(reportFileName)))
				throw new ServletException("Invalid File Name");
			if (fileFormat.equalsIgnoreCase("txt") || fileFormat.equalsIgnoreCase("csv")) {
				// for csv and txt
				File inputFile = new File(reportFileName);
				FileInputStream is = new FileInputStream(inputFile);
				StringBuffer data = new StringBuffer();
				Workbook workbook = StreamingReader.builder().sstCacheSize(100).open(is);
				// StreamingReader object is lazily initialized so there won't be any work done
				// until you actually start accessing data

				/**
				 * Only the first sheet is exported
				 */
				Sheet sheet = workbook.getSheetAt(0);

				/**
				 * Iterating over all the rows in the sheet
				 */
				Iterator<Row> rowIterator = sheet.iterator();
				while (rowIterator.hasNext()) {

					Row row = rowIterator.next();

					/**
					 * iterating over each column
					 */
					Iterator<Cell> cellIterator = row.cellIterator();
					while (cellIterator.hasNext()) {
						Cell cell = cellIterator.next();
						// Each cell is followed by a comma, so every row ends with a trailing
						// comma before the newline. Numeric cells use Java's double formatting, so
						// 2 is written as 2.0. Only string cells pass through EWUtility.csvValue.
						switch (cell.getCellType()) {

						case Cell.CELL_TYPE_STRING:
							data.append(EWUtility.csvValue(cell.getStringCellValue()) + ",");
							break;
						case Cell.CELL_TYPE_NUMERIC:
							data.append(cell.getNumericCellValue() + ",");
							break;
						case Cell.CELL_TYPE_BOOLEAN:
							data.append(cell.getBooleanCellValue() + ",");
							break;
						case Cell.CELL_TYPE_BLANK:
							data.append("" + ",");
							break;
						default:
							data.append(cell + ",");
						}
					}

					data.append('\n');

				}
				workbook.close();
				is.close();
				outputStream = response.getOutputStream();
				byte[] dataBytes = data.toString().getBytes();
				outputStream.write(dataBytes, 0, dataBytes.length);
				outputStream.flush();

			} else if (fileFormat.equalsIgnoreCase("pdf")) {
				// for pdf code
				PdfWriter.getInstance(document, outputStream);
				// The PdfWriter is attached to the response stream before open, so the content
				// generated from the temp file goes straight to the client and is completed by
				// close.
				document.open();
				pdfProp.generatePdfReportFromTempFile(reportCell, reportFileName, document);
				document.close();

				outputStream = response.getOutputStream();
				outputStream.flush();
			} else {
				// for excel code
				File fileObj = new File(reportFileName);
				FileInputStream file = new FileInputStream(fileObj);
				XSSFWorkbook workbook = new XSSFWorkbook(file);
				outputStream = response.getOutputStream();
				workbook.write(outputStream);
				outputStream.flush();
			}
			
			File f = new File(reportFileName);
			// Also removes the counterpart file named with Omni_SearchReport in place of
			// Omni_SearchReport1. When the path has no Omni_SearchReport1, both names are the same
			// file, so the second exists check is false.
			String reportFileName1 = reportFileName.replace("Omni_SearchReport1", "Omni_SearchReport");
			File f1 = new File(reportFileName1);
			if(f.exists()) { 
				f.delete();
			}
			if(f1.exists()) { 
				f1.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Once streaming has begun the response is committed and no error status can be sent,
			// so the failure is only printed.
			if (!response.isCommitted())
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
	}
}
