/*
 * Shows a bottom dialog that shares a snapshot of a view in the host activity to WeChat, WeChat
 * Moments or Weibo. Hide flags decide which options buildShareOptions puts into the list behind
 * the grid adapter. The flags can be set one by one or from a target string through
 * applyHiddenTargets. The views and that list exist only after onCreate, so the public builders
 * call show() first. A grid tap, or a lone remaining option, leads to shareItem, which captures
 * the bitmap and picks the share helper from the item's label resource.
 */
package com.melvenix.android.dailog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.domain.ShareInfo2;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.util.ShareHelper;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.WeChatShareHelper;
import com.melvenix.android.util.WeiboShareHelper;
import com.galvonex.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class ImageShareDialog extends BaseBottomDialog {
    public ImageShareDialog(Activity activity) {
        super(activity);
        // Kept as an Activity because shareItem needs one to find the snapshot view, to show the
        // failure toast and to build the share helpers.
        this.activity = activity;
    }

    /**
     * One grid entry. labelRes is also the key that shareItem switches on, so each option must use
     * its own string resource.
     */
    public static class ImageShareItem {
        public int iconRes;
        public int labelRes;
    }

    /**
     * Caches the two child views of a grid cell so that recycled cells skip findViewById.
     */
    private class ImageShareItemHolder {
        private ImageView iconView;
        private TextView nameView;

        public ImageShareItemHolder(View convertView) {
            iconView = (ImageView) convertView.findViewById(R.id.iv_img);
            nameView = (TextView) convertView.findViewById(R.id.tv_mid_1st_name);
        }
    }

    /**
     * Reads the same list object the dialog fills, so changes to items appear after
     * notifyDataSetChanged without handing over a new list.
     */
    protected class ImageShareItemAdapter extends BaseAdapter {
        private List<ImageShareItem> items = null;

        public ImageShareItemAdapter(List<ImageShareItem> shareItems) {
            this.items = shareItems;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageShareItemHolder holder = null;
            // Only a freshly inflated cell looks up its children. A recycled cell already carries
            // its holder in the tag.
            if (null == convertView) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_img_word, null);
                holder = new ImageShareItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ImageShareItemHolder) convertView.getTag();
            }
            holder.iconView.setImageResource(items.get(position).iconRes);
            holder.nameView.setText(items.get(position).labelRes);
            return convertView;
        }

    }

    protected TextView titleView;

    protected GridView gridView;

    protected View cancelView;

    protected ImageShareItemAdapter adapter;

    protected List<ImageShareItem> items = null;

    protected ShareHelper shareHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_share_other);

        titleView = (TextView) findViewById(R.id.share_other_title);
        gridView = (GridView) findViewById(R.id.share_other_grid);
        cancelView = findViewById(R.id.share_other_cancel);

        // Created once and shared with the adapter. buildShareOptions clears and refills it in
        // place rather than replacing it.
        items = new ArrayList<ImageShareItem>();
        adapter = new ImageShareItemAdapter(items);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes before sharing starts, and shareItem then runs whether or not
                // the share succeeds.
                dismiss();
                ImageShareItem item = items.get(position);
                shareItem(item);
            }
        });

        // Back press and outside touches do not close this dialog. The cancel view gets no
        // listener here, so it only does what setCancelListener installs.
        setCancelable(false);
    }

    /**
     * All three default to false, so every option is shown unless a setter or applyHiddenTargets
     * changes that.
     */
    private boolean hideWeibo = false; // 隐藏微博
    private boolean hideWechat = false; // 隐藏微信
    private boolean hideMoments = false; // 隐藏朋友圈

    private Activity activity;

    public void setHideWeibo(boolean hideWeibo) {
        this.hideWeibo = hideWeibo;
    }

    public void setHideWechat(boolean hideWechat) {
        this.hideWechat = hideWechat;
    }

    public void setCancelListener(View.OnClickListener listener) {
        // cancelView is assigned in onCreate, so this must be called after the dialog has been
        // shown or created.
        cancelView.setOnClickListener(listener);
    }

    public void setHideMoments(boolean hideMoments) {
        this.hideMoments = hideMoments;
    }

    /**
     * 通过控制分享目标，设置哪些分享方式是隐藏的
     * */
    public void applyHiddenTargets(String shareTargets) {
        // Matching is by substring: "wechat,moments" keeps WeChat and Moments and hides Weibo. A
        // null string leaves the current flags unchanged. The flags are read only when
        // buildShareOptions runs, so call this before it.
        if (null != shareTargets) {
            setHideWechat(!shareTargets.contains("wechat"));
            setHideWeibo(!shareTargets.contains("weibo"));
            setHideMoments(!shareTargets.contains("moments"));
        }
    }

    public void setTitleText(String title) {
        // The first show() runs onCreate, which creates titleView; setting the text before that
        // would reach a null view.
        show();
        titleView.setText(title);
    }

    public void buildShareOptions() {
        // show() comes first so that onCreate has created items and adapter before they are
        // cleared and refilled.
        show();
        items.clear();
        ImageShareItem shareItem = null;

        if (!hideWechat) {
            shareItem = new ImageShareItem();
            shareItem.iconRes = R.drawable.me_icon_wechat;
            shareItem.labelRes = R.string.invite_link_share_wx;
            items.add(shareItem);
        }

        if (!hideMoments) {
            shareItem = new ImageShareItem();
            shareItem.iconRes = R.drawable.me_icon_friend;
            shareItem.labelRes = R.string.invite_link_share_wxcircle;
            items.add(shareItem);
        }

        if (!hideWeibo) {
            shareItem = new ImageShareItem();
            shareItem.iconRes = R.drawable.me_icon_weibo;
            shareItem.labelRes = R.string.invite_link_share_wb;
            items.add(shareItem);
        }

        // With exactly one option, shareItem still points at the last entry built, which is that
        // option, so the share starts at once and no grid is used. With zero options the grid
        // stays empty.
        if (items.size() == 1) {
            shareItem(shareItem);
            dismiss();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void shareItem(ImageShareItem item) {
        try {
            // A snapshot of the activity view app_detaill_wv; a null or recycled bitmap goes to
            // the failure branch with a log entry and a toast.
            Bitmap bitmap = BitmapUtils.getViewBitmap(activity.findViewById(R.id.app_detaill_wv));
            if (bitmap != null && !bitmap.isRecycled()) {
                ShareInfo2 shareInfo = new ShareInfo2();
                // shareType and the bitmap are filled the same way for every target. Only the two
                // WeChat cases set isShareToFriendCircle, which tells a chat share from a Moments
                // share.
                shareInfo.shareType = 2;
                shareInfo.bitmap = bitmap;
                switch (item.labelRes) {
                  case R.string.invite_link_share_wb:
                    // Only constructed with the activity and shareInfo; no further method is
                    // called on it here.
                    new WeiboShareHelper(activity, shareInfo);
                    break;
                case R.string.invite_link_share_wx:
                    shareInfo.isShareToFriendCircle = false;
                    new WeChatShareHelper(activity).shareToWeChat(shareInfo);
                    break;
                case R.string.invite_link_share_wxcircle:
                    shareInfo.isShareToFriendCircle = true;
                    new WeChatShareHelper(activity).shareToWeChat(shareInfo);
                    break;
                default:
                    break;
                }
            } else {
                Logger.error("GroupQRCodeActivity  shareQrImageToWX() 获取bitmap失败");
                ToastUtils.showShortToast(activity, activity.getString(R.string.share_failed_im));
            }
        } catch (Exception e) {
            // An exception from the capture or the helpers is only printed, and no toast is shown
            // for it.
            e.printStackTrace();
        }
    }
}
