// Stand-in document server: the Options of alarms and reminders, and the alarms the actions of the
// other Options set off (happened). An alarm watches one action on a folder or document for a
// user; when the action happens it generates an alarm for that user, which stays until it is
// acknowledged. A reminder is pending from its date-time on, until it is deleted.
// Refusals: -50011 invalid parameters, -50017 no such folder, -50018 no such document, -50003 no
// such user, -50024 no such alarm (to acknowledge: no such generated alarm), -50025 no such
// reminder. A list is refused whole when one of its items is.
package com.garlevel.omni.jts.srvr;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class AlarmOptions
{
	static final int NO_ALARM = -50024;
	static final int NO_REMINDER = -50025;
	/** What an alarm can watch: M moved, D deleted, C copied, P properties changed, A (folders) a document added. */
	static final String ACTIONS = "MDCPA";

	static void register(Map<String, Option> options)
	{
		options.put("NGOSetAlarms", AlarmOptions::setAlarms);
		options.put("NGOGetAllAlarms", AlarmOptions::alarms);
		options.put("NGODeleteAlarms", AlarmOptions::deleteAlarms);
		options.put("NGOAcknowledgeAlarms", AlarmOptions::acknowledgeAlarms);
		options.put("NGOSetReminder", AlarmOptions::setReminders);
		options.put("NGOGetPendingReminders", AlarmOptions::pendingReminders);
		options.put("NGODeleteReminder", AlarmOptions::deleteReminders);
	}

	/**
	 * The action happened to the object (F folder, D document): every alarm set on it for that
	 * action, and on a folder above it with IncludeSubFolder, generates an alarm for its user.
	 */
	static void happened(Cabinet cabinet, String objectType, int objectIndex, String action)
	{
		List<Integer> above = new ArrayList<>();
		if ("F".equals(objectType) && cabinet.folders.containsKey(objectIndex))
			for (Folder f : FolderOptions.chain(cabinet, cabinet.folders.get(objectIndex)))
				if (f.index != objectIndex)
					above.add(f.index);
		for (Alarm alarm : new ArrayList<>(cabinet.alarms.values()))
			if (!alarm.generated && alarm.actionType.equals(action) && alarm.objectType.equals(objectType)
					&& (alarm.objectId == objectIndex || alarm.includeSubFolder && above.contains(alarm.objectId)))
			{
				Alarm generated = new Alarm(Cabinet.nextIndex(cabinet.alarms), objectType, objectIndex, action, alarm.setForUser, alarm.setBy);
				generated.generated = true;
				generated.alarmType = alarm.alarmType;
				generated.objectName = name(cabinet, objectType, objectIndex);
				cabinet.alarms.put(generated.index, generated);
			}
	}

	static String name(Cabinet cabinet, String objectType, int index)
	{
		if ("F".equals(objectType))
			return cabinet.folders.containsKey(index) ? cabinet.folders.get(index).name : "";
		if ("D".equals(objectType))
			return cabinet.documents.containsKey(index) ? cabinet.documents.get(index).name : "";
		return "";
	}

	static String userName(Cabinet cabinet, int index)
	{
		User user = cabinet.users.get(index);
		return user == null ? "" : user.name;
	}

	static User user(Cabinet cabinet, String index) throws ServerError
	{
		User user = cabinet.users.get(FolderOptions.number(index == null ? "" : index, -1));
		if (user == null)
			throw new ServerError(-50003, "User does not exist.");
		return user;
	}

	/** The index of an existing folder (F) or document (D). */
	static int object(Cabinet cabinet, String objectType, String index) throws ServerError
	{
		if ("F".equals(objectType))
			return FolderOptions.folder(cabinet, index).index;
		if (!"D".equals(objectType))
			throw new ServerError(FolderOptions.INVALID, "Invalid parameters.");
		Integer document = DocumentOptions.number(index);
		if (document == null || !cabinet.documents.containsKey(document))
			throw new ServerError(-50018, "Document " + index + " does not exist.");
		return document;
	}

	/** A date-time as yyyy-MM-dd HH:mm:ss. */
	static String dateTime(String text) throws ServerError
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setLenient(false);
		try
		{
			if (text != null && text.trim().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"))
				return format.format(format.parse(text.trim()));
		}
		catch (ParseException e)
		{
			// refused below
		}
		throw new ServerError(FolderOptions.INVALID, "Invalid parameters.");
	}

	// ---- alarms ----

	/** Alarms/Alarm: ObjectType, ObjectId, ActionType, SetForUser (a user index), IncludeSubFolder; one the user has already is kept once. */
	static String setAlarms(Request in, Cabinet cabinet) throws ServerError
	{
		User user = cabinet.sessionUser(in);
		List<Request> items = in.list("Alarms", "Alarm");
		for (int pass = 0; pass < 2; pass++)
			for (Request item : items)
			{
				String type = item.val("ObjectType", "").trim().toUpperCase();
				int objectId = object(cabinet, type, item.val("ObjectId"));
				String action = item.val("ActionType", "").trim().toUpperCase();
				if (action.length() != 1 || !ACTIONS.contains(action) || "A".equals(action) && !"F".equals(type))
					throw new ServerError(FolderOptions.INVALID, "Invalid parameters.");
				int setFor = user(cabinet, item.val("SetForUser")).index;
				if (pass == 0)
					continue;
				Alarm alarm = null;
				for (Alarm a : cabinet.alarms.values())
					if (!a.generated && a.objectType.equals(type) && a.objectId == objectId && a.actionType.equals(action) && a.setForUser == setFor)
						alarm = a;
				if (alarm == null)
				{
					alarm = new Alarm(Cabinet.nextIndex(cabinet.alarms), type, objectId, action, setFor, user.index);
					cabinet.alarms.put(alarm.index, alarm);
				}
				alarm.alarmType = item.val("AlarmType", alarm.alarmType);
				alarm.includeSubFolder = "Y".equalsIgnoreCase(item.val("IncludeSubFolder"));
			}
		return "";
	}

	/**
	 * The alarms set for UserIndex (the session's user when not given), generated ones when
	 * AlarmGenerated is Y, of ObjectType (B both) and ObjectIndex when given; by index in
	 * SortOrder after PreviousIndex. AlarmCount is the number of all of them.
	 */
	static String alarms(Request in, Cabinet cabinet) throws ServerError
	{
		User user = cabinet.sessionUser(in);
		int userIndex = FolderOptions.number(in, "UserIndex", user.index);
		String type = in.val("ObjectType", "B").trim().toUpperCase();
		int object = FolderOptions.number(in, "ObjectIndex", -1);
		boolean generated = "Y".equalsIgnoreCase(in.val("AlarmGenerated"));
		List<Alarm> found = new ArrayList<>();
		for (Alarm a : cabinet.alarms.values())
			if (a.generated == generated && a.setForUser == userIndex && ("B".equals(type) || a.objectType.equals(type))
					&& (object < 0 || a.objectId == object))
				found.add(a);
		List<Alarm> batch = FolderOptions.batch(found, a -> "", a -> a.index, "D".equalsIgnoreCase(in.val("SortOrder")), null,
				FolderOptions.number(in, "PreviousIndex", 0), FolderOptions.number(in, "NoOfRecordsToFetch", found.size()));
		Reply items = new Reply();
		for (Alarm a : batch)
			items.add("Alarm", new Reply().add("AlarmIndex", a.index).add("AlarmType", a.alarmType).add("ObjectId", a.objectId)
					.add("ObjectName", a.generated ? a.objectName : name(cabinet, a.objectType, a.objectId))
					.add("ObjectType", a.objectType).add("ActionType", a.actionType).add("SetForUser", userName(cabinet, a.setForUser))
					.add("SetByUserName", userName(cabinet, a.setBy)).add("AlarmGenerated", a.generated ? "Y" : "N")
					.add("IncludeSubFolder", a.includeSubFolder ? "Y" : "N").add("AlarmDateTime", a.dateTime));
		return new Reply().add("AlarmCount", found.size()).add("NoOfRecordsFetched", batch.size()).add("Alarms", items).toString();
	}

	/** The alarms AlarmIndexes/AlarmIndex name; only generated ones when onlyGenerated. */
	static List<Alarm> listed(Request in, Cabinet cabinet, boolean onlyGenerated) throws ServerError
	{
		cabinet.sessionUser(in);
		List<Alarm> alarms = new ArrayList<>();
		for (Request item : in.list("AlarmIndexes", "AlarmIndex"))
		{
			Integer index = DocumentOptions.number(item.xml);
			Alarm alarm = index == null ? null : cabinet.alarms.get(index);
			if (alarm == null || onlyGenerated && !alarm.generated)
				throw new ServerError(NO_ALARM, "Alarm " + item.xml + " does not exist.");
			alarms.add(alarm);
		}
		return alarms;
	}

	static String deleteAlarms(Request in, Cabinet cabinet) throws ServerError
	{
		for (Alarm alarm : listed(in, cabinet, false))
			cabinet.alarms.remove(alarm.index);
		return "";
	}

	/** Generated alarms, once acknowledged, are gone. */
	static String acknowledgeAlarms(Request in, Cabinet cabinet) throws ServerError
	{
		for (Alarm alarm : listed(in, cabinet, true))
			cabinet.alarms.remove(alarm.index);
		return "";
	}

	// ---- reminders ----

	/**
	 * Reminders/Reminder: UserIndex, ReminderDateTime, Comment, ReminderType, and the object: a
	 * folder (ObjectType F, ObjectIndex), else the document DocumentIndex (0: a notification).
	 */
	static String setReminders(Request in, Cabinet cabinet) throws ServerError
	{
		User user = cabinet.sessionUser(in);
		List<Request> items = in.list("Reminders", "Reminder");
		Reply added = new Reply();
		for (int pass = 0; pass < 2; pass++)
			for (Request item : items)
			{
				User setFor = user(cabinet, item.val("UserIndex"));
				String dateTime = dateTime(item.val("ReminderDateTime"));
				boolean folder = "F".equalsIgnoreCase(item.val("ObjectType", "").trim());
				boolean notification = !folder && "0".equals(item.val("DocumentIndex", "").trim());
				String type = folder ? "F" : notification ? "C" : "D";
				int object = notification ? 0 : object(cabinet, type, item.val(folder ? "ObjectIndex" : "DocumentIndex"));
				if (pass == 0)
					continue;
				Reminder reminder = new Reminder(Cabinet.nextIndex(cabinet.reminders), type, object, setFor.index, user.index, dateTime);
				reminder.comment = item.val("Comment", "");
				reminder.reminderType = item.val("ReminderType", reminder.reminderType);
				cabinet.reminders.put(reminder.index, reminder);
				added.add("Reminder", new Reply().add("ReminderIndex", reminder.index).add("ReminderDateTime", reminder.dateTime));
			}
		return new Reply().add("Reminders", added).toString();
	}

	/**
	 * The session's user's reminders that are due at CurrentDateTime (empty: now), of ObjectType
	 * (F, D, C; all when not given; FlatRemindersAlso Y adds the notifications) and ObjectIndex
	 * when given; by date-time in SortOrder after PreviousIndex/LastSortField.
	 */
	static String pendingReminders(Request in, Cabinet cabinet) throws ServerError
	{
		User user = cabinet.sessionUser(in);
		String now = in.val("CurrentDateTime", "").trim().isEmpty() ? Cabinet.now() : dateTime(in.val("CurrentDateTime"));
		String type = in.val("ObjectType", "").trim().toUpperCase();
		boolean flat = "Y".equalsIgnoreCase(in.val("FlatRemindersAlso"));
		int object = FolderOptions.number(in, "ObjectIndex", -1);
		List<Reminder> due = new ArrayList<>();
		for (Reminder r : cabinet.reminders.values())
			if (r.userIndex == user.index && r.dateTime.compareTo(now) <= 0
					&& (type.isEmpty() || r.objectType.equals(type) || flat && "C".equals(r.objectType))
					&& (object < 0 || r.objectIndex == object))
				due.add(r);
		List<Reminder> batch = FolderOptions.batch(due, r -> r.dateTime, r -> r.index, "D".equalsIgnoreCase(in.val("SortOrder")),
				in.val("LastSortField"), FolderOptions.number(in, "PreviousIndex", 0), FolderOptions.number(in, "NoOfRecordsToFetch", due.size()));
		Reply items = new Reply();
		for (Reminder r : batch)
		{
			Document document = "D".equals(r.objectType) ? cabinet.documents.get(r.objectIndex) : null;
			items.add("Reminder", new Reply().add("ReminderIndex", r.index).add("ObjectIndex", r.objectIndex)
					.add("ObjectName", name(cabinet, r.objectType, r.objectIndex)).add("ObjectType", r.objectType)
					.add("ReminderDateTime", r.dateTime).add("Comment", r.comment).add("UserName", userName(cabinet, r.setBy))
					.add("UserIndex", r.userIndex).add("DocumentIndex", "D".equals(r.objectType) ? r.objectIndex : 0)
					.add("DocumentName", document == null ? "" : document.name)
					.add("CreatedByAppName", document == null ? "" : document.createdByAppName).add("ReminderType", r.reminderType));
		}
		return new Reply().add("TotalNoOfRecords", due.size()).add("NoOfRecordsFetched", batch.size()).add("Reminders", items).toString();
	}

	static String deleteReminders(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		List<Integer> gone = new ArrayList<>();
		for (Request item : in.list("ReminderIndexes", "ReminderIndex"))
		{
			Integer index = DocumentOptions.number(item.xml);
			if (index == null || !cabinet.reminders.containsKey(index))
				throw new ServerError(NO_REMINDER, "Reminder " + item.xml + " does not exist.");
			gone.add(index);
		}
		cabinet.reminders.keySet().removeAll(gone);
		return "";
	}
}
