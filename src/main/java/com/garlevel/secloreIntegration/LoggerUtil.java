package com.garlevel.secloreIntegration;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.seclore.fs.helper.exception.FSHelperException;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * The log of the DRM library (loggers under com.seclore): a file drm.log in the folder the
 * configuration's app-path names (a relative path is taken from the configuration folder, the
 * parent of ngdbini).
 */
public class LoggerUtil {

	private static final String APPENDER = "drmlog";

	public static synchronized void initializeLogger(String logPath) throws FSHelperException {
		if (logPath == null || logPath.trim().isEmpty())
			throw new FSHelperException("The configuration names no app-path for the log.");
		File folder = new File(logPath.trim());
		if (!folder.isAbsolute())
			folder = new File(new File(EWContext.getIniConfigurationPath()).getParentFile().getParentFile(), folder.getPath());
		folder.mkdirs();
		Logger logger = Logger.getLogger("com.seclore");
		try {
			FileAppender appender = new FileAppender(new PatternLayout("%d %-5p [%c] %m%n"), new File(folder, "drm.log").getPath(), true);
			appender.setName(APPENDER);
			logger.removeAppender(APPENDER);
			logger.addAppender(appender);
			logger.setLevel(Level.INFO);
		} catch (IOException e) {
			throw new FSHelperException("The log " + folder + File.separator + "drm.log cannot be written: " + e.getMessage());
		}
	}
}
