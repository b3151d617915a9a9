/*
 * Confirmation dialog for forwarding a message to contacts. It shows up to four avatars or one
 * partaker avatar, a summary line built from the content and recipient count, and one or two
 * buttons. initViews binds the views of the relay layout and wires the buttons to leftListener and
 * rightListener. showRelay then fills in those listeners along with all the texts. The left button
 * always dismisses first, while the right one dismisses only while dismissOnRight is true.
 */
package com.melvenix.android.dailog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.image.ImageLoader;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.utils.Logger;

import java.util.List;

public class ContactDialog extends DialogUtils {

    protected TextView btnLeft;
    protected View btnDivider;
    protected TextView btnRight;

    protected ProgressBar progressBar;

    /**
     * Set by showRelay on each call. Either may be null, in which case a tap only dismisses, and
     * the right button does even that only if dismissOnRight is set.
     */
    protected DialogUtils.DialogClickListener leftListener = null;
    protected DialogUtils.DialogClickListener rightListener = null;

    /**
     * When false, a right-button tap calls rightListener but leaves the dialog open.
     */
    protected boolean dismissOnRight = true;

    private TextView tvWarn;

    public ContactDialog(Context context) {
        super(context);
    }

    ImageView[] ivPhotos;
    /**
     * Ids of the four avatar slots; fillPhotos fills them in this order.
     */
    final int[] photoIds = {R.id.message_item_iv_photo1,
            R.id.message_item_iv_photo2, R.id.message_item_iv_photo3,
            R.id.message_item_iv_photo4};
    TextView tvRelayContent;

    /**
     * Shows the dialog first and then fills it; a failure to show is only logged and filling
     * continues. An empty title, cancelText or okText hides the matching view, and the listeners
     * are replaced even when null.
     */
    public void showRelay(String title, String partakerUrl,
                          int fwdListSize, List<Person> fwdList, String content,
                          String cancelText, DialogClickListener cancelListener,
                          String okText, DialogClickListener okListener) {
        try {
            show();
        } catch (Exception e) {
            Logger.info("MyDialog", "mydialog info error：" + e.getMessage());
        }

        if (TextUtils.isEmpty(title)) {
            setTitleVisibility(View.GONE);
        } else {
            setTitleVisibility(View.VISIBLE);
            setTitleText(title);
        }
        // On this branch fillPhotos sets a provisional summary from fwdList's count when content
        // is not empty; the summary logic below then replaces it.
        if (TextUtils.isEmpty(partakerUrl)) {
            if ((fwdList != null && fwdList.size() == 1)) {//只允许显示一个头像
                findViewById(R.id.message_item_ly_photoline2).setVisibility(View.GONE);
            } else findViewById(R.id.message_item_ly_photoline2).setVisibility(View.VISIBLE);
            fillPhotos(fwdList, content);
        } else {
            // With a partaker URL only slot 0 is used and the second avatar row is hidden; fwdList
            // is not drawn.
            ivPhotos[0].setVisibility(View.VISIBLE);
            findViewById(R.id.message_item_ly_photoline2).setVisibility(View.GONE);
            ImageLoader.loadImageWithFade(mContext, partakerUrl,
                    ivPhotos[0], R.drawable.common_img_people, R.drawable.common_img_people, true);
        }

        if (!TextUtils.isEmpty(content)) {
            // An explicit fwdListSize takes priority over fwdList's size, e.g. fwdListSize 5 with
            // a two-person list gives the summary with 5. With fwdListSize 0, an empty list shows
            // content alone and a list of 3 gives the summary with 3.
            if (fwdListSize > 0) {
                tvRelayContent.setText(mContext.getString(R.string.mydialog_relay_content, content, fwdListSize));
            } else {
                if (fwdList != null) {
                    if (fwdList.size() == 0) {
                        tvRelayContent.setText(content);
                    } else {
                        tvRelayContent.setText(mContext.getString(R.string.mydialog_relay_content, content, fwdList.size()));
                    }
                } else {
                    if (fwdListSize > 0) {
                        tvRelayContent.setText(mContext.getString(R.string.mydialog_relay_content, content, 0));
                    } else {
                        tvRelayContent.setText(content);
                    }
                }
            }
        }

        // With no cancel text the dialog has a single button, so the divider is hidden and the
        // right button takes the single-button background. Showing a cancel text on a later call
        // does not undo these two changes.
        if (TextUtils.isEmpty(cancelText)) {
            setLeftVisibility(View.GONE);
            btnDivider.setVisibility(View.GONE);
            setRightBackground(R.drawable.selector_mydialog_btn_single);
        } else {
            setLeftVisibility(View.VISIBLE);
            setLeftText(cancelText);
        }
        if (TextUtils.isEmpty(okText)) {
            setRightVisibility(View.GONE);
        } else {
            setRightVisibility(View.VISIBLE);
            setRightText(okText);
        }
        leftListener = cancelListener;
        rightListener = okListener;
    }

