/*
 * Handles taps on file search results. It hides the keyboard, logs an open event when the search
 * came from messages or collections, builds a KdFile from the result's file message, opens
 * FilePreviewActivity with it, and then reports a success event. yunFile details are copied only
 * for search type 6 results, and the message id and person only for type 5.
 */
package com.galvonex.search.file;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.domain.SearchResult;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.ui.FilePreviewActivity;
import com.galvonex.common.util.ContextUtils;
import com.galvonex.im.chat.entity.FileMessageWrapper;
import com.galvonex.search.SearchParam;
import com.galvonex.search.base.SearchResultList;

import java.util.HashMap;

public class SearchFileItemClickListener implements AdapterView.OnItemClickListener {

    private Activity mActivity;
    private SearchResultList adapter;
    private SearchParam searchParams;
    /**
     * Set through setSearchType and 0 by default; 2 selects the group file tracking event, and any
     * other value selects the generic one.
     */
    private int searchType;

    public SearchFileItemClickListener(Activity activity, SearchResultList adapter,SearchParam searchParams) {
        this.mActivity = activity;
        this.adapter = adapter;
        this.searchParams = searchParams;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mActivity == null || adapter == null || searchParams ==null) {
            return;
        }
        // The item is read from the AdapterView's own adapter, not the stored one, so the position
        // is resolved against whatever adapter the list actually shows.
        SearchResult result = (SearchResult) parent.getAdapter().getItem(position);
        if (result == null)
            return;

        if (ContextUtils.isSoftInputShown(mActivity)) {
            ContextUtils.hideSoftInput(mActivity);
        }

        HashMap<String, String> map = new HashMap<>();
        if (searchParams.isFromMsg()) {
            map.put(MelvenixApplication.getContext().getString(R.string.search_file_text), MelvenixApplication.getContext().getString(R.string.search_file_from_msg_text));
            TrackUtils.logEvent("search_result_open", map);
        } else if (searchParams.isFromCol()) {
            map.put(MelvenixApplication.getContext().getString(R.string.search_file_text), MelvenixApplication.getContext().getString(R.string.search_file_from_col_text));
            TrackUtils.logEvent("search_result_open", map);
        }
        FileMessageWrapper wrapper = new FileMessageWrapper(result.message);
        // The preview opens only when the message has paramJson; otherwise only tracking runs. A
        // size that is not numeric makes Long.parseLong throw.
        if (!TextUtils.isEmpty(wrapper.paramJson)) {
            KdFile file = new KdFile(wrapper.fileId, wrapper.name, wrapper.ext,
                    Long.parseLong(wrapper.size), wrapper.uploadDate);
            file.setGroupId(result.message.groupId);
            // Falls back to the result group's id when the message carries no group id.
            if (file.getGroupId() == null) {
                if (result.group != null) {
                    file.setGroupId(result.group.groupId);
                }
            }

            if (result.searchType == 6 && result.yunFile != null) {
                file.setYunFile(result.yunFile);
                file.setDownloadUrl(result.yunFile.getDownload_url());
                file.setFileOnlyRead(result.yunFile.getOnly_read() != 0);// 0表示可编辑，1表示只读
                // For these results the file is identified by the yunFile's id as tpFileId, and
                // fileId is set to null.
                file.setFileId(null);
                file.setTpFileId(result.yunFile.getFile_id());
                // 获取file MD5
                file.setMd5(result.yunFile.getFile_md5());
                file.setOwnerId(CurrentUser.get().getUserId());
            }
            file.setEncrypted(wrapper.isEncrypted);
            Intent intent = new Intent(mActivity, FilePreviewActivity.class);
            intent.putExtra("previewfile", file);
            if (result.searchType == 5) {
                file.setMsgId(result.message.msgId);
                intent.putExtra("filefromdetail", result.person);
            }
            intent.putExtra("fromwherekey", "fromwheremsgvalue");
            // The encrypted extra comes from msgType being 15, separately from the wrapper's
            // isEncrypted flag set above.
            intent.putExtra("Extra_File_Is_Encrypted", 15 == result.message.msgType);
            mActivity.startActivity(intent);
        }

        // Tracking runs whether or not a preview was opened.
        if (searchType == 2) {
            TrackUtils.reportEventOnly("group_search_file_success");
        } else {
            TrackUtils.reportWithSourceAndType("search_kdrive_success_click", searchParams.isFromMsg(), searchParams.isFromCol(),
                    position);
        }
    }
}
