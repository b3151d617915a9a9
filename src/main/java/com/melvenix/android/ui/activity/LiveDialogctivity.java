/*
 * Activity that exists only to host a standard dialog. startDialog packs the title, content and
 * button text into extras and launches it with a fade transition. onCreate shows the dialog from
 * those extras and finishes the activity when its button is clicked.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.ui.KDBaseActivity;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;

/**
 * Dialog标准化的Activity类
 *
 */
public class LiveDialogctivity extends KDBaseActivity {

    /**
     * Extra keys shared by startDialog, which writes them, and onCreate, which reads them.
     */
    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_CONTENT = "KEY_CONTENT";
    private static final String KEY_CLICKBTNSTRING = "KEY_CLICKBTNSTRING";


    /**
     * LiveDialogctivity 弹出框
     *
     * @param activity 传入一个activity {@link Activity}
     * @param title 弹出框标题
     * @param content 弹出框内容
     * @param clickBtnString 弹出框按钮
     */
    public static void startDialog(Activity activity, String title,String content,String clickBtnString) {
        Intent intent = new Intent(activity, LiveDialogctivity.class);
        intent.putExtra(KEY_TITLE,title);
        intent.putExtra(KEY_CONTENT, content);
        intent.putExtra(KEY_CLICKBTNSTRING,clickBtnString);
        activity.startActivity(intent);
        // Called right after startActivity so the fade replaces the default launch animation.
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dialog);
        // A missing extra arrives here as null.
        DialogUtils.showDialog(this, getIntent()
                                              .getStringExtra(KEY_TITLE), getIntent()
                                                                               .getStringExtra(KEY_CONTENT),
                               getIntent().getStringExtra(KEY_CLICKBTNSTRING),
                               new CommonDialog.DialogClickListener() {

                                   @Override
                                   public void onButtonClick(View btnView) {
                                       // The button's only action is finishing the host activity.
                                       finish();
                                   }
                               });

    }
}