    public void setLeftText(String text) {
        if (btnLeft != null) {
            btnLeft.setText(text);
        }
    }

    public void setRightText(String text) {
        if (btnRight != null) {
            btnRight.setText(text);
        }
    }

    public void setLeftVisibility(int visibility) {
        if (btnLeft != null) {
            btnLeft.setVisibility(visibility);
        }
    }

    public void setRightVisibility(int visibility) {
        if (btnRight != null) {
            btnRight.setVisibility(visibility);
        }
    }

    public void setRightBackground(int resid) {
        if (btnRight != null) {
            btnRight.setBackgroundResource(resid);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.mydialog_relay;
    }

    @Override
    public void initViews() {
        // titleView is inherited from DialogUtils.
        titleView = (TextView) findViewById(R.id.mydialog_title);
        ivPhotos = new ImageView[photoIds.length];
        ImageView iv;
        // All four slots start GONE, so only the ones that fillPhotos or showRelay turn on appear.
        for (int i = 0; i < photoIds.length; i++) {
            iv = (ImageView) findViewById(photoIds[i]);
            ivPhotos[i] = iv;
            ivPhotos[i].setVisibility(View.GONE);
        }
        tvRelayContent = (TextView) findViewById(R.id.confirm_content);
        btnLeft = (TextView) findViewById(R.id.mydialog_btn_left);
        btnDivider = findViewById(R.id.mydialog_btn_diver);
        btnRight = (TextView) findViewById(R.id.mydialog_btn_right);
        progressBar = (ProgressBar) findViewById(R.id.mydialog_progressBar);

        tvWarn = (TextView) findViewById(R.id.warn_content);


        btnLeft.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The left button closes the dialog before its listener runs, so the listener sees
                // it already dismissed.
                ContactDialog.this.dismiss();
                if (leftListener != null) {
                    leftListener.onButtonClick(v);
                }
            }
        });

        btnRight.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dismissOnRight)
                    ContactDialog.this.dismiss();
                if (rightListener != null) {
                    rightListener.onButtonClick(v);
                }

            }
        });
    }

    /**
     * Fills at most four slots in list order, and a null list counts as zero. Extra slots become
     * INVISIBLE when two or more avatars show, which keeps the grid's shape, and GONE when at most
     * one does. For example, three persons fill slots 0–2 and leave slot 3 invisible, while one
     * person leaves slots 1–3 gone.
     */
    private void fillPhotos(List<Person> list, String content) {
        int count = (list == null) ? 0 : list.size();
        // 最多显示4个头像
        int size = count;
        if (size > 4) {
            size = 4;
        }
        String photoUrl = null;
        for (int i = 0; i < 4; i++) {
            if (i < size) {
                Person tuser = list.get(i);
                if (tuser != null) {
                    photoUrl = tuser.photoUrl;
                }
                ivPhotos[i].setVisibility(View.VISIBLE);
                // The URL gets size spec 180 appended before loading, with common_img_people as
                // the placeholder image.
                photoUrl = ImageLoader
                        .appendSpec(photoUrl, 180);
                ImageLoader.loadImageWithFade(mContext,
                        photoUrl, ivPhotos[i], R.drawable.common_img_people, R.drawable.common_img_people, true);
            } else {
                if (size > 1) {
                    ivPhotos[i].setVisibility(View.INVISIBLE);
                } else {
                    ivPhotos[i].setVisibility(View.GONE);
                }
            }
        }
        // Uses the full count rather than the capped size, so six persons show four avatars but a
        // count of 6.
        if (!TextUtils.isEmpty(content)) {
            tvRelayContent.setText(mContext.getString(R.string.mydialog_relay_content, content, count));
        }
    }

}
