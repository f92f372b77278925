// Stand-in document server: the Options of the access control lists of folders, documents and data
// classes, which the default configurations and the process wizard set. Refusals: -50017 the
// object does not exist, -50016 the group does not exist, -50003 the user does not exist, -50011
// invalid parameters.
package com.garlevel.omni.jts.srvr;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class AclOptions
{
	static void register(Map<String, Option> options)
	{
		options.put("NGOSetACL", AclOptions::setAcl);
		options.put("NGOGetRights", AclOptions::rights);
	}

	/** ObjectType (F folder, D document, T data class), upper case, once ObjectIndex names one of them. */
	static String objectType(Request in, Cabinet cabinet) throws ServerError
	{
		String type = in.val("ObjectType", "").trim().toUpperCase();
		if ("F".equals(type))
			cabinet.existingFolder(in, "ObjectIndex");
		else if ("D".equals(type))
			cabinet.document(in, "ObjectIndex");
		else if ("T".equals(type))
			FolderOptions.dataClass(cabinet, in.val("ObjectIndex"));
		else
			throw new ServerError(FolderOptions.INVALID, "Invalid parameters.");
		return type;
	}

	/**
	 * Gives each user or group of UserGroupACLs its Rights on the object. With RetainPrevious Y the
	 * entries the list does not name stay; otherwise the list becomes the object's whole ACL. A
	 * user or group named twice keeps the last rights given.
	 */
	static String setAcl(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		String type = objectType(in, cabinet);
		int index = FolderOptions.number(in, "ObjectIndex", 0);
		List<AclEntry> given = new ArrayList<>();
		for (Request acl : in.list("UserGroupACLs", "UserGroupACL"))
		{
			String userGroupType = acl.val("UserGroupType", "G").trim().toUpperCase();
			int userGroupIndex = FolderOptions.number(acl, "UserGroupIndex", -1);
			String rights = acl.val("Rights", "").trim();
			if (!rights.matches("[01]+") || !("G".equals(userGroupType) || "U".equals(userGroupType)))
				throw new ServerError(FolderOptions.INVALID, "Invalid parameters.");
			if ("G".equals(userGroupType) && !cabinet.groups.containsKey(userGroupIndex))
				throw new ServerError(-50016, "Group " + userGroupIndex + " does not exist.");
			if ("U".equals(userGroupType) && !cabinet.users.containsKey(userGroupIndex))
				throw new ServerError(-50003, "User " + userGroupIndex + " does not exist.");
			given.add(new AclEntry(type, index, userGroupType, userGroupIndex, rights));
		}
		if (!"Y".equalsIgnoreCase(in.val("RetainPrevious", "").trim()))
			cabinet.acl.removeAll(cabinet.acl(type, index));
		for (AclEntry entry : given)
		{
			for (AclEntry e : cabinet.acl(type, index))
				if (e.userGroupType.equals(entry.userGroupType) && e.userGroupIndex == entry.userGroupIndex)
					cabinet.acl.remove(e);
			cabinet.acl.add(entry);
		}
		return "";
	}

	/** The object's ACL: UserGroupACLs, one UserGroupACL per user or group. */
	static String rights(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		String type = objectType(in, cabinet);
		int index = FolderOptions.number(in, "ObjectIndex", 0);
		Reply acls = new Reply();
		for (AclEntry e : cabinet.acl(type, index))
		{
			String name = "";
			if ("G".equals(e.userGroupType) && cabinet.groups.containsKey(e.userGroupIndex))
				name = cabinet.groups.get(e.userGroupIndex).name;
			else if ("U".equals(e.userGroupType) && cabinet.users.containsKey(e.userGroupIndex))
				name = cabinet.users.get(e.userGroupIndex).name;
			acls.add("UserGroupACL", new Reply().add("UserGroupIndex", e.userGroupIndex).add("UserGroupName", name)
					.add("UserGroupType", e.userGroupType).add("Rights", e.rights));
		}
		return new Reply().add("UserGroupACLs", acls).toString();
	}
}
