/*
 * Writes the given files into one zip archive, each as a flat entry named by the file's own name,
 * copying bytes through a 1 KB buffer.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
	public static void zipFiles(File[] files, File zipFile) throws Exception {
		byte[] buffer = new byte[1024];

		ZipOutputStream fos = new ZipOutputStream(new FileOutputStream(zipFile));

		for (int i = 0; i < files.length; i++) {

			// Null array slots are skipped; two files with the same name make putNextEntry throw
			// ZipException for a duplicate entry.
			if (files[i] != null) {
				FileInputStream fis = new FileInputStream(files[i]);

				fos.putNextEntry(new ZipEntry(files[i].getName()));

				int len;
				while ((len = fis.read(buffer)) > 0) {
					fos.write(buffer, 0, len);
				}

				fos.closeEntry();
				fis.close();
			}
		}
		fos.close();
	}
}
