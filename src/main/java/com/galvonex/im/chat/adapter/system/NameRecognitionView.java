/*
 * Renders a system message as a card with a logo, content text whose keywords become tappable
 * links, optional body lines and a row of action buttons. show attaches the card to the parent
 * group, stores the message and calls bindData, which fills each part in turn. highlightKeywords
 * returns the ids of the keywords it handled, and addButtons appends them to every button URI.
 * Keyword and button taps go through handleClick, which posts http(s) targets via submitAction or
 * routes cloudhub URIs; a button tap then also calls openUrl with its goto URI.
 */
package com.galvonex.im.chat.adapter.system;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.view2.LinkSpan;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.SchemeRouter;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.im.chat.entity.SystemMsg;
import com.galvonex.im.chat.richtext.KeywordHighlight;
import com.galvonex.im.chat.richtext.LinkAction;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.chat.view.YZJTextView;
import com.galvonex.networksdk.SdkConfig;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.CustomRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NameRecognitionView {
    private Activity activity;
    private View rootView;
    private ImageView iconView;
    private YZJTextView contentView;
    private LinearLayout bodyLayout;
    private LinearLayout buttonLayout;
    private View divider;
    private ViewGroup mViewGroup;
    private SystemMsg currentMessage;
    /**
     * Horizontal button padding: 17 dp converted to pixels for the application's display density.
     */
    private int buttonPadding = DensityUtils.dipToPx(MelvenixApplication.getContext(), 17.0F);
    private LayoutInflater mLayoutInflater;

    /**
     * Keyword link taps pass the span's URI with no action, so a successful post never deletes the
     * message.
     */
    private LinkSpan.OnLinkClickListener linkClickListener = new LinkSpan.OnLinkClickListener() {
        @Override
        public void onClick(String param) {
            handleClick(param, null);
        }
    };

    /**
     * Button taps read three tags set in addButtons: the plain tag holds the URI plus keyword ids,
     * and the keyed tags hold the action name and a separate goto URI. A view without a plain tag
     * is ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                String tag = (String) v.getTag();
                String action = v.getTag(R.id.sys_button_action) != null ? (String) v.getTag(R.id.sys_button_action) : null;
                String gotoUri = v.getTag(R.id.sys_button_goto) != null ? (String) v.getTag(R.id.sys_button_goto) : null;
                // Posting and navigation are independent: the request goes out first and the goto
                // URI opens at once, without waiting for the response.
                handleClick(tag, action);
                openUrl(gotoUri);
            }
        }
    };

    /**
     * The card is inflated detached (attachToRoot false) so that show can add it to the group
     * later; child views are looked up once and reused for every message.
     */
    public NameRecognitionView(Activity activity, ViewGroup mViewGroup) {
        rootView = LayoutInflater.from(activity).inflate(R.layout.message_name_recognition_system_msg, mViewGroup, false);
        this.mViewGroup = mViewGroup;
        this.activity = activity;
        iconView = (ImageView) rootView.findViewById(R.id.name_icon);
        contentView = (YZJTextView) rootView.findViewById(R.id.name_content);
        buttonLayout = (LinearLayout) rootView.findViewById(R.id.button_layout);
        bodyLayout = (LinearLayout) rootView.findViewById(R.id.name_body);
        divider = rootView.findViewById(R.id.line);
        mLayoutInflater = LayoutInflater.from(activity);
    }

    /**
     * Each part is reset before it is refilled because the same views serve every shown message.
     * Any exception, such as an unparsable keyword color, is printed and stops the remaining
     * steps, so later parts stay hidden.
     */
    private void bindData(SystemMsg msg) {
        ImageLoader.loadDefaultImage(activity, msg.logo, iconView);
        try {
            contentView.setText(msg.content);

            bodyLayout.removeAllViews();
            bodyLayout.setVisibility(View.GONE);
            fillBody(msg.body);

            buttonLayout.removeAllViews();
            buttonLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            // Runs after setText so the spanned text replaces the plain content; its id list (null
            // when nothing was highlighted) feeds the button URIs.
            List<String> ids = highlightKeywords(msg.sysKeywords, msg.content);
            addButtons(msg.sysButtons, ids);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void handleClick(String param, String action) {
        if (TextUtils.isEmpty(param)) {
            return;
        }
        if (param.startsWith("http://") || param.startsWith("https://")) {
            submitAction(param, action);
        } else if (SchemeRouter.isCloudhubUri(param)) {
            SchemeRouter.routeUrl(activity, param, null);
        }
    }

    /**
     * Posts the button's request: the first comma-separated part is the URL,
     * the remaining parts are sent as the id list.
     */
    private void submitAction(String param, final String action) {
        if (TextUtils.isEmpty(param)) {
            return;
        }
        try {
            String[] parts = param.split(",");
            CustomRequest request = new CustomRequest(parts[0], null);
            JSONObject rootJSON = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (int i = 1; i < parts.length; ++i) {
                jsonArray.put(parts[i]);
            }
            rootJSON.put("id", jsonArray.toString());
            request.setPureJSON(rootJSON.toString());
            Map<String, String> headers = new HashMap<>();
            String token = SdkConfig.getInstance().getOpenToken();
            // The openToken header is attached only when the SDK holds a non-empty token.
            if (null != token && !token.isEmpty()) {
                headers.put("openToken", token);
                request.setHeaders(headers);
            }
            RequestManager.getInstance()
                    .executeObservable(request)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<NetworkResponse2<Object>>() {
                        @Override
                        public void accept(NetworkResponse2<Object> response) throws Exception {
                            // Deletes only when the post succeeds and the button's action is
                            // exactly "delete".
                            if (response.isSuccess() && TextUtils.equals(action, "delete")) {
                                ((ChatActivity) activity).deleteMessage(currentMessage);
                            }
                        }
                    });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each newline-separated line becomes its own body item, so "a\nb" shows two rows; an empty or
     * null body leaves the section hidden.
     */
    private void fillBody(String body) {
        if (!TextUtils.isEmpty(body)) {
            bodyLayout.setVisibility(View.VISIBLE);
            String[] contents = body.split("\n");
            for (String content: contents) {
                View view = mLayoutInflater.inflate(R.layout.name_rec_body_item, buttonLayout, false);
                YZJTextView itemTv = (YZJTextView) view.findViewById(R.id.name_rec_body_item_tv);
                itemTv.setText(content);
                bodyLayout.addView(view);
            }
        }
    }

    /**
     * Unlike handleClick, http(s) URLs are opened in a light-app page rather than posted.
     */
    private void openUrl(String param) {
        if (TextUtils.isEmpty(param)) {
            return;
        }
        if (param.startsWith("http://") || param.startsWith("https://")) {
            LightAppLauncher.openUrl(activity, param, "");
        } else if (SchemeRouter.isCloudhubUri(param)) {
            SchemeRouter.routeUrl(activity, param, null);
        }
    }

    /**
     * Only the first occurrence of each keyword is spanned. Ids are collected for every non-empty
     * keyword even when its text is absent from the content, so they still reach the buttons. A
     * missing color gives 0, which is passed to LinkSpan as is. Returns null when there is no
     * content or no keyword list.
     */
    private List<String> highlightKeywords(List<KeywordHighlight> keywordHighlights, String content) throws Exception {
        if (TextUtils.isEmpty(content) || keywordHighlights == null || keywordHighlights.size() == 0) {
            return null;
        } else {
            List<String> keywordIds = new ArrayList<>();
            SpannableStringBuilder ssb = new SpannableStringBuilder(content);
            for (KeywordHighlight keyword: keywordHighlights) {
                if (keyword != null && !TextUtils.isEmpty(keyword.keyword)) {
                    keywordIds.add(keyword.id);
                    int startIndex = content.indexOf(keyword.keyword);
                    int color = 0;
                    if (!TextUtils.isEmpty(keyword.color)) {
                        color = Color.parseColor(keyword.color);
                    }
                    LinkSpan span = new LinkSpan(keyword.uri, color, linkClickListener, false);
                    if (startIndex >= 0) {
                        ssb.setSpan(span, startIndex,
                                startIndex + keyword.keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            contentView.setText(ssb);
            // The link movement method lets the spans receive taps.
            contentView.setYZJMovementMethod(YZJTextView.LinkMovement.getInstance());
            return keywordIds;
        }
    }

    private void addButtons(List<LinkAction> buttons, List<String> keywordIds) throws Exception {
        if (buttons == null || buttons.size() == 0) {
            return;
        }
        if (keywordIds == null) {
            keywordIds = new ArrayList<>();
        }
        buttonLayout.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        int index = 0;
        for (LinkAction button: buttons) {
            if (button == null || TextUtils.isEmpty(button.name)) {
                continue;
            }
            View view = mLayoutInflater.inflate(R.layout.name_rec_item, buttonLayout, false);
            YZJTextView buttonTv = (YZJTextView) view.findViewById(R.id.name_button);
            // The entry at the list's final position keeps only start padding and uses color fc5;
            // the others get padding on both sides and color fc2.
            if (index == buttons.size() - 1) {
                view.setPadding(buttonPadding, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
                buttonTv.setTextColor(activity.getResources().getColor(R.color.fc5));
            } else {
                view.setPadding(buttonPadding, view.getPaddingTop(), buttonPadding, view.getPaddingBottom());
                buttonTv.setTextColor(activity.getResources().getColor(R.color.fc2));
            }
            buttonTv.setText(TextUtils.isEmpty(button.name) ? "" : button.name);
            String uri = button.uri;
            for (String keywordId: keywordIds) {
                uri += "," + keywordId;
            }
            buttonTv.setTag(uri);
            buttonTv.setTag(R.id.sys_button_action, button.action);
            buttonTv.setTag(R.id.sys_button_goto, button.gotoUri);
            buttonTv.setOnClickListener(clickListener);
            buttonLayout.addView(view);
            index++;
        }
    }

    /**
     * The root view is added to the group on every call, so the caller must clear the group first.
     * currentMessage is set here so that a later successful delete action removes this message.
     */
    public void show(SystemMsg message) {
        currentMessage = message;
        mViewGroup.addView(rootView);
        mViewGroup.requestLayout();
        bindData(message);
    }
}
