/*
 * Holds one paged file listing: the files loaded so far, the page number, which starts at 1, and a
 * flag for whether every page is loaded.
 */
package com.galvonex.domain;

import com.melvenix.android.domain.KdFile;

import java.util.ArrayList;
import java.util.List;

public class FileListBase {

    public boolean isLoadAll = false;

    public Integer pageNum = 1;
    public List<KdFile> fileInfoList = new ArrayList<KdFile>();
}
