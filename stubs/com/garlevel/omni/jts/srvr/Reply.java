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

	Reply add(String tag, Object value)
	{
		body.append('<').append(tag).append('>').append(value == null ? "" : value).append("</").append(tag).append('>');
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
