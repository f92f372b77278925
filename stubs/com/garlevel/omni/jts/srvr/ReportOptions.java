// Stand-in document server: the Options of reports and audit logs. Each report is computed from
// what the cabinet holds: its folders (the ordinary ones, type G) and documents, their data
// classes and ACLs, the users and groups, and the login history the audit trail keeps (action 101
// log in, 102 log out). Reports on folders cover LookInFolder and the folders down to Level levels
// below it (IncludeLeafFlag N leaves out folders without subfolders). Report files are written
// into one folder of the server (system property standin.reports, else standin-reports in the
// temporary folder), which is the only one NGOGetBinaryDataFromFile and NGODeleteFile reach.
// Refusals: -50011 invalid parameters (a malformed date, a range that ends before it starts, an
// unknown report type), -50017 a folder, data class or file that does not exist.
package com.garlevel.omni.jts.srvr;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

class ReportOptions
{
	static final int INVALID = FolderOptions.INVALID;
	static final int NOT_FOUND = FolderOptions.NOT_FOUND;
	private static final Pattern DATE = Pattern.compile("(\\d{4})[-/](\\d{1,2})[-/](\\d{1,2})(?:[ T](\\d{1,2}):(\\d{2})(?::(\\d{2}))?)?");
	private static final DateTimeFormatter SERVER_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static void register(Map<String, Option> options)
	{
		options.put("NGOGetCabinetReport", ReportOptions::cabinetReport);
		options.put("NGOGenerateReport", ReportOptions::cabinetTree);
		options.put("NGOGetBinaryDataFromFile", (RawOption) ReportOptions::fileContent);
		options.put("NGODeleteFile", ReportOptions::deleteFile);
		options.put("NGOGenerateSummaryReport", ReportOptions::summaryReport);
		options.put("NGOGenerateAccessLogSummaryReport", ReportOptions::accessLogReport);
		options.put("NGOGenerateMakerCheckerReport", ReportOptions::makerCheckerReport);
	}

	// ---- dates ----

