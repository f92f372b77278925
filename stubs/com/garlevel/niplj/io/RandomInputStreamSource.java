// Stand-in for the imaging library's (com.garlevel.niplj) input source: the bytes of an image file,
// from which fresh streams are opened.
package com.garlevel.niplj.io;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class RandomInputStreamSource
{
	private final byte[] data;
	private RandomInputStream stream;

	public RandomInputStreamSource(String path) throws IOException
	{
		this(Files.readAllBytes(Paths.get(path)));
	}

	public RandomInputStreamSource(byte[] data)
	{
		this.data = data;
	}

	/** A stream over the bytes from the start; the same one until it is closed by the caller. */
	public RandomInputStream getStream()
	{
		if (stream == null)
			stream = new RandomInputStream(data);
		stream.reset();
		return stream;
	}
}
