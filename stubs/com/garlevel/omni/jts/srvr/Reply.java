// Stand-in document server: builds reply elements.
package com.garlevel.omni.jts.srvr;

class Reply
{
	private final StringBuilder body = new StringBuilder();

	static String envelope(String option, int status, String elements)
	{
		return "<?xml version=\"1.0\"?><" + option + "_Output><Option>" + option + "</Option><Status>" + status
				+ "</Status>" + elements + "</" + option + "_Output>";
	}

	/** Text as XML character data. */
	static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A text value is written as XML character data; a Reply or other builder as it is. */
	Reply add(String tag, Object value)
	{
		Object text = value instanceof String ? escape((String) value) : value;
		body.append('<').append(tag).append('>').append(text == null ? "" : text).append("</").append(tag).append('>');
		return this;
	}

	Reply raw(String xml)
	{
		body.append(xml);
		return this;
	}

	public String toString()
	{
		return body.toString();
	}
}
