/*
 * Builds a folder access-control summary report and streams it as a CSV, PDF or XLSX attachment,
 * chosen by the repType request parameter. doGet first asks the document server for the report's
 * columns and rows. It then asks for the selected folder's properties to get the folder name shown
 * among the criteria. The title, the criteria, a header line of column names and one line per data
 * row go into the builder for the chosen format: a StringBuffer for CSV, an iText Document for
 * PDF, or a streaming POI workbook for XLSX. An EWSessionBean in the session supplies cabinet and
 * user details and runs each server request.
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

//Servlet implementation class folderACLSummary
@WebServlet("/folderACLSummary")
public class folderACLSummary extends HttpServlet {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Any repType other than csv or pdf, ignoring case, yields an XLSX file; the same three-way
	 * test is repeated at every writing step below.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException { 				
		String repType = request.getParameter("repType");
		if(repType.equalsIgnoreCase("csv")){
			response.setContentType("text/csv");
			response.addHeader("Content-Disposition", "attachment; filename=FolderACLReport.csv");
		}else if(repType.equalsIgnoreCase("pdf")){
			response.setContentType("text/pdf");
			response.addHeader("Content-Disposition", "attachment; filename=FolderACLReport.pdf");
		}else{
			response.addHeader("Content-Disposition", "attachment; filename=FolderACLReport.xlsx");
			response.setContentType("application/vnd.ms-excel");
		}		
		
		try{
			int rowid = 0, colid = 0;
			// SXSSFWorkbook keeps only the latest 100 rows in memory and flushes older ones to a
			// temporary file; it is built for every format but written only in the XLSX branch,
			// and row 0 stays empty.
			SXSSFWorkbook workbook = new SXSSFWorkbook(100);
			Sheet sheet = workbook.createSheet();
			Row row = sheet.createRow(rowid ++);		
			
			HttpSession session = request.getSession();
			EWSessionBean sessionBean = (EWSessionBean) session.getAttribute("sessionBean");
			ResourceBundle adminGenRSB = EWUtility.getResourceBundle(session, "odadmingen");	

			String omnidocsUID = sessionBean.getomnidocsUID();
			// A missing, blank or literal "null" UID is replaced by a fresh unique number and
			// stored back in the session bean before any server call.
			if (omnidocsUID == null || omnidocsUID.equals("") || omnidocsUID.equalsIgnoreCase("null")){			
				omnidocsUID = sessionBean.MakeUniqueNumber(); 
				sessionBean.setomnidocsUID(omnidocsUID);
			}		
			String themeColor = (String) session.getAttribute("ThemeColor");
			if (themeColor == null) themeColor = "3399CC";
			String strEncoding = adminGenRSB.getString("Encoding");
			request.setCharacterEncoding(strEncoding);
			String strRptEncoding = adminGenRSB.getString("Report-Encoding");
			String foldId = request.getParameter("SelFolderId");
			String leafFlag = request.getParameter("LeafFlag");
			String level = request.getParameter("Level");			
						
			String cabinetName = sessionBean.getCabinetName();
			String userDbId = sessionBean.getUserDbId();
			String strHost = sessionBean.getJtsIpAddress();
			String strport = sessionBean.getJtsPort();
			int nPort = Integer.parseInt(strport);	
			String leaf = "";			
			String inputXml = "";
			String returnXml = "";
			DMSInputXml dmsIpXml = new DMSInputXml();
			DMSXmlResponse opXml;
			String folderName = "";			
			String enterLine = "\n";
			// Despite its name, this is the CSV field separator; every header and value is
			// followed by it, so each CSV line ends in a comma.
			String space = ",";
			StringBuffer sb = new StringBuffer("");		
			
			// Report type FACLR requests folder ACL summary data for the selected folder, level
			// and leaf flag.
			inputXml = dmsIpXml.generateSummaryReport(cabinetName, userDbId, "", "", "", foldId, level, leafFlag, "", "", "FACLR");			
			String responseXml = "";
			String status = "";
			DMSXmlResponse outputXml = null;
			DMSXmlList rowPropList = null;
			DMSXmlList columnList = null;
			ServletOutputStream out2 = null;
			ServletOutputStream out1 = null;
			// The PDF writer is bound to this stream, and later getOutputStream calls on the same
			// response return this same stream.
			out2 = response.getOutputStream();
			Document document = null;
			// One column holds the Criterion title, two hold label/value criteria pairs, and four
			// each hold the header and data cells, since PdfPTable starts a new row after every
			// fourth cell.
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
			
			try {
				responseXml = sessionBean.execute(inputXml);
			} catch (Exception ex) {
				throw new Exception(ex.getMessage());
			} 
			outputXml = new DMSXmlResponse(responseXml);
			status = outputXml.getVal("Status");	
			// Status "0" means success; any other status throws the server's Error text, which the
			// outer catch prints, so only the headers set above reach the client.
			if (!status.equalsIgnoreCase("0")){
				String errorMessage = outputXml.getVal("Error");
				throw new Exception(errorMessage);	
			}					
			// Data rows come from Rows elements under ReportData and names from Column elements
			// under Columns; each row's value is read by using a column name as its tag.
			rowPropList = outputXml.createList("ReportData", "Rows");
			columnList = outputXml.createList("Columns", "Column");
			
			// This block adds only the title and criteria; an exception inside it is discarded, so
			// the header and data rows below are still produced.
			try{
				if(repType.equalsIgnoreCase("csv")){					
					sb.append((adminGenRSB.getString("FOLDER_ACL_REPORT") + enterLine + (adminGenRSB.getString("CRITERION") + ":" + enterLine)));
				}else if(repType.equalsIgnoreCase("pdf")){
					String heading = "FOLDER ACL REPORT\n";
					document = new Document(PageSize.A4.rotate());
					PdfWriter.getInstance(document, out2);
					document.open();
					preface = new Paragraph();					
					pdfProp.addEmptyLine(preface, 1);
					preface.add(new Paragraph(heading, catFont));
					pdfProp.addEmptyLine(preface, 1);
					document.add(preface);
				}else{
					// In XLSX the title goes in row 1 and "Criterion:" in row 2; row 3 is created
					// and left empty.
					row = sheet.createRow(rowid ++);
					Cell cell = row.createCell(colid ++);
					cell.setCellValue(adminGenRSB.getString("FOLDER_ACL_REPORT"));
					colid  = 0;
					row = sheet.createRow(rowid ++);
					cell = row.createCell(colid ++);
					cell.setCellValue(adminGenRSB.getString("CRITERION") + ":");
					
					colid = 0;
					row = sheet.createRow(rowid ++);
				}
				// This second call fetches the folder's properties only to show its FolderName
				// among the criteria.
				inputXml = dmsIpXml.getGetFolderPropertyXml(cabinetName, userDbId, "", foldId, "N");
				returnXml = "";
				try {
					returnXml = sessionBean.execute(inputXml);
				} catch (IOException ex) {
					throw new Exception(ex.getMessage());
				} 
				
				opXml = new DMSXmlResponse(returnXml);
				status = opXml.getVal("Status");
				if (!status.equalsIgnoreCase("0")){
					String errorMessage = opXml.getVal("Error");
					throw new Exception(errorMessage);	
				}				
				folderName = opXml.getVal("FolderName");				
				// LeafFlag "Y", ignoring case, shows as the localized Yes; any other value shows
				// as No.
				if (leafFlag.equalsIgnoreCase("Y")) leaf = adminGenRSB.getString("Yes");
				else leaf = adminGenRSB.getString("No");
				
				if(repType.equalsIgnoreCase("csv")){									
					sb.append(((adminGenRSB.getString("SEARCH_FOLDER_NAME") + ":" + folderName) + enterLine + (adminGenRSB.getString("LEVEL") + ":" + level)
							+ enterLine) + (adminGenRSB.getString("INCLUDE_LEAF_FLAG") + ":" + leaf + enterLine));
				}else if(repType.equalsIgnoreCase("pdf")){
					
					pdfProp.generateTable(criterionTitleCell, adminGenRSB.getString("CRITERION"), criterionTitleTable);			
					document.add(criterionTitleTable);
					
					// Label and value calls alternate, filling the two columns of the criteria
					// table row by row.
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
				}else{
					// Folder name, level and leaf flag take rows 4, 5 and 6; row 7 is created to
					// receive the column headers.
					row = sheet.createRow(rowid ++);
					Cell cell = row.createCell(colid ++);
					cell.setCellValue(adminGenRSB.getString("SEARCH_FOLDER_NAME") + ":" + folderName);
					colid = 0;
					row = sheet.createRow(rowid ++);
					cell = row.createCell(colid ++);
					cell.setCellValue(adminGenRSB.getString("LEVEL") + ":" + level);
					colid = 0;
					row = sheet.createRow(rowid ++);
					cell = row.createCell(colid ++);
					cell.setCellValue(adminGenRSB.getString("INCLUDE_LEAF_FLAG") + ":" + leaf);
					colid = 0;
					row = sheet.createRow(rowid ++);
				}				
			}catch(Exception e){
			}	
			
			// Column names are written once, in the order the server lists them: into the CSV
			// buffer, the PDF header table, or across the current XLSX row from column 0.
			if (columnList != null){								
				columnList.reInitialize(true);				
				while (columnList.hasMoreElements(true)){
					if(repType.equalsIgnoreCase("csv")){
						sb.append((columnList.getVal("Column")) + space);
					}else if(repType.equalsIgnoreCase("pdf")){
						pdfProp.generateTable(columnHeaderCell, columnList.getVal("Column"), columnHeaderTable);
					}else{
						Cell cell = row.createCell(colid ++);
						cell.setCellValue(columnList.getVal("Column"));						
					}	
					columnList.skip(true);
				}	
				colid = 0;
			}			
			
			if (rowPropList != null){			
				rowPropList.reInitialize(true);
				// For each row the column list is rewound and walked again, so values follow
				// header order; with columns User and Rights a row adds "\n<user>,<rights>," in
				// CSV, or two cells to a new XLSX row from row 8 on.
				while (rowPropList.hasMoreElements(true)){
					if(repType.equalsIgnoreCase("csv")){
						// Each row starts with a newline, which also ends the header line, so the
						// CSV has no trailing newline.
						sb.append(enterLine);
					}else{
						// PDF rows need no explicit break, because cells flow into the four-column
						// data table.
						if(!repType.equalsIgnoreCase("pdf")){
							row = sheet.createRow(rowid ++);
							colid  = 0;
						}
					}
					columnList.reInitialize(true);
					while (columnList.hasMoreElements(true)){		
						if(repType.equalsIgnoreCase("csv")){
							sb.append((rowPropList.getVal(columnList.getVal("Column"))) + space);	
						}else if(repType.equalsIgnoreCase("pdf")){
							pdfProp.generateTable(dataCell, rowPropList.getVal(columnList.getVal("Column")), dataTable);					
						}else{
							Cell cell = row.createCell(colid ++);
							cell.setCellValue(rowPropList.getVal(columnList.getVal("Column")));
						}				
						columnList.skip(true);
					}
					rowPropList.skip(true);
				}			}				
			try{
				if(repType.equalsIgnoreCase("csv")){
					out1 = response.getOutputStream();
					// getBytes encodes with the platform default charset.
					byte[] csvBytes = sb.toString().getBytes();
					out1.write(csvBytes,0,csvBytes.length);
					out1.flush();
				}else if(repType.equalsIgnoreCase("pdf")){					
					columnHeaderTable.setWidthPercentage(100);
					dataTable.setWidthPercentage(100);
					
					document.add(columnHeaderTable);
					document.add(dataTable);
					
					// Closing the document writes the rest of the PDF to the response stream; the
					// flush that follows only pushes buffered bytes.
					document.close();
					out1 = response.getOutputStream();
					out1.flush();
				}else{	
					out1 = response.getOutputStream();
					// The workbook is written out whole, including rows already flushed to its
					// temporary file.
					workbook.write(out1);
		            out1.flush();
				}
			}catch(IOException ex){
				ex.printStackTrace();
			}
		}catch(Exception e){
			e.printStackTrace();
		}	
	}
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {}

}
