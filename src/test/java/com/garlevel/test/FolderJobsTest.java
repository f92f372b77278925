/*
 * Runs the folder, search, data class, global index, keyword and pick list jobs through Client as
 * supervisor and checks their JSON replies. JSON jobs go through job() and setup calls go through
 * c.admin with XML bodies. folders builds a tree with AddMultipleFolder and finds indexes by
 * walking names with GetIdFromName, and dataClass creates a three-field class whose field ids
 * change uses to set folder values. TAG makes every top folder, class and keyword name unique to
 * one run, so repeated runs against the same cabinet do not collide.
 */
package com.garlevel.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Area 2: folders, folder search, easy search, data classes, global indexes, keywords and pick
 * lists. Every test works below folders of its own, named with this run's tag.
 */
class FolderJobsTest
{
	/**
	 * nanoTime in base 36 after a "t": for example 1000 is 27×36 + 28, giving "trs".
	 */
	private static final String TAG = "t" + Long.toString(System.nanoTime(), 36);

	private static JSONObject job(Client c, String component, Object json) throws Exception
	{
		// Accepts any object whose toString is JSON and parses the reply as one object; jobs that
		// reply with an array are called through c.component directly.
		return new JSONObject(c.component("Component.OmniDocsWeb." + component, json.toString()));
	}

	/** Creates the paths under parent and returns the index of the folder the first path ends in. */
	private static String folders(Client c, String parent, String... paths) throws Exception
	{
		// The reply is not checked; all paths are created in one call.
		job(c, "Folder.AddMultipleFolder", new JSONObject().put("ParentFolderIndex", parent).put("ArrayOfFolders", new JSONArray(paths)));
		String index = parent;
		// Resolves only the first path, one name at a time from parent: "Anc/Q/R" takes three
		// lookups. If a lookup fails, its error text becomes the parent of the next lookup.
		for (String name : paths[0].split("/"))
			index = id(c, "F", name, index);
		return index;
	}

	private static String id(Client c, String type, String name, String parent) throws Exception
	{
		// Type "F" finds a folder under ParentIndex, "X" a data class and "G" a group, as the
		// tests below use them.
		JSONObject reply = job(c, "Common.GetIdFromName", new JSONObject().put("ObjectType", type).put("ObjectName", name)
				.put("ParentIndex", parent).put("MainGroupId", "0").put("DocExt", "").put("PageNo", ""));
		// On failure returns the whole reply text, so a caller can parse its ErrorCode.
		return reply.optString("ObjectIndex", reply.toString());
	}

	/** A data class with Amount (I), City (S) and Due (D); returns its index and the three field ids. */
	private static String[] dataClass(Client c, String name) throws Exception
	{
		// The class is global (Type G), with the fields Amount, City and Due in that order.
		String reply = c.admin("NGOAddDataDefinition", "<DataDefName>" + name + "</DataDefName><Type>G</Type><Fields>"
				+ "<Field><IndexName>Amount</IndexName><IndexType>I</IndexType></Field><Field><IndexName>City</IndexName>"
				+ "<IndexType>S</IndexType></Field><Field><IndexName>Due</IndexName><IndexType>D</IndexType></Field></Fields>");
		List<String> ids = Client.tags(reply, "IndexId");
		// The IndexId tags are taken in reply order as Amount, City, Due, so index 1 is Amount, 2
		// City and 3 Due.
		return new String[] {Client.tags(reply, "DataDefIndex").get(0), ids.get(0), ids.get(1), ids.get(2)};
	}

	/** changeFolderProperty as the properties page sends it; fields are id, type, value triples. */
	private static JSONObject change(Client c, String folder, String name, String owner, String dataDefIndex, String... fields) throws Exception
	{
		JSONArray list = new JSONArray();
		// Reads fields three at a time, so a count that is not a multiple of three throws
		// ArrayIndexOutOfBoundsException; with no fields and class "0", the folder's data class is
		// removed.
		for (int i = 0; i < fields.length; i += 3)
			list.put(new JSONObject().put("IndexId", fields[i]).put("IndexType", fields[i + 1]).put("IndexValue", fields[i + 2]));
		// Comment is always "c " plus the new name, which folderProperty is later checked against.
		return job(c, "Folder.changeFolderProperty", new JSONObject().put("folderId", new JSONObject().put("folderId", folder))
				.put("datadefIndex", new JSONObject().put("DataDefIndex", dataDefIndex)).put("dataFieldsList", list)
				.put("folderDetailsObj", new JSONObject().put("FolderName", name).put("VersionFlag", "N").put("Comment", "c " + name)
						.put("Owner", owner).put("EnableFTSFlag", "N")));
	}

