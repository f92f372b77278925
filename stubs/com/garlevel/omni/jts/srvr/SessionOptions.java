// Stand-in document server: the Options of logging in and out and of the session's user.
package com.garlevel.omni.jts.srvr;

import java.util.Map;

class SessionOptions
{
	static void register(Map<String, Option> options)
	{
		options.put("NGOConnectCabinet", SessionOptions::connect);
		options.put("NGODisconnectCabinet", SessionOptions::disconnect);
		options.put("NGOGetUserProperty", SessionOptions::userProperty);
		options.put("NGOGetCabinetProperty", SessionOptions::cabinetProperty);
		options.put("NGOGetUserPreference", SessionOptions::userPreference);
		options.put("NGOGenerateAuditTrail", SessionOptions::auditTrail);
	}

	/**
	 * The password a single-sign-on login sends: it stands for a sign-in the provider has already
	 * made, so the stand-in takes it for any user the cabinet holds (there is no provider here).
	 */
	static final String SSO_PASSWORD = "<SSO_AUTH_PASSWORD>";

	/**
	 * Checks the user's password, or takes the single-sign-on marker. A wrong one is answered -50127
	 * with the attempts left; the last one locks the account. A user who has a session is refused -50167 unless UserExist is Y.
	 */
	static String connect(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.checkCabinet(in);
		User user = cabinet.userNamed(in.val("UserName", ""));
		if (user == null)
			throw new ServerError(-50003, "User does not exist.");
		if (user.locked)
			throw new ServerError(-50208, "This account has been locked.");
		if (!user.alive)
			throw new ServerError(-50010, "User is not alive.");
		String password = in.val("UserPassword", "");
		if (!user.password.equals(password) && !SSO_PASSWORD.equals(password))
		{
			user.failedAttempts++;
			user.lastLoginFailureTime = Cabinet.now();
			user.loginFailures.add(user.lastLoginFailureTime);
			if (user.failedAttempts >= User.MAX_LOGIN_ATTEMPTS)
				user.locked = true;
			throw new ServerError(-50127, "Invalid password.",
					new Reply().add("LeftLoginAttempts", User.MAX_LOGIN_ATTEMPTS - user.failedAttempts).toString());
		}
		if (cabinet.sessions.containsValue(user.index))
		{
			if (!"Y".equalsIgnoreCase(in.val("UserExist")))
				throw new ServerError(-50167, "User already logged in.");
			cabinet.sessions.values().removeIf(index -> index == user.index);
		}
		Reply reply = new Reply().add("UserDBId", cabinet.openSession(user)).add("UserIndex", user.index)
				.add("Privileges", user.privileges).add("LoginUserRights", user.privileges)
				.add("EnableDataSecurity", "N").add("UserPasswordExpire", "N")
				.add("LastLoginTime", user.lastLoginTime).add("LastLoginFailureTime", user.lastLoginFailureTime)
				.add("FailureAttemptCount", user.failedAttempts);
		user.lastLoginTime = Cabinet.now();
		user.failedAttempts = 0;
		cabinet.record("101", "C", String.valueOf(user.index), "U", "", user);
		return reply.toString();
	}

	static String disconnect(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		cabinet.sessions.remove(Integer.valueOf(in.val("UserDBId").trim()));
		return "";
	}

	/** The user UserIndex names, or the session's own user. */
	static String userProperty(Request in, Cabinet cabinet) throws ServerError
	{
		User self = cabinet.sessionUser(in);
		User user = in.val("UserIndex") == null ? self : cabinet.users.get(in.intVal("UserIndex", -1));
		if (user == null)
			throw new ServerError(-50003, "User does not exist.");
		return new Reply().add("UserIndex", user.index).add("Name", user.name).add("PersonalName", user.personalName)
				.add("FamilyName", user.familyName).add("Privileges", user.privileges).add("Account", user.account)
				.add("UserAlive", user.alive ? "Y" : "N").add("MailId", user.mailId)
				.add("ParentGroupIndex", user.parentGroupIndex).add("PasswordNeverExpire", "Y")
				.add("UserLock", user.locked ? "Y" : "N").add("UserType", "U").add("DomainUser", "N").add("SiteId", 1)
				.add("InboxFolderIndex", user.inbox).add("SentItemFolderIndex", user.sentItems)
				.add("TrashFolderIndex", user.trash).add("StartFolderIndex", Cabinet.ROOT_FOLDER).toString();
	}

	static String cabinetProperty(Request in, Cabinet cabinet) throws ServerError
	{
		User user = cabinet.sessionUser(in);
		return new Reply().add("CabinetIndex", Cabinet.INDEX).add("CabinetName", Cabinet.NAME)
				.add("Privileges", user.privileges).add("ImageVolumeIndex", 1).toString();
	}

	/** The stored preferences inside PreferenceXML, empty when none are stored. */
	static String userPreference(Request in, Cabinet cabinet) throws ServerError
	{
		User user = cabinet.sessionUser(in);
		Reply preferences = new Reply();
		for (Map.Entry<String, String> preference : user.preferences.entrySet())
			preferences.add(preference.getKey(), preference.getValue());
		return new Reply().add("PreferenceXML", preferences).toString();
	}

	static String auditTrail(Request in, Cabinet cabinet) throws ServerError
	{
		User user = cabinet.sessionUser(in);
		cabinet.record(in.val("ActionId", ""), in.val("Category", ""), in.val("ActiveObjectId", ""),
				in.val("ActiveObjectType", ""), in.val("Comment", ""), user);
		return "";
	}
}
