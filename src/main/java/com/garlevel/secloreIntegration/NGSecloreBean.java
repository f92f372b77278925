package com.garlevel.secloreIntegration;

/**
 * This class is created for the purpose of accessing the variable strErrorPage.
 * */

public class NGSecloreBean 
{
	/**
	 * Static, so one error page value is shared by every caller in the application.
	 */
	static String strErrorPage = "";

	/**
	 * returns the value of variable strErrorPage
	 *  */
	public static String getErrorPage() {
		return strErrorPage;
	}
	/**
	 * set the value of variable strErrorPage 
	 *  */
	public static void setErrorPage(String errorPage) {
		strErrorPage = errorPage;
	}
}
