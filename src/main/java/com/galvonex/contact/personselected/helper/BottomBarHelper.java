/*
 * Builds and drives the bottom bar of a contact picker, a confirm button plus a selected-count
 * area, and forwards their clicks to a caller-supplied callback. createView must run first because
 * it inflates the layout and caches the views. updateSelection then copies the caller's selection
 * into a private list and refreshes the bar. openSelectedList hands that same list to the
 * selected-persons screen through a shared store. updateSelection and onDestory act only while
 * TeamSettings reports the new selection style.
 */
package com.galvonex.contact.personselected.helper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.contact.commperson.CommonPersonListActivity;
import com.galvonex.contact.commperson.loader.PersonSelectData;

import java.util.ArrayList;
import java.util.List;

public class BottomBarHelper {

    /**
     * Null until createView runs. Until then updateSelection returns without doing anything.
     */
    private BottomBarViews views;//view的集合
    /**
     * Label used on the confirm button for an empty selection. updateSelection resets it to the
     * default string whenever its custom text is empty.
     */
    private String buttonText = SystemUtils.getString2(R.string.personcontactselect_default_btnText);
    /**
     * Private copy of the last selection passed to updateSelection. openSelectedList publishes
     * this list object and onDestory empties it.
     */
    private List<Person> selectedPersons = new ArrayList<>();

    /**
     * Implemented by the screen that owns the bar. If the callback is null, taps on either area do
     * nothing.
     */
    public interface BottomBarCallback{
        void onConfirmClick();
        void onCountClick();
    }

    /**
     * Inflates with no parent, so the caller must add the returned view to its own layout. Calling
     * it again replaces the cached views, and later updates reach only the newest bar.
     */
    public View createView(final BottomBarCallback callback){
        View view = LayoutInflater.from(SystemUtils.getContext())
                .inflate(R.layout.contact_select_bottom_view,null);
        views = new BottomBarViews(view);
        views.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null){
                    callback.onConfirmClick();
                }
            }
        });
        views.countRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null){
                    callback.onCountClick();
                }
            }
        });

        return view;
    }

    /**
     * With a non-empty list, for example three persons, the count reads "3" and both areas are
     * enabled. With a null or empty list the count reads "0", both areas are disabled and the
     * button shows buttonText.
     */
    public void updateSelection(List<Person> persons,boolean viewEnable,String customText){
        if(!TeamSettings.isNewContactSelectedStyle()) return;
        if(views ==  null) return;
        if(TextUtils.isEmpty(customText)){
            buttonText = SystemUtils.getString2(R.string.personcontactselect_default_btnText);
        }else{
            buttonText = customText;
        }
        // Cleared first so the list mirrors only the latest call.
        selectedPersons.clear();
        if(persons != null && persons.size() > 0){
            selectedPersons.addAll(persons);
            views.confirmButton.setEnabled(true);
            views.confirmButton.setClickable(true);
            views.countText.setText(persons.size() + "");
            views.countRoot.setEnabled(true);
        }else{
            views.confirmButton.setEnabled(false);
            views.confirmButton.setClickable(false);
            views.confirmButton.setText(buttonText);
            views.countText.setText("0");
            views.countRoot.setEnabled(false);
        }
        // Runs last so it overrides the disable from the empty branch and keeps confirm usable
        // with nothing selected.
        if(viewEnable){
            views.confirmButton.setEnabled(true);
            views.confirmButton.setClickable(true);
        }
    }

    /**
     * Opens the list in multi-select mode with request code 291, so the caller's onActivityResult
     * must handle 291. The selection travels through SelectedPersonStore rather than the intent,
     * so it is stored before the activity starts.
     */
    public void openSelectedList(Activity activity1){
        Intent intent = new Intent();
        intent.setClass(activity1, CommonPersonListActivity.class);
        intent.putExtra("intent_commonperson_list_type", 2);
        intent.putExtra("intetn_is_show_divider_listview", true);
        //是否单选
        intent.putExtra("intent_is_select_model",false);
        //已选数据
        SelectedPersonStore.getInstance().setObject(selectedPersons);
        //type 来源
        intent.putExtra("intent_from_data", new PersonSelectData());
        activity1.startActivityForResult(intent,291);
    }

    /**
     * Empties the list object that openSelectedList placed in the shared store.
     */
    public void onDestory(){
        if(TeamSettings.isNewContactSelectedStyle()){
            selectedPersons.clear();
        }
    }


    class BottomBarViews{
        public TextView confirmButton,countText;
        public RelativeLayout countRoot;

        public BottomBarViews(View view){
            confirmButton = (TextView) view.findViewById(R.id.confirm_btn);
            countText = (TextView) view.findViewById(R.id.contact_bottom_selected_tv_count);
            countRoot = (RelativeLayout) view.findViewById(R.id.contact_bottom_selected_count_root);
        }
    }



}
