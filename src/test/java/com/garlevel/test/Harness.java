package com.garlevel.test;

import com.garlevel.omni.jts.srvr.StandInServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts, once per test run, the stand-in document server on 127.0.0.1:3333 and the web app in
 * Jetty on a free port, on copies of src/main/webapp and config under target/, so the jobs that
 * write files leave the sources alone.
 */
public final class Harness
{
	/**
	 * Created once, under the class lock in get. It stays null if construction throws, so the next
	 * call tries again.
	 */
	private static Harness instance;

	public final String baseUrl;
	public final Path webapp;
	public final Path config;

	private Harness() throws Exception
	{
		webapp = copy(Paths.get("src/main/webapp"), Paths.get("target/test-webapp"));
		config = copy(Paths.get("config"), Paths.get("target/test-config"));
		// Set before server.start, so anything the web app reads from this property during
		// start-up sees the copy under target.
		System.setProperty("Omni_Config_Location", config.toAbsolutePath().toString());
		StandInServer.start(3333);
		// Port 0 lets the OS choose a free port; the real port is read back from the first
		// connector once the server has started.
		Server server = new Server(0);
		WebAppContext context = new WebAppContext(webapp.toAbsolutePath().toString(), "/omnidocs");
		// Parent-first class loading means the web app and the tests share classes such as
		// HotFolderConfig, so static state set during start-up is visible to the tests.
		context.setParentLoaderPriority(true);
		// A failing web-app start-up then throws from server.start, and get rethrows that as an
		// IllegalStateException.
		context.setThrowUnavailableOnStartupException(true);
		server.setHandler(context);
		server.start();
		baseUrl = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/omnidocs";
	}

	/**
	 * Synchronized so that test classes running at the same time still build at most one Harness.
	 */
	public static synchronized Harness get()
	{
		if (instance == null)
		{
			try
			{
				instance = new Harness();
			}
			catch (Exception e)
			{
				throw new IllegalStateException("the web app did not start", e);
			}
		}
		return instance;
	}

	/**
	 * Files.walk visits a directory before its entries, so each directory exists before files are
	 * copied into it. Existing files are overwritten, but files that exist only under to are kept.
	 */
	private static Path copy(Path from, Path to) throws IOException
	{
		try (Stream<Path> paths = Files.walk(from))
		{
			paths.forEach(p -> {
				try
				{
					Path target = to.resolve(from.relativize(p).toString());
					if (Files.isDirectory(p))
						Files.createDirectories(target);
					else
						Files.copy(p, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				}
				catch (IOException e)
				{
					// Files.walk's forEach cannot throw checked exceptions, so the IOException is
					// wrapped here and ends the copy.
					throw new UncheckedIOException(e);
				}
			});
		}
		return to;
	}
}
