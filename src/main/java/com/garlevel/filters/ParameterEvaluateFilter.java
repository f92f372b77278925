package com.garlevel.filters;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Checks input sent as JSON, the way ControllerServlet checks request parameters: no key or text
 * value, at any depth, may contain a string listed in ini/RestrictedInputParameters.txt of the web
 * application (compared ignoring case).
 */
public class ParameterEvaluateFilter
{
	public ParameterEvaluateFilter()
	{
	}

	/** False when the object holds a restricted string. */
	public boolean validateJSONObject(JSON.JSONObject json, HttpServletRequest request) throws IOException
	{
		List<String> restricted = Files.readAllLines(Paths.get(request.getServletContext().getRealPath("/ini/RestrictedInputParameters.txt")),
				StandardCharsets.UTF_8);
		return isValid(new org.json.JSONObject(json.toString()), restricted);
	}

	private static boolean isValid(Object value, List<String> restricted)
	{
		if (value instanceof org.json.JSONObject)
		{
			org.json.JSONObject object = (org.json.JSONObject) value;
			for (String key : object.keySet())
				if (!isValid(key, restricted) || !isValid(object.get(key), restricted))
					return false;
		}
		else if (value instanceof org.json.JSONArray)
		{
			for (Object item : (org.json.JSONArray) value)
				if (!isValid(item, restricted))
					return false;
		}
		else if (value instanceof String)
		{
			String text = ((String) value).toUpperCase(Locale.ENGLISH);
			for (String line : restricted)
				if (!line.trim().isEmpty() && text.contains(line.trim().toUpperCase(Locale.ENGLISH)))
					return false;
		}
		return true;
	}
}
