/*
 * Shows up to three recommended external contacts and then asks for contact-book permission when
 * the user taps next. The permission result, and then the contact check, decide where the user
 * goes next. The choice comes from two intent flags read in onCreate: the outside-friends screen,
 * the CloudHub contact picker, or the create-enterprise flow. Every path ends by finishing this
 * screen after a short delay posted on the main thread. When contacts exist, the local contacts
 * are also uploaded through ContactSync.
 */
package com.galvonex.contact;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.ContactSync;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.fragment.OutSideFriendsActivity;
import com.dornemex.eas.eclite.model.ContactPerson;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.permission.PermissionDialogs;
import com.galvonex.contact.helper.ContactPermissionChecker;
import com.galvonex.contact.request.GetFamousExtUserRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;

import java.util.List;

/**
 * Card views come in fixed triples (photo, name, job title, company), indexed 1 to 3 to match list
 * positions 0 to 2.
 */
public class RecommendFamousUsersActivity extends SwipeBackActivity {

    private TextView nextButton;
    private ImageView famousPhoto1, famousPhoto2, famousPhoto3;
    private TextView famousName1, famousName2, famousName3;
    private TextView famousJobTitle1, famousJobTitle2, famousJobTitle3;
    private TextView famousCompany1, famousCompany2, famousCompany3;
    /**
     * Routing flags read from the launching intent. When both are true, fromColleagueFragment wins
     * because every branch tests it first.
     */
    private boolean fromColleagueFragment = false;
    private boolean fromContactExtPerson = false; // 外部联系人

