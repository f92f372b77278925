// Stand-in for the document server the web front end talks to. A plain Java program: it listens on
// 127.0.0.1 (port from the first argument or the system property standin.port, default 3333),
// reads each request as a 4-byte length and that many UTF-8 bytes, answers from the in-memory
// cabinet by the request's <Option>, and writes the reply the same way. A connection may carry
// any number of requests.
package com.garlevel.omni.jts.srvr;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StandInServer implements Runnable
{
	/** Every Option, by its name. */
	static final Map<String, Option> OPTIONS = new HashMap<>();
	static
	{
		SessionOptions.register(OPTIONS);
		FolderOptions.register(OPTIONS);
		DocumentOptions.register(OPTIONS);
		ViewOptions.register(OPTIONS);
		UserOptions.register(OPTIONS);
		AlarmOptions.register(OPTIONS);
		AclOptions.register(OPTIONS);
		ReportOptions.register(OPTIONS);
	}

	private final ServerSocket serverSocket;
	private final Cabinet cabinet = new Cabinet();

	public StandInServer(int port) throws IOException
	{
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", 3333);
		StandInServer server = new StandInServer(port);
		System.out.println("Stand-in document server on 127.0.0.1:" + port + ", cabinet " + Cabinet.NAME);
		server.run();
	}

	/** Starts the server on a background thread and returns it. */
	public static StandInServer start(int port) throws IOException
	{
		StandInServer server = new StandInServer(port);
		Thread thread = new Thread(server, "stand-in server");
		thread.setDaemon(true);
		thread.start();
		return server;
	}

	public void close() throws IOException
	{
		serverSocket.close();
	}

	public void run()
	{
		while (!serverSocket.isClosed())
		{
			try
			{
				Socket socket = serverSocket.accept();
				Thread thread = new Thread(() -> serve(socket), "stand-in connection");
				thread.setDaemon(true);
				thread.start();
			}
			catch (IOException e)
			{
				if (!serverSocket.isClosed())
					e.printStackTrace();
			}
		}
	}

	private void serve(Socket socket)
	{
		try (Socket s = socket;
			 DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			 DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream())))
		{
			while (true)
			{
				byte[] request = new byte[in.readInt()];
				in.readFully(request);
				byte[] reply = answer(new String(request, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
				out.writeInt(reply.length);
				out.write(reply);
				out.flush();
			}
		}
		catch (EOFException e)
		{
			// the client closed the connection
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/** The reply to one request: Status first, then Error or the option's elements; a RawOption's answer as it is. */
	String answer(String xml)
	{
		Request request = new Request(xml);
		String name = request.val("Option");
		Option option = name == null ? null : OPTIONS.get(name);
		try
		{
			if (option == null)
				throw new ServerError(-1, "Unknown option " + name);
			synchronized (cabinet)
			{
				String elements = option.answer(request, cabinet);
				return option instanceof RawOption ? elements : Reply.envelope(name, 0, elements);
			}
		}
		catch (ServerError e)
		{
			return Reply.envelope(name, e.status, "<Error>" + e.getMessage() + "</Error>" + e.payload);
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
			return Reply.envelope(name, -1, "<Error>" + e + "</Error>");
		}
	}
}
