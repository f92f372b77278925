/*
 * Handles a request for a cabinet summary report and returns it as a CSV, landscape PDF or XLSX
 * download, chosen by the repType parameter. The session bean supplies the cabinet name, user
 * database id and server address, and its execute call returns counts of folders, documents,
 * keywords, indexes, users, groups and space used. When incCabTree is y, the server first
 * generates a tree report file. In non-J2EE mode that file is fetched and deleted through server
 * calls. Otherwise it is read from the local file system, merged with the summary and then
 * deleted. Headers are set before any body bytes, and the streaming workbook's temporary files are
 * released in the finally block.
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
import com.monitorjbl.xlsx.StreamingReader;
import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.eworkstyle.utilbeans.PDFProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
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
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Servlet that produces the cabinet summary report as CSV, PDF or XLSX.
 */
@WebServlet("/cabinetSummary")
public class cabinetSummary extends HttpServlet
{
	private static final long serialVersionUID = 1L;

	/**
	 * Overrides the servlet dispatcher itself, so every HTTP method lands here and no doX method
	 * is called from it. All work runs in one try, so any exception, including a failed number
	 * parse or a server error status, leaves as a ServletException.
	 */
	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException
	{
		// Required parameter, compared case-insensitively to csv and pdf; every other value is
		// treated as XLSX in each branch below.
		String repType = request.getParameter("repType");
		
		// Content type and attachment filename are set before the output stream is used, because
		// headers cannot change once body bytes are committed.
		if((repType.equalsIgnoreCase("csv")))
		{
			response.setContentType("text/csv");
			response.addHeader("Content-Disposition", "attachment; filename=CabinetReport.csv");		
		}
		else if (repType.equalsIgnoreCase("pdf"))
	        {
	            response.setContentType("text/pdf"); 
	            response.addHeader("Content-Disposition", "attachment; filename=CabinetReport.pdf");		
	        }
		else
		{
			
			
			response.addHeader("Content-Disposition", "attachment; filename=CabinetReport.xlsx");
			
			response.setContentType("application/vnd.ms-excel");
		
		}

		// Declared outside the try so the finally block can dispose it; it is created for every
		// report type, although only the XLSX paths write it.
		SXSSFWorkbook workbook = null;
		try
		{
			
		  int rowid=0;
		  int colid=0;
		  // timelapse accumulates nanoseconds measured around the output-building sections;
		  // timestart is reset before each section.
		  long timelapse=0;
		  long timestart=0;
			
		  timestart = System.nanoTime();
		  // SXSSF keeps a window of 100 rows in memory and flushes older rows to temporary files,
		  // which dispose() in finally removes.
		  workbook = new SXSSFWorkbook(100);
		  Sheet sheet = workbook.createSheet();
		          
		  // Row 0 is created and left empty, so the standalone XLSX summary starts on the second
		  // row.
		  Row row = sheet.createRow(rowid++);
		  timelapse=(System.nanoTime()-timestart);
		  // The session must hold a sessionBean attribute; the cabinet details and every server
		  // call come from it.
		  HttpSession session = request.getSession();
		  EWSessionBean sessionBean = (EWSessionBean)session.getAttribute("sessionBean");	
		  // Supplies all report labels as well as the names used for Encoding and Report-Encoding.
		  ResourceBundle adminGenRSB =EWUtility.getResourceBundle(session,"odadmingen");
		  String omnidocsUID=sessionBean.getomnidocsUID();
		  
			// An absent, empty or literal "null" UID is replaced by a fresh unique number and
			// stored back in the session bean.
			if(omnidocsUID==null || omnidocsUID.equals("")|| omnidocsUID.equalsIgnoreCase("null"))
				{
					omnidocsUID = sessionBean.MakeUniqueNumber();
					sessionBean.setomnidocsUID(omnidocsUID);
				}
		  String themeColor = (String)session.getAttribute("ThemeColor");
		  String firstName=sessionBean.getFirstName();
		  ServletOutputStream out = null;
		  // Repeated getOutputStream calls further down return this same stream for the request;
		  // the PDF writer is also bound to it.
		  out = response.getOutputStream();
		  
		  Document document=null;
		  // Two columns: the generateTable calls below alternate a label and its value, so each
		  // pair forms one table row.
		  PdfPTable summaryTable = new PdfPTable(2);
		  PdfPCell treeReportCell =null;
		  PdfPCell summaryCell =null;
		  Paragraph preface=null;
		  Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 18,Font.BOLD);
		  Font redFont = new Font(Font.FontFamily.TIMES_ROMAN, 12,Font.BOLD);
		  PDFProperties pdfProp=new PDFProperties();
		  
		  if(themeColor==null)
			  themeColor="3399CC";
		  
		  String strEncoding=adminGenRSB.getString("Encoding");
		  request.setCharacterEncoding(strEncoding);
		  String cabinetName = sessionBean.getCabinetName();
		  String userDbId = sessionBean.getUserDbId();
		  String cabTree=request.getParameter("incCabTree");
		  
		  StringBuffer inputXml = new StringBuffer("<?xml version=\"1.0\"?>");
		  inputXml.append("<NGOGetCabinetReport_Input>");
		  inputXml.append("<Option>NGOGetCabinetReport</Option>");
		  inputXml.append("<CabinetName>" + cabinetName + "</CabinetName>");
		  inputXml.append("<UserDBId>" + userDbId + "</UserDBId>");
		  inputXml.append("</NGOGetCabinetReport_Input>");
		  String jtsIp = sessionBean.getJtsIpAddress();
		  String strport = sessionBean.getJtsPort();
		  // A non-numeric port fails here with NumberFormatException, which the outer catch wraps;
		  // the port is only passed to the non-J2EE file calls.
		  int port = Integer.parseInt(strport);
		  // Sends the counts request through the session bean; each getVal below then reads the
		  // text of one tag from the reply.
		  String responseXml = sessionBean.execute(inputXml.toString());
		  DMSXmlResponse outputXml = new DMSXmlResponse(responseXml);

		  String noOfFolders = outputXml.getVal("NoOfFolders");
		  String noOfDocuments = outputXml.getVal("NoOfDocuments");
		  String noOfDataDefinitions = outputXml.getVal("NoOfDataDefinitions");
		  String noOfAuthorizedKeywords = outputXml.getVal("NoOfAuthorizedKeywords");
		  String noOfUnauthorizedKeywords = outputXml.getVal("NoOfUnauthorizedKeywords");
		  String noOfGlobalIndexes = outputXml.getVal("NoOfGlobalIndexes");
		  String noOfDataTypeIndexes = outputXml.getVal("NoOfDataTypeIndexes");
		  String noOfUsers = outputXml.getVal("NoOfUsers");
		  String noOfGroups = outputXml.getVal("NoOfGroups");
		  String dataSize = outputXml.getVal("DataSize");
		  // Only DataSize gets a default of 0, so the Long.parseLong below has a number to parse;
		  // the other counts are used as returned.
		  if(dataSize==null||dataSize.equals(""))
		  {
			  dataSize="0";
		  }
		  String NoOfFolderReferences = outputXml.getVal("NoOfFolderReferences");
		  String NoOfDocumentReferences = outputXml.getVal("NoOfDocumentReferences");
		  // Authorized and unauthorized keyword counts are summed, e.g. "12" and "3" give "15"; if
		  // either is not numeric, the whole report aborts.
		  String totNoOfKeywords=(Integer.parseInt(noOfAuthorizedKeywords)+Integer.parseInt(noOfUnauthorizedKeywords))+"";
		  String comma=",";
		  String cabinetTree="";
		  long cabSpaceInUse=Long.parseLong(dataSize);
		  // Bytes to megabytes by dividing by 1048576 (1024 x 1024): 1500000 bytes gives
		  // 1.4305..., which setScale(2, DOWN) truncates to "1.43" instead of rounding.
		  double cabSpaceUsed=cabSpaceInUse/1048576.0;
		  String strCabSpaceUsed=new java.math.BigDecimal(cabSpaceUsed).setScale(2, java.math.RoundingMode.DOWN).toPlainString();
		  int dotIndex=strCabSpaceUsed.indexOf(".");

		  // Keep at most two decimal places (size in MB)
		  strCabSpaceUsed=strCabSpaceUsed.substring(0,Math.min(dotIndex+3,strCabSpaceUsed.length()));
		  StringBuffer summaryCsv=null;
		  String fileContent = null;
		  String reportFilePath="";
		  // Only incCabTree=y asks the server for a tree report file; otherwise reportFilePath
		  // stays empty and every later tree branch is skipped.
		  if((null != cabTree) && (cabTree.equalsIgnoreCase("y")))
		  {
			  StringBuffer reportInputXml = new StringBuffer("<?xml version=\"1.0\"?>");
			  reportInputXml.append("<NGOGenerateReport_Input>");
			  reportInputXml.append("<Option>NGOGenerateReport</Option>");
			  reportInputXml.append("<CabinetName>" + cabinetName + "</CabinetName>");
			  reportInputXml.append("<UserDBId>" + userDbId + "</UserDBId>");
			  reportInputXml.append("<DateFrom></DateFrom>");
			  reportInputXml.append("<DateTo></DateTo>");
			  reportInputXml.append("<LookInFolder>0</LookInFolder>");
			  reportInputXml.append("<IncludeSubFolder>Y</IncludeSubFolder>");
			  reportInputXml.append("<ReportType>CS</ReportType>");
			  reportInputXml.append("</NGOGenerateReport_Input>");
			 
			String reportResponseXml = "";
			try
			{
				reportResponseXml = sessionBean.execute(reportInputXml.toString());
			}
			catch (IOException ex)
			{
				// I/O failures are rewrapped as a plain Exception, which the outer catch turns
				// into a ServletException.
				throw new Exception(ex.getMessage());
			}
			
			DMSXmlResponse reportOutputXml = new DMSXmlResponse(reportResponseXml);
			String status = reportOutputXml.getVal("Status");
			// Any status other than "0" aborts the report, using the server's Error text as the
			// exception message.
			if (!status.equalsIgnoreCase("0"))
			{
				String errorMessage = reportOutputXml.getVal("Error");
				throw new Exception(errorMessage);
			}
			 // The later code either fetches this path through server calls or opens it as a local
			 // file, depending on J2EE mode.
			 reportFilePath = reportOutputXml.getVal("ReportFileName");
			
		  }
		  
		  if((repType.equalsIgnoreCase("csv")))
		   {
			   timestart = System.nanoTime();
			   // One "label,value" line per count, with labels from the resource bundle, then a
			   // blank line; the text is kept in fileContent and written out later.
			   summaryCsv=new StringBuffer(adminGenRSB.getString("CABINET_SUMMARY_REPORT")+"\n");
			   summaryCsv.append(adminGenRSB.getString("Cabinet")+comma+cabinetName+"\n");
			   summaryCsv.append(adminGenRSB.getString("Total_number_of_Folders")+comma+noOfFolders+"\n");
			   summaryCsv.append(adminGenRSB.getString("Total_no_of_Documents_References")+comma+noOfDocuments+"\n");
			   summaryCsv.append(adminGenRSB.getString("Total_number_of_Keywords")+comma+totNoOfKeywords+"\n");
			   summaryCsv.append(adminGenRSB.getString("Total_number_of_User_Defined_Data_Classes")+comma+noOfDataDefinitions+"\n");
			   summaryCsv.append(adminGenRSB.getString("Total_number_of_Data_Indexes")+comma+noOfDataTypeIndexes+"\n");
			   summaryCsv.append(adminGenRSB.getString("Total_number_of_GlobalIndexes")+comma+noOfGlobalIndexes+"\n");
			   summaryCsv.append(adminGenRSB.getString("Total_number_of_Users")+comma+noOfUsers+"\n");
			   summaryCsv.append(adminGenRSB.getString("Total_number_of_Groups")+comma+noOfGroups+"\n");
			   summaryCsv.append(adminGenRSB.getString("Space_in_use_for_the_cabinet")+comma+strCabSpaceUsed+"\n");
			   summaryCsv.append("\n");
			   fileContent =  summaryCsv.toString();
			   timelapse+=(System.nanoTime()-timestart);  
		   }
		   else if(repType.equalsIgnoreCase("pdf"))
		   {
		   		
			   String heading = "CABINET SUMMARY REPORT\n";
			   document = new Document(PageSize.A4.rotate());
			   // Binds the PDF writer to the response stream, so content goes to the client as the
			   // document is filled and closed; the document stays open for later steps.
			   PdfWriter.getInstance(document, out);
			   document.open();

			   preface = new Paragraph();
			   // Adds a blank line, the bold 18-point heading, then another blank line.
			   pdfProp.addEmptyLine(preface, 1);
			   preface.add(new Paragraph(heading, catFont));

			   pdfProp.addEmptyLine(preface, 1);
			   document.add(preface);
		     try 
			 {
			          	 
				 // Cells are only queued into summaryTable here; the table is added to the
				 // document just before it is closed at the end.
				 pdfProp.generateTable(summaryCell,adminGenRSB.getString("Cabinet"),summaryTable);
				 pdfProp.generateTable(summaryCell,cabinetName,summaryTable);
				 pdfProp.generateTable(summaryCell,adminGenRSB.getString("Total_number_of_Folders1"),summaryTable);
				 pdfProp.generateTable(summaryCell,noOfFolders,summaryTable);
				 pdfProp.generateTable(summaryCell,adminGenRSB.getString("Total_no_of_Documents_References1"),summaryTable);
				 pdfProp.generateTable(summaryCell,noOfDocuments,summaryTable);
				 pdfProp.generateTable(summaryCell,adminGenRSB.getString("Total_number_of_Keywords1"),summaryTable);
				 pdfProp.generateTable(summaryCell,totNoOfKeywords,summaryTable);
				 pdfProp.generateTable(summaryCell,adminGenRSB.getString("Total_number_of_User_Defined_Data_Classes1"),summaryTable);
				 pdfProp.generateTable(summaryCell,noOfDataDefinitions,summaryTable);
				 pdfProp.generateTable(summaryCell,adminGenRSB.getString("Total_number_of_Data_Indexes1"),summaryTable);
				 pdfProp.generateTable(summaryCell,noOfDataTypeIndexes,summaryTable);
				 pdfProp.generateTable(summaryCell,adminGenRSB.getString("Total_number_of_GlobalIndexes1"),summaryTable);
				 pdfProp.generateTable(summaryCell,noOfGlobalIndexes,summaryTable);
				 pdfProp.generateTable(summaryCell,adminGenRSB.getString("Total_number_of_Users1"),summaryTable);
				 pdfProp.generateTable(summaryCell,noOfUsers,summaryTable);
				 pdfProp.generateTable(summaryCell,adminGenRSB.getString("Total_number_of_Groups1"),summaryTable);
				 pdfProp.generateTable(summaryCell,noOfGroups,summaryTable);
				 pdfProp.generateTable(summaryCell,adminGenRSB.getString("Space_in_use_for_the_cabinet1"),summaryTable);
				 pdfProp.generateTable(summaryCell,strCabSpaceUsed,summaryTable);
				 
				 // A spacing paragraph goes into the document now, ahead of the table that is
				 // added later.
				 preface = new Paragraph();
				 pdfProp.addEmptyLine(preface, 1);
				 document.add(preface);
			 } 
		   	 catch (DocumentException e) 
			 {
			 	// Rethrown unchanged, so the outer catch wraps it like any other failure.
			 	throw e;
	         }

		   }
		  else
		  {
			  // The standalone XLSX summary is built unless J2EE mode reads a tree report; then the
			  // summary is appended to the report's own sheet further down.
			  if(EWSessionBean.getIniValue("J2EE").equals("0") || reportFilePath.equals("") || reportFilePath == null)
			  {
				  // Each count gets its own row holding one "label: value" cell at column 0; colid
				  // is reset after each cell so the next row starts at column 0 again.
				  row = sheet.createRow(rowid++);
				  Cell cell = row.createCell(colid++);
			      cell.setCellValue(adminGenRSB.getString("Cabinet")+": "+cabinetName);
			      colid=0;
				  row = sheet.createRow(rowid++);
			      cell = row.createCell(colid++);
			      cell.setCellValue(adminGenRSB.getString("Total_number_of_Folders")+": "+noOfFolders);
			      colid=0;
				  row = sheet.createRow(rowid++);
			      cell = row.createCell(colid++);
			      cell.setCellValue(adminGenRSB.getString("Total_no_of_Documents_References")+": "+noOfDocuments);
			      colid=0;
				  row = sheet.createRow(rowid++);
			      cell = row.createCell(colid++);
			      cell.setCellValue(adminGenRSB.getString("Total_number_of_Keywords")+": "+totNoOfKeywords);
			      colid=0;
				  row = sheet.createRow(rowid++);
			      cell = row.createCell(colid++);
			      cell.setCellValue(adminGenRSB.getString("Total_number_of_User_Defined_Data_Classes")+": "+noOfDataDefinitions);
			      colid=0;
				  row = sheet.createRow(rowid++);
			      cell = row.createCell(colid++);
			      cell.setCellValue(adminGenRSB.getString("Total_number_of_Data_Indexes")+": "+noOfDataTypeIndexes);
			      colid=0;
				  row = sheet.createRow(rowid++);
			      cell = row.createCell(colid++);
			      cell.setCellValue(adminGenRSB.getString("Total_number_of_GlobalIndexes")+": "+noOfGlobalIndexes);
			      colid=0;
				  row = sheet.createRow(rowid++);
			      cell = row.createCell(colid++);
			      cell.setCellValue(adminGenRSB.getString("Total_number_of_Users")+": "+noOfUsers);
			      colid=0;
				  row = sheet.createRow(rowid++);
			      cell = row.createCell(colid++);
			      cell.setCellValue(adminGenRSB.getString("Total_number_of_Groups")+": "+noOfGroups);
			      colid=0;
				  row = sheet.createRow(rowid++);
			      cell = row.createCell(colid++);
			      cell.setCellValue(adminGenRSB.getString("Space_in_use_for_the_cabinet")+": "+strCabSpaceUsed);
			      colid=0;
				  // Adds one more empty row after the last count.
				  row = sheet.createRow(rowid++);

			  }			  
		  }	  
		  // Non-J2EE mode: fetch the generated tree report through the server, then delete it there
		  if(EWSessionBean.getIniValue("J2EE").equals("0"))
          {
			  // The heading only reaches fileContent when a report file path is present.
			  cabinetTree=adminGenRSB.getString("CABINET_TREE")+"\n";	
			  // The file lives on the server, so it is read through the broker using the session's
			  // address and port, decoded with Report-Encoding.
			  if(!reportFilePath.equals("") && reportFilePath != null)
			  {
				  StringBuffer readFileInputXml = new StringBuffer("<?xml version=\"1.0\"?>");
				  readFileInputXml.append("<NGOGetBinaryDataFromFile_Input>");
				  readFileInputXml.append("<Option>NGOGetBinaryDataFromFile</Option>");
				  readFileInputXml.append("<AbsoluteFileName>" + reportFilePath + "</AbsoluteFileName>");
				  readFileInputXml.append("</NGOGetBinaryDataFromFile_Input>");
				  String readFileResponseXml = "";
				  
				   try
					{
						readFileResponseXml = DMSCallBroker.execute(readFileInputXml.toString(),
								jtsIp, port, 0,"",adminGenRSB.getString("Report-Encoding"));
					}
					catch (IOException ex)
					{
						throw new Exception(ex.getMessage());
					}
					
					// The reply text is appended after the heading exactly as returned.
					cabinetTree += readFileResponseXml;
					// The delete is sent only after the read has returned, so the content is
					// captured before the file is removed.
					StringBuffer deleteFileInputXml = new StringBuffer("<?xml version=\"1.0\"?>");
					deleteFileInputXml.append("<NGODeleteFile_Input>");
					deleteFileInputXml.append("<Option>NGODeleteFile</Option>");
					deleteFileInputXml.append("<AbsoluteFileName>" + reportFilePath + "</AbsoluteFileName>");
					deleteFileInputXml.append("</NGODeleteFile_Input>");
					String deleteFileResponseXml = "";
					
					 try
						{
							deleteFileResponseXml = DMSCallBroker.execute(deleteFileInputXml.toString(),
						jtsIp, port, 0);
						}
					 catch (IOException ex)
					 {
						throw new Exception(ex.getMessage());
					 }
				
					 DMSXmlResponse deleteFileOutputXml = new DMSXmlResponse(deleteFileResponseXml);
					 // The tree follows the CSV summary text; fileContent is only written to the
					 // client in the CSV branch further down.
					 fileContent += cabinetTree;
			  }
		  }
		  // Both modes write the response; only J2EE mode reads the tree report as a local file.
          {
			  // Taken only when J2EE is not "0" and a report path exists; the file is merged with
			  // the summary in the requested format and deleted afterwards, and every other case
			  // falls to the plain branches below.
			  if(!EWSessionBean.getIniValue("J2EE").equals("0") && !reportFilePath.equals("") && reportFilePath != null)
			  {
			  
			  out = null;

			 if(repType.equalsIgnoreCase("csv"))
			 {
				 timestart = System.nanoTime(); 
				 File inputFile = new File(reportFilePath);
				 StringBuffer data = new StringBuffer();
				 // Reads rows lazily and caches up to 100 shared strings, so a large report is not
				 // loaded into memory all at once.
				 try (Workbook treeWorkbook = StreamingReader.builder()
		                .sstCacheSize(100)        
		                .open(new FileInputStream(inputFile))) {
				 Sheet treeSheet = treeWorkbook.getSheetAt(0);
					Iterator<Row> rowIterator = treeSheet.iterator();
					while (rowIterator.hasNext()) 
					{
						Row treeRow = rowIterator.next();
						Iterator<Cell> cellIterator = treeRow.cellIterator();
						while (cellIterator.hasNext()) 
						{
							Cell cell = cellIterator.next();
							// Each cell becomes one field followed by a comma, so every line ends
							// with a trailing comma. Strings pass through EWUtility.csvValue, and
							// numbers print as Java doubles (42 becomes "42.0"). Blanks become
							// empty fields, and other types use the cell's string form.
							switch (cell.getCellType()) 
							{
							case Cell.CELL_TYPE_STRING:
								data.append(EWUtility.csvValue(cell.getStringCellValue()) + ",");
								
								break;
							case Cell.CELL_TYPE_BOOLEAN:
								data.append(cell.getBooleanCellValue() + ",");
								
								break;
							case Cell.CELL_TYPE_NUMERIC:
								data.append(cell.getNumericCellValue() + ",");
								
								break;
							case Cell.CELL_TYPE_BLANK:
								data.append("" + ",");
								break;
							default:
								data.append(cell + ",");
								break;
							}
						}
						// One output line per sheet row.
						data.append('\n');
					}
				 }
					// The summary text built in the CSV branch is placed after the tree rows.
					data.append(fileContent);
					out = null;
					out = response.getOutputStream();
					// The bytes are in the bundle's Report-Encoding.
					byte[] dataBytes = data.toString().getBytes(adminGenRSB.getString("Report-Encoding"));
					out.write(dataBytes,0,dataBytes.length);
					out.flush();
					timelapse+=(System.nanoTime()-timestart); 
			}
			else if(repType.equalsIgnoreCase("pdf"))
			{
				// The tree from the local file goes into the document first; the summary rows are
				// queued into the table that is added after it.
				pdfProp.generatePdfReportFromTempFile(treeReportCell,reportFilePath,document);
				pdfProp.generateTable(summaryCell,adminGenRSB.getString("Cabinet"),summaryTable);
				pdfProp.generateTable(summaryCell,cabinetName,summaryTable);
				pdfProp.generateTable(summaryCell,adminGenRSB.getString("Total_number_of_Folders1"),summaryTable);
				pdfProp.generateTable(summaryCell,noOfFolders,summaryTable);
				pdfProp.generateTable(summaryCell,adminGenRSB.getString("Total_no_of_Documents_References1"),summaryTable);
				pdfProp.generateTable(summaryCell,noOfDocuments,summaryTable);
				pdfProp.generateTable(summaryCell,adminGenRSB.getString("Total_number_of_Keywords1"),summaryTable);
				pdfProp.generateTable(summaryCell,totNoOfKeywords,summaryTable);
				pdfProp.generateTable(summaryCell,adminGenRSB.getString("Total_number_of_User_Defined_Data_Classes1"),summaryTable);
				pdfProp.generateTable(summaryCell,noOfDataDefinitions,summaryTable);
				pdfProp.generateTable(summaryCell,adminGenRSB.getString("Total_number_of_Data_Indexes1"),summaryTable);
				pdfProp.generateTable(summaryCell,noOfDataTypeIndexes,summaryTable);
				pdfProp.generateTable(summaryCell,adminGenRSB.getString("Total_number_of_GlobalIndexes1"),summaryTable);
				pdfProp.generateTable(summaryCell,noOfGlobalIndexes,summaryTable);
				pdfProp.generateTable(summaryCell,adminGenRSB.getString("Total_number_of_Users1"),summaryTable);
				pdfProp.generateTable(summaryCell,noOfUsers,summaryTable);
				pdfProp.generateTable(summaryCell,adminGenRSB.getString("Total_number_of_Groups1"),summaryTable);
				pdfProp.generateTable(summaryCell,noOfGroups,summaryTable);
				pdfProp.generateTable(summaryCell,adminGenRSB.getString("Space_in_use_for_the_cabinet1"),summaryTable);
				pdfProp.generateTable(summaryCell,strCabSpaceUsed,summaryTable);
				
				 // The table spans the full page width; closing the document finishes the PDF on
				 // the response stream, and the flush pushes out any buffered bytes.
				 summaryTable.setWidthPercentage(100);
		    	 document.add(summaryTable);
		    	 document.close();
		    	 out =null;
		    	 out = response.getOutputStream();
		    	 out.flush();

			}
			else
			{
				 timestart = System.nanoTime();    
				    File fileObj1 = new File(reportFilePath);
				    try (FileInputStream file = new FileInputStream(fileObj1);
				    Workbook treeWorkbook = new XSSFWorkbook(file)) {
				    Sheet treeSheet = treeWorkbook.getSheetAt(0);
				    // Appending starts after the last used row: if the last row index is 40, row
				    // 41 stays blank and the ten summary rows fill rows 42 to 51.
				    rowid=treeSheet.getLastRowNum()+1;
					
					// Blank separator row after the report data
					row = treeSheet.createRow(rowid++);
					colid=0;
					
					row = treeSheet.createRow(rowid++);
				    Cell cell = row.createCell(colid++);
				    cell.setCellValue(adminGenRSB.getString("Cabinet")+": "+cabinetName);
				    colid=0;
					row = treeSheet.createRow(rowid++);
				    cell = row.createCell(colid++);
				    cell.setCellValue(adminGenRSB.getString("Total_number_of_Folders")+": "+noOfFolders);
				    colid=0;
					row = treeSheet.createRow(rowid++);
				    cell = row.createCell(colid++);
				    cell.setCellValue(adminGenRSB.getString("Total_no_of_Documents_References")+": "+noOfDocuments);
				    colid=0;
					row = treeSheet.createRow(rowid++);
				    cell = row.createCell(colid++);
				    cell.setCellValue(adminGenRSB.getString("Total_number_of_Keywords")+": "+totNoOfKeywords);
				    colid=0;
					row = treeSheet.createRow(rowid++);
				    cell = row.createCell(colid++);
				    cell.setCellValue(adminGenRSB.getString("Total_number_of_User_Defined_Data_Classes")+": "+noOfDataDefinitions);
				    colid=0;
					row = treeSheet.createRow(rowid++);
				    cell = row.createCell(colid++);
				    cell.setCellValue(adminGenRSB.getString("Total_number_of_Data_Indexes")+": "+noOfDataTypeIndexes);
				    colid=0;
				    row = treeSheet.createRow(rowid++);
				    cell = row.createCell(colid++);
				    cell.setCellValue(adminGenRSB.getString("Total_number_of_GlobalIndexes")+": "+noOfGlobalIndexes);
				    colid=0;
					row = treeSheet.createRow(rowid++);
				    cell = row.createCell(colid++);
				    cell.setCellValue(adminGenRSB.getString("Total_number_of_Users")+": "+noOfUsers);
				    colid=0;
					row = treeSheet.createRow(rowid++);
				    cell = row.createCell(colid++);
				    cell.setCellValue(adminGenRSB.getString("Total_number_of_Groups")+": "+noOfGroups);
				    colid=0;
					row = treeSheet.createRow(rowid++);
				    cell = row.createCell(colid++);
				    cell.setCellValue(adminGenRSB.getString("Space_in_use_for_the_cabinet")+": "+strCabSpaceUsed);
				    colid=0;
					   
					out = null;
					out = response.getOutputStream();
					// Writes the merged workbook to the client inside the try block, before the
					// workbook and file stream are closed.
					treeWorkbook.write(out);
					out.flush();
				    }
					timelapse+=(System.nanoTime()-timestart);
			}
			
			    // Removes the local report file after any of the three formats has been written; a
			    // delete error is only printed, because the response has already been sent. This
			    // step is not reached if an earlier step throws.
			    try
				{
					File f = new File(reportFilePath);
					if (f.exists())
					{
						f.delete();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else if (repType.equalsIgnoreCase("csv"))
			{
				// The summary text; in non-J2EE mode the tree fetched above follows it.
				out = null;
				// Reached when there is no local tree file to merge; writes the summary, plus any
				// tree fetched in non-J2EE mode, in Report-Encoding.
				out = response.getOutputStream();
				out.write(fileContent.getBytes(adminGenRSB.getString("Report-Encoding")));
				out.flush();
			}
			else if(repType.equalsIgnoreCase("pdf"))
			{				
				 // Without a local tree, only the heading, the spacing paragraph and the summary
				 // table make up the PDF before it is closed.
				 summaryTable.setWidthPercentage(100);
		    	 document.add(summaryTable);
		    	 document.close();
		    	 out =null;
		    	 out = response.getOutputStream();
		    	 out.flush();

			}
			else
			{				
				out=null;
				out = response.getOutputStream();
				// Writes the SXSSF summary workbook built earlier; its temporary files are removed
				// by dispose() in finally.
				workbook.write(out);
				out.flush();
			}
		  }
        
	}
	
	catch (Exception e)
	{
		// A failure inside the try reaches the client as an error, not as an empty report.
		throw new ServletException(e);
	}
	finally
	{
		// Runs on success and on failure, so temporary files from the streaming workbook do not
		// pile up.
		if (workbook != null)
			workbook.dispose();
	}

}


/**
 * Not called for requests handled by the service override above, which processes every HTTP method
 * itself.
 */
@Override
protected void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
}
}
