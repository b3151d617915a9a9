/*
 * Builds a collapsible banner from a DynamicMessage and adds it to the activity's chat_banner
 * container, then shows or hides the banner's content section with animations. showBanner inflates
 * the layout and fills in title, time, sender, text or image content and thumbnail. It also wires
 * two click handlers: the banner body reports to a BannerClickListener, while the arrow toggles
 * the content directly. showBanner sets lineView and contentView, which expandContent and
 * collapseContent then use, so those two methods need a prior showBanner call. Each new showBanner
 * replaces the stored views with the newest banner's.
 */
package com.galvonex.im.chat.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.view.BannerClickListener;
import com.melvenix.android.util.DensityUtils;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.domain.DynamicMessage;

import java.text.SimpleDateFormat;

public class ChatBannerView {
    /**
     * Host activity, used for inflation, view lookups, image loading and animations.
     */
    private Activity mAct;
    /**
     * Divider and content section of the most recently shown banner; null until showBanner runs.
     */
    private View lineView;
    private View contentView;
    /**
     * Set directly by the methods below rather than read back from view visibility.
     */
    private boolean expanded;

    public ChatBannerView(Activity act) {
        this.mAct = act;
    }

    public void showBanner(final DynamicMessage message, final BannerClickListener listener) {
        // Inflated against chat_top_lin with attachToRoot false, so the root gets layout params
        // from that parent even though it is added to a different container below.
        View view = LayoutInflater.from(mAct).inflate(R.layout.chat_banner, (ViewGroup) mAct.findViewById(R.id.chat_top_lin), false);
        View bannerViewLayout = view.findViewById(R.id.banner_layout);
        final ImageView icon = (ImageView) view.findViewById(R.id.icon);

        TextView txtTitle = (TextView) view.findViewById(R.id.title);
        TextView txtSender = (TextView) view.findViewById(R.id.sender);
        TextView txtDate = (TextView) view.findViewById(R.id.time);


        lineView = view.findViewById(R.id.line);
        contentView = view.findViewById(R.id.content);
        final TextView txtPrimaryContent = (TextView) view.findViewById(R.id.primaryContent);
        final TextView txtSecondaryContent = (TextView) view.findViewById(R.id.secondaryContent);
        final ImageView contentIcon = (ImageView) view.findViewById(R.id.contentIcon);

        bannerViewLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // contentView is read from the field at click time, so it refers to the latest
                    // banner; true is passed when the content is currently hidden.
                    boolean isExpanded = (contentView.getVisibility() == View.GONE);
                    listener.onBannerClick(message, isExpanded, contentView);
                }
            }
        });
        message.parseParam();
        if (!TextUtils.isEmpty(message.getTitle())) {
            txtTitle.setText(message.getTitle());
        }

        if (!TextUtils.isEmpty(message.getCreateTime())) {
            // createTime is parsed as epoch milliseconds; a non-numeric value such as "abc" throws
            // NumberFormatException, which is swallowed so the time view keeps its layout text.
            try {
                SimpleDateFormat sf2 = new SimpleDateFormat("MM-dd HH:mm");
                String sdate2 = sf2.format(Long.valueOf(message.getCreateTime()));
                txtDate.setText(TextUtils.isEmpty(sdate2) ? "" : sdate2);
            } catch (Exception e) {

            }
        }

        if (!TextUtils.isEmpty(message.getPersonId())) {
            Person p = PersonDataHelper.getInstance().getByPersonId(message.getPersonId());
            // A personId with no stored Person leaves the sender blank.
            txtSender.setText(p != null ? p.name : "");
        }

        // Without a contentUrl the banner shows two text lines; with one it shows only the image.
        if (TextUtils.isEmpty(message.getContentUrl())) {
            txtPrimaryContent.setVisibility(View.VISIBLE);
            txtSecondaryContent.setVisibility(View.VISIBLE);
            contentIcon.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(message.getPrimaryContent()))
                txtPrimaryContent.setText(message.getPrimaryContent());
            if (!TextUtils.isEmpty(message.getContent()))
                txtSecondaryContent.setText(message.getContent());
        } else {
            txtPrimaryContent.setVisibility(View.GONE);
            txtSecondaryContent.setVisibility(View.GONE);

            contentIcon.setVisibility(View.VISIBLE);

            // once the image is loaded, show it in the content icon
            ImageLoader.loadImageWithSizeCallbackDefault(mAct, message.getContentUrl(), contentIcon, true, new ImageLoader.SizeCallback() {
                // The reported sizes are ignored; the callback only triggers a second load of the
                // same URL with a placeholder drawable.
                @Override
                public void onSizeReady(int width, int height, int width2, int height2) {
                    ImageLoader.loadImageWithPlaceholder(mAct, message.getContentUrl(), contentIcon, R.drawable.common_img_place_pic);
                }
            });

        }
        // All four thumbnail corners are rounded by 2dp, converted to pixels for this screen.
        ImageLoader.loadTransformedImage(mAct, message.getThumbUrl(), icon, 0, DensityUtils.dipToPx(mAct, 2), jp.wasabeef.glide.transformations.RoundedCornersTransformation.CornerType.ALL);

        view.findViewById(R.id.arrow).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles by current visibility rather than by the expanded flag.
                if (contentView.getVisibility() == View.VISIBLE) {
                    collapseContent();
                } else {
                    expandContent();
                }
            }
        });

        // The cast requires chat_top_lin to be a LinearLayout, since that parent produced these
        // params.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(lp);
        ViewGroup bannerRoot = (ViewGroup) mAct.findViewById(R.id.chat_banner);
        bannerRoot.addView(view);
        // Set without changing visibility, so it matches the screen only if the inflated content
        // starts visible.
        expanded = true;

    }

    /**
     * Visibility is set before the in_from_top animation starts, so it plays on a shown view.
     */
    public void expandContent() {
        lineView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(mAct, R.anim.in_from_top);
        contentView.startAnimation(animation);
        expanded = true;
    }

    public void collapseContent() {
        lineView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(mAct, R.anim.out_from_bottom);
        contentView.startAnimation(animation);
        expanded = false;
    }

    /**
     * Returns the flag last set by showBanner, expandContent or collapseContent.
     */
    public boolean isExpanded() {
        return expanded;
    }
}
