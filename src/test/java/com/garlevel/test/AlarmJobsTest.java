/*
 * Drives the alarm and reminder components over HTTP through Client, as a logged-in browser would.
 * Each test makes a new user with user(), builds folders with folders() and documents with
 * upload(), then sets alarms or reminders and checks them through the view, count and delete
 * components. The only state shared across tests is TAG and NEXT, which keep user and folder names
 * distinct within and across runs. Alarms are triggered by calling the folder and document
 * components, so the order of calls inside a test decides which alarms are generated.
 */
package com.garlevel.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Area 6: alarms and reminders. Each test works as users of its own, on folders and documents it
 * makes through the jobs; the alarms fire on what the folder and document jobs do.
 */
class AlarmJobsTest
{
	/**
	 * Prefix for user names and for the first folder of each path, so a rerun against the same
	 * cabinet does not find objects left by an earlier run.
	 */
	private static final String TAG = "a" + Long.toString(System.nanoTime(), 36);
	/**
	 * Numbers the users of a run: the first is TAG followed by u1, the next u2, and so on.
	 */
	private static final AtomicInteger NEXT = new AtomicInteger();
	/**
	 * PAST lies before the client dates the tests pass and FUTURE after all of them, so a reminder
	 * at PAST is due and one at FUTURE is not.
	 */
	private static final String PAST = "2024-01-15 09:00:00", FUTURE = "2099-01-01 09:00:00";

	/** A new user, added as the admin page adds one, logged in. */
	private static Client user() throws Exception
	{
		// The supervisor's session adds the user with the same NGOAddUser XML the admin page
		// sends; its UserDbId and OD_UID token go into the request.
		Client admin = Client.supervisor();
		String name = TAG + "u" + NEXT.incrementAndGet();
		String xml = "<NGOAddUser_Input><Option>NGOAddUser</Option><CabinetName>dmscab</CabinetName><UserDBId>" + admin.session.getString("UserDbId")
				+ "</UserDBId><UserName>" + name + "</UserName><Password>pw</Password></NGOAddUser_Input>";
		// The reply is not checked: if the add fails, the login below keeps no session and the put
		// on session throws.
		admin.postForm("/servlet/GenericCallBroker?" + admin.uid(), "JTSIp=127.0.0.1&JTSPort=3333&InputXML=" + Client.enc(xml));
		Client c = new Client();
		c.login(name, "pw");
		// The name is stored alongside the login details so tests can compare ObjectUser and
		// Owner, and can log the same user in again.
		c.session.put("UserName", name);
		return c;
	}

	private static String index(Client c)
	{
		// The logged-in user's index is the user field of alarm and reminder entries and the
		// target of user notifications.
		return c.session.get("UserIndex").toString();
	}

	private static String job(Client c, String component, Object json) throws Exception
	{
		// Prefixes the component name and returns the raw reply body, which callers parse as a
		// JSON object or array as the component requires.
		return c.component("Component.OmniDocsWeb." + component, json.toString());
	}

	private static String id(Client c, String type, String name, String parent) throws Exception
	{
		// Looks up an object's index by type (F for a folder, D for a document), name and parent
		// index; getString throws if the reply carries no ObjectIndex.
		return new JSONObject(job(c, "Common.GetIdFromName", new JSONObject().put("ObjectType", type).put("ObjectName", name)
				.put("ParentIndex", parent).put("MainGroupId", "0").put("DocExt", "").put("PageNo", ""))).getString("ObjectIndex");
	}

	/** Makes the folder path under the root; returns the index of each folder on it. */
	private static String[] folders(Client c, String path) throws Exception
	{
		// One path string with slashes makes the whole chain of folders under the root, index 0.
		job(c, "Folder.AddMultipleFolder", new JSONObject().put("ParentFolderIndex", "0").put("ArrayOfFolders", new JSONArray().put(TAG + path)));
		// Only the first segment carries TAG. For example, Watched/Sub gives TAG+Watched, looked
		// up under the root, then Sub, looked up under the first folder's index.
		String[] names = (TAG + path).split("/");
		String[] ids = new String[names.length];
		for (int i = 0; i < names.length; i++)
			ids[i] = id(c, "F", names[i], i == 0 ? "0" : ids[i - 1]);
		return ids;
	}

