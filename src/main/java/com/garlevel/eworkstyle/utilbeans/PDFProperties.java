/*
 * Gives a file path two PDF services and builds iText tables. One reports the page count; the
 * other classifies the PDF as 'I' or 'N' through the Viewer check, which runs only when the
 * cabinet's CheckPDF setting is on and the password-protected flag is off. The table methods read
 * the first sheet of an XLS or XLSX file, take a column count from its first row that has cells,
 * and add one centered cell per spreadsheet cell, using the font under the configuration path when
 * that font exists. Failures are printed and swallowed, so callers see 0, 'N', or a document with
 * no table added. To skip the check for protected files, call setPassProtectedStatus(true) before
 * getPDFType.
 */
package com.garlevel.eworkstyle.utilbeans;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.niplj.codec.jbig2.PdfUtils;
import com.garlevel.opall.Viewer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class PDFProperties {

	public PDFProperties() {

	}

	/**
	 * Any CheckPDF value other than "true" (case ignored) leaves the check off, and so does a
	 * missing key, which gets the default "False".
	 */
	public PDFProperties(String filepath, String cabinetName) {
		this.filePath = filepath;
		if ("True".equalsIgnoreCase(EWSuperSessionBean.getIniValue(cabinetName, "CheckPDF","False"))) {
			this.isPDFCheckEnabled = true;
		}  																
	}
	PdfUtils pdfUtils = new PdfUtils();
	
	/**
	 * Set only by the two-argument constructor; the no-argument constructor also leaves filePath
	 * null.
	 */
	private boolean isPDFCheckEnabled;
	private boolean passProtectedStatus = false;
	private String filePath = null;
		
	/**
	 * A result of 0 means either an empty count or a failed read, because every exception is
	 * caught and 0 is returned.
	 */
	public int getPageCount() {
		int nNoOfPages = 0; 
		try {			
			nNoOfPages = PdfUtils.GetPageCountPDF(filePath,0);
		} catch (Exception ex) {
			ex.getMessage();
			ex.printStackTrace();
		}
		return nNoOfPages;

	}
	
	/**
	 * Returns 'N' without opening the file when the check is off or the protected flag is set;
	 * otherwise 'I' only when Viewer.checkPDFSuport returns 1.
	 */
	public char getPDFType() throws IOException {
		char chrDocumentType = 'N';
		FileInputStream fileInputStream = null;
		// The PDF is checked only if CheckPDF is enabled and the file is not password protected
		if ( !(isPassProtectedStatus()) && isPDFCheckEnabled)
		{
			try 
			{
				java.io.File file = new java.io.File(filePath);
				fileInputStream = new FileInputStream(file);
				int pdfForOpallStatus = Viewer.checkPDFSuport(fileInputStream);
				if (pdfForOpallStatus == 1) {
					chrDocumentType = 'I';
				} 
				else {
					chrDocumentType = 'N';
				}
				if(null!=fileInputStream)
					fileInputStream.close();
				// The checked file is scheduled for removal when the JVM exits, so it does not
				// outlive the process.
				file.deleteOnExit();
			} catch (Exception ex) {
				ex.getMessage();
				if(null!=fileInputStream)
				fileInputStream.close();
			}
			 
		}
		return chrDocumentType;
	}
	

	/**
	 * @return the passProtectedStatus
	 */
	public boolean isPassProtectedStatus() {
		return passProtectedStatus;
	}

	/**
	 * @param passProtectedStatus
	 *            the passProtectedStatus to set
	 */
	public void setPassProtectedStatus(boolean passProtectedStatus) {
		this.passProtectedStatus = passProtectedStatus;
	}
	
	/**
	 * Reads the legacy .xls format; the incoming c is replaced for every cell, so the value passed
	 * in is never used.
	 */
	public void generateTableValueFromTempFile(PdfPCell c, String reportFilePath, Document document){
		File inputFile = new File(reportFilePath);
		try {
            // Open the XLS workbook
            HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(inputFile));
            
            // Get the first sheet and iterate through it
            HSSFSheet sheet = workbook.getSheetAt(0);
			Row row;
			Cell cell;
			
			int numberOfCells=0;
			// Separate iterators let the column scan and its fallback stop early without consuming
			// the rows that the data loop reads from the top.
			Iterator<Row> rowIterator = sheet.iterator();
			Iterator<Row> dataRowIterator = sheet.iterator();
			
			Iterator<Row> lastCellIterator = sheet.iterator();
			while (rowIterator.hasNext() ){
				
					row = rowIterator.next(); 
					// Counts only defined cells, so a first row with cells in columns A and C
					// gives 2 columns, not 3.
					numberOfCells =row.getPhysicalNumberOfCells();  // number of cells in row
					if(numberOfCells > 0)    // first non-empty row gives the column count
						break;
					}
				
				if(numberOfCells == 0 ){
					while( lastCellIterator.hasNext()){
					
					row = lastCellIterator.next(); 
					// getLastCellNum is the last cell's index plus one, so the same A-and-C row
					// gives 3 here.
					numberOfCells = row.getLastCellNum();
					if( numberOfCells >0 )    // number of cells in row for large data
						break;
				}
			}
			
			// Cells fill the table left to right in groups of numberOfCells, so sheet row
			// boundaries are not kept when a row has more or fewer cells than that.
			PdfPTable table = new PdfPTable(numberOfCells);
			
			 /********** START OF ARIAL FONT ***********/
			File fontFile = new File(EWContext.iniConfigurationPath+"/arial.ttf");
			if(fontFile.exists()){
	        // Identity-H encoding with a non-embedded 12-point font, so the PDF refers to the font
	        // rather than including it.
	        BaseFont baseFont = BaseFont.createFont(fontFile.getAbsolutePath(), BaseFont.IDENTITY_H, BaseFont.NOT_EMBEDDED);
	        Font font = new Font(baseFont, 12);
	        
			while(dataRowIterator.hasNext()) 
			{
				row = dataRowIterator.next();
				Iterator<Cell> cellIterator = row.cellIterator();
				while(cellIterator.hasNext()) 
				{
					cell = cellIterator.next();
			
					// Expects every cell to hold text; a non-string cell makes getStringCellValue
					// throw, the final catch takes over, and no table reaches the document.
					c = new PdfPCell(new Phrase(cell.getStringCellValue(), font) ); 
					c.setHorizontalAlignment(Element.ALIGN_CENTER);
  				 	table.addCell(c);
				}
			
			}
			/********** END OF ARIAL FONT ***********/
			}else{
				while(dataRowIterator.hasNext()) 
				{
					row = dataRowIterator.next();
					Iterator<Cell> cellIterator = row.cellIterator();
					while(cellIterator.hasNext()) 
					{
						cell = cellIterator.next();
					
						// Without the font file, iText's default font is used.
						c = new PdfPCell(new Phrase(cell.getStringCellValue()) ); 
						c.setHorizontalAlignment(Element.ALIGN_CENTER);
		  				 table.addCell(c);
					}
				
				}
				}	
			// Table spans the full page width
			table.setWidthPercentage(100f);
			document.add(table);
			
			}
				
        catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}		
		/******************* END OF TABLE ************************/
	}
	
	/**
	 * Same steps as generateTableValueFromTempFile, but for the .xlsx format.
	 */
	public void generatePdfReportFromTempFile(PdfPCell c, String reportFilePath, Document document){
		File inputFile = new File(reportFilePath);
		try {
            // Finds the workbook instance for XLSX file
            XSSFWorkbook workbook = new XSSFWorkbook (new FileInputStream(inputFile));
            
            // Return first sheet from the XLSX workbook
            XSSFSheet sheet = workbook.getSheetAt(0);  
			Row row;
			Cell cell;
			

			
			int numberOfCells=0;
			Iterator<Row> rowIterator = sheet.iterator();
			Iterator<Row> dataRowIterator = sheet.iterator();
			
			Iterator<Row> lastCellIterator = sheet.iterator();
			while (rowIterator.hasNext() ){
				
					row = rowIterator.next(); 
					numberOfCells =row.getPhysicalNumberOfCells();  // number of cells in row
					if(numberOfCells > 0)    // first non-empty row gives the column count
						break;
					}
				

			// Fallback used when no row has a defined cell.
			if(numberOfCells == 0 ){
					while( lastCellIterator.hasNext()){
					
					row = lastCellIterator.next(); 
					numberOfCells = row.getLastCellNum();
					if( numberOfCells >0 )    // number of cells in row for large data
						break;
				}
			}
			
		
			// With 3 columns, 7 cells give two full table rows plus one cell started on a third.
			PdfPTable table = new PdfPTable(numberOfCells);
			
			/********** START OF ARIAL FONT ***********/
			File fontFile = new File(EWContext.iniConfigurationPath+"/arial.ttf");
			if(fontFile.exists()){
	        BaseFont baseFont = BaseFont.createFont(fontFile.getAbsolutePath(), BaseFont.IDENTITY_H, BaseFont.NOT_EMBEDDED);
	        Font font = new Font(baseFont, 12);
	        
			while(dataRowIterator.hasNext()) 
			{
				row = dataRowIterator.next();
				Iterator<Cell> cellIterator = row.cellIterator();
				while(cellIterator.hasNext()) 
				{
					cell = cellIterator.next();
			
					c = new PdfPCell(new Phrase(cell.getStringCellValue(), font) ); 
					c.setHorizontalAlignment(Element.ALIGN_CENTER);
  				 	table.addCell(c);
				}
			
			}
			/********** END OF ARIAL FONT ***********/
			}else{
				while(dataRowIterator.hasNext()) 
				{
					row = dataRowIterator.next();
					Iterator<Cell> cellIterator = row.cellIterator();
					while(cellIterator.hasNext()) 
					{
						cell = cellIterator.next();
					
						c = new PdfPCell(new Phrase(cell.getStringCellValue()) ); 
						c.setHorizontalAlignment(Element.ALIGN_CENTER);
		  				 table.addCell(c);
					}
				
				}
				}
			// Table spans the full page width
			table.setWidthPercentage(100f);
			document.add(table);
			
			}
				
        catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}		
		/******************* END OF TABLE ************************/
	}

	/**
	 * Adds one centered cell holding value to the caller's table; the font file is checked and the
	 * font rebuilt on every call.
	 */
	public void generateTable(PdfPCell c, String value, PdfPTable table) {
		try {
			/********** START OF ARIAL FONT ***********/
			File fontFile = new File(EWContext.iniConfigurationPath+"/arial.ttf");
			if(fontFile.exists()){
	        BaseFont baseFont = BaseFont.createFont(fontFile.getAbsolutePath(), BaseFont.IDENTITY_H, BaseFont.NOT_EMBEDDED);
	        Font font = new Font(baseFont, 12);
	        c = new PdfPCell(new Phrase(value, font)); 
			}
			else{
				c = new PdfPCell(new Phrase(value));
			}
			/********** END OF ARIAL FONT ***********/
			c.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(c);
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		

		
	}
	
	/**
	 * Adds number paragraphs of a single space; zero or a negative number adds nothing.
	 */
	public void addEmptyLine(Paragraph paragraph, int number) {
		for (int i = 0; i < number; i++) {
			paragraph.add(new Paragraph(" "));
		}
	}
	
}
