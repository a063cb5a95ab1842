/*
 * Builds a log4j setup from values stored by setters, which one configure call then applies. That
 * call may clear the existing configuration, sets the root and per-logger levels, and attaches a
 * file appender and a LogCat appender to one logger. Setters only store values, so they must come
 * before configure. Calling configure again with reset turned off adds the appenders a second
 * time.
 */
package cn.mellerex.mediawifi.android.log4j;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Configures log4j in code: a file appender with the given pattern on the named logger (the root
 * logger when no name is set), the levels, and optionally a LogCat appender.
 */
public class LogConfigurator {
	private String fileName;
	/**
	 * Used by both the file and the LogCat appender; the default writes only the message and a
	 * line break.
	 */
	private String filePattern = "%m%n";
	private Level rootLevel = Level.DEBUG;
	private final Map<String, Level> levels = new HashMap<String, Level>();
	private boolean useLogCatAppender = true;
	private boolean resetConfiguration = true;
	private String loggerName;

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFilePattern(String filePattern) {
		this.filePattern = filePattern;
	}

	public void setRootLevel(Level rootLevel) {
		this.rootLevel = rootLevel;
	}

	public void setLevel(String name, Level level) {
		levels.put(name, level);
	}

	public void setUseLogCatAppender(boolean useLogCatAppender) {
		this.useLogCatAppender = useLogCatAppender;
	}

	public void setResetConfiguration(boolean resetConfiguration) {
		this.resetConfiguration = resetConfiguration;
	}

	public void setLoggerName(String loggerName) {
		this.loggerName = loggerName;
	}

	public void configure() {
		// Reset is on by default and removes appenders from earlier configuration, including a
		// previous configure call.
		if (resetConfiguration) {
			LogManager.resetConfiguration();
		}
		Logger root = Logger.getRootLogger();
		root.setLevel(rootLevel);
		// Per-logger levels are applied after the root level, so they override it for those
		// loggers.
		for (Map.Entry<String, Level> entry : levels.entrySet()) {
			Logger.getLogger(entry.getKey()).setLevel(entry.getValue());
		}
		// With a name set, only that logger and its descendants reach these appenders; other
		// loggers do not.
		Logger logger = loggerName == null ? root : Logger.getLogger(loggerName);
		if (fileName != null) {
			try {
				logger.addAppender(new RenewingFileAppender(new PatternLayout(filePattern), fileName));
			} catch (IOException e) {
				Log.e("LogConfigurator", e.getMessage(), e);
			}
		}
		if (useLogCatAppender) {
			logger.addAppender(new LogCatAppender(new PatternLayout(filePattern)));
		}
	}

	/** Starts the file again when it has been moved away, as the log upload does with its folder. */
	private static class RenewingFileAppender extends FileAppender {
		RenewingFileAppender(Layout layout, String fileName) throws IOException {
			// true appends to an existing file instead of truncating it.
			super(layout, fileName, true);
		}

		@Override
		protected void subAppend(LoggingEvent event) {
			// Checked before every event: when the file has been removed or moved, the same path
			// is reopened in append mode, which creates a new file, before the write.
			if (!new File(getFile()).exists()) {
				try {
					setFile(getFile(), true, bufferedIO, bufferSize);
				} catch (IOException e) {
					Log.e("LogConfigurator", e.getMessage(), e);
				}
			}
			super.subAppend(event);
		}
	}

	/** Writes each event to LogCat under its logger's name. */
	private static class LogCatAppender extends AppenderSkeleton {
		LogCatAppender(Layout layout) {
			setLayout(layout);
		}

		@Override
		protected void append(LoggingEvent event) {
			// Events at WARN and above go to LogCat as warnings and everything else as info, each
			// tagged with its logger name.
			Log.println(event.getLevel().toInt() >= Level.WARN_INT ? Log.WARN : Log.INFO, event.getLoggerName(), layout.format(event));
		}

		@Override
		public void close() {
		}

		@Override
		public boolean requiresLayout() {
			// Tells log4j that this appender needs a layout, which its constructor sets.
			return true;
		}
	}
}
