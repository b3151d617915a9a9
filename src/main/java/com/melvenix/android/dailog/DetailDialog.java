/*
 * Red packet detail dialog: bindData fills one of two layouts from a RedPacket and wires the open,
 * check and close actions. rewardType 5 selects the reward layout, both in getLayoutResId and in
 * initViews, which binds only the views that layout has; other types use the lucky layout.
 * bindData first hides the optional amount and name views, then redpacket.status picks which views
 * show and what they say. For reward packets the open button posts a thank-you reply on the bus;
 * for the rest it asks RedPacketHelper to grab the packet. The check button opens the packet's
 * detail light app.
 */
package com.melvenix.android.dailog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.RedPacket;
import com.melvenix.android.domain.ReplyParam;
import com.melvenix.android.domain.ShareUser;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.OsInfo;
import com.melvenix.android.util.RedPacketHelper;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.utils.Logger;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 描述:红包详情弹框
 */
public class DetailDialog extends DialogUtils {

    private ImageView ivClose;
    private ImageView ivAvatar;
    private TextView tvName;

    private TextView tvTipsOver;
    private TextView tvTipsExpire;

    private View layoutBg;
    private TextView tvContent;
    private Button btnOpen;
    private TextView tvCheck;
    private View amountLayout;
    private TextView tvAmount;

    /**
     * 5 selects the reward layout and the whole-name highlight; any other value uses the lucky
     * layout.
     */
    private int rewardType;
    private TextView tvRewardFrom;

    /**
     * extType is kept from the last bindData so that the close button, wired in initViews, can
     * tell reward packets apart.
     */
    private String redpkgExtType;


    private TextView tvTotalAmount;
    private TextView tvPreAmount;
    private TextView tvPersonName;
    private TextView tvRedPacketContent;
    private TextView tvTotalAmountUnit;


    /**
     * When not empty, it selects the new-year background skin ahead of the exclusive check, and it
     * is passed on to requestRedPacket.
     */
    private String redpkgTemplateId;

    public DetailDialog(Context context, String name, int rewardType, String redpkgTemplateId) {
        super(context);
        this.rewardType = rewardType;
        this.redpkgTemplateId = redpkgTemplateId;
    }

