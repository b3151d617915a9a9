/*
 * Renders a chat message that shares a person's card. bind parses the AppLinkMessage, routes taps
 * on the card to the listener, and fills the avatar, name, up to three info lines and the footer
 * through bindPerson. The person is looked up locally by extUserId. When no local person is found,
 * or it is the current user with no company name, the message's own title, content and thumbnail
 * are shown first, and a request through RxUtils fetches the person, stores it and rebinds. The
 * message kept as the card's view tag carries the message to the click handler and also lets the
 * fetched result detect that the holder now shows another message.
 */
package com.galvonex.im.chat.adapter.card;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.image.ImageLoader;
import com.dornemex.eas.eclite.message.openserver.GetExtPersonsByExtIdsReq;
import com.dornemex.eas.eclite.message.openserver.GetExtPersonsResp;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.galvonex.im.chat.adapter.base.BaseViewHolder;
import com.galvonex.im.chat.adapter.listener.BusinessCardListeners;
import com.galvonex.im.chat.message.TouchForwardHelper;
import com.galvonex.im.chat.appmsg.AppLinkMessage;
import com.galvonex.utils.RxUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class BusinessCardHolder extends BaseViewHolder {

    private Activity mAct;

    private View businessView;
    private ImageView mIconView;
    private TextView nameView;
    /**
     * Holds the job, department and company views in that order, but bindPerson fills them from
     * the front with only the values that pass validation, so a view's position does not fix which
     * field it shows.
     */
    List<TextView> infoViews = new ArrayList<>();
    private TextView footerView;
    private BusinessCardListeners.BusinessCardListener listener;

    public BusinessCardHolder(Activity activity, View itemView, BusinessCardListeners.BusinessCardListener listener) {
        super(itemView);
        this.mAct = activity;
        this.listener = listener;
        init(itemView);
    }

    private void init(View v) {
        businessView = v.findViewById(R.id.business_view);
        mIconView = v.findViewById(R.id.person_icon);
        nameView = v.findViewById(R.id.person_name);
        footerView = v.findViewById(R.id.chatting_share_footer_text);
        infoViews.add((TextView) v.findViewById(R.id.person_job));
        infoViews.add((TextView) v.findViewById(R.id.person_dept));
        infoViews.add((TextView) v.findViewById(R.id.person_company));
    }

    private void bindPerson(Person person, AppLinkMessage appLinkMsg) {
        if (person != null) {
            ImageLoader.loadPersonImageWithPlaceholder(mAct, person.photoUrl, mIconView, R.drawable.common_img_people);
            //名字
            setTextOrEmpty(nameView, person.name);
            //职位，组织，组织
            for (TextView tv : infoViews) {
                tv.setText("");
            }

            // Valid values are packed front to back. For example, with an empty job, department
            // "D" and company "C", the first view shows "D", the second "C" and the third stays
            // blank. The list never has more than three entries, so get(i) stays within infoViews.
            List<String> infoList = new ArrayList<>();
            if (!TextUtils.isEmpty(person.jobTitle) && isValidText(person.jobTitle)) {
                infoList.add(person.jobTitle);
            }
            if (!TextUtils.isEmpty(person.department) && isValidText(person.department)) {
                infoList.add(person.department);
            }
            if (!TextUtils.isEmpty(person.company_name) && isValidText(person.company_name)) {
                infoList.add(person.company_name);
            }
            for (int i = 0; i < infoList.size(); i++) {
                setTextOrEmpty(infoViews.get(i), infoList.get(i));
            }
            footerView.setText(R.string.bussiness_share_footer);
        }
    }

    private void setTextOrEmpty(TextView textView, String text) {
        if (isValidText(text))
            textView.setText(text);
        else
            textView.setText("");
    }

    /**
     * Rejects null, empty and the literal text "null", so a field holding the word "null" displays
     * as blank rather than as that word.
     */
    private boolean isValidText(String text) {
        return !TextUtils.isEmpty(text) && !TextUtils.equals(text, "null");
    }

    /**
     * Returns early on a null message or an empty extUserId, leaving the views, tag and listeners
     * from the previous bind in place.
     */
    public void bind(AppLinkMessage appLinkMsg) {
        if (appLinkMsg == null)
            return;
        // Must run before extUserId, title, content and thumbUrl are read, since every branch
        // below depends on them.
        appLinkMsg.parseParam();
        if (TextUtils.isEmpty(appLinkMsg.extUserId)) {
            return;
        }
        // The tag must be set before the request starts: the result callback compares against it
        // to drop stale results, and the click handler reads the message from it.
        businessView.setTag(appLinkMsg);
        businessView.setOnTouchListener(TouchForwardHelper.TOUCH_LISTENER);
        businessView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    AppLinkMessage msg = (AppLinkMessage) v.getTag();
                    listener.onClick(msg);
                }
            }
        });

        // The server is asked when no stored person exists, or when the stored person is the
        // current user and has no company name; in every other case the stored person is shown
        // directly.
        Person person = PersonDataHelper.getInstance().getByPersonId(appLinkMsg.extUserId);
        if (person == null ||
                (CurrentUser.get().isCurrentMe(appLinkMsg.extUserId)
                        && TextUtils.isEmpty(person.company_name))) {
            // show the data carried by the message first, then load the person from the server
            Person personR = new Person();
            // Maps title to name, content to department and thumbUrl to photo. With no job title,
            // the message content lands in the first info view.
            personR.name = appLinkMsg.title;
            personR.department = appLinkMsg.content;
            personR.photoUrl = appLinkMsg.thumbUrl;
            bindPerson(personR, appLinkMsg);

            RxUtils.subscribe(new ObservableOnSubscribe<Person>() {
                @Override
                public void subscribe(ObservableEmitter<Person> emitter) throws Exception {
                    GetExtPersonsResp resp = new GetExtPersonsResp();
                    GetExtPersonsByExtIdsReq req = new GetExtPersonsByExtIdsReq();
                    req.getCrm = true;
                    JSONArray contentJson = new JSONArray();
                    // extids is sent as a JSON array string holding the single id.
                    contentJson.put(appLinkMsg.extUserId);
                    req.extids = contentJson.toString();
                    NetworkSender.send(req, resp);
                    // Only the first returned user is used. On a failed or empty response the
                    // observable completes without emitting, so the fallback built from the
                    // message stays on screen.
                    if (resp.isOk() && resp.users != null && !resp.users.isEmpty()) {
                        Person p = resp.users.get(0).parserToPerson(null);
                        if (p != null) {
                            // Saving the person lets a later bind find it locally and skip the
                            // request, except in the current-user case where the company name is
                            // still empty.
                            PersonDataHelper.getInstance().saveDetail(p, true);
                            emitter.onNext(p);
                            emitter.onComplete();
                            return;
                        }
                    }
                    emitter.onComplete();
                }
            }, new Consumer<Person>() {
                @Override
                public void accept(Person person) throws Exception {
                    // Reference comparison: if the view has since been tagged with a different
                    // message, the holder was rebound, and applying this person would overwrite
                    // the newer row.
                    if (businessView.getTag() != appLinkMsg) {
                        return;
                    }
                    bindPerson(person, appLinkMsg);
                }
            });
        } else {
            bindPerson(person, appLinkMsg);
        }
    }

}
