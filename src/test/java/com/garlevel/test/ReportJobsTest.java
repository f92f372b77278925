/*
 * Runs the report, audit-log export and data-class export and import servlets end to end as the
 * supervisor Client. A @BeforeAll fixture makes users, a group, logins, a data class with Amount
 * and City fields, a TAG folder with 2024 and 2025 subfolders and three uploads, and keeps their
 * indexes in static fields that every test reads. Replies are turned into text before the checks:
 * CSV is decoded as UTF-8, PDFs go through iText text extraction page by page, and XLS or XLSX go
 * through POI into one pipe-joined string per row. Most expected rows follow from the fixture's
 * counts and from the creation dates falling inside RANGE. Other tests check that the save-report
 * jobs delete only report-folder files, that no temporary spreadsheet files are left behind, and
 * that bad input gets status 500.
 */
package com.garlevel.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Area 9: the reports, the audit-log exports and the data-class export and import, on users,
 * a group, folders, documents and a data class this class makes through the jobs (named with this
 * run's tag), and on the logins it makes.
 */
class ReportJobsTest
{
	/**
	 * Every user, group, folder and class made here contains this tag, so rows of this run can be
	 * picked out of cabinet-wide reports.
	 */
	static final String TAG = "r" + Long.toString(System.nanoTime(), 36);
	/**
	 * The date part of the StartDate and ToDate values the report pages send; a time is appended
	 * after a space.
	 */
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy/MM/dd");
	/** Yesterday to tomorrow, as the report pages send dates. */
	static final String RANGE = "&StartDate=" + Client.enc(LocalDate.now().minusDays(1).format(DAY) + " 00:00")
			+ "&ToDate=" + Client.enc(LocalDate.now().plusDays(1).format(DAY) + " 23:59");
	/**
	 * Supervisor session shared by all tests; cabinet sets it before any test runs.
	 */
	static Client sup;
	/**
	 * Indexes saved by cabinet: top is the TAG folder, y2024 and y2025 are its children, amount
	 * and city are the field IndexIds, and alice is user a.
	 */
	static String top, y2024, y2025, dataClass, amount, city, group, alice;

	/**
	 * Returns the text between the first <tag> and the first </tag>; the +2 skips the angle
	 * brackets. If the tag is missing, indexOf gives -1 and substring throws; for UserIndex that
	 * means begin 10 and end -1.
	 */
	static String tag(String xml, String tag)
	{
		return xml.substring(xml.indexOf("<" + tag + ">") + tag.length() + 2, xml.indexOf("</" + tag + ">"));
	}

	static String folder(String name, String parent) throws Exception
	{
		// Looks up a folder's index by its name under a parent index, with "0" as the cabinet
		// root.
		return new JSONObject(sup.component("Component.OmniDocsWeb.Common.GetIdFromName", new JSONObject().put("ObjectType", "F")
				.put("ObjectName", name).put("ParentIndex", parent).put("MainGroupId", "0").put("DocExt", "").put("PageNo", "").toString()))
				.getString("ObjectIndex");
	}

	/**
	 * A null city means no data class, as for the memo. Otherwise the document gets the class with
	 * City sent as a string field (S) and Amount as an integer field (I), each under the IndexId
	 * saved by cabinet.
	 */
	static void upload(String folder, String name, String content, String city, String amount) throws Exception
	{
		JSONObject props = new JSONObject().put("FolderIndex", folder).put("ImageVolumeIndex", "1").put("docName", name);
		if (city != null)
			props.put("dataDefName", "Invoice#" + dataClass).put("fieldList", new JSONArray()
					.put(new JSONObject().put("IndexId", ReportJobsTest.city).put("IndexType", "S").put("IndexValue", city))
					.put(new JSONObject().put("IndexId", ReportJobsTest.amount).put("IndexType", "I").put("IndexValue", amount)));
		// The upload counts as done only if the JSON reply has Status "0".
		assertTrue(sup.postMultipart("/servlet/ControllerServlet?requestCall=Component.OmniDocsWeb.UploadDocument", "props", null,
				props.toString(), "file", name, content.getBytes(StandardCharsets.UTF_8)).body().contains("\"Status\":\"0\""));
	}

	@BeforeAll
	static void cabinet() throws Exception
	{
		// Users a, b and c get passwords pwa, pwb and pwc. Only a and b join the group, and c
		// never logs in, which makes c the dormant user in the DUR report.
		sup = Client.supervisor();
		List<String> users = new ArrayList<>();
		for (String user : new String[] { "a", "b", "c" })
			users.add(tag(sup.admin("NGOAddUser", "<UserName>" + TAG + user + "</UserName><Password>pw" + user + "</Password><MailId>" + user
					+ "@example.com</MailId>"), "UserIndex"));
		alice = users.get(0);
		group = new JSONObject(sup.component("Component.Users.AddGroup", new JSONObject().put("GroupName", TAG + "g").toString())).getString("GroupIndex");
		sup.component("Component.Users.AddUserToGroup", new JSONObject().put("GroupIndex", group).put("UserIndexList", alice + "," + users.get(1)).toString());
		// a logs in and out, giving a login row with a logout time. b fails once and then logs in
		// without logging out, which feeds the failed-login report and a login row with an empty
		// logout.
		Client a = new Client();
		a.login(TAG + "a", "pwa");
		a.component("Component.Logout.LogoutServlet", "{}");
		new Client().login(TAG + "b", "wrong");
		new Client().login(TAG + "b", "pwb");

		// Amount is declared before City, and the next lines take the first and second IndexId in
		// the reply as amount and city, so this order matters.
		String reply = sup.admin("NGOAddDataDefinition", "<DataDefName>" + TAG + "Inv</DataDefName><Type>G</Type><Fields><Field><IndexName>Amount"
				+ "</IndexName><IndexType>I</IndexType></Field><Field><IndexName>City</IndexName><IndexType>S</IndexType></Field></Fields>");
		dataClass = tag(reply, "DataDefIndex");
		// split on the opening tag leaves element [1] starting at the first field's id, and split
		// on "<" cuts that id at the next tag.
		amount = reply.split("<IndexId>")[1].split("<")[0];
		city = reply.split("<IndexId>")[2].split("<")[0];
		// Path-like names make TAG and its children 2024 and 2025 in one call; their indexes are
		// then looked up one level at a time from the root.
		sup.component("Component.OmniDocsWeb.Folder.AddMultipleFolder", new JSONObject().put("ParentFolderIndex", "0")
				.put("ArrayOfFolders", new JSONArray().put(TAG + "/2024").put(TAG + "/2025")).toString());
		top = folder(TAG, "0");
		y2024 = folder("2024", top);
		y2025 = folder("2025", top);
		// These uploads set the counts the reports expect: 2024 holds two invoices (Paris 120 and
		// Rome 80) and 2025 holds one memo with no class.
		upload(y2024, "paris.txt", "invoice paris", "Paris", "120");
		upload(y2024, "rome.txt", "invoice rome", "Rome", "80");
		upload(y2025, "memo.txt", "a memo", null, null);
	}

	static HttpResponse<byte[]> get(String path) throws Exception
	{
		// Paths are relative to the app root, and the session uid is appended after "&", so every
		// path passed in must already contain "?".
		return sup.getBytes("/" + path + "&" + sup.uid());
	}

	static String text(String path) throws Exception
	{
		return new String(get(path).body(), StandardCharsets.UTF_8);
	}

	static String pdf(String path) throws Exception
	{
		PdfReader reader = new PdfReader(get(path).body());
		StringBuilder text = new StringBuilder();
		// PdfReader numbers pages from 1, so the loop runs up to and including getNumberOfPages.
		for (int page = 1; page <= reader.getNumberOfPages(); page++)
			text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
		return text.toString();
	}

	/** The first sheet's rows, each cell as shown. */
	static List<String> sheet(byte[] file, boolean xls) throws Exception
	{
		// xls chooses the HSSF reader for the older binary format; otherwise XSSF reads xlsx.
		try (Workbook workbook = xls ? new HSSFWorkbook(new ByteArrayInputStream(file)) : new XSSFWorkbook(new ByteArrayInputStream(file)))
		{
			List<String> rows = new ArrayList<>();
			Sheet sheet = workbook.getSheetAt(0);
			// getLastRowNum is zero-based and inclusive. A missing row still adds an empty string,
			// so list positions match sheet row numbers and tests can check the title at index 1.
			for (int r = 0; r <= sheet.getLastRowNum(); r++)
			{
				List<String> cells = new ArrayList<>();
				Row row = sheet.getRow(r);
				for (int c = 0; row != null && c < row.getLastCellNum(); c++)
					cells.add(new DataFormatter().formatCellValue(row.getCell(c)));
				rows.add(String.join("|", cells));
			}
			return rows;
		}
	}

	/**
	 * Level and LeafFlag are passed on as the report forms send them;
	 * levelAndLeafFlagChooseTheFoldersAndTheRangeTheDocuments shows their effect.
	 */
	static String folderQuery(String folder, String level, String leaf)
	{
		return "SelFolderId=" + folder + "&Level=" + level + "&LeafFlag=" + leaf;
	}

	// ---- one test per job ----

	@Test
	void cabinetSummaryCountsTheCabinetAndAppendsTheTreeItFetchedFromTheServer() throws Exception
	{
		// incCabTree=y adds the Cabinet Tree section that the checks below look for.
		String csv = text("cabinetSummary?repType=csv&incCabTree=y");
		assertTrue(csv.startsWith("Cabinet Summary Report\nCabinet,dmscab\nTotal number of Folders,"), csv);
		assertTrue(csv.matches("(?s).*Space in use for the cabinet \\(MB\\),\\d+\\.\\d\\d\n.*"), csv);
		assertTrue(csv.contains("\nCabinet Tree\nFolder Path,Owner,Created On,Subfolders,Documents\n"), csv);
		// The 2024 row has 0 subfolders and 2 documents. Its path \TAG\2024\ needs its backslashes
		// escaped twice, once for Java and once for the regex.
		assertTrue(csv.matches("(?s).*\n\\\\" + TAG + "\\\\2024\\\\,supervisor,[-0-9: ]+,0,2\n.*"), csv);
		List<String> xlsx = sheet(get("cabinetSummary?repType=xlsx&incCabTree=y").body(), false);
		assertTrue(xlsx.contains("Cabinet: dmscab"), xlsx.toString());
	}

	@Test
	void docCreationConciseSummaryCountsEachFolderDocumentsCreatedInTheRange() throws Exception
	{
		String pdf = pdf("docCreationConciseSummary?repType=pdf&" + folderQuery(top, "1", "Y") + RANGE);
		assertTrue(pdf.contains("DOCUMENT CREATION SUMMARY REPORT"), pdf);
		// Each row reads name, path, level and count: the top folder at level 0 has 0 documents of
		// its own, 2024 has 2 and 2025 has 1, both at level 1.
		assertTrue(pdf.contains(TAG + " \\" + TAG + "\\ 0 0") && pdf.contains("2024 \\" + TAG + "\\2024\\ 1 2")
				&& pdf.contains("2025 \\" + TAG + "\\2025\\ 1 1"), pdf);
	}

	@Test
	void foldCreationConciseSummaryCountsTheFoldersCreatedBelowEachFolder() throws Exception
	{
		List<String> rows = sheet(get("foldCreationConciseSummary?repType=xlsx&" + folderQuery(top, "1", "Y") + RANGE).body(), false);
		assertEquals("Folder Creation Summary Report", rows.get(1));
		assertTrue(rows.contains("Search Folder Name:" + TAG), rows.toString());
		int header = rows.indexOf("Folder Name|Folder Path|Level|Folders");
		// Data rows follow the header row. TAG lists its 2 subfolders, and the leaf folders list
		// 0.
		assertEquals(List.of(TAG + "|\\" + TAG + "\\|0|2", "2024|\\" + TAG + "\\2024\\|1|0", "2025|\\" + TAG + "\\2025\\|1|0"),
				rows.subList(header + 1, rows.size()));
	}

	@Test
	void docDataConciseSummaryCountsTheDocumentsOfTheClassThatMeetTheCriteria() throws Exception
	{
		String paris = text("docDataConciseSummary?repType=csv&" + folderQuery(top, "1", "Y") + "&SelDataClass=" + dataClass
				+ "&DataClassName=Invoice&sfieldsvalue=" + Client.enc(city + "\u0015Contains\u0015ari\u0015AND"));
		assertTrue(paris.contains("\nData Class:Invoice\n"), paris);
		assertTrue(paris.endsWith("\n" + TAG + ",\\" + TAG + "\\,0,1,\n2024,\\" + TAG + "\\2024\\,1,1,\n2025,\\" + TAG + "\\2025\\,1,0,"), paris);
		// an operator the servlet escapes for the XML (&gt;)
		String above = text("docDataConciseSummary?repType=csv&" + folderQuery(top, "1", "Y") + "&SelDataClass=" + dataClass
				+ "&DataClassName=Invoice&sfieldsvalue=" + Client.enc(amount + "\u0015>\u0015100\u0015AND"));
		// Amount above 100 also matches only the 120 invoice, so the data rows must equal those of
		// the Paris query.
		assertTrue(above.endsWith(paris.substring(paris.indexOf("\n" + TAG + ","))), above);
		// no data class (a negative one): the documents of each folder by class
		String byClass = text("docDataConciseSummary?repType=csv&" + folderQuery(y2024, "0", "Y") + "&SelDataClass=-1&DataClassName=&sfieldsvalue=");
		assertTrue(byClass.endsWith("Folder Name,Folder Path,Data Class,Documents,\n2024,\\" + TAG + "\\2024\\," + TAG + "Inv,2,"), byClass);
	}

	@Test
	void foldDataConciseSummaryCountsTheFoldersBelowEachFolder() throws Exception
	{
		// Level 0 gives just the top folder's row, with its 2 subfolders.
		String csv = text("foldDataConciseSummary?repType=csv&" + folderQuery(top, "0", "Y") + "&SelDataClass=0&DataClassName=");
		assertTrue(csv.startsWith("Folder Data Summary Report\nCriterion:\nSearch Folder Name:" + TAG + "\n"), csv);
		assertTrue(csv.endsWith("Folder Name,Folder Path,Level,Folders,\n" + TAG + ",\\" + TAG + "\\,0,2,"), csv);
	}

	@Test
	void documentWithoutDataDefinitionSummaryListsTheDocumentsWithoutAClass() throws Exception
	{
		String csv = text("documentWithoutDataDefinitionSummary?repType=csv&" + folderQuery(top, "1", "Y"));
		// Only the memo has no class, and its name appears without the .txt extension.
		assertTrue(csv.matches("(?s).*Document Name,Folder Path,Owner,Created On,\nmemo,\\\\" + TAG + "\\\\2025\\\\,supervisor,[-0-9: ]+,"), csv);
	}

	@Test
	void folderAclSummaryShowsWhoHoldsRightsOnEachFolder() throws Exception
	{
		String pdf = pdf("folderACLSummary?repType=pdf&" + folderQuery(top, "1", "N"));
		assertTrue(pdf.contains("FOLDER ACL REPORT") && pdf.contains("Folder Name User or Group Type Rights"), pdf);
		// leaf folders left out: only the top folder, which has subfolders
		assertTrue(pdf.contains(TAG + " supervisor Owner 1111111111111111") && !pdf.contains("2024 supervisor"), pdf);
	}

	@Test
	void dataDefinitionAclReportKeepsItsTitleAboveTheColumns() throws Exception
	{
		List<String> rows = sheet(get("servlet/dataDefinitionACLReport?repType=xlsx").body(), false);
		// Row 0 is blank, the title comes next, then the column header.
		assertEquals(List.of("", "Data Class ACL Report:", "Data Class|Rights"), rows.subList(0, 3));
		// This run's class has no ACL entries, so its rights cell is empty.
		assertTrue(rows.contains(TAG + "Inv|"), rows.toString());
	}

	@Test
	void userListingSummaryListsUsersGroupsDormantUsersAndFailedLogins() throws Exception
	{
		String groupOnly = "&GroupIdList=" + group + RANGE;
		// ULR lists users of the group only. Rows 3 and 4 hold the date range, row 6 is user a,
		// and 8 rows in all means exactly a and b follow the header block.
		List<String> users = sheet(get("userListingSummary?repType=xlsx&type=ULR" + groupOnly).body(), false);
		assertEquals("User Listing Report", users.get(1));
		assertTrue(users.get(3).startsWith("Date From:") && users.get(4).startsWith("Date To:"), users.toString());
		assertTrue(users.get(6).startsWith(TAG + "a|||a@example.com|") && users.get(6).endsWith("|0|1"), users.toString());
		assertEquals(8, users.size());
		String groups = text("userListingSummary?repType=csv&type=GPR" + groupOnly);
		// The GPR row gives the group's members joined by "; ".
		assertTrue(groups.endsWith("\n" + TAG + "g,000000000000,," + TAG + "a; " + TAG + "b,"), groups);
		// DUR without a group covers every user: c never logged in, so it is listed, while a is
		// not.
		String dormant = pdf("userListingSummary?repType=pdf&type=DUR&GroupIdList=" + RANGE);
		assertTrue(dormant.contains(TAG + "c") && !dormant.contains(TAG + "a"), dormant);
		String failed = text("userListingSummary?repType=csv&type=FLR" + groupOnly);
		// FLR shows b's single wrong-password attempt with a failure time, and b not locked.
		assertTrue(failed.matches("(?s).*User Name,Mail Id,Failure Time,Locked,\n" + TAG + "b,b@example.com,[-0-9: ]+,No,"), failed);
	}

	@Test
	void userLoginInfoSummaryListsEachLoginWithItsLogout() throws Exception
	{
		List<String> rows = sheet(get("userLoginInfoSummary?repType=xlsx" + RANGE).body(), false);
		assertTrue(rows.get(3).startsWith("Date From:") && rows.get(4).startsWith("Date To:"), rows.toString());
		// a's row has both a login and a logout time; b's row ends after the login time because b
		// never logged out.
		assertTrue(rows.stream().anyMatch(r -> r.matches(TAG + "a\\|[-0-9: ]+\\|[-0-9: ]+")), rows.toString());
		assertTrue(rows.stream().anyMatch(r -> r.matches(TAG + "b\\|[-0-9: ]+\\|")), rows.toString());
	}

	@Test
	void userLoginPeriodServletSumsTheHoursOfTheGroupOrOfEachLogin() throws Exception
	{
		// UPRG sums the hours per group member; the UPRU request below lists each login of the
		// given user ids.
		String summary = pdf("UserLoginPeriodServlet?repType=pdf&type=UPRG&GroupIdList=" + group + RANGE);
		assertTrue(summary.contains("User Access Summary Report") && summary.contains("Groups " + TAG + "g"), summary);
		assertTrue(summary.contains(TAG + "a 1 ") && summary.contains(TAG + "b 1 ") && summary.contains("Grand Total"), summary);
		HttpResponse<byte[]> detail = get("UserLoginPeriodServlet?repType=csv&type=UPRU&UserIdList=" + alice + RANGE);
		assertEquals("attachment; filename=\"UserAccessDetailReport.csv\"", detail.headers().firstValue("Content-Disposition").get());
		String csv = new String(detail.body(), StandardCharsets.UTF_8);
		assertTrue(csv.contains("\nUsers," + TAG + "a,\nUser Name,Login Time,Logout Time,Hours,\n" + TAG + "a,"), csv);
	}

	@Test
	void makerCheckerRequestSummaryAnswersItsEmptyForm() throws Exception
	{
		// Every filter is empty apart from Type P and States P. The expected reply is the CSV
		// header line alone, with the plain filename in the disposition header.
		HttpResponse<byte[]> reply = get("makerCheckerRequestSummary?repType=csv&Type=P&MakerList=&CheckerList=&OperationId=&Maker_InNotIn=IN"
				+ "&Checker_InNotIn=IN&RqstFromDate=&RqstToDate=&ActnFromDate=&ActnToDate=&NoOfDays=&States=P&Operator=AND");
		assertEquals("attachment; filename=PendingRequestReport.csv", reply.headers().firstValue("Content-Disposition").get());
		assertEquals("Operation,Maker Name,Checker Name,Comments,Status,RequestDateTime,ActionDateTime,", new String(reply.body(), StandardCharsets.UTF_8));
	}

	@Test
	void saveAuditLogsExportsTheRowsThePageHolds() throws Exception
	{
		// Each parameter is one column whose values are split on "$"; the nth value of each
		// parameter makes row n under the header.
		byte[] xls = get("saveAuditLogs?Action=" + Client.enc("Viewed$Printed") + "&ActionDoneBy=" + Client.enc("ann$ben")
				+ "&ActionDate=" + Client.enc("2024-05-01 10:00$2024-05-02 11:00") + "&Remarks=" + Client.enc("page 1$all")).body();
		assertEquals(List.of("Action|Action Done By|Date and Time|Remarks", "Viewed|ann|2024-05-01 10:00|page 1", "Printed|ben|2024-05-02 11:00|all"),
				sheet(xls, true));
	}

	@Test
	void adminSaveAuditLogsExportsOldAndNewValues() throws Exception
	{
		// %24 is "$" already encoded; OldValue and NewValue add two more columns.
		byte[] xls = get("adminSaveAuditLogs?Action=Modify%24Modify&ActionDoneBy=sup%24sup&ActionDate=d1%24d2"
				+ "&Remarks=r1%24r2&OldValue=a%24b&NewValue=c%24d").body();
		assertEquals(List.of("Action|Action Done By|Date and Time|Remarks|Old Value|New Value", "Modify|sup|d1|r1|a|c", "Modify|sup|d2|r2|b|d"),
				sheet(xls, true));
	}

	/** A search report of this class's folders, as the search page has the server write it. */
	static String searchReport() throws Exception
	{
		// ReportFlag Y makes the server write a report file and return its path in ReportFileName;
		// each test using it gets a fresh file because the save jobs delete it.
		return tag(sup.admin("NGOSearchFolder", "<LookInFolder>" + top + "</LookInFolder><IncludeSubFolder>Y</IncludeSubFolder>"
				+ "<ReportFlag>Y</ReportFlag><OrderBy>2</OrderBy>"), "ReportFileName");
	}

	@Test
	void generalSaveReportSendsTheSearchReportAndDeletesIt() throws Exception
	{
		String path = searchReport();
		String csv = sup.post("/GeneralSaveReport?" + sup.uid(), new JSONObject().put("reportPath", path).put("fileFormat", "csv")
				.put("fileName", "found").toString()).body();
		// The first data row is 2024, and its Folder Path cell holds its parent's path, \TAG\.
		assertTrue(csv.startsWith("Folder Name,Folder Path,Owner,Created On,Revised On,Data Class,\n2024,\\" + TAG + "\\,supervisor,"), csv);
		// Sending the report deletes the server's file.
		assertFalse(Files.exists(Paths.get(path)));
	}

	@Test
	void genSaveReportSendsTheSearchReportAsAWorkbook() throws Exception
	{
		String path = searchReport();
		List<String> rows = sheet(get("genSaveReport?fileFormat=xlsx&fileNam=found&reportPath=" + Client.enc(path)).body(), false);
		assertTrue(rows.get(2).startsWith("2025|\\" + TAG + "\\|supervisor|"), rows.toString());
		assertFalse(Files.exists(Paths.get(path)));
	}

	@Test
	void exportDataClassWritesTheChosenDefinitions() throws Exception
	{
		String deed = tag(sup.admin("NGOAddDataDefinition", "<DataDefName>" + TAG + "Deed</DataDefName><Type>G</Type><Fields><Field><IndexName>Party"
				+ "</IndexName></Field></Fields>"), "DataDefIndex");
		// Ids are comma-separated, and the classes appear in the file in that order with
		// TotalNoOfRecords 2.
		HttpResponse<String> reply = sup.postForm("/servlet/ExportDataClass?" + sup.uid(), "exportIds=" + dataClass + "," + deed);
		assertEquals("attachment;filename=\"DataClasses.xml\"", reply.headers().firstValue("Content-Disposition").get());
		assertTrue(reply.body().startsWith("<DataDefinitions><TotalNoOfRecords>2</TotalNoOfRecords><DataDefinition><DataDefIndex>" + dataClass
				+ "</DataDefIndex><DataDefName>" + TAG + "Inv</DataDefName>"), reply.body());
		assertTrue(reply.body().contains("</DataDefinition><DataDefinition><DataDefIndex>" + deed + "</DataDefIndex><DataDefName>" + TAG
				+ "Deed</DataDefName>") && reply.body().endsWith("</Fields></DataDefinition></DataDefinitions>"), reply.body());
	}

	@Test
	void importDataClassTakesTheUploadAndRemovesTheFile() throws Exception
	{
		String export = sup.postForm("/servlet/ExportDataClass?" + sup.uid(), "exportIds=" + dataClass).body();
		String name = TAG + "-classes.xml";
		HttpResponse<String> reply = sup.postMultipart("/servlet/ImportDataClass?" + sup.uid(), "xmlfile", name, export);
		// Success is a redirect to the import page with success=true and an empty exception, and
		// the uploaded file must not stay in the working directory.
		assertEquals(302, reply.statusCode());
		assertTrue(reply.headers().firstValue("Location").get().endsWith("/omnidocs/admin/dataClasses/exportImportDC/importDataClass.jsp?success=true&exception="));
		assertFalse(Files.exists(Paths.get(System.getProperty("user.dir"), name)));
	}

	/** How many files in the folder, or up to depth folders below it, have names that match. */
	static long files(String folder, int depth, String name) throws Exception
	{
		// createDirectories makes the folder if it is missing so walk does not fail; depth 1
		// covers the folder and its direct entries.
		try (Stream<Path> files = Files.walk(Files.createDirectories(Paths.get(folder)), depth))
		{
			// name is a regex that must match the whole file name.
			return files.filter(f -> f.getFileName().toString().matches(name)).count();
		}
	}

	static String generalSaveReport(String path, String format) throws Exception
	{
		return sup.post("/GeneralSaveReport?" + sup.uid(), new JSONObject().put("reportPath", path).put("fileFormat", format)
				.put("fileName", "found").toString()).body();
	}

	@Test
	void saveReportsSendAndDeleteOnlyFilesOfTheReportFolder() throws Exception
	{
		// Moves a real report out of the report folder. Both save servlets must answer it with 500
		// and leave the file where it is.
		Path elsewhere = Files.move(Paths.get(searchReport()), Paths.get("target", TAG + "-report.xlsx")).toAbsolutePath();
		assertEquals(500, sup.post("/GeneralSaveReport?" + sup.uid(), new JSONObject().put("reportPath", elsewhere.toString())
				.put("fileFormat", "csv").put("fileName", "found").toString()).statusCode());
		assertEquals(500, get("genSaveReport?fileFormat=csv&fileNam=found&reportPath=" + Client.enc(elsewhere.toString())).statusCode());
		assertTrue(Files.exists(elsewhere));
	}

	@Test
	void csvDownloadsCloseTheWorkbookTheyRead() throws Exception
	{
		String tmp = System.getProperty("java.io.tmpdir");
		// Counts the reader's tmp-N.xlsx copies before and after two CSV saves; an unchanged count
		// means those copies were removed.
		long copies = files(tmp, 1, "tmp-\\d+\\.xlsx");
		generalSaveReport(searchReport(), "csv");
		text("genSaveReport?fileFormat=txt&fileNam=found&reportPath=" + Client.enc(searchReport()));
		assertEquals(copies, files(tmp, 1, "tmp-\\d+\\.xlsx"));
	}

	@Test
	void csvDownloadsQuoteAValueWithAComma() throws Exception
	{
		// This folder name contains a comma, so its CSV cell must be quoted, while the path, which
		// has none, stays unquoted.
		sup.component("Component.OmniDocsWeb.Folder.AddMultipleFolder", new JSONObject().put("ParentFolderIndex", "0")
				.put("ArrayOfFolders", new JSONArray().put(TAG + "q/Smith, John")).toString());
		String search = "<LookInFolder>" + folder(TAG + "q", "0") + "</LookInFolder><IncludeSubFolder>Y</IncludeSubFolder><ReportFlag>Y</ReportFlag>";
		String row = "\n\"Smith, John\",\\" + TAG + "q\\,supervisor,";
		// Each save deletes its report, so the second servlet gets the path from a fresh search.
		String csv = generalSaveReport(tag(sup.admin("NGOSearchFolder", search), "ReportFileName"), "csv");
		assertTrue(csv.contains(row), csv);
		csv = text("genSaveReport?fileFormat=csv&fileNam=found&reportPath=" + Client.enc(tag(sup.admin("NGOSearchFolder", search), "ReportFileName")));
		assertTrue(csv.contains(row), csv);
	}

	@Test
	void saveAuditLogsKeepsAnEmptyRemarkOnItsRowAndLeavesNoTemporaryFile() throws Exception
	{
		// Counts SaveReport files up to two levels under target/thumbnails; the count must be the
		// same after the export.
		long reports = files("target/thumbnails", 2, "SaveReport.*");
		byte[] xls = get("saveAuditLogs?Action=" + Client.enc("Viewed$Printed$Mailed") + "&ActionDoneBy=" + Client.enc("ann$ben$cy")
				+ "&ActionDate=" + Client.enc("d1$d2$d3") + "&Remarks=" + Client.enc("page 1$$all")).body();
		assertEquals(List.of("Action|Action Done By|Date and Time|Remarks", "Viewed|ann|d1|page 1", "Printed|ben|d2|", "Mailed|cy|d3|all"),
				sheet(xls, true));
		assertEquals(reports, files("target/thumbnails", 2, "SaveReport.*"));
	}

	@Test
	void saveAuditLogsAnswersAMissingListWithAnErrorStatus() throws Exception
	{
		// Remarks is missing here, so the lists cannot be lined up.
		assertEquals(500, get("saveAuditLogs?Action=Viewed&ActionDoneBy=ann&ActionDate=d1").statusCode());
	}

	@Test
	void exportDataClassReportsAClassItCannotRead() throws Exception
	{
		// 987654 is an index no class has, and the whole reply becomes an error page with no
		// partial XML.
		String reply = sup.postForm("/servlet/ExportDataClass?" + sup.uid(), "exportIds=" + dataClass + ",987654").body();
		assertTrue(reply.contains("<title>Error</title>") && !reply.contains("<DataDefinitions>"), reply);
	}

	@Test
	void importDataClassSendsAFailedUploadBackAsAFailure() throws Exception
	{
		String failed = "/importDataClass.jsp?success=false&exception=";
		// no file chosen
		HttpResponse<String> reply = sup.postMultipart("/servlet/ImportDataClass?" + sup.uid(), "note", null, "x");
		assertTrue(reply.headers().firstValue("Location").orElse("").contains(failed), reply.headers().toString());
		// a form that is no upload
		reply = sup.postForm("/servlet/ImportDataClass?" + sup.uid(), "xmlfile=");
		assertTrue(reply.headers().firstValue("Location").orElse("").contains(failed), reply.headers().toString());
	}

	// ---- rules and refusals ----

	@Test
	void levelAndLeafFlagChooseTheFoldersAndTheRangeTheDocuments() throws Exception
	{
		String base = "docCreationConciseSummary?repType=csv&" + folderQuery(top, "0", "N");
		// Level 0 with leaves left out gives only the top folder's row, which has 0 documents of
		// its own.
		assertTrue(text(base + RANGE).endsWith("Level,Documents,\n" + TAG + ",\\" + TAG + "\\,0,0,"));
		// a leaf folder alone, with the leaves left out: no rows
		assertTrue(text("docCreationConciseSummary?repType=csv&" + folderQuery(y2024, "3", "N") + RANGE).endsWith("Level,Documents,"));
		String lastYear = "&StartDate=" + Client.enc("2020/01/01 00:00") + "&ToDate=" + Client.enc("2020/12/31 23:59");
		// A range in which nothing was created still lists 2024, with 0 documents.
		assertTrue(text("docCreationConciseSummary?repType=csv&" + folderQuery(y2024, "0", "Y") + lastYear).endsWith("\\2024\\,0,0,"));
	}

	@Test
	void mistakesTheServerRefusesAnswerAnError() throws Exception
	{
		// The start date is after the end date.
		String reversed = "&StartDate=" + Client.enc("2024/02/01 00:00") + "&ToDate=" + Client.enc("2024/01/01 00:00");
		assertEquals(500, get("docCreationConciseSummary?repType=csv&" + folderQuery(top, "1", "Y") + reversed).statusCode());
		// Month 13 and day 40, with an empty end date.
		assertEquals(500, get("userLoginInfoSummary?repType=csv&StartDate=2024%2F13%2F40&ToDate=").statusCode());
		// A class index that does not exist.
		assertEquals(500, get("docDataConciseSummary?repType=csv&" + folderQuery(top, "1", "Y") + "&SelDataClass=987654&DataClassName=x&sfieldsvalue=").statusCode());
		// A folder index that does not exist.
		assertEquals(500, get("foldDataConciseSummary?repType=csv&" + folderQuery("987654", "1", "Y") + "&SelDataClass=0&DataClassName=").statusCode());
	}

	/** The spreadsheet writer's sheet files and the reader's copies of a server report. */
	static List<String> tempFiles()
	{
		// Collects the tmp-*.xlsx files directly in the temp directory plus everything in its
		// poifiles subfolder; list returns null when poifiles is absent, hence the check.
		File tmp = new File(System.getProperty("java.io.tmpdir"));
		List<String> files = new ArrayList<>(List.of(tmp.list((dir, name) -> name.startsWith("tmp-") && name.endsWith(".xlsx"))));
		String[] sheets = new File(tmp, "poifiles").list();
		if (sheets != null)
			files.addAll(List.of(sheets));
		return files;
	}

	@Test
	void reportsLeaveNoSpreadsheetTempFiles() throws Exception
	{
		List<String> before = tempFiles();
		// csv: the reply ends only after the servlet returns (a workbook or PDF closes the stream itself)
		get("documentWithoutDataDefinitionSummary?repType=csv&" + folderQuery(top, "1", "Y"));
		get("userLoginInfoSummary?repType=csv" + RANGE);
		get("UserLoginPeriodServlet?repType=csv&type=UPRU&UserIdList=" + alice + RANGE);
		// Only names that are new since before count, so files left by earlier tests or other
		// processes are ignored.
		List<String> left = tempFiles();
		left.removeAll(before);
		assertEquals(List.of(), left);
	}

	@Test
	void csvValuesWithACommaAreQuoted() throws Exception
	{
		sup.component("Component.OmniDocsWeb.Folder.AddMultipleFolder", new JSONObject().put("ParentFolderIndex", "0")
				.put("ArrayOfFolders", new JSONArray().put(TAG + "q, r")).toString());
		// Both the folder and the document name contain a comma.
		upload(folder(TAG + "q, r", "0"), "memo, v2.txt", "a memo", null, null);
		String csv = text("documentWithoutDataDefinitionSummary?repType=csv&" + folderQuery(folder(TAG + "q, r", "0"), "0", "Y"));
		// The name cell and the path cell are both quoted.
		assertTrue(csv.matches("(?s).*\n\"memo, v2\",\"\\\\" + TAG + "q, r\\\\\",supervisor,[-0-9: ]+,"), csv);
		// The Search Folder Name line is one quoted cell, so it ends in a quote right before the
		// line break.
		assertTrue(csv.contains(":" + TAG + "q, r\"\n"), csv);
	}

	@Test
	void cabinetSummaryCsvKeepsNamesOutsideLatin1() throws Exception
	{
		// A name with characters outside Latin-1; the CSV, decoded as UTF-8 by text, must show
		// them unchanged.
		sup.component("Component.OmniDocsWeb.Folder.AddMultipleFolder", new JSONObject().put("ParentFolderIndex", "0")
				.put("ArrayOfFolders", new JSONArray().put(TAG + "\u0141\u00f3d\u017a")).toString());
		String csv = text("cabinetSummary?repType=csv&incCabTree=y");
		assertTrue(csv.contains("\n\\" + TAG + "\u0141\u00f3d\u017a\\,supervisor,"), csv);
	}

	@Test
	void userLoginPeriodServletTotalsTheHoursWhateverTheServerLocale() throws Exception
	{
		Locale locale = Locale.getDefault();
		// Germany's default locale uses a decimal comma, so summing the hours must not depend on
		// the server locale. The finally block restores the original locale so later tests are
		// unaffected.
		Locale.setDefault(Locale.GERMANY);
		try
		{
			assertTrue(pdf("UserLoginPeriodServlet?repType=pdf&type=UPRG&GroupIdList=" + group + RANGE).contains("Grand Total"));
		}
		finally
		{
			Locale.setDefault(locale);
		}
	}

}
