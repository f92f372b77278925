// Stand-in for the document server's configuration locator: the location comes from the system
// property Omni_Config_Location; without it there is no status.
package com.garlevel.omni.jts.srvr;

public class OmniConfigLocator
{
	private static final OmniConfigLocator INSTANCE = new OmniConfigLocator();
	private static String location;

	public static OmniConfigLocator getInstance()
	{
		return INSTANCE;
	}

	public static void loadProperty()
	{
		location = System.getProperty("Omni_Config_Location");
	}

	public boolean getStatus()
	{
		return location != null && !location.isEmpty();
	}

	public String getLocation(String key)
	{
		return "Omni_Config_Location".equals(key) ? location : null;
	}
}