	private static String upload(Client c, String folder, String name) throws Exception
	{
		// The upload sends a props part with no file name and a file part. The document is stored
		// as name.txt but is looked up below by the bare name with an empty extension.
		c.postMultipart("/servlet/ControllerServlet?requestCall=Component.OmniDocsWeb.UploadDocument", "props", null,
				new JSONObject().put("FolderIndex", folder).put("ImageVolumeIndex", "1").put("docName", name + ".txt"),
				"file", name + ".txt", ("text of " + name).getBytes(StandardCharsets.UTF_8));
		return id(c, "D", name, folder);
	}

	/** Alarms on folders (F) or documents (D): entries object,action,user. */
	private static String alarms(Client c, String operationType, String includeSub, String... entries) throws Exception
	{
		// Entries are joined with a bar. A null includeSub makes org.json drop the
		// IncludeSubFolders key, so document alarms are sent without it.
		return job(c, "AlarmsReminders.Alarms", new JSONObject().put("Alarms", new JSONObject().put("AlarmsData", String.join("|", entries))
				.put("OperationType", operationType).put("IncludeSubFolders", includeSub)));
	}

	/** Reminders on folders (F) or documents (D): entries user,object,date-time,comment. */
	private static String reminders(Client c, String operationType, String... entries) throws Exception
	{
		// Entries are joined with a bar. The tests expect a comment that itself holds a comma,
		// such as "plans, first", to come back whole.
		return job(c, "AlarmsReminders.Reminders", new JSONObject().put("Reminders", new JSONObject().put("RemindersData", String.join("|", entries))
				.put("OperationType", operationType)));
	}

	private static String view(Client c, String key, JSONObject request) throws Exception
	{
		// Adds AllReminders and AllAlarms to the caller's object itself, then nests it under the
		// view's key.
		return job(c, "AlarmsReminders.ViewAllAlarmsReminders", new JSONObject().put(key, request.put("AllReminders", "Y").put("AllAlarms", "Y")));
	}

	private static JSONArray generated(Client c) throws Exception
	{
		// Alarms already generated for this user, with no client date.
		return new JSONArray(view(c, "ViewGeneratedCabinetAllAlarms", new JSONObject().put("Action", "A").put("AlarmGenerated", "Y")
				.put("OperationType", "N").put("ClientDateTime", "")));
	}

	private static JSONArray setAlarms(Client c) throws Exception
	{
		// Every alarm set in the cabinet (ObjType B), whether generated or not.
		return new JSONArray(view(c, "ViewCabinetAllAlarms", new JSONObject().put("ObjType", "B").put("Action", "A").put("OperationType", "N")));
	}

	private static JSONArray notifications(Client c, String clientDate) throws Exception
	{
		// Cabinet reminder notifications for this user; an empty client date applies no cut-off.
		return new JSONArray(job(c, "AlarmsReminders.ViewAllRemindersNotificationsForCabinet", new JSONObject()
				.put("ViewAllRemindersNotificationsForCabinet", new JSONObject().put("SetForUser", "T").put("ClientDate", clientDate))));
	}

	private static int count(Client c) throws Exception
	{
		// Reads only totalAlarmsReminders; a reply without that key throws.
		return new JSONObject(job(c, "AlarmsReminders.GetGeneratedAlarmsReminderCount", "{}")).getInt("totalAlarmsReminders");
	}

	private static List<String> values(JSONArray items, String key)
	{
		List<String> values = new ArrayList<>();
		for (int i = 0; i < items.length(); i++)
			values.add(items.getJSONObject(i).getString(key));
		return values;
	}

	@Test
	void alarmsAreSetOnFoldersAndDocuments() throws Exception
	{
		Client ann = user();
		String folder = folders(ann, "Set")[0], doc = upload(ann, folder, "Set doc"), me = index(ann);
		// Two alarms on one folder, for actions P and M, without its subfolders.
		assertEquals("{\"Success\":\"Alarms have set successfully\"}", alarms(ann, "F", "N", folder + ",P," + me, folder + ",M," + me));
		assertEquals("{\"Success\":\"Alarms have set successfully\"}", alarms(ann, "D", null, doc + ",D," + me));
		// An entry of just 0 is accepted and sets nothing: the total of three at the end is P and
		// M on the folder plus D on the document.
		assertEquals("{\"Success\":\"Alarms have set successfully\"}", alarms(ann, "D", null, "0"));
		JSONArray onFolder = new JSONArray(view(ann, "ViewAllAlarms", new JSONObject().put("ObjIndex", folder).put("ObjType", "F").put("Action", "A").put("OperationType", "F")));
		// The view returns M before P, although P was sent first.
		assertEquals(List.of("M", "P"), values(onFolder, "AlarmActionType"));
		assertEquals(TAG + "Set", onFolder.getJSONObject(0).getString("ObjectName"));
		assertEquals(ann.session.getString("UserName"), onFolder.getJSONObject(0).getString("ObjectUser"));
		// one entry on a document that does not exist: the request is refused whole
		assertEquals("{\"Status\":\"Error:\"}", alarms(ann, "D", null, doc + ",C," + me, "99999,D," + me));
		// Three, so the refused request left nothing behind, not even its valid C entry on the
		// existing document.
		assertEquals(3, setAlarms(ann).length());
	}

