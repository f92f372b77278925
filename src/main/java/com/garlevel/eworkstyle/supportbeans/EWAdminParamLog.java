package com.garlevel.eworkstyle.supportbeans;

import javax.servlet.http.HttpServletRequest;

/**
 * Parameter log of the admin pages: the same line EWParamLog writes.
 */
public class EWAdminParamLog
{
	private EWAdminParamLog()
	{
	}

	public static int log(HttpServletRequest request, String sLogLevel)
	{
		return EWParamLog.log(request, sLogLevel);
	}
}
