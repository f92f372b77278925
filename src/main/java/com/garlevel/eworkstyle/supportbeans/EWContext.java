package com.garlevel.eworkstyle.supportbeans;

import java.io.File;

/**
 * The folders the application reads: the web-app root, the ini folder
 * (&lt;config&gt;/ngdbini/odwebini/) and the per-cabinet Custom folder beside it. Each path ends in a
 * separator.
 */
public class EWContext
{
	public static String iniConfigurationPath = "";
	private static String contextPath = "";

	public static String getContextPath()
	{
		return contextPath;
	}

	public static void setContextPath(String path)
	{
		contextPath = withSeparator(path);
	}

	public static String getIniConfigurationPath()
	{
		return iniConfigurationPath;
	}

	/** Takes the configuration location and keeps its ngdbini/odwebini folder. */
	public static void setIniConfigurationPath(String configLocation)
	{
		iniConfigurationPath = withSeparator(configLocation) + "ngdbini" + File.separator + "odwebini" + File.separator;
	}

	public static String getCustomNgdbConfigurationPath()
	{
		return new File(iniConfigurationPath).getParent() + File.separator + "Custom" + File.separator;
	}

	private static String withSeparator(String path)
	{
		if (path == null)
			return "";
		return path.endsWith("/") || path.endsWith(File.separator) ? path : path + File.separator;
	}
}
