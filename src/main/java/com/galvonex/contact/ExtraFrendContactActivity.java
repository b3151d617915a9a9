/*
 * Lets the user pick one external contact from the rows of the provider's outPersonUri whose
 * extstatus is 1. A CursorLoader reads those rows, ordered by sort letter then pinyin, into a
 * sectioned ContactMemberAdapter, and each finished load asks the PersonContactPresenter for the
 * section letters that feed the fast-scroll index. Typing in the header search box runs the
 * adapter's filter, whose query provider re-queries the same rows narrowed by a substring match.
 * Tapping a row finishes the screen with RESULT_OK and that person in a one-element list, while
 * the title-bar back button leaves without a result. The setup steps in onCreate must keep their
 * order, because later steps use the views and adapter built by earlier ones.
 */
package com.galvonex.contact;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import android.content.CursorLoader;
import com.melvenix.android.dao.MelvenixProvider;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view2.IndexableListView;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.contact.view.PersonListView;
import com.galvonex.contact.adapter.ContactMemberAdapter;
import com.galvonex.contact.invite.PersonContactPresenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 外部人员通讯录界面
 */
public class ExtraFrendContactActivity extends SwipeBackActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks, PersonListView {
   
    /**
     * Fast-scroll list whose first row is mHeaderLayout and whose footer is emptyLayout, so
     * adapter positions are list positions minus the header count.
     */
    IndexableListView listView;
    
    /**
     * Footer that stays hidden until showSearchResults receives a final, empty result.
     */
    LinearLayout emptyLayout;
    
    TextView inviteButton;
    
    ContactMemberAdapter adapter;
    
    LinearLayout outsideFriendsLayout;
    TextView searchButton;
    ImageView searchClear;
    EditText searchEdit;

    /**
     * Handed to the adapter at creation; showSearchResults clears and refills this same list
     * object instead of assigning a new one.
     */
    List<Person> contacts;
    
    PersonContactPresenter presenter;
    
    /**
     * Holds the three LIKE patterns of the latest filter query; only runQuery writes or reads it.
     */
    String[] selectionArgs;

    private RelativeLayout bottomLayout;

