/*
 * Binds a PersonDetailHolder to the header of an external person's profile: avatar, name, job
 * title, department, company with an optional authentication mark, a status icon and a gender
 * icon. Each text field is hidden when its value is null or blank, and the divider between job
 * title and department shows only when both are present. Tapping the avatar opens a full-screen
 * preview in MultiImagesFrameActivity with the original photo or, when there is none, the default
 * avatar drawable. The context is cast to Activity when the preview starts, so it must be an
 * Activity.
 */
package com.galvonex.contact.xtuserinfo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrirex.imagechoose.util.ImageUri.Kind;
import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.dornemex.eas.eclite.model.Person;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.contact.xtuserinfo.model.PersonDetailHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import ru.truba.touchgallery.model.PicInfo;

public class ExtPersonHeaderAdapter extends me.drakeet.multitype.ItemViewBinder<Object, RecyclerView.ViewHolder> {

    private Context context;

    public ExtPersonHeaderAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // Items arrive as Object, so this binder must only be registered for PersonDetailHolder
        // items with holders made by createViewHolder, or the casts throw ClassCastException.
        bindItem((HeaderViewHolder) holder, (PersonDetailHolder) item);
    }

    protected void bindItem(@NonNull final HeaderViewHolder holder, @NonNull final PersonDetailHolder personItem) {
        final Person item = personItem.getPersonDetail();
        // When getPersonDetail returns null nothing in the holder is updated and no tap listener
        // is set, so a recycled view keeps whatever the previous bind put there.
        if (item != null) {
            // The stored photoUrl is turned into an avatar-sized URL for this thumbnail, while the
            // tap preview below uses BitmapUtils.toOriginalUrl on the same value;
            // common_img_people is the placeholder drawable.
            String photoResUrl = BitmapUtils.toAvatarUrl(item.photoUrl);
            ImageLoader.loadCroppedImage(MelvenixApplication.getContext(), photoResUrl,
                    holder.photoImage, R.drawable.common_img_people, false,
                    item.workStatus, 12, 20, 35);

            if (!StringUtils2.isNullOrBlank(item.name)) {
                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText(item.name);
            } else {
                holder.nameText.setVisibility(View.GONE);
            }
            if (!StringUtils2.isNullOrBlank(item.jobTitle)) {
                holder.jobTitleText.setVisibility(View.VISIBLE);
                holder.jobTitleText.setText(item.jobTitle);
            } else {
                holder.jobTitleText.setVisibility(View.GONE);
            }
            if (!StringUtils2.isNullOrBlank(item.department)) {
                holder.departmentText.setVisibility(View.VISIBLE);
                holder.departmentText.setText(item.department);
            } else {
                holder.departmentText.setVisibility(View.GONE);
            }
            // The divider sits between the two fields, so it needs both: department "Sales" with a
            // blank job title hides it, and both filled shows it.
            if (!StringUtils2.isNullOrBlank(item.department) && !StringUtils2.isNullOrBlank(item.jobTitle)) {
                holder.jobDivider.setVisibility(View.VISIBLE);
            } else {
                holder.jobDivider.setVisibility(View.GONE);
            }

            // The company line is always visible; a blank company_name falls back to a fixed
            // string resource instead of hiding the line.
            holder.companyText.setVisibility(View.VISIBLE);
            if (!StringUtils2.isNullOrBlank(item.company_name)) {
                holder.companyText.setText(item.company_name);
                // The mark is hidden first so it appears only when this person's company JSON says
                // so.
                holder.authMark.setVisibility(View.GONE);
                if (!StringUtils2.isNullOrBlank(item.company)) {
                    try {
                        // item.company holds a JSON object string: {"isAuth":true} shows the mark,
                        // while {} or {"isAuth":false} keeps it hidden. A string that fails to
                        // parse is printed and also leaves the mark hidden.
                        JSONObject jsonObj = new JSONObject(item.company);
                        if (jsonObj != null && jsonObj.optBoolean("isAuth", false)) {
                            holder.authMark.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                holder.companyText.setText(R.string.xtuserinfo_extperson_header_unopen);
            }

            // People who are not external friends get the grey tips drawable; external friends get
            // contact_tip_wai_label.
            if (!item.isExtFriend()) {
                holder.statusIcon.setBackgroundResource(R.drawable.extfriend_tips_grey);
            } else {
                holder.statusIcon.setBackgroundResource(R.drawable.contact_tip_wai_label);
            }
            setGenderIcon(item.gender, holder);
            // The listener re-reads the person at tap time from the captured holder item, so the
            // preview shows the data bound to this row.
            holder.photoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (personItem != null) {
                        Person personDetail = personItem.getPersonDetail();
                        // With no detail or a blank photoUrl, the default avatar's resource id is
                        // turned into a string and wrapped with Kind.DRAWABLE. The preview thus
                        // receives a drawable reference instead of a network URL, and the method
                        // returns before the URL path runs.
                        if (personDetail == null || StringUtils2.isNullOrBlank(personDetail.photoUrl)) {
                            openImagePreview(Kind.DRAWABLE.wrap(String.valueOf(R.drawable.common_img_people)));
                            return;
                        }
                        openImagePreview(BitmapUtils.toOriginalUrl(personDetail.photoUrl));
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @NonNull
    protected HeaderViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.xt_user_info_extperson_header, parent, false);
        return new HeaderViewHolder(view);
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView departmentText;
        TextView jobTitleText;
        TextView companyText;
        ImageView statusIcon;
        ImageView genderIcon;
        ImageView photoImage;
        ImageView authMark;
        View jobDivider;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_extheader_name);
            departmentText = (TextView) itemView.findViewById(R.id.tv_extheader_department);
            jobTitleText = (TextView) itemView.findViewById(R.id.tv_extheader_jobtitle);
            companyText = (TextView) itemView.findViewById(R.id.tv_extheader_company);
            statusIcon = (ImageView) itemView.findViewById(R.id.iv_extheader_status);
            genderIcon = (ImageView) itemView.findViewById(R.id.iv_extheader_gender);
            photoImage = (ImageView) itemView.findViewById(R.id.iv_extheader_photo);
            authMark = (ImageView) itemView.findViewById(R.id.iv_auth_mark);
            jobDivider = itemView.findViewById(R.id.divider_jobtitle_dept);
        }
    }

    /**
     * Gender values 0 and 1 both show the male tip and 2 shows the female tip. Any other value
     * changes neither visibility nor background, so the icon stays as the layout or an earlier
     * bind left it.
     */
    private void setGenderIcon(int gender, @NonNull HeaderViewHolder holder) {
        switch (gender) {
            case 0:
                holder.genderIcon.setVisibility(View.VISIBLE);
                holder.genderIcon.setBackgroundResource(R.drawable.profile_tip_male);
                break;
            case 1:
                holder.genderIcon.setVisibility(View.VISIBLE);
                holder.genderIcon.setBackgroundResource(R.drawable.profile_tip_male);
                break;
            case 2:
                holder.genderIcon.setVisibility(View.VISIBLE);
                holder.genderIcon.setBackgroundResource(R.drawable.profile_tip_female);
                break;
        }
    }

    /**
     * 打开大图预览
     */
    private void openImagePreview(String defaultImage) {
        // The preview takes a list of pictures; here it always holds one PicInfo whose
        // original_pic is the given URL or drawable reference, with content type image/jpg.
        List<PicInfo> picInfos = new ArrayList<>(1);
        PicInfo picInfo = new PicInfo();
        picInfo.original_pic = defaultImage;
        picInfo.contentType = "image/jpg";
        picInfos.add(picInfo);

        Intent intent = new Intent(context, MultiImagesFrameActivity.class);
        // Position 0 selects the single picture in the list. The cast to ArrayList lets the list
        // be passed as a Serializable extra, since List itself is not Serializable; the list was
        // created as an ArrayList above, so the cast holds.
        intent.putExtra("click_positon", 0);
        intent.putExtra("pictures", (ArrayList<PicInfo>) picInfos);
        intent.putExtra("extra_buttons", false);
        intent.putExtra("extra_index", false);
        intent.putExtra("intent_is_from_userinfo", true);

        ((Activity) context).startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.head_in, -1);
    }
}
