package com.dornemex.xuntong.lightapp.runtime.sa.common.storage;

import android.content.Context;

import com.galvonex.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Android Asset 文件的帮助类
 */
public class AssetFileHelper {
    Context mContext;

    public AssetFileHelper(Context context) {
        mContext = context;
    }

    /**
     * 将一个 InputStream 流转换成字符串
     *
     * @param fis      输入流
     * @param encoding 编码格式
     * @return 转换后的字符串
     */
    public String readStream(InputStream fis, String encoding) {
        // If the encoding is unsupported the reader stays null and the BufferedReader constructor
        // below throws NullPointerException; the error is only logged first.
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(fis, encoding);
        } catch (UnsupportedEncodingException e) {
            Logger.error(e.getMessage());
        }
        BufferedReader bufferedReader = new BufferedReader(reader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            // Every line, including the last, gets a trailing "\n", so "a\r\nb" becomes "a\nb\n".
            // An empty stream gives "". A read error returns whatever was read so far. The stream
            // is never closed here; the caller owns it.
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            Logger.error(e.getMessage());
        }
        return sb.toString();
    }

    /**
     * 将 asset 文件复制到指定位置。
     *
     * @param filename 相对路径的文件名
     * @param dest     目标文件名
     * @throws IOException 表示操作错误
     */
    public void copyAsset(String filename, String dest) throws IOException {
        // Creates new streams to the source and destination files.
        InputStream in = mContext.getAssets().open(filename);
        OutputStream out = new FileOutputStream(dest);

        // Transfers bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        // Copies in 1024-byte chunks. If open, read or write throws, neither stream is closed, and
        // a partly written dest file is left behind.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }

        in.close();
        out.close();
    }

    /**
     * Makes sure that the given dir is a usable directory.
     *
     * @param dir containing folder
     * @throws IOException 表示操作错误
     */
    public void ensureDirectory(File dir) throws IOException {
        if (dir.exists()) {
            if (!dir.isDirectory()) {
                throw new IOException("Can't create directory, a file is in the way");
            }
        } else {
            // The result of mkdirs is ignored; the isDirectory check below decides success, so a
            // directory created by another thread in between still counts.
            dir.mkdirs();
            if (!dir.isDirectory()) {
                throw new IOException("Unable to create directory");
            }
        }
    }
}