    private void initViews() {
        //准备布局元素
        famousPhoto1 = (ImageView) findViewById(R.id.iv_famous_photo1);
        famousPhoto2 = (ImageView) findViewById(R.id.iv_famous_photo2);
        famousPhoto3 = (ImageView) findViewById(R.id.iv_famous_photo3);
        famousName1 = (TextView) findViewById(R.id.tv_famous_name1);
        famousName2 = (TextView) findViewById(R.id.tv_famous_name2);
        famousName3 = (TextView) findViewById(R.id.tv_famous_name3);
        famousJobTitle1 = (TextView) findViewById(R.id.tv_famous_jobtitle1);
        famousJobTitle2 = (TextView) findViewById(R.id.tv_famous_jobtitle2);
        famousJobTitle3 = (TextView) findViewById(R.id.tv_famous_jobtitle3);
        famousCompany1 = (TextView) findViewById(R.id.tv_famous_company1);
        famousCompany2 = (TextView) findViewById(R.id.tv_famous_company2);
        famousCompany3 = (TextView) findViewById(R.id.tv_famous_company3);
        nextButton = (TextView) findViewById(R.id.tv_btn_next);
        // Tapping next starts the permission flow; it does not navigate directly.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestContactPermission();
            }
        });
    }

    private void readIntentExtras() {
        // Missing extras leave both flags false, which routes every later branch to the
        // create-enterprise flow.
        if (getIntent() != null) {
            fromColleagueFragment = getIntent().getBooleanExtra("intent_from_xtcolleaguef_fragment", false);
            fromContactExtPerson = getIntent().getBooleanExtra("intent_from_contact_extperson", false);
        }
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.contact_recommend_famous_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_recommend_famoususers);
        initTitleBar(this);
        readIntentExtras();
        initViews();
        // Runs after initViews, because the async callback binds into the card views found there.
        loadRecommendUsers();
    }

    /**
     * 绑定名片信息到UI上
     */
    private void bindUserCard(ContactPerson contactPerson, ImageView headImg, TextView nameTv, TextView jobTitleTv, TextView companyTv) {
        // A null entry leaves that card exactly as the layout defined it.
        if (contactPerson == null) {
            return;
        }
        //头像显示
        String photoUrl = "";
        // photoUrl stays an empty string when the person has none. The placeholder drawable is
        // passed on every call either way.
        if (!TextUtils.isEmpty(contactPerson.photoUrl)) {
            photoUrl = BitmapUtils.toAvatarUrl(contactPerson.photoUrl);
        }
        ImageLoader.loadImageWithPlaceholder(this, photoUrl, headImg, R.drawable.common_img_people);
        //名字显示
        if (TextUtils.isEmpty(contactPerson.name)) {
            nameTv.setVisibility(View.GONE);
        } else {
            nameTv.setVisibility(View.VISIBLE);
            nameTv.setText(contactPerson.name);
        }
        //jobtitle显示
        if (TextUtils.isEmpty(contactPerson.jobTitle) || contactPerson.jobTitle.equals("null")) {
            jobTitleTv.setVisibility(View.GONE);
        } else {
            jobTitleTv.setVisibility(View.VISIBLE);
            jobTitleTv.setText(contactPerson.jobTitle);
        }
        //company_name显示
        if (TextUtils.isEmpty(contactPerson.company_name) || contactPerson.company_name.equals("null")) {
            companyTv.setVisibility(View.GONE);
        } else {
            companyTv.setVisibility(View.VISIBLE);
            companyTv.setText(contactPerson.company_name);
        }
    }

    private void loadRecommendUsers() {
        GetFamousExtUserRequest getExtFriendReq = new GetFamousExtUserRequest(new NetworkResponse2.RequestCallback<List<ContactPerson>>() {
            @Override
            protected void onSuccess(List<ContactPerson> contactPersonList) {
                // An empty or null list, and the error path below, both leave all three cards
                // untouched.
                if (null != contactPersonList && contactPersonList.size() > 0) {
                    //绑定数据到UI上
                    for (int i = 0; i < contactPersonList.size(); i++) {
                        ContactPerson itemPerson = contactPersonList.get(i);
                        // Only indexes 0, 1 and 2 are bound. For example, a list of five fills
                        // three cards and ignores the last two, while a list of two leaves the
                        // third card as laid out.
                        if (i == 0) {
                            bindUserCard(itemPerson, famousPhoto1, famousName1, famousJobTitle1, famousCompany1);
                        }
                        if (i == 1) {
                            bindUserCard(itemPerson, famousPhoto2, famousName2, famousJobTitle2, famousCompany2);
                        }
                        if (i == 2) {
                            bindUserCard(itemPerson, famousPhoto3, famousName3, famousJobTitle3, famousCompany3);
                        }
                    }
                }
            }

            @Override
            protected void onError(NetworkException error) {

            }
        });
        // The request is asynchronous, so the cards fill in after the screen is already visible.
        RequestManager.getInstance().executeAsync(getExtFriendReq);
    }

    private void openCloudHubContacts() {
        Intent chooseContactIntent = new Intent();
        chooseContactIntent.setClass(RecommendFamousUsersActivity.this, CloudHubContactActivity.class);
        // Opens the picker in browsing mode, with the selection flag false, and marks the caller
        // as this external-friend flow.
        chooseContactIntent.putExtra("intent_from_extfriend_activity", true);
        chooseContactIntent.putExtra("intent_is_selected_model", false);
        startActivity(chooseContactIntent);
    }

    private void requestContactPermission() {
        // Request code 2001 asks only for READ_CONTACTS. A grant goes on to the contact check; a
        // denial shows a dialog whose button does the same routing as a successful import, but
        // without uploading contacts.
        requestPermissions(2001, new PermissionCallback() {
            @Override
            public void onPermissionsGranted(int permid, List<String> grantedPermissions) {
                importPhoneContacts(RecommendFamousUsersActivity.this);
            }

            @Override
            public void onPermissionsDenied(int permid, List<String> deniedPermissions) {
                PermissionDialogs.showDeniedDialog(RecommendFamousUsersActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (fromColleagueFragment) {
                            Intent intent = new Intent();
                            intent.putExtra("isEditModle", false);
                            intent.putExtra("fromwhere", getResources().getString(R.string.outside_friends));
                            intent.setClass(RecommendFamousUsersActivity.this, OutSideFriendsActivity.class);
                            startActivity(intent);
                        } else if (fromContactExtPerson) {
                            openCloudHubContacts();
                        } else {
                            IntentHelper.openCreateEnterprise(RecommendFamousUsersActivity.this, "", "IS_FROM_EMPTY_COMPANY");
                        }
                        // 延迟返回上层界面
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RecommendFamousUsersActivity.this.finish();
                            }
                        }, 1000);
                    }
                }, getString(R.string.contact_recommend_famous_tip3));
            }
        }, "android.permission.READ_CONTACTS");
    }

    /**
     * 同步通讯录的逻辑处理
     */
    public void importPhoneContacts(Context activity) {
        // The checker reports through onHasContacts or onNoContacts, and checkContacts below
        // starts it. Both branches route by the intent flags and then finish after 300 ms.
        ContactPermissionChecker checker = new ContactPermissionChecker(activity, new ContactPermissionChecker.CountCallback() {
            @Override
            public void onHasContacts() {
                if (fromColleagueFragment) {
                    Intent intent = new Intent();
                    intent.putExtra("isEditModle", false);
                    intent.putExtra("fromwhere", getResources().getString(R.string.outside_friends));
                    intent.setClass(RecommendFamousUsersActivity.this, OutSideFriendsActivity.class);
                    startActivity(intent);
                    ContactSync.getInstance(RecommendFamousUsersActivity.this).uploadLocalContacts();
                } else if (fromContactExtPerson) {
                    openCloudHubContacts();
                } else {
                    IntentHelper.openCreateEnterprise(RecommendFamousUsersActivity.this, "", "IS_FROM_EMPTY_COMPANY");
                }
                // Upload of local contacts happens on every onHasContacts path, whichever screen
                // is opened.
                ContactSync.getInstance(RecommendFamousUsersActivity.this).uploadLocalContacts();
                //延迟返回
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RecommendFamousUsersActivity.this.finish();
                    }
                }, 300);
            }

            @Override
            public void onNoContacts() {
                // With no contacts found, no upload takes place; the user only sees the tip dialog
                // and is routed on pressing its button.
                PermissionDialogs.showDeniedDialog(RecommendFamousUsersActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (fromColleagueFragment) {
                            Intent intent = new Intent();
                            intent.putExtra("isEditModle", false);
                            intent.putExtra("fromwhere", getResources().getString(R.string.outside_friends));
                            intent.setClass(RecommendFamousUsersActivity.this, OutSideFriendsActivity.class);
                            startActivity(intent);
                        } else if (fromContactExtPerson) {
                            openCloudHubContacts();
                        } else {
                            IntentHelper.openCreateEnterprise(RecommendFamousUsersActivity.this, "", "IS_FROM_EMPTY_COMPANY");
                        }
                        // 延迟返回上层界面
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RecommendFamousUsersActivity.this.finish();
                            }
                        }, 300);
                    }
                }, getString(R.string.contact_recommend_famous_tip3));
            }
        });
        checker.checkContacts(); // 根据用户通讯录检测结果做逻辑处理
    }
}
