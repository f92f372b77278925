/*
 * Sends a previously generated report file to the client as a download, then deletes it. service
 * reads the file path, the format and the download name from the request and sets the content type
 * and attachment name. It rejects any path outside the ReportPath folder set in the ini. CSV and
 * TXT output is made by reading the first sheet of the stored workbook and joining its cells with
 * commas, PDF is rendered from the file by PDFProperties, and any other format resends the
 * workbook as XLSX. Once the file has been sent, it and its Omni_SearchReport counterpart are
 * removed.
 */
package com.garlevel.servlet;

import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfWriter;
import com.monitorjbl.xlsx.StreamingReader;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.utilbeans.PDFProperties;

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

//Servlet implementation class genSaveReport
@WebServlet("/genSaveReport")
public class genSaveReport extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Not reached, because service below is overridden and handles every HTTP method without
	 * delegating.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		
	}
	
	/**
	 * The attachment name is the fileNam parameter plus an extension taken from fileFormat; txt
	 * and csv share the text/csv type but keep their own extensions.
	 */
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{		
		String reportFileName = request.getParameter("reportPath");
		String fileFormat = request.getParameter("fileFormat");
		String fileName = request.getParameter("fileNam");
		
		ServletOutputStream out2 = null;		
		// The PDF writer is bound to this stream, and later getOutputStream calls on the same
		// response return the same stream.
		out2 = response.getOutputStream();			
		Document document = new Document(PageSize.A4.rotate());			
		PdfPCell reportCell = null;			
		PDFProperties pdfProp = new PDFProperties();			
		
		if(fileFormat.equalsIgnoreCase("txt") || fileFormat.equalsIgnoreCase("csv")){
			response.setContentType("text/csv");
			if(fileFormat.equalsIgnoreCase("txt")){
				 response.addHeader("Content-Disposition", "attachment; filename="+ fileName +".txt");
			}else{
				response.addHeader("Content-Disposition", "attachment; filename="+ fileName +".csv");
			}			
		}else{
			if(fileFormat.equalsIgnoreCase("pdf")){
				response.setContentType("text/pdf");
				response.addHeader("Content-Disposition", "attachment; filename="+ fileName +".pdf");
			}else{
				response.addHeader("Content-Disposition", "attachment; filename="+ fileName +".xlsx");
				response.setContentType("application/vnd.ms-excel");	
			}			
		}
		
		try{	
			// only a file in the ini's ReportPath folder is sent and deleted
			if(!EWUtility.isWithin(new File(EWSessionBean.getIniValue("ReportPath", "")), new File(reportFileName))){
				throw new ServletException("Invalid File Name");
			}
			if(fileFormat.equalsIgnoreCase("txt") || fileFormat.equalsIgnoreCase("csv")){
				File inputFile = new File(reportFileName);
				FileInputStream is = new FileInputStream(inputFile);			
				StringBuffer data = new StringBuffer();
				// StreamingReader reads rows as it goes, with a shared-strings cache of 100
				// entries, so the workbook is not loaded whole; only the first sheet is converted.
				Workbook workbook = StreamingReader.builder().sstCacheSize(100).open(is);
				
				Sheet sheet = workbook.getSheetAt(0);
				
				Iterator<Row> rowIterator = sheet.iterator();
				Cell cell;
		        while (rowIterator.hasNext()) {
		            Row row = rowIterator.next();		
		            
		            Iterator<Cell> cellIterator = row.cellIterator();		            
		            while (cellIterator.hasNext()) {
		                cell = cellIterator.next();
		                // Every cell, the last included, is followed by a comma; numbers are
		                // appended as Java doubles, so 5 becomes "5.0,", booleans give "true," or
		                // "false,", and other types use the cell's string form.
		                switch (cell.getCellType()) { 
		                   
		                case Cell.CELL_TYPE_NUMERIC:                        
		                    data.append(cell.getNumericCellValue() + ",");
		                    break;
		                case Cell.CELL_TYPE_STRING:
		                    data.append(EWUtility.csvValue(cell.getStringCellValue()) + ",");
		                    break;		                
		                case Cell.CELL_TYPE_BLANK:
		                    data.append(","); 
		                    break;
		                case Cell.CELL_TYPE_BOOLEAN:
		                    data.append(cell.getBooleanCellValue()+ ",");
		                    break;
		                default:
		                    data.append(cell + ",");
		                
		                }
		            }
		            data.append('\n');   
		        }
		        workbook.close();
		        is.close();
		        
		        ServletOutputStream out1 = null;
		        out1 = response.getOutputStream();
		        // getBytes encodes with the platform default charset.
		        byte[] dataBytes = data.toString().getBytes();
				out1.write(dataBytes,0,dataBytes.length);			
				out1.flush();
			}else{    			
    			if(fileFormat.equalsIgnoreCase("pdf")){        	        
    	        	PdfWriter.getInstance(document, out2);
    	        	document.open();    	        	
    	        	pdfProp.generatePdfReportFromTempFile(reportCell, reportFileName, document);    	        	
    	        	document.close();
    	        	ServletOutputStream out1 = null;
    	        	out1 = response.getOutputStream();
    	        	out1.flush();
    	        }else{        	        	
    	        	File fileObj = new File(reportFileName);
    	            FileInputStream file = new FileInputStream(fileObj);
    	            // XSSFWorkbook loads the whole file, which is then written to the response
    	            // again rather than copied byte for byte.
    	            XSSFWorkbook workbook = new XSSFWorkbook(file);
    	            
    	            ServletOutputStream out1 = null;
    	            out1 = response.getOutputStream();
	        		workbook.write(out1);
		            out1.flush();			            
			    }
        	}		
			File f = new File(reportFileName);
			// The sibling path swaps Omni_SearchReport1 for Omni_SearchReport, so sending
			// Omni_SearchReport1_7.xlsx also removes Omni_SearchReport_7.xlsx; a name without
			// Omni_SearchReport1 gives the same path, already deleted.
			String reportFileName1 = reportFileName.replace("Omni_SearchReport1", "Omni_SearchReport");
			File f1 = new File(reportFileName1);			
			if(f.exists()){
			    f.delete();
			}
			if(f1.exists()){
			    f1.delete();
			}   	        
    	}catch (Exception e) {
			e.printStackTrace();
			// sendError is skipped once the response is committed, because the status and headers
			// can no longer change.
			if (!response.isCommitted())
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {}

}
