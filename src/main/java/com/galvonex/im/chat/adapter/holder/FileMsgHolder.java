/*
 * Shows a file message's name, size and type icon in a chat row and routes taps on the file area
 * to a listener. The constructor looks the views up once; bindFile parses the wrapper, fills the
 * views and stores the wrapper as the layout's tag, which the click handler reads back on a tap.
 */
package com.galvonex.im.chat.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.im.chat.entity.FileMessageWrapper;
import com.galvonex.im.chat.adapter.base.BaseViewHolder;
import com.galvonex.im.chat.adapter.listener.FileMsgListeners;

public class FileMsgHolder extends BaseViewHolder {

    private View fileLayout;
    private TextView fileName, fileSize;
    private ImageView fileIcon;
    private FileMsgListeners.FileMsgListener clickListener;

    public FileMsgHolder(View itemView, FileMsgListeners.FileMsgListener clickListener) {
        super(itemView);

        fileName = (TextView) itemView.findViewById(R.id.fileName);
        fileSize = (TextView) itemView.findViewById(R.id.fileSize);
        fileIcon = (ImageView) itemView.findViewById(R.id.fileIcon);
        fileLayout = itemView.findViewById(R.id.layout);
        this.clickListener = clickListener;
    }

    /**
     * When text is null or empty the view keeps its current text, so a reused row can still show a
     * previous file's name or size.
     */
    private void setTextIfNotEmpty(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
    }

    public void bindFile(FileMessageWrapper fileMessage) {
        if (fileMessage == null) {
            return;
        }
        // Runs before name, size and ext are read below.
        fileMessage.parseParam();
        setTextIfNotEmpty(fileName, fileMessage.name);
        setTextIfNotEmpty(fileSize, StringUtils2.formatBytes(fileMessage.size));

        fileIcon.setImageResource(ImageUtils.getFileTipResId(fileMessage.ext, false));
        // The click handler reads the wrapper from the tapped view's tag, so a tap reports the
        // file most recently bound to this row.
        fileLayout.setTag(fileMessage);
        fileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener a tap does nothing.
                if(clickListener != null) {
                    FileMessageWrapper fileWrapper = (FileMessageWrapper) v.getTag();
                    clickListener.onClick(v, fileWrapper);
                }
            }
        });
    }
}