	private static List<String> names(JSONArray folders)
	{
		List<String> names = new ArrayList<>();
		for (int i = 0; i < folders.length(); i++)
			names.add(folders.getJSONObject(i).getString("FolderName"));
		return names;
	}

	private static JSONObject list(Client c, JSONObject request) throws Exception
	{
		return job(c, "Folder.GetFolderList", request);
	}

	@Test
	void addMultipleFolderCreatesPathsReusingExistingFolders() throws Exception
	{
		Client c = Client.supervisor();
		String top = "Add" + TAG;
		JSONObject reply = job(c, "Folder.AddMultipleFolder", new JSONObject().put("ParentFolderIndex", "0")
				.put("ArrayOfFolders", new JSONArray().put(top + "/A/B").put(top + "\\a\\C").put("/" + top + "//D")));
		assertEquals("Folder structure created Successfully", reply.getString("Success"));
		String topIndex = id(c, "F", top, "0");
		assertEquals(List.of("A", "D"), names(list(c, new JSONObject().put("FolderIndex", topIndex).put("OrderBy", "Name")).getJSONArray("FolderInfo")));
		assertEquals(List.of("B", "C"), names(list(c, new JSONObject().put("FolderIndex", id(c, "F", "A", topIndex)).put("OrderBy", "Name")).getJSONArray("FolderInfo")));
		// An unknown parent folder is refused with -50017 as a number.
		assertEquals(-50017, job(c, "Folder.AddMultipleFolder", new JSONObject().put("ParentFolderIndex", "987654")
				.put("ArrayOfFolders", new JSONArray().put("X"))).getInt("ErrorCode"));
	}

	@Test
	void getIdFromNameFindsFoldersDataClassesAndGroups() throws Exception
	{
		Client c = Client.supervisor();
		String folder = folders(c, "0", "Id" + TAG);
		// Lookup ignores case: "ID" + TAG finds the folder created as "Id" + TAG.
		assertEquals(folder, id(c, "F", "ID" + TAG, "0"));
		assertEquals(dataClass(c, "IdClass" + TAG)[0], id(c, "X", "idclass" + TAG, ""));
		assertEquals("1", id(c, "G", "Everyone", ""));
		// No folder of that name exists inside itself, so id returns the error reply, which is
		// parsed here.
		assertEquals(-50017, new JSONObject(id(c, "F", "Id" + TAG, folder)).getInt("ErrorCode"));
	}

	@Test
	void getFolderListSortsAndPagesBothWays() throws Exception
	{
		Client c = Client.supervisor();
		// Children are created in the order C, a, B, so the orders below differ from creation
		// order.
		String parent = folders(c, "0", "List" + TAG, "List" + TAG + "/C", "List" + TAG + "/a", "List" + TAG + "/B");
		String a = id(c, "F", "a", parent), b = id(c, "F", "B", parent), cc = id(c, "F", "C", parent);
		// Name order ignores case: a, B, C, two per batch.
		JSONObject byName = new JSONObject().put("FolderIndex", parent).put("OrderBy", "Name").put("SortOrder", "A").put("NoOfRecordsToFetch", "2");
		JSONObject first = list(c, byName);
		assertEquals(List.of("a", "B"), names(first.getJSONArray("FolderInfo")));
		assertEquals("3", first.getJSONObject("BatchingInfo").getString("TotalNoOfRecords"));
		// byName is copied through toString, so adding batch keys does not change the base request
		// used again at the end.
		JSONObject next = list(c, new JSONObject(byName.toString()).put("BatchOption", "Next").put("PreviousIndex", b).put("LastSortField", "B"));
		assertEquals(List.of("C"), names(next.getJSONArray("FolderInfo")));
		JSONObject prev = list(c, new JSONObject(byName.toString()).put("BatchOption", "Prev").put("PreviousIndex", cc).put("LastSortField", "C"));
		assertEquals(List.of("a", "B"), names(prev.getJSONArray("FolderInfo")));
		assertEquals(List.of("C", "B", "a"), names(list(c, new JSONObject().put("FolderIndex", parent).put("OrderBy", "Name").put("SortOrder", "D")).getJSONArray("FolderInfo")));
		// Without OrderBy the result matches creation order C, a, B.
		assertEquals(List.of("C", "a", "B"), names(list(c, new JSONObject().put("FolderIndex", parent)).getJSONArray("FolderInfo")));
		assertEquals(a, list(c, byName).getJSONArray("FolderInfo").getJSONObject(0).getString("FolderIndex"));
	}

