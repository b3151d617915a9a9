package com.dornemex.eas.eclite.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Person;

import java.util.ArrayList;
import java.util.List;

/**
 * Public accounts the user has not subscribed and may subscribe (cached list, subscribe=1 and
 * canUnsubscribe=1). A tap opens PublicInfoActivity; after a subscription there the list reloads
 * and this screen answers RESULT_OK, so the subscription grid reloads too.
 */
public class AddPublicSubscriptionActivity extends SwipeBackActivity {

    private static final int REQUEST_PUBLIC_INFO = 16;

    private final List<Person> accounts = new ArrayList<>();
    private ArrayAdapter<Person> adapter;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_public_subscription);
        initTitleBar(this);

        ListView listView = (ListView) findViewById(R.id.add_subscription_list);
        emptyView = findViewById(R.id.add_subscription_empty);
        adapter = new ArrayAdapter<Person>(this, android.R.layout.simple_list_item_1, accounts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).name);
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Person person = accounts.get(position);
                Intent intent = new Intent(AddPublicSubscriptionActivity.this, PublicInfoActivity.class);
                intent.putExtra("userId", person.id);
                intent.putExtra("header", person);
                startActivityForResult(intent, REQUEST_PUBLIC_INFO);
            }
        });
        loadAccounts();
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.ext_170);
    }

    private void loadAccounts() {
        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {

            List<Person> result = null;

            @Override
            public void run(Object param) throws AbsException {
                result = Cache.getSubscribedPublicAccounts(1);
            }

            @Override
            public void success(Object param) {
                accounts.clear();
                if (result != null) {
                    accounts.addAll(result);
                }
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(accounts.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void fail(Object param, AbsException exception) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PUBLIC_INFO && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            loadAccounts();
        }
    }
}
