// Stand-in for the imaging library's (com.garlevel.niplj) PDF utilities: the page count of a PDF
// file, from iText 5's PdfReader.
package com.garlevel.niplj.codec.jbig2;

import com.itextpdf.text.pdf.PdfReader;

import java.io.IOException;

public class PdfUtils
{
	/** The pages of the PDF file; the second argument (the callers give 0) is not needed. */
	public static int GetPageCountPDF(String path, int option) throws IOException
	{
		PdfReader reader = new PdfReader(path);
		try
		{
			return reader.getNumberOfPages();
		}
		finally
		{
			reader.close();
		}
	}
}
