/*
 * Loads each resource bundle from its .properties file on the class path, decoded as UTF-8, when
 * this control is given to ResourceBundle.getBundle.
 */
package com.garlevel.eworkstyle.supportbeans;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Reads .properties resource bundles as UTF-8.
 */
public class UTF8Control extends ResourceBundle.Control
{
	public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
			throws IllegalAccessException, InstantiationException, IOException
	{
		String resourceName = toResourceName(toBundleName(baseName, locale), "properties");
		InputStream stream = loader.getResourceAsStream(resourceName);
		// Returning null tells getBundle that this locale has no bundle, so it tries the next
		// candidate, e.g. messages_fr after messages_fr_CA.
		if (stream == null)
			return null;
		try
		{
			return new PropertyResourceBundle(new InputStreamReader(stream, StandardCharsets.UTF_8));
		}
		finally
		{
			// Closes the stream once the bundle has read it, and also when reading throws.
			stream.close();
		}
	}
}
