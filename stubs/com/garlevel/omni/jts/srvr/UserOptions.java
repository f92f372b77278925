// Stand-in document server: the Options of users, groups, roles, passwords and preferences.
package com.garlevel.omni.jts.srvr;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

class UserOptions
{
	/** The preferences NGOSetUserPreference stores; others (e.g. PreferredColorTheme) keep their value. */
	private static final String[] PREFERENCES = { "FolderBatchSize", "DocumentBatchSize", "DocSearchBatchSize",
			"ListViewContents", "PickListBatchSize", "FtsBatchSize", "PreferedFilter", "NativeAppDocTypes",
			"DoclistSortPreferences", "AnnotationColor", "AnnotationThickness", "PreferedSearchConfigurationIndex" };

	static void register(Map<String, Option> options)
	{
		options.put("NGOAddUser", UserOptions::addUser);
		options.put("NGOChangeUserProperty", UserOptions::changeUserProperty);
		options.put("NGOChangeUserPassword", UserOptions::changePassword);
		options.put("NGOPasswordRequest", UserOptions::passwordRequest);
		options.put("NGOGetUserListExt", UserOptions::userList);
		options.put("NGOAddGroup", UserOptions::addGroup);
		options.put("NGOGetGroupProperty", UserOptions::groupProperty);
		options.put("NGOAddMemberToGroupExt", UserOptions::addMembers);
		options.put("NGOAddUsersToGroupExt", UserOptions::addMembers);
		options.put("NGODeleteMemberFromGroup", UserOptions::deleteMember);
		options.put("NGOAddRole", UserOptions::addRole);
		options.put("NGOAddGroupRole", UserOptions::addGroupRole);
		options.put("NGOGetRole", UserOptions::role);
		options.put("NGOGetGroupRoles", UserOptions::groupRoles);
		options.put("NGOSetUserPreference", UserOptions::setPreferences);
	}

	/** A user with his name, password, personal and family name, mail address and privileges. */
	static String addUser(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		String name = required(in, "UserName");
		if (cabinet.userNamed(name) != null)
			throw new ServerError(-50020, "User " + name + " already exists.");
		User user = cabinet.addUser(name, required(in, "Password"), in.val("Privileges", Cabinet.NO_RIGHTS));
		user.personalName = in.val("PersonalName", "");
		user.familyName = in.val("FamilyName", "");
		user.mailId = in.val("MailId", "");
		return new Reply().add("UserIndex", user.index).add("UserName", user.name).toString();
	}

	/** Changes the name, personal and family name and mail address given; answers the user's properties. */
	static String changeUserProperty(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		User user = find(cabinet.users, in.val("UserIndex"), -50003, "User does not exist.");
		String name = in.val("UserName", user.name);
		User other = cabinet.userNamed(name);
		if (other != null && other != user)
			throw new ServerError(-50020, "User " + name + " already exists.");
		user.name = name;
		user.personalName = in.val("PersonalName", user.personalName);
		user.familyName = in.val("FamilyName", user.familyName);
		user.mailId = in.val("MailId", user.mailId);
		return SessionOptions.userProperty(in, cabinet);
	}

	/** Sent without a session: the old password proves the user, and the next login wants the new one. */
	static String changePassword(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.checkCabinet(in);
		User user = cabinet.userNamed(in.val("UserName", ""));
		if (user == null)
			throw new ServerError(-50003, "User does not exist.");
		if (!user.password.equals(in.val("OldPassword", "")))
			throw new ServerError(-50127, "Invalid password.");
		user.password = required(in, "NewPassword");
		return "";
	}

	/** Sent without a session: a reset request stands when EMail is the user's mail address. */
	static String passwordRequest(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.checkCabinet(in);
		User user = cabinet.userNamed(in.val("UserName", ""));
		if (user == null)
			throw new ServerError(-50003, "User does not exist.");
		if (user.mailId.isEmpty() || !user.mailId.equalsIgnoreCase(in.val("EMail", "")))
			throw new ServerError(-50022, "The mail address is not the user's.");
		return "";
	}

	/** The members of GroupIndex, one batch. */
	static String userList(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		List<User> members = new ArrayList<>();
		for (int index : find(cabinet.groups, in.val("GroupIndex"), -50016, "Group does not exist.").members)
			members.add(cabinet.users.get(index));
		Reply users = new Reply();
		List<User> batch = batch(in, members, user -> user.index, user -> user.name);
		for (User user : batch)
			users.add("User", new Reply().add("UserIndex", user.index).add("UserName", user.name)
					.add("PersonalName", user.personalName).add("FamilyName", user.familyName).add("MailId", user.mailId));
		return new Reply().add("TotalNoOfRecords", members.size()).add("NoOfRecordsFetched", batch.size())
				.add("Users", users).toString();
	}