	@Test
	void theWatchedActionOfTheOtherJobsGeneratesAlarms() throws Exception
	{
		Client ann = user();
		String me = index(ann);
		// Each two-level path yields two indexes: index 0 is the outer folder and index 1 is its
		// subfolder.
		String[] watched = folders(ann, "Watched/Sub"), plain = folders(ann, "Plain/Other");
		String target = folders(ann, "Target")[0], doc = upload(ann, watched[0], "Watched doc");
		// Watched is watched with its subfolders for M and A, Plain only for M on itself, and the
		// document for D.
		alarms(ann, "F", "Y", watched[0] + ",M," + me, watched[0] + ",A," + me);
		alarms(ann, "F", "N", plain[0] + ",M," + me);
		alarms(ann, "D", null, doc + ",D," + me);
		// Setting alarms generates none.
		assertEquals(0, generated(ann).length());
		// moving the subfolders: only the one under the folder watched with its subfolders counts
		job(ann, "Folder.moveFolder", new JSONObject().put("MoveFolder", new JSONObject().put("fromId", watched[1] + ",Sub").put("toId", target).put("parentId", watched[0])));
		job(ann, "Folder.moveFolder", new JSONObject().put("MoveFolder", new JSONObject().put("fromId", plain[1] + ",Other").put("toId", target).put("parentId", plain[0])));
		// a copy is not a deletion; the upload adds a document; the delete moves it into the Trash
		job(ann, "Document.CopyDocument", new JSONObject().put("CopyDocument", new JSONObject().put("documentId", doc).put("toId", target).put("parentId", watched[0])));
		upload(ann, watched[0], "Second doc");
		job(ann, "Document.DeleteDocument", new JSONObject().put("DeleteDocument", new JSONObject().put("documentId", doc).put("parentId", watched[0])));
		JSONArray alarms = generated(ann);
		// In order: D from the delete, A from the second upload into Watched, M from moving Sub.
		// Moving Other adds nothing because Plain's alarm excludes subfolders, and the copy adds
		// nothing because no alarm watches copies.
		assertEquals(List.of("D", "A", "M"), values(alarms, "AlarmActionType"));
		assertEquals(List.of("Watched doc", TAG + "Watched", "Sub"), values(alarms, "ObjectName"));
		// The M alarm points at the moved subfolder, not at the folder that holds the alarm.
		assertEquals(watched[1], alarms.getJSONObject(2).getString("ObjectIndex"));
	}

	@Test
	void remindersAreSetOnFoldersAndDocumentsAndArePendingFromTheirDate() throws Exception
	{
		Client ann = user();
		String me = index(ann), folder = folders(ann, "Rem")[0], doc = upload(ann, folder, "Rem doc");
		// One folder reminder is due (PAST) and one is not (FUTURE).
		assertEquals("{\"Success\":\"Reminders have set successfully\"}", reminders(ann, "F", me + "," + folder + "," + PAST + ",plans, first", me + "," + folder + "," + FUTURE + ",later"));
		assertEquals("{\"Success\":\"Reminders have set successfully\"}", reminders(ann, "D", me + "," + doc + ",2024-02-01 10:30:00,memo"));
		// A lone 0 is accepted and sets nothing.
		assertEquals("{\"Success\":\"Reminders have set successfully\"}", reminders(ann, "D", "0"));
		// An impossible calendar day refuses the request.
		assertEquals("{\"Status\":\"Error:\"}", reminders(ann, "D", me + "," + doc + ",2024-02-30 10:30:00,no such day"));
		JSONArray onFolder = new JSONArray(view(ann, "ViewAllReminders", new JSONObject().put("ObjIndex", folder).put("ObjType", "F").put("Action", "R").put("OperationType", "F")));
		// Only the reminder with the past date appears; the one at FUTURE is not listed.
		assertEquals(List.of("plans, first"), values(onFolder, "Comment"));
		assertEquals(TAG + "Rem", onFolder.getJSONObject(0).getString("ObjectName"));
		// due by the client's date-time: the folder's reminder of January, not yet the document's of February
		JSONArray byJanuary = new JSONArray(view(ann, "ViewGeneratedCabinetAllReminders", new JSONObject().put("Action", "R").put("AlarmGenerated", "N")
				.put("OperationType", "N").put("ClientDateTime", "2024-01-31 00:00:00")));
		assertEquals(List.of("plans, first"), values(byJanuary, "Comment"));
	}

