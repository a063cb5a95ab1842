/*
 * Packs the given files into one new zip, each entry named by the file's bare name and copied
 * through an 8 KB buffer; each input and the zip itself are closed even if a copy throws.
 */
package cn.mellerex.mediawifi.android.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩文件
 */
public class ApacheZipTool {

	/**
	 * 把文件压缩进一个zip，条目名为文件名
	 */
	public static void zip(File[] files, File zipFile) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			byte[] buffer = new byte[8192];
			for (File file : files) {
				// Two same-named files from different folders give a duplicate entry name, which
				// ZipOutputStream rejects with a ZipException.
				out.putNextEntry(new ZipEntry(file.getName()));
				InputStream in = new FileInputStream(file);
				try {
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
				out.closeEntry();
			}
		} finally {
			out.close();
		}
	}
}
