// Stand-in for the browser-side PDF viewer's server check (com.garlevel.opall): whether the viewer
// can show a PDF, answered from iText 5's PdfReader.
package com.garlevel.opall;

import com.itextpdf.text.pdf.PdfReader;

import java.io.IOException;
import java.io.InputStream;

public class Viewer
{
	/** 1 when the stream is a PDF that opens without a password, else 0. */
	public static int checkPDFSuport(InputStream in)
	{
		try
		{
			PdfReader reader = new PdfReader(in);
			boolean open = !reader.isEncrypted() && reader.getNumberOfPages() > 0;
			reader.close();
			return open ? 1 : 0;
		}
		catch (IOException e)
		{
			return 0;
		}
	}
}
