/*
 * A list adapter for the check-in record screen. When there are no records it shows a single
 * placeholder row, whose wording differs for admins. Each record is bound into an outer item view
 * whose listener tracks the one row currently slid open. From a row the user can preview its
 * photos, share it, or (for offline records) delete or sync it. Delete and sync change both stored
 * sign tables and the in-memory list, then refresh the adapter. The list passed in is used
 * directly, not copied, so changes made here are seen by its owner.
 */
package com.galvonex.checkin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.dailog.ShareDialog;
import com.melvenix.android.domain.ShareInfo2;
import com.melvenix.android.ui.activity.MultiImageChoosePreviewActivity;
import com.melvenix.android.util.AttendanceSync;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DateFormats;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.CurrentUser;

import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.DateUtils;
import com.galvonex.checkin.dao.SignDao;
import com.galvonex.checkin.dao.SignOfflineDao;
import com.galvonex.checkin.domain.Sign;
import com.galvonex.checkin.util.CheckinUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SignRecordAdapter extends BaseAdapter {
    private Activity activity;
    private List<Sign> list;
    private SignDao signCacheDb;
    private SignOfflineDao signRecordCache;
    protected ProgressDialog mProgressDialog = null;
    private CheckinItemBaseView selectedItemView;
    private SignRecordAdapter.InnerItemListener innerListener;
    private SignRecordAdapter.OuterItemListener outerListener;
    private ShareDialog shareDialog = null;

    public SignRecordAdapter(Activity activity, List<Sign> list) {
        this.activity = activity;
        this.list = list;
        signCacheDb = new SignDao("");
        signRecordCache = new SignOfflineDao("");
        innerListener = new SignRecordAdapter.InnerItemListener();
        outerListener = new SignRecordAdapter.OuterItemListener();
    }

    /**
     * 当没有数据时 创建的空白图
     */
    private View createEmptyView(View emptyView, ViewGroup parent) {
        if (emptyView == null) {
            emptyView = LayoutInflater.from(activity).inflate(R.layout.mobile_checkin_item_empty, parent, false);
        }

        TextView tv1 = (TextView) emptyView.findViewById(R.id.text_line_1);
        TextView tv2 = (TextView) emptyView.findViewById(R.id.text_line_2);
        if (CurrentUser.get().isAdmin()) {
            tv1.setText(activity.getResources().getString(R.string.mobile_null_content_layout_tv1));
            tv2.setText(activity.getResources().getString(R.string.mobile_null_content_layout_tv2));
        } else {
            tv1.setText(R.string.ext_174);
            tv2.setText(R.string.ext_175);
        }
        return emptyView;
    }

    /**
     * Both sign view types build the same outer item view. The view is rebound on every call with
     * the sign and its row position.
     */
    private View createSignView(View signView, Sign sign, int position) {
        if (signView == null) {
            signView = new CheckinItemOuterView(activity);
        }
        CheckinItemOuterView outer = (CheckinItemOuterView) signView;
        outer.bind(sign, position);
        outer.setOuterItemClickListener(outerListener);
        return signView;
    }

    /**
     * 分享签到记录，离线数据或无坐标时只提示
     */
    private void shareSign(Sign sign, String url) {
        // Offline signs, and signs whose longitude and latitude are both -1, cannot be shared;
        // only a toast is shown.
        if (sign.isOffLine || (sign.longitude == -1 && sign.latitude == -1)) {
            ToastUtils.showShortToast(activity, activity.getString(R.string.ext_176));
            return;
        }
        // The share dialog is created once and reused. Its title is set only on creation, while
        // the hide flags are set on every share.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(activity);
            shareDialog.setTitleText(activity.getString(R.string.ext_177));
        }
        String dateTimeString = DateUtils.formatDate(new Date(sign.datetime), DateFormats.timeFormat);
        ShareInfo2 shareInfo = new ShareInfo2();
        shareInfo.thumbData = CursorUtils.BitmapUtils.bitmapToBytes(BitmapFactory.
                                                                decodeResource(activity.getResources(),
                                                                               R.drawable.app_img_qiandao_normal));
        shareInfo.shareMsgTitle = String.format(activity.getString(R.string.ext_178),
                                                CurrentUser.get().name);
        String signAddress = sign.featureName;
        // Feature names longer than 24 characters are cut. For example, a 30-character name
        // becomes its first 24 characters plus "...", for 27 in total.
        if (!TextUtils.isEmpty(signAddress) && signAddress.length() > 24) {
            signAddress = signAddress.substring(0, 24) + "...";
        }
        // When a clock-in remark exists, it is merged with the feature name through a format
        // string before being placed in the share content.
        String address = sign.clockInRemark;
        if (!TextUtils.isEmpty(address)) {
            signAddress = String.format(activity.getString(R.string.tv_share_position_content_remarks), signAddress, address);
        }
        shareInfo.shareContent = String.format(activity.getString(R.string.ext_297), dateTimeString, signAddress);
        shareInfo.shareTitle = shareInfo.shareMsgTitle;
        shareInfo.shareType = 3;
        shareInfo.shareStatisticsTraceTag = "signrecordshare";
        shareInfo.isShareToFriendCircle = true;
        shareInfo.shareUrl = url;
        shareInfo.shareAppName = activity.getString(R.string.ext_180);
        shareInfo.shareCustomStyle = 1;
        shareDialog.setHideQq(true);
        shareDialog.setHideWeibo(true);
        shareDialog.setHideSms(true);
        shareDialog.setHideWechat(true);
        shareDialog.setHideSignMsg(false);
        shareDialog.showShareOptions(shareInfo);
    }

    /**
     * 展示信息提示框
     */
    private void confirmDeleteSign(final Sign target, final int position) {
        com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(activity, CursorUtils.getStringById(R.string.checkin_dialog_title_tip),
                               CursorUtils.getStringById(R.string.checkin_dialog_message_upload_cache_data),
                               CursorUtils.getStringById(R.string.checkin_dialog_btn_delete), new DialogUtils.DialogClickListener() {
                    @Override
                    public void onButtonClick(View v) {
                        // Deletes the record from both the sign table and the offline table by id
                        // before touching the in-memory list.
                        signCacheDb.deleteSign(target.id);
                        signRecordCache.deleteOfflineById(target.id);
                        list.remove(position);
                        Intent intent = new Intent();
                        // The count is broadcast before the null placeholder is added, so
                        // receivers see 0 rather than 1 after the last record is removed.
                        intent.putExtra("sign_count", list.size());
                        intent.setAction("android.intent.action.updateSignCountReceiver");
                        activity.sendBroadcast(intent);

                        if (list.size() == 0) {
                            // A single null entry makes getCount return 1 and getItemViewType
                            // return 0, so the empty view is drawn.
                            list.add(0, null);
                        }

                        notifyDataSetChanged();
                    }
                }, activity.getString(R.string.ext_181), new DialogUtils.DialogClickListener() {
                    @Override
                    public void onButtonClick(View v) {
                        TrackUtils.reportSimple("signin_record_syn");
                        if (target == null) {
                            return;
                        }
                        LoadingDialogHelper.getInstance().showMessage(activity, activity.getString(R.string.ext_95),
                                                                      true, true);
                        // Syncs the stored offline copy looked up by the record's id, not the list
                        // entry itself.
                        new AttendanceSync(activity).sync(signRecordCache.queryOfflineById(target.id), new AttendanceSync.AttendanceSyncListener() {
                            @Override
                            public void onSyncSuccess(Sign result) {
                                if (!ActivityUtils.isActivityFinishing(activity)) {
                                    LoadingDialogHelper.getInstance().dismissDialog();
                                    ToastUtils.showToast(activity, activity.getString(R.string.checkin_success), Toast.LENGTH_LONG);
                                    if (result != null) {
                                        // The synced result replaces the offline entry at the same
                                        // index. Both local tables are cleared only if the entry
                                        // is still in the list.
                                        int index = list.indexOf(target);
                                        if (index >= 0) {
                                            list.remove(target);
                                            list.add(index, result);
                                            notifyDataSetChanged();
                                            signRecordCache.deleteOfflineById(target.id);
                                            signCacheDb.deleteSign(target.id);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onSyncError(int errorCode) {
                                if (!ActivityUtils.isActivityFinishing(activity)) {
                                    LoadingDialogHelper.getInstance().dismissDialog();
                                    // Error code 101 gets its own message; every other code gets a
                                    // general failure message.
                                    if (errorCode == 101) {
                                        ToastUtils.showToast(activity, activity.getString(R.string.ext_182),
                                                             Toast.LENGTH_LONG);
                                    } else {
                                        ToastUtils.showToast(activity, activity.getString(R.string.ext_183),
                                                             Toast.LENGTH_LONG);
                                    }
                                }
                            }
                        });
                    }
                }, true, true);
    }

    /**
     * 将已经打开的条目关闭
     */
    public void clearSelectedItem() {
        // Slides the open row closed and forgets it, so the next tap opens a row without sliding
        // anything back first.
        if (selectedItemView != null) {
            selectedItemView.slideBack();
            selectedItemView = null;
        }
    }

    public void setSigns(List<Sign> list) {
        // Replaces the list reference only. The caller must call notifyDataSetChanged() for the
        // change to appear.
        this.list = list;
    }

    @Override
    public int getCount() {
        // Reports 1 for a null or empty list so the placeholder row is drawn.
        return (list == null || list.size() == 0) ? 1 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return getSign(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Three types keep recycled views apart, so an empty-view convertView is never passed to
        // the sign binder, which casts to the outer item view.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Empty lists, out-of-range positions and null entries all map to type 0 (empty view).
        // Status 1 is type 1, and every other status is type 2.
        if (list == null || list.size() == 0 || position < 0 || position > list.size() - 1) {
            return 0;
        }
        Sign sign = getSign(position);
        if (sign == null) {
            return 0;
        }
        if (sign.status == 1) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0:
                return createEmptyView(convertView, parent);
            case 1:
                return createSignView(convertView, getSign(position), position);
            default:
                return createSignView(convertView, getSign(position), position);
        }
    }

    public Sign getSign(int position) {
        // A null or empty list gives null. A non-empty list is indexed directly, so the position
        // must be within range.
        if (list == null || list.size() == 0) {
            return null;
        } else {
            return list.get(position);
        }
    }

    private class OuterItemListener implements CheckinItemOuterView.OuterItemClickListener {
        @Override
        public void onItemClick(CheckinItemBaseView view, int position) {
            // Only one row may be open at a time. Tapping a different row slides the previous one
            // back and records the new one, while tapping the open row again changes nothing.
            if (selectedItemView != view) {
                if (selectedItemView != null) {
                    selectedItemView.slideBack();
                }
                selectedItemView = view;
            }
        }

        @Override
        public void onOfflineIconClick(CheckinItemBaseView view, int position, Sign sign) {
            confirmDeleteSign(sign, position);
        }

        @Override
        public void onPicClick(CheckinItemBaseView view, int position, ArrayList<ru.truba.touchgallery.model.PhotoInfo> images) {
            Intent intent = new Intent(activity, MultiImageChoosePreviewActivity.class);
            // The photo preview is opened with the converted images, the tapped index, a cap of 9,
            // and both title bar and bottom bar hidden.
            intent.putExtra("datas", ru.truba.touchgallery.util.MediaItemConverter.toMediaItems(images));
            intent.putExtra("position", position);
            intent.putExtra("extra_all_images", false);
            intent.putExtra("max", 9);
            intent.putExtra("bottombarhide", true);
            intent.putExtra("titlebarhide", true);
            activity.startActivity(intent);
        }

        @Override
        public void onStatusClick(CheckinItemBaseView view, Sign sign) {
            // The share link is built from the sign id; shareSign may still refuse offline or
            // coordinate-less signs.
            String url = CheckinUtils.buildShareUrl(sign.id);
            shareSign(sign, url);
        }
    }


    private class InnerItemListener implements CheckinItemInnerView.InnerItemClickListener {
        @Override
        public void onItemClick(CheckinItemBaseView view, int position) {
            if (selectedItemView != view) {
                if (selectedItemView != null) {
                    selectedItemView.slideBack();
                }
                selectedItemView = view;
            }
        }

        @Override
        public void onStatusClick(CheckinItemBaseView view, Sign sign) {
            String url = CheckinUtils.buildShareUrl(sign.id);
            shareSign(sign, url);
        }
    }
}
