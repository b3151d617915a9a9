package com.galvonex.assistant.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.KDBaseFragmentActivity;
import com.galvonex.assistant.AssistantPresenter;
import com.galvonex.assistant.AssistantView;
import com.galvonex.assistant.NetworkBroadcast;
import com.galvonex.assistant.adapter.AssistantAdapter;
import com.galvonex.assistant.adapter.model.BaseReply;
import com.galvonex.ui.iflytek.VoiceLineView;

import java.util.ArrayList;
import java.util.List;

/**
 * Voice assistant screen: the tip panel, the conversation list and the microphone button. The
 * presenter drives wakeup, recognition, intent detection and the spoken reply.
 */
public class AssistantActivity extends KDBaseFragmentActivity implements AssistantView,
        NetworkBroadcast.NetworkStateListener, View.OnClickListener {

    private AssistantPresenter presenter;
    private AssistantPanel panel;
    private AssistantAdapter adapter;
    private ListScrollHelper scrollHelper;
    private ImageView voiceButton;
    private VoiceLineView volumeView;
    private View loadingView;

    public static void start(Context context) {
        Intent intent = new Intent(context, AssistantActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_assistant);
        panel = new AssistantPanel(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.act_assistant_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        List<Object> items = new ArrayList<>();
        adapter = new AssistantAdapter(items, this);
        recyclerView.setAdapter(adapter);
        scrollHelper = new ListScrollHelper(recyclerView, layoutManager);

        voiceButton = (ImageView) findViewById(R.id.act_assistant_iv_voice);
        volumeView = (VoiceLineView) findViewById(R.id.act_assistant_volume);
        loadingView = findViewById(R.id.act_assistant_loading);
        voiceButton.setOnClickListener(this);
        findViewById(R.id.act_assistant_iv_close).setOnClickListener(this);
        findViewById(R.id.act_assistant_rl_first).setOnClickListener(this);
        findViewById(R.id.act_assistant_tv_status).setOnClickListener(this);

        panel.refreshTip();
        presenter = new AssistantPresenter(this, this, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.act_assistant_iv_voice) {
            presenter.toggleVoice();
        } else if (id == R.id.act_assistant_iv_close) {
            exitWithAnimation();
        } else if (id == R.id.act_assistant_tv_status || id == R.id.act_assistant_rl_first) {
            panel.toggle();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        presenter.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }

    /**
     * Called by the presenter for an exit intent.
     */
    public void closeAssistant() {
        exitWithAnimation();
    }

    public void exitWithAnimation() {
        presenter.stopSpeaking();
        finish();
        overridePendingTransition(0, R.anim.out_to_right);
    }

    @Override
    public void showResult(BaseReply reply, boolean showHint) {
        panel.close();
        int position = adapter.addItem(reply);
        scrollHelper.scrollTo(position, true);
        if (showHint) {
            panel.refreshTip();
        }
    }

    @Override
    public void onVolumeChanged(float volume) {
        volumeView.setVolume((int) volume);
    }

    @Override
    public void onVoiceClosed() {
        panel.close();
    }

    @Override
    public void onSpeechStarted() {
        voiceButton.setSelected(true);
        volumeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSpeechEnded() {
        voiceButton.setSelected(false);
        volumeView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showRecognizedText(String sessionId, String text) {
        int position = adapter.putKeyedItem(sessionId, text, null);
        scrollHelper.scrollTo(position, true);
    }

    @Override
    public void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setNickName(String nickName) {
        panel.setNickName(nickName);
    }

    @Override
    public void onNetworkStateChanged(boolean networkAvailable) {
        if (networkAvailable) {
            panel.refreshTip();
        } else {
            panel.showNoNetwork();
        }
    }
}
