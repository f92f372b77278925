// Stand-in document server: a user of the cabinet.
package com.garlevel.omni.jts.srvr;

import java.util.LinkedHashMap;
import java.util.Map;

class User
{
	static final int MAX_LOGIN_ATTEMPTS = 5;

	final int index;
	String name;
	String password;
	String privileges;
	String personalName = "";
	String familyName = "";
	String mailId = "";
	String account = "";
	int parentGroupIndex = Cabinet.EVERYONE;
	boolean alive = true;
	boolean locked;
	int failedAttempts;
	String lastLoginTime = "";
	String lastLoginFailureTime = "";
	int inbox;
	int sentItems;
	int trash;
	/** Stored preferences by tag; empty until the user saves some. */
	final Map<String, String> preferences = new LinkedHashMap<>();

	User(int index, String name, String password, String privileges)
	{
		this.index = index;
		this.name = name;
		this.password = password;
		this.privileges = privileges;
	}

	final String creationDateTime = Cabinet.now();
	/** When each wrong password was given. */
	final java.util.List<String> loginFailures = new java.util.ArrayList<>();
}
