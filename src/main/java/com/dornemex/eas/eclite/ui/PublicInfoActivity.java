package com.dornemex.eas.eclite.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.SwipeBackActivity;
import com.dornemex.eas.eclite.message.publicaccount.EmptyResponse;
import com.dornemex.eas.eclite.message.publicaccount.SubscribePublicAccountRequest;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.galvonex.im.chat.ui.ChatActivity;

import java.io.Serializable;

/**
 * Profile of one public account: photo, name, introduction, subscribe/unsubscribe (only for
 * accounts the user may unsubscribe) and a button into its chat. Extras: "userId", "header"
 * (Person), "isFromChat", "groupId". A subscription change answers RESULT_OK.
 */
public class PublicInfoActivity extends SwipeBackActivity {

    private Person person;
    private boolean fromChat;

    private Button subscribeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_public_info);
        Intent intent = getIntent();
        person = (Person) intent.getSerializableExtra("header");
        if (person == null) {
            person = new Person();
            person.id = intent.getStringExtra("userId");
        }
        fromChat = intent.getBooleanExtra("isFromChat", false);
        initTitleBar(this);
        initViews();
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(person != null && person.name != null ? person.name : "");
    }

    private void initViews() {
        ImageView photo = (ImageView) findViewById(R.id.public_info_photo);
        TextView name = (TextView) findViewById(R.id.public_info_name);
        TextView note = (TextView) findViewById(R.id.public_info_note);
        subscribeButton = (Button) findViewById(R.id.public_info_subscribe);
        Button enterButton = (Button) findViewById(R.id.public_info_enter);

        name.setText(person.name);
        note.setText(person.note);
        if (!TextUtils.isEmpty(person.photoUrl)) {
            ImageLoader.loadImageWithPlaceholder(this, person.photoUrl, photo, R.drawable.common_img_people);
        }

        // Only accounts the user may unsubscribe can be switched here; company accounts stay.
        subscribeButton.setVisibility(person.canUnsubscribe == 1 ? View.VISIBLE : View.GONE);
        updateSubscribeButton();
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSubscription();
            }
        });
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterChat();
            }
        });
    }

    /** subscribe is 0 for a subscribed account (Person.parse stores 1 when not subscribed). */
    private boolean isSubscribed() {
        return person.subscribe == 0;
    }

    private void updateSubscribeButton() {
        subscribeButton.setText(isSubscribed() ? R.string.public_info_unsubscribe : R.string.public_info_subscribe);
    }

    private void toggleSubscription() {
        final boolean subscribed = isSubscribed();
        SubscribePublicAccountRequest request = new SubscribePublicAccountRequest();
        request.setId(person.id);
        // 0 cancels the subscription, 1 subscribes (as PortalActions sends it).
        request.setData(subscribed ? 0 : 1);
        NetRequestHelper.execute4(this, request, new EmptyResponse(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if (((BaseResponse) result).isOk()) {
                    person.subscribe = subscribed ? 1 : 0;
                    PersonDataHelper.getInstance().updateSubscribe(person);
                    updateSubscribeButton();
                    setResult(RESULT_OK);
                }
            }
        });
    }

    private void enterChat() {
        // Opened from the chat itself: going back returns to it.
        if (fromChat) {
            finish();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("userId", person.id);
        intent.putExtra("header", person);
        intent.putExtra("title", person.name);
        intent.putExtra("hasOpened", person.hasOpened());
        intent.putExtra("defaultPhone", person.defaultPhone);
        intent.putExtra("menu", (Serializable) person.menu);
        intent.setClass(this, ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
