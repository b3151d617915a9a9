/*
 * Shows contact search results as selectable rows with a check icon, a section title for internal
 * and external people, keyword highlighting, and a "more" footer after a truncated search group.
 * Items must be SearchResult objects; bindView casts each one and passes it to bindContact, which
 * looks at the neighbouring rows to decide titles and footers. The check icon comes from
 * checkedIds, plus selectedIds in multi-select mode or disabledIds in single mode. Those
 * preselected or disabled rows swallow clicks, and other clicks go to the listener. appendContacts
 * sorts after adding, and the neighbour-based titles depend on that order.
 */
package com.dornemex.eas.eclite.common.adapter;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.domain.SearchResult;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.ListUtils;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.CommonListItemView;
import com.galvonex.ui.common.IndexListItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactSelectAdapter extends BaseListAdapter {
    /**
     * Held as passed and read on every bind, so it must be non-null; a row shows as checked when
     * person.id is in it.
     */
    List<String> checkedIds;
    /**
     * Must be set before an internal person with a job title is bound, since contains is called on
     * it.
     */
    private String keyword;
    ContactSelectListener listener;
    List<String> disabledIds;
    public boolean multiSelect = false;
    /**
     * Filled only by addSelectedIds in multi-select mode; these rows show the disabled icon and
     * ignore clicks.
     */
    private List<String> selectedIds = new ArrayList<String>();

    public interface ContactSelectListener {
        public void onContactClick(String id, Person person, int type, boolean isExt, int idx);
        public void onMoreClick(int searchType);
    }

    public ContactSelectAdapter(Context context, List<String> _checkedIds, ContactSelectListener listener) {
        super(context, R.layout.fag_xtperson_contacts_select_item);

        checkedIds = _checkedIds;
        this.listener = listener;
    }
    
    /**
     * With isFresh false the footer is shown, and with true it is hidden. The footer is reused if
     * it is already the layout's last child; otherwise it is inflated and appended, so a recycled
     * row keeps at most one.
     */
    private void bindFooter(LinearLayout itemLayout, final SearchResult contact, boolean isFresh, @StringRes int tipRes){
        if(!isFresh){
            View view = itemLayout.getChildAt(itemLayout.getChildCount() - 1);
            if(view.getId() == R.id.common_item_footer_more){
                TextView tips = (TextView)view.findViewById(R.id.common_item_footer_more_tips);
                tips.setText(tipRes);
                view.setVisibility(View.VISIBLE);
                view.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        onFooterClick(contact);
                    }
                });
            }else{
                view = LayoutInflater.from(context).inflate(R.layout.fag_common_item_footer_more, null);
                TextView tips = (TextView)view.findViewById(R.id.common_item_footer_more_tips);
                tips.setText(tipRes);
                itemLayout.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        onFooterClick(contact);
                    }
                });
            }
        }else{
            // Only hides the last child if it is the footer, so rows that never had one are
            // untouched.
            View view = itemLayout.getChildAt(itemLayout.getChildCount() - 1);
            if(view.getId() == R.id.common_item_footer_more){
                view.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Passes the group's searchType so the listener can load more results of that kind.
     */
    private void onFooterClick(SearchResult contact) {
        if(contact != null){
            listener.onMoreClick(contact.searchType);
        }
    }

    protected void bindContact(final SearchResult contact, View view, int position) {
        // Rows without a result or person return early, and a recycled view keeps its previous
        // content.
        if (contact == null)
            return;
        if(contact.person == null){
            return;
        }

        SearchResult preContact = null;
        if (position > 0) {
            // The previous and next rows drive the title and footer decisions below.
            preContact = getContact(position - 1);
        }

        SearchResult nextContact = null;
        if (position < getCount() - 1) {
            nextContact = getContact(position + 1);
        }
        
        // The ViewHolder is cached in the view's tag, so the findViewById lookups run once per
        // inflated view.
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        if(viewHolder == null){
            viewHolder = new ViewHolder();
            viewHolder.listItem = (CommonListItem)view.findViewById(R.id.common_list_item);
            viewHolder.contactHolder = viewHolder.listItem.getContactInfoHolder();
            viewHolder.titleItem = (CommonListItem)view.findViewById(R.id.title_item);
            viewHolder.titleHolder = viewHolder.titleItem.getSmallTitleHolder();
            viewHolder.divider = view.findViewById(R.id.title_divideline);
            viewHolder.itemRoot = (LinearLayout)view.findViewById(R.id.item_root);
            view.setTag(viewHolder);
        }
        
        // Reset on every bind because recycled views keep their old visibility; only the
        // internal-to-external title shows it.
        viewHolder.divider.setVisibility(View.GONE);
        
        // The first row always gets a title. Later, a title shows only where an internal person is
        // followed by an external one. A previous row without a person never triggers a title.
        if (preContact == null) {
            viewHolder.titleItem.setVisibility(View.VISIBLE);
            if (!contact.person.isExtPerson()) {
                // The first row's title is ext_459 for an internal person and ext_460 for an
                // external one.
                viewHolder.titleHolder.setTitle(context.getString(R.string.ext_459));
            } else {
                viewHolder.titleHolder.setTitle(context.getString(R.string.ext_460));
            }
        } else if (preContact != null && preContact.person != null && !preContact.person.isExtPerson() && contact.person.isExtPerson()) {
            viewHolder.titleHolder.setTitle(context.getString(R.string.ext_460));
            viewHolder.titleItem.setVisibility(View.VISIBLE);
            viewHolder.divider.setVisibility(View.VISIBLE);
        } else {
            viewHolder.titleItem.setVisibility(View.GONE);
        }
        
        String url = ImageLoader.appendSpec(contact.person.photoUrl, 180);
        viewHolder.contactHolder.loadAvatarWithName(
                url,  contact.person.workStatus);
        
        viewHolder.listItem.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(listener == null){
                    return;
                }
                if(multiSelect){
                    // Preselected rows in multi mode, and disabled rows in single mode, ignore the
                    // click; either the person ID or the getPersonExtId value matches.
                    if(selectedIds != null && selectedIds.size() > 0 && (selectedIds.contains(contact.person.id) || selectedIds.contains(contact.person.getPersonExtId(contact.person)))){
                        return;
                    }
                }else{
                    if(disabledIds != null && disabledIds.size() > 0 && (disabledIds.contains(contact.person.id) || disabledIds.contains(contact.person.getPersonExtId(contact.person)))){
                        return;
                    }
                }
                
                // The only call to onContactClick in this adapter, always with type 2, isExt true
                // and idx 0.
                listener.onContactClick(contact.person.id, contact.person, 2, true, 0);
            }
            
        });

        viewHolder.contactHolder.setThirdTextVisibility(View.GONE);
        if (contact.person.isExtPerson()) {
            // Each non-empty field overwrites the second line in turn, so the last one wins. For
            // example, department "Sales", an empty job title and company "Acme" show "Acme".
            if (!StringUtils2.isEmpty(contact.person.department)) {
                viewHolder.contactHolder.setSecondLineTextSafe(contact.person.department);
            }
            if (!StringUtils2.isEmpty(contact.person.jobTitle)) {
                viewHolder.contactHolder.setSecondLineTextSafe(contact.person.jobTitle);
            }
            if (!StringUtils2.isEmpty(contact.person.company_name)) {
                viewHolder.contactHolder.setSecondLineTextSafe(contact.person.company_name);
            }
            
            if (StringUtils2.isEmpty(contact.person.department)
                    && StringUtils2.isEmpty(contact.person.jobTitle)
                    && StringUtils2.isEmpty(contact.person.company_name)) {
                // If all three fields are empty, the ext_461 placeholder is shown.
                viewHolder.contactHolder.setSecondLineTextSafe(context.getString(R.string.ext_461));
            }
        } else {
            String jobTitle = contact.person.jobTitle;// 职位
            String department = contact.person.department;// 部门

            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(department)) {
                sb.append(department);
            }
            // The department is always shown, but the job title only if it contains the keyword
            // (case-sensitive). For example, "R&D" and "Engineer" with keyword "Eng" give
            // "R&D/Engineer"; with keyword "Li" they give "R&D".
            if (!TextUtils.isEmpty(jobTitle) && jobTitle.contains(keyword)) {// 不为空并且包括搜索关键词

                if (sb.length() != 0) {
                    sb.append("/").append(jobTitle);
                } else {
                    sb.append(jobTitle);
                }
            }
            
            int len = sb.length();
            if(len == 0){
                // An empty result falls back to the ext_210 text, which is still highlighted
                // below.
                sb.append(CursorUtils.getStringById(R.string.ext_210));
            }

            // 关键词高亮
            CharSequence keyword_pos = ListUtils.highlight(sb.toString(),
                    keyword, context.getResources().getColor(R.color.high_text_color));

            viewHolder.contactHolder.setSecondLineText(keyword_pos);
        }

        // 关键词高亮
        CharSequence keywordName = ListUtils.highlight(contact.person.name,
                keyword, context.getResources().getColor(R.color.high_text_color));
        // The name is highlighted for both internal and external people.
        viewHolder.contactHolder.setFirstLineText(keywordName);

        if (contact.person.isExtPerson()) {
            viewHolder.contactHolder.setFirstLineDrawableRes(R.drawable.contact_tip_wai_label);
        } else {
            // Clearing the drawable stops a recycled row from keeping the external label.
            viewHolder.contactHolder.clearFirstLineDrawables();
        }

        viewHolder.contactHolder.setLeftCheckVisibility(View.VISIBLE);
        
        // Order of precedence: preselected (multi mode) or disabled (single mode) shows the
        // disabled icon, then checkedIds shows checked, otherwise unchecked.
        if (multiSelect) {
            if(selectedIds != null && selectedIds.size() > 0 && (selectedIds.contains(contact.person.id) || selectedIds.contains(contact.person.getPersonExtId(contact.person)))){
                viewHolder.contactHolder.setLeftCheckImageRes(R.drawable.common_btn_check_disable);
            }else if(checkedIds.contains(contact.person.id)){
                viewHolder.contactHolder.setLeftCheckImageRes(R.drawable.common_select_check);
            }else{
                viewHolder.contactHolder.setLeftCheckImageRes(R.drawable.common_select_uncheck);
            }
        } else {
            if (disabledIds != null && disabledIds.size() > 0
                    && (disabledIds.contains(contact.person.id) || disabledIds.contains(contact.person.getPersonExtId(contact.person)))) {
                viewHolder.contactHolder.setLeftCheckImageRes(R.drawable.common_btn_check_disable);
            } else {

                if (checkedIds.contains(contact.person.id)) {
                    viewHolder.contactHolder.setLeftCheckImageRes(R.drawable.common_select_check);
                } else {
                    viewHolder.contactHolder.setLeftCheckImageRes(R.drawable.common_select_uncheck);
                }
            }
        }
        
        // The footer shows only on the last row of a group that hit its limit. For example, type-1
        // rows A and B, with B flagged, followed by type-2 row C put the footer on B only.
        if(contact.ifNextUpToLimit){
            if(nextContact == null){
                bindFooter(viewHolder.itemRoot, contact, false, R.string.search_common_tips_footer);
            }else{
                if(nextContact.searchType != contact.searchType){
                    bindFooter(viewHolder.itemRoot, contact, false, R.string.search_common_tips_footer);
                }else{
                    bindFooter(viewHolder.itemRoot, contact, true, R.string.search_common_tips_footer);
                }
            }
        }else{
            // Rows without the limit flag hide any footer a recycled view carries.
            bindFooter(viewHolder.itemRoot, contact, true, R.string.search_common_tips_footer);
        }
    }

    @Override
    protected void bindView(Object data, View view, int position) {
    	// Every item must be a SearchResult, or this cast throws.
    	bindContact((SearchResult) data, view, position);
    }

    public void addSelectedIds(List<Person> persons) {
        // Ignored unless setMultiSelect(true) was called first. IDs accumulate, including
        // duplicates, and nothing in this adapter removes them.
        if (multiSelect && persons != null && persons.size() > 0) {
            for (Person p : persons) {
                selectedIds.add(p.id);
            }
        }
    }

    public void setDisabledIds(List<String> disabledIds) {
        // Stored by reference, so later changes to the caller's list affect clicks and icons.
        this.disabledIds = disabledIds;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }
    
    public Object getItem(int position) {
        return getContact(position);
    }
    
    public SearchResult getContact(int position) {
        // Casts the base item, so every entry must be a SearchResult.
        return (SearchResult)super.getItem(position);
    }
    
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
    
    /**
     * The list must be non-null. The whole list is re-sorted, so SearchResult must be Comparable.
     */
    public void appendContacts(List<SearchResult> list, boolean refresh) {
        synchronized (mLock) {
            items.addAll(list);
            Collections.sort(items);
            // With refresh false no notification is sent, so the caller must refresh the list
            // later.
            if(refresh){
                notifyDataSetChanged();    
            }
        }
    }
    
    /**
     * Caches the row's subviews, stored as the view's tag by bindContact.
     */
    class ViewHolder{
        CommonListItem listItem;
        CommonListItemView contactHolder;
        CommonListItem titleItem;
        IndexListItemView titleHolder;
        View divider;
        LinearLayout itemRoot;
    }
}
