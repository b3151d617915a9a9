/*
 * Shows a two-button prompt about a file share in the current audio meeting, and closes itself
 * when that share ends. onCreate fills the message with the meeting creator's cached name or a
 * default text, registers on the event bus, and starts a lookup of the sharer named in the intent
 * extra. loadPersonName replaces the message once that lookup finds a name. Bus events either
 * start a new lookup for a new sharer, or close the dialog when the tracked sharer's share
 * finishes. onDestroy unregisters from the bus and cancels the pending lookup by its task id.
 */
package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.KDBaseActivity;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.StringUtils3;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Person;
import com.squareup.otto.Subscribe;
import com.galvonex.meeting.audio.control.AgoraManager;
import com.galvonex.meeting.audio.signal.AudioMessage;

public class DialogActivity extends KDBaseActivity implements View.OnClickListener {

    private TextView contentView;
    private TextView leftButton, rightButton;
    /**
     * Id of the latest lookup. Each call to loadPersonName overwrites it, so onDestroy can cancel
     * only the most recent one.
     */
    private int taskId;
    /**
     * Sharer whose name was last requested. Only a finish event from this same person closes the
     * dialog.
     */
    private String mPersonId;

    /**
     * Null or empty ids are ignored, which leaves both the text and mPersonId unchanged. run
     * stores the looked-up person in the callback's own field, and success reads that field
     * afterwards.
     */
    private void loadPersonName(final String personId) {

        if (!TextUtils.isEmpty(personId)) {
            mPersonId = personId;
            taskId = RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
                Person person;

                @Override
                public void run(Object result) throws AbsException {
                    person = PersonDataHelper.getInstance().getByPersonId(personId);
                }

                @Override
                public void success(Object response) {
                    // An unknown person or a missing name keeps the text already shown, and no
                    // error is reported.
                    if (null == person || null == person.name) {
                        return;
                    }

                    String name = String.format(getString(R.string.ext_312), person.name);
                    contentView.setText(name);
                }

                @Override
                public void fail(Object response, AbsException exception) {
                }
            });
        }
    }

    @Subscribe
    public void onBrocastEvent(final AudioMessage audioMessage) {
        // The handling is posted to the UI thread because it updates views and may finish the
        // activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String personId = audioMessage.getCreateBy();

                // A share-start event switches the tracked sharer. A finish event closes the
                // dialog only when its creator equals mPersonId, so a null or different creator is
                // ignored.
                if (audioMessage.isFileShare()) {

                    loadPersonName(personId);
                } else if (audioMessage.isFileShareFinished() && null != personId && personId.equals(mPersonId)) {

                    StringUtils3.getInstance().removeInfo(AgoraManager.getInstance().getChannelId());
                    finish();
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mydialog_btn_left: {
                TrackUtils.reportSimple("fileshare_messagebox_cancel");
                finish();
            }
            break;
            case R.id.mydialog_btn_right: {
                TrackUtils.reportSimple("fileshare_messagebox_join");
                // joinPlay and finish run only when ensureWpsInstalled returns true. Otherwise the
                // dialog stays open.
                boolean installed = StringUtils3.ensureWpsInstalled(this, true);
                if (installed) {
                    StringUtils3.getInstance().joinPlay();
                    finish();
                }

            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mydialog_btn_normal);
        BusProvider.register(this);

        contentView = (TextView) findViewById(R.id.mydialog_content);

        leftButton = (TextView) findViewById(R.id.mydialog_btn_left);
        rightButton = (TextView) findViewById(R.id.mydialog_btn_right);
        findViewById(R.id.mydialog_title).setVisibility(View.GONE);
        leftButton.setText(R.string.cancel);
        rightButton.setText(R.string.sure);
        String defaultName = getString(R.string.ext_56);
        // Falls back to the default string when the creator is not in the cache.
        Person person = Cache.getPersonByAnyId(AgoraManager.getInstance().getCreator());
        String name = (person != null) ? person.name : defaultName;
        contentView.setText(String.format(getString(R.string.ext_57), name));
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // This runs after the default text is set, so a sharer found here overwrites the
        // creator-based message.
        loadPersonName(getIntent().getStringExtra("share_file_person_id"));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
        RequestManager.getInstance().getExecutor().cancelTask(taskId, true);
    }
}