	/** A group of a new name, owned by the session's user unless OwnerIndex says otherwise. */
	static String addGroup(Request in, Cabinet cabinet) throws ServerError
	{
		User owner = cabinet.sessionUser(in);
		String name = required(in, "GroupName");
		if (groupNamed(cabinet, name) != null)
			throw new ServerError(-50020, "Group " + name + " already exists.");
		Group group = new Group(Cabinet.nextIndex(cabinet.groups), name, in.val("Privileges", Cabinet.NO_RIGHTS));
		group.comment = in.val("Comment", group.comment);
		group.type = in.val("GroupType", group.type);
		group.ownerIndex = in.intVal("OwnerIndex", owner.index);
		group.parentGroupIndex = in.intVal("ParentGroupIndex", 0);
		group.mainGroupIndex = in.intVal("MainGroupIndex", 0);
		cabinet.groups.put(group.index, group);
		return new Reply().add("GroupIndex", group.index).add("GroupName", group.name).toString();
	}

	static String groupProperty(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		Group group = find(cabinet.groups, in.val("GroupIndex"), -50016, "Group does not exist.");
		User owner = cabinet.users.get(group.ownerIndex);
		return new Reply().add("GroupIndex", group.index).add("MainGroupIndex", group.mainGroupIndex)
				.add("GroupName", group.name).add("Privileges", group.privileges).add("OwnerIndex", group.ownerIndex)
				.add("GroupType", group.type).add("Comment", group.comment).add("OwnerName", owner == null ? "" : owner.name)
				.add("ParentGroupIndex", group.parentGroupIndex).add("OwnerType", "U").toString();
	}

	/** Adds the users of UserIndexList ('#' or ',' between indexes) to the group; none when one is unknown. */
	static String addMembers(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		Group group = find(cabinet.groups, in.val("GroupIndex"), -50016, "Group does not exist.");
		List<Integer> added = new ArrayList<>();
		for (String index : required(in, "UserIndexList").split("[#,]"))
			added.add(find(cabinet.users, index, -50003, "User does not exist.").index);
		group.members.addAll(added);
		return new Reply().add("UserIndex", added.stream().map(String::valueOf).collect(Collectors.joining("#"))).toString();
	}

	static String deleteMember(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		Group group = find(cabinet.groups, in.val("GroupIndex"), -50016, "Group does not exist.");
		User user = find(cabinet.users, in.val("UserIndex"), -50003, "User does not exist.");
		if (!group.members.remove(user.index))
			throw new ServerError(-50021, user.name + " is not a member of " + group.name + ".");
		return new Reply().add("UserIndex", user.index).toString();
	}

	static String addRole(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		String name = required(in, "RoleName");
		for (Role role : cabinet.roles.values())
			if (role.name.equalsIgnoreCase(name))
				throw new ServerError(-50020, "Role " + name + " already exists.");
		Role role = new Role(Cabinet.nextIndex(cabinet.roles), name, in.val("RoleDescription", ""), in.val("ManyUserFlag", "Y"));
		cabinet.roles.put(role.index, role);
		return new Reply().add("RoleIndex", role.index).toString();
	}

	/** Gives the role to the user (ObjectType U) or group (G) ObjectIndex; answers the GroupRoleId. */
	static String addGroupRole(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		Role role = find(cabinet.roles, in.val("RoleIndex"), -50019, "Role does not exist.");
		String type = "U".equalsIgnoreCase(in.val("ObjectType")) ? "U" : "G";
		int holder = holder(cabinet, type, in.val("ObjectIndex"));
		for (GroupRole held : cabinet.groupRoles.values())
			if (held.roleIndex == role.index && held.objectType.equals(type) && held.objectIndex == holder)
				return new Reply().add("GroupRoleId", held.index).toString();
		GroupRole held = new GroupRole(Cabinet.nextIndex(cabinet.groupRoles), role.index, type, holder);
		cabinet.groupRoles.put(held.index, held);
		return new Reply().add("GroupRoleId", held.index).toString();
	}

