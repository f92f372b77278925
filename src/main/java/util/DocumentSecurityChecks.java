package util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

/**
 * Checks on the content of uploaded files.
 */
public class DocumentSecurityChecks
{
	private static final Pattern HTML = Pattern.compile("<\\s*(!doctype\\s+html|html|head|body|script|iframe)[\\s>/]",
			Pattern.CASE_INSENSITIVE);

	/** True when the start of the file (its first 4 KB, read in the encoding) is HTML markup. */
	public static boolean isDocumentHtmType(String path, String encoding) throws IOException
	{
		try (InputStream in = new FileInputStream(path))
		{
			return HTML.matcher(new String(in.readNBytes(4096), encoding)).find();
		}
	}
}
