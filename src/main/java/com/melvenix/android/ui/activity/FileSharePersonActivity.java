/*
 * Shows, in a grid, the people returned by a ShowAllReadUsersReq for one shared file message,
 * loading pages of PAGESIZE as the scroll view reaches its bottom. The file arrives as a
 * serializable KdFile extra; onCreate builds the views, then requests page 0. The activity's
 * persons list is the same instance the adapter holds, so addPersons grows the list that
 * onReachBottom uses to compute the next page index. LoadMoreView's state acts as the paging
 * guard: Loading blocks overlapping requests, and TheEnd stops paging after a short or failed
 * page. Tapping a person opens their profile unless the id or the open flag rules it out.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.baseview.impl.MyScrollView;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.media.PhotoHolder;
import com.dornemex.eas.eclite.message.openserver.ContactListResp;
import com.dornemex.eas.eclite.message.openserver.ShowAllReadUsersReq;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class FileSharePersonActivity extends SwipeBackActivity {

    private List<Person> persons;
    private KdFile fileInfo;
    private PersonAdapter personAdapter;
    private GridView personGrid;
    private MyScrollView scrollView;
    private LinearLayout personContainer;
    private LoadMoreView loadMoreView;
    /**
     * Used as the request page size, as the short-page threshold for the end of the list, and as
     * the divisor for the next page index.
     */
    private static int PAGESIZE = 80;
    public static String EXTRA_FILE_INFO_KEY = "fileinfokey";

    class PersonAdapter extends BaseAdapter {

        /**
         * The constructor replaces this default list with the activity's list, so both share one
         * instance.
         */
        List<Person> persons = new LinkedList<Person>();

        PersonAdapter(List<Person> persons) {
            this.persons = persons;
        }

        /**
         * Appends in arrival order and redraws the grid.
         */
        public void addPersons(List<Person> ps) {
            persons.addAll(ps);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return persons.size();
        }

        @Override
        public Object getItem(int position) {
            return persons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            ImageView photo;
            TextView nameText;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and caches the two child views only for a new row; recycled rows reuse the
            // ViewHolder stored in the tag.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent
                        .getContext());
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.fag_fileshareperson_item, null);
                holder.photo = (ImageView) convertView.findViewById(R.id.photo);
                holder.nameText = (TextView) convertView
                        .findViewById(R.id.personName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Person person = persons.get(position);
            // A null entry is drawn as a blank placeholder person rather than skipped, so grid
            // positions stay aligned with the list.
            if (person == null) {
                person = new Person();
                person.name = "";
            }
            holder.nameText.setText(person.name);
            // The photo URL passes through appendSpec with 180 before being loaded into the row's
            // ImageView.
            String url = ImageLoader.appendSpec(person.photoUrl, 180);
            ImageLoader.loadPersonImage(FileSharePersonActivity.this, url,
                    holder.photo);
            return convertView;
        }
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTitleBgColorAndStyle(R.color.fc5, false, true);
        titleBar.setSystemStatusBg(this);
        titleBar.setTopTitle(R.string.ext_104);
        titleBar.setRightBtnStatus(View.INVISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_fileshare_person);
        initTitleBar(this);
        persons = new ArrayList<Person>();
        Intent intent = getIntent();
        // The starting intent must carry extras; the file itself may be absent, in which case
        // loadPersons sends nothing.
        fileInfo = (KdFile) intent.getExtras().getSerializable(EXTRA_FILE_INFO_KEY);
        initView();
        try {
            // The first request uses page index 0.
            loadPersons(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initView() {
        personGrid = (GridView) findViewById(R.id.fileshare_persons_grid);

        scrollView = (MyScrollView) findViewById(R.id.fileshare_persons_sc);
        personContainer = (LinearLayout) findViewById(R.id
                .fileshare_persons_ll);

        loadMoreView = new LoadMoreView(this);
        personContainer.addView(loadMoreView.getView());

        scrollView.setMyScrollListener(new MyScrollView.ScrollBottomListener() {
            @Override
            public void onReachBottom(View view) {
                // Without a network the bottom event is ignored and the load state is unchanged.
                if (!SessionConfig.isNetworkAvailable()) {
                    return;
                }
                if (loadMoreView.getState() == LoadMoreView.LoadState.Loading) {
                    return;
                }
                // TheEnd is set after a short page or a failure, so no further pages are
                // requested.
                if (loadMoreView.getState() == LoadMoreView.LoadState.TheEnd) {
                    return;
                }
                try {
                    // The index is the number of full pages held plus one: with 80 people it
                    // requests 2, with 160 it requests 3.
                    loadPersons(persons.size() / PAGESIZE + 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        personAdapter = new PersonAdapter(persons);
        personGrid.setAdapter(personAdapter);
        personGrid.setOnItemClickListener(itemClickListener);
    }

    private android.widget.AdapterView.OnItemClickListener itemClickListener = new android.widget.AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                long arg3) {
            // Positions map one-to-one to list entries, since getItemId and getItem both use the
            // position.
            Person p = (Person) personAdapter.getItem(position);
            if (p != null) {
                openUserInfo(p.id, p);
            }

        }
    };

    private void openUserInfo(String id, PhotoHolder.BaseModel user) {
        // No profile is opened for a blank id, for ids starting with "XT-" or "EXT_", or for a
        // Person whose hasOpened is negative.
        if (StringUtils2.isBlank(id) || user == null || id.startsWith("XT-") || id.startsWith("EXT_") || (user instanceof Person && ((Person) user).hasOpened < 0)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, XTUserInfoFragmentNewActivity.class);
        intent.putExtra("userId", id);
        intent.putExtra("header", user);
        startActivity(intent);
        // The slide transition must follow startActivity to apply to that launch.
        this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        TrackUtils.reportSimple("contact_personinfo");
        TrackUtils.reportSimple("contact_total");
    }

    private void loadPersons(int pageIndex) throws JSONException {
        if (fileInfo != null) {
            // Loading is set before sending, so scroll-bottom events are ignored until the
            // response arrives.
            loadMoreView.setState(LoadMoreView.LoadState.Loading);
            ShowAllReadUsersReq req = new ShowAllReadUsersReq();
            req.networkId = UserPrefs.getNetworkId();
            req.threadId = fileInfo.getGroupId();
            req.fileId = fileInfo.getFileId();
            req.messageId = fileInfo.getMsgId();
            req.desc = true;
            req.pageIndex = pageIndex;
            req.pageSize = PAGESIZE;
            // The response parser is built with whether the group id is an external group.
            final ContactListResp contactList = new ContactListResp(ChatGroup.isExtGroupByGroupId(fileInfo.getGroupId()));
            NetRequestHelper.execute2(req, contactList, new ResultCallback<BaseResponse>() {
                @Override
                public void onResult(BaseResponse baseResponse) {
                    handleResult(baseResponse);
                }

                public void handleResult(BaseResponse baseResponse) {
                    if (baseResponse.isOk()) {
                        // A page shorter than PAGESIZE ends paging: 79 results set TheEnd, while
                        // 80 leave it Idle so the next bottom event loads again.
                        if (contactList.list.size() < PAGESIZE) {
                            loadMoreView.setState(LoadMoreView.LoadState.TheEnd);
                        } else {
                            loadMoreView.setState(LoadMoreView.LoadState.Idle);
                        }
                        personAdapter.addPersons(contactList.list);
                    } else {
                        // A failed page also ends paging, so the user cannot retry by scrolling.
                        loadMoreView.setState(LoadMoreView.LoadState.TheEnd);
                        ToastUtils.showShortToast(FileSharePersonActivity.this, getString(R.string.ext_103));
                    }
                }
            });
        }
    }
}