	@Test
	void changeFolderPropertyRenamesAndSetsDataClassValues() throws Exception
	{
		Client c = Client.supervisor();
		String parent = folders(c, "0", "Change" + TAG, "Change" + TAG + "/X", "Change" + TAG + "/Y");
		String x = id(c, "F", "X", parent), y = id(c, "F", "Y", parent);
		String[] cls = dataClass(c, "ChangeClass" + TAG);
		// Sets Amount 250 and City Mumbai; Due is left out.
		assertEquals("propertioes changed succesffulyy", change(c, x, "X2", "supervisor", cls[0], cls[1], "I", "250", cls[2], "S", "Mumbai").getString("Success"));
		JSONObject property = job(c, "Folder.folderProperty", new JSONObject().put("FolderIndex", x));
		assertEquals("X2", property.getJSONObject("folderDetailsObj").getString("FolderName"));
		assertEquals("c X2", property.getJSONObject("folderDetailsObj").getString("Comment"));
		assertEquals("ChangeClass" + TAG, property.getJSONObject("folderDetailsObj").getString("DataDefName"));
		assertEquals("250", property.getJSONArray("dataDefFields").getJSONObject(0).getString("IndexValue"));
		// "x2" differs from X2 only in case and is refused with -50124.
		assertEquals(-50124, change(c, y, "x2", "supervisor", "0").getInt("ErrorCode"));
		assertEquals(-50003, change(c, y, "Y", "nobody", "0").getInt("ErrorCode"));
		// Class "0" with no fields removes the data class, so the folder then shows "None" and no
		// fields.
		change(c, x, "X2", "supervisor", "0");
		property = job(c, "Folder.folderProperty", new JSONObject().put("FolderIndex", x));
		assertEquals("None", property.getJSONObject("folderDetailsObj").getString("DataDefName"));
		assertEquals(0, property.getJSONArray("dataDefFields").length());
	}

	@Test
	void folderPropertyGivesCountsPathDatesAndFields() throws Exception
	{
		Client c = Client.supervisor();
		// folders returns the index of "Prop" + TAG, and Q is then looked up inside it; Q has two
		// subfolders, R and S.
		String folder = id(c, "F", "Q", folders(c, "0", "Prop" + TAG, "Prop" + TAG + "/Q/R", "Prop" + TAG + "/Q/S"));
		String[] cls = dataClass(c, "PropClass" + TAG);
		// A pick list on City makes field 1 report ValueExist Y.
		c.admin("NGOAddPickList", "<DataDefIndex>" + cls[0] + "</DataDefIndex><DataFieldIndex>" + cls[2] + "</DataFieldIndex><Fields><FieldValue>Pune</FieldValue></Fields>");
		change(c, folder, "Q", "supervisor", cls[0], cls[3], "D", "2024-03-31");
		JSONObject property = job(c, "Folder.folderProperty", new JSONObject().put("FolderIndex", folder));
		JSONObject details = property.getJSONObject("folderDetailsObj");
		// The path excludes the folder itself: for Q it is just its parent "Prop" + TAG.
		assertEquals("Prop" + TAG, details.getString("FolderPath"));
		assertEquals("2", details.getString("NoOfSubFolders"));
		assertTrue(details.getString("CreationDateTime").matches("\\d\\d/\\d\\d/\\d{4}"), details.toString());
		JSONArray fields = property.getJSONArray("dataDefFields");
		assertEquals("Y", fields.getJSONObject(1).getString("ValueExist"));
		// Sent as 2024-03-31, the date is expected back as 31/03/2024.
		assertEquals("31/03/2024", fields.getJSONObject(2).getString("IndexValue"));
		assertEquals(-50017, job(c, "Folder.folderProperty", new JSONObject().put("FolderIndex", "987654")).getInt("ErrorCode"));
	}

