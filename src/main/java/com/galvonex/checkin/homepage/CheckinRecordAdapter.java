/*
 * Backs a list of sign-in records, each rendered by an item-view class chosen from the record's
 * type. Every item view created here gets this adapter as its click, share and offline listener.
 * Taps therefore come back to onClick, which slides a row right by 52dp or back to 0. onShareClick
 * slides the row back and then opens the share dialog. onOfflineClick marks offline records as
 * uploading and asks CheckInStatusHolder to upload them. An empty list still reports one row,
 * drawn as the default view with a null record. addRecord and setRecords do not call
 * notifyDataSetChanged; markOfflineRecordsUploading does.
 */
package com.galvonex.checkin.homepage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.dailog.ShareDialog;
import com.melvenix.android.domain.ShareInfo2;
import com.melvenix.android.util.DateFormats;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.ui.util.DateUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.checkin.data.CheckinSignListData;
import com.galvonex.checkin.homepage.item.CheckinBaseItemView;
import com.galvonex.checkin.homepage.item.CheckinEmptyItemView;
import com.galvonex.checkin.homepage.item.CheckinIntelligentItemView;
import com.galvonex.checkin.homepage.item.CheckinNormalItemView;
import com.galvonex.checkin.homepage.item.CheckinOuterItemView;
import com.galvonex.checkin.homepage.item.CheckinPhotoItem;
import com.galvonex.checkin.homepage.signin.CheckInStatusHolder;
import com.galvonex.logsdk.LogSdk2;
import com.galvonex.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CheckinRecordAdapter extends BaseAdapter implements CheckinBaseItemView.OnItemClickListener,
        CheckinBaseItemView.OnShareClickListener, CheckinBaseItemView.OnOfflineClickListener {

    /**
     * Static, so it is shared by every adapter instance. It guards the check-then-modify steps in
     * addRecord and setRecords and the read in getRecord.
     */
    public static final Object LOCK = new Object();
    private Context mContext = null;
    /**
     * A record of type 0 is the default placeholder entry rather than a real sign-in.
     */
    private List<CheckinSignListData> signRecords = Collections.synchronizedList(new ArrayList<>());

    // -1代表没有点击，点击就会传进来
    private int selectedPosition = -1;
    private int lastPosition = -1;
    /**
     * Row view tapped last. It is slid back to 0 when another row is tapped or when share is
     * tapped.
     */
    private View selectedView = null;
    private View tempView = null;

    /**
     * Created on the first share and reused for later shares.
     */
    private ShareDialog shareDialog = null;

    public CheckinRecordAdapter(Context context) {
        this.mContext = context;
    }


    /**
     * Used for type 0 and for unknown types; the record is null when the list is empty.
     */
    private View createDefaultView(View container, ViewGroup parent, int position) {
        return new CheckinEmptyItemView().bindEmptyView(mContext, container, parent, position, getRecord(position));
    }

    private View createSignView(View container, ViewGroup parent, int position) {
        CheckinIntelligentItemView intelligentItemView = new CheckinIntelligentItemView();
        intelligentItemView.setItemClickListener(CheckinRecordAdapter.this);
        intelligentItemView.setShareClickListener(CheckinRecordAdapter.this);
        return intelligentItemView.bindIntelligentView(mContext, container, parent, position, getRecord(position));
    }

    private View createOfflineView(View container, ViewGroup parent, int position) {
        CheckinNormalItemView normalItemView = new CheckinNormalItemView();
        normalItemView.setItemClickListener(this);
        normalItemView.setShareClickListener(this);
        normalItemView.setOfflineClickListener(this);
        return normalItemView.bindNormalView(mContext, container, parent, position, getRecord(position));
    }

    private View createSignedView(View container, ViewGroup parent, int position) {
        CheckinOuterItemView outerItemView = new CheckinOuterItemView();
        outerItemView.setItemClickListener(this);
        outerItemView.setShareClickListener(this);
        outerItemView.setOfflineClickListener(this);
        return outerItemView.bindOuterView(mContext, container, parent, position, getRecord(position));
    }

    private View createRemarkView(View container, ViewGroup parent, int position) {
        CheckinPhotoItem photoItem = new CheckinPhotoItem();
        photoItem.setItemClickListener(this);
        photoItem.setShareClickListener(this);
        photoItem.setOfflineClickListener(this);
        return photoItem.bindView(mContext, container, parent, position, getRecord(position));
    }

    /**
     * 将离线签到记录标记为上传中
     */
    public void markOfflineRecordsUploading() {
        LogSdk2.i("CheckinRecordAdapter", "updateOfflineSignDate()");
        boolean needRefresh = false;
        for (CheckinSignListData data : signRecords) {
            if (data.isSignOffline()) {
                data.setUploading(true);
                needRefresh = true;
            }
        }
        if (needRefresh) {
            notifyDataSetChanged();
        }
    }
    /**
     * If any record in the list has type 0, the whole list is cleared, real records included,
     * before the new record is inserted at index 0. For example, [placeholder] plus a new sign
     * becomes [new], and [a, b] plus c becomes [c, a, b].
     */
    public void addRecord(CheckinSignListData signListData) {
        synchronized (LOCK) {
            for(CheckinSignListData data:signRecords){
                if(data.getType() == 0){
                    signRecords.clear();
                    break;
                }
            }
            signRecords.add(0, signListData);
        }
    }

    /**
     * Replaces the list unless the incoming list contains a type-0 record while records are
     * already held; in that case the call is ignored. For example, 3 held records plus incoming
     * [placeholder] keeps the 3, while an empty list plus [placeholder] shows the placeholder.
     */
    public void setRecords(List<CheckinSignListData> records) {
        synchronized (LOCK) {
            boolean removeEmptyView = false;
            for(CheckinSignListData data:records){
                if(data.getType() == 0){
                    removeEmptyView = true;
                    break;
                }
            }
            // 已有记录时，不用只含默认提示的数据覆盖
            boolean removedItem = signRecords.size() > 0 && removeEmptyView;
            if (removedItem) {
                return;
            }
            signRecords.clear();
            signRecords.addAll(records);
        }
    }


    @Override
    public int getCount() {
        // Never below 1, so the default row appears when there are no records.
        int size = 1;
        if (signRecords != null && signRecords.size() > 0) {
            size = signRecords.size();
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        return getRecord(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int result = 0;
        // Out-of-range positions, such as position 0 of an empty list, fall back to type 0 and so
        // to the default view.
        if (signRecords != null && signRecords.size() != 0 && position >= 0  && position <= signRecords.size()-1) {
            CheckinSignListData signListData = getRecord(position);
            if (signListData != null) {
                result = signListData.getType();
            }
        }
        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = null;
        // Types 1 and 3 share the normal view, 2 and 4 the outer view, 5 and 6 the photo view, and
        // 7 the intelligent view. convertView is passed on to the item binders.
        switch (getItemViewType(position)) {
            case 0:
                result = createDefaultView(convertView, parent, position);
                break;
            case 1:
                result = createOfflineView(convertView, parent, position);
                break;
            case 2:
                result = createSignedView(convertView, parent, position);
                break;
            case 3:
                result = createOfflineView(convertView, parent, position);
                break;
            case 4:
                result = createSignedView(convertView, parent, position);
                break;
            case 5:
                result = createRemarkView(convertView, parent, position);
                break;
            case 6:
                result = createRemarkView(convertView, parent, position);
                break;
            case 7:
                result = createSignView(convertView, parent, position);
                break;
            default:
                result = createDefaultView(convertView, parent, position);
                break;
        }
        return result;
    }

    public CheckinSignListData getRecord(int position) {
        // Returns null for an empty list or a position at or past the end. The size check runs
        // before LOCK is taken.
        if (signRecords == null || signRecords.size() == 0 || signRecords.size() <= position) {
            return null;
        }
        synchronized (LOCK) {
            return signRecords.get(position);
        }
    }

    @Override
    public void onShareClick(View v, int position) {
        // The share itself starts only in onAnimationEnd, after selectedView has slid back to 0
        // over 200 ms. If no row has been tapped yet, selectedView is null and nothing is shared.
        // The record is looked up again by position when the animation ends.
        getRecord(position).setTurnRight(false);
        if (selectedView != null) {
            float start = selectedView.getTranslationX();
            float middle = 0;
            float end = 0;
            String animatorItem = "translationX";
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(selectedView, animatorItem, start, middle, end);
            objectAnimator.setDuration(200);
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Logger.fine("checkin", "首页点击 分享点击 重置动画结束");
                    String shareUrl = buildShareUrl(getRecord(position));
                    shareSign(getRecord(position), shareUrl);
                }
            });
            objectAnimator.start();
        }
    }

    @Override
    public void onOfflineClick(View v, int position) {
        //同时签到所有可上传的线下签到记录
        markOfflineRecordsUploading();
        CheckInStatusHolder.getInstance().signOfflineData2();
    }

    @Override
    public void onClick(View v, int position) {
        // Tapping a different row first slides the previous row back if it was turned right, then
        // makes the tapped row the selected one.
        if (this.selectedPosition != position) {
            if (this.selectedPosition != -1) {
                CheckinSignListData selectedRecord = getRecord(this.selectedPosition);
                if (selectedRecord != null && selectedRecord.isTurnRight()) {
                    {
                        selectedRecord.setTurnRight(false);
                        float start = selectedView.getTranslationX();
                        float middle = 0;
                        float end = 0;
                        String animatorItem = "translationX";
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(selectedView, animatorItem, start, middle, end);
                        objectAnimator.setDuration(500);
                        objectAnimator.start();
                    }
                }
            }
            this.selectedView = v;
            this.selectedPosition = position;
        }

        if (getRecord(position) == null) {
            return;
        }
        // Toggles the tapped row: a row turned right slides back to 0, otherwise it slides right
        // by 52dp converted to pixels, both over 500 ms.
        if (getRecord(position).isTurnRight()) {
            getRecord(position).setTurnRight(false);

            float start = v.getTranslationX();
            float middle = 0;
            float end = 0;
            String animatorItem = "translationX";
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, animatorItem, start, middle, end);
            objectAnimator.setDuration(500);
            objectAnimator.start();
        } else {
            getRecord(position).setTurnRight(true);
            float start = v.getTranslationX();
            int dis = DensityUtils.dipToPx(MelvenixApplication.getContext(), 52);
            float end = dis;
            float middle = dis;
            String animatorItem = "translationX";
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, animatorItem, start, middle, end);
            objectAnimator.setDuration(500);
            objectAnimator.start();
        }
    }

    private void shareSign(CheckinSignListData signData, String shareUrl) {
        // Shares only a non-null record that is not offline and has an empty token. Any other
        // record shows a toast instead.
        if (signData != null && !signData.isSignOffline() && TextUtils.isEmpty(signData.getToken())) {
            if (shareDialog == null) {
                shareDialog = new ShareDialog(mContext);
                shareDialog.setTitleText(mContext.getString(R.string.ext_177));
            }
            //分享界面
            String dateStr = DateUtils.formatDate(new Date(signData.getlTime()), DateFormats.timeFormat);
            ShareInfo2 share = new ShareInfo2();
            Bitmap logo = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_img_qiandao_normal);
            share.thumbData = CursorUtils.BitmapUtils.bitmapToBytes(logo);
            share.shareMsgTitle = String.format(mContext.getString(R.string.ext_178), CurrentUser.get().name);

            String feature = signData.getFeature();
            // Long features are cut to 24 characters plus "...". For example, a 30-character
            // feature keeps its first 24 characters.
            if (!TextUtils.isEmpty(feature) && feature.length() > 24) {
                feature = feature.substring(0, 24) + "...";
            }
            String remark = signData.getRemark();
            String param2 = feature;
            // With a remark, the feature and the remark are combined through a format string;
            // without one, the feature is used alone.
            if (!TextUtils.isEmpty(remark)) {
                param2 = String.format(mContext.getString(R.string.tv_share_position_content_remarks), feature, remark);
            }

            share.shareContent = String.format(mContext.getString(R.string.ext_297), dateStr, param2);
            share.shareTitle = share.shareMsgTitle;
            share.shareType = 3;
            share.shareStatisticsTraceTag = "signrecordshare";
            share.isShareToFriendCircle = true;
            share.shareUrl = shareUrl;
            share.shareAppName = mContext.getString(R.string.ext_180);
            share.shareCustomStyle = 1;
            // Hides the QQ, Weibo, SMS and WeChat targets and leaves the sign-message target
            // shown.
            shareDialog.setHideQq(true);
            shareDialog.setHideWeibo(true);
            shareDialog.setHideSms(true);
            shareDialog.setHideWechat(true);
            shareDialog.setHideSignMsg(false);
            shareDialog.showShareOptions(share);
        } else {
            ToastUtils.showShortToast(mContext, mContext.getString(R.string.ext_176));
        }
    }

    /**
     * The host comes from ServerConfig.ip and the record id becomes the clockid query parameter.
     * For example, record id 42 gives .../attendanceshare.json?clockid=42.
     */
    public static String buildShareUrl(CheckinSignListData signData) {
        String clockId = signData.getRecordId();
        return String.format("https://%s/attendancelight/attendanceshare.json?clockid=%s", ServerConfig.ip, clockId);
    }

}
