/*
 * Provides the forward dialog's input area: a note field with send and cancel buttons, inflated
 * into a given parent. createView must run first, because it fills the view fields that every
 * other method uses. Typing is capped at maxLength characters. Button clicks are passed on to the
 * ForwardActionListener, and send also carries the note text.
 */
package com.galvonex.im.forward.input;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.ToastUtils;
import com.galvonex.im.forward.contract.ForwardActionListener;
import com.galvonex.im.forward.contract.ForwardHeaderView;
import com.galvonex.networksdk.util.AppResources;

public class ForwardInputPanel implements View.OnClickListener, ForwardHeaderView {
    private View sendButton;
    private View cancelButton;
    private EditText inputText;
    private ForwardActionListener listener;

    /**
     * Character cap enforced by the text watcher below.
     */
    private int maxLength = 2000;
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Text over the cap is cut to its first maxLength characters with a toast, and the
            // cursor is clamped to the new end. For example, pasting up to 2005 characters with
            // the cursor at 2005 leaves 2000 characters and the cursor at 2000. setText fires this
            // watcher again, but the shortened text passes the check, so it doesn't loop.
            Editable etd = inputText.getText();
            if (etd.length() > maxLength) {
                ToastUtils.showShortToast(MelvenixApplication.getContext(), AppResources.getString3(R.string.forward_extra_max_limit));
                int cursorPos = Selection.getSelectionEnd(etd);
                String truncated = etd.toString().substring(0, maxLength);
                inputText.setText(truncated);
                etd = inputText.getText();

                int newLength = etd.length();
                if (cursorPos > newLength) {
                    cursorPos = newLength;
                }
                Selection.setSelection(etd, cursorPos);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public void createView(Context context, FrameLayout parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.forward_double_button, parent, true);
        sendButton = v.findViewById(R.id.send);
        cancelButton = v.findViewById(R.id.cancel);
        inputText = (EditText) v.findViewById(R.id.extra_forward_text);
        sendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        inputText.addTextChangedListener(mTextWatcher);
    }

    @Override
    public void setListener(ForwardActionListener listener) {
        this.listener = listener;
    }

    /**
     * The header slot is the send button and the footer slot is the cancel button.
     */
    @Override
    public View getHeaderView() {
        return sendButton;
    }

    @Override
    public View getFooterView() {
        return cancelButton;
    }

    /**
     * Makes the note field editable only while expanded.
     */
    @Override
    public void setExpanded(boolean isExpanded) {
        inputText.setEnabled(isExpanded);
    }

    @Override
    public void onClick(View view) {
        // Send passes the current note to onSecondaryAction and cancel calls onPrimaryAction;
        // clicks are ignored while no listener is set.
        switch (view.getId()) {
            case R.id.send:
                if (listener != null) {
                    listener.onSecondaryAction(inputText.getEditableText().toString());
                }
                break;
            case R.id.cancel:
                if (listener != null) {
                    listener.onPrimaryAction();
                }
                break;
        }
    }
}
