// Stand-in for the imaging library's (com.garlevel.niplj) random-access input: the bytes of an image
// file held in memory, read from any position.
package com.garlevel.niplj.io;

import java.io.ByteArrayInputStream;

public class RandomInputStream extends ByteArrayInputStream
{
	public RandomInputStream(byte[] data)
	{
		super(data);
	}

	/** All the bytes, whatever has been read. */
	public byte[] getByteSource()
	{
		return buf.clone();
	}
}
