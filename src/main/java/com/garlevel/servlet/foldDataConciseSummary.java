/*
 * Builds a folder data summary report and streams it as a CSV, PDF or XLSX download, choosing the
 * format from the repType parameter. The service method reads the folder, level, leaf flag, data
 * class and criteria from the request and the cabinet and user from the session bean. When a data
 * class is chosen, it first fetches that class's fields and turns the matching criteria into a
 * DataDefCriterion fragment. It then sends a summary request and a folder property request through
 * the session bean and walks the returned column and row lists. In that walk each branch writes
 * either into a text buffer, a PDF document or a streaming workbook before the result goes to the
 * response stream.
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
 * Servlet implementation class foldDataConciseSummary
 */
@WebServlet("/foldDataConciseSummary")
public class foldDataConciseSummary extends HttpServlet {
	private static final long serialVersionUID = 1L;
       
    /**
     * Overriding service means every HTTP method lands here instead of being dispatched to doGet
     * or doPost. repType must be present: it is read before the try block, so a missing value
     * fails with a NullPointerException that is not wrapped in ServletException. Any value other
     * than csv or pdf, compared without case, produces the Excel output.
     */
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String repType=request.getParameter("repType");
		if (repType.equalsIgnoreCase("csv"))
		{ 
			response.setContentType("text/csv");
			response.addHeader("Content-Disposition","attachment; filename=FolderDataSummaryReport.csv");
		} 
		else if (repType.equalsIgnoreCase("pdf"))
		{ 
			response.setContentType("text/pdf");
			response.addHeader("Content-Disposition","attachment; filename=FolderDataSummaryReport.pdf");
		} 
		else
		{ 
			response.addHeader("Content-Disposition","attachment; filename=FolderDataSummaryReport.xlsx");
			response.setContentType("application/vnd.ms-excel");
		} 
		// The workbook is created for every format but only filled and written for Excel; the
		// finally block disposes it, which deletes the temporary files SXSSF uses once more than
		// 100 rows have been streamed out of memory.
		SXSSFWorkbook workbook = null;
		try {
		    int rowid=0;
		    int colid=0;
		    workbook = new SXSSFWorkbook(100);
		    Sheet sheet = workbook.createSheet();
		    // Row 0 is created but left empty, so Excel content starts at row 1.
		    Row row = sheet.createRow(rowid++);
			HttpSession session = request.getSession();
			EWSessionBean sessionBean = (EWSessionBean) session.getAttribute("sessionBean");
			ResourceBundle adminGenRSB = EWUtility.getResourceBundle(session,"odadmingen");
			String omnidocsUID = sessionBean.getomnidocsUID();
			// The literal text "null" counts as missing, as well as null and the empty string, and
			// a fresh unique number is then stored back in the session bean.
			if (omnidocsUID == null || omnidocsUID.equals("") || omnidocsUID.equalsIgnoreCase("null")) 
			{ 
				omnidocsUID = sessionBean.MakeUniqueNumber();
				sessionBean.setomnidocsUID(omnidocsUID);
			}
			String themeColor = (String) session.getAttribute("ThemeColor");
			if (themeColor == null) {
				themeColor = "3399CC"; 
			}
			String strEncoding=adminGenRSB.getString("Encoding");
			request.setCharacterEncoding(strEncoding);
			String reportEncoding = adminGenRSB.getString("Report-Encoding");
			String docreport=adminGenRSB.getString("FOLDER_DATA_REPORT")+"\n";
			String foldId=request.getParameter("SelFolderId");
			String level=request.getParameter("Level");
			String leafFlag=request.getParameter("LeafFlag");
			String leaf="";
			String dataClassId=request.getParameter("SelDataClass");
			String dataClassName=request.getParameter("DataClassName");
			String cabinetName=sessionBean.getCabinetName();
			String userDbId=sessionBean.getUserDbId();
			sessionBean.getJtsIpAddress();
			String strport=sessionBean.getJtsPort();
			// both values must be numeric, otherwise the report is aborted
			Integer.parseInt(strport);
			Integer.parseInt(dataClassId);
			String fieldsvalue = request.getParameter("sfieldsvalue");
			String folderName="";
			
			String enterLine="\n";
			String space=",";
			
			// CSV text is collected here in full and only converted to bytes and written at the
			// end.
			StringBuffer sb = new StringBuffer("");
			StringBuffer inputXml = new StringBuffer();
			DMSInputXml dmsInputXml = new DMSInputXml();
			ServletOutputStream out2 = null;
			// This stream is handed to PdfWriter, so PDF content goes to the response as the
			// document is filled.
			out2 = response.getOutputStream();
			
			Document document=null;
			// The header and data tables start with four columns; the column count from the
			// response replaces this later when it is above zero.
			PdfPTable criterionTitleTable= new PdfPTable(1);
			PdfPTable criteriaTable= new PdfPTable(2);
			PdfPTable columnHeaderTable= new PdfPTable(4);
			PdfPTable dataTable= new PdfPTable(4);
			PdfPCell criterionTitleCell = null;
			PdfPCell criteriaCell= null;
			PdfPCell columnHeaderCell= null;
			PdfPCell dataCell= null;
			Paragraph preface =null;
			Font catFont=new Font(Font.FontFamily.TIMES_ROMAN,18,Font.BOLD);
			PDFProperties pdfProp =new PDFProperties();
			
			docreport=docreport+adminGenRSB.getString("CABINET")+","+cabinetName+"\n";
			StringTokenizer fieldvaluesfilter = null;
			String strField = "<OutputFields>";
			String strField1="";
			// A positive data class index means a data class was chosen; zero or a negative index
			// skips the field lookup and no criteria are sent.
			if(Integer.parseInt(dataClassId)>0)
			{	
				StringBuffer ipXml = new StringBuffer("<?xml version=\"1.0\"?>");
				ipXml.append("<NGOGetDataDefProperty_Input>");
				ipXml.append("<Option>NGOGetDataDefProperty</Option>");
				ipXml.append("<CabinetName>" + cabinetName+ "</CabinetName>");
				ipXml.append("<UserDBId>" + userDbId+ "</UserDBId>");
				ipXml.append("<DataDefIndex>" + dataClassId+ "</DataDefIndex>");
				ipXml.append("</NGOGetDataDefProperty_Input>");
				
				String respXml= sessionBean.execute(ipXml.toString());
				DMSXmlResponse outXml = new DMSXmlResponse(respXml);
				String ddName = outXml.getVal("DataDefName");
				docreport=docreport+adminGenRSB.getString("REPORT_CRITERIA")+"\n"+adminGenRSB.getString("DATACLASS")+","+ddName+"\n";
				
				
				DMSXmlList fieldList = outXml.createList("Fields","Field");
				String indxId="";
				String strIdxValue ="";
				// The list is rewound before each pass, because the while loop with skip leaves it
				// at its end.
				fieldList.reInitialize(true);
				while (fieldList.hasMoreElements(true)) {
					indxId = fieldList.getVal("IndexId");
					strField=strField+ "<" + "IndexId" + ">"+ indxId + "</" + "IndexId" + ">";
					fieldList.skip(true);
				}
				strField = strField + "</OutputFields>";
				strField1="<DataDefCriterion>";
				fieldList.reInitialize(true);
				// For each field of the data class the whole fieldsvalue string is parsed again,
				// so criteria appear in the XML grouped by the order of the data class fields, not
				// the order they were sent in.
				while (fieldList.hasMoreElements(true)) 
				{ 
					indxId = fieldList.getVal("IndexId");
					String tmpString="";
					String strOperator = "";
					strIdxValue=""; 
					// criteria are separated by \u0016, the parts of one criterion by \u0015
					StringTokenizer fieldvaluestoken = new StringTokenizer(fieldsvalue,"\026");
					while(fieldvaluestoken.hasMoreTokens())
					{
						// Each criterion is expected as index id, operator, value and join
						// condition. For example 5, equals, abc, AND for field 5 yields IndexId 5,
						// Operator =, IndexValue abc, JoinCondition AND.
						fieldvaluesfilter = new StringTokenizer(fieldvaluestoken.nextToken(),"\025");
						while( fieldvaluesfilter.hasMoreTokens() )
						{
							tmpString=fieldvaluesfilter.nextToken();
							// The index id is compared without case; a criterion whose first part
							// names another field is left at once by the break below.
							if(tmpString.equalsIgnoreCase(indxId))
							{
								strField1 = strField1 + "<DataDefCriteria>";
								strField1 = strField1 + "<IndexId>"+ indxId+ "</IndexId>";
								// The three following tokens are read in fixed order, so a
								// criterion with fewer parts makes nextToken throw and the report
								// fails.
								strOperator = returnOperator(fieldvaluesfilter.nextToken());
								strField1 = strField1 + "<Operator>"+ escapeXml(strOperator)+ "</Operator>";
									
								// For a like search the value is wrapped in asterisks: Contains
								// with abc becomes like with *abc*.
								if("like".equalsIgnoreCase(strOperator))
								{
									strIdxValue = "*"+ escapeXml(fieldvaluesfilter.nextToken())+ "*";
									strField1 = strField1 + "<IndexValue>"+ strIdxValue + "</IndexValue>";
								}
								else
								{
									strField1 = strField1 + "<IndexValue>"+ escapeXml(fieldvaluesfilter.nextToken())+ "</IndexValue>";
								}								
								strField1 = strField1 + "<JoinCondition>"+ escapeXml(fieldvaluesfilter.nextToken())+ "</JoinCondition>";
								strField1 = strField1 + "</DataDefCriteria>";		
							}
							else
							{
								break;
							}
						}
					}
					fieldList.skip(true);
				}	
				strField1 = strField1 + "</DataDefCriterion>";
			}
			inputXml.append("<?xml version=\"1.0\"?>");
			inputXml.append("<NGOGenerateSummaryReport_Input>");
			inputXml.append("<Option>NGOGenerateSummaryReport</Option>");
			inputXml.append("<CabinetName>" + cabinetName+ "</CabinetName>");
			inputXml.append("<UserDBId>" + userDbId+ "</UserDBId>");
			inputXml.append("<DateFrom></DateFrom>");
			inputXml.append("<DateTo></DateTo>");
			// The report is requested for folders, including subfolders, under the selected
			// folder.
			inputXml.append("<ObjectType>F</ObjectType>");
			inputXml.append("<LookInFolder>" + escapeXml(foldId)+ "</LookInFolder>");
			inputXml.append("<Level>" + escapeXml(level)+ "</Level>");
			inputXml.append("<IncludeLeafFlag>" + escapeXml(leafFlag)+ "</IncludeLeafFlag>");
			inputXml.append("<IncludeSubFolder>"+"Y"+"</IncludeSubFolder>");
			// Same test as above, so the criterion fragment is only added when it was built.
			if(Integer.parseInt(dataClassId)>0)
			{
				inputXml.append("<DataDefIndex>" + dataClassId+ "</DataDefIndex>");
				inputXml.append(strField1);
			}
			inputXml.append("</NGOGenerateSummaryReport_Input>");
			
			String responseXml = "";
			try {
				responseXml = sessionBean.execute(inputXml.toString());
			} catch (IOException ex) {
				// Rethrown as a plain Exception so that it reaches the outer handler.
				throw new Exception(ex.getMessage());
			}
			DMSXmlResponse outputXml = new DMSXmlResponse(responseXml);
			String status = outputXml.getVal("Status");
			// Any status other than "0" turns the service's Error text into the exception message,
			// which ends up inside the ServletException.
			if (!status.equalsIgnoreCase("0")) {
				String errorMessage = outputXml.getVal("Error");
				throw new Exception(errorMessage);
			}
						
			// Rows are read from ReportData and column names from Columns; the row loop uses each
			// column name as the key into the current row.
			DMSXmlList rowPropList = outputXml.createList("ReportData", "Rows");
			DMSXmlList columnList = outputXml.createList("Columns", "Column");
			// Any failure while writing the title or criterion section fails the report.
			try
			{
				if (repType.equalsIgnoreCase("csv"))
				{
					sb.append(adminGenRSB.getString("FOLDER_DATA_SUMMARY_REPORT")+enterLine+adminGenRSB.getString("CRITERION")+":"+enterLine);
				} 
				else if (repType.equalsIgnoreCase("pdf")) 
				{
					String heading = "FOLDER DATA SUMMARY REPORT\n";
					// The page is A4 turned to landscape; the document must be opened before
					// anything is added.
					document = new Document(PageSize.A4.rotate());
					PdfWriter.getInstance(document, out2);
					document.open();
					
					preface=new Paragraph();
					pdfProp.addEmptyLine(preface, 1);
					preface.add(new Paragraph(heading, catFont));
					pdfProp.addEmptyLine(preface, 1);
					document.add(preface);
				}
				else
				{
					//excel format
					row = sheet.createRow(rowid++);
				    Cell cell = row.createCell(colid++);
				    cell.setCellValue(adminGenRSB.getString("FOLDER_DATA_SUMMARY_REPORT"));
				    colid=0;
				    row = sheet.createRow(rowid++);
				    cell = row.createCell(colid++);
				    cell.setCellValue(adminGenRSB.getString("CRITERION")+":");
				    colid=0;
				    row = sheet.createRow(rowid++);
				}
				//to get selected folder properties
				String ipXml = dmsInputXml.getGetFolderPropertyXml(cabinetName,userDbId,"",foldId,"N");
				String returnXml = "";
				try 
				{
					returnXml = sessionBean.execute(ipXml);
				} 
				catch (IOException ex) 
				{
					throw new Exception(ex.getMessage());
				}
				DMSXmlResponse opXml = new DMSXmlResponse(returnXml);
				String stats = opXml.getVal("Status");
				if (!stats.equalsIgnoreCase("0")) 
				{
					String errorMessage = opXml.getVal("Error");
					throw new Exception(errorMessage);
				}
				folderName=opXml.getVal("FolderName");
				// Only the PDF branch shows this localized Yes or No; CSV and Excel print the raw
				// leafFlag value.
				if(leafFlag.equalsIgnoreCase("Y"))
				{
				    leaf=adminGenRSB.getString("Yes");
				}
				else
				{
				    leaf=adminGenRSB.getString("No");
				}
				if (repType.equalsIgnoreCase("csv"))
				{
					// Folder name and data class name go through EWUtility.csvValue, while level
					// and leaf flag are appended as they are.
					sb.append(EWUtility.csvValue(adminGenRSB.getString("SEARCH_FOLDER_NAME")+":"+folderName)+enterLine+EWUtility.csvValue(adminGenRSB.getString("Data_Class")+":"+dataClassName)+enterLine+adminGenRSB.getString("LEVEL")+":"+level+enterLine+adminGenRSB.getString("INCLUDE_LEAF_FLAG")+":"+leafFlag+enterLine);
				} 
				else if (repType.equalsIgnoreCase("pdf")) 
				{
					// The calls alternate label and value so that, in the two-column criteria
					// table, each label sits beside its value.
					pdfProp.generateTable(criterionTitleCell, adminGenRSB.getString("CRITERION"), criterionTitleTable);
					document.add(criterionTitleTable);
					pdfProp.generateTable(criteriaCell, adminGenRSB.getString("SEARCH_FOLDER_NAME"), criteriaTable);
					pdfProp.generateTable(criteriaCell, folderName, criteriaTable);
					pdfProp.generateTable(criteriaCell, adminGenRSB.getString("LEVEL"), criteriaTable);
					pdfProp.generateTable(criteriaCell, level, criteriaTable);
					pdfProp.generateTable(criteriaCell, adminGenRSB.getString("INCLUDE_LEAF_FLAG"), criteriaTable);
					pdfProp.generateTable(criteriaCell, leaf, criteriaTable);
					document.add(criteriaTable);
					preface=new Paragraph();
					pdfProp.addEmptyLine(preface, 1);
					document.add(preface);
				}
				else
				{
					//excel
					row = sheet.createRow(rowid++);
				    Cell cell = row.createCell(colid++);
				    cell.setCellValue(adminGenRSB.getString("SEARCH_FOLDER_NAME")+":"+folderName);
					colid=0;
					row = sheet.createRow(rowid++);
				    cell = row.createCell(colid++);
				    cell.setCellValue(adminGenRSB.getString("Data_Class")+":"+dataClassName);
					colid=0;
					row = sheet.createRow(rowid++);
				    cell = row.createCell(colid++);
				    cell.setCellValue(adminGenRSB.getString("LEVEL")+":"+level);
					colid=0;
					row = sheet.createRow(rowid++);
				    cell = row.createCell(colid++);
				    cell.setCellValue(adminGenRSB.getString("INCLUDE_LEAF_FLAG")+":"+leafFlag);
					colid=0;
					row = sheet.createRow(rowid++);
				}
			}
			catch(Exception ex)
			{
				throw ex;
			}
			
			if (columnList != null && repType.equalsIgnoreCase("pdf"))
			{
				// The header and data tables take as many columns as the report returns.
				int columns = 0;
				// Columns are counted in a first pass so the table widths match the response; with
				// no columns the tables keep four.
				columnList.reInitialize(true);
				while (columnList.hasMoreElements(true))
				{
					columns++;
					columnList.skip(true);
				}
				if (columns > 0)
				{
					columnHeaderTable.resetColumnCount(columns);
					dataTable.resetColumnCount(columns);
				}
			}
			if (columnList != null) 
			{
				columnList.reInitialize(true);
				while (columnList.hasMoreElements(true)) 
				{
					// Each CSV header value is followed by a comma, including the last one.
					if (repType.equalsIgnoreCase("csv"))
					{
						sb.append(columnList.getVal("Column")+ space);
					}
					else if (repType.equalsIgnoreCase("pdf"))
					{
						pdfProp.generateTable(columnHeaderCell, columnList.getVal("Column"), columnHeaderTable);
					}
					else
					{
						//Excel
						Cell cell = row.createCell(colid++);
					    cell.setCellValue(columnList.getVal("Column"));
					}
	       		    columnList.skip(true);
				}
				colid=0;
			}
			
			if (rowPropList != null) 
			{
				rowPropList.reInitialize(true);
				// For CSV a line break is written before each row, which also ends the header
				// line; the file therefore has no trailing line break.
				while (rowPropList.hasMoreElements(true)) 
				{
					if (repType.equalsIgnoreCase("csv"))
					{
						sb.append(enterLine);	
					}
					else if (repType.equalsIgnoreCase("pdf"))
					{
							
					}
					else
					{
						//excel
						row = sheet.createRow(rowid++);
						colid=0;
					}
					// The column list is rewound per row, because the previous row's inner loop
					// left it exhausted.
					columnList.reInitialize(true);
					while (columnList.hasMoreElements(true)) 
					{
						if (repType.equalsIgnoreCase("csv"))
						{
							sb.append(EWUtility.csvValue(rowPropList.getVal(columnList.getVal("Column")))+ space);
						}
						else if (repType.equalsIgnoreCase("pdf"))
						{
							// Cells are added in column order, so with the column count set above
							// each returned row fills one table row.
							pdfProp.generateTable(dataCell, rowPropList.getVal(columnList.getVal("Column")), dataTable);
						}
						else
						{
							//Excel
							Cell cell= row.createCell(colid++);
						    cell.setCellValue(rowPropList.getVal(columnList.getVal("Column")));
						}
						
		       		    columnList.skip(true);
					}
		
		   		    rowPropList.skip(true);

				}
				
			}
			
			
			try
			{	
				if (repType.equalsIgnoreCase("csv"))
				{
		 			ServletOutputStream out1 = null;
	    			out1 = response.getOutputStream();

					// The CSV bytes use the Report-Encoding setting, which can differ from the
					// request Encoding setting.
					byte[] csvBytes = sb.toString().getBytes(reportEncoding);
		    		out1.write(csvBytes, 0, csvBytes.length);
		    		out1.flush();
				} 
				else if (repType.equalsIgnoreCase("pdf"))
				{
					columnHeaderTable.setWidthPercentage(100);
					dataTable.setWidthPercentage(100);

					document.add(columnHeaderTable);
					document.add(dataTable);
					// Closing the document finishes the PDF and writes its remaining content to
					// the stream given to PdfWriter.
					document.close();
					
					ServletOutputStream out1 = null;
	    			out1 = response.getOutputStream();
					out1.flush();	
				} 
				else
				{
					ServletOutputStream out1 = null;
	    			out1 = response.getOutputStream();
		    		// The streamed workbook is written in full to the response here.
		    		workbook.write(out1);
		    		out1.flush();
				} 
					
		    } 
			catch (IOException ex) 
			{
				throw ex;
			}
		}
		catch(Exception e)
		{
			// Every checked failure inside the try, including service errors and number format
			// errors, reaches the container as a ServletException.
			throw new ServletException(e);
		}
		finally
		{
			if (workbook != null)
				workbook.dispose();
		}

    }
    
    /**
     * Maps the operator names equals to = and Contains to like, both compared without case; any
     * other text is returned unchanged, so a value such as >= passes straight through. A null
     * argument throws a NullPointerException.
     */
    public static String returnOperator(String operatorstring)
    {
    	String toReturn = operatorstring;
    	if(operatorstring.equalsIgnoreCase("equals"))
			   toReturn = "=";
			if(operatorstring.equalsIgnoreCase("Contains"))
			   toReturn = "like";
		
    	return toReturn;
    }

    // escapes request values before they are placed into the request XML
    private static String escapeXml(String value)
    {
    	// A null value stays null, and appending it to the request XML then writes the text null
    	// between the tags.
    	if(value == null)
    		return null;
    	// The ampersand must be replaced first, otherwise the entities added by the later
    	// replacements would be escaped a second time. For example a<b&c becomes a&lt;b&amp;c.
    	return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    			.replace("\"", "&quot;").replace("'", "&apos;");
    }

	/**
	 * Because service is overridden, HttpServlet never dispatches to this method, so POST requests
	 * are handled by service.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
	}
}
