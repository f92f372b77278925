package com.garlevel.docupload;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Checks that an uploaded file is what its extension says: the file must begin with the signature
 * of its format. Extensions without a known signature (text and the like) pass.
 */
public class DocValidate
{
	private static final Map<String, String[]> SIGNATURES = new HashMap<String, String[]>();
	static
	{
		String[] tiff = {"49492A00", "4D4D002A"};
		String[] jpeg = {"FFD8FF"};
		String[] ole = {"D0CF11E0A1B11AE1"};
		String[] zip = {"504B0304"};
		SIGNATURES.put("pdf", new String[] {"25504446"});
		SIGNATURES.put("tif", tiff);
		SIGNATURES.put("tiff", tiff);
		SIGNATURES.put("jpg", jpeg);
		SIGNATURES.put("jpeg", jpeg);
		SIGNATURES.put("jpe", jpeg);
		SIGNATURES.put("png", new String[] {"89504E470D0A1A0A"});
		SIGNATURES.put("gif", new String[] {"474946383761", "474946383961"});
		SIGNATURES.put("bmp", new String[] {"424D"});
		SIGNATURES.put("doc", ole);
		SIGNATURES.put("xls", ole);
		SIGNATURES.put("ppt", ole);
		SIGNATURES.put("docx", zip);
		SIGNATURES.put("xlsx", zip);
		SIGNATURES.put("pptx", zip);
		SIGNATURES.put("zip", zip);
		SIGNATURES.put("wav", new String[] {"52494646"});
	}

	private final boolean status;

	public DocValidate(File file) throws IOException
	{
		String name = file.getName();
		String[] signatures = SIGNATURES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH));
		boolean valid = signatures == null;
		if (!valid)
		{
			StringBuilder head = new StringBuilder();
			try (InputStream in = new FileInputStream(file))
			{
				for (byte b : in.readNBytes(8))
					head.append(String.format("%02X", b));
			}
			for (String signature : signatures)
				valid |= head.toString().startsWith(signature);
		}
		status = valid;
	}

	/** True when the file's content matches its extension. */
	public boolean getStatus()
	{
		return status;
	}
}
