package com.melvenix.android.dailog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.domain.ShareInfo;
import com.melvenix.android.domain.ShareInfo2;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.store.prefs.ClientConfig;
import com.galvonex.account.register.AccountChecks;

/**
 * Share grid for the company invite link (light-app shareInvite): shows the ways named in
 * shareWay, fetches the invite link as the invite screen does, and shares it as a web page.
 * WeChat reports the result through the com.galvonex.share.invitejoingroup broadcast.
 */
public class InviteShareDialog extends ShareDialog {

    private final Activity activity;

    public InviteShareDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setShareWay(String shareWay) {
        applyHiddenTargets(shareWay);
    }

    public void setContentText(String text) {
        setTitleText(text);
    }

    public void showDialog() {
        show();
        AccountChecks.getInstance().sendInvite(ClientConfig.getInstance().getIsInviteApprove(), "5",
                new AccountChecks.InviteCallback() {
                    @Override
                    public void onSuccess3(ShareInfo info) {
                        if (info == null || !isShowing()) {
                            return;
                        }
                        ShareInfo2 shareInfo = new ShareInfo2();
                        shareInfo.shareTitle = TextUtils.isEmpty(info.title) ?
                                activity.getString(R.string.invite_link_friend, CurrentUser.get().name,
                                        CurrentUser.get().getCurrentCompanyName(), CurrentUser.get().jobTitle)
                                : info.title;
                        shareInfo.shareUrl = info.url;
                        shareInfo.shareContent = TextUtils.isEmpty(info.description)
                                ? activity.getString(R.string.invite_share_wx_content) : info.description;
                        shareInfo.shareType = 3;
                        shareInfo.shareStatisticsType = 3;
                        shareInfo.shareStatisticsTraceTag = "invite_open";
                        shareInfo.shareIconUrl = ImageLoader.appendSpec(CurrentUser.get().photoUrl, 180);
                        showShareOptions(shareInfo);
                    }

                    @Override
                    public void onErrorMessage(String message) {
                        ToastUtils.showShortToast(activity, message);
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                    }
                });
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        show();
        cancelView.setOnClickListener(listener);
    }
}
