package com.galvonex.language;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.SaveUserLanguageRequest;

/**
 * 切换语言：跟随系统、简体中文或英文。选择后保存、上报到服务器并从首页重新打开应用。
 */
public class ChangeLanguageActivity extends SwipeBackActivity {

    /** Language tags in the order of the list; "" follows the system. */
    private static final String[] TAGS = {"", "zh-CN", "en-US"};

    public static void start2(Activity activity) {
        activity.startActivity(new Intent(activity, ChangeLanguageActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_change_language);
        initTitleBar(this);

        String[] names = {getString(R.string.language_follow_system), getString(R.string.language_chinese),
                getString(R.string.language_english)};
        ListView listView = (ListView) findViewById(R.id.change_language_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        String saved = LanguageManager.getSavedLanguage();
        for (int i = 0; i < TAGS.length; i++) {
            if (TAGS[i].equals(saved)) {
                listView.setItemChecked(i, true);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                changeLanguage(TAGS[position]);
            }
        });
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.change_language_title);
    }

    private void changeLanguage(String tag) {
        if (tag.equals(LanguageManager.getSavedLanguage())) {
            finish();
            return;
        }
        LanguageManager.setLanguage(tag);
        RequestManager.getInstance().executeAsync(new SaveUserLanguageRequest(new NetworkResponse2.RequestCallback<String>() {
            @Override
            protected void onError(NetworkException error) {
            }

            @Override
            protected void onSuccess(String data) {
            }
        }));
        // Reopen the app from its launcher activity so every screen is built in the new language.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }
}