	@Test
	void theCountIsOfGeneratedAlarmsAndDueFolderAndDocumentReminders() throws Exception
	{
		Client ann = user();
		String me = index(ann), folder = folders(ann, "Count")[0], doc = upload(ann, folder, "Count doc");
		alarms(ann, "F", "N", folder + ",P," + me, folder + ",M," + me);
		// Of these reminders, the one at FUTURE is not yet due.
		reminders(ann, "F", me + "," + folder + "," + PAST + ",due", me + "," + folder + "," + FUTURE + ",not yet");
		reminders(ann, "D", me + "," + doc + "," + PAST + ",due");
		job(ann, "AlarmsReminders.SetCabinetRemindersNotifications", new JSONObject().put("CabinetReminders", new JSONObject()
				.put("RemindersDateTime", PAST).put("UserGroupIndex", me + "#U").put("Comment", "a notification")));
		// Two: the due folder reminder and the due document reminder. The set alarms, the future
		// reminder and the cabinet notification are not counted.
		assertEquals(2, count(ann));
		job(ann, "Folder.changeFolderProperty", new JSONObject().put("folderId", new JSONObject().put("folderId", folder))
				.put("datadefIndex", new JSONObject().put("DataDefIndex", "0")).put("dataFieldsList", new JSONArray())
				.put("folderDetailsObj", new JSONObject().put("FolderName", TAG + "Count").put("VersionFlag", "N").put("Comment", "changed")
						.put("Owner", ann.session.getString("UserName")).put("EnableFTSFlag", "N")));
		// Changing the folder's properties generates its M alarm, bringing the count to three; the
		// P alarm stays ungenerated.
		assertEquals(3, count(ann));
		// a generated view with action B lists its own list alone
		assertEquals(List.of("due"), values(new JSONArray(view(ann, "ViewGeneratedCabinetAllReminders", new JSONObject().put("Action", "B")
				.put("AlarmGenerated", "N").put("OperationType", "F").put("ClientDateTime", ""))), "Comment"));
		// another user's alarms and reminders are not counted
		assertEquals(0, count(user()));
	}

	@Test
	void getAlarmsReminderCountServletCountsGeneratedAlarmsAndDueFolderReminders() throws Exception
	{
		Client ann = user();
		String me = index(ann), folder = folders(ann, "Servlet")[0], doc = upload(ann, folder, "Servlet doc");
		// Document alarms for P and C; the copy that follows generates the C alarm.
		alarms(ann, "D", null, doc + ",P," + me, doc + ",C," + me);
		job(ann, "Document.CopyDocument", new JSONObject().put("CopyDocument", new JSONObject().put("documentId", doc).put("toId", folder).put("parentId", folder)));
		reminders(ann, "F", me + "," + folder + "," + PAST + ",due", me + "," + folder + "," + FUTURE + ",not yet");
		reminders(ann, "D", me + "," + doc + "," + PAST + ",not counted here");
		String servlet = "/servlet/GetAlarmsReminderCount?" + ann.uid() + "&cabinet=dmscab&userDbId=" + ann.session.getString("UserDbId")
				+ "&getLoggedinUserId=" + me + "&jtsIpAddress=127.0.0.1&jtsPort=3333";
		// Two: the generated C alarm and the due folder reminder. The document reminder and the
		// future reminder are left out.
		assertEquals("totalAlarmsReminders: 2", ann.get(servlet).body());
		// An empty cabinet parameter is refused before the session is checked.
		assertEquals("cabinet name not found", ann.get(servlet.replace("cabinet=dmscab", "cabinet=")).body());
		// logging in again elsewhere ends this session on the server
		new Client().login(ann.session.getString("UserName"), "pw");
		assertEquals("Error:Invalid session.", ann.get(servlet).body());
	}

