/*
 * Binds a ContactMessage item in a multitype RecyclerView list to an apply row: a text showing the
 * message and a button whose background follows the message's gender value. Tapping the button
 * opens a dialog through DialogUtils with cancel and send labels. Confirming forwards to the
 * ApplyListener given to setListener, so setListener must be called before the user can tap. The
 * context is cast to Activity when the dialog opens, so it must be an Activity.
 */
package com.galvonex.contact.xtuserinfo.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.DialogUtils.DialogClickListener;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.contact.xtuserinfo.model.ContactMessage;

public class ExtPersonApplyAdapter extends me.drakeet.multitype.ItemViewBinder<Object, RecyclerView.ViewHolder> {

    /**
     * Callback the host supplies so it learns when the user confirms the send button in the apply
     * dialog.
     */
    public interface ApplyListener {
        public void onApplySend();
    }

    private Context context;
    private ApplyListener phoneAdapter;

    public ExtPersonApplyAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The multitype library hands items over as Object, so this binder must only be registered
        // for ContactMessage items with holders from createViewHolder; any other pairing fails
        // here with a ClassCastException.
        bindItem((ApplyViewHolder) holder, (ContactMessage) item);
    }

    public void setListener(ApplyListener phoneAdapter) {
        this.phoneAdapter = phoneAdapter;
    }

    protected void bindItem(@NonNull ApplyViewHolder holder, @NonNull final ContactMessage message) {
        // Text and background are refreshed only for a non-null message, while the click listener
        // below is attached either way and reads the message only when tapped.
        if (message != null) {
            holder.replyDetail.setText(message.getMsg());
            setReplyBackground(holder, message.getGender());
        }
        // The listener is replaced on every bind, so a recycled row's button always acts on the
        // message bound last rather than an earlier one.
        holder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel label gets a null listener, and only the send label's listener calls
                // back into the host.
                DialogUtils.showDialog((Activity) context, message.getToUserId(), "", 1,
                        CursorUtils.getStringById(R.string.dialog_extfriend_apply_cancel), null, CursorUtils.getStringById(R.string.dialog_extfriend_apply_send),
                        new DialogClickListener() {
                            @Override
                            public void onButtonClick(View v) {
                                phoneAdapter.onApplySend();
                            }
                        }, false, false);
            }
        });
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @NonNull
    protected ApplyViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.xt_user_info_extperson_apply_area, parent, false);
        return new ApplyViewHolder(view);
    }

    static class ApplyViewHolder extends RecyclerView.ViewHolder {

        TextView replyButton;
        TextView replyDetail;

        public ApplyViewHolder(View itemView) {
            super(itemView);
            replyButton = (TextView) itemView.findViewById(R.id.tv_reply_btn);
            replyDetail = (TextView) itemView.findViewById(R.id.tv_reply_detail);
        }
    }

    /**
     * Gender values 0 and 1 both select bg_male_btn and 2 selects bg_female_btn; any other value
     * sets nothing, so the button keeps the background it already had.
     */
    private void setReplyBackground(@NonNull ApplyViewHolder holder, int gender) {
        switch (gender) {
            case 0:
                holder.replyButton.setBackgroundResource(R.drawable.bg_male_btn);
                break;
            case 1:
                holder.replyButton.setBackgroundResource(R.drawable.bg_male_btn);
                break;
            case 2:
                holder.replyButton.setBackgroundResource(R.drawable.bg_female_btn);
                break;
        }
    }
}
