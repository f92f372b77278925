package com.garlevel.dmsapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The items of one list in a reply: every &lt;loopTag&gt;...&lt;/loopTag&gt; of the text, each kept
 * with its own tags. A cursor walks them first to last (true) or last to first (false).
 */
public class DMSXmlList
{
	private final List<DMSXmlResponse> items = new ArrayList<DMSXmlResponse>();
	private int position;

	public DMSXmlList(String strText, String strLoopTag)
	{
		String lower = strText.toLowerCase(Locale.ENGLISH);
		String open = "<" + strLoopTag.toLowerCase(Locale.ENGLISH) + ">";
		String close = "</" + strLoopTag.toLowerCase(Locale.ENGLISH) + ">";
		int start = lower.indexOf(open);
		while (start != -1)
		{
			int end = lower.indexOf(close, start);
			if (end == -1)
				break;
			items.add(new DMSXmlResponse(strText.substring(start, end + close.length())));
			start = lower.indexOf(open, end);
		}
	}

	public void reInitialize()
	{
		reInitialize(true);
	}

	public void reInitialize(boolean bForward)
	{
		position = bForward ? 0 : items.size() - 1;
	}

	public boolean hasMoreElements()
	{
		return hasMoreElements(true);
	}

	public boolean hasMoreElements(boolean bForward)
	{
		return bForward ? position < items.size() : position >= 0;
	}

	public void skip()
	{
		skip(true);
	}

	public void skip(boolean bForward)
	{
		position += bForward ? 1 : -1;
	}

	/** The first &lt;strTag&gt; of the current item, any case; "" when there is none. */
	public String getVal(String strTag)
	{
		if (position < 0 || position >= items.size())
			return "";
		return items.get(position).getVal(strTag);
	}

	public DMSXmlList createList(String strContainerTag, String strLoopTag)
	{
		if (position < 0 || position >= items.size())
			return new DMSXmlList("", strLoopTag);
		return items.get(position).createList(strContainerTag, strLoopTag);
	}
}
