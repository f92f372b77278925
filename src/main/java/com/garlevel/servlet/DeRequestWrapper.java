package com.garlevel.servlet;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Hands a component its request with the body as the "JSONRequest" attribute ("" when there is
 * none). The body is kept, so getReader and getInputStream still read it; a multipart body is left
 * to the stream for the upload parsers.
 */
public class DeRequestWrapper extends HttpServletRequestWrapper
{
	private byte[] body;

	public DeRequestWrapper(HttpServletRequest request) throws IOException
	{
		super(request);
		String contentType = request.getContentType();
		if (contentType != null && contentType.toLowerCase().startsWith("multipart/"))
		{
			setAttribute("JSONRequest", "");
			return;
		}
		body = request.getInputStream().readAllBytes();
		setAttribute("JSONRequest", new String(body, getCharacterEncoding() == null ? "UTF-8" : getCharacterEncoding()));
	}

	@Override
	public ServletInputStream getInputStream() throws IOException
	{
		if (body == null)
			return super.getInputStream();
		final ByteArrayInputStream in = new ByteArrayInputStream(body);
		return new ServletInputStream()
		{
			public int read() { return in.read(); }
			public boolean isFinished() { return in.available() == 0; }
			public boolean isReady() { return true; }
			public void setReadListener(ReadListener listener) { }
		};
	}

	@Override
	public BufferedReader getReader() throws IOException
	{
		if (body == null)
			return super.getReader();
		return new BufferedReader(new InputStreamReader(getInputStream(), getCharacterEncoding() == null ? "UTF-8" : getCharacterEncoding()));
	}
}
