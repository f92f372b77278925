/*
 * Streams an Excel (.xls) workbook of audit entries built from request parameters back to the
 * caller as a download. The single service method checks the session bean and gives it a unique id
 * if it lacks one. It then works out a locale, creates a per-session temp directory and file, and
 * splits the parallel "$"-lists. It writes a header row, then one row per Action token, in blocks
 * of 50 and then the remainder, and serialises the workbook into the response. Any exception ends
 * in the outer catch, which sends an error status if nothing was sent yet.
 */
package com.garlevel.servlet;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWLogger;
import com.garlevel.eworkstyle.supportbeans.EWParamLog;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLDecoder;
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

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Servlet implementation class save the Audit Logs.
 */
@WebServlet("/saveAuditLogs")
public class saveAuditLogs extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Because service is overridden below and never delegates to HttpServlet dispatch, requests do
	 * not reach this method.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	}

	/**
	 * Handles every HTTP method the same way, since it replaces HttpServlet's per-method dispatch.
	 */
	protected void service(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		 request.setCharacterEncoding("UTF-8");
		response.addHeader("Content-Disposition", "attachment; filename=" + "SaveAuditLogs.xls");
		response.setContentType("application/vnd.ms-excel");

		try {
			HttpSession session = request.getSession();
			// A session without "sessionBean" throws here, and the outer catch answers with an
			// error status.
			EWSessionBean sessionBean = (EWSessionBean) session.getAttribute("sessionBean");
			sessionBean.setJSESSIONID(session.getId());
			Logger pgLog = EWLogger.getLogger("pglog");
			long startTime = System.currentTimeMillis();
			Logger exLog = EWLogger.getLogger("exceptionlog");
			EWParamLog.log(request, "debug");

			String prot = request.getRequestURL().toString();
			prot = prot.substring(0, prot.indexOf(':'));
			String strCurrentLocale = null;

			// A non-blank Locale parameter wins; otherwise the Accept-Language header is used, and
			// null, empty or the literal "null" fall back to "en".
			String strlocale = request.getParameter("Locale");

			if (strlocale !=null && !strlocale.trim().equals("")) {
				strCurrentLocale = strlocale;				
			}

			else
				strCurrentLocale = request.getHeader("Accept-Language");

			Locale UserLocale = null;
			strCurrentLocale = (strCurrentLocale != null && !strCurrentLocale.equalsIgnoreCase("") && !strCurrentLocale
				.equalsIgnoreCase("null")) ? (strCurrentLocale) : "en";

			String localeForOpall = "";

			strlocale = strCurrentLocale;

			// Keeps only the first language of a header list, e.g. "en-us,en;q=0.5" becomes
			// "en-us".
			if (strlocale.indexOf(',') != -1) {
				strlocale = strlocale.substring(0, strlocale.indexOf(','));

			}

			// Upper-cases the region part, so "en-us" becomes "en" + "-US" = "en-US".
			if (strlocale.contains("-")) {
				localeForOpall = strlocale.substring(0, strlocale.indexOf("-"));
				localeForOpall += strlocale.substring(strlocale.indexOf("-"), strlocale.length()).toUpperCase();
			}

			ResourceBundle genRSB = EWUtility.getResourceBundle(session, "odwebgen");
			ResourceBundle adminGenRSB = EWUtility.getResourceBundle(session, "odadmingen");

			String omnidocsUID = sessionBean.getomnidocsUID();

			// Replaces the value derived above with the session's "resourceLocale"; a missing
			// attribute throws on toString and ends in the outer catch.
			localeForOpall = session.getAttribute("resourceLocale").toString();
			String opalPropertiesPath = " ";

			// Only a non-empty locale other than en-US gets a path, built as "/" + the cabinet's
			// context name (default "omnidocs") + the bundle path + the locale.
			if (!localeForOpall.contains("en-US") && !localeForOpall.equals("")) {
				String cabinetName = sessionBean.getCabinetNameCustom();

				String appContextPath = "/" + EWSessionBean.getIniValue(cabinetName, "ContextName", "omnidocs");

				opalPropertiesPath = appContextPath + genRSB.getString("opal_properties_file_path") + localeForOpall;

			}

			/*
			 * Assign a unique id to the session if it has none yet
			 */
			if (omnidocsUID == null || omnidocsUID.equals("") || omnidocsUID.equalsIgnoreCase("null")) {
				// A null, empty or literal "null" id is replaced by a fresh one and stored back on
				// the shared session bean.
				omnidocsUID = sessionBean.MakeUniqueNumber();
				sessionBean.setomnidocsUID(omnidocsUID);

			}

			String EncodingString = genRSB.getString("Encoding");
			request.setCharacterEncoding("iso-8859-1");
			
			response.setContentType("text/html;charset=iso-8859-1");
			String path = "";
			String strSessionId = String.valueOf(session.getCreationTime());
			String space = "\t";
			StringBuffer sb1 = null;
			StringBuffer sb2 = null;
			// With J2EE set to "0" the ThumbnailPath (default "temp/") is used as read; otherwise
			// it is prefixed with the application context path.
			if (EWSessionBean.getIniValue("J2EE").equals("0")) {
				path = EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "ThumbnailPath", "temp/");
			} else
				path = EWContext.getContextPath()
					+ EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "ThumbnailPath", "temp/");
			// One directory per session, named by the session's creation time in milliseconds, so
			// concurrent requests of one session share it.
			File reportDir = new File(path + strSessionId);
			if (!reportDir.isDirectory())
				reportDir.mkdirs();

			// createTempFile adds a unique part between "SaveReport" and ".xls", so files in the
			// shared directory do not collide.
			File reportFile = File.createTempFile("SaveReport", ".xls", reportDir);

			FileOutputStream reportStream = new FileOutputStream(reportFile);
			// Each list parameter must be present and holds "$"-separated, URL-encoded values read
			// in parallel, so row n takes the nth token of every list. StringTokenizer drops empty
			// tokens, so "a$$b" yields two values and shifts later columns; Remarks, which may be
			// empty, is split keeping them.
			StringTokenizer actions = new StringTokenizer(
				URLDecoder.decode(request.getParameter("Action"), "UTF-8"), "$");
			StringTokenizer actionDoneBy = new StringTokenizer(URLDecoder.decode(request.getParameter("ActionDoneBy"),
				"UTF-8"), "$");
			StringTokenizer actionDate = new StringTokenizer(URLDecoder.decode(request.getParameter("ActionDate"),
				"UTF-8"), "$");
			String[] Remarks = URLDecoder.decode(request.getParameter("Remarks"), "UTF-8").split("\\$", -1);
			// The row count comes from Action alone; if ActionDoneBy or ActionDate has fewer
			// tokens, nextToken throws NoSuchElementException and the outer catch answers.
			int ncount = actions.countTokens();
			sb1 = new StringBuffer(
				genRSB.getString("Action") + space + genRSB.getString("Action_Done_By") + space
					+ genRSB.getString("Date_Time") + space + genRSB.getString("Remarks") + "\r\n\r\n");
			
			
			// The workbook stays in memory until written; HSSF sheets allow at most 65536 rows, so
			// createRow throws beyond 65535 data rows plus the header.
			HSSFWorkbook workbook = new HSSFWorkbook();
	        HSSFSheet sheet = workbook.createSheet();
	        int rowid = 0;
	        int colid = 0;
	        // Row 0 is the header with four columns in the same order as the data rows; colid is
	        // reset so each data row starts at column 0.
	        HSSFRow row = sheet.createRow(rowid++);
	        HSSFCell cell = row.createCell(colid++);
	        cell.setCellValue(genRSB.getString("Action"));
	        cell = row.createCell(colid++);
	        cell.setCellValue(genRSB.getString("Action_Done_By"));
	        cell = row.createCell(colid++);
	        cell.setCellValue(genRSB.getString("Date_Time"));
	        cell = row.createCell(colid++);
	        cell.setCellValue(genRSB.getString("Remarks"));
	        colid=0;
	        
			String finalData = "";
			String Action = "";
			String ActionDoneBy = "";
			String ActionDate = "";
			String Comments = "";
			
			// For example 120 entries give nloopCount 2 and remainingCount 20, so the first loop
			// writes 100 rows and the second 20.
			int nloopCount = ncount / 50;
			int remainingCount = ncount % 50;
			
			sb1 = new StringBuffer(2024);
			int j = 50;
			for(int i=0;i<(nloopCount*50);++i){
				
				Action = actions.nextToken();
				ActionDoneBy = actionDoneBy.nextToken();
				ActionDate = actionDate.nextToken();
				// Remarks may be shorter than Action; once it runs out, later rows have none. This
				// row's entry is Remarks[rowid - 1].
				Comments = rowid - 1 < Remarks.length ? Remarks[rowid - 1] : "";
				
				sb1.append(Action + space + ActionDoneBy + space + ActionDate + space + Comments + "\r\n");
						
		        row=sheet.createRow(rowid++);
		        cell = row.createCell(colid++);
		        cell.setCellValue(Action);
		        cell = row.createCell(colid++);
		        cell.setCellValue(ActionDoneBy);
		        cell = row.createCell(colid++);
		        cell.setCellValue(ActionDate);
		        cell = row.createCell(colid++);
		        cell.setCellValue(Comments);
		        colid=0;
		        
				// The pause happens at i = 50, 100, ... below nloopCount*50; with 120 entries it
				// occurs only at i = 50. An interrupt during the sleep is ignored and the loop
				// goes on.
				if (i == j) {
					j += 50;
					sb1 = new StringBuffer(2024);
					Runtime rt = Runtime.getRuntime();
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {

					}
				}
			}
			// rowid carries on from the first loop, so the Remarks index keeps matching the data
			// row.
			for(int i=0;i<remainingCount;++i){
				
				Action = actions.nextToken();
				ActionDoneBy = actionDoneBy.nextToken();
				ActionDate = actionDate.nextToken();
				Comments = rowid - 1 < Remarks.length ? Remarks[rowid - 1] : "";
				
				sb1.append(Action + space + ActionDoneBy + space + ActionDate + space + Comments + "\r\n");
						
		        row=sheet.createRow(rowid++);
		        cell = row.createCell(colid++);
		        cell.setCellValue(Action);
		        cell = row.createCell(colid++);
		        cell.setCellValue(ActionDoneBy);
		        cell = row.createCell(colid++);
		        cell.setCellValue(ActionDate);
		        cell = row.createCell(colid++);
		        cell.setCellValue(Comments);
		        colid=0;
		        if(i==(remainingCount-1)){
		        	sb1 = new StringBuffer(2024);
					Runtime rt = Runtime.getRuntime();
		        }
				
			}
			
			// The workbook is never written to the temp file; it goes straight to the response
			// below.
			reportStream.close();
			try {
				String encoding = genRSB.getString("Report-Encoding");
				BufferedReader br;

				br = new BufferedReader(new FileReader(reportFile));

				ServletOutputStream out1 = null;

				out1 = response.getOutputStream();
				// write serialises the whole workbook into the response body; once bytes are
				// flushed the response is committed.
				workbook.write(out1);
				out1.flush();

				try {
					br.close();
					// Only the file is deleted, not the session directory; the boolean result of
					// delete is not checked.
					reportFile.delete();
				} catch (Exception ex) {
					ex.printStackTrace();

				}
			}

			catch (Exception ex) {
				exLog.debug("", ex);
				// The EWException is caught by the outer catch, which sends an error status unless
				// the workbook was already partly sent.
				throw new EWException(ex.getMessage());
			}

			// The time covers everything since startTime, including the 500 ms pauses, and is
			// logged only when no exception occurred.
			String logMsg = "Generation of " + request.getServletPath() + " took "
				+ (System.currentTimeMillis() - startTime) + " ms";
			pgLog.debug(logMsg);

		} catch (Exception e) {

			// Every failure ends here and is answered with an error status.
			e.printStackTrace();
			// sendError on a committed response would throw IllegalStateException, so it is
			// attempted only before any bytes are sent.
			if (!response.isCommitted())
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
	}
}
