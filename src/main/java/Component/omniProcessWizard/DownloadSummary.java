/*
 * Servlet whose POST builds a PDF summary of a process from request parameters and streams it
 * straight to the client as an attachment named after the process. The page has a header table
 * with an icon and the process name beside a bordered details table, then an "Upload" box with its
 * groups, then one box per entry of the "steps" JSON array listing its groups and bulleted
 * actions. The static helpers give these tables and cells shared spacing and the same grey border.
 * Any exception while building replaces the PDF with an HTML error page and status 500. GET writes
 * nothing.
 */
package Component.omniProcessWizard;

import JSON.JSONArray;
import JSON.JSONObject;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.List;
import com.itextpdf.text.ListItem;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class DownloadSummary
 */

public class DownloadSummary extends HttpServlet {
	/**
	 * Icon paths are built under the ini configuration path.
	 */
	public static final String FolderImg = EWContext.getIniConfigurationPath() + "stamps/AllImages/Folder.jpg";
	public static final String DocImg = EWContext.getIniConfigurationPath() + "stamps/AllImages/Document.jpg";
	public static final String GroupImg = EWContext.getIniConfigurationPath() + "stamps/AllImages/UserGroup.jpg";
	public static final String DEST = "D:\\summaryIcons\\test.pdf";

	/**
	 * Shared by every request; blueFont highlights values such as the process name, upload method
	 * and action names.
	 */
	public static final Font blueFont = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.NORMAL,
			new BaseColor(18, 129, 221));
	public static final Font textFont = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.NORMAL,
			new BaseColor(96, 96, 96));

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public DownloadSummary() {
		super();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String processType = "";
		String processName = "";
		String lookInFolder = "";
		String dataclass = "";
		String objectName = "";
		String uploadMethods = "";
		String uploadGroups = "";
		
		javax.servlet.ServletOutputStream out = null;
		out = response.getOutputStream();

		
		// None of these parameters is checked; values are placed into the PDF as received.
		processType = request.getParameter("processType");
		processName = request.getParameter("processName");
		lookInFolder = request.getParameter("lookinfolder");
		dataclass = request.getParameter("dataclass");
		objectName = request.getParameter("objectName");
		uploadMethods = request.getParameter("uploadMethods");
		uploadGroups = request.getParameter("uploadGroups");
		String steps = request.getParameter("steps");

		response.setContentType("application/pdf");
		// The process name is passed through headerFileName so that it cannot break out of the
		// quoted filename in the header.
		response.addHeader("Content-Disposition", "attachment; filename=\"" + headerFileName(processName) + ".pdf\"");
		try {
			
			
			Document document = new Document();
			// Binds the document to the response stream, so content is written to the client as
			// elements are added; this must come before open().
			PdfWriter.getInstance(document, out);
			document.open();

			
			PdfPTable mainTableProcess = new PdfPTable(2);// 2 columns.
			mainTableProcess.setWidthPercentage(100);
			// Relative widths 1:2 give the left cell one third of the page width and the right
			// cell two thirds.
			mainTableProcess.setWidths(new float[] { 1, 2 });
			
			PdfPCell firsttablecell = new PdfPCell();
			firsttablecell.setBorder(Rectangle.NO_BORDER);
			firsttablecell.setVerticalAlignment(Element.ALIGN_MIDDLE);

			PdfPTable tableProcessName = new PdfPTable(1);
			tableProcessName.setWidthPercentage(100);
			
			// Loaded once and reused in the upload box and in every step box, scaled to 15% of its
			// size.
			Image grpImg = Image.getInstance(GroupImg);
			grpImg.scalePercent(15);
			
			Image img;
			// processType picks the folder icon. Any other value uses the document icon. A null
			// processType throws here, and the catch below answers with an error page.
			if (processType.equalsIgnoreCase("Folder")) {
				img = Image.getInstance(FolderImg);
			} else {
				img = Image.getInstance(DocImg);

			}

			
			PdfPCell cell = new PdfPCell();
			cell.setVerticalAlignment(10);
			
			Paragraph p1 = new Paragraph();
			p1.add(new Chunk(img, 0, 0));
			
			Paragraph p2 = new Paragraph();
			p2.add(blueColorText(processName));
			cell.addElement(p1);
			cell.addElement(p2);
			cell.setBorder(Rectangle.NO_BORDER);
			tableProcessName.addCell(cell);
			// The icon and name sit in a nested one-column table inside the borderless left cell.
			firsttablecell.addElement(tableProcessName);
			mainTableProcess.addCell(firsttablecell);


			PdfPCell secondtablecell = new PdfPCell();
			secondtablecell.setBorderColor(new BaseColor(197, 197, 197));
			// Label/value pairs: each label cell is followed by its value cell, so the two-column
			// table fills row by row.
			PdfPTable initiateTable = new PdfPTable(2); // 2 columns.
			initiateTable.setWidthPercentage(100);
			initiateTable.setWidths(new float[] { 1, 2 });

			cell = new PdfPCell(new Phrase("Root Path : "));
			cell.setBorder(Rectangle.NO_BORDER);
			initiateTable.addCell(cell);
			cell = new PdfPCell(new Phrase(lookInFolder));
			cell.setBorder(Rectangle.NO_BORDER);
			initiateTable.addCell(cell);

			cell = new PdfPCell(new Phrase("Data Class : "));
			cell.setBorder(Rectangle.NO_BORDER);
			initiateTable.addCell(cell);
			cell = new PdfPCell(new Phrase(dataclass));
			cell.setBorder(Rectangle.NO_BORDER);
			initiateTable.addCell(cell);

			cell = new PdfPCell(new Phrase("Object name : "));
			cell.setBorder(Rectangle.NO_BORDER);
			initiateTable.addCell(cell);
			cell = new PdfPCell(new Phrase(objectName));
			cell.setBorder(Rectangle.NO_BORDER);
			initiateTable.addCell(cell);

			cell = new PdfPCell(new Phrase("Upload Method : "));
			cell.setBorder(Rectangle.NO_BORDER);
			initiateTable.addCell(cell);
			cell = new PdfPCell(new Phrase(blueColorText(uploadMethods)));
			cell.setBorder(Rectangle.NO_BORDER);
			initiateTable.addCell(cell);

			// The right cell keeps its grey border, which frames the details as a box.
			secondtablecell.addElement(initiateTable);
			mainTableProcess.addCell(secondtablecell);
			
			setSpacingBetweenTables(mainTableProcess);
			document.add(mainTableProcess);


			PdfPTable uploadTable = new PdfPTable(1);
			// The upload box and each step box are one-column tables: a grey header cell, then
			// data cells, where the last one closes the box with a bottom border.
			setStepTablestyle(uploadTable);
			
			Paragraph upload = new Paragraph("Upload");
			upload.setIndentationLeft(8f);
			PdfPCell uploadHeadingCell = new PdfPCell();
			uploadHeadingCell.addElement(upload);
			stepHeaderCellStyle(uploadHeadingCell);
			uploadTable.addCell(uploadHeadingCell);

			// Group line: group icon, two spaces, then the uploadGroups text as given.
			Paragraph groupPara = new Paragraph();
			groupPara.setIndentationLeft(8f);
			groupPara.add(new Chunk(grpImg, 0f, 0f));
			groupPara.add("  ");
			groupPara.add(uploadGroups);
			PdfPCell uploadDataCell = new PdfPCell();
			uploadDataCell.addElement(groupPara);
			setLastCellBorderBottom(uploadDataCell);
			uploadDataCell.setPaddingBottom(10f);
			uploadTable.addCell(uploadDataCell);

			document.add(uploadTable);

			
			// Each element is read as an object with string stepName and stepGroups and an array
			// stepActions of objects holding actionName and actionPath; any failure reading them
			// falls into the catch below.
			JSONArray stepArray = new JSONArray(steps);

			for (int i = 0; i < stepArray.length(); i++) {

				JSONObject stepObject = stepArray.getJSONObject(i);
				PdfPTable stepTable = new PdfPTable(1);
				setStepTablestyle(stepTable);
				String stepName = stepObject.getString("stepName");
				Paragraph step = new Paragraph(stepName);
				step.setIndentationLeft(8f);
				PdfPCell stepHeadingCell = new PdfPCell();
				stepHeadingCell.addElement(step);
				stepHeaderCellStyle(stepHeadingCell);
				stepTable.addCell(stepHeadingCell);

				String stepGroups = stepObject.getString("stepGroups");
				groupPara = new Paragraph();
				groupPara.setIndentationLeft(8f);
				groupPara.add(new Chunk(grpImg, 0f, 0f));
				groupPara.add("  ");
				groupPara.add(stepGroups);
				PdfPCell stepGroupCell = new PdfPCell();
				stepGroupCell.addElement(groupPara);
				// Only left and right borders here, because the action cell below supplies the
				// bottom edge of the box.
				stepDataCellStyle(stepGroupCell);
				stepTable.addCell(stepGroupCell);

				JSONArray stepActions = stepObject.getJSONArray("stepActions");
				List actionList = new List(10);
				actionList.setListSymbol("\u2022");

				PdfPCell actionCell = new PdfPCell();
				// Each action becomes one bullet, e.g. actionName "Approve" and actionPath "/Done"
				// give "If action is Approve then move to location /Done", with both values in
				// blue.
				for (int k = 0; k < stepActions.length(); k++) {

					Paragraph actionPara = new Paragraph();
					actionPara.add("If action is ");
					// actionName and actionPath are cast to String, so any other JSON type throws
					// and the request answers with an error page.
					String actionName = (String) ((JSONObject) stepActions.get(k)).get("actionName");
					actionPara.add(new Phrase(blueColorText(actionName)));

					actionPara.add(" then move to location ");
					String actionLocation = (String) ((JSONObject) stepActions.get(k)).get("actionPath");
					actionPara.add(new Phrase(blueColorText(actionLocation)));

					actionList.add(new ListItem(actionPara));

				}
				actionCell.addElement(actionList);
				actionCell.setPaddingLeft(10f);
				actionCell.setPaddingBottom(10f);
				setLastCellBorderBottom(actionCell);
				stepTable.addCell(actionCell);

				document.add(stepTable);
			}

			
			document.close();// closes document and registers file
			// Pushes any bytes still buffered in the servlet stream out to the client.
			out.flush();

		} catch (Exception e) {
			// The PDF begun is dropped, headers included, and an error page is sent instead.
			e.printStackTrace();
			response.reset();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			response.setContentType("text/html;charset=UTF-8");
			out.write(EWSessionBean.getErrorPage(e.getMessage()).getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * Replaces control characters below 0x20, DEL, double quotes and backslashes with '_', so the
	 * name is safe inside a quoted header value; e.g. a"b\c becomes a_b_c. A null name becomes the
	 * text "null" through String.valueOf.
	 */
	private static String headerFileName(String name) {
		String value = String.valueOf(name);
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c < 0x20 || c == 0x7f || c == '"' || c == '\\') {
				sb.append('_');
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Wraps the text in a Chunk using the shared blueFont (Times Roman 12, blue).
	 */
	public static Chunk blueColorText(String str) {
		return new Chunk(str, blueFont);
	}

	public static void setSpacingBetweenTables(PdfPTable table) {
		table.setSpacingBefore(10f);
		table.setSpacingAfter(10f);
	}

	/**
	 * Full page width with 10 points of space above and below, the same spacing
	 * setSpacingBetweenTables gives the header table.
	 */
	public static void setStepTablestyle(PdfPTable table) {
		table.setWidthPercentage(100);
		table.setHorizontalAlignment(Element.ALIGN_JUSTIFIED);
		table.setSpacingBefore(10f);
		table.setSpacingAfter(10f);

	}

	/**
	 * Grey fill and a matching grey border, so the header looks like a solid bar on top of the
	 * box.
	 */
	public static void stepHeaderCellStyle(PdfPCell cell) {
		cell.setBackgroundColor(new BaseColor(197, 197, 197));
		cell.setBorderColor(new BaseColor(197, 197, 197));
	}

	public static void stepDataCellStyle(PdfPCell cell) {
		cell.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
		cell.setBorderColor(new BaseColor(197, 197, 197));
	}

	/**
	 * Left, right and bottom borders close off the box; used on the final cell of the upload box
	 * and of each step box.
	 */
	public static void setLastCellBorderBottom(PdfPCell cell) {
		cell.setBorder(Rectangle.LEFT | Rectangle.RIGHT | Rectangle.BOTTOM);
		cell.setBorderColor(new BaseColor(197, 197, 197));
	}

}
