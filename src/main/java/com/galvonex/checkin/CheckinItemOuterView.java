/*
 * Fills the base check-in row with the time, location, check-in type and a picture strip for one
 * Sign, using different rules for offline records and synced ones. bind first lets the base apply
 * the highlight drawables, then sets the text colours and picks the location and type labels. It
 * then builds attachment entries, either from local attachment data or from comma-separated photo
 * ids turned into download URLs. Only the first picture is drawn: a badge shows the total when
 * there are several, and a tap on the picture passes the full list to the listener as gallery
 * items. A tap on the offline icon reports onOfflineIconClick and shows a progress bar.
 */
package com.galvonex.checkin;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.domain.DataSignInfoOffLine;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.ui.adapter.AttachmentGridAdapter;
import com.melvenix.android.ui.view2.AdapterGridLayout;
import com.melvenix.android.ui.view2.BadgeView;
import com.melvenix.android.util.DateFormats;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.ui.util.DateUtils;
import com.galvonex.checkin.dao.SignOfflineDao;
import com.galvonex.checkin.domain.Sign;

import java.util.ArrayList;
import java.util.Date;

import ru.truba.touchgallery.model.PhotoInfo;

public class CheckinItemOuterView extends CheckinItemBaseView {

    private TextView timeText;
    private TextView locationText;
    private TextView typeText;

    private LinearLayout picLayout;
    /**
     * Rebuilt on each bind that produces at least one picture.
     */
    public AdapterGridLayout picTip;
    private ImageView offlineIcon;
    private OuterItemClickListener clickListener;
    private int highlightedPosition = -1;
    private AttachmentGridAdapter.OnLoadCompleteListener tipClickListener;
    private ProgressBar progressBar;
    private SignOfflineDao offlineStore;
    /**
     * Base of the picture URLs: each photo id is appended to it, plus a ?big or ?thumbnail query
     * for the original and thumbnail forms.
     */
    private String photourl = ServerConfig.host + "/docrest/file/downloadfile/";

    public CheckinItemOuterView(@NonNull Context context) {
        super(context);
        timeText = (TextView) findViewById(R.id.tv_signtime);
        locationText = (TextView) findViewById(R.id.tv_location);
        typeText = (TextView) findViewById(R.id.tv_signType);

        picLayout = (LinearLayout) findViewById(R.id.pic_sign_layout);
        offlineIcon = (ImageView) findViewById(R.id.im_offline_icon);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        offlineStore = new SignOfflineDao("");
    }

