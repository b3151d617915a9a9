/*
 * Lists downloaded attachments whose files still exist on disk, leaving out .mp4 and .amr files,
 * and lets the user expand a row to open or delete its file. reloadAttachments rebuilds the shared
 * attachments list from the DAO on create and on every resume. It then binds the list through
 * notifyDataSetChanged, which creates the adapter on its first call. Tapping a row toggles
 * currentPosition, and getView shows the operation panel only on that row. Deleting removes the
 * file first, then clears the download record and the attachment row on background tasks, and
 * drops the item from the list the adapter shares.
 */
package com.melvenix.android.ui.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dao.AttachmentDao;
import com.melvenix.android.dao.CacheDao;
import com.melvenix.android.domain.Attachment;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.AsyncTaskCompat;
import com.melvenix.android.util.FileOpener;
import com.melvenix.android.util.FileUtils2;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.galvonex.utils.DateFormatUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 已下载的附件
 */
public class DownloadedAnnexActivity extends SwipeBackActivity {
    /**
     * The same list instance is handed to the adapter through setData. openAttachment and
     * deleteAttachment index it with adapter positions, so both views of the data stay in step.
     */
    private List<Attachment> attachments;
    private AttachmentAdapter adapter;
    private ListView annexListView;
    private AttachmentDao attachmentDao;
    private CacheDao downloadRecordDao;

    /**
     * Index of the expanded row, or -1 when no row is expanded.
     */
    private int currentPosition = -1;

    private void initListView() {
        annexListView = (ListView) findViewById(R.id.list_annex);
    }

