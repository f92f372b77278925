package com.garlevel.test;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A browser of the web app: one HTTP session (cookies), logged in through LoginServlet as the
 * pages do, then calling servlets and components by URL.
 */
public class Client
{
	public static final String CABINET = "127.0.0.1$3333$0$None$,~mssql~dmscab";
	public static final String SUPERVISOR_PASSWORD = "supervisor351";

	private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	private final String base = Harness.get().baseUrl;
	/** The login reply's details object. */
	public JSONObject session;

	/** The password as the login page sends it: Blowfish under the MD5 of "DES", in hex. */
	public static String encrypt(String password) throws Exception
	{
		Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest("DES".getBytes(StandardCharsets.UTF_8)), "Blowfish"));
		StringBuilder hex = new StringBuilder();
		for (byte b : cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	public static JSONObject loginJson(String userName, String password) throws Exception
	{
		return new JSONObject().put("userName", userName).put("password", encrypt(password)).put("cabinetName", CABINET)
				.put("loginMethod", "").put("logOutUrl", "").put("userDbId", "").put("IsForceFully", "Y")
				.put("webpage", "").put("locale", "");
	}

	/** Logs in and returns the reply; on success keeps its details. */
	public JSONArray login(String userName, String password) throws Exception
	{
		JSONArray reply = new JSONArray(post("/servlet/LoginServlet?newFilter=1", loginJson(userName, password).toString()).body());
		if (reply.getJSONObject(0).optString("FlagForProcessing").equals("0") && reply.length() > 1)
			session = reply.getJSONObject(1);
		return reply;
	}

	public static Client supervisor() throws Exception
	{
		Client client = new Client();
		client.login("supervisor", SUPERVISOR_PASSWORD);
		return client;
	}

	/** Runs a component through ControllerServlet with the JSON body. */
	public String component(String requestCall, String json) throws Exception
	{
		return post("/servlet/ControllerServlet?requestCall=" + requestCall, json).body();
	}

	public HttpResponse<String> post(String path, String body) throws Exception
	{
		return http.send(HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
	}

	public HttpResponse<String> postForm(String path, String form) throws Exception
	{
		return http.send(HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * Posts a multipart form as an upload page does: each part is a field name, a file name (null
	 * for a plain field) and its bytes.
	 */
	public HttpResponse<String> postMultipart(String path, Object... parts) throws Exception
	{
		String boundary = "part-boundary";
		java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
		for (int i = 0; i < parts.length; i += 3)
		{
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + parts[i] + "\""
					+ (parts[i + 1] == null ? "" : "; filename=\"" + parts[i + 1] + "\"\r\nContent-Type: application/octet-stream")
					+ "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			body.write(parts[i + 2] instanceof byte[] ? (byte[]) parts[i + 2] : String.valueOf(parts[i + 2]).getBytes(StandardCharsets.UTF_8));
			body.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return http.send(HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(), HttpResponse.BodyHandlers.ofString());
	}

	public HttpResponse<byte[]> getBytes(String path) throws Exception
	{
		return http.send(HttpRequest.newBuilder(URI.create(base + path)).GET().build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	public HttpResponse<String> get(String path) throws Exception
	{
		return http.send(HttpRequest.newBuilder(URI.create(base + path)).GET().build(), HttpResponse.BodyHandlers.ofString());
	}

	/** Sends an admin page's request in this session through GenericCallBroker; returns the reply XML. */
	public String admin(String option, String elements) throws Exception
	{
		String xml = "<" + option + "_Input><Option>" + option + "</Option><CabinetName>dmscab</CabinetName><UserDBId>"
				+ session.getString("UserDbId") + "</UserDBId>" + elements + "</" + option + "_Input>";
		return postForm("/servlet/GenericCallBroker?" + uid(), "JTSIp=127.0.0.1&JTSPort=3333&InputXML=" + enc(xml)).body();
	}

	/** The text of every <tag> element of the XML, in order. */
	public static java.util.List<String> tags(String xml, String tag)
	{
		java.util.List<String> values = new java.util.ArrayList<>();
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("<" + tag + ">(.*?)</" + tag + ">").matcher(xml);
		while (m.find())
			values.add(m.group(1));
		return values;
	}

	/** The CSRF token every servlet outside the controller wants as OD_UID. */
	public String uid()
	{
		return "OD_UID=" + session.getString("omnidocsUID");
	}

	public static String enc(String value)
	{
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