	/**
	 * The element's date ("yyyy/MM/dd" or "yyyy-MM-dd", with "HH:mm" or "HH:mm:ss") as the
	 * server writes dates; without a time the day's first second, or its last one for the end of
	 * a range. Null when the element is missing, empty or the text null.
	 */
	static String date(Request in, String tag, boolean end) throws ServerError
	{
		String value = in.val(tag, "").trim();
		if (value.isEmpty() || value.equalsIgnoreCase("null"))
			return null;
		Matcher m = DATE.matcher(value);
		if (!m.matches())
			throw new ServerError(INVALID, "Invalid date " + value + ".");
		try
		{
			LocalDateTime date = LocalDateTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
					Integer.parseInt(m.group(3)), m.group(4) == null ? (end ? 23 : 0) : Integer.parseInt(m.group(4)),
					m.group(5) == null ? (end ? 59 : 0) : Integer.parseInt(m.group(5)),
					m.group(6) == null ? (end ? 59 : 0) : Integer.parseInt(m.group(6)));
			return date.format(SERVER_DATE);
		}
		catch (DateTimeException e)
		{
			throw new ServerError(INVALID, "Invalid date " + value + ".");
		}
	}

	/** The range from and to name, each end open when not given; one that ends before it starts is refused. */
	static String[] range(Request in, String from, String to) throws ServerError
	{
		String[] range = { date(in, from, false), date(in, to, true) };
		if (range[0] != null && range[1] != null && range[0].compareTo(range[1]) > 0)
			throw new ServerError(INVALID, "The date range is empty: " + in.val(from) + " is after " + in.val(to) + ".");
		return range;
	}

	static boolean within(String dateTime, String[] range)
	{
		return (range[0] == null || dateTime.compareTo(range[0]) >= 0) && (range[1] == null || dateTime.compareTo(range[1]) <= 0);
	}

	// ---- report tables ----

	/** A report as the servlets read it: Columns/Column, and ReportData/Rows with one element per column. */
	static class Table
	{
		final List<String> columns;
		final List<List<Object>> rows = new ArrayList<>();

		Table(String... columns)
		{
			this.columns = Arrays.asList(columns);
		}

		void add(Object... values)
		{
			rows.add(Arrays.asList(values));
		}

		public String toString()
		{
			Reply columnList = new Reply();
			for (String column : columns)
				columnList.add("Column", column);
			Reply data = new Reply();
			for (List<Object> row : rows)
			{
				Reply cells = new Reply();
				for (int i = 0; i < columns.size(); i++)
					cells.add(columns.get(i), row.get(i));
				data.add("Rows", cells);
			}
			return new Reply().add("Columns", columnList).add("ReportData", data).toString();
		}
	}

	/** The ordinary subfolders of a folder. */
	static List<Folder> subfolders(Cabinet cabinet, Folder folder)
	{
		List<Folder> subfolders = new ArrayList<>();
		for (Folder f : FolderOptions.children(cabinet, folder.index))
			if ("G".equals(f.type))
				subfolders.add(f);
		return subfolders;
	}

	/** All ordinary folders below a folder, at any depth. */
	static List<Folder> below(Cabinet cabinet, Folder folder)
	{
		List<Folder> below = new ArrayList<>();
		for (Folder f : subfolders(cabinet, folder))
		{
			below.add(f);
			below.addAll(below(cabinet, f));
		}
		return below;
	}

	/** LookInFolder and the folders down to Level levels below it, each with its depth. */
	static Map<Folder, Integer> scope(Request in, Cabinet cabinet) throws ServerError
	{
		Folder base = FolderOptions.folder(cabinet, in.val("LookInFolder", "0"));
		Map<Folder, Integer> scope = new LinkedHashMap<>();
		addScope(cabinet, base, 0, FolderOptions.number(in, "Level", 0), !"N".equalsIgnoreCase(in.val("IncludeLeafFlag", "Y")), scope);
		return scope;
	}

	private static void addScope(Cabinet cabinet, Folder folder, int depth, int level, boolean leaves, Map<Folder, Integer> scope)
	{
		List<Folder> subfolders = subfolders(cabinet, folder);
		if (leaves || !subfolders.isEmpty())
			scope.put(folder, depth);
		if (depth < level)
			for (Folder f : subfolders)
				addScope(cabinet, f, depth + 1, level, leaves, scope);
	}

	/** The folder itself with IncludeSubFolder N, else also all folders below it. */
	static Set<Integer> counted(Request in, Cabinet cabinet, Folder folder)
	{
		Set<Integer> folders = new LinkedHashSet<>();
		folders.add(folder.index);
		if ("Y".equalsIgnoreCase(in.val("IncludeSubFolder")))
			for (Folder f : below(cabinet, folder))
				folders.add(f.index);
		return folders;
	}

	/**
	 * Documents or folders of the request's DataDefIndex (any when it is missing or 0) whose values
	 * meet its DataDefCriterion.
	 */
	static Predicate<Map.Entry<Integer, Map<Integer, String>>> dataFilter(Request in, Cabinet cabinet) throws ServerError
	{
		String index = in.val("DataDefIndex", "0").trim();
		DataClass dataClass = "0".equals(index) ? null : FolderOptions.dataClass(cabinet, index);
		List<Request> criteria = in.list("DataDefCriterion", "DataDefCriteria");
		for (Request c : criteria)
			FolderSearch.test("S", null, c.val("Operator", ""), "");
		return object -> {
			try
			{
				return dataClass == null
						|| object.getKey() == dataClass.index && FolderSearch.criteria(cabinet, dataClass.index, object.getValue(), criteria);
			}
			catch (ServerError e)
			{
				return false;
			}
		};
	}

	static String userName(Cabinet cabinet, int index)
	{
		User user = cabinet.users.get(index);
		return user == null ? "" : user.name;
	}

	static String dataClassName(Cabinet cabinet, int index)
	{
		DataClass dataClass = cabinet.dataClasses.get(index);
		return dataClass == null ? "None" : dataClass.name;
	}

	// ---- the cabinet ----

	/** The cabinet's counts; folders are the ordinary ones below the root, DataSize the documents' bytes. */
	static String cabinetReport(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		long folders = below(cabinet, cabinet.folders.get(Cabinet.ROOT_FOLDER)).size();
		long authorized = cabinet.keywords.values().stream().filter(k -> "Y".equalsIgnoreCase(k.authorizationFlag)).count();
		long globalIndexes = cabinet.dataFields.values().stream().filter(f -> f.dataDefIndex == 0).count();
		return new Reply().add("NoOfFolders", folders).add("NoOfDocuments", cabinet.documents.size())
				.add("NoOfDataDefinitions", cabinet.dataClasses.size()).add("NoOfAuthorizedKeywords", authorized)
				.add("NoOfUnauthorizedKeywords", cabinet.keywords.size() - authorized).add("NoOfGlobalIndexes", globalIndexes)
				.add("NoOfDataTypeIndexes", cabinet.dataFields.size() - globalIndexes).add("NoOfUsers", cabinet.users.size())
				.add("NoOfGroups", cabinet.groups.size())
				.add("DataSize", cabinet.documents.values().stream().mapToLong(d -> d.documentSize).sum())
				.add("NoOfFolderReferences", 0)
				.add("NoOfDocumentReferences", cabinet.documents.values().stream().mapToInt(d -> d.referenceFolders.size()).sum())
				.toString();
	}

	/**
	 * ReportType CS: the cabinet tree as a CSV file, one line per folder below LookInFolder
	 * (IncludeSubFolder Y: at every depth) created between DateFrom and DateTo.
	 */
	static String cabinetTree(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		if (!"CS".equalsIgnoreCase(in.val("ReportType", "").trim()))
			throw new ServerError(INVALID, "Invalid parameters.");
		String[] dates = range(in, "DateFrom", "DateTo");
		Folder base = FolderOptions.folder(cabinet, in.val("LookInFolder", "0"));
		List<Folder> folders = new ArrayList<>();
		folders.add(base);
		folders.addAll("Y".equalsIgnoreCase(in.val("IncludeSubFolder")) ? below(cabinet, base) : subfolders(cabinet, base));
		StringBuilder csv = new StringBuilder("Folder Path,Owner,Created On,Subfolders,Documents\n");
		for (Folder f : folders)
			if (within(f.creationDateTime, dates))
				csv.append(FolderOptions.path(cabinet, f)).append(',').append(FolderOptions.ownerName(cabinet, f)).append(',')
						.append(f.creationDateTime).append(',').append(subfolders(cabinet, f).size()).append(',')
						.append(cabinet.documents.values().stream().filter(d -> d.parentFolderIndex == f.index).count()).append('\n');
		try
		{
			Path file = Files.createTempFile(reportFolder(), "CabinetTree_", ".csv");
			Files.write(file, csv.toString().getBytes(StandardCharsets.UTF_8));
			return new Reply().add("ReportFileName", file).toString();
		}
		catch (IOException e)
		{
			throw new ServerError(-1, "The report could not be written: " + e.getMessage());
		}
	}

	// ---- report files ----

	static Path reportFolder() throws IOException
	{
		Path folder = Paths.get(System.getProperty("standin.reports", Paths.get(System.getProperty("java.io.tmpdir"), "standin-reports").toString()));
		return Files.createDirectories(folder).toRealPath();
	}

	/** AbsoluteFileName, which must be a report file of the server. */
	static Path reportFile(Request in) throws ServerError
	{
		try
		{
			Path file = Paths.get(in.val("AbsoluteFileName", "").trim()).toAbsolutePath().normalize();
			if (Files.isRegularFile(file) && file.toRealPath().getParent().equals(reportFolder()))
				return file;
		}
		catch (IOException | RuntimeException e)
		{
			// not a report file
		}
		throw new ServerError(NOT_FOUND, "File " + in.val("AbsoluteFileName") + " does not exist.");
	}

	/** The file's content, sent as it is. */
	static String fileContent(Request in, Cabinet cabinet) throws ServerError
	{
		try
		{
			return new String(Files.readAllBytes(reportFile(in)), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			throw new ServerError(NOT_FOUND, "File " + in.val("AbsoluteFileName") + " cannot be read.");
		}
	}

	static String deleteFile(Request in, Cabinet cabinet) throws ServerError
	{
		try
		{
			Files.delete(reportFile(in));
			return "";
		}
		catch (IOException e)
		{
			throw new ServerError(NOT_FOUND, "File " + in.val("AbsoluteFileName") + " cannot be deleted.");
		}
	}

	/** Writes rows as a workbook in the report folder and returns its path. */
	static String workbook(String prefix, List<List<Object>> rows) throws ServerError
	{
		try
		{
			Path file = Files.createTempFile(reportFolder(), prefix, ".xlsx");
			XlsxFile.write(file, rows);
			return file.toString();
		}
		catch (IOException e)
		{
			throw new ServerError(-1, "The report could not be written: " + e.getMessage());
		}
	}

	/** NGOSearchFolder with ReportFlag Y: the folders found, as a workbook with a header row. */
	static String searchReport(Cabinet cabinet, List<Folder> folders) throws ServerError
	{
		List<List<Object>> rows = new ArrayList<>();
		rows.add(Arrays.asList("Folder Name", "Folder Path", "Owner", "Created On", "Revised On", "Data Class"));
		for (Folder f : folders)
			rows.add(Arrays.asList(f.name, FolderOptions.path(cabinet, cabinet.folders.get(f.parentIndex)),
					FolderOptions.ownerName(cabinet, f), f.creationDateTime, f.revisedDateTime,
					f.dataDefIndex == 0 ? "" : dataClassName(cabinet, f.dataDefIndex)));
		return workbook("Omni_SearchReport1_", rows);
	}

	// ---- summary reports ----

	/**
	 * By ReportType: none, the documents (ObjectType D) or folders (F) of each folder; DCR the
	 * documents of each folder by data class; DWDDR the documents without a data class; FACLR
	 * and DDACLR the ACLs of folders and data classes; ULIR the logins; ULR, GPR and DUR the
	 * users, groups and dormant users; any other type the failed logins.
	 */
	static String summaryReport(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		String type = in.val("ReportType", "").trim().toUpperCase();
		String[] dates = range(in, "DateFrom", "DateTo");
		switch (type)
		{
			case "": return objectSummary(in, cabinet, dates).toString();
			case "DCR": return dataClassSummary(in, cabinet, dates).toString();
			case "DWDDR": return documentsWithoutDataClass(in, cabinet).toString();
			case "FACLR": return folderAcl(in, cabinet).toString();
			case "DDACLR": return dataClassAcl(cabinet).toString();
			case "ULIR": return loginInfo(cabinet, dates).toString();
			case "ULR": return userListing(in, cabinet, dates).toString();
			case "GPR": return groupPrivileges(in, cabinet).toString();
			case "DUR": return dormantUsers(in, cabinet, dates).toString();
			default: return failedLogins(in, cabinet, dates).toString();
		}
	}

	/** Per folder, the documents (or folders below it) created in the range, of the data class and criteria. */
	static Table objectSummary(Request in, Cabinet cabinet, String[] dates) throws ServerError
	{
		boolean folders = "F".equalsIgnoreCase(in.val("ObjectType", "").trim());
		Predicate<Map.Entry<Integer, Map<Integer, String>>> data = dataFilter(in, cabinet);
		Table table = new Table("Folder Name", "Folder Path", "Level", folders ? "Folders" : "Documents");
		for (Map.Entry<Folder, Integer> scoped : scope(in, cabinet).entrySet())
		{
			Folder folder = scoped.getKey();
			Set<Integer> counted = counted(in, cabinet, folder);
			long count = folders
					? cabinet.folders.values().stream().filter(f -> "G".equals(f.type) && counted.contains(f.parentIndex)
							&& within(f.creationDateTime, dates) && data.test(Map.entry(f.dataDefIndex, f.fields))).count()
					: cabinet.documents.values().stream().filter(d -> counted.contains(d.parentFolderIndex)
							&& within(d.creationDateTime, dates) && data.test(Map.entry(d.dataDefIndex, d.fields))).count();
			table.add(folder.name, FolderOptions.path(cabinet, folder), scoped.getValue(), count);
		}
		return table;
	}

	/** Per folder and data class ("None" for documents without one), the documents created in the range. */
	static Table dataClassSummary(Request in, Cabinet cabinet, String[] dates) throws ServerError
	{
		Table table = new Table("Folder Name", "Folder Path", "Data Class", "Documents");
		for (Folder folder : scope(in, cabinet).keySet())
		{
			Set<Integer> counted = counted(in, cabinet, folder);
			Map<String, Long> byClass = cabinet.documents.values().stream()
					.filter(d -> counted.contains(d.parentFolderIndex) && within(d.creationDateTime, dates))
					.collect(Collectors.groupingBy(d -> dataClassName(cabinet, d.dataDefIndex), java.util.TreeMap::new, Collectors.counting()));
			for (Map.Entry<String, Long> count : byClass.entrySet())
				table.add(folder.name, FolderOptions.path(cabinet, folder), count.getKey(), count.getValue());
		}
		return table;
	}

	/** The documents of the folders in scope that have no data class. */
	static Table documentsWithoutDataClass(Request in, Cabinet cabinet) throws ServerError
	{
		Table table = new Table("Document Name", "Folder Path", "Owner", "Created On");
		for (Folder folder : scope(in, cabinet).keySet())
			for (Document d : cabinet.documents.values())
				if (d.parentFolderIndex == folder.index && d.dataDefIndex == 0)
					table.add(d.name, FolderOptions.path(cabinet, folder), userName(cabinet, d.owner), d.creationDateTime);
		return table;
	}

	/** Who holds rights on each folder in scope: its owner (all rights), then its ACL. */
	static Table folderAcl(Request in, Cabinet cabinet) throws ServerError
	{
		Table table = new Table("Folder Name", "User or Group", "Type", "Rights");
		for (Folder folder : scope(in, cabinet).keySet())
		{
			table.add(folder.name, FolderOptions.ownerName(cabinet, folder), "Owner", Cabinet.ALL_RIGHTS);
			for (AclEntry entry : cabinet.acl("F", folder.index))
				table.add(folder.name, holderName(cabinet, entry), "G".equals(entry.userGroupType) ? "Group" : "User", entry.rights);
		}
		return table;
	}

	/** Each data class with its ACL as "name (User|Group): rights" entries. */
	static Table dataClassAcl(Cabinet cabinet)
	{
		Table table = new Table("Data Class", "Rights");
		for (DataClass dataClass : cabinet.dataClasses.values())
			table.add(dataClass.name, cabinet.acl("T", dataClass.index).stream()
					.map(e -> holderName(cabinet, e) + " (" + ("G".equals(e.userGroupType) ? "Group" : "User") + "): " + e.rights)
					.collect(Collectors.joining("; ")));
		return table;
	}

	static String holderName(Cabinet cabinet, AclEntry entry)
	{
		if ("G".equals(entry.userGroupType))
		{
			Group group = cabinet.groups.get(entry.userGroupIndex);
			return group == null ? "" : group.name;
		}
		return userName(cabinet, entry.userGroupIndex);
	}

	// ---- users ----

	/** One login: {user index, login time, logout time or "", end of the session}. */
	static List<String[]> logins(Cabinet cabinet)
	{
		List<String[]> logins = new ArrayList<>();
		List<AuditEntry> audit = cabinet.audit;
		for (int i = 0; i < audit.size(); i++)
		{
			AuditEntry login = audit.get(i);
			if (!"101".equals(login.actionId))
				continue;
			String logout = "", end = Cabinet.now();
			for (int j = i + 1; j < audit.size(); j++)
			{
				AuditEntry next = audit.get(j);
				if (next.userIndex == login.userIndex && ("101".equals(next.actionId) || "102".equals(next.actionId)))
				{
					logout = "102".equals(next.actionId) ? next.dateTime : "";
					end = next.dateTime;
					break;
				}
			}
			logins.add(new String[] { String.valueOf(login.userIndex), login.dateTime, logout, end });
		}
		return logins;
	}

	static Table loginInfo(Cabinet cabinet, String[] dates)
	{
		Table table = new Table("User Name", "Login Time", "Logout Time");
		for (String[] login : logins(cabinet))
			if (within(login[1], dates))
				table.add(userName(cabinet, Integer.parseInt(login[0])), login[1], login[2]);
		return table;
	}

	/** The indexes of a list ("1,2", "1#2"); empty gives all. */
	static List<Integer> indexes(String list, Set<Integer> all, int status, String message) throws ServerError
	{
		if (list == null || list.trim().isEmpty() || "null".equalsIgnoreCase(list.trim()))
			return new ArrayList<>(all);
		List<Integer> indexes = new ArrayList<>();
		for (String index : list.trim().split("[,#;\\s]+"))
		{
			if (!index.matches("\\d{1,9}") || !all.contains(Integer.valueOf(index)))
				throw new ServerError(status, message);
			indexes.add(Integer.valueOf(index));
		}
		return indexes;
	}

	/** The users of the groups of GroupIndexList, all users when it is empty. */
	static List<User> users(Request in, Cabinet cabinet) throws ServerError
	{
		String list = in.val("GroupIndexList", "");
		if (list.trim().isEmpty())
			return new ArrayList<>(cabinet.users.values());
		Set<Integer> members = new java.util.TreeSet<>();
		for (int index : indexes(list, cabinet.groups.keySet(), -50016, "Group does not exist."))
			members.addAll(cabinet.groups.get(index).members);
		List<User> users = new ArrayList<>();
		for (int index : members)
			users.add(cabinet.users.get(index));
		return users;
	}

	static String groupsOf(Cabinet cabinet, User user)
	{
		return cabinet.groups.values().stream().filter(g -> g.members.contains(user.index)).map(g -> g.name)
				.collect(Collectors.joining("; "));
	}

	static String rolesOf(Cabinet cabinet, String type, int index)
	{
		return cabinet.groupRoles.values().stream().filter(r -> r.objectType.equals(type) && r.objectIndex == index)
				.map(r -> cabinet.roles.get(r.roleIndex).name).collect(Collectors.joining("; "));
	}

	static long loginCount(Cabinet cabinet, User user, String[] dates)
	{
		return logins(cabinet).stream().filter(l -> l[0].equals(String.valueOf(user.index)) && within(l[1], dates)).count();
	}

	/** The users with their details and their logins in the range. */
	static Table userListing(Request in, Cabinet cabinet, String[] dates) throws ServerError
	{
		Table table = new Table("User Name", "Personal Name", "Family Name", "Mail Id", "Created On", "Groups", "Roles",
				"Privileges", "Alive", "Locked", "Last Login Time", "Last Login Failure Time", "Failed Attempts", "Logins");
		for (User u : users(in, cabinet))
			table.add(u.name, u.personalName, u.familyName, u.mailId, u.creationDateTime, groupsOf(cabinet, u),
					rolesOf(cabinet, "U", u.index), u.privileges, u.alive ? "Yes" : "No", u.locked ? "Yes" : "No",
					u.lastLoginTime, u.lastLoginFailureTime, u.failedAttempts, loginCount(cabinet, u, dates));
		return table;
	}

	static Table groupPrivileges(Request in, Cabinet cabinet) throws ServerError
	{
		Table table = new Table("Group Name", "Privileges", "Roles", "Members");
		for (int index : indexes(in.val("GroupIndexList", ""), cabinet.groups.keySet(), -50016, "Group does not exist."))
		{
			Group group = cabinet.groups.get(index);
			table.add(group.name, group.privileges, rolesOf(cabinet, "G", group.index),
					group.members.stream().map(m -> userName(cabinet, m)).collect(Collectors.joining("; ")));
		}
		return table;
	}

	/** The users who did not log in during the range. */
	static Table dormantUsers(Request in, Cabinet cabinet, String[] dates) throws ServerError
	{
		Table table = new Table("User Name", "Personal Name", "Family Name", "Mail Id", "Groups", "Last Login Time", "Alive", "Locked");
		for (User u : users(in, cabinet))
			if (loginCount(cabinet, u, dates) == 0)
				table.add(u.name, u.personalName, u.familyName, u.mailId, groupsOf(cabinet, u), u.lastLoginTime,
						u.alive ? "Yes" : "No", u.locked ? "Yes" : "No");
		return table;
	}

	/** Each wrong password given in the range. */
	static Table failedLogins(Request in, Cabinet cabinet, String[] dates) throws ServerError
	{
		Table table = new Table("User Name", "Mail Id", "Failure Time", "Locked");
		for (User u : users(in, cabinet))
			for (String failure : u.loginFailures)
				if (within(failure, dates))
					table.add(u.name, u.mailId, failure, u.locked ? "Yes" : "No");
		return table;
	}

	/**
	 * The access log as a workbook: row 1 the title, row 2 the criteria heading, then the criteria
	 * (InputRowsCount - 1 rows of name and value), the column headers and the rows, whose last
	 * column is hours. GRP: per group of GroupIndexList and member, the logins and hours; USR:
	 * each login of the users of UserIndexList. Empty lists mean all groups or users.
	 */
	static String accessLogReport(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		String[] dates = range(in, "DateFrom", "DateTo");
		boolean byGroup = "GRP".equalsIgnoreCase(in.val("ReportType", "").trim());
		if (!byGroup && !"USR".equalsIgnoreCase(in.val("ReportType", "").trim()))
			throw new ServerError(INVALID, "Invalid parameters.");
		List<String[]> logins = new ArrayList<>();
		for (String[] login : logins(cabinet))
			if (within(login[1], dates))
				logins.add(login);
		List<List<Object>> rows = new ArrayList<>();
		rows.add(null);
		rows.add(Arrays.asList(byGroup ? "User_Access_Summary_Report" : "User_Access_Detail_Report"));
		rows.add(Arrays.asList("Criteria"));
		rows.add(Arrays.asList("Date From", in.val("DateFrom", "")));
		rows.add(Arrays.asList("Date To", in.val("DateTo", "")));
		List<String> columns;
		List<List<Object>> data = new ArrayList<>();
		if (byGroup)
		{
			List<Integer> groups = indexes(in.val("GroupIndexList"), cabinet.groups.keySet(), -50016, "Group does not exist.");
			rows.add(Arrays.asList("Groups", groups.stream().map(g -> cabinet.groups.get(g).name).collect(Collectors.joining("; "))));
			columns = Arrays.asList("Group Name", "User Name", "Logins", "Hours");
			for (int index : groups)
				for (int member : cabinet.groups.get(index).members)
				{
					List<String[]> own = logins.stream().filter(l -> l[0].equals(String.valueOf(member))).collect(Collectors.toList());
					data.add(Arrays.asList(cabinet.groups.get(index).name, userName(cabinet, member), own.size(),
							own.stream().mapToDouble(ReportOptions::hours).sum()));
				}
		}
		else
		{
			List<Integer> users = indexes(in.val("UserIndexList"), cabinet.users.keySet(), -50003, "User does not exist.");
			rows.add(Arrays.asList("Users", users.stream().map(u -> userName(cabinet, u)).collect(Collectors.joining("; "))));
			columns = Arrays.asList("User Name", "Login Time", "Logout Time", "Hours");
			for (String[] login : logins)
				if (users.contains(Integer.valueOf(login[0])))
					data.add(Arrays.asList(userName(cabinet, Integer.parseInt(login[0])), login[1], login[2], hours(login)));
		}
		int criteria = rows.size() - 3;
		rows.add(new ArrayList<>(columns));
		rows.addAll(data);
		for (List<Object> row : data)
			row.set(row.size() - 1, Math.round((Double) row.get(row.size() - 1) * 100) / 100.0);
		return new Reply().add("ReportFileName", workbook("AccessLog_", rows)).add("InputRowsCount", criteria + 1)
				.add("SummaryDataColumnCount", columns.size()).toString();
	}

	/** The hours from a login to the end of its session. */
	static double hours(String[] login)
	{
		LocalDateTime from = LocalDateTime.parse(login[1], SERVER_DATE);
		LocalDateTime to = LocalDateTime.parse(login[3], SERVER_DATE);
		return java.time.Duration.between(from, to).getSeconds() / 3600.0;
	}

	/**
	 * The requests makers have put to checkers in the range. Nothing in the cabinet raises such
	 * requests, so the report has no rows.
	 */
	static String makerCheckerReport(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		range(in, "RequestDateFrom", "RequestDateTo");
		range(in, "ActionDateFrom", "ActionDateTo");
		return new Reply().add("ReportData", "").toString();
	}
}
