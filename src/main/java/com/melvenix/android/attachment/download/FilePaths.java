/*
 * Builds the file paths for a downloaded attachment and renames it from its temporary name to its
 * final name. Both paths sit in FileUtils2.getAttachmentDir() and share one stem. The stem is the
 * file name, an underscore, then the file id or, when there is no id, Md5Util.md5 of the download
 * URL. Only the ending differs: ".tmp" for the temporary file, the file's extension for the final
 * one. finalizeDownload recomputes both paths from the same KdFile, so its name, id, URL and
 * extension must not change between download and finalize.
 */
package com.melvenix.android.attachment.download;

import android.text.TextUtils;

import com.melvenix.android.domain.KdFile;
import com.melvenix.android.util.FileUtils2;
import com.melvenix.android.util.Md5Util;
import com.melvenix.android.util.StringUtils2;

import java.io.File;

/**
 * 对于附件下载过程中 重命名的处理。
 */
public final class FilePaths {

    /**
     * 重命名文件
     *
     * @param from 旧的位置
     * @param to   新的位置
     */
    public static void renameFile(String from, String to) {
        if (from != null && to != null) {
            new File(from).renameTo(new File(to));
        }
    }

    /**
     * 附件下载之后，把临时文件重命名为正式文件
     */
    public static void finalizeDownload(KdFile kdFile) {
        if (kdFile != null) {
            renameFile(getTempPath(kdFile), getFinalPath(kdFile));
        }
    }

    public static String getTempPath(KdFile kdFile) {
        if (kdFile == null) {
            return null;
        }

        String fileName = kdFile.getFileName() + "_" + buildFileKey(kdFile);
        if (TextUtils.isEmpty(fileName)) {
            fileName = kdFile.getFileId();
        }

        return FileUtils2.getAttachmentDir() + toFileNamePart(fileName) + ".tmp";
    }

    private static String toFileNamePart(String part) {
        if (part == null) {
            return null;
        }
        // Both separators become underscores so the name stays a single path segment; for example
        // "a/b" turns into "a_b".
        return part.replace('/', '_').replace(File.separatorChar, '_');
    }

    private static String buildFileKey(KdFile kdFile) {
        if (kdFile == null) {
            return "";
        }

        return StringUtils2.isEmpty(kdFile.getFileId()) ? Md5Util.md5(kdFile.getDownloadUrl()) : kdFile.getFileId();
    }

    /**
     * 正式文件路径：文件名_文件id（无id时用下载地址的md5值）加扩展名
     */
    public static String getFinalPath(KdFile kdFile) {
        if (kdFile == null) {
            return null;
        }
        String secondName = kdFile.getFileName() + "_" + buildFileKey(kdFile);
        if (TextUtils.isEmpty(secondName)) {
            secondName = kdFile.getFileId();
        }

        // For name "report", id "42" and extension "pdf" this gives the attachment directory plus
        // "report_42.pdf", while getTempPath gives "report_42.tmp".
        return FileUtils2.getAttachmentDir() + toFileNamePart(secondName) + "." + toFileNamePart(kdFile.getFileExt());
    }
}
