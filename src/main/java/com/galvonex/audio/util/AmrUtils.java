/*
 * Tells whether a file is AMR narrow-band or wide-band by reading its first nine bytes and
 * matching them against the text headers AMR files begin with.
 */
package com.galvonex.audio.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AmrUtils {

	/**
	 * 获取amr类型<0：此文件不是amr文件，1：amr-nb 2：amr-wb>
	 */
	public static int getAmrType(String url) {
		int type = 0;

		File file = new File(url);
		// A missing path returns 0, the same value as a file that is not AMR.
		if (!file.exists()) {
			EuterpeLog.log("Amr文件读取失败。");
			return type;
		}
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Nine bytes is exactly the length of the wide-band header "#!AMR-WB\n"; the narrow-band
		// header "#!AMR\n" is six bytes and fits inside it. If the stream cannot be opened or
		// read, the buffer stays all zero bytes, which match neither header, so the result is 0.
		byte[] prefix = new byte[9];
		if (fis != null) {
			try {
				fis.read(prefix);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		String content = new String(prefix);
		if (TextUtils.isEmpty(content))
			return type;

		if (content.contains("#!AMR-WB\n"))
			type = 2;
		else if (content.contains("#!AMR\n"))
			type = 1;

		return type;
	}
}
