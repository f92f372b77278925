// Stand-in for the imaging library's (com.garlevel.niplj) input source: the bytes of an image file,
// from which fresh streams are opened. Made from a URL, run() fetches the bytes (sending the cookies
// given, within the timeout in milliseconds).
package com.garlevel.niplj.io;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;

public class RandomInputStreamSource implements Runnable
{
	private byte[] data;
	private URL url;
	private int timeout;
	private String cookies;
	private RandomInputStream stream;

	public RandomInputStreamSource(String path) throws IOException
	{
		this(Files.readAllBytes(Paths.get(path)));
	}

	public RandomInputStreamSource(byte[] data)
	{
		this.data = data;
	}

	public RandomInputStreamSource(URL url, int timeout, String cookies)
	{
		this.url = url;
		this.timeout = timeout;
		this.cookies = cookies;
		this.data = new byte[0];
	}

	/** Fetches the URL's content; on failure the source stays empty. */
	public void run()
	{
		try
		{
			URLConnection connection = url.openConnection();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			if (cookies != null && !cookies.isEmpty())
				connection.setRequestProperty("Cookie", cookies);
			try (InputStream in = connection.getInputStream())
			{
				data = in.readAllBytes();
			}
		}
		catch (IOException e)
		{
			data = new byte[0];
		}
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