	@Test
	void getAncesstorListGivesTheLocation() throws Exception
	{
		Client c = Client.supervisor();
		String r = folders(c, "0", "Anc" + TAG + "/Q/R");
		// The same request object is reused; each put replaces ParentFolderIndex.
		JSONObject request = new JSONObject().put("OwnerIndex", "1");
		assertEquals("Anc" + TAG + "/Q/R", job(c, "Document.GetAncesstorList", request.put("ParentFolderIndex", r)).getString("Location"));
		assertEquals("Trash", job(c, "Document.GetAncesstorList", request.put("ParentFolderIndex", c.session.getString("UserTrash"))).getString("Location"));
		assertEquals("Inbox", job(c, "Document.GetAncesstorList", request.put("ParentFolderIndex", c.session.getString("UserInbox"))).getString("Location"));
	}

	@Test
	void copyFoldersCopiesTheTreeWithItsValues() throws Exception
	{
		Client c = Client.supervisor();
		String top = folders(c, "0", "Copy" + TAG, "Copy" + TAG + "/Src/Sub", "Copy" + TAG + "/Dst");
		String src = id(c, "F", "Src", top), dst = id(c, "F", "Dst", top);
		String[] cls = dataClass(c, "CopyClass" + TAG);
		change(c, src, "Src", "supervisor", cls[0], cls[1], "I", "7");
		// Copies Src, with Sub and Src's value Amount 7, into Dst, naming top as the folder Src is
		// taken from.
		JSONObject reply = job(c, "Folder.CopyFolders", new JSONObject().put("CopyFolders", new JSONObject().put("FolderId", src).put("toId", dst).put("parentId", top)));
		assertEquals("0", reply.getString("Status"));
		String copy = id(c, "F", "Src", dst);
		assertTrue(id(c, "F", "Sub", copy).matches("\\d+"));
		assertEquals("7", job(c, "Folder.folderProperty", new JSONObject().put("FolderIndex", copy)).getJSONArray("dataDefFields").getJSONObject(0).getString("IndexValue"));
		// into its own subfolder, then a name Dst already holds: both fail, the first code is reported
		reply = job(c, "Folder.CopyFolders", new JSONObject().put("CopyFolders", new JSONObject().put("FolderId", top + "#" + src).put("toId", dst).put("parentId", "0#" + top)));
		assertEquals(0, reply.getInt("success"));
		assertEquals(2, reply.getInt("failure"));
		assertEquals("-50019", reply.getString("Status"));
		// two copies made, then a folder without its parent: the reply is no success
		JSONObject copy3 = new JSONObject().put("FolderId", src + "#" + dst + "#" + src).put("toId", folders(c, top, "Dst2")).put("parentId", top + "#" + top);
		reply = job(c, "Folder.CopyFolders", new JSONObject().put("CopyFolders", copy3));
		assertTrue(reply.getString("Status").startsWith("Error:"), reply.toString());
	}

	@Test
	void moveFolderMovesAndRefusesATakenName() throws Exception
	{
		Client c = Client.supervisor();
		String top = folders(c, "0", "Move" + TAG, "Move" + TAG + "/A/X", "Move" + TAG + "/B/X", "Move" + TAG + "/B/Y", "Move" + TAG + "/C");
		String a = id(c, "F", "A", top), b = id(c, "F", "B", top), to = id(c, "F", "C", top);
		String ax = id(c, "F", "X", a), bx = id(c, "F", "X", b);
		// fromId lists "index,name" pairs joined by '#'; parentId is the folder they leave.
		JSONObject move = new JSONObject().put("toId", to).put("parentId", a).put("fromId", ax + ",X");
		assertEquals("0", job(c, "Folder.moveFolder", new JSONObject().put("MoveFolder", move)).getString("Status"));
		// The moved folder keeps its index in its new parent.
		assertEquals(ax, id(c, "F", "X", to));
		String refused = job(c, "Folder.moveFolder", new JSONObject().put("MoveFolder", move.put("fromId", bx + ",X").put("parentId", b))).getString("Status");
		assertTrue(refused.startsWith("Error:") && refused.contains("already exists"), refused);
		assertEquals(bx, id(c, "F", "X", b));
		// a later entry that moves does not hide the refused one
		refused = job(c, "Folder.moveFolder", new JSONObject().put("MoveFolder", move.put("fromId", bx + ",X#" + id(c, "F", "Y", b) + ",Y"))).getString("Status");
		assertTrue(refused.startsWith("Error:"), refused);
	}

