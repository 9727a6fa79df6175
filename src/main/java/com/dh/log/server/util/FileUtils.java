/*
 * Builds per-hour log file paths and appends text lines to them. The path is rooted at a given
 * directory, or at the directory holding this class's files or jar. Below that root it goes under
 * "log", then the level name, then the year, month, day and hour. The two-argument writeLog
 * delegates to getLogPath, which uses getLevel and TimeUtils to form the path. It then calls
 * createFile, which calls mkdirs, and finally writes through the file-based writeLog.
 */
package com.dh.log.server.util;

import com.dh.log.DHLogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLDecoder;

public class FileUtils {

	private static final String ERROR = "error";
	private static final String INFO = "info";
	private static final String LOG_SUFFIX = ".log";
	private static final String PARENT_LOG_DIR = "log";
	private static final String WARN = "warn";
	private static final String CURRENT_PATH = System.getProperty("user.dir");

	/**
	 * Creates missing parent directories first, because createNewFile fails when the parent does
	 * not exist; an IOException is only printed.
	 */
	public static void createFile(File file) {
		if (!file.exists()) {
			mkdirs(file.getParent());
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取当前运行jar包所在的路径
	 */
	@SuppressWarnings("unchecked")
	public static String getAppPath(Class c) {
		if (c == null) {
			throw new IllegalArgumentException("参数不能为空！");
		}
		ClassLoader loader = c.getClassLoader();
		String clsName = c.getName() + ".class";
		Package pack = c.getPackage();
		String path = "";
		if (pack != null) {
			String packName = pack.getName();
			if (packName.startsWith("java.") || packName.startsWith("javax.")) {
				throw new IllegalArgumentException("请不要传送系统内置类！");
			}
			// Drops the package prefix and its dot, so "a.b.FileUtils.class" becomes
			// "FileUtils.class".
			clsName = clsName.substring(packName.length() + 1);
			if (packName.indexOf(".") < 0) {
				path = packName + "/";
			} else {
				int startInd = 0;
				int endInd = packName.indexOf(".");
				// Turns dots into slashes one segment at a time, so "a.b" becomes "a/b/".
				while (endInd != -1) {
					path += packName.substring(startInd, endInd) + "/";
					startInd = endInd + 1;
					endInd = packName.indexOf(".", startInd);
				}
				path += packName.substring(startInd) + "/";
			}
		}
		java.net.URL url = loader.getResource(path + clsName);
		String realPath = url.getPath();
		// Inside a jar the path looks like "file:/x/app.jar!/a/b/FileUtils.class", so the "file:"
		// prefix is dropped here.
		int pos = realPath.indexOf("file:");
		if (pos > -1) {
			realPath = realPath.substring(pos + 5);
		}
		pos = realPath.indexOf(path + clsName);
		// Cuts before the resource path and the character just before it, leaving "/x/app.jar!"
		// for a jar or the class root directory otherwise.
		realPath = realPath.substring(0, pos - 1);
		if (realPath.endsWith("!")) {
			// Drops the jar name so that "/x/app.jar!" yields "/x".
			realPath = realPath.substring(0, realPath.lastIndexOf("/"));
		}
		try {
			// Decodes percent escapes such as %20 back to their original characters.
			return URLDecoder.decode(realPath, "utf-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Any char outside the three known levels falls back to "info".
	 */
	public static String getLevel(char level) {
		String strLevel = INFO;
		switch (level) {
		case DHLogger.LoggerLevel.NOMAL:
			strLevel = INFO;
			break;
		case DHLogger.LoggerLevel.WRONG:
			strLevel = WARN;
			break;
		case DHLogger.LoggerLevel.ERROR:
			strLevel = ERROR;
			break;
		}
		return strLevel;
	}

	public static String getLogDir() {
		StringBuilder builder = new StringBuilder();
		builder.append(getAppPath(FileUtils.class)).append(File.separator)
				.append(PARENT_LOG_DIR).append(File.separator);
		return builder.toString();
	}

	public static File getLogPath(String dirPath, String tag, char level) {
		StringBuilder builder = new StringBuilder();
		// A null or empty dirPath falls back to the application path.
		if (dirPath == null || "".equals(dirPath)) {
			dirPath = getAppPath(FileUtils.class);
		}
		builder.append(dirPath).append(File.separator).append(PARENT_LOG_DIR)
				.append(File.separator);

		builder.append(getLevel(level)).append(File.separator);
		// Numbers are not zero-padded, so hour 9 of month 3 gives ".../3/<day>/9.log".
		builder.append(TimeUtils.getYear()).append(File.separator)
				.append(TimeUtils.getMonth()).append(File.separator)
				.append(TimeUtils.getDay()).append(File.separator)
				.append(TimeUtils.getHour()).append(LOG_SUFFIX);
		File file = new File(builder.toString());
		createFile(file);
		return file;
	}

	public static String getServerDir() {
		return CURRENT_PATH;
	}

	public static void mkdirs(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	public static void writeLog(File file, String msg) {
		// Opens in append mode, so each call adds one line to the end of the file.
		try (FileWriter fileWriter = new FileWriter(file, true)) {
			// 写入目标文件
			fileWriter.write(msg
					+ System.getProperty("line.separator"));
			fileWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static void writeLog(String dir, String data, String tag, char level) {
		writeLog(getLogPath(dir, tag, level), data);
	}

}
