/*
 * Serves a user access log report for a date range as text, PDF or spreadsheet. service combines
 * the session bean, a locale and request parameters into a group-wise or user-wise report request,
 * runs it through the session bean, and reads from the response a server-side spreadsheet path
 * plus two counts. The first sheet of that spreadsheet is sent back as comma-separated text,
 * turned into a PDF by convertExceltoPDF, or copied as the workbook itself. The three static cell
 * builders style PDF cells for convertExceltoPDF. Because service is overridden without calling
 * the superclass, every HTTP method runs this same code and the doGet and doPost bodies are not
 * reached through it.
 */
package com.garlevel.servlet;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.monitorjbl.xlsx.StreamingReader;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.style.PDFStyle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Iterator;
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
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

@WebServlet("/UserLoginPeriodServlet")
/**
 * Servlet implementation class UserLoginPeriodServlet
 */
public class UserLoginPeriodServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
  
   
    /**
     * @see HttpServlet#HttpServlet()
     */
    public UserLoginPeriodServlet() {
        super();
    }

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	*/
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
	}
	/**
	 * Any exception in the body is wrapped in a ServletException, including a NullPointerException
	 * when the session has no sessionBean attribute or repType is missing.
	 */
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		
		try{
		
		HttpSession session=request.getSession();
		EWSessionBean sessionBean =(EWSessionBean)session.getAttribute("sessionBean");
		
		
		String fileFormat = request.getParameter("repType");
		String strCurrentLocale=null;
		
		// The Locale parameter wins over the Accept-Language header, and an empty or literal
		// "null" value falls back to "en".
		String strlocale = request.getParameter("Locale");
		if ( ( strlocale == null ) || ( strlocale.trim().equals("") ) ) {
			strCurrentLocale = request.getHeader("Accept-Language");
		} else {
			strCurrentLocale = strlocale;
		}
		Locale userLocale = null;
		if( strCurrentLocale == null || strCurrentLocale.equalsIgnoreCase("") || strCurrentLocale.equalsIgnoreCase("null")){
			strCurrentLocale ="en";
		}
		strlocale = strCurrentLocale;
		// Only the first comma-separated entry is kept, so a header of "fr-FR,fr;q=0.9,en" becomes
		// "fr-FR".
		StringTokenizer localeTokenizer = new StringTokenizer( strCurrentLocale, "," );
		if ( localeTokenizer.hasMoreTokens() ) {
			strCurrentLocale = localeTokenizer.nextToken();
		}
				
		String acceptLangFormat = (String)session.getAttribute("acceptLangFormat");

		
		String LoggedIn = (String)session.getAttribute("LoggedIn");
		// Before login, the locale worked out here is stored in the session. After login, the
		// stored value replaces it, so the locale is fixed by the last request made before logging
		// in.
		if((LoggedIn==null || LoggedIn.equalsIgnoreCase(""))|| LoggedIn.equalsIgnoreCase("null")){
			session.setAttribute("acceptLangFormat", strCurrentLocale);
		}else{
			strCurrentLocale=acceptLangFormat;
			
		}
		// The bundle supplies the localized report titles that become the download file name.
		ResourceBundle adminGenRSB=EWUtility.getResourceBundle(session, "odadmingen");
		
		adminGenRSB.getString("Report-Encoding");
		
		
		String startDate = request.getParameter("StartDate");
		String toDate = request.getParameter("ToDate");
		String cabinetName= sessionBean.getCabinetName();
		String userDbId = sessionBean.getUserDbId();
		String rType= request.getParameter("type");
		String sGroupIds=request.getParameter("GroupIdList");
		String sUserIds= request.getParameter("UserIdList");
		
		
		String responseXml = "";
		String fileName = "";
		
		DMSInputXml InXml = new DMSInputXml();
		String inputXml="";
		//UPRG=Group Wise Report, otherwise User Wise Report
		if("UPRG".equals(rType)){
			// The group report passes the group id list and null for users. Any other type,
			// including a missing one, becomes USR with the user id list and null for groups.
			rType="GRP";
			fileName = adminGenRSB.getString("User_Access_Summary_Report");
			inputXml = InXml.getGenerateAccessLogSummaryReportXml( cabinetName,  userDbId,  startDate,  toDate,  null,sGroupIds,rType);
		}else{
			rType="USR";	
			fileName = adminGenRSB.getString("User_Access_Detail_Report");
			inputXml = InXml.getGenerateAccessLogSummaryReportXml( cabinetName,  userDbId,  startDate,  toDate,sUserIds, null,rType);
		}
		responseXml=sessionBean.execute(inputXml);
		
		DMSXmlResponse outputXml =new DMSXmlResponse(responseXml);
			EWUtility objEWUtility = new EWUtility();
				// Encoding and Content-Disposition headers are set here, before any body bytes are
				// written, because headers cannot change once the output stream has content.
				objEWUtility.setCharcaterEncoding(request, response);
				objEWUtility.setResponseContentDispositionHeader(request, response, fileName, fileFormat);
			
		// This is a path on the server's file system that each branch below opens as a workbook.
		String reportFileName =outputXml.getVal("ReportFileName");
		// A missing or non-numeric count throws here, and the catch below reports it as an error.
		int noSummaryRows= Integer.parseInt(outputXml.getVal("InputRowsCount"));
		int reportTableColumns = Integer.parseInt(outputXml.getVal("SummaryDataColumnCount"));
		// The check ignores case, so "TXT", "txt" and "csv" all produce the same comma-separated
		// output.
		if(fileFormat.equalsIgnoreCase("txt")|| fileFormat.equalsIgnoreCase("csv"))
		{
			File inputFile = new File(reportFileName);
			// The whole text is built in memory, so nothing is sent until every row has been read.
			StringBuffer data = new StringBuffer();
	        // The streaming reader walks the sheet row by row without loading the whole workbook.
	        // The cache size bounds how many shared-string entries it keeps in memory.
	        try (Workbook workbook = StreamingReader.builder()
	                .sstCacheSize(100)
	                .open(new FileInputStream(inputFile))) {
	        
	        Sheet sheet = workbook.getSheetAt(0);
	        Iterator<Row> rowIterator = sheet.iterator();
	        while (rowIterator.hasNext()) {
	            Row row = rowIterator.next();

	       
	            Iterator<Cell> cellIterator = row.cellIterator();
	            while (cellIterator.hasNext()) {

	                Cell cell = cellIterator.next();

	                // Every cell is followed by a comma, so each line ends with one, and a text
	                // with a comma, quote or line break is quoted.
	                switch (cell.getCellType()) {
	                case Cell.CELL_TYPE_BOOLEAN:
	                	data.append(cell.getBooleanCellValue()+",");
	                    break;
	                case Cell.CELL_TYPE_NUMERIC:
	                    // A double is appended as text, so a cell holding 5 is written as "5.0".
	                    data.append(cell.getNumericCellValue()+",");
	                    break;
	                case Cell.CELL_TYPE_STRING:
	                    data.append(EWUtility.csvValue(cell.getStringCellValue())+",");
	                    break;
	                case Cell.CELL_TYPE_BLANK:
	                	data.append(","); 
	                    break;
	                // Formula, error and other cell types are written through the cell's own
	                // string form.
	                default: 
	                    data.append(cell+","); 
	                }                                
	            }
	            // Lines end with a bare newline, not CR LF.
	            data.append('\n');
	        }
	        }
		    ServletOutputStream out1 = null;
		    out1 = response.getOutputStream();
		    // UTF-8 byte order mark
		    out1.write( new byte[] {(byte)0xEF, (byte)0xBB, (byte)0xBF} );
			// The text is encoded as UTF-8 to match the mark written just before it.
			out1.write(data.toString().getBytes("UTF-8"));
			out1.flush();
			
		}
		else if(fileFormat.equalsIgnoreCase("pdf")){  
			 File fileObj = new File(reportFileName); 
			 try (FileInputStream file = new FileInputStream(fileObj);
			 XSSFWorkbook  workbook = new XSSFWorkbook(file)) {
			 ServletOutputStream out1 = null;
			 out1 = response.getOutputStream();
			 convertExceltoPDF(workbook,out1,noSummaryRows,reportTableColumns);
			    out1.flush();
			 }
		
		}
		else{ 
			  File fileObj = new File(reportFileName); 
			   try (FileInputStream file = new FileInputStream(fileObj);
			 
			   XSSFWorkbook  workbook = new XSSFWorkbook(file)) {
				
			   ServletOutputStream out1 = null;
	    out1 = response.getOutputStream();
	    // Any other repType returns the generated workbook unchanged, and try-with-resources
	    // closes both the file stream and the workbook.
	    workbook.write(out1);
	    out1.flush();
			   }
		}
		
	}catch(Exception e){
		throw new ServletException(e);
		
	}
		
	}
	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
	}
	
	/**
	 * A bold dark grey label, with top and left borders, that pairs with createValueCell's top and
	 * right borders. getStringCellValue throws on a numeric cell, so criteria cells must be text.
	 */
	private static PdfPCell createLabelCell(Cell cellkey) {
		Font font = new Font(Font.FontFamily.HELVETICA, 8, Font.BOLD, BaseColor.DARK_GRAY);
		PdfPCell cell = new PdfPCell(new Phrase(cellkey.getStringCellValue(), font));
		PDFStyle.labelCellStyle(cell);
		cell.setBorder(Rectangle.TOP | Rectangle.LEFT);
		return cell;
	}

	/**
	 * The value half of a criteria pair, in normal black text and always left-aligned.
	 */
	private static PdfPCell createValueCell(Cell cellValue) {
		Font font = new Font(Font.FontFamily.HELVETICA, 8, Font.NORMAL, BaseColor.BLACK);
		PdfPCell cell = new PdfPCell(new Phrase(cellValue.getStringCellValue(), font));
		PDFStyle.valueCellStyle(cell);
		cell.setBorder(Rectangle.TOP | Rectangle.RIGHT);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		return cell;
	}
	
	/**
	 * A column heading cell in white bold on the PDFStyle.HEADER background, used only for the
	 * heading row of the main table.
	 */
	private static PdfPCell createHeaderCell(Cell cell) {
		Font font = new Font(Font.FontFamily.HELVETICA, 8, Font.BOLD, BaseColor.WHITE);
		PdfPCell pcell = new PdfPCell(new Phrase(cell.getStringCellValue(), font));
		PDFStyle.valueCellStyle(pcell);
		pcell.setBackgroundColor(PDFStyle.HEADER);
		pcell.setBorder(Rectangle.TOP | Rectangle.LEFT | Rectangle.RIGHT );
		return pcell;
	}
	
	
	/**
	 * The sheet is read by position. Row 1 holds the title, row 2 the criteria heading, rows 3
	 * through noSummaryRows+1 the label/value criteria, row noSummaryRows+2 the column headings,
	 * and later rows the data. With noSummaryRows=4, rows 3 to 5 are criteria, row 6 holds the
	 * headings and data starts at row 7.
	 */
	public void convertExceltoPDF(XSSFWorkbook my_xls_workbook,ServletOutputStream out1,int noSummaryRows,int reportTableColumns) throws DocumentException, FileNotFoundException, IOException { 
		Document iText_xls_2_pdf = new Document();
		
		
		PdfPTable summary_table;
		Font fontCell = new Font(Font.FontFamily.HELVETICA, 8, Font.NORMAL, BaseColor.BLACK);
		try {
	
		XSSFSheet my_worksheet = my_xls_workbook.getSheetAt(0);
		
		Row rowi;
		Cell celli;
		PdfPCell table_cell; 
		Iterator<Row> rowIterator = my_worksheet.iterator();
		
		// This marks the first data row. One below it is the heading row.
		int upperLimitSummaryRows = 3+noSummaryRows;
		int noOfrows = my_worksheet.getPhysicalNumberOfRows();
		int noOfTableRows = noOfrows-noSummaryRows;
		System.out.println("NOOFRows:::"+noOfrows);
		// The writer must be bound before open, and open must come before any add.
		PdfWriter.getInstance(iText_xls_2_pdf, out1);
		iText_xls_2_pdf.open();
		summary_table = new PdfPTable(1);
		
		// The column count comes from SummaryDataColumnCount, and the footer below fills exactly
		// one row of this width.
		PdfPTable my_table = new PdfPTable(reportTableColumns);
		PdfPTable header_table = new PdfPTable(1);
		PdfPTable criterion_tableHeader = new PdfPTable(1);
		
		PdfPTable criteria_Table = new PdfPTable(2);
		// The title cell is compared in its raw underscore form, and the detail report gets a
		// wider label column (2:3 instead of 1:3).
		if(my_worksheet.getRow(1).getCell(0).toString().equals("User_Access_Detail_Report")){
		criteria_Table.setWidths(new float[] {2f,3f});
		
		}else{
			criteria_Table.setWidths(new float[] {1f,3f});
		}
		PdfPCell cell2;
		Font font = new Font(Font.FontFamily.HELVETICA, 14, Font.BOLD, BaseColor.WHITE);
		//Report header
		 Cell cell_header = my_worksheet.getRow(1).getCell(0);
		 // Underscores become spaces for display, so "User_Access_Detail_Report" reads "User
		 // Access Detail Report".
		 PdfPCell header_cell = new PdfPCell(new Phrase(cell_header.getStringCellValue().replaceAll("_", " "),font));
		 header_cell.setColspan(6);
		 PDFStyle.headerCellStyle(header_cell);
		 header_cell.setBorder(Rectangle.LEFT | Rectangle.TOP | Rectangle.RIGHT);
		 header_table.addCell(header_cell);
		 
		 //Criteria Header
		 Cell cell_criterion = my_worksheet.getRow(2).getCell(0);
		 PdfPCell criterionheader_cell = new PdfPCell(new Phrase(cell_criterion.getStringCellValue(),font));
		 criterionheader_cell.setColspan(6);
		 PDFStyle.headerCellStyle(criterionheader_cell);
		 criterion_tableHeader.addCell(criterionheader_cell);
		
		// This skips rows 0 to 2, which were read by position above. The rows below are sorted by
		// getRowNum, not by this count.
		rowIterator.next();rowIterator.next();rowIterator.next();
		
		float totalHours=0;
		// ROOT symbols keep '.' as the decimal separator that Float.parseFloat needs. 2.456
		// formats to "2.46" and parses to 2.46, and 0.5 formats to ".50" and parses to 0.5.
		DecimalFormat form = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.ROOT));
		while (rowIterator.hasNext()) {
			rowi = rowIterator.next();
			if(rowi.getRowNum()<upperLimitSummaryRows-1 && rowi.getRowNum()>2 ){
				Iterator<Cell> cellIterator = rowi.cellIterator();
				
				while (cellIterator.hasNext()) {
					Cell cellkey = cellIterator.next();
					// Cells are taken two at a time as label then value, so a criteria row must
					// hold an even number of cells.
					Cell cellValue = cellIterator.next();
					criteria_Table.addCell(createLabelCell(cellkey));
					criteria_Table.addCell(createValueCell(cellValue));
				    
				}//while cellIterator closed
			}else if(rowi.getRowNum()==upperLimitSummaryRows-1){
				Iterator<Cell> cellIterator = rowi.cellIterator();
				while (cellIterator.hasNext()) {
					 celli = cellIterator.next();
					 my_table.addCell(createHeaderCell(celli));
				}
			}else if(rowi.getRowNum()>=upperLimitSummaryRows){
				Iterator<Cell> cellIterator = rowi.cellIterator();
				while (cellIterator.hasNext()) {
					 celli = cellIterator.next();
					 switch(celli.getCellType()){
					 case Cell.CELL_TYPE_NUMERIC:
						 // Only the last column counts as hours. It is rounded to two decimals
						 // before being shown and summed, so the total matches the displayed
						 // values.
						 if(celli.getColumnIndex()==reportTableColumns-1){
							 totalHours+= Float.parseFloat(form.format(celli.getNumericCellValue()));
							 table_cell = new PdfPCell(new Phrase(""+Float.parseFloat(form.format(celli.getNumericCellValue())),fontCell));
						 }
						 else{
							 // Other numeric columns are cut to whole numbers, so 3.9 shows as
							 // "3".
							 Double val =celli.getNumericCellValue();
						   table_cell = new PdfPCell(new Phrase(""+val.intValue(),fontCell));
						 }
						
						 table_cell.setHorizontalAlignment( Element.ALIGN_RIGHT );
						 my_table.addCell(table_cell);
						 break;
					 case Cell.CELL_TYPE_STRING:
						 table_cell = new PdfPCell(new Phrase(celli.getStringCellValue(),fontCell));
						 // Text in the last two columns is right-aligned, and text in the last
						 // column must parse as a number because it is added to the total.
						 if(celli.getColumnIndex()> reportTableColumns-3)
						 table_cell.setHorizontalAlignment( Element.ALIGN_RIGHT );
						 if(celli.getColumnIndex()==reportTableColumns-1){
							 totalHours+= Float.parseFloat(celli.getStringCellValue());
						 }
						 my_table.addCell(table_cell);
						 // Cell types other than numeric and text add no PDF cell.
						 break;
					 }
				}//while cellIterator closed
			}//elseif closed
		}
		
	
		//footer row
		 
	        cell2 = new PdfPCell(new Phrase(" "));
	        // A blank spacer row spans every column ahead of the total.
	        cell2.setColspan(reportTableColumns);
	        cell2.setBorder(Rectangle.TOP | Rectangle.BOTTOM);
	        my_table.addCell(cell2);
	        
		Font lastFont = new Font(Font.FontFamily.HELVETICA, 8, Font.BOLD, BaseColor.WHITE);
	        cell2 = new PdfPCell(new Phrase("Grand Total",lastFont));
	        cell2.setBackgroundColor(PDFStyle.HEADER);
	        // The label spans all but the last column, so the total lands under the hours column.
	        cell2.setColspan(reportTableColumns-1);
	        cell2.setFixedHeight(10f);
	        my_table.addCell(cell2);
	        cell2 =  new PdfPCell(new Phrase(""+Float.parseFloat(form.format(totalHours)),fontCell));
	        cell2.setHorizontalAlignment( Element.ALIGN_RIGHT );
	        my_table.addCell(cell2);
	    	  // The first row, the column headings, repeats at the top of each page the table
	    	  // spills onto.
	    	  my_table.setHeaderRows(1);
	      
	      header_table.setSpacingBefore(30f);
	      // Add order sets the page order: title, two blank lines, criteria, summary table, two
	      // blank lines, then the data table.
	      iText_xls_2_pdf.add(header_table);
	      iText_xls_2_pdf.add(Chunk.NEWLINE);
	      iText_xls_2_pdf.add(Chunk.NEWLINE);
	      header_table.setSpacingAfter(30f);
	      header_table.setSpacingBefore(30f);
	      iText_xls_2_pdf.add(criteria_Table);
	      header_table.setSpacingAfter(30f);
	      header_table.setSpacingBefore(30f);
	      iText_xls_2_pdf.add(summary_table);
	      iText_xls_2_pdf.add(Chunk.NEWLINE);
	      iText_xls_2_pdf.add(Chunk.NEWLINE);
	      header_table.setSpacingAfter(30f);
	      
	      iText_xls_2_pdf.add(my_table);
	      my_table.setSpacingAfter(30f);
	      
		  
				
		// Closing finishes the PDF and writes it to the servlet stream, which service flushes
		// afterwards.
		iText_xls_2_pdf.close();
		
		}catch (Exception ex) { 
			throw ex;
	}
	
	}
}
