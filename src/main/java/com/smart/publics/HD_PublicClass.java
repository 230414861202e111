/*
 * Holds shared static settings and helpers: the resource folder on external storage, the database
 * path under it, the content server address, and the language and state values that other classes
 * read and tests overwrite. The helpers check for an active network, unpack a zip archive into a
 * folder, open a database wrapper at a path and read a text file as UTF-8.
 */
package com.smart.publics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.smart.database.HDmain_DataBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 公共设置与工具：资源目录、数据库路径、内容服务器地址和当前状态
 */
public class HD_PublicClass {

	public static String RESOURCE_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/Qin_Res07";
	/**
	 * Derived from RESOURCE_PATH only once, when the class loads, so changing RESOURCE_PATH later
	 * does not update it and both must be set together.
	 */
	public static String DATABASE_PATH = RESOURCE_PATH + "/database/qin.db";
	// 内容服务器地址
	public static String ADD_NET = "http://203.0.113.10/Qin";
	/**
	 * Used as the table name for exhibit lookups, so it must name a table that exists in the
	 * database.
	 */
	public static String CurrentLanguage = "CHINESE";
	public static int IN = 1;
	public static String TYPE = "1";
	public static String PDF_NAME = "";
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which counts as offline
		// here.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 解压zip文件到目录，包括其中的文件夹
	 */
	public static void unZip(String zipFile, String folder) {
		// try-with-resources closes the archive even when an entry fails. Any IOException is
		// printed and ends the unpacking, leaving the entries written so far.
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
			ZipEntry entry;
			byte[] buffer = new byte[8192];
			while ((entry = in.getNextEntry()) != null) {
				// Entry names are resolved against the target folder, so an entry "a/b.jpg" lands
				// in folder/a/b.jpg.
				File file = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Creates missing parent folders for archives that list a file before its
				// directory entry, or with no directory entry at all.
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					int n;
					// The stream yields only the current entry's bytes and returns -1 at its end,
					// so this loop copies one file per entry in chunks of up to 8192 bytes.
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void Open_Database(HDmain_DataBase db, String path) {
		db.open(path);
	}

	/**
	 * 读取文本文件内容，文件不存在时为空
	 */
	public static String getTextShow(String path) {
		// Any read failure, including a missing file, yields an empty string instead of an
		// exception.
		try {
			return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}
}