	@Test
	void deleteFolderMovesFoldersIntoTheUsersTrash() throws Exception
	{
		Client c = Client.supervisor();
		String top = folders(c, "0", "Del" + TAG, "Del" + TAG + "/A", "Del" + TAG + "/B");
		String a = id(c, "F", "A", top), b = id(c, "F", "B", top);
		// fromId joins indexes with '#'; every folder listed leaves top.
		JSONObject delete = new JSONObject().put("fromId", a + "#" + b).put("parentId", top);
		assertEquals("0", job(c, "Folder.deleteFolder", new JSONObject().put("DeleteFolder", delete)).getString("Status"));
		assertEquals(0, list(c, new JSONObject().put("FolderIndex", top)).getJSONArray("FolderInfo").length());
		String trash = c.session.getString("UserTrash");
		assertEquals(a, id(c, "F", "A", trash));
		// the Trash folder may hold a second folder of the same name
		String again = folders(c, top, "A");
		assertEquals("0", job(c, "Folder.deleteFolder", new JSONObject().put("DeleteFolder", delete.put("fromId", again))).getString("Status"));
		// Here the code comes back as a string in Status.
		assertEquals("-50017", job(c, "Folder.deleteFolder", new JSONObject().put("DeleteFolder", delete.put("fromId", "987654"))).getString("Status"));
		// two moves made, then a folder without its parent: the reply is no success
		String e = folders(c, top, "E", "F", "G");
		// Three folders but two parents, so the third has none.
		delete.put("fromId", e + "#" + id(c, "F", "F", top) + "#" + id(c, "F", "G", top)).put("parentId", top + "#" + top);
		String status = job(c, "Folder.deleteFolder", new JSONObject().put("DeleteFolder", delete)).getString("Status");
		assertTrue(status.startsWith("Error:"), status);
	}

	/** SearchFolder's parameters for a search in folder with the data class and its criteria records. */
	private static JSONObject search(String folder, String name, String dataClass, String criteria) throws Exception
	{
		// Fixed settings: orderBy "2", ascending, first batch, ten per batch, sortOnDDTField N;
		// the tests change these where they need to.
		return new JSONObject().put("Parameters", new JSONObject().put("folderIndex", folder).put("folderName", name)
				.put("ownerName", "").put("creationDate", "").put("modifiedDate", "").put("orderBy", "2").put("sortOrder", "A")
				.put("currentBatch", "1").put("from", "search").put("dataClassName", dataClass).put("dataClassFields", criteria)
				.put("sortOnDDTField", "N").put("noOfRecordsToFetch", "10"));
	}

	private static String criterion(String field, String type, String operator, String value, String join)
	{
		return String.join("\u0017", "f", field, type, "0", operator, value, join);
	}

	private static List<String> found(Client c, JSONObject request) throws Exception
	{
		// Without FolderInfo, returns a single name holding the whole reply text, so a failing
		// assertion shows the server's answer.
		JSONObject reply = job(c, "Search.SearchFolder", request);
		return names(reply.has("FolderInfo") ? reply.getJSONArray("FolderInfo") : new JSONArray().put(new JSONObject().put("FolderName", reply.toString())));
	}

	/** Three folders of a new data class and one without, below a new folder: {folder, class#index, amount, city, due}. */
	private static String[] invoices(Client c, String top) throws Exception
	{
		// Note gets no data class, so a search on the class never finds it.
		String folder = folders(c, "0", top, top + "/Inv1", top + "/Inv2", top + "/Inv3", top + "/Note");
		String[] cls = dataClass(c, top + "Class");
		// Inv1: Amount 250, Mumbai, 2024-03-31; Inv2: 90, Delhi, 2024-05-10; Inv3: 120, Madrid, no
		// date.
		change(c, id(c, "F", "Inv1", folder), "Inv1", "supervisor", cls[0], cls[1], "I", "250", cls[2], "S", "Mumbai", cls[3], "D", "2024-03-31");
		change(c, id(c, "F", "Inv2", folder), "Inv2", "supervisor", cls[0], cls[1], "I", "90", cls[2], "S", "Delhi", cls[3], "D", "2024-05-10");
		change(c, id(c, "F", "Inv3", folder), "Inv3", "supervisor", cls[0], cls[1], "I", "120", cls[2], "S", "Madrid");
		// The class is passed as "name#index", as dataClassName expects.
		return new String[] {folder, top + "Class#" + cls[0], cls[1], cls[2], cls[3]};
	}