	@Test
	void deleteAlarmsRemindersDeletesWholeListsOnly() throws Exception
	{
		Client ann = user();
		String me = index(ann), folder = folders(ann, "Del")[0];
		alarms(ann, "F", "N", folder + ",P," + me, folder + ",C," + me);
		reminders(ann, "F", me + "," + folder + "," + PAST + ",one", me + "," + folder + "," + PAST + ",two");
		// Alarm indexes are joined with # to form a delete list.
		String alarmIds = String.join("#", values(setAlarms(ann), "AlarmIndex"));
		// With no client date, both past folder reminders are listed.
		List<String> reminderIds = values(notifications(ann, ""), "ReminderIndex");
		String delete = "AlarmsReminders.DeleteAlarmsReminders";
		// Every set alarm is deleted in one request.
		assertEquals("{\"Success\":\"\"}", job(ann, delete, new JSONObject().put("DeleteAlarms", new JSONObject().put("AlarmsIdList", alarmIds))));
		assertEquals(0, setAlarms(ann).length());
		// a list naming a reminder that is gone deletes none of it
		assertEquals("{\"Success\":\"\"}", job(ann, delete, new JSONObject().put("DeleteReminders", new JSONObject().put("RemindersIdList", reminderIds.get(0)))));
		assertEquals("{\"Status\":\"Error:\"}", job(ann, delete, new JSONObject().put("DeleteReminders", new JSONObject().put("RemindersIdList", String.join("#", reminderIds)))));
		assertEquals(reminderIds.subList(1, 2), values(notifications(ann, ""), "ReminderIndex"));
		// A request with neither DeleteAlarms nor DeleteReminders is refused.
		assertEquals("{\"Status\":\"Error:\"}", job(ann, delete, new JSONObject().put("Nothing", new JSONObject())));
	}

	@Test
	void deleteGeneratedAlarmsRemindersAcknowledgesGeneratedAlarmsOnly() throws Exception
	{
		Client ann = user();
		String me = index(ann), folder = folders(ann, "Ack")[0], target = folders(ann, "AckTarget")[0];
		alarms(ann, "F", "N", folder + ",C," + me);
		reminders(ann, "F", me + "," + folder + "," + PAST + ",due");
		// The first copy goes to AckTarget; the second goes to a new folder made inside the loop.
		// Each copy generates one C alarm.
		for (int i = 0; i < 2; i++)
			job(ann, "Folder.CopyFolders", new JSONObject().put("CopyFolders", new JSONObject().put("FolderId", folder).put("toId", i == 0 ? target : folders(ann, "AckTarget" + i)[0]).put("parentId", "0")));
		// Three: two generated C alarms and the due reminder.
		assertEquals(3, count(ann));
		String ack = "AlarmsReminders.DeleteGeneratedAlarmsReminders";
		String set = setAlarms(ann).getJSONObject(0).getString("AlarmIndex");
		// The alarm that was set but never generated cannot be acknowledged.
		assertEquals("{\"Status\":\"Error:\"}", job(ann, ack, new JSONObject().put("DeleteAlarms", new JSONObject().put("AlarmsIdList", set))));
		String both = String.join("#", values(generated(ann), "AlarmIndex"));
		assertEquals("{\"Success\":\"\"}", job(ann, ack, new JSONObject().put("DeleteAlarms", new JSONObject().put("AlarmsIdList", both))));
		// Acknowledging both generated alarms leaves only the reminder counted, while the set
		// alarm itself remains.
		assertEquals(1, count(ann));
		assertEquals(1, setAlarms(ann).length());
		String reminder = notifications(ann, "").getJSONObject(0).getString("ReminderIndex");
		assertEquals("{\"Success\":\"\"}", job(ann, ack, new JSONObject().put("DeleteReminders", new JSONObject().put("RemindersIdList", reminder))));
		// Acknowledging the due reminder brings the count to zero.
		assertEquals(0, count(ann));
	}

