/*
 * Sets up the integration when the container initializes the servlet. init reads
 * SecloreConfiguration.xml as UTF-16 text and passes it to FSHelperLibrary.initialize. It then
 * takes app-path from the same XML to start LoggerUtil and finally loads HotFolderConfig. No
 * request-handling methods are overridden.
 */
package com.garlevel.secloreIntegration;

import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.seclore.fs.helper.exception.FSHelperException;
import com.seclore.fs.helper.library.FSHelperLibrary;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class InitSecloreConfigurationServlet extends HttpServlet{

	@Override
	public void init(ServletConfig config) throws ServletException {
		// super.init stores the config so that getServletConfig returns it later.
		super.init(config);
		String configContent = null;
		try {
			// If reading fails, configContent stays null and is still passed to the steps below.
			configContent = getConfigFileContent();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	    try {
	    	 // Only FSHelperException is caught, so other exceptions from these steps leave init.
	    	 // When initialize throws, the logger and HotFolderConfig are not set up.
	    	 FSHelperLibrary.initialize(configContent);
	    	 DMSXmlResponse dmsxmlResponse = new  DMSXmlResponse(configContent);
	    	 String logPath = dmsxmlResponse.getVal("app-path");
	    	 LoggerUtil.initializeLogger(logPath);
	    	 HotFolderConfig.initializeHFConfig();
		} catch (FSHelperException e) {
			e.printStackTrace();
		}
	}
	/**
	 * This method retrieve the content of the configuration file which helps in setting the configuration for Seclore FS Helper Library
	 * @return configuration file content as String
	 * @throws Exception 
	 */

	public static String getConfigFileContent() throws Exception
	{
		String lstrConfigFilePath = EWContext.getIniConfigurationPath()+"SecloreConfiguration.xml";
		File lFile = new File(lstrConfigFilePath);
		if(!lFile.exists())
			throw new Exception("Configuration File does not exist at '"+lFile.getAbsolutePath()+"'.");
		if(!lFile.isFile())
			throw new Exception("'"+lFile.getAbsolutePath()+"' is not a file.");

		String lstrReturn="";
		InputStream lFileIOS=null;
		BufferedReader lReader=null;

		try{
			lFileIOS=new FileInputStream(lFile);
			// readLine drops the line breaks, so the returned XML is the file's lines joined with
			// no separator.
			lReader = 	new BufferedReader( new InputStreamReader(lFileIOS, Charset.forName("UTF-16")) );

			StringBuilder out = new StringBuilder();
			String line="";
			while ((line = lReader.readLine()) != null) {
				out.append(line);
			}

			lstrReturn=out.toString();
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
		finally{
			lReader.close();
			lFileIOS.close();
		}
		// Empty when reading fails after the file was opened.
		return lstrReturn;		
	}
}
