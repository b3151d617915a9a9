/*
 * Renders one line of a live-stream message feed in one of four styles chosen by the message type.
 * Each bind of a LiveTextItem first clears all text and hides every section, then fills and shows
 * only the section for that type. This way a recycled row never carries over text from an earlier
 * message.
 */
package com.melvenix.android.ui.holder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.filemodel.BaseItem;
import com.melvenix.android.ui.filemodel.LiveTextItem;

import java.util.List;

public class LiveTextHolder extends BaseHolder {

    private View textMsgLayout, zanMsgLayout;
    private TextView nameText, msgText;
    private TextView usrTipText,sysTipText,zanTipText;

    public LiveTextHolder(Activity act, ViewGroup parent, OnFileItemClickListener listener) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.live_text_item, parent, false));
    }

    /**
     * Resets every text view to empty and hides the message layout, both tip views and the zan
     * layout before a new message is shown.
     */
    private void clearViews(){
        nameText.setText("");
        msgText.setText("");
        textMsgLayout.setVisibility(View.GONE);

        usrTipText.setText("");
        usrTipText.setVisibility(View.GONE);

        sysTipText.setText("");
        sysTipText.setVisibility(View.GONE);

        zanTipText.setText("");
        zanMsgLayout.setVisibility(View.GONE);
    }

    @Override
    public void bindViews(View itemView) {
        textMsgLayout = itemView.findViewById(R.id.live_text_msg_ll);
        zanMsgLayout = itemView.findViewById(R.id.live_zan_msg_ll);

        msgText = itemView.findViewById(R.id.live_text_msg_tv);
        nameText = itemView.findViewById(R.id.live_text_msg_name_tv);

        usrTipText = itemView.findViewById(R.id.live_usr_tip_tv);
        sysTipText = itemView.findViewById(R.id.live_sys_tip_tv);
        zanTipText = itemView.findViewById(R.id.live_zan_tip_tv);
    }

    @Override
    public void bindData(List<BaseItem> dataList, final int position) {
        final BaseItem item = dataList.get(position);
        if (item instanceof LiveTextItem) {
            clearViews();
            final LiveTextItem liveTextItem = (LiveTextItem) item;
            // Type 0 shows the sender name followed by ": " and then the message. Types 1 and 2
            // show the message alone in the user or system tip view. Type 3 joins the sender and
            // the message with a space. Any other type leaves every section hidden, because
            // clearViews already ran.
            if(liveTextItem.getLiveText().getType() == 0){
                nameText.setText(liveTextItem.getLiveText().getSendName() + ": ");
                msgText.setText(liveTextItem.getLiveText().getMsg());
                textMsgLayout.setVisibility(View.VISIBLE);
            }else if(1 == liveTextItem.getLiveText().getType()){
                usrTipText.setText(liveTextItem.getLiveText().getMsg());
                usrTipText.setVisibility(View.VISIBLE);
            }else if(2 == liveTextItem.getLiveText().getType()){
                sysTipText.setText(liveTextItem.getLiveText().getMsg());
                sysTipText.setVisibility(View.VISIBLE);
            }else if(3 == liveTextItem.getLiveText().getType()){
                zanTipText.setText(liveTextItem.getLiveText().getSendName() + " " + liveTextItem.getLiveText().getMsg());
                zanMsgLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
