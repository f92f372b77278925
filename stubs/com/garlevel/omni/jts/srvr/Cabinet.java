// Stand-in document server: the one cabinet it keeps in memory. It starts with the cabinet's root
// folder, the groups Everyone and Supervisors and the user supervisor (password supervisor351);
// everything else comes from the requests.
package com.garlevel.omni.jts.srvr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class Cabinet
{
	static final String NAME = "dmscab";
	static final int INDEX = 1;
	static final int ROOT_FOLDER = 0;
	static final int EVERYONE = 1;
	static final int SUPERVISORS = 2;
	static final String ALL_RIGHTS = "1111111111111111";
	static final String NO_RIGHTS = "0000000000000000";

	final Map<Integer, User> users = new TreeMap<>();
	final Map<Integer, Group> groups = new TreeMap<>();
	final Map<Integer, Folder> folders = new TreeMap<>();
	final Map<Integer, Document> documents = new TreeMap<>();
	final Map<Integer, DataClass> dataClasses = new TreeMap<>();
	/** Open sessions: UserDBId to user index. */
	final Map<Integer, Integer> sessions = new HashMap<>();
	final List<AuditEntry> audit = new ArrayList<>();
	private int nextSession = 1000;

	Cabinet()
	{
		Folder root = new Folder(ROOT_FOLDER, -1, NAME, "G", 1);
		folders.put(root.index, root);
		groups.put(EVERYONE, new Group(EVERYONE, "Everyone", NO_RIGHTS));
		groups.put(SUPERVISORS, new Group(SUPERVISORS, "Supervisors", ALL_RIGHTS));
		User supervisor = addUser("supervisor", "supervisor351", ALL_RIGHTS);
		groups.get(SUPERVISORS).members.add(supervisor.index);
	}

	static String now()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static <T> int nextIndex(Map<Integer, T> map)
	{
		return map.isEmpty() ? 1 : ((TreeMap<Integer, T>) map).lastKey() + 1;
	}

	/** A user with his Inbox, Sent Items and Trash folders, member of Everyone. */
	User addUser(String name, String password, String privileges)
	{
		User user = new User(nextIndex(users), name, password, privileges);
		users.put(user.index, user);
		user.inbox = addFolder(ROOT_FOLDER, "Inbox", "I", user.index).index;
		user.sentItems = addFolder(ROOT_FOLDER, "Sent Items", "S", user.index).index;
		user.trash = addFolder(ROOT_FOLDER, "Trash", "T", user.index).index;
		groups.get(EVERYONE).members.add(user.index);
		return user;
	}

	Folder addFolder(int parentIndex, String name, String type, int owner)
	{
		Folder folder = new Folder(nextIndex(folders), parentIndex, name, type, owner);
		folders.put(folder.index, folder);
		return folder;
	}

	User userNamed(String name)
	{
		for (User user : users.values())
			if (user.name.equalsIgnoreCase(name))
				return user;
		return null;
	}

	/** The cabinet the request names must be this one: by its name, or in the cabinet-list form address~database type~name. */
	void checkCabinet(Request request) throws ServerError
	{
		String name = request.val("CabinetName");
		if (name != null && !name.substring(name.lastIndexOf('~') + 1).equalsIgnoreCase(NAME))
			throw new ServerError(-50001, "Cabinet " + name + " does not exist.");
	}

	/** The user whose session the request's UserDBId names. */
	User sessionUser(Request request) throws ServerError
	{
		checkCabinet(request);
		String dbId = request.val("UserDBId");
		Integer userIndex = dbId == null || !dbId.trim().matches("-?\\d+") ? null : sessions.get(Integer.valueOf(dbId.trim()));
		if (userIndex == null)
			throw new ServerError(-50146, "Invalid session.");
		return users.get(userIndex);
	}

	int openSession(User user)
	{
		int dbId = ++nextSession;
		sessions.put(dbId, user.index);
		return dbId;
	}

	void record(String actionId, String category, String objectId, String objectType, String comment, User user)
	{
		audit.add(new AuditEntry(actionId, category, objectId, objectType, comment, user == null ? 0 : user.index, now()));
	}

	final Map<Integer, Role> roles = new TreeMap<>();
	/** Roles held, by GroupRoleId. */
	final Map<Integer, GroupRole> groupRoles = new TreeMap<>();
	/** Every field by its IndexId: those of data classes and the global indexes (DataDefIndex 0). */
	final Map<Integer, DataField> dataFields = new TreeMap<>();
	/** The keyword dictionary. */
	final Map<Integer, Keyword> keywords = new TreeMap<>();

	/** Annotation groups of all documents, by index. */
	final Map<Integer, Annotation> annotations = new TreeMap<>();

	/** The document the element names; -50018 when there is none. */
	Document document(Request request, String tag) throws ServerError
	{
		String index = request.val(tag, "").trim();
		Document document = index.matches("\\d+") ? documents.get(Integer.valueOf(index)) : null;
		if (document == null)
			throw new ServerError(-50018, "Document " + index + " does not exist.");
		return document;
	}

	/** The folder the element names; -50017 when there is none. */
	Folder existingFolder(Request request, String tag) throws ServerError
	{
		String index = request.val(tag, "").trim();
		Folder folder = index.matches("-?\\d+") ? folders.get(Integer.valueOf(index)) : null;
		if (folder == null)
			throw new ServerError(FolderOptions.NOT_FOUND, "Folder " + index + " does not exist.");
		return folder;
	}

	/** Alarms set and generated, by index. */
	final Map<Integer, Alarm> alarms = new TreeMap<>();
	/** Reminders and notifications, by index. */
	final Map<Integer, Reminder> reminders = new TreeMap<>();
	/** The access-control lists of folders, documents and data classes. */
	final List<AclEntry> acl = new ArrayList<>();

	/** The entries of the object's ACL. */
	List<AclEntry> acl(String objectType, int objectIndex)
	{
		List<AclEntry> entries = new ArrayList<>();
		for (AclEntry entry : acl)
			if (entry.objectType.equals(objectType) && entry.objectIndex == objectIndex)
				entries.add(entry);
		return entries;
	}
}