	@Test
	void searchFolderAppliesNamesAndFieldCriteria() throws Exception
	{
		Client c = Client.supervisor();
		String[] s = invoices(c, "Search" + TAG);
		assertEquals(List.of("Inv1", "Inv2", "Inv3"), found(c, search(s[0], "inv*", "", "")));
		// Amount > 100 matches 250 and 120: Inv1 and Inv3.
		assertEquals(List.of("Inv1", "Inv3"), found(c, search(s[0], "", s[1], criterion(s[2], "I", "GreaterThan", "100", "AND"))));
		// "d" matches Delhi and Madrid regardless of case, but not Mumbai.
		assertEquals(List.of("Inv2", "Inv3"), found(c, search(s[0], "", s[1], criterion(s[3], "S", "contains", "d", "AND"))));
		// AND binds before OR: Amount = 90 OR (City = Madrid AND Amount > 100)
		assertEquals(List.of("Inv2", "Inv3"), found(c, search(s[0], "", s[1], criterion(s[2], "I", "equals", "90", "OR") + "\u0018"
				+ criterion(s[3], "S", "equals", "madrid", "AND") + "\u0018" + criterion(s[2], "I", "gt", "100", "AND"))));
		// Only Inv1's date, 31/03/2024, falls in March to April; Inv3 has no date.
		assertEquals(List.of("Inv1"), found(c, search(s[0], "", s[1], criterion(s[4], "D", "bt", "01/03/2024\u001630/04/2024", "AND"))));
		JSONObject refused = job(c, "Search.SearchFolder", search(s[0], "", s[1], criterion(s[3], "S", "approx", "d", "AND")));
		assertEquals("Invalid parameters.", refused.getString("OperationError"));
	}

	@Test
	void searchFolderSortsOnAFieldAndPagesWithFieldsPerFolder() throws Exception
	{
		Client c = Client.supervisor();
		String[] s = invoices(c, "Sort" + TAG);
		JSONObject request = search(s[0], "", s[1], "");
		request.getJSONObject("Parameters").put("sortOnDDTField", "Y").put("orderBy", s[2]).put("sortOrder", "D");
		JSONObject reply = job(c, "Search.SearchFolder", request);
		// Amount descending: 250, 120, 90 gives Inv1, Inv3, Inv2.
		assertEquals(List.of("Inv1", "Inv3", "Inv2"), names(reply.getJSONArray("FolderInfo")));
		for (int i = 0; i < 3; i++)
			assertEquals(3, reply.getJSONArray("FolderInfo").getJSONObject(i).getInt("NoOfFields"));
		// Field 2 is Due, shown with a zero time.
		assertEquals("31/03/2024 00:00:00", reply.getJSONArray("FolderInfo").getJSONObject(0).getJSONArray("FieldArray").getJSONObject(2).getString("FieldValue"));
		// Batch 2 of size 2 holds only the third folder, Inv2.
		request.getJSONObject("Parameters").put("noOfRecordsToFetch", "2").put("currentBatch", "2");
		reply = job(c, "Search.SearchFolder", request);
		assertEquals(List.of("Inv2"), names(reply.getJSONArray("FolderInfo")));
		assertEquals("3", reply.getJSONObject("BatchingInfo").getString("TotalNoOfRecords"));
	}

	@Test
	void globalIndexListFiltersByType() throws Exception
	{
		Client c = Client.supervisor();
		c.admin("NGOAddGlobalIndex", "<IndexName>PAN" + TAG + "</IndexName><IndexType>S</IndexType>");
		// Ledger is an integer index marked secure; its IndexId is kept for the pick list and the
		// checks.
		String ledger = Client.tags(c.admin("NGOAddGlobalIndex", "<IndexName>Ledger" + TAG + "</IndexName><IndexType>I</IndexType><FieldSecureFlag>Y</FieldSecureFlag>"), "IndexId").get(0);
		c.admin("NGOAddPickList", "<DataFieldIndex>" + ledger + "</DataFieldIndex><Fields><FieldValue>10</FieldValue></Fields>");
		String all = c.component("Component.OmniDocsWeb.GlobalIndex.GlobalIndexList", "{}");
		assertTrue(all.contains("\"GIName\":\"PAN" + TAG + "\"") && all.contains("\"GIName\":\"Ledger" + TAG + "\""), all);
		JSONArray integers = new JSONArray(c.component("Component.OmniDocsWeb.GlobalIndex.GlobalIndexList", "{\"IndexType\":\"I\"}"));
		for (int i = 0; i < integers.length(); i++)
			assertEquals("I", integers.getJSONObject(i).getString("GIType"));
		// Relies on the newest integer index, Ledger, coming last in the filtered list.
		JSONObject mine = integers.getJSONObject(integers.length() - 1);
		assertEquals(List.of(ledger, "Y", "Y"), List.of(mine.getString("GIId"), mine.getString("Pickable"), mine.getString("Secure")));
	}

