/*
 * Debug screen that lists a few activity classes in a RecyclerView, shows the device's Build
 * fields as text, and offers handlers for testing launcher badge counts and toggling a debug
 * preference. Each list row is a class; tapping it runs the click listener registered for that
 * class, or launches the class as an activity when no listener is registered. The badge handlers
 * raise their own counters on every call, and the preference toggle posts an event on the bus so
 * that subscribers can react.
 */
package com.galvonex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.BusProvider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

public class DebugActivity_yimin extends SwipeBackActivity {
    /**
     * Keeps rows in insertion order in data, with an optional per-class click listener in
     * listenerMap.
     */
    static class ClassListAdapter extends RecyclerView.Adapter<ClassListAdapter.ItemHolder> {
        class ItemHolder extends RecyclerView.ViewHolder {
            TextView titleText, subtitleText;

            ItemHolder(View itemView) {
                super(itemView);
                titleText = (TextView) itemView.findViewById(android.R.id.text1);
                subtitleText = (TextView) itemView.findViewById(android.R.id.text2);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getLayoutPosition indexes into data, so the row's class is looked up at
                        // click time rather than at bind time.
                        final Class<?> clazz = data.get(getLayoutPosition());
                        final View.OnClickListener listener = listenerMap.get(clazz);
                        if (listener != null) {
                            // A registered listener receives null, not the clicked view.
                            listener.onClick(null);
                        } else {
                            Context context = v.getContext();
                            // The class must be an Activity for this launch to work.
                            context.startActivity(new Intent(context, clazz));
                        }
                    }
                });
            }
        }

        List<Class<?>> data = new ArrayList<>();
        /**
         * Keyed by class, so adding the same class twice gives two rows that share whichever
         * listener was added last.
         */
        Map<Class<?>, View.OnClickListener> listenerMap = new HashMap<>();

        public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            return new ItemHolder(itemView);
        }

        public void bindItem(ItemHolder itemHolder, int position) {
            itemHolder.titleText.setText(data.get(position).getSimpleName());
            itemHolder.subtitleText.setText("hello sucker :)");
        }

        public void addClass(Class<?> clazz) {
            // A null listener means a tap starts the class as an activity.
            addEntry(clazz, null);
        }

        public void addEntry(Class<?> clazz, View.OnClickListener listener) {
            data.add(clazz);
            listenerMap.put(clazz, listener);
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }
    }

    TextView infoText;
    AppCompatActivity self = this;
    /**
     * Both counters are pre-incremented before use, so the first badge value set is 1.
     */
    int foo, badgeCount;

    /**
     * Looks up a platform badge manager class by reflection and calls setAppBadgeCount on the
     * instance returned by getInstance. Each checked reflection failure is printed and ignored,
     * and the boolean result is not used.
     */
    public void foo() {
        try {
            Class<?> cls = Class.forName("android.app.badge.AppBadgeManager");
            Object instance = cls.newInstance();
            Method m = cls.getDeclaredMethod("getInstance");
            Object badgeManager = m.invoke(instance);
            m = cls.getDeclaredMethod("setAppBadgeCount", Context.class, int.class, String[].class);
            boolean result = ((Boolean)m.invoke(badgeManager, this, ++badgeCount, null));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public void onClickTopButton(View view) {
        foo();
    }

    public void onClickTopButton2(View view) {
        // Sets the launcher badge through ShortcutBadger with the next value of foo.
        ShortcutBadger.applyCount(this, ++foo);
    }

    public void onClickX(View v) {
        // toggle no_push_group_folding
        SharedPreferences sp = this.getSharedPreferences("dev_debug_sp", Context.MODE_PRIVATE);
        // The stored value defaults to true, so the first toggle reads true and stores false.
        boolean no_push_group_folding = !sp.getBoolean("no_push_group_folding", true);
        sp.edit().putBoolean("no_push_group_folding", no_push_group_folding).apply();
        Toast.makeText(this, "new folding status = " + no_push_group_folding, Toast.LENGTH_SHORT).show();

        // Posts on the main thread so that subscribers can handle the event on the UI thread.
        BusProvider.postToMainThread(new FoldingChangedEvent());
    }

    /**
     * Carries no data; its type alone signals that the folding preference changed.
     */
    public static class FoldingChangedEvent {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_debug_yimin);
        this.infoText = (TextView) this.findViewById(R.id.tv);

        RecyclerView recyclerView = (RecyclerView) this.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        ClassListAdapter adapter1 = new ClassListAdapter();
        recyclerView.setAdapter(adapter1);
        adapter1.addClass(DesktopLoginStatusActivity.class);
        adapter1.addClass(DebugMeFragmentActivity_yimin.class);
        adapter1.addClass(SelectLocationActivityV2.class);
        // The classes are added after setAdapter, so the adapter must be told that its data
        // changed.
        adapter1.notifyDataSetChanged();

        String manufacturer = Build.MANUFACTURER;
        String board = Build.BOARD;
        String brand = Build.BRAND;
        String device = Build.DEVICE;
        String hardware = Build.HARDWARE;
        String model = Build.MODEL;
        String product = Build.PRODUCT;
        // Locale.US keeps the formatting independent of the device locale.
        String info = String.format(Locale.US,
                "manu=%s, board=%s, brand=%s, device=%s, hardware=%s, model=%s, product=%s",
                manufacturer, board, brand, device, hardware, model, product);
        infoText.setText(info);
    }
}
