/*
 * Builds and holds an ordered list of FileItem rows. Each add method appends to the end of one
 * shared list, so positions from earlier calls stay valid and later calls extend them. The
 * checkable flag, fixed at construction, is passed into every new row. The marking variants use it
 * to pre-check files that also appear in a second list.
 */
package com.melvenix.android.ui.filemodel;

import com.melvenix.android.domain.KdFile;
import com.galvonex.ui.filelist.FileShareModel;

import java.util.ArrayList;
import java.util.List;

public class FileList {

    private List<BaseItem> items;
    private boolean checkable = false;// 是否可以check

    public FileList(boolean checkable) {
        this.checkable = checkable;
        items = new ArrayList<>();
    }

    /**
     * Matches by getTpOrFileId ignoring case and stops at the first hit, so marking n files
     * against m organized files costs up to n times m comparisons. A null id inside files throws,
     * while a null id on file just fails to match.
     */
    private boolean containsFile(List<KdFile> files, KdFile file) {
        boolean flag = false;
        for (KdFile f : files) {
            if (f.getTpOrFileId().equalsIgnoreCase(file.getTpOrFileId())) {
                flag = true;
                break;
            }
        }

        return flag;
    }

    public void clear() {
        items.clear();
    }

    /**
     * Returns the live backing list, so changes made through it show up in this object.
     */
    public List<BaseItem> getItems() {
        return items;
    }


    public void addFilesWithShareType(List<KdFile> files, FileShareModel.ShareType shareType) {
        for (KdFile file : files) {
            FileItem fileItem = new FileItem(file, checkable, shareType);
            items.add(fileItem);
        }
    }


    public void addFilesMarkingSharedWithShareType(List<KdFile> allFiles,
                                                   List<KdFile> organizedFiles,
                                                   FileShareModel.ShareType shareType) {
        for (KdFile file : allFiles) {
            // Files are pre-checked only when the list is checkable and organizedFiles is non-null
            // and non-empty. For example, with checkable false every row is added unchecked even
            // if its file is organized.
            if (checkable && organizedFiles != null && !organizedFiles.isEmpty()) {
                if (containsFile(organizedFiles, file)) {
                    FileItem fileItem = new FileItem(file, checkable, true, shareType);
                    items.add(fileItem);
                    continue;
                }
            }

            FileItem item = new FileItem(file, checkable, false, shareType);
            items.add(item);
        }
    }

    /**
     * Positions index the whole list, not just the new files. With 3 rows already present and
     * positions [0], the first old row is checked. Each position must point at a FileItem within
     * range.
     */
    public void addFilesWithTypeAndCheckedAt(List<KdFile> files, List<Integer> positions, int itemType) {
        for (KdFile file : files) {
            items.add(new FileItem(file, checkable, itemType));
        }
        for (int position : positions) {
            FileItem item = (FileItem) items.get(position);
            item.setChecked(true);
        }
    }

    public void addFiles(List<KdFile> files) {
        for (KdFile file : files) {
            items.add(new FileItem(file, checkable));
        }
    }

    public void addFilesMarkingSharedWithType(List<KdFile> allFiles, List<KdFile> organizedFiles, int itemType) {
        for (KdFile file : allFiles) {
            if (checkable && organizedFiles != null && !organizedFiles.isEmpty()) {
                if (containsFile(organizedFiles, file)) {
                    items.add(new FileItem(file, checkable, true, itemType));
                    continue;
                }
            }

            // Unmatched rows keep checked false and share type TYPE_NONE.
            items.add(new FileItem(file, checkable, itemType));
        }
    }

    public void addFilesWithType(List<KdFile> files, int type) {
        for (KdFile file : files) {
            items.add(new FileItem(file, checkable, type));
        }
    }

    public KdFile getFile(int position) {
        // Only the upper bound is tested, so a position past the end gives null and position must
        // be non-negative. The row there must be a FileItem.
        return position < items.size() ? ((FileItem) items.get(position)).getFile() : null;
    }

    public FileItem getItem(int position) {
        return position < items.size() ? (FileItem) items.get(position) : null;
    }

    public void addFilesAndCheckAt(List<KdFile> files, List<Integer> positions) {
        for (KdFile file : files) {
            items.add(new FileItem(file, checkable));
        }

        for (int position : positions) {
            FileItem item = (FileItem) items.get(position);
            item.setChecked(true);
        }
    }

    public int getSize() {
        return items.size();
    }

    public void addFilesMarkingShared(List<KdFile> allFiles, List<KdFile> organizedFiles) {
        for (KdFile file : allFiles) {
            if (checkable && organizedFiles != null && !organizedFiles.isEmpty()) {
                if (containsFile(organizedFiles, file)) {
                    FileItem fileItem = new FileItem(file, checkable, true);
                    items.add(fileItem);
                    continue;
                }
            }

            FileItem item = new FileItem(file, checkable);
            items.add(item);
        }
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }
}
