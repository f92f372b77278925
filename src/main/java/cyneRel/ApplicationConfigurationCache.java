/*
 * loadFile refreshes the shared static text and its timestamp under the class lock, and
 * getApplicationConfiguration returns what the last successful load left: an empty string before
 * any load or when the file is absent.
 */
package cyneRel;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWLogger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The text of the web app's WEB-INF/ApplicationConfiguration.xml, read again only when the file
 * has changed since it was last read.
 */
public class ApplicationConfigurationCache
{
	private static String applicationConfiguration = "";
	private static long lastModified = -1;

	public static synchronized void loadFile()
	{
		File file = new File(EWContext.getContextPath() + "WEB-INF" + File.separator + "ApplicationConfiguration.xml");
		// A missing file reports a modification time of 0, so the initial -1 forces the first call
		// to read.
		if (file.lastModified() == lastModified)
			return;
		try
		{
			applicationConfiguration = file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
			// The timestamp is stored only after a successful read, so a failed read is tried
			// again on the next call.
			lastModified = file.lastModified();
		}
		catch (IOException e)
		{
			// On a failed read the previous text stays in place.
			EWLogger.getLogger("exceptionlog").debug("", e);
		}
	}

	public static synchronized String getApplicationConfiguration()
	{
		return applicationConfiguration;
	}
}
