/*
 * Bottom dialog showing a grid of share targets or, for subclasses, arbitrary actions. onCreate
 * wires one list to the adapter and a grid click handler that dismisses the dialog and then runs
 * the entry's own listener or dispatchShareItem. dispatchShareItem sets the target code on the
 * stored ShareInfo2, notifies an optional ShareWayListener and hands the info to ShareHelper. Hide
 * flags, set one by one or from a target string, decide which entries showShareOptions builds;
 * with one visible target it shares at once without showing the grid. The views and the list exist
 * only after onCreate, so the public builders call show() first.
 */
package com.melvenix.android.dailog;

import android.content.Context;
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
import com.melvenix.android.util.ShareHelper;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends BaseBottomDialog {
    public ShareDialog(Context context) {
        super(context);
    }

    /**
     * A null clickListener marks a built-in share target that dispatchShareItem resolves by
     * labelRes. A non-null one turns the entry into a custom action.
     */
    public static class ShareItem {
        public int iconRes;
        public int labelRes;
        public View.OnClickListener clickListener;
    }

    private class ShareItemHolder {
        private ImageView iconView;
        private TextView nameView;

        public ShareItemHolder(View convertView) {
            iconView = (ImageView) convertView.findViewById(R.id.iv_img);
            nameView = (TextView) convertView.findViewById(R.id.tv_mid_1st_name);
        }
    }

    /**
     * Holds the same list object the dialog fills, so clearing and refilling items plus
     * notifyDataSetChanged updates the grid.
     */
    protected class ShareItemAdapter extends BaseAdapter {
        private List<ShareItem> items = null;

        public ShareItemAdapter(List<ShareItem> shareItems) {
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
            ShareItemHolder holder = null;
            // Only freshly inflated cells look up their children. Recycled cells reuse the holder
            // stored in their tag.
            if (null == convertView) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_img_word, null);
                holder = new ShareItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ShareItemHolder) convertView.getTag();
            }
            holder.iconView.setImageResource(items.get(position).iconRes);
            holder.nameView.setText(items.get(position).labelRes);
            return convertView;
        }

    }

    protected TextView titleView;
    protected GridView gridView;
    protected View cancelView;
    protected ShareItemAdapter adapter;
    protected List<ShareItem> items = null;
    protected ShareHelper shareHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_share_other);

        // Created with the dialog; dispatchShareItem depends on it, which holds once the dialog
        // has been shown.
        shareHelper = new ShareHelper(mContext);

        titleView = (TextView) findViewById(R.id.share_other_title);
        gridView = (GridView) findViewById(R.id.share_other_grid);
        cancelView = findViewById(R.id.share_other_cancel);
        // The cancel button only closes the dialog; nothing is shared.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        items = new ArrayList<ShareItem>();
        adapter = new ShareItemAdapter(items);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                ShareItem item = items.get(position);
                // Custom actions take precedence. A share target is dispatched only after
                // showShareOptions has stored a ShareInfo2; otherwise the tap only dismisses.
                if (null != item.clickListener) {
                    item.clickListener.onClick(view);
                } else if (null != shareInfo) {
                    dispatchShareItem(item);
                }
            }
        });
    }

    /**
     * Set by showShareOptions and changed in place by dispatchShareItem, so the caller's object
     * ends up holding the last chosen target.
     */
    private ShareInfo2 shareInfo = null;

    private boolean hideSms = false; // 隐藏短信
    private boolean hideQq = false; // 隐藏QQ
    private boolean hideWeibo = false; // 隐藏微博
    private boolean hideWechat = false; // 隐藏微信
    private boolean hideMoments = false; // 隐藏朋友圈
    private boolean hideColleague = false; // 隐藏同事分享
    /**
     * Unlike the other flags, the sign-in message entry starts hidden, and applyHiddenTargets
     * forces it hidden again on each call.
     */
    private boolean hideSignMsg = true; // 隐藏签到信息

    /**
     * Maps the chosen entry to a numeric shareTarget and a name for the listener, then shares.
     * Example: the Moments entry sets shareTarget 7 and isShareToFriendCircle true, and reports
     * "moments". The colleague entry sets 5 without notifying the listener. An unknown label
     * leaves shareTarget as the caller set it but still shares.
     */
    private void dispatchShareItem(ShareItem item) {
        switch (item.labelRes) {
            case R.string.invite_link_share_colleague:
                shareInfo.shareTarget = 5;
                break;
            case R.string.invite_link_share_msg:
                shareInfo.shareTarget = 4;
                if (null != shareListener) {
                    shareListener.onShareTarget("sms");
                }
                break;
            case R.string.invite_link_share_qq:
                shareInfo.shareTarget = 1;
                if (null != shareListener) {
                    shareListener.onShareTarget("qq");
                }
                break;
            case R.string.invite_link_share_wb:
                shareInfo.shareTarget = 3;
                if (null != shareListener) {
                    shareListener.onShareTarget("weibo");
                }
                break;
            case R.string.invite_link_share_wx:
                shareInfo.shareTarget = 2;
                shareInfo.isShareToFriendCircle = false;
                if (null != shareListener) {
                    shareListener.onShareTarget("wechat");
                }
                break;
            case R.string.invite_link_share_wxcircle:
                shareInfo.shareTarget = 7;
                shareInfo.isShareToFriendCircle = true;
                if (null != shareListener) {
                    shareListener.onShareTarget("moments");
                }
                break;
            case R.string.sign_share_msg:
                shareInfo.shareTarget = 6;
                if (null != shareListener) {
                    shareListener.onShareTarget("msg");
                }
                break;
            default:
                break;
        }
        // Reached for every case, including default.
        shareHelper.share(shareInfo);
    }

    public void setHideSms(boolean hideSms) {
        this.hideSms = hideSms;
    }

    public void setHideQq(boolean hideQq) {
        this.hideQq = hideQq;
    }

    public void setHideWeibo(boolean hideWeibo) {
        this.hideWeibo = hideWeibo;
    }

    public void setHideWechat(boolean hideWechat) {
        this.hideWechat = hideWechat;
    }

    public void setHideColleague(boolean hideColleague) {
        this.hideColleague = hideColleague;
    }

    public void setHideMoments(boolean hideMoments) {
        this.hideMoments = hideMoments;
    }

    /**
     * Text-only content: QQ takes no plain text (ShareHelper.shareViaQQ drops it), so it is hidden.
     */
    public void setTextOnly(boolean textOnly) {
        // Overwrites hideQq, so whichever of setHideQq, applyHiddenTargets and this runs last
        // decides; setTextOnly(false) shows QQ again.
        this.hideQq = textOnly;
    }

    /**
     * Image content: an SMS carries only the text, so it is hidden for images.
     */
    public void setImageShare(boolean imageShare) {
        // Overwrites hideSms the same way: the last of setHideSms, applyHiddenTargets and this
        // call wins.
        this.hideSms = imageShare;
    }

    public void setHideSignMsg(boolean hideSignMsg) {
        this.hideSignMsg = hideSignMsg;
    }

    /**
     * show() runs before the list is cleared because items is created in onCreate and would still
     * be null on a first call. Entries are built in the order sign message, colleague, SMS,
     * WeChat, Moments, QQ, Weibo.
     */
    public void showShareOptions(ShareInfo2 shareInfo) {
        show();
        this.shareInfo = shareInfo;
        items.clear();
        ShareItem shareItem = null;

        if (!hideSignMsg) {
            shareItem = new ShareItem();
            shareItem.iconRes = R.drawable.me_icon_msg;
            shareItem.labelRes = R.string.sign_share_msg;
            items.add(shareItem);
        }

        if (!hideColleague) {
            shareItem = new ShareItem();
            shareItem.iconRes = R.drawable.share_colleaue_icon;
            shareItem.labelRes = R.string.invite_link_share_colleague;
            items.add(shareItem);
        }

        if (!hideSms) {
            shareItem = new ShareItem();
            shareItem.iconRes = R.drawable.me_icon_message;
            shareItem.labelRes = R.string.invite_link_share_msg;
            items.add(shareItem);
        }

        if (!hideWechat) {
            shareItem = new ShareItem();
            shareItem.iconRes = R.drawable.me_icon_wechat;
            shareItem.labelRes = R.string.invite_link_share_wx;
            items.add(shareItem);
        }

        if (!hideMoments) {
            shareItem = new ShareItem();
            shareItem.iconRes = R.drawable.me_icon_friend;
            shareItem.labelRes = R.string.invite_link_share_wxcircle;
            items.add(shareItem);
        }

        if (!hideQq) {
            shareItem = new ShareItem();
            shareItem.iconRes = R.drawable.me_icon_qq;
            shareItem.labelRes = R.string.invite_link_share_qq;
            items.add(shareItem);
        }

        if (!hideWeibo) {
            shareItem = new ShareItem();
            shareItem.iconRes = R.drawable.me_icon_weibo;
            shareItem.labelRes = R.string.invite_link_share_wb;
            items.add(shareItem);
        }

        // shareItem still points at the last entry built, which with one entry is the only one.
        // Example: after applyHiddenTargets("qq") only QQ remains, so it is shared at once with
        // shareTarget 1 and no grid appears. With zero entries the grid is simply empty.
        if (items.size() == 1) {
            dispatchShareItem(shareItem);
            dismiss();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 通过控制分享目标，设置哪些分享方式是隐藏的
     * */
    public void applyHiddenTargets(String shareTargets) {
        // The sign-in message stays hidden whatever the string says. Matching is by substring:
        // "wechat,moments" shows WeChat and Moments and hides QQ, SMS, Weibo and colleague, which
        // is keyed by "buluo". A null string keeps the other flags as they were.
        setHideSignMsg(true);
        if (null != shareTargets) {
            setHideQq(!shareTargets.contains("qq"));
            setHideWechat(!shareTargets.contains("wechat"));
            setHideSms(!shareTargets.contains("sms"));
            setHideWeibo(!shareTargets.contains("weibo"));
            setHideMoments(!shareTargets.contains("moments"));
            setHideColleague(!shareTargets.contains("buluo"));
        }
    }

    /**
     * Receives "sms", "qq", "weibo", "wechat", "moments" or "msg" just before the share starts; it
     * is not called for the colleague target.
     */
    public interface ShareWayListener {
        void onShareTarget(String shareTarget);
    };

    private ShareWayListener shareListener;

    public void setShareListener(ShareWayListener shareListener) {
        this.shareListener = shareListener;
    }

    public void setTitleText(String title) {
        // show() first so that onCreate has created titleView.
        show();
        titleView.setText(title);
    }

    public void setTitleRes(int resId) {
        // Same order as setTitleText. MoreActionDialog.setup relies on this call to bring the
        // dialog up before building its menu.
        show();
        titleView.setText(resId);
    }
}
