/*
 * Screen that shows a group or enterprise invite QR code. QrCodeSharePresenter drives it through
 * QrCodeView callbacks, supplying the bitmap, the owner's photo and title, the save-button text
 * and the share and menu types. Button taps and menu items call back into the presenter to save or
 * share saveViewLayout. The invite flag is read from the intent before the title bar and views are
 * set up, because both read it. The save and share buttons stay hidden until showQrCode runs.
 */
package com.dornemex.eas.eclite.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.ListDialog;
import com.melvenix.android.dailog.ListDialog.ItemClickListener;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.invites.qrcode.QrCodeSharePresenter;
import com.dornemex.eas.eclite.ui.invites.qrcode.QrCodeShareView;
import com.dornemex.eas.eclite.ui.invites.view.QrCodeView;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.scan.CameraFetureBizActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 群二维码
 */
public class GroupQRCodeActivity extends SwipeBackActivity implements OnClickListener, QrCodeView {

    private TextView saveImageTextView;

    private TextView shareTextView;

    private TextView qrcodeTypeTextView;

    private ImageView qrcodeImageView;

    private TextView invalidTimeTextView;

    private ImageView portraitImageView;

    private TextView usernameTextView;

    private LinearLayout operateLayout;

    private TextView joinGroupTextView;

    LinearLayout qrcodeRootLayout;

    LinearLayout qrcodeLayout;

    LinearLayout saveViewLayout;

    private ListDialog moreDialog = null;

    /**
     * Holds the QrCodeSharePresenter created in initPresenter.
     */
    QrCodeShareView presenter;

    /**
     * True when opened as an enterprise invite; it picks the title, hides the join-group view and
     * changes the share type used by the save button.
     */
    private boolean isFromInviteQrcode = false;

    /**
     * Set by setSaveImageText: 3 saves the image, 1 shares it, and the default -1 makes the save
     * button do nothing.
     */
    private int shareType = -1;

    /**
     * Set by setShareType and used to pick the items of the "more" menu; the default -1 gives an
     * empty menu.
     */
    private int menuType = -1;

    private void initViews() {
        qrcodeImageView = (ImageView) findViewById(R.id.im_qrcode_preview);
        usernameTextView = (TextView) findViewById(R.id.myqr_username_tv);
        portraitImageView = (ImageView) findViewById(R.id.myqr_portrait_iv);
        invalidTimeTextView = (TextView) findViewById(R.id.tv_show_invalid_time);

        qrcodeRootLayout = (LinearLayout) findViewById(R.id.ll_qrcode_root);
        saveViewLayout = (LinearLayout) findViewById(R.id.ll_save_view);
        qrcodeLayout = (LinearLayout) findViewById(R.id.ll_qrcode);

        qrcodeTypeTextView = (TextView) findViewById(R.id.tv_qrcode_type);
        saveImageTextView = (TextView) findViewById(R.id.tv_qrcode_saveimage);
        shareTextView = (TextView) findViewById(R.id.tv_qrcode_share);

        operateLayout = (LinearLayout) findViewById(R.id.ll_qrcode_operate);
        // Hidden until showQrCode supplies a bitmap or a placeholder.
        operateLayout.setVisibility(View.GONE);

        shareTextView.setOnClickListener(this);
        saveImageTextView.setOnClickListener(this);

        joinGroupTextView = (TextView) findViewById(R.id.ext_join_group);
        joinGroupTextView.setOnClickListener(this);
        String groupId = getIntent().getStringExtra("intent_groupId");
        // External groups and enterprise invites get no join-group button or tip.
        if (ChatGroup.isExtGroupByGroupId(groupId) || isFromInviteQrcode) {
            hideJoinGroupView();
        }

        if (UserPrefs.isPersonalSpace()) {
            this.invalidTimeTextView.setText(getResources().getString(R.string.qrcode_myqrcode_personalspace));
        } else {
            this.invalidTimeTextView.setText(getResources().getString(R.string.qrcode_myqrcode));
        }
    }

    /**
     * The view and intent are attached before start(), because start's results come back through
     * the view callbacks.
     */
    private void initPresenter() {
        this.presenter = new QrCodeSharePresenter(this);
        this.presenter.attachView(this);
        this.presenter.setIntent(this.getIntent());
        this.presenter.start();
    }

