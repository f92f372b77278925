// Stand-in document server: reads a request the way the web front end reads replies: the text
// between the first <Tag> and the first </Tag>, any case. Text with its entities read as the
// characters; an element that holds elements as written, to be read further.
package com.garlevel.omni.jts.srvr;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class Request
{
	final String xml;
	private final String lower;

	Request(String xml)
	{
		this.xml = xml;
		this.lower = xml.toLowerCase(Locale.ENGLISH);
	}

	/** The element's text, or null when it is missing. */
	String val(String tag)
	{
		String t = tag.toLowerCase(Locale.ENGLISH);
		int start = lower.indexOf("<" + t + ">");
		if (start == -1)
			return null;
		int end = lower.indexOf("</" + t + ">", start);
		if (end == -1)
			return null;
		String value = xml.substring(start + t.length() + 2, end);
		return value.indexOf('<') != -1 ? value : value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&amp;", "&");
	}

	/** The element's text; missing or empty gives the default. */
	String val(String tag, String defaultValue)
	{
		String value = val(tag);
		return value == null || value.isEmpty() ? defaultValue : value;
	}

	int intVal(String tag, int defaultValue)
	{
		String value = val(tag);
		return value == null || value.trim().isEmpty() ? defaultValue : Integer.parseInt(value.trim());
	}

	/** Each <loop> element inside the first <container>. */
	List<Request> list(String container, String loop)
	{
		List<Request> items = new ArrayList<>();
		String inner = val(container);
		if (inner == null)
			return items;
		Request c = new Request(inner);
		String open = "<" + loop.toLowerCase(Locale.ENGLISH) + ">";
		String close = "</" + loop.toLowerCase(Locale.ENGLISH) + ">";
		int start = c.lower.indexOf(open);
		while (start != -1)
		{
			int end = c.lower.indexOf(close, start);
			if (end == -1)
				break;
			items.add(new Request(inner.substring(start + open.length(), end)));
			start = c.lower.indexOf(open, end);
		}
		return items;
	}
}
