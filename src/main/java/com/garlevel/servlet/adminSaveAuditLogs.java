/*
 * Builds an Excel audit-log report from request data and streams it back as the download
 * AuditLogReports.xls. Everything happens in service, which reads the session bean, prepares a
 * per-session temporary directory, and splits six '$'-delimited request parameters in step into
 * rows. One sheet gets a localized header row, then one row per Action token. The session bean
 * must already be stored under "sessionBean". Any failure is caught and printed to standard error.
 */
package com.garlevel.servlet;

import com.garlevel.eworkstyle.supportbeans.EWAdminParamLog;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Servlet implementation class adminSaveAuditLogs
 */
@WebServlet("/adminSaveAuditLogs")
public class adminSaveAuditLogs extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public adminSaveAuditLogs() {
		super();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

	}

	/**
	 * @see HttpServlet#service(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		request.setCharacterEncoding("UTF-8");
		// The attachment header stays in place even though the content type is replaced further
		// down by a text/html type in the bundle's encoding.
		response.addHeader("Content-Disposition", "attachment; filename="+"AuditLogReports.xls");
		response.setContentType("application/vnd.ms-excel");
		try {
			HttpSession session = request.getSession();
			// If no bean is stored, the next line throws NullPointerException, which the outer
			// catch swallows, leaving an empty response.
			EWSessionBean sessionBean = (EWSessionBean) session.getAttribute("sessionBean");

			String contextName = EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "ContextName","omnidocs");

			// store the HTTP session id in the session bean object
			sessionBean.setJSESSIONID(session.getId());

			Logger pgLog = EWLogger.getLogger("adminpglog");
			long startTime = System.currentTimeMillis();

			Logger exLog = EWLogger.getLogger("adminexceptionlog");

			EWAdminParamLog.log(request, "debug");

			String prot = request.getRequestURL().toString();
			prot = prot.substring(0, prot.indexOf(':'));
			ResourceBundle adminGenRSB = EWUtility.getResourceBundle(session, "odadmingen");
			String omnidocsUID = sessionBean.getomnidocsUID();
			// A missing, empty or literal "null" id is replaced by a freshly generated one, which
			// is stored back on the bean.
			if (omnidocsUID == null || omnidocsUID.equals("") || omnidocsUID.equalsIgnoreCase("null")) {
				omnidocsUID = sessionBean.MakeUniqueNumber();
				sessionBean.setomnidocsUID(omnidocsUID);
			}
			String themeColor = (String) session.getAttribute("ThemeColor");
			if (themeColor == null) {
				themeColor = "3399CC";
			}
			// This encoding is used for the request, the response content type and URL-decoding
			// the Remarks and NewValue cells; a missing key throws and aborts the request.
			String strEncoding = adminGenRSB.getString("Encoding");
			request.setCharacterEncoding(strEncoding);
			response.setContentType("text/html;charset=" + strEncoding);

			String path = "";
			// The session creation time in milliseconds names a subdirectory, so each session gets
			// its own folder under the thumbnail path.
			String strSessionId = String.valueOf(session.getCreationTime());
			String space = "\t";
			StringBuffer sb = null;

			// When J2EE is "0" the configured path is used as given; otherwise it is prefixed with
			// the context path and read under the custom cabinet name.
			if (EWSessionBean.getIniValue("J2EE").equals("0"))
				path = EWSessionBean.getIniValue(sessionBean.getCabinetName(), "ThumbnailPath", "temp/");
			else
				path = EWContext.getContextPath() + EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "ThumbnailPath", "temp/");
			File reportDir = new File(path + strSessionId);
			if (!reportDir.isDirectory())
				reportDir.mkdirs();

			// createTempFile picks a unique SaveReport*.xls name, so repeated requests in one
			// session do not collide; a directory that could not be created makes this throw.
			File reportFile = File.createTempFile("SaveReport", ".xls", reportDir);

			FileOutputStream reportOut = new FileOutputStream(reportFile);

			// A missing parameter makes the StringTokenizer constructor throw
			// NullPointerException. Consecutive '$' give no empty token, so a blank value shortens
			// that list.
			StringTokenizer actions = new StringTokenizer(request.getParameter("Action"), "$");
			StringTokenizer actionDoneBy = new StringTokenizer(request.getParameter("ActionDoneBy"), "$");
			StringTokenizer actionDate = new StringTokenizer(request.getParameter("ActionDate"), "$");
			StringTokenizer Remarks = new StringTokenizer(request.getParameter("Remarks"), "$");
			StringTokenizer OldValues = new StringTokenizer(request.getParameter("OldValue"), "$");
			StringTokenizer NewValues = new StringTokenizer(request.getParameter("NewValue"), "$");
			// Only Action sets the row count; if another list runs out first, nextToken throws
			// NoSuchElementException and the request aborts.
			int ncount = actions.countTokens();
			sb = new StringBuffer(adminGenRSB.getString("Action") + space + adminGenRSB.getString("Action_Done_By") + space
					+ adminGenRSB.getString("Date_Time") + space + adminGenRSB.getString("Remarks") + space
					+ adminGenRSB.getString("Old_Value") + space + adminGenRSB.getString("New_Value") + "\r\n\r\n");
			
			HSSFWorkbook workbook = new HSSFWorkbook();
		    HSSFSheet sheet = workbook.createSheet();

		    // Create a row and put some cells in it. Rows are 0 based.
		    int rowid=0;
		    int colid=0;
		    // The header occupies row 0, so rowid is 1 when data rows start; colid walks columns 0
		    // to 5.
		    HSSFRow row = sheet.createRow(rowid++);
		    HSSFCell cell = row.createCell(colid++);
		    cell.setCellValue(adminGenRSB.getString("Action"));
		     cell = row.createCell(colid++);
		     cell.setCellValue( adminGenRSB.getString("Action_Done_By"));
			 cell = row.createCell(colid++);
		     cell.setCellValue( adminGenRSB.getString("Date_Time"));
			 cell = row.createCell(colid++);
			 cell.setCellValue( adminGenRSB.getString("Remarks"));
			 cell = row.createCell(colid++);
			 cell.setCellValue( adminGenRSB.getString("Old_Value"));
			 cell = row.createCell(colid++);
			 cell.setCellValue( adminGenRSB.getString("New_Value"));
			
			colid=0;
			String Actions = "";
			String ActionDoneBy = "";
			String ActionDate = "";
			String Comments = "";
			String OldValue = "";
			String NewValue = "";
			// Splits the rows into full batches of 50 plus a remainder; for 123 rows, nloopCount
			// is 2 and remainingCount is 23, so the loops cover 100 and 23 rows.
			int nloopCount = ncount / 50;
			int remainingCount = ncount % 50;
			
			sb = new StringBuffer(2024);
			// The pause fires when i equals j; i only reaches 99 in the first loop for 123 rows,
			// so there is one pause, at row 50.
			int j = 50;
			int i;
			for (i = 0; i < nloopCount * 50; i++) {
				Actions = actions.nextToken();
				ActionDoneBy = actionDoneBy.nextToken();
				ActionDate = actionDate.nextToken();
				Comments = Remarks.nextToken();
				OldValue = OldValues.nextToken();
				NewValue = NewValues.nextToken();
				sb.append(Actions + space + ActionDoneBy + space + ActionDate + space + Comments + space + OldValue
						+ space + NewValue + "\r\n");
				  row = sheet.createRow(rowid++);
				  cell = row.createCell(colid++);
				  cell.setCellValue(Actions);
				  cell = row.createCell(colid++);
				  cell.setCellValue( ActionDoneBy);
				  cell = row.createCell(colid++);
				  cell.setCellValue( ActionDate);
				  cell = row.createCell(colid++);
				  // Only Remarks and NewValue are URL-decoded, turning '+' into a space; a
				  // malformed % escape throws IllegalArgumentException.
				  cell.setCellValue( URLDecoder.decode(Comments, strEncoding));
				  cell = row.createCell(colid++);
				  cell.setCellValue( OldValue);
				  cell = row.createCell(colid++);
				  cell.setCellValue( URLDecoder.decode(NewValue, strEncoding));
				  colid=0;
				if (i == j) {
					j = j + 50;
					sb = new StringBuffer(2024);
					Runtime.getRuntime();
					try {
						// An interrupt during the pause is swallowed and the loop continues.
						Thread.sleep(500);
					} catch (InterruptedException ie) {
					}
				}
			}

			// The counter restarts at 0 here, so the batch pause cannot fire for remainder rows.
			for (i = 0; i < remainingCount; i++) {
				Actions = actions.nextToken();
				ActionDoneBy = actionDoneBy.nextToken();
				ActionDate = actionDate.nextToken();
				Comments = Remarks.nextToken();
				OldValue = OldValues.nextToken();
				NewValue = NewValues.nextToken();
				sb.append(Actions + space + ActionDoneBy + space + ActionDate + space + Comments + space + OldValue
						+ space + NewValue + "\r\n");
				  row = sheet.createRow(rowid++);
				  cell = row.createCell(colid++);
				  cell.setCellValue(Actions);
				  cell = row.createCell(colid++);
				  cell.setCellValue( ActionDoneBy);
				  cell = row.createCell(colid++);
				  cell.setCellValue( ActionDate);
				  cell = row.createCell(colid++);
				  cell.setCellValue( URLDecoder.decode(Comments, strEncoding));
				  cell = row.createCell(colid++);
				  cell.setCellValue( OldValue);
				  cell = row.createCell(colid++);
				  cell.setCellValue( URLDecoder.decode(NewValue, strEncoding));
				  colid=0;
				if (i == (remainingCount - 1)) {
					sb = new StringBuffer(2024);
					Runtime.getRuntime();
				}
			}
			// Nothing is written through reportOut, so the temporary file is closed empty.
			reportOut.close();
			try {
				String Encoding = adminGenRSB.getString("Report-Encoding");
				// A request without a User-Agent header throws NullPointerException here, which
				// the catch below converts.
				if (request.getHeader("User-Agent").indexOf("MSIE ") != -1) {
				}
			
				BufferedReader br = new BufferedReader(new FileReader(reportFile));
				ServletOutputStream out = null;
				out = response.getOutputStream();
				// The workbook is serialized straight into the response in binary .xls form; this
				// is what the client downloads.
				workbook.write(out);
				out.flush();
				br.close();
			} catch (Exception ex) {
				exLog.debug("", ex);
				// The full stack trace goes to the exception log; only the message travels on in
				// the EWException.
				throw new EWException(ex.getMessage());
			}

			// Reached only when the report was written, so the time logged covers a completed
			// request.
			String logMsg = "Generation of " + request.getServletPath() + " took " + (System.currentTimeMillis() - startTime)
					+ " ms";

			pgLog.debug(logMsg);

		} catch (Exception e) {
			// Output may already be partly sent when this runs, so the client can receive a
			// truncated file.
			e.printStackTrace();
		}

	}

}