    /**
     * The dialog and its items are built only on the first call; later calls just show it again,
     * so a menuType change after the first open is not reflected.
     */
    private void showMoreMenu(int menuType) {
        // 给点击“more”按钮报的点
        if (!isFromInviteQrcode)
            TrackUtils.reportSimple("businesschat_code_more");//点击更多按钮
        if (moreDialog == null) {
            moreDialog = new ListDialog(this);
            List<Integer> content = new ArrayList<Integer>();
            // Type 1 offers scan and cancel; types 2 to 4 add save first; any other value leaves
            // the list empty.
            switch (menuType) {
                case 1: {
                    content.add(R.string.qrcode_scan);//扫一扫
                    content.add(R.string.qrcode_cancel);//取消
                }
                break;
                case 2:
                case 3:
                case 4: {
                    content.add(R.string.qrcode_save);//保存图片
                    content.add(R.string.qrcode_scan);//扫一扫
                    content.add(R.string.qrcode_cancel);//取消
                }
                break;
            }
            moreDialog.showResIds(content, new ItemClickListener() {
                @Override
                public void onItemSelected(int resId) {
                    moreDialog.dismiss();
                    switch (resId) {
                        case R.string.qrcode_save:
                            // Saves the layout that wraps the code and the user info, not just the
                            // QR bitmap.
                            presenter.saveQrCodeImage(saveViewLayout);
                            break;
                        case R.string.qrcode_scan:
                            startActivity(new Intent(GroupQRCodeActivity.this, CameraFetureBizActivity.class));
                            break;
                        case R.string.qrcode_share_to_wx:
                            presenter.shareQrCodeByType(saveViewLayout, 0);
                            break;
                        case R.string.qrcode_share:
                            presenter.shareQrCodeByType(saveViewLayout, 1);
                            break;
                        case R.string.qrcode_cancel:
                            if (moreDialog != null)
                                moreDialog.dismiss();
                            break;
                    }
                    // Each selection is reported with the text of the chosen string as its label.
                    TrackUtils.reportWithLabel("businesschat_more_select", GroupQRCodeActivity.this.getString(resId));
                }
            });
        } else {
            moreDialog.show();
        }
    }


    @Override
    public void showUserInfo(String photoUrl, String title, String type) {
        ImageLoader.loadPersonImage(this, photoUrl, portraitImageView);
        usernameTextView.setText(title);
        // A blank type keeps the layout's existing type text.
        if (!StringUtils2.isBlank(type)) {
            qrcodeTypeTextView.setText(type);
        }
    }

    @Override
    public void setSaveImageText(String text, int shareType) {
        saveImageTextView.setText(text);
        this.shareType = shareType;
    }

    public void hideJoinGroupView() {
        joinGroupTextView.setVisibility(View.GONE);
        findViewById(R.id.invite_outter_friend_tip).setVisibility(View.GONE);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        if (isFromInviteQrcode) {
            titleBar.setTopTitle(getResources().getString(R.string.enterprise_invite_qrcode_title));
        } else {
            titleBar.setTopTitle(getResources().getString(R.string.group_invite_qrcode_title));
        }
        titleBar.setRightBtnText(getResources().getString(R.string.invite_qrcode_more));//更多
        titleBar.setTopRightClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(menuType);
            }
        });
    }

    @Override
    public void setShareType(int shareType) {
        this.menuType = shareType;
    }

    @Override
    public void showInvalidTime(String text) {
        // The presenter returns the substrings to color with fc5, for example the group name
        // inside the text; null shows the text plain.
        String[] groupNameStrings = presenter.parseQrCodeText(text);
        if (groupNameStrings != null) {
            SpannableString spannableString = DensityUtils.highlightMatches(getResources().getColor(R.color.fc5), text, groupNameStrings);
            invalidTimeTextView.setText(spannableString);
        } else {
            invalidTimeTextView.setText(text);
        }
    }

    /**
     * Has no message cases; it is used only to post delayed Runnables.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_qrcode_saveimage:
                // Acts after 300 ms. shareType 3 saves; shareType 1 shares with type 0 for
                // enterprise invites and type 1 otherwise; any other value does nothing.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (shareType == 3) {
                            presenter.saveQrCodeImage(saveViewLayout);
                        } else if (shareType == 1) {
                            if (isFromInviteQrcode) {
                                presenter.shareQrCodeByType(saveViewLayout, 0);
                            } else {
                                presenter.shareQrCodeByType(saveViewLayout, 1);
                            }
                        }
                    }
                }, 300);
                break;
            case R.id.tv_qrcode_share:
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        presenter.shareQrCodeByType(saveViewLayout, 1);
                    }
                }, 300);
                break;
            case R.id.ext_join_group:
                // Tapping join only shows a tip dialog with a single button.
                DialogUtils.showDialog(GroupQRCodeActivity.this, null,
                        getResources().getString(R.string.group_qrcode_tip_content), getString(R.string.ext_540), null, true, false);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_group_qrcode);
        isFromInviteQrcode = getIntent().getBooleanExtra("intent_is_from_invite_qrcode", false);
        initTitleBar(this);
        initViews();
        initPresenter();
    }

    @Override
    public void showQrCode(Bitmap bitmap) {
        // A null bitmap shows a placeholder background, and the buttons are shown in both cases.
        if (bitmap != null) {
            qrcodeImageView.setImageBitmap(bitmap);
        } else {
            qrcodeImageView.setBackgroundResource(R.drawable.common_img_place_pic);
        }
        operateLayout.setVisibility(View.VISIBLE);
    }
}