	@Test
	void keywordsMatchQueryAndFlagAndPageBackwards() throws Exception
	{
		Client c = Client.supervisor();
		List<String> indexes = new ArrayList<>();
		for (String keyword : List.of("alpha", "beta", "gamma"))
			indexes.add(Client.tags(c.admin("NGOAddKeyword", "<KeywordValue>" + TAG + keyword + "</KeywordValue><AuthorizationFlag>"
					+ (keyword.equals("beta") ? "N" : "Y") + "</AuthorizationFlag>"), "KeywordIndex").get(0));
		// Parameters go in the query string of requestCall, with an empty JSON body.
		String call = "Component.OmniDocsWeb.Keyword.Keywords&QueryOnName=" + TAG;
		assertEquals(3, new JSONArray(c.component(call, "{}")).length());
		assertEquals(TAG + "beta", new JSONArray(c.component(call + "&AuthorizationFlag=N", "{}")).getJSONObject(0).getString("KeywordValue"));
		// Going back from gamma yields beta then alpha, in descending order.
		JSONArray previous = new JSONArray(c.component(call + "&BatchOption=Prev&PrevIndex=" + indexes.get(2) + "&LastSortFld=" + TAG + "gamma", "{}"));
		assertEquals(List.of(indexes.get(1), indexes.get(0)), List.of(previous.getJSONObject(0).getString("KeywordIndex"), previous.getJSONObject(1).getString("KeywordIndex")));
		// A non-numeric PrevIndex is refused with -50011.
		assertEquals(-50011, new JSONObject(c.component(call + "&PrevIndex=x", "{}")).getInt("ErrorCode"));
	}

	@Test
	void fetchPickListValuesPagesSortedValuesByPrefix() throws Exception
	{
		Client c = Client.supervisor();
		String[] cls = dataClass(c, "Pick" + TAG);
		c.admin("NGOAddPickList", "<DataDefIndex>" + cls[0] + "</DataDefIndex><DataFieldIndex>" + cls[2] + "</DataFieldIndex><Fields>"
				+ "<FieldValue>Mumbai</FieldValue><FieldValue>Madrid</FieldValue><FieldValue>Delhi</FieldValue><FieldValue>Munich</FieldValue></Fields>");
		JSONObject request = new JSONObject().put("datadefIndex", cls[0]).put("dataFieldIndex", cls[2]).put("objectType", "F")
				.put("startFrom", "1").put("noOfRecords", "10").put("prefixString", "mu");
		JSONObject reply = job(c, "DataClass.fetchPickListValues", request);
		assertEquals("[{\"FieldValue\":\"Mumbai\"},{\"FieldValue\":\"Munich\"}]", reply.getJSONArray("pickList").toString());
		// No prefix: sorted Delhi, Madrid, Mumbai, Munich; starting at 2 and taking 2 gives Madrid
		// and Mumbai, out of 4.
		reply = job(c, "DataClass.fetchPickListValues", request.put("prefixString", "").put("startFrom", "2").put("noOfRecords", "2"));
		assertEquals("[{\"FieldValue\":\"Madrid\"},{\"FieldValue\":\"Mumbai\"}]", reply.getJSONArray("pickList").toString());
		assertEquals("4", reply.getString("TotalNoOfRecords"));
		assertEquals(-50017, job(c, "DataClass.fetchPickListValues", request.put("dataFieldIndex", "987654")).getInt("ErrorCode"));
	}

	private static JSONObject easySearch(Client c, String userDbId, String words, String field, String from, String size, String facets) throws Exception
	{
		// Fixed cabinet "dmscab"; results are sorted by name, descending.
		JSONObject request = new JSONObject().put("cabinetName", "dmscab").put("UserDBId", userDbId).put("searchstr", words)
				.put("searchfield", field).put("searchfrom", from).put("sortCriteria", "name").put("sortorder", "D").put("searchType", "")
				.put("batchSize", size).put("searchIndex", "").put("type", "").put("dataDefFacets", facets).put("globalFacets", "")
				.put("objType", "");
		return new JSONObject(c.post("/servlet/ElasticSearchServlet?" + c.uid(), request.toString()).body());
	}

