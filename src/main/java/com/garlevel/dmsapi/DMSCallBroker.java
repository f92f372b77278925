package com.garlevel.dmsapi;

import com.garlevel.eworkstyle.supportbeans.EWLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Sends a request XML to the document server and returns its reply. Each message travels as a
 * 4-byte length followed by that many bytes in the given encoding ("" means UTF-8).
 */
public class DMSCallBroker
{
	public DMSCallBroker()
	{
	}

	/** Opens a connection for this one call; the flag that selects the J2EE route is not needed on the socket. */
	public static String execute(String inputXml, String serverIp, int serverPort, String encoding, int debug, boolean isJ2ee)
		throws IOException
	{
		return execute(inputXml, serverIp, serverPort, encoding, debug);
	}

	public static String execute(String inputXml, String serverIp, int serverPort, int debug, String appName, String encoding)
		throws IOException
	{
		return execute(inputXml, serverIp, serverPort, encoding, debug);
	}

	public static String execute(String inputXml, String serverIp, int serverPort, int debug)
		throws IOException
	{
		return execute(inputXml, serverIp, serverPort, "UTF-8", debug);
	}

	public static String execute(String inputXml, String serverIp, int serverPort, String encoding, int debug)
		throws IOException
	{
		try (Socket socket = new Socket(serverIp, serverPort))
		{
			return execute(inputXml, socket, encoding, debug);
		}
	}

	/** Sends over a socket that stays open for later calls. */
	public static String execute(String inputXml, Socket socket, String encoding, int debug)
		throws IOException
	{
		String charset = encoding == null || encoding.equals("") ? "UTF-8" : encoding;
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		byte[] request = inputXml.getBytes(charset);
		out.writeInt(request.length);
		out.write(request);
		out.flush();
		byte[] reply = new byte[in.readInt()];
		in.readFully(reply);
		String outputXml = new String(reply, charset);
		if (debug != 0)
		{
			EWLogger.getLogger("webxmllog").debug(inputXml);
			EWLogger.getLogger("webxmllog").debug(outputXml);
		}
		return outputXml;
	}
}
