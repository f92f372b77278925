package com.garlevel.eworkstyle.supportbeans;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

/**
 * The application's named log4j loggers. log4j.properties names {@link Factory} as the logger
 * factory, so the loggers it configures are EWLoggers too.
 */
public class EWLogger extends Logger
{
	private static final Factory FACTORY = new Factory();

	protected EWLogger(String name)
	{
		super(name);
	}

	public static EWLogger getLogger(String name)
	{
		return (EWLogger) LogManager.getLogger(name, FACTORY);
	}

	public static class Factory implements LoggerFactory
	{
		public Logger makeNewLoggerInstance(String name)
		{
			return new EWLogger(name);
		}
	}
}