    /**
     * The list is cleared in place rather than replaced, so the adapter's reference stays valid.
     * The extension keeps its original case for the existence check. For example, fileId "a1" with
     * name "r.v2.PDF" checks for "a1.PDF". A name with no dot checks for the bare fileId.
     */
    private void reloadAttachments() {
        if (attachments != null && attachments.size() > 0) {
            attachments.clear();
        }

        List<Attachment> attachmentList = attachmentDao.queryAll();
        if (attachments == null) {
            attachments = new ArrayList<Attachment>();
        }
        for (Attachment attachment : attachmentList) {
            String fileName = "";
            if (attachment.getFileName() != null && attachment.getFileName().lastIndexOf(".") != -1) {
                fileName = attachment.getFileName().substring(attachment.getFileName().lastIndexOf("."));
            }
            // The filter lowercases the extension first, so ".MP4" and ".Amr" are skipped too.
            if (!fileName.toLowerCase().equals(".mp4") && !fileName.toLowerCase().equals(".amr")) {
                if (FileUtils2.isAttachmentExist(attachment.getFileId() + fileName)) {
                    attachments.add(attachment);
                }
            }
        }

        resizeListView();
        // An empty result shows the placeholder and refreshes the adapter over the emptied list.
        if (attachments != null && attachments.size() > 0) {
            notifyDataSetChanged();
        } else {
            findViewById(R.id.containerBody_backPic).setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void setupItemClick() {
        annexListView.setFocusable(true);
        annexListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position,
                                    long index) {
                // Tapping the open row collapses it, and tapping another row moves the panel
                // there. For example, tapping row 2 sets 2, and tapping row 2 again sets -1.
                if (currentPosition != position) {
                    currentPosition = position;
                } else {
                    currentPosition = -1;
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void resizeListView() {
        android.view.ViewGroup.LayoutParams params = annexListView
                .getLayoutParams();
        params.height = ViewGroup.LayoutParams.FILL_PARENT;
        annexListView.setLayoutParams(params);
    }

    /**
     * Runs the DAO delete on a background task, and its outcome is not checked.
     */
    private void deleteAttachmentRecord(final String fileId) {
        AsyncTaskCompat.executeCompat(new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                attachmentDao.deleteDocument(fileId);
                return null;
            }
        }, new Void[0]);
    }

    /**
     * The first call hides the empty placeholder and attaches a new adapter. Later calls rebind
     * the list and refresh the rows.
     */
    private void notifyDataSetChanged() {
        if (adapter == null) {
            findViewById(R.id.containerBody_backPic).setVisibility(View.GONE);
            adapter = new AttachmentAdapter(this);
            adapter.setData(attachments);
            annexListView.setAdapter(adapter);
        } else {
            adapter.setData(attachments);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Passes an empty saved name for the file's record in the cache DAO, on a background task.
     */
    private void removeDownloadRecord(final String fileId, final String fileSaveName) {
        AsyncTaskCompat.executeCompat(new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                downloadRecordDao.updateRealName(fileId, fileSaveName);
                return null;
            }
        }, new Void[0]);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        getTitleBar().setTopTitle(R.string.ext_84);
        getTitleBar().setRightBtnStatus(View.INVISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_downloaded_annex);

        initTitleBar(this);

        // 初始化DAO
        attachmentDao = new AttachmentDao("");
        downloadRecordDao = new CacheDao("");

        initListView();
        reloadAttachments();
        setupItemClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Reloading on every resume picks up downloads or deletions made while this screen was
        // hidden.
        reloadAttachments();
        setupItemClick();
        super.onResume();
    }


    /**
     * The view fields hold only the row bound most recently, because getView reassigns them for
     * every row.
     */
    private class AttachmentAdapter extends BaseAdapter {
        private List<Attachment> list;
        private LayoutInflater mInflater;

        private TextView sizeText = null;
        private TextView timeText = null;
        private TextView nameText = null;
        private ImageView styleIcon = null;

        private LinearLayout operationLayout = null;
        private ImageView operateArrow = null;

        private RelativeLayout openLayout;
        private RelativeLayout deleteLayout;

        public AttachmentAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public void setData(List<Attachment> atts) {
            list = atts;
        }

        /**
         * Builds the same path that reloadAttachments checked: the attachment directory plus
         * fileId plus the original-case extension. For example, "a1" and "x.Doc" give dir +
         * "a1.Doc". The display name goes to FileOpener alongside the file.
         */
        public void openAttachment(int concurrentPosition) {
            StringBuffer attachmentPath = new StringBuffer(
                    FileUtils2.getAttachmentDir());
            attachmentPath.append(attachments.get(concurrentPosition)
                    .getFileId());
            if (attachments.get(concurrentPosition).getFileName() != null
                    && attachments.get(concurrentPosition).getFileName()
                    .lastIndexOf('.') != -1) {
                attachmentPath.append(attachments.get(concurrentPosition)
                        .getFileName()
                        .substring(
                                attachments.get(concurrentPosition).getFileName()
                                        .lastIndexOf('.')));
            }


            File file = new File(attachmentPath.toString());

            new FileOpener().openFile(attachments.get(concurrentPosition).getFileName(), file,
                    DownloadedAnnexActivity.this);
        }

        /**
         * 删除附件
         */
        public void deleteAttachment(int concurrentPosition) {
            // Uses the same path rule as openAttachment. Removing an item shifts later rows up by
            // one, while currentPosition is left as it was.
            StringBuffer attachmentPath = new StringBuffer(
                    FileUtils2.getAttachmentDir());
            attachmentPath.append(attachments.get(concurrentPosition)
                    .getFileId());
            if (attachments.get(concurrentPosition).getFileName() != null
                    && attachments.get(concurrentPosition).getFileName()
                    .lastIndexOf('.') != -1) {
                attachmentPath.append(attachments.get(concurrentPosition)
                        .getFileName()
                        .substring(
                                attachments.get(concurrentPosition).getFileName()
                                        .lastIndexOf('.')));
            }

            File file = new File(attachmentPath.toString());
            // If the file is missing or cannot be deleted, the failure toast is shown and both
            // records and the list entry are kept.
            if (file != null && file.exists() && file.delete()) {
                removeDownloadRecord(attachments.get(concurrentPosition)
                        .getFileId(), "");
                deleteAttachmentRecord(attachments.get(concurrentPosition).getFileId());
                // The adapter holds this same list, so the removal shows up after the refresh
                // below.
                attachments.remove(concurrentPosition);
                notifyDataSetChanged();
                ToastUtils.showToast(getBaseContext(),
                        getString(R.string.ext_82), 0);
            } else {
                ToastUtils.showToast(getBaseContext(),
                        getString(R.string.ext_83), 0);
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when there is no recycled view; otherwise the old row view is
            // reused.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.downloaded_annex_item,
                        null);
            }
            operationLayout = (LinearLayout) convertView
                    .findViewById(R.id.document_operation_layout);

            operateArrow = (ImageView) convertView
                    .findViewById(R.id.annex_item_operate_iv);
            styleIcon = (ImageView) convertView.findViewById(R.id.annex_style_icon);

            openLayout = (RelativeLayout) convertView.findViewById(R.id.open_operation_layout);

            deleteLayout = (RelativeLayout) convertView.findViewById(R.id.delete_operation_layout);

            timeText = (TextView) convertView.findViewById(R.id.time);
            nameText = (TextView) convertView.findViewById(R.id.name);
            sizeText = (TextView) convertView.findViewById(R.id.size);

            sizeText.setText(StringUtils2.formatFileSize(list.get(position).getFileSize()));
            String timeStr = list.get(position).getDownloadTime();
            // A missing download time becomes "0", which shows the epoch start. A non-numeric
            // value makes parseLong throw NumberFormatException.
            if (!StringUtils2.isNotEmpty(timeStr)) {
                timeStr = "0";
            }
            long downloadTime = Long.parseLong(timeStr);
            Date downloadDate = new Date(downloadTime);
            timeText.setText(DateFormatUtils.formatDate(downloadDate));
            String nameStr = list.get(position).getFileName();
            nameText.setText(nameStr);

            if (position == currentPosition) {
                operationLayout.setVisibility(View.VISIBLE);
                operateArrow.setImageResource(R.drawable.login_btn_droplist_normal);
            } else {
                operateArrow.setImageResource(R.drawable.common_tip_arrow);
                operationLayout.setVisibility(View.GONE);
            }
            // The listeners are set again on every bind, so a recycled view acts on the position
            // it currently shows.
            openLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openAttachment(position);
                }
            });

            deleteLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    deleteAttachment(position);

                }
            });
            // The suffix is lowercased and is "" when the name has no dot. Only the icon lookup
            // uses it.
            String fileSuffix = "";
            if (nameStr != null && nameStr.lastIndexOf('.') != -1) {
                fileSuffix = nameStr.substring(nameStr.lastIndexOf('.'));
            }
            fileSuffix = fileSuffix.toLowerCase();
            // 显示文件类型图标
            styleIcon.setImageResource(ImageUtils.getFileTipResId(fileSuffix, false));
            return convertView;
        }

    }
}