	LinearLayout mHeaderLayout;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cloudhub_contact_main);

        // Order matters: initListView sets listView, which the header and footer are added to; the
        // header supplies searchEdit for initSearchListener; and both are added before initAdapter
        // calls setAdapter, as older ListView versions require.
        initTitleBar(this);
        initListView();
        initHeaderView();
        initFooterView();
        initAdapter();
        initSearchListener();
        initPresenter();
        // Started last, so onCreateLoader and the load callbacks find the adapter and presenter
        // already built; id 0 is the only loader id used here.
        getLoaderManager().initLoader(0, null, this);
    }
    
    /**
     * Returns the chosen people under goto_extrafriend_contact_result with RESULT_OK and closes
     * the screen; a null list leaves the screen open with no result set.
     */
    private void finishWithResult(List<Person> selectContacts) {
        if(selectContacts != null) {
            Intent intent = new Intent();
            intent.putExtra("goto_extrafriend_contact_result", (Serializable) selectContacts);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
    private void initAdapter() {
        contacts = new ArrayList<Person>();
        adapter = new ContactMemberAdapter(this, contacts,null,null);
        adapter.setShowSection(true);
        adapter.setShowExtFlag(true);
        listView.setAdapter(adapter);
        adapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence query) {
                Cursor c = null;
                // Wraps the text in % so it matches anywhere: typing li binds %li% to all three
                // placeholders and hits rows whose name, defaultPhone or pinyin contains li, while
                // an empty string gives %%, which matches any non-null value.
                selectionArgs = new String[] {
                        "%" + query.toString() + "%", "%" + query.toString() + "%",
                        "%" + query.toString() + "%", };
                try {
                    // Same extstatus = 1 rows and sort order as onCreateLoader, so filtered
                    // results keep the unfiltered ordering.
                    c = getContentResolver().query(
                            MelvenixProvider.outPersonUri,
                            null,
                            "extstatus is not null and extstatus = 1 and (name like ? or defaultPhone like ? or pinyin like ?)",
                            selectionArgs, "sortLetterSort ASC,pinyin ASC");
                    return c;
                } catch (Exception e) {
                    return null;
                }
            };
        });
    }
    
    private void initSearchListener() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown only while the box holds text.
                String name = searchEdit.getText().toString();
                if(name != null && name.length() > 0) {
                    searchClear.setVisibility(View.VISIBLE);
                } else {
                    searchClear.setVisibility(View.GONE);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed so leading or trailing spaces never become part of the LIKE pattern.
                String name = s.toString().trim();
                if(adapter != null) {
                	adapter.getFilter().filter(name);
                }
            }
        });
    }
    
    private void initPresenter() {
        // Built with mode 1; this activity, implementing PersonListView, is set as its view.
        presenter = new PersonContactPresenter(this, 1);
        presenter.setView(this);
    }

    private void initListView() {
        listView = (IndexableListView) findViewById(R.id.lv_cloudhub_all);
        bottomLayout = (RelativeLayout) findViewById(R.id.person_select_bottom_layout);
        // This screen picks a single person, so the selection bar and its selected-persons list
        // are hidden.
        bottomLayout.setVisibility(View.GONE);
        findViewById(R.id.bottom_select_persons).setVisibility(View.GONE);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setFastScrollEnabled(true);
        // Any touch on the list hides the soft keyboard; returning false lets the list still
        // scroll and handle clicks.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ActivityUtils.hideKeyboard(ExtraFrendContactActivity.this);
                return false;
            }
        });
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on the search header do nothing.
                if(view == mHeaderLayout){
                    return;
                }
                //头部
                int count = listView.getHeaderViewsCount();
                // Positions include header rows: with one header, list position 3 is adapter item
                // 2, and a negative offset means a header row, which is ignored.
                if(position - count >= 0){
                    Person model = (Person) adapter.getItem(position - count);
                    if(model != null) {
                        List<Person> selectPersons = new ArrayList<Person>();
                        selectPersons.add(model);
                        finishWithResult(selectPersons);
                    }
                }
            }
        });
    }
    
    /**
     * 头部listveiw里面填充点击外部的view
     */
    private void initHeaderView() {
    	// Inflated without a parent so it can be added as a list header; it carries the search box
    	// and the clear icon.
    	mHeaderLayout = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cloudhub_contact_headerview, null);
        outsideFriendsLayout = (LinearLayout) mHeaderLayout.findViewById(R.id.ll_to_outside_friends);
        searchButton = (TextView) mHeaderLayout.findViewById(R.id.searchBtn);
        // Only the search box and clear icon of this header are used here, so the search button
        // and the outside-friends entry are hidden.
        searchButton.setVisibility(View.GONE);
        outsideFriendsLayout.setVisibility(View.GONE);
        searchEdit = (EditText) mHeaderLayout.findViewById(R.id.txtSearchedit);
        searchClear = (ImageView) mHeaderLayout.findViewById(R.id.search_header_clear);
        listView.addHeaderView(mHeaderLayout);
        // 设置点击去外部好友的事件
        outsideFriendsLayout.setOnClickListener(this);
        // 设置清空
        searchClear.setOnClickListener(this);
    }

    private void initFooterView() {
        // Footer holding the invite button; it is added hidden and shown only by
        // showSearchResults.
        emptyLayout = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.fag_invite_local_contact_search_null, null);
        inviteButton = (TextView) emptyLayout.findViewById(R.id.invite_local_contact_search_null_btn_invite);
        inviteButton.setText(getString(R.string.contact_extfriend_add_rightnow));
        inviteButton.setOnClickListener(this);
        listView.addFooterView(emptyLayout);
        emptyLayout.setVisibility(View.GONE);
    }
    
    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.outside_friends);
        titleBar.setRightBtnStatus(View.INVISIBLE);
        // Closes the screen without setResult, so the caller gets RESULT_CANCELED.
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    @Override
    public void hideLoading() {
        // Dismisses the shared loading dialog only if it is showing, so repeated calls do nothing
        // extra.
        if(LoadingDialogHelper.getInstance().isShowing()){
            LoadingDialogHelper.getInstance().dismissDialog();
        }
    }
    
    @Override
    public void notifyPersonsChanged() {
        // Shows the shared loading dialog with the add-friend text; hideLoading closes it.
        LoadingDialogHelper.getInstance().showDialog(ExtraFrendContactActivity.this, getString(R.string.contact_extfriend_add_rightnow));
    }
    
    @Override
    public void setRefreshEnabled(boolean enable) {
        
    }
    
    @Override
    public void showSearchResults(List<Person> persons, boolean isLast) {
        // A non-empty result replaces the list contents and hides the empty footer.
        if ((persons != null) && (persons.size() > 0)) {
            emptyLayout.setVisibility(View.GONE);
            if(contacts != null) {
                contacts.clear();
                contacts.addAll(persons);
            }
        } else {
            // An empty result clears the list and shows the empty footer only when isLast is set;
            // an empty non-final page leaves the current rows in place.
            if(isLast && contacts != null) {
                contacts.clear();
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public void showOutsideFriendText(String sections) {
        // Null or empty section text is ignored; otherwise the adapter takes the letters, and the
        // fast-scroll index gets the adapter's resulting sections array.
        if (!TextUtils.isEmpty(sections)) {
            adapter.setSectionLetters(sections);
            // The index step is skipped when the list has no scroller.
            if(listView.getmScroller() != null) {
            	listView.getmScroller().setSections((String[]) adapter.getSections());
            }
            adapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void showCachedPersons(List<Person> persons) {
        
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_header_clear:
                // Clearing the text fires afterTextChanged, which refilters with an empty string,
                // the widest filter.
                searchEdit.setText("");
                break;
            case R.id.invite_local_contact_search_null_btn_invite:
                // Passes the search box itself to the presenter's invite permission check.
                presenter.checkInvitePermission(searchEdit);
                break;
            default:
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Unfiltered query over the extstatus 1 rows, sorted like the filter query in initAdapter;
        // the id and args are ignored.
        String selection = "extstatus is not null and extstatus = 1";
        return new CursorLoader(this, MelvenixProvider.outPersonUri, null, selection, null,
                "sortLetterSort ASC,pinyin ASC");
    }
    
    @Override
    public void onLoadFinished(Loader loader, Object cursor) {
        // The raw LoaderCallbacks type forces this cast; the CursorLoader from onCreateLoader
        // delivers a Cursor.
        onCursorLoaded(loader, (Cursor)cursor);
    }
    
    @Override
    public void onLoaderReset(Loader loader) {
        // The loader is about to drop its cursor, so the adapter is detached from it.
        adapter.changeCursor(null);
    }
    
    public void onCursorLoaded(Loader<Cursor> loader, Cursor c) {
        // Each finished load swaps in the new cursor first, then asks the presenter for section
        // letters, so the index is refreshed after every load.
        adapter.changeCursor(c);
        if (presenter != null) {
            presenter.loadOutsideFriendText();
        }
    }
}
