// Stand-in for the imaging library's (com.garlevel.niplj) output: writes on to the stream given and
// keeps the bytes written.
package com.garlevel.niplj.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RandomOutputStream extends OutputStream
{
	private final OutputStream out;
	private final ByteArrayOutputStream written = new ByteArrayOutputStream();

	public RandomOutputStream(OutputStream out)
	{
		this.out = out;
	}

	public void write(int b) throws IOException
	{
		out.write(b);
		written.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException
	{
		out.write(b, off, len);
		written.write(b, off, len);
	}

	/** The bytes written so far. */
	public byte[] getByteSource()
	{
		return written.toByteArray();
	}

	public void close() throws IOException
	{
		out.close();
	}
}
