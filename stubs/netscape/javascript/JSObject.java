// Compile-time stand-in for netscape.javascript.JSObject, the bridge from an applet to the
// JavaScript of the page that hosts it. JDK 17's own jdk.jsobject no longer has getWindow; javac
// takes this class instead when run with --limit-modules java.se (see pom.xml). The applet's host,
// a browser plug-in, no longer exists anywhere, so no page window can be had: getWindow says so.
package netscape.javascript;

import java.applet.Applet;

public abstract class JSObject
{
	/** The window of the page that hosts the applet; there is no such host any more. */
	public static JSObject getWindow(Applet applet)
	{
		throw new UnsupportedOperationException("No browser hosts applets any more: there is no page window for " + applet);
	}

	/** Calls the page's JavaScript function with the arguments. */
	public abstract Object call(String methodName, Object[] args);
}