    @Override
    public void bind(Sign sign, int position) {
        super.bind(sign, position);

        if (position == 0) {
            timeText.setTextColor(getResources().getColor(R.color.fc6));
            locationText.setTextColor(getResources().getColor(R.color.fc6));
            typeText.setTextColor(getResources().getColor(R.color.bg_signrecord_item_divline1));
        } else {
            timeText.setTextColor(getResources().getColor(R.color.fc2));
            locationText.setTextColor(getResources().getColor(R.color.fc2));
            typeText.setTextColor(getResources().getColor(R.color.fc3));
        }

        String time = DateUtils.formatDate(new Date(sign.datetime), DateFormats.timeFormat);
        timeText.setText(time);
        // Offline records fall back from featureName to extraRemark and then to the current
        // company name.
        if (sign.isOffLine) {
            if (!StringUtils2.isBlank(sign.featureName)) {
                if (sign.status == 0) {
                    String featureName = sign.featureName;
                    // The detail is appended only for status 0, and only when it is non-empty and
                    // not the text null in any letter case; featureName Gate A with detail North
                    // shows Gate A(North), while a detail of NULL shows just Gate A.
                    if (!TextUtils.isEmpty(sign.featureNameDetail) && !sign.featureNameDetail.equalsIgnoreCase("null")) {
                        featureName = featureName + "(" + sign.featureNameDetail + ")";
                    }
                    locationText.setText(featureName);

                } else {
                    locationText.setText(sign.featureName);
                }

            } else if (!StringUtils2.isBlank(sign.extraRemark)) {
                locationText.setText(sign.extraRemark);
            } else {
                locationText.setText(CurrentUser.get().getCurrentCompanyName());
            }
            // The offline type is photo only for the word photo, case ignored; any other value,
            // including null, reads as manual.
            if ("photo".equalsIgnoreCase(sign.clockInType)) {
                typeText.setText(getResources().getString(R.string.mobilesign_checkin_photo));
            } else {
                typeText.setText(getResources().getString(R.string.mobilesign_checkin_maual));
            }

        } else {
            if (sign.status == 0) {
                String featureName = sign.featureName;
                if (!TextUtils.isEmpty(sign.featureNameDetail) && !sign.featureNameDetail.equalsIgnoreCase("null")) {
                    featureName = featureName + "(" + sign.featureNameDetail + ")";
                }
                locationText.setText(featureName);
            } else {
                locationText.setText(sign.featureName);
            }

            // Synced records use one-letter codes: P for photo and a for auto; otherwise the type
            // is manual for status 0 and empty for any other status.
            if ("P".equalsIgnoreCase(sign.clockInType)) {
                typeText.setText(getResources().getString(R.string.mobilesign_checkin_photo));
            } else if ("a".equalsIgnoreCase(sign.clockInType)) {
                typeText.setText(getResources().getString(R.string.bolilesign_type_auto_sign));
            } else {
                if (sign.status == 0) {
                    typeText.setText(getResources().getString(R.string.mobilesign_checkin_maual));
                } else {
                    typeText.setText("");
                }
            }

        }


        // The picture area and offline icon are both hidden for online records with no photoIds.
        // Offline records always take the other branch.
        if (!sign.isOffLine && StringUtils2.isNullOrBlank(sign.photoIds)) {
            offlineIcon.setVisibility(View.GONE);
            picLayout.setVisibility(View.GONE);
            BadgeView badge = (BadgeView) picLayout.getTag();
            if (badge != null) {
                badge.hide();
            }
        } else {
            if (sign.isOffLine) {
                offlineIcon.setVisibility(View.VISIBLE);
            } else {
                offlineIcon.setVisibility(View.GONE);
            }
            ArrayList<StatusAttachment> attachmentList = new ArrayList<>();
            final ArrayList<ImageUrl> imageUrls = new ArrayList<>();
            // Local attachment data comes first: statusAttachments when present, otherwise, for
            // offline records, the stored offline entry looked up by id; only synced records
            // without statusAttachments use photoIds.
            if (sign.isOffLine || sign.statusAttachments != null) {
                ArrayList<StatusAttachment> localPicsList = null;
                if (sign.statusAttachments != null) {
                    localPicsList = sign.statusAttachments;
                } else {

                    // If no offline entry is found, localPicsList stays null, so no pictures are
                    // built and the GONE branch below runs.
                    DataSignInfoOffLine signInfoOffLine = offlineStore.queryOfflineById(sign.id);
                    if (signInfoOffLine != null) {
                        localPicsList = signInfoOffLine.attachment;
                    }
                }

                if (localPicsList != null) {
                    for (int i = 0; i < localPicsList.size(); i++) {
                        StatusAttachment statusAttachment = new StatusAttachment();
                        statusAttachment.setType(StatusAttachment.AttachmentType.IMAGE);
                        // The middle and original URLs both take the source's original URL.
                        statusAttachment.setmBmiddleUrl(localPicsList.get(i).getOriginalUrl());
                        statusAttachment.setOriginalUrl(localPicsList.get(i).getOriginalUrl());
                        statusAttachment.setThumbUrl(localPicsList.get(i).getThumbUrl());
                        attachmentList.add(statusAttachment);
                        ImageUrl imageUrl = new ImageUrl(statusAttachment.getOriginalUrl());
                        // The thumbnail slot also gets the original URL, so the gallery items
                        // built later from getThumbUrl point at the full image.
                        imageUrl.setThumbUrl(statusAttachment.getOriginalUrl());
                        imageUrls.add(imageUrl);
                    }
                }


            } else {
                // Ids are split on commas only; a,b gives two attachments whose original URLs are
                // photourl + a?big and photourl + b?big.
                String[] ids = sign.photoIds.split(",");
                //根据id生成附件实体
                for (String id : ids) {
                    StatusAttachment statusAttachment = new StatusAttachment();
                    statusAttachment.setType(StatusAttachment.AttachmentType.IMAGE);
                    statusAttachment.setServiceID(id);
                    statusAttachment.setmBmiddleUrl(photourl + id);
                    statusAttachment.setOriginalUrl(photourl + id + "?big");
                    statusAttachment.setThumbUrl(photourl + id + "?thumbnail");
                    attachmentList.add(statusAttachment);
                    ImageUrl imageUrl = new ImageUrl(statusAttachment.getOriginalUrl());
                    imageUrl.setThumbUrl(statusAttachment.getOriginalUrl());
                    imageUrls.add(imageUrl);
                }
            }

            if (!attachmentList.isEmpty()) {
                // While the offline icon shows, the right margin becomes 23dp; this is done only
                // when the parent is a RelativeLayout, because the params are cast to
                // RelativeLayout.LayoutParams.
                if (offlineIcon.getVisibility() == View.VISIBLE
                        && picLayout.getParent() instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) picLayout.getLayoutParams();
                    params.setMargins(params.leftMargin, params.topMargin,
                            DensityUtils.dipToPx(getContext(), 23), params.bottomMargin);
                    picLayout.setLayoutParams(params);
                }
                picLayout.setVisibility(View.VISIBLE);
                // The badge is created once and kept in picLayout's tag, so a row that is bound
                // again reuses it; three pictures show 3, and a single picture hides the badge.
                if (attachmentList.size() > 1) {
                    BadgeView badge = (BadgeView) picLayout.getTag();
                    if (badge == null) {
                        badge = new BadgeView(getContext(), picLayout);
                        picLayout.setTag(badge);
                    }
                    badge.setBadgePosition(4);
                    badge.setText(String.valueOf(attachmentList.size()));
                    badge.showTipWithMargin(2, R.drawable.bg_signrecord_picnum);
                } else {
                    BadgeView badge = (BadgeView) picLayout.getTag();
                    if (badge != null) {
                        badge.hide();
                    }
                }

                picTip = new AdapterGridLayout(picLayout);
                picTip.setGravity(Gravity.RIGHT | Gravity.CENTER);
                picTip.setVerticalSpacing(0);
                picTip.setColumnWidth((int) getResources().getDimension(R.dimen.sign_pic_singlesize));
                final AttachmentGridAdapter adapter = new AttachmentGridAdapter(getContext());
                adapter.setSpacing(12);
                adapter.setIconId(R.drawable.sign_tip_photo);
                ArrayList<StatusAttachment> list = new ArrayList<>();
                // The adapter gets only the first attachment, so one thumbnail appears whatever
                // the count; the full set travels in imageUrls.
                list.add(attachmentList.get(0));
                adapter.setAttachments(list);
                // Entries built from local sources load thumbnails locally; entries built from
                // photoIds use network thumbnails.
                if (sign.isOffLine || sign.statusAttachments != null) {
                    adapter.setUseNetworkThumb(false);
                } else {
                    adapter.setUseNetworkThumb(true);
                }
                adapter.setHideAddButton(true);
                // The load-complete listener goes only to the row whose position equals
                // highlightedPosition.
                if (position == highlightedPosition && tipClickListener != null) {
                    adapter.setListener(tipClickListener);
                }
                picTip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            // The index comes from the clicked view's tag, which must hold an
                            // Integer; a null tag would throw on unboxing.
                            int pos = (int) v.getTag();
                            // Gallery items are built at click time from the imageUrls captured
                            // during this bind.
                            ArrayList<PhotoInfo> galleryItems = toGalleryItems(imageUrls);
                            clickListener.onPicClick(CheckinItemOuterView.this, pos, galleryItems);
                        }
                    }
                });
                picTip.setAdapter(adapter);
            } else {
                picLayout.setVisibility(View.GONE);
                BadgeView badge = (BadgeView) picLayout.getTag();
                if (badge != null) {
                    badge.hide();
                }
            }
        }

        // Registered on every bind, including the no-picture branch where the icon is hidden.
        offlineIcon.setOnClickListener(this);

    }

    @NonNull
    @Override
    protected View getContentView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.mobile_checkin_item_outer, this, false);
    }

    @Override
    public void onClick(View v) {
        // Base handling runs first, so item and status taps still slide the row and report as
        // usual.
        super.onClick(v);
        if (v.getId() == offlineIcon.getId() && clickListener != null) {
            clickListener.onOfflineIconClick(this, position, sign);
            // The progress bar is shown after the listener call returns.
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void setOuterItemClickListener(OuterItemClickListener listener) {
        // The same object receives both the base item and status callbacks and the picture and
        // offline-icon callbacks here.
        clickListener = listener;
        setBaseListener(clickListener);
    }

    private ArrayList<PhotoInfo> toGalleryItems(ArrayList<ImageUrl> imageUrls) {
        ArrayList<PhotoInfo> galleryItems = new ArrayList<>();
        for (int i = 0; i < imageUrls.size(); i++) {
            PhotoInfo item = new PhotoInfo();
            // mUrl takes getThumbUrl, which bind set to the original URL.
            item.mUrl = imageUrls.get(i).getThumbUrl();
            item.mContentType = imageUrls.get(i).mContentType;
            galleryItems.add(item);
        }
        return galleryItems;
    }

    public interface OuterItemClickListener extends ItemClickListener {
        void onPicClick(CheckinItemBaseView tag, int position, ArrayList<PhotoInfo> list);

        void onOfflineIconClick(CheckinItemBaseView tag, int position, Sign sign);
    }
}
