// Stand-in for the imaging library's (com.garlevel.niplj) TIFF 6 writing parameters: the TIFF
// compression code (1 none, 5 LZW, 7 JPEG, 8 Deflate, 32773 PackBits), and a writing-format flag
// that this stand-in keeps and does not need (it always writes a new one-page file).
package com.garlevel.niplj.codec.tif6;

public class Tif6EncodeParam
{
	int compression = 1;
	boolean writingFormat = true;

	public void setCompression(int compression)
	{
		this.compression = compression;
	}

	public void setWritingFormat(boolean writingFormat)
	{
		this.writingFormat = writingFormat;
	}

	/** The name the JDK's TIFF writer gives the compression, or null for none. */
	public String getCompressionType()
	{
		switch (compression)
		{
			case 5: return "LZW";
			case 7: return "JPEG";
			case 8: return "Deflate";
			case 32773: return "PackBits";
			default: return null;
		}
	}
}