	@Test
	void cabinetNotificationsReachAUserOrEveryMemberOfAGroup() throws Exception
	{
		Client ann = user(), bob = user(), admin = Client.supervisor();
		String group = new JSONObject(admin.component("Component.Users.AddGroup", new JSONObject().put("GroupName", TAG + "Team").toString())).getString("GroupIndex");
		admin.component("Component.Users.AddUserToGroup", new JSONObject().put("GroupIndex", group).put("UserIndexList", index(ann) + "#" + index(bob)).toString());
		String notify = "AlarmsReminders.SetCabinetRemindersNotifications";
		// A Status of 0 marks success; the type after # sends the notification to a group (G) or
		// to a user (U).
		assertEquals("{\"Status\":\"0\"}", job(admin, notify, new JSONObject().put("CabinetReminders", new JSONObject()
				.put("RemindersDateTime", "2024-03-01 08:00:00").put("UserGroupIndex", group + "#G").put("Comment", "Quarter close"))));
		assertEquals("{\"Status\":\"0\"}", job(admin, notify, new JSONObject().put("CabinetReminders", new JSONObject()
				.put("RemindersDateTime", "2024-03-02 08:00:00").put("UserGroupIndex", index(bob) + "#U").put("Comment", "Your report"))));
		// without its type the target is none of user, group or address list
		assertEquals("{\"Status\":\"Error:\"}", job(admin, notify, new JSONObject().put("CabinetReminders", new JSONObject()
				.put("RemindersDateTime", "2024-03-02 08:00:00").put("UserGroupIndex", index(bob)).put("Comment", "x"))));
		// At a client date after both notifications, bob sees the group's and his own.
		JSONArray bobs = notifications(bob, "2024-06-01 00:00:00");
		assertEquals(List.of("Quarter close", "Your report"), values(bobs, "Comment"));
		assertEquals(List.of("C", "C"), values(bobs, "ObjectType"));
		// The supervisor who set the notifications is reported as its user.
		assertEquals("supervisor", bobs.getJSONObject(0).getString("ObjectUser"));
		// At a client date between the two notifications, only the earlier one is due.
		assertEquals(List.of("Quarter close"), values(notifications(bob, "2024-03-01 12:00:00"), "Comment"));
		// ann receives only the group's notification, not bob's own.
		assertEquals(List.of("Quarter close"), values(notifications(ann, "2024-06-01 00:00:00"), "Comment"));
		// A client date that cannot be parsed is refused.
		assertEquals("{\"Status\":\"Error:\"}", job(ann, "AlarmsReminders.ViewAllRemindersNotificationsForCabinet",
				new JSONObject().put("ViewAllRemindersNotificationsForCabinet", new JSONObject().put("SetForUser", "T").put("ClientDate", "yesterday"))));
	}

	@Test
	void viewAllAlarmsRemindersListsDocumentThenFolderReminders() throws Exception
	{
		Client ann = user();
		String me = index(ann), folder = folders(ann, "View")[0], doc = upload(ann, folder, "View doc");
		reminders(ann, "F", me + "," + folder + "," + PAST + ",folder");
		reminders(ann, "D", me + "," + doc + ",2024-05-01 00:00:00,document");
		// This object is reused below: put changes it in place, and each view call also adds the
		// All flags to it.
		JSONObject cabinet = new JSONObject().put("ObjType", "B").put("Action", "R").put("OperationType", "N").put("FlatRemindersAlso", "N");
		// The document view lists the document reminder first, then the folder's.
		assertEquals(List.of("document", "folder"), values(new JSONArray(view(ann, "ViewCabinetAllDocumentReminders", cabinet)), "Comment"));
		// With OperationType F, only the folder reminder is listed.
		assertEquals(List.of("folder"), values(new JSONArray(view(ann, "ViewCabinetAllFolderReminders", cabinet.put("OperationType", "F"))), "Comment"));
		alarms(ann, "F", "N", folder + ",P," + me);
		JSONArray both = new JSONArray(view(ann, "ViewAllAlarms", new JSONObject().put("ObjIndex", folder).put("ObjType", "F").put("Action", "B").put("OperationType", "F")));
		// Action B lists the folder's alarm first, then its reminder.
		assertEquals(List.of("P", "folder"), List.of(both.getJSONObject(0).getString("AlarmActionType"), both.getJSONObject(1).getString("Comment")));
		// A non-numeric object index is refused as invalid parameters.
		assertEquals("{\"Status\":\"Invalid parameters.\"}", view(ann, "ViewAllAlarms", new JSONObject().put("ObjIndex", "abc").put("ObjType", "F").put("Action", "A").put("OperationType", "F")));
	}
}