	private static List<String> sources(JSONObject reply)
	{
		List<String> names = new ArrayList<>();
		for (int i = 0; i < reply.getJSONArray("document").length(); i++)
			names.add(reply.getJSONArray("document").getJSONObject(i).getJSONObject("DocumentSource").getString("name"));
		return names;
	}

	@Test
	void elasticSearchFindsWordsInNamesAndFieldsWithFacets() throws Exception
	{
		Client c = Client.supervisor();
		// Every folder name carries w, so the search below finds only this test's folders.
		String db = c.session.getString("UserDbId"), w = TAG + "w";
		String top = folders(c, "0", "Easy" + TAG, "Easy" + TAG + "/" + w + " alpha report", "Easy" + TAG + "/" + w + " beta report",
				"Easy" + TAG + "/" + w + " gamma");
		String[] cls = dataClass(c, "Easy" + TAG);
		for (String[] value : new String[][] {{" alpha report", "M"}, {" beta report", "D"}, {" gamma", "M"}})
			change(c, id(c, "F", w + value[0], top), w + value[0], "supervisor", cls[0], cls[2], "S", value[1] + w);
		// Name descending: gamma, beta report, alpha report; a batch of 2 returns the first two.
		JSONObject reply = easySearch(c, db, w, "", "0", "2", "Easy" + TAG + ".City.P");
		assertEquals(List.of(w + " gamma", w + " beta report"), sources(reply));
		JSONObject facet = reply.getJSONObject("Facets").getJSONObject("Easy" + TAG + ".City.P");
		// Facet counts cover every match, not just the page: two M, one D.
		assertEquals(List.of(2, 1), List.of(facet.getInt("M" + w), facet.getInt("D" + w)));
		// From is where the next batch starts.
		assertEquals("2", reply.getString("From"));
		assertEquals(List.of(w + " alpha report"), sources(easySearch(c, db, w, "", "2", "2", "")));
		// Both words must match and case is ignored, so gamma drops out.
		assertEquals(List.of(w + " beta report", w + " alpha report"), sources(easySearch(c, db, "REPORT " + w, "", "0", "10", "")));
		// The City value is found when searching that field, and not when searching names.
		assertEquals(2, sources(easySearch(c, db, "m" + w, "City", "0", "10", "")).size());
		assertEquals(0, sources(easySearch(c, db, "m" + w, "name", "0", "10", "")).size());
		// A UserDBId that is not the session's is refused.
		assertEquals("Invalid session.", easySearch(c, "1", w, "", "0", "10", "").getString("SessionError"));
	}

	@Test
	void getDataDefinitionAndFieldListNamesEveryFieldOfEveryClass() throws Exception
	{
		Client c = Client.supervisor();
		String[] cls = dataClass(c, "Facet" + TAG);
		c.admin("NGOAddPickList", "<DataDefIndex>" + cls[0] + "</DataDefIndex><DataFieldIndex>" + cls[2] + "</DataFieldIndex><Fields><FieldValue>Pune</FieldValue></Fields>");
		String body = new JSONObject().put("cabinetName", "dmscab").put("UserDBId", c.session.getString("UserDbId")).toString();
		JSONArray list = new JSONObject(c.post("/servlet/GetDataDefinitionAndFieldList?" + c.uid(), body).body()).getJSONArray("jsonDCList");
		List<String> keys = new ArrayList<>();
		for (int i = 0; i < list.length(); i++)
			if (list.getJSONObject(i).getString("groupName").equals("Facet" + TAG))
				keys.add(list.getJSONObject(i).getString("key") + "=" + list.getJSONObject(i).getString("displayName"));
		// Keys are "class.field." plus a letter: P for City, which has a pick list, and N for the
		// others; the fields are listed in the reverse of their definition order.
		assertEquals(List.of("Facet" + TAG + ".Due.N=Due", "Facet" + TAG + ".City.P=City", "Facet" + TAG + ".Amount.N=Amount"), keys);
		// A session that does not match yields an empty list, not an error.
		assertEquals("{\"jsonDCList\":[]}", c.post("/servlet/GetDataDefinitionAndFieldList?" + c.uid(), "{\"cabinetName\":\"dmscab\",\"UserDBId\":\"1\"}").body());
	}
}
