/*
 * Turns a downloaded name.tmp file in the save directory into the final file. It checks that the
 * temp file exists, checks for cancellation, the optional MD5 and the expected size, deletes any
 * existing target, and then renames. Every outcome is written into the task as a state code, and
 * only a successful rename returns true.
 */
package com.app.download.core.file;

import android.text.TextUtils;

import com.sdk.common.download.Request;
import com.app.download.core.FileFinalizer;
import com.download.util.FileHasher;

import java.io.File;
import java.math.BigInteger;

public class TempFileFinalizer implements FileFinalizer {

    @Override
    public boolean finalizeFile(Request task) {
        boolean bOk = false;
        File tempFile = new File(task.getSaveDir(), task.getFileName() + ".tmp");
        if (!tempFile.exists()) {
            task.setState(81);
        } else {
            if (task.isCanceled()) {
                task.setState(2);
            } else {
                String md5 = task.getMd5();
                if (!TextUtils.isEmpty(md5)) {
                    // The stored hex MD5 is compared as a number; a null hash from the hasher
                    // skips the check rather than failing it.
                    BigInteger left = FileHasher.computeFileMd5(tempFile);
                    BigInteger right = new BigInteger(md5, 16);
                    if ((left != null && left.compareTo(right) != 0)) {
                        task.setState(85);
                        return bOk;
                    }
                }
                // A size of zero or less counts as unknown, so only a positive size is compared
                // with the temp file's length.
                if (task.getFileSize() > 0 && task.getFileSize() != tempFile.length()) {
                    task.setState(84);
                } else {
                    File newFile = new File(task.getSaveDir(), task.getFileName());
                    boolean success = true;

                    if (newFile.exists())
                        success = newFile.delete();
                    if (!success) {
                        task.setState(82);
                    } else {
                        // Cancellation is checked again just before the rename, because it can
                        // arrive while the hash and size checks run.
                        if (task.isCanceled()) {
                            task.setState(2);
                        } else if (tempFile.renameTo(newFile)) {
                            task.setState(1);
                            bOk = true;
                        } else {
                            task.setState(83);
                        }
                    }
                }
            }
        }

        return bOk;
    }

}
