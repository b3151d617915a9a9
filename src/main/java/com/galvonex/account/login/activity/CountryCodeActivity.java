/*
 * Shows a searchable, alphabet-indexed list of CodeNameItem country codes backed by
 * CountryCodePresenter. onCreate builds the views and listeners, then attaches the presenter and
 * asks it to load the codes. The presenter answers through showRecentAccounts or showAllAccounts,
 * and each of them replaces the adapter's items. Search input is debounced on the main thread
 * before filterCountries runs, a touch on the A–Z strip scrolls to the presenter's position for a
 * letter, and tapping a row hands the item to selectCountry.
 */
package com.galvonex.account.login.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.hqy.yzj.R;
import com.melvenix.android.base.BasePresenter;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.adapter.CountryCodeAdapter;
import com.melvenix.android.util.ActivityUtils;
import com.dornemex.eas.eclite.model.CodeNameItem;
import com.galvonex.account.login.contract.LoginContract;
import com.galvonex.account.login.presenter.CountryCodePresenter;

import java.util.List;

public class CountryCodeActivity extends MelveNixFragmentActivity implements LoginContract.CountryCodeView {

    /**
     * The string has 27 characters: index 0 is '#' and 1–26 are A–Z, which matches the 0–26 range
     * the touch handler clamps to.
     */
    private final String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private EditText searchEditText;
    private ImageView alphabetIndexView;
    private ListView listView;
    private CountryCodeAdapter adapter;
    private ImageView clearButton;
    private CountryCodePresenter presenter;
    private View searchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login_country_code);
        initTitleBar(this);
        initViews();
        bindListeners();
        // The listeners only reach presenter inside callbacks, so they can be bound before it
        // exists.
        presenter = new CountryCodePresenter();
        presenter.setView(this);
        presenter.loadCountryCodes(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released after the activity's own teardown.
        presenter.onDestroy();
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.account_6);
        titleBar.setRightBtnStatus(View.INVISIBLE);
    }

    /**
     * handler runs on the main looper and holds at most one pending filter. runnable reads the
     * trimmed search text when it runs, not when it is posted, and skips the call if presenter or
     * the box is missing.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (presenter != null && searchEditText != null)
                presenter.filterCountries(searchEditText.getText().toString().trim());
        }
    };

    protected void initViews() {
        listView = (ListView) findViewById(R.id.invite_local_contact_listview);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        alphabetIndexView = (ImageView) findViewById(R.id.invite_local_contact_alphabet);
        searchEditText = (EditText) findViewById(R.id.txtSearchedit);
        searchEditText.setHint(R.string.invite_colleague_hint_searchbox);
        clearButton = (ImageView) findViewById(R.id.search_header_clear);
        searchButton = findViewById(R.id.searchBtn);
        searchButton.setVisibility(View.GONE);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the box holds text.
                String searchEditTextString = searchEditText.getText().toString();
                if (searchEditTextString != null && searchEditTextString.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any pending run is removed before reposting, so only the last edit within 350 ms
                // triggers a filter. For example, typing "ch" quickly gives one call with "ch".
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 350);
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This goes through the TextWatcher, which hides the button and schedules a filter
                // with the emptied text.
                searchEditText.setText("");
            }
        });

        adapter = new CountryCodeAdapter(CountryCodeActivity.this);
        listView.setAdapter(adapter);
    }

    protected void bindListeners() {
        alphabetIndexView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float height = alphabetIndexView.getHeight();
                // 0.037037037 is 1/27, so dividing by it multiplies the touch's share of the strip
                // height by 27. On a 540 px strip, y = 110 gives 110/540 × 27 = 5.5, which
                // truncates to 5, the letter 'E'. Touches above or below the strip clamp to '#' or
                // 'Z'.
                int index = (int) ((event.getY() / height) / 0.037037037F);// 将触碰的位置转换为0~26的索引
                if (index < 0)
                    index = 0;
                else if (index > 26)
                    index = 26;
                String key = String.valueOf(alphabet.charAt(index));
                // The position is looked up on every event, including release, though only DOWN
                // and MOVE use it.
                int position = presenter.getPositionForLetter(key);
                switch (event.getAction()) {
                    // ACTION_DOWN has no break: it highlights the strip and hides the keyboard,
                    // then falls into ACTION_MOVE, so the first touch also scrolls.
                    case MotionEvent.ACTION_DOWN:
                        alphabetIndexView.setImageResource(R.drawable.a_z_click);
                        ActivityUtils.hideKeyboard(CountryCodeActivity.this);
                    case MotionEvent.ACTION_MOVE:
                        listView.setSelection(position);
                        break;

                    // Release or any other action only restores the normal strip image, with no
                    // scrolling.
                    case MotionEvent.ACTION_UP:
                    default:
                        alphabetIndexView.setImageResource(R.drawable.a_z);
                        break;
                }
                // Every event is consumed, so the MOVE and UP events that follow keep arriving at
                // this listener.
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's current item list, which the presenter may
                // have replaced.
                CodeNameItem item = adapter.getItem(position);
                presenter.selectCountry(CountryCodeActivity.this, item);
            }
        });
    }

    @Override
    public void onResult(BasePresenter presenter) {
        handleBaseBean(presenter);
    }

    public void handleBaseBean(BasePresenter base) {

    }

    @Override
    public void showRecentAccounts(List<CodeNameItem> items) {
        // Each call replaces the whole list rather than appending.
        adapter.setItems(items);
    }

    @Override
    public void showAllAccounts(List<CodeNameItem> items) {
        adapter.setItems(items);
    }
}