	/** The role; with DataAlso Y, RoleInfo lists who holds it. */
	static String role(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		Role role = find(cabinet.roles, in.val("RoleIndex"), -50019, "Role does not exist.");
		Reply holders = new Reply();
		if ("Y".equalsIgnoreCase(in.val("DataAlso")))
			for (GroupRole held : cabinet.groupRoles.values())
				if (held.roleIndex == role.index)
					holders.add("Holder", new Reply().add("GroupRoleId", held.index).add("ObjectType", held.objectType)
							.add("ObjectIndex", held.objectIndex).add("ObjectName", held.objectType.equals("U")
									? cabinet.users.get(held.objectIndex).name : cabinet.groups.get(held.objectIndex).name));
		return new Reply().add("RoleId", role.index).add("RoleName", role.name).add("RoleDescription", role.description)
				.add("ManyUserFlag", role.manyUserFlag).add("RoleInfo", holders).toString();
	}

	/** The roles the user (ObjectType U) or group (G) ObjectIndex holds, one batch. */
	static String groupRoles(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		String type = "U".equalsIgnoreCase(in.val("ObjectType")) ? "U" : "G";
		int holder = holder(cabinet, type, in.val("ObjectIndex"));
		List<GroupRole> held = new ArrayList<>();
		for (GroupRole groupRole : cabinet.groupRoles.values())
			if (groupRole.objectType.equals(type) && groupRole.objectIndex == holder)
				held.add(groupRole);
		Reply roles = new Reply();
		List<GroupRole> batch = batch(in, held, groupRole -> groupRole.roleIndex, groupRole -> cabinet.roles.get(groupRole.roleIndex).name);
		for (GroupRole groupRole : batch)
			roles.add("Role", new Reply().add("RoleId", groupRole.roleIndex)
					.add("RoleName", cabinet.roles.get(groupRole.roleIndex).name).add("GroupRoleId", groupRole.index));
		return new Reply().add("TotalNoOfRecords", held.size()).add("NoOfRecordsFetched", batch.size())
				.add("RoleInfo", roles).toString();
	}

	/**
	 * Stores the preferences given for UserIndex (the session's user without one); PreferedGroup
	 * names a group by index and is kept as index#name, the form NGOGetUserPreference answers.
	 */
	static String setPreferences(Request in, Cabinet cabinet) throws ServerError
	{
		User self = cabinet.sessionUser(in);
		User user = find(cabinet.users, in.val("UserIndex", String.valueOf(self.index)), -50003, "User does not exist.");
		String preferedGroup = in.val("PreferedGroup");
		if (preferedGroup != null)
		{
			Group group = find(cabinet.groups, preferedGroup.split("#")[0], -50016, "Group does not exist.");
			user.preferences.put("PreferedGroup", group.index + "#" + group.name);
		}
		for (String tag : PREFERENCES)
			if (in.val(tag) != null)
				user.preferences.put(tag, in.val(tag));
		return "";
	}

	private static Group groupNamed(Cabinet cabinet, String name)
	{
		for (Group group : cabinet.groups.values())
			if (group.name.equalsIgnoreCase(name))
				return group;
		return null;
	}

	/** The user (type U) or group (any other type) the index names, by its index. */
	private static int holder(Cabinet cabinet, String type, String index) throws ServerError
	{
		return type.equals("U") ? find(cabinet.users, index, -50003, "User does not exist.").index
				: find(cabinet.groups, index, -50016, "Group does not exist.").index;
	}

	/** The entry the index names, else the refusal. */
	private static <T> T find(Map<Integer, T> map, String index, int status, String message) throws ServerError
	{
		T found = index == null || !index.trim().matches("\\d{1,9}") ? null : map.get(Integer.valueOf(index.trim()));
		if (found == null)
			throw new ServerError(status, message);
		return found;
	}

	private static String required(Request in, String tag) throws ServerError
	{
		String value = in.val(tag, "");
		if (value.isEmpty())
			throw new ServerError(-50023, tag + " must not be empty.");
		return value;
	}

	/**
	 * One batch: sorted by OrderBy (1 the index, 2 the name) in SortOrder (A or D), starting after
	 * the item PreviousIndex names, at most NoOfRecordsToFetch items.
	 */
	private static <T> List<T> batch(Request in, List<T> items, ToIntFunction<T> index, Function<T, String> name)
	{
		Comparator<T> order = "2".equals(in.val("OrderBy")) ? Comparator.comparing(name, String.CASE_INSENSITIVE_ORDER)
				: Comparator.comparingInt(index);
		items.sort("D".equalsIgnoreCase(in.val("SortOrder")) ? order.reversed() : order);
		int previous = in.intVal("PreviousIndex", 0);
		int from = 0;
		for (int i = 0; i < items.size(); i++)
			if (previous != 0 && index.applyAsInt(items.get(i)) == previous)
				from = i + 1;
		return items.subList(from, Math.min(items.size(), from + in.intVal("NoOfRecordsToFetch", items.size())));
	}
}
