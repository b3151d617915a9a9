/*
 * Static helpers for the app's cache folders and media files: they resolve cache directory paths,
 * total or clear their contents, hash, size, delete and copy files, and read media durations as
 * "mm:ss" text. The directory fields are filled once when the class loads, and refreshDirs
 * rebuilds most of them later. getFilesSize, getDirsSize and deleteAllCacheFiles walk these
 * directories one level deep. The MD5 helpers and the duration helpers pass their results through
 * the private formatters bytesToHex and formatDuration.
 */
package com.melvenix.android.util;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoader;
import com.dornemex.eas.eclite.common.AppPaths;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class FileUtils2 {

    /**
     * Each path ends with File.separator, so callers can append a file name directly.
     */
    public static String voicesDir = ImageLoader.getGlideCache(SystemUtils.getContext(), "Voices").getAbsolutePath() + File.separator;
    public static String imagesDir = ImageLoader.getGlideCache(SystemUtils.getContext(), "Images").getAbsolutePath() + File.separator;
    public static String videosDir = ImageLoader.getGlideCache(SystemUtils.getContext(), "Videos").getAbsolutePath() + File.separator;
    public static String logDir = ImageLoader.getGlideCache(SystemUtils.getContext(), "log").getAbsolutePath() + File.separator;//日志目录
    public static String localFileDir = StorageUtil.getCacheDirectory(MelvenixApplication.getContext(), "LocalFile").getAbsolutePath() + File.separator;
    public static String imageChooseDir = com.welrirex.imagechoose.naming.ImageChooseStorage.getImageDir(SystemUtils.getContext()).getAbsolutePath() + File.separator;    //图片选择

    /**
     * These keep the values computed at class load, because refreshDirs does not reassign them.
     */
    public static String imagesDirRef = imagesDir;
    public static String videosDirRef = videosDir;

    /**
     * Not used by any method shown here, since each copy and hash loop allocates its own 1024-byte
     * buffer.
     */
    private static int bufferSize = 1024 * 4;


    /**
     * Free space for the volume that holds the attachment directory, computed as available blocks
     * times block size. For example, 1000 blocks of 4096 bytes gives 4096000.
     */
    public static long getAvailableSize() {
        StatFs fs = new StatFs(getAttachmentDir());
        long blockSize = fs.getBlockSize();

        return fs.getAvailableBlocks() * blockSize; // in Byte
    }

    /**
     * Recomputed on every call rather than cached in a field, so it stays out of refreshDirs.
     */
    public static String getAttachmentDir() {
        return ImageLoader.getGlideCache(SystemUtils.getContext(), "Attachment").getAbsolutePath() + File.separator;
    }

    /**
     * Unlike the localFileDir field, this path has no trailing separator.
     */
    public static String getLocalFileDir() {
        return StorageUtil.getCacheDirectory(MelvenixApplication.getContext(), "LocalFile").getAbsolutePath();
    }

    /**
     * 计算多个目录中文件总大小
     */
    public static String getFilesSize(@NonNull String... paths) {
        // Only regular files directly inside each path are counted. Subdirectories are not
        // descended into, and a path that does not exist adds 0.
        long temp = 0;

        int len = paths.length;
        for (int i = 0; i < len; i++) {
            File file = new File(paths[i]);
            if (file != null && file.exists()) {
                File[] files = file.listFiles();
                for (File cacheFile : files) {
                    if (cacheFile != null && cacheFile.isFile()) {
                        temp = temp + cacheFile.length();
                    }
                }
            }
        }

        return StringUtils2.formatBytes(String.valueOf(temp));
    }

    /**
     * Same one-level sum as getFilesSize, fixed to four directories. The byte total is converted
     * to a string before being passed to StringUtils2.formatBytes.
     */
    public static String getDirsSize(String attachDir, String imageDir, String videoDir, String localFileDir) {
        long temp = 0;

        File file2 = new File(attachDir);

        if (file2 != null && file2.exists()) {
            File[] files = file2.listFiles();
            for (File file : files) {
                if (file != null && file.isFile()) {
                    temp = temp + file.length();
                }
            }
        }

        File file5 = new File(imageDir);
        if (file5 != null && file5.exists()) {
            File[] files = file5.listFiles();
            for (File file : files) {
                if (file != null && file.isFile()) {
                    temp = temp + file.length();
                }
            }
        }


        File file = new File(videoDir);
        if (file != null && file.exists()) {
            File[] files = file.listFiles();
            for (File file1 : files) {
                if (file1 != null && file1.isFile()) {
                    temp = temp + file1.length();
                }
            }
        }

        File file1 = new File(localFileDir);
        if (file1 != null && file1.exists()) {
            File[] files = file1.listFiles();
            for (File file2_ : files) {
                if (file2_ != null && file2_.isFile()) {
                    temp = temp + file2_.length();
                }
            }
        }

        return StringUtils2.formatBytes(String.valueOf(temp));
    }

    /**
     * Reassigns five of the directory fields. imageChooseDir, imagesDirRef and videosDirRef keep
     * their earlier values.
     */
    public static void refreshDirs() {
        voicesDir = ImageLoader.getGlideCache(SystemUtils.getContext(), "Voices").getAbsolutePath() + File.separator;
        imagesDir = ImageLoader.getGlideCache(SystemUtils.getContext(), "Images").getAbsolutePath() + File.separator;
        videosDir = ImageLoader.getGlideCache(SystemUtils.getContext(), "Videos").getAbsolutePath() + File.separator;
        logDir = ImageLoader.getGlideCache(SystemUtils.getContext(), "log").getAbsolutePath() + File.separator;//日志目录
        localFileDir = StorageUtil.getCacheDirectory(MelvenixApplication.getContext(), "LocalFile").getAbsolutePath() + File.separator;
    }

    public static boolean isAttachmentExist(String fileName) {
        return new File(getAttachmentDir() + fileName).exists();
    }

    /**
     * Streams the file through MD5 in 1024-byte reads and returns upper-case hex. It returns ""
     * when the file is missing or any exception occurs, and the stream is closed in every case.
     */
    public static String getFileMd5(String path) {
        File file = new File(path);
        String resultMD5 = "";
        if (!file.exists()) {
            return resultMD5;
        }
        InputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int numRead = 0;
            while (numRead != -1) {
                numRead = fis.read(buffer);
                // A read can return 0 bytes, so only positive counts feed the digest. The loop
                // ends after the -1 end-of-stream read.
                if (numRead > 0)
                    digest.update(buffer, 0, numRead);
            }
            resultMD5 = bytesToHex(digest.digest());

        } catch (Exception e) {
            resultMD5 = "";
        } finally {
            IOUtils.closeQuietly(fis);
        }

        return resultMD5;

    }

    /**
     * The comparison ignores case, so a lower-case MD5 string matches the upper-case result.
     */
    public static boolean isFileMd5Equal(String path, String md5) {
        return StringUtils.equalsIgnoreCase(getFileMd5(path), md5);
    }

    /**
     * Adding 0x100 forces three hex digits, and substring(1) keeps the last two, giving each byte
     * a leading zero. For example, byte 0x0A gives 266, which becomes "10a", then "0a", and
     * finally "0A".
     */
    private static String bytesToHex(byte[] bytes) {
        String str = "";
        for (int i = 0; i < bytes.length; i++) {
            str = str + Integer.toString((bytes[i] & 0xFF) + 0x100, 16).substring(1);
        }
        return str.toUpperCase();
    }

    /**
     * Null or empty paths are ignored, and directories are never deleted here.
     */
    public static void deleteFileIfExists(String path) {
        if (path == null || path.equals(""))
            return;
        File file = new File(path);
        if (file.exists() && file.isFile())
            file.delete();
    }


    @Deprecated
    private static boolean writeStreamToFile(String serverUrl, InputStream stream) {
        FileOutputStream fout = null;
        try {
            if (!createFileIfNotExists(serverUrl))
                return false;

            fout = new FileOutputStream(serverUrl);
            int bytesRead;
            byte[] buffer = new byte[1024];
            while ((bytesRead = stream.read(buffer)) != -1) {
                fout.write(buffer, 0, bytesRead);
            }

            fout.flush();

            // fout is nulled after closing so the finally block does not close it a second time.
            if (fout != null) {
                fout.close();
                fout = null;
            }

            if (stream != null)
                stream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fout != null)
                    fout.close();
            } catch (IOException ie) {
            }
        }
    }

    /**
     * Returns true immediately when the path already exists. Otherwise it creates any missing
     * parent directories before creating the empty file.
     */
    private static boolean createFileIfNotExists(String filePath) {
        try {
            File file = new File(filePath);
            if (file.exists())
                return true;

            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();

            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns -1 for a missing path or a directory, so 0 still means an existing empty file.
     */
    public static long getFileLength(String filePath) {
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            return file.length();
        }
        return -1;
    }

    /**
     * Thresholds use integer division. 500 gives "500 B", and 1536 gives "1 kb" because the
     * kilobyte part is truncated. In the MB branch, 1572864 gives 1536 KB, then 1.5, so "1.5 MB"
     * after rounding half up to two decimals.
     */
    public static String formatFileSize(long size) {
        String fileSizeString;
        // 如果文件小于1KB
        if (size / 1024 < 1) {
            fileSizeString = size + " B";
        }
        // 如果文件大于等于1KB，小于1MB
        else if (size / 1024 >= 1 && size / (1024 * 1024) < 1) {
            fileSizeString = (size / 1024) + " kb";
        }
        // 如果文件大于等于1MB
        else {
            fileSizeString = new BigDecimal((double) (size / 1024) * 1.0 / 1024).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + " MB";
        }
        return fileSizeString;
    }

    /**
     * Splits whole seconds into minutes and seconds, each zero-padded to two digits. For example,
     * 125 gives "02:05". Minutes are not wrapped into hours, so 3700 gives "61:40".
     */
    public static String formatDuration(long seconds) {
        int sec;
        int min;
        min = (int) seconds / 60;
        sec = Math.round(seconds) % 60;
        return String.format(Locale.getDefault(), "%02d", min) + ":" + String.format(Locale.getDefault(), "%02d", sec);
    }

    /**
     * The MD5 bytes are read as a signed BigInteger, made non-negative, then written in base 36.
     * This gives a short key made of digits and lower-case letters.
     */
    public static String getStringMd5Key(String key) {
        byte[] md5 = md5Digest(key.getBytes());
        BigInteger bi = new BigInteger(md5).abs();
        return bi.toString(36);
    }

    /**
     * Returns null if the MD5 algorithm is unavailable.
     */
    private static byte[] md5Digest(byte[] src) {
        byte[] b = null;
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(src);
            b = md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Returns the duration metadata string in milliseconds. It returns null if the data source is
     * rejected or the key is absent, and the retriever is released in all cases.
     */
    public static String extractMediaDurationMs(String filePath) {
        String durationMs = null;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(filePath);
            durationMs = mediaMetadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return durationMs;
    }

    public static String getMediaDurationText(String filePath) {
        String durationText = null;

        // A result of 65000 ms becomes 65 seconds and then "01:05". Null, empty or non-positive
        // durations give null.
        String durationMs = extractMediaDurationMs(filePath);

        if (!TextUtils.isEmpty(durationMs)) {
            int millis = Integer.parseInt(durationMs);
            if (millis > 0) {
                durationText = formatDuration(millis / 1000);
            }
        }

        return durationText;
    }

    /**
     * When player is null, a temporary player is created, prepared from amrPath and released after
     * its duration is read. A caller-supplied player is used as is and stays owned by the caller,
     * so it must already be prepared.
     */
    public static String getMediaDuration(MediaPlayer player, String amrPath) {
        MediaPlayer ownPlayer = null;
        if (player == null) {
            player = ownPlayer = new MediaPlayer();
            try {
                player.setDataSource(amrPath);
                player.prepare();

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        int fileDuration = player.getDuration();
        if (ownPlayer != null) {
            ownPlayer.release();
        }
        return formatDuration(fileDuration / 1000);
    }

    /**
     * Same as deleteFile, but rejects null or empty paths up front instead of relying on the
     * catch.
     */
    public static boolean deleteFileSafe(String filePath) {
        boolean ret = false;
        if (TextUtils.isEmpty(filePath))
            return false;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                ret = file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * File.delete also removes empty directories. A null path makes the File constructor throw,
     * which is caught, and the method returns false.
     */
    public static boolean deleteFile(String filePath) {
        boolean ret = false;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                ret = file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static boolean isFileExist(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    @Deprecated
    public static boolean copyFile(File src, File target) {
        return copyFileOverwrite(src.getAbsolutePath(), target.getAbsolutePath(), true);
    }

    @Deprecated
    public static boolean copyFileOverwrite(String src, String target, boolean overwrite) {
        boolean ret = false;
        try {
            if (overwrite) {
                deleteFile(target);
            }

            FileInputStream fis = new FileInputStream(src);
            // This is true only when writeStreamToFile reports a complete write.
            ret = writeStreamToFile(target, fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Returns 0 only when every entry was deleted. It returns 1 at the first failed delete and
     * leaves the remaining entries untouched.
     */
    public static int deleteAllCacheFiles() {
        int ret = 1;
        // Directories that do not exist are skipped, so an unset cache location does not stop the
        // sweep.
        String[] dirs = {getAttachmentDir(), localFileDir, imagesDir, voicesDir, videosDir, AppPaths.fileCacheDir, AppPaths.imageCacheDir, AppPaths.extraCacheDir,};
        int len = dirs.length;
        for (int i = 0; i < len; i++) {
            File dir = new File(dirs[i]);
            if (dir == null || !dir.exists()) {
                continue;
            }
            File[] files = dir.listFiles();
            for (File f : files) {
                // Entries inside a subdirectory are deleted, but the subdirectory itself remains.
                // A nested non-empty folder fails to delete, which ends the sweep with 1.
                if (f.isDirectory()) {
                    File[] ff = f.listFiles();
                    for (File fff:ff)
                        if(!fff.delete())
                            return ret;
                } else {
                    if (!f.delete())
                        return ret;
                }
            }
        }
        ret = 0;
        return ret;
    }
}