    /**
     * Does nothing for a null redpacket. Otherwise it shows the dialog first and fills it even if
     * showing failed, which is only logged. mContext must be an Activity, since both click
     * handlers cast it.
     */
    public void bindData(final String sessionId, Person person,
                         final RedPacket redpacket, final Message2 message,
                         final List<ShareUser> shareUsers, final String extType) {
        if (redpacket == null) {
            return;
        }
        try {
            show();
        } catch (Exception e) {
            Logger.info("MyDialog", "mydialog info error：" + e.getMessage());
        }

        redpkgExtType = extType;

        String tempUrl = null;
        if (person != null) {
            tempUrl = ImageLoader.getPhotoUrl(person);
        }
        // tempUrl stays null when person is null, and the load is still made with the people
        // placeholder.
        ImageLoader.loadTransformedImageFade(mContext, tempUrl, ivAvatar, R.drawable.common_img_people, false, mContext.getResources().getDimensionPixelSize(R.dimen.my_dialog_lucky_avatar));
        if (person != null && person.name != null) {
            // The reward layout colors the whole name. The lucky layout formats the name and type
            // text into ext_6 and colors name.length characters from offset 3, e.g. a
            // two-character name colors offsets 3 and 4.
            if (rewardType == 5) {
                SpannableStringBuilder span = new SpannableStringBuilder(person.name);
                int color = tvName.getContext().getResources().getColor(R.color.red_package_yellow);
                span.setSpan(new ForegroundColorSpan(color), 0, person.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvName.setText(span);
            } else {
                String str = String.format(MelvenixApplication.getContext().getString(R.string.de_im), redpacket.typeName);
                SpannableStringBuilder span = new SpannableStringBuilder(String.format(CursorUtils.getStringById(R.string.ext_6), person.name, str));
                int color = tvName.getContext().getResources().getColor(R.color.red_package_yellow);
                span.setSpan(new ForegroundColorSpan(color), 3, person.name.length() + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvName.setText(span);
            }
        } else {
            tvName.setText("");
        }
        String tips = null;
        // tips stays null when the packet has no message, and every use below checks it with
        // isEmpty.
        if (redpacket.message != null) {
            tips = redpacket.message;
        }
        if (layoutBg != null) {
            // The template id is checked first, so a templated exclusive packet gets the new-year
            // skin.
            if (!TextUtils.isEmpty(redpkgTemplateId)) {
                layoutBg.setBackgroundResource(R.drawable.new_year_redpacket_skin);
            } else if (TextUtils.equals(extType, "exclusive")) {//专属红包
                layoutBg.setBackgroundResource(R.drawable.lucky_img_popup_exclusive_bg);
            } else {
                layoutBg.setBackgroundResource(R.drawable.lucky_img_popup_bg);
            }
        }
        // The optional views are reset on each bind; the status cases below turn on only the ones
        // they need.
        tvTotalAmount.setVisibility(View.GONE);
        if (tvPreAmount != null) {
            tvPreAmount.setVisibility(View.GONE);
        }
        if (tvPersonName != null) {
            tvPersonName.setVisibility(View.GONE);
        }

        tvTotalAmountUnit.setVisibility(View.GONE);
        if (tvRewardFrom != null) {
            tvRewardFrom.setVisibility(View.GONE);
        }
        if (tvName != null) {
            tvName.setVisibility(View.VISIBLE);
        }

        // Case 3 changes nothing, so views keep whatever earlier code and previous binds left. Any
        // status not listed shows only tvTipsOver among the main views.
        switch (redpacket.status) {
            case 0://拆
                tvCheck.setVisibility(View.GONE);
                btnOpen.setVisibility(View.VISIBLE);
                tvContent.setVisibility(View.VISIBLE);
                tvTipsOver.setVisibility(View.GONE);
                tvTipsExpire.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(tips)) {
                    tvContent.setText(tips);
                } else {
                    // Without a message, exclusive packets get a default tip, while others keep
                    // tvContent's earlier text.
                    if (TextUtils.equals(extType, "exclusive")) {//专属
                        tvContent.setText(R.string.redpacket_tips_im);
                    }
                }
                tvRedPacketContent.setVisibility(View.GONE);
                // Exclusive packets also get their own grab button background.
                if (TextUtils.equals(extType, "exclusive")) {

                    btnOpen.setBackgroundResource(R.drawable.selector_btn_exclusive_lucky_grab);
                } else {
                    btnOpen.setBackgroundResource(R.drawable.selector_btn_lucky_grab);
                }
                break;
            case 1://过期
                // For an expired packet the tip uses the fs4 size and is pinned to the bottom of
                // its RelativeLayout parent. The rule stays on the layout params for later binds.
                tvTipsExpire.setTextSize(TypedValue.COMPLEX_UNIT_PX, MelvenixApplication.getContext().getResources().getDimension(R.dimen.common_font_fs4_dp));
                tvCheck.setVisibility(View.GONE);
                btnOpen.setVisibility(View.GONE);
                tvContent.setVisibility(View.GONE);
                tvTipsOver.setVisibility(View.GONE);
                tvTipsExpire.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams expireLayoutParams = (RelativeLayout.LayoutParams) tvTipsExpire.getLayoutParams();
                expireLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                tvTipsExpire.setLayoutParams(expireLayoutParams);

                tvRedPacketContent.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(tips)) {
                    // A trailing newline is appended to the message.
                    tvTipsExpire.setText(String
                            .format("%s\n", tips));
                }
                break;
            case 2://已领取完，显示领取详情
                // Case 2 sets the fs2 size, so a dialog rebound from expired to this state changes
                // size back.
                tvTipsExpire.setTextSize(TypedValue.COMPLEX_UNIT_PX, MelvenixApplication.getContext().getResources().getDimension(R.dimen.common_font_fs2_dp));
                tvCheck.setVisibility(View.GONE);
                btnOpen.setVisibility(View.GONE);
                tvContent.setVisibility(View.GONE);

                tvTipsOver.setVisibility(View.GONE);
                tvTipsExpire.setVisibility(View.VISIBLE);

                tvRedPacketContent.setVisibility(View.GONE);
                // redpacket.amount is parsed as a decimal and shown with two decimals, e.g. "3.5"
                // gives "3.50". A value of 0 or less leaves tvAmount's text unchanged, and a
                // non-numeric string throws NumberFormatException.
                if (!TextUtils.isEmpty(redpacket.amount)) {
                    tvTipsExpire.setVisibility(View.GONE);
                    amountLayout.setVisibility(View.VISIBLE);
                    String amountStr = "";
                    double amount = Double.valueOf(redpacket.amount);
                    if (amount > 0) {
                        DecimalFormat decimalFormat = new DecimalFormat("0.00");
                        amountStr += decimalFormat.format(amount);
                        tvAmount.setText(amountStr);
                    }
                } else {
                    if (!TextUtils.isEmpty(tips)) {
                        tvTipsExpire.setText(tips);
                    } else {
                        tvTipsExpire.setText("");
                    }
                }
                // The check label keeps the layout's text when redpacket.button is empty, and the
                // check view shows either way.
                if (!TextUtils.isEmpty(redpacket.button)) {
                    tvCheck.setText(redpacket.button);
                }
                tvCheck.setVisibility(View.VISIBLE);
                break;
            case 3:
                break;
            case 4:

                tvTipsOver.setVisibility(View.GONE);
                tvCheck.setVisibility(View.GONE);
                btnOpen.setVisibility(View.GONE);
                tvTipsExpire.setVisibility(View.GONE);

                tvContent.setVisibility(View.GONE);


                tvPreAmount.setVisibility(View.VISIBLE);
                tvPersonName.setVisibility(View.VISIBLE);
                tvRedPacketContent.setVisibility(View.VISIBLE);


                // totalAmount is an integer count of hundredths shown with two decimals, so "1000"
                // gives "10.00". Integer.valueOf throws NumberFormatException for a non-integer
                // string, and it is not caught here.
                if (!TextUtils.isEmpty(redpacket.totalAmount)) {
                    tvTotalAmount.setVisibility(View.VISIBLE);
                    tvTotalAmountUnit.setVisibility(View.VISIBLE);
                    String amountStr = "";
                    int amount = Integer.valueOf(redpacket.totalAmount);
                    if (amount > 0) {
                        DecimalFormat decimalFormat = new DecimalFormat("0.00");
                        amountStr += decimalFormat.format(amount / 100.0);
                        tvTotalAmount.setText(amountStr);
                    }
                    // With users to share among, the per-person amount is total/100/count. For
                    // example, 1000 among 3 users gives 3.333…, shown as "3.33" between the
                    // redpacket_friend_im and redpacket_unit_im strings.
                    if (shareUsers != null && shareUsers.size() > 0) {
                        String preStr = MelvenixApplication.getContext().getString(R.string.redpacket_friend_im);
                        if (amount > 0 && shareUsers.size() > 0) {
                            double unMoney = amount / 100.00 / (double) (shareUsers.size());
                            String unitMoney = "" + new DecimalFormat("0.00").format(unMoney);
                            String behindStr = MelvenixApplication.getContext().getString(R.string.redpacket_unit_im);
                            preStr = preStr + unitMoney + behindStr;
                            SpannableStringBuilder span = new SpannableStringBuilder(preStr);
                            int color = tvPreAmount.getContext().getResources().getColor(R.color.red_package_yellow);
                            // Colors unitMoney.length characters starting at offset 7; with "3.33"
                            // that is offsets 7 to 10.
                            span.setSpan(new ForegroundColorSpan(color), 7, String.valueOf(unitMoney).length() + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tvPreAmount.setText(span);

                        }
                    }

                } else {
                    // INVISIBLE keeps the amount's space in the layout, while the unit is removed
                    // with GONE.
                    tvTotalAmount.setVisibility(View.INVISIBLE);
                    tvTotalAmountUnit.setVisibility(View.GONE);
                }
                // Names are joined with "、" in list order, e.g. A、B、C, and an empty list sets an
                // empty name line.
                if (shareUsers != null) {
                    String name = "";
                    for (int i = 0; i < shareUsers.size(); i++) {
                        if (i == 0) {
                            name += shareUsers.get(i).getName();
                        } else {
                            name += "、" + shareUsers.get(i).getName();
                        }
                    }
                    tvPersonName.setText(name);
                }
                if (!TextUtils.isEmpty(tips)) {
                    tvRedPacketContent.setText(tips);
                }
                break;
            case 5:
                // Case 5 shows both the check and open views at once, plus the total amount, the
                // tips and the reward source from redpacket.content. tvRewardFrom is looked up
                // only for the reward layout.
                tvCheck.setVisibility(View.VISIBLE);
                btnOpen.setVisibility(View.VISIBLE);

                tvRedPacketContent.setVisibility(View.VISIBLE);
                // Uses the same hundredths formatting as case 4, without the per-person line.
                if (!TextUtils.isEmpty(redpacket.totalAmount)) {
                    tvTotalAmount.setVisibility(View.VISIBLE);
                    tvTotalAmountUnit.setVisibility(View.VISIBLE);
                    String amountStr = "";
                    int amount = Integer.valueOf(redpacket.totalAmount);
                    if (amount > 0) {
                        DecimalFormat decimalFormat = new DecimalFormat("0.00");
                        amountStr += decimalFormat.format(amount / 100.0);
                        tvTotalAmount.setText(amountStr);
                    }
                } else {
                    tvTotalAmount.setVisibility(View.INVISIBLE);
                    tvTotalAmountUnit.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(tips)) {
                    tvRedPacketContent.setText(tips);
                }

                tvRewardFrom.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(redpacket.content)) {
                    tvRewardFrom.setText(redpacket.content);
                }
                break;
            default:
                tvCheck.setVisibility(View.GONE);
                btnOpen.setVisibility(View.GONE);
                tvContent.setVisibility(View.GONE);
                tvTipsOver.setVisibility(View.VISIBLE);
                tvTipsExpire.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(tips)) {
                    tvTipsOver.setText(tips);
                }
                break;
        }
        // Handlers are set again on each bind, so they use that bind's redpacket, sessionId and
        // extType.
        btnOpen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isRepeatClick filters out quick repeat taps before anything else runs.
                if (OsInfo.isRepeatClick(v)) {
                    return;
                }
                if (TextUtils.equals(extType, "reward")) {//点击拆
                    // Reward packets post a random scene line as a ReplyParam instead of grabbing.
                    // The index is (int)(random × (length − 1)), so with 5 scenes it is 0 to 3.
                    String msg = RedPacketHelper.redPacketScenes[(int) (Math.random() * (RedPacketHelper.redPacketScenes.length - 1))];
                    TrackUtils.reportSimple("redpacket_reward_thanku_session");
                    BusProvider.postToMainThread(new ReplyParam(msg));
                    dismiss();
                } else {
                    // Other types hand the grab to requestRedPacket, passing this dialog, the
                    // message, the share users, extType and the template id.
                    RedPacketHelper.requestRedPacket((Activity) mContext, 1, sessionId, redpacket.redId, message, DetailDialog.this, shareUsers, extType, redpkgTemplateId);
                }
            }
        });
        tvCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismiss happens before the repeat check, so even a filtered repeat tap closes
                // the dialog.
                dismiss();
                if (OsInfo.isRepeatClick(v)) {
                    return;
                }
                if (TextUtils.equals(extType, "reward")) {
                    TrackUtils.reportSimple("redpacket_reward_detail_session");
                }
                // Opens the light app built by createOpenRedPacket from the packet id, with null
                // as the last argument.
                LightAppLauncher.openLightAppWithParams((Activity) mContext, RedPacketHelper.createOpenRedPacket(redpacket.redId), null);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupDialog runs with false as its flag, and the zoom style then sets the window's enter
        // and exit animations.
        super.setupDialog(savedInstanceState, false);
        this.getWindow().setWindowAnimations(R.style.dialog_zoom);
    }

    @Override
    public int getLayoutResId() {
        // Must stay in step with initViews, which looks up tvRewardFrom only for 5, and the tip,
        // content, background, pre-amount and person views only otherwise.
        return (rewardType == 5) ? R.layout.reward_red_packet_dialog : R.layout.mydialog_lucky;
    }

    @Override
    public void initViews() {
        ivClose = (ImageView) findViewById(R.id.mydialog_lucky_close);
        ivAvatar = (ImageView) findViewById(R.id.mydialog_lucky_avatar);
        tvName = (TextView) findViewById(R.id.mydialog_lucky_name);
        tvRedPacketContent = (TextView) findViewById(R.id.red_packet_content);
        tvTotalAmount = (TextView) findViewById(R.id.total_amount);
        tvTotalAmountUnit = (TextView) findViewById(R.id.total_amount_unit);
        btnOpen = (Button) findViewById(R.id.mydialog_lucky_open);
        tvCheck = (TextView) findViewById(R.id.mydialog_lucky_check);
        amountLayout = findViewById(R.id.amount_layout);
        tvAmount = (TextView) findViewById(R.id.amount);

        // Views that are not in the chosen layout stay null; bindData guards some of them with
        // null checks.
        if (rewardType == 5) {
            tvRewardFrom = (TextView) findViewById(R.id.reward_from);
        } else {
            tvTipsOver = (TextView) findViewById(R.id.mydialog_lucky_tips_over);
            tvTipsExpire = (TextView) findViewById(R.id.mydialog_lucky_tips_expire);
            tvContent = (TextView) findViewById(R.id.mydialog_lucky_content);
            layoutBg = findViewById(R.id.redpacketBg);
            tvPreAmount = (TextView) findViewById(R.id.pre_amount);
            tvPersonName = (TextView) findViewById(R.id.person_name);
        }

        ivClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reward packets report a close event before dismissing; redpkgExtType is null
                // until bindData runs.
                if (TextUtils.equals(redpkgExtType, "reward")) {
                    TrackUtils.reportSimple("redpacket_reward_close_session");
                }
                dismiss();
            }
        });
    }

}
