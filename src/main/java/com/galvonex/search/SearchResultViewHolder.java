/*
 * Fills one row of a mixed search-result list, such as contacts, groups, messages, documents or
 * apps, into a recycled row view. bindItem resets the contact holder and works out the divider
 * flag, then switches on the result's searchType to one bind method per kind. Each bind method
 * fills either the contact holder or the app-center holder. It then uses the row's position and
 * its neighbouring results to decide whether to show a section header (child 0 of itemContainer)
 * and a "more" footer (its last child). Clicking the footer posts a SearchTypeEvent on EventBus.
 * The setters for checkable, selectedPersons, unselectableIds and showSendMsg must run before
 * bindItem, which reads them on every bind.
 */
package com.galvonex.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.domain.SearchResult;
import com.melvenix.android.model.PortalHolder;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.util.ListUtils;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.PortalActions;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.DateFormats;
import com.melvenix.android.ui.activity.DredgeAppActivity;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.account.register.AccountChecks;
import com.galvonex.im.chat.entity.FileMessageWrapper;
import com.galvonex.search.result.SearchHit;
import com.galvonex.search.home.event.SearchTypeEvent;
import com.galvonex.search.navigation.SearchNavigator;
import com.galvonex.ui.common.AppCenterHolder;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.CommonListItemView;
import com.galvonex.utils.PersonResolver;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Holds the view references for one recycled row, so an adapter can rebind it to any result by
 * calling bindItem with the result and its two neighbours.
 */
public class SearchResultViewHolder {

    /**
     * Used for resources, inflation and starting screens; bindApp casts it to Activity when
     * opening an already-usable portal, so that path needs an Activity context.
     */
    private Context mContext;
    /**
     * Both holders come from the row's CommonListItem; bindItem null-checks them before
     * dispatching, so a layout lacking one simply skips that kind of result.
     */
    public CommonListItemView contactInfoHolder;
    public AppCenterHolder appCenterHolder;
    /**
     * May be null when the layout has no divider view; setDividerVisible tolerates that.
     */
    private View dividerLine;

    /**
     * Matched against Person.id in bindPerson and bindCooperationPerson only, and checked before
     * selectedPersons, so an id listed here shows the disabled check icon even when that person is
     * also selected.
     */
    private List<String> unselectableIds;// 不可选的联系人

    /**
     * Matched with List.contains, so the check mark depends on Person.equals; group rows are
     * matched through a new Person built by groupToPerson.
     */
    private List<Person> selectedPersons;// 选中的联系人

    /**
     * When true, the person-type bind methods show the right-hand send-message button;
     * bindColleague additionally hides it on the current user's own row.
     */
    private boolean showSendMsg = false;

    /**
     * Recomputed at the start of every bindItem and read only by showHeader, which shows the
     * divider inside the section header when this row starts a new type.
     */
    private boolean showDivider = false;
    /**
     * When true, the contact binders show a left check icon whose image reflects selectedPersons
     * and, for person rows, unselectableIds.
     */
    private boolean checkable = false;

    /**
     * itemContainer wraps the row; showHeader keeps its header at index 0 and showFooter keeps its
     * footer as the last child, inflating each only when absent.
     */
    private CommonListItem commonListItem;
    private LinearLayout itemContainer;


    /**
     * convertView must contain common_list_item, diverLine and app_center_list_item; the
     * references are looked up once here so each later bind reuses them.
     */
    public SearchResultViewHolder(View convertView, Context mContext) {
        this.mContext = mContext;
        commonListItem = (CommonListItem) convertView.findViewById(R.id.common_list_item);
        contactInfoHolder = commonListItem.getContactInfoHolder();
        appCenterHolder = commonListItem.getAppCenterHolder();
        dividerLine = convertView.findViewById(R.id.diverLine);
        itemContainer = (LinearLayout) convertView.findViewById(R.id.app_center_list_item);
    }

    /**
     * Runs when the "more" footer is clicked: it posts the clicked result's searchType on the
     * default EventBus so a listener can switch to that category; a null result posts nothing.
     */
    private void postSearchTypeEvent(SearchResult searchResult) {
        if (searchResult != null) {
            SearchTypeEvent searchTypeEvent = new SearchTypeEvent(searchResult.searchType);
            EventBus.getDefault().post(searchTypeEvent);
        }
    }

    /**
     * Binds a chat group. When the group name contains the filter (case-insensitive), only the
     * highlighted name is shown. Otherwise the second line lists the members that match, falls
     * back to the group's personName, or is hidden.
     */
    private void bindGroup(SearchResult searchGroupResult, int position, SearchResult preSearchResult, SearchResult nextSearchResult, String filter, List<String> personIds, boolean lastFlag) {
        // 群组
        ChatGroup group = searchGroupResult.group;
        contactInfoHolder.setThirdTextVisibility(View.GONE);
        // A name hit makes the member line redundant, so the second layout is hidden and the first
        // line carries the highlight.
        if (ListUtils.containsIgnoreCase(group.groupName, filter)) {
            contactInfoHolder.setFirstLineText(ListUtils.highlight(group.groupName, filter, mContext.getResources().getColor(R.color.high_text_color)));
            contactInfoHolder.setSecondLayoutVisibility(View.GONE);
        } else {
            contactInfoHolder.setSecondLayoutVisibility(View.VISIBLE);
            contactInfoHolder.setFirstLineText(group.groupName);
            if (group.paticipant != null && !group.paticipant.isEmpty()) {
                // Matching members are appended after a prefix string, each followed by a comma
                // that the substring calls below strip.
                StringBuffer buffer = new StringBuffer(mContext.getString(R.string.ext_211));
                boolean isPersonName = true;
                for (Person p : group.paticipant) {
                    // Compares char count with byte count in the platform charset (UTF-8 on
                    // Android). A filter like "ab" (2 chars, 2 bytes) takes the id branch; a
                    // filter like "张" (1 char, 3 bytes) takes the name branch. The name branch
                    // matches names that contain the filter; the id branch appends members whose
                    // id is in personIds.
                    if (filter.length() != filter.getBytes().length) {
                        if (p != null && p.name != null && p.name.contains(filter)) {
                            buffer.append(p.name);
                            buffer.append(",");
                        }
                        // The filter is the same on every pass, so this flag always ends up
                        // recording which branch was taken and decides how the buffer is rendered
                        // below.
                        isPersonName = true;
                    } else {
                        if (personIds != null) {
                            for (String personId : personIds) {
                                if (p != null && personId != null && personId.equals(p.id)) {
                                    // In this branch the whole name is wrapped as highlighted
                                    // HTML, because the match came from the id list rather than
                                    // from the text.
                                    buffer.append(ListUtils.highlightHtml(p.name, p.name, mContext.getResources().getColor(R.color.high_text_color)));
                                    buffer.append(",");
                                }
                            }
                        }
                        isPersonName = false;
                    }
                }
                // Name-branch text is plain, so it is highlighted against the filter; id-branch
                // text already holds HTML markup, so it is parsed with Html.fromHtml instead.
                if (buffer.length() > 0) {
                    if (isPersonName) {
                        contactInfoHolder.setSecondLineText(ListUtils.highlight(buffer.substring(0, buffer.length() - 1), filter, mContext.getResources().getColor(R.color.high_text_color)));
                    } else {
                        contactInfoHolder.setSecondLineText(Html.fromHtml(buffer.substring(0, buffer.length() - 1)));
                    }
                } else {
                    // Falls back to the holder's own member summary for the group.
                    contactInfoHolder.setGroupMembersSubtitle(group);
                }
            } else if (!TextUtils.isEmpty(group.personName)) {
                StringBuffer buffer = new StringBuffer(mContext.getString(R.string.ext_211));
                buffer.append(group.personName);
                SpannableString spannableString = ListUtils.highlight(buffer.substring(0, buffer.length() - 1), filter, mContext.getResources().getColor(R.color.high_text_color));
                // highlight may return null, in which case the second line keeps whatever
                // resetViews left in it.
                if (spannableString != null) {
                    contactInfoHolder.setSecondLineText(spannableString);
                }
            } else {
                contactInfoHolder.setSecondLayoutVisibility(View.GONE);
            }
        }
        // 选中
        if (checkable) {
            contactInfoHolder.setLeftCheckVisibility(View.VISIBLE);
            Person p = groupToPerson(group);
            if (selectedPersons != null && selectedPersons.contains(p)) {
                contactInfoHolder.setLeftCheckImageRes(R.drawable.common_select_check);
            } else {
                contactInfoHolder.setLeftCheckImageRes(R.drawable.common_select_uncheck);
            }
        } else {
            contactInfoHolder.setLeftCheckVisibility(View.GONE);
        }
        // A groupClass in group.param takes precedence over the one on the group itself.
        String groupclass = group.param != null ? group.param.groupClass : group.groupClass;
        contactInfoHolder.setGroupClass(groupclass, group.isExtGroup());
        contactInfoHolder.bindContact(group, R.drawable.common_img_group);
        // For a group backed by a single person, that person's avatar and name are shown. A blank
        // name is replaced by the group name on the Person object itself, so the change stays on
        // that object after this bind.
        Person single = searchGroupResult.group.getSinglePerson();
        if (single != null) {
            if (TextUtils.isEmpty(single.name)) {
                single.name = group.groupName;
            }
            contactInfoHolder.loadPersonAvatar(contactInfoHolder.getAvatar(), single, (int) mContext.getResources().getDimension(R.dimen.dimen_36));
            contactInfoHolder.setAvatarName(single.name);
        } else {
            // Groups without a single person get their avatar view cleared, after bindContact has
            // applied the group placeholder.
            contactInfoHolder.clearAvatar(contactInfoHolder.getAvatar());
        }

        // 处理header tip
        // 如果是第一条数据，则展示
        // 如果是跟前面的数据不是一个类型，则展示
        if (position == 0) {
            showHeaderTip(false, R.string.search_common_tips_chat);
        } else {
            if (preSearchResult == null) {
                showHeaderTip(false, R.string.search_common_tips_chat);
            } else {
                if (preSearchResult.searchType != searchGroupResult.searchType) {
                    showHeaderTip(false, R.string.search_common_tips_chat);
                } else {
                    showHeaderTip(true, R.string.search_common_tips_chat);
                }
            }
        }
        // lastFlag false means more results of this type exist beyond the limit, so the "more"
        // footer appears on the section's last row (next is null or of another type). lastFlag
        // true hides the footer, and refreshDivider then overrides the divider that showFooter
        // just set.
        if (!lastFlag) {
            if (nextSearchResult == null) {
                showFooter(searchGroupResult, filter, false, R.string.search_common_tips_footer);
            } else {
                if (nextSearchResult.searchType != searchGroupResult.searchType) {
                    showFooter(searchGroupResult, filter, false, R.string.search_common_tips_footer);
                } else {
                    showFooter(searchGroupResult, filter, true, R.string.search_common_tips_footer);
                }
            }
        } else {
            showFooter(searchGroupResult, filter, true, R.string.search_common_tips_footer);
            refreshDivider(searchGroupResult, nextSearchResult);
        }

    }

    /**
     * Binds a public group with only its highlighted name. There is no second line and no
     * external-group marker, and the header and footer follow the same neighbour rules as
     * bindGroup.
     */
    private void bindPublicGroup(SearchResult searchGroupResult, int position, SearchResult preSearchResult, SearchResult nextSearchResult, String filter, boolean lastFlag) {
        // 群组
        ChatGroup group = searchGroupResult.group;
        contactInfoHolder.setFirstLineText(ListUtils.highlight(group.groupName, filter, mContext.getResources().getColor(R.color.high_text_color)));
        contactInfoHolder.bindContact(group, R.drawable.common_img_group);
        contactInfoHolder.setSecondLayoutVisibility(View.GONE);
        contactInfoHolder.setThirdTextVisibility(View.GONE);
        contactInfoHolder.setExtGroupVisible(false);
        if (position == 0) {
            showHeaderTip(false, R.string.search_common_tips_public);
        } else {
            if (preSearchResult == null) {
                showHeaderTip(false, R.string.search_common_tips_public);
            } else {
                if (preSearchResult.searchType != searchGroupResult.searchType) {
                    showHeaderTip(false, R.string.search_common_tips_public);
                } else {
                    showHeaderTip(true, R.string.search_common_tips_public);
                }
            }
        }
        if (!lastFlag) {
            if (nextSearchResult == null) {
                showFooter(searchGroupResult, filter, false, R.string.search_common_tips_footer);
            } else {
                if (nextSearchResult.searchType != searchGroupResult.searchType) {
                    showFooter(searchGroupResult, filter, false, R.string.search_common_tips_footer);
                } else {
                    showFooter(searchGroupResult, filter, true, R.string.search_common_tips_footer);
                }
            }
        } else {
            showFooter(searchGroupResult, filter, true, R.string.search_common_tips_footer);
            refreshDivider(searchGroupResult, nextSearchResult);
        }
    }

    /**
     * Binds a message result. Unlike the other binders, it builds the header text itself so that
     * it can include a message count.
     */
    private void bindMessage(SearchResult searchGroupResult, int position, SearchResult preSearchResult, SearchResult nextSearchResult, String filter, boolean lastFlag, int msgCount) {
        contactInfoHolder.setThirdTextVisibility(View.GONE);
        contactInfoHolder.setFirstLineText(ListUtils.highlight(searchGroupResult.group.groupName, filter, mContext.getResources().getColor(R.color.high_text_color)));
        contactInfoHolder.setSecondLayoutVisibility(View.VISIBLE);
        // A non-empty highlight list from the result takes precedence and is rendered as HTML in
        // the highlight colour; otherwise the raw message content is highlighted locally against
        // the filter.
        if (searchGroupResult.highlight != null && !searchGroupResult.highlight.isEmpty()) {
            contactInfoHolder.setSecondLineText(Html.fromHtml(SearchResult.getHighLightToShowForHtml(searchGroupResult.highlight, mContext.getResources().getColor(R.color.high_text_color))));
        } else {
            contactInfoHolder.setSecondLineText(ListUtils.highlight(searchGroupResult.message.content, filter, mContext.getResources().getColor(R.color.high_text_color)));
        }
        contactInfoHolder.bindContact(searchGroupResult.group, R.drawable.common_img_group);
        contactInfoHolder.setGroupClass(searchGroupResult.group.groupClass, searchGroupResult.group.isExtGroup());

        String headerTip = mContext.getResources().getString(R.string.search_common_tips_message);
        // With msgCount 3 and filter "abc", the header becomes the count-format string filled with
        // 3 and "abc"; with msgCount 0 it stays the plain message tip.
        if (msgCount > 0) {
            headerTip = mContext.getResources().getString(R.string.search_common_tips_group_msg_found_tips, msgCount, filter);
        }

        if (position == 0) {
            showHeader(false, headerTip);
        } else {
            if (preSearchResult == null) {
                showHeader(false, headerTip);
            } else {
                if (preSearchResult.searchType != searchGroupResult.searchType) {
                    showHeader(false, headerTip);
                } else {
                    showHeader(true, headerTip);
                }
            }
        }

        if (!lastFlag) {
            if (nextSearchResult == null) {
                showFooter(searchGroupResult, filter, false, R.string.search_common_tips_footer);
            } else {
                if (nextSearchResult.searchType != searchGroupResult.searchType) {
                    showFooter(searchGroupResult, filter, false, R.string.search_common_tips_footer);
                } else {
                    showFooter(searchGroupResult, filter, true, R.string.search_common_tips_footer);
                }
            }
        } else {
            showFooter(searchGroupResult, filter, true, R.string.search_common_tips_footer);
            refreshDivider(searchGroupResult, nextSearchResult);
        }
    }

    /**
     * Binds an external-friend row: highlighted name, an avatar without a work status, a details
     * line, check state and the send-message button.
     */
    private void bindPerson(final SearchResult searchResult, final int position, SearchResult preSearchResult, SearchResult nextSearchResult, String filter, boolean lastFlag, final boolean intentFromSearchAll, final boolean intentFromSearchResult) {

        final Person p = searchResult.person;
        contactInfoHolder.setFirstLineText(ListUtils.highlight(p.name, filter, mContext.getResources().getColor(R.color.high_text_color)));
        String logoUrl = ImageLoader.getPhotoUrl(p);
        contactInfoHolder.loadAvatarWithName(logoUrl, "");
        contactInfoHolder.setThirdTextVisibility(View.GONE);

        // Visibility is set on every bind because rows are recycled; bindItem also hides the
        // button before dispatching.
        if (showSendMsg) {// 显示右边发消息
            contactInfoHolder.setRightButtonVisibility(View.VISIBLE);
            contactInfoHolder.setRightButtonBackgroundRes(R.drawable.selector_contact_send_msg_bg);
        } else {
            contactInfoHolder.setRightButtonVisibility(View.GONE);
        }
        if (p != null) {
            contactInfoHolder.setExtGroupVisible(p.isExtPerson());
            contactInfoHolder.setSecondLayoutVisibility(View.VISIBLE);
            // Each later setSecondLineText call replaces the earlier one, so a non-blank
            // company_name wins. The fallback text is used only when department, jobTitle and
            // company_name are all blank.
            if (!StringUtils2.isBlank(p.department)) {
                contactInfoHolder.setSecondLineText(p.department);
            }
            if (!StringUtils2.isBlank(p.jobTitle)) {
                contactInfoHolder.setSecondLineText(p.department);
            }
            if (!StringUtils2.isBlank(p.company_name)) {
                contactInfoHolder.setSecondLineText(p.company_name);
            }
            if (StringUtils2.isBlank(p.department) && StringUtils2.isBlank(p.jobTitle) && StringUtils2.isBlank(p.company_name)) {
                contactInfoHolder.setSecondLineText(mContext.getString(R.string.ext_210));
            }
            if (checkable) {
                contactInfoHolder.setLeftCheckVisibility(View.VISIBLE);
                // The disabled state is checked first, so a person who is both unselectable and
                // selected shows the disabled icon.
                if (unselectableIds != null && unselectableIds.size() > 0 && unselectableIds.contains(p.id)) {
                    contactInfoHolder.setLeftCheckImageRes(R.drawable.common_btn_check_disable);
                } else if (selectedPersons != null && selectedPersons.contains(p)) {
                    contactInfoHolder.setLeftCheckImageRes(R.drawable.common_select_check);
                } else {
                    contactInfoHolder.setLeftCheckImageRes(R.drawable.common_select_uncheck);
                }
            } else {
                contactInfoHolder.setLeftCheckVisibility(View.GONE);
            }
            // 事件监听
            contactInfoHolder.setRightButtonClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View paramView) {
                    openPersonChat(p.id);
                    TrackUtils.reportWithSourceAndType("search_exfriends_click_chat", intentFromSearchAll, intentFromSearchResult, position);
                }
            });
        }

        // 处理header tip
        // 如果是第一条数据，则展示
        // 如果是跟前面的数据不是一个类型，则展示
        if (position == 0) {
            showHeaderTip(false, R.string.outside_friends);
        } else {
            if (preSearchResult == null) {
                showHeaderTip(false, R.string.outside_friends);
            } else {
                if (preSearchResult.searchType != searchResult.searchType) {
                    showHeaderTip(false, R.string.outside_friends);
                } else {
                    showHeaderTip(true, R.string.outside_friends);
                }
            }
        }
        if (!lastFlag) {
            if (nextSearchResult == null) {
                showFooter(searchResult, filter, false, R.string.search_common_tips_footer);
            } else {
                if (nextSearchResult.searchType != searchResult.searchType) {
                    showFooter(searchResult, filter, false, R.string.search_common_tips_footer);
                } else {
                    showFooter(searchResult, filter, true, R.string.search_common_tips_footer);
                }
            }
        } else {
            showFooter(searchResult, filter, true, R.string.search_common_tips_footer);
            refreshDivider(searchResult, nextSearchResult);
        }
    }

    /**
     * Here the lastFlag parameter means "hide the footer". The row divider is shown only when the
     * footer is hidden. An existing footer (the last child) is reused; otherwise one is inflated
     * and appended. The click listener is replaced on each bind so that it posts the current
     * result's type rather than that of an earlier, recycled result.
     */
    private void showFooter(final SearchResult searchResult, String filter, boolean lastFlag, int res) {
        setDividerVisible(lastFlag);
        if (!lastFlag) {
            View lastView = itemContainer.getChildAt(itemContainer.getChildCount() - 1);
            if (lastView.getId() == R.id.common_item_footer_more) { // 存在footer
                TextView tv_result_count = (TextView) lastView.findViewById(R.id.common_item_footer_more_tips);
                // res is the footer tip text; every caller in this class passes the same footer
                // string.
                tv_result_count.setText(res);
                lastView.setVisibility(View.VISIBLE);
                lastView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View paramView) {
                        postSearchTypeEvent(searchResult);
                    }
                });
            } else {
                // Inflated without a parent, so the root's layout_* attributes are not applied;
                // addView then gives it the container's default layout params.
                View view_footer = LayoutInflater.from(mContext).inflate(R.layout.fag_common_item_footer_more, null);
                TextView tv_result_count = (TextView) view_footer.findViewById(R.id.common_item_footer_more_tips);
                tv_result_count.setText(res);
                itemContainer.addView(view_footer);
                view_footer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View paramView) {
                        postSearchTypeEvent(searchResult);
                    }
                });
            }
        } else {
            // The hide path only hides an existing footer and never inflates one.
            View lastView = itemContainer.getChildAt(itemContainer.getChildCount() - 1);
            if (lastView.getId() == R.id.common_item_footer_more) { // 存在footer
                lastView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 刷新分割线：没有下一条数据时隐藏，跟下一条数据类型不同时显示
     */
    private void refreshDivider(SearchResult searchResult, SearchResult nextSearchResult) {
        if (nextSearchResult == null) {
            setDividerVisible(false);
        } else {
            if (nextSearchResult.searchType != searchResult.searchType) {
                setDividerVisible(true);
            }
        }
    }

    /**
     * Binds a colleague row. The avatar carries the person's workStatus, and the second line is
     * the department plus the job title, but the title is added only when it contains the filter.
     */
    private void bindColleague(final SearchResult searchResult, final int position, SearchResult preSearchResult, SearchResult nextSearchResult, String filter, boolean lastFlag, final boolean intentFromSearchAll, final boolean intentFromSearchResult) {
        Person p = searchResult.person;
        contactInfoHolder.setFirstLineText(ListUtils.highlight(p.name, filter, mContext.getResources().getColor(R.color.high_text_color)));
        String logoUrl = ImageLoader.getPhotoUrl(p);
        String workStatus = "";
        if (p != null) {
            workStatus = p.workStatus;
            contactInfoHolder.setExtGroupVisible(p.isExtPerson());
        }
        contactInfoHolder.loadAvatarWithName(logoUrl, workStatus);
        contactInfoHolder.setThirdTextVisibility(View.GONE);
        contactInfoHolder.setSecondLayoutVisibility(View.VISIBLE);
        String jobTitle = p.jobTitle;
        String department = p.department;
        StringBuilder name = new StringBuilder();
        if (!TextUtils.isEmpty(department)) {
            name.append(department);
        }
        // With department "Sales", jobTitle "Lead" and filter "Le", the line is "Sales/Lead". With
        // filter "x" it is just "Sales". If both parts end up empty, the fallback string is used.
        if (!TextUtils.isEmpty(jobTitle) && jobTitle.contains(filter)) {
            name.append(name.length() == 0 ? jobTitle : "/" + jobTitle);
        }
        if (name.length() == 0) {
            name.append(SystemUtils.getString2(R.string.ext_210));
        }
        contactInfoHolder.setSecondLineText(ListUtils.highlight(name.toString(), filter, mContext.getResources().getColor(R.color.high_text_color)));
        // The send-message button is never shown on the current user's own row, so the user cannot
        // start a chat with themselves from search.
        if (showSendMsg && !p.id.equals(CurrentUser.get().id)) {// 显示右边发消息
            contactInfoHolder.setRightButtonVisibility(View.VISIBLE);
            contactInfoHolder.setRightButtonBackgroundRes(R.drawable.selector_contact_send_msg_bg);
        } else {
            contactInfoHolder.setRightButtonVisibility(View.GONE);
        }
        if (checkable) {
            contactInfoHolder.setLeftCheckVisibility(View.VISIBLE);
            if (selectedPersons != null && selectedPersons.contains(p)) {
                contactInfoHolder.setLeftCheckImageRes(R.drawable.common_select_check);
            } else {
                contactInfoHolder.setLeftCheckImageRes(R.drawable.common_select_uncheck);
            }
        } else {
            contactInfoHolder.setLeftCheckVisibility(View.GONE);
        }
        // 处理header tip
        // 如果是第一条数据，则展示
        if (position == 0) {
            if (!TextUtils.isEmpty(p.recommend) && "true".equals(p.recommend)) {
                showHeaderTip(false, R.string.search_contacts_recommend_text);
            } else {
                showHeaderTip(false, R.string.search_contacts_text);
            }
        } else {
            showHeaderTip(true, R.string.search_contacts_text);
        }
        if (!lastFlag) {
            if (nextSearchResult == null) {
                showFooter(searchResult, filter, false, R.string.search_common_tips_footer);
            } else {
                if (nextSearchResult.searchType != searchResult.searchType) {
                    showFooter(searchResult, filter, false, R.string.search_common_tips_footer);
                } else {
                    showFooter(searchResult, filter, true, R.string.search_common_tips_footer);
                }
            }
        } else {
            showFooter(searchResult, filter, true, R.string.search_common_tips_footer);
            refreshDivider(searchResult, nextSearchResult);
        }
        // Unlike bindPerson, this listener opens the chat directly with the result's Person rather
        // than resolving it by id first.
        contactInfoHolder.setRightButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                SearchNavigator.openPersonChat(mContext, searchResult.person);
                TrackUtils.reportWithSourceAndType("search_colleague_click_chat", intentFromSearchAll, intentFromSearchResult, position);
            }
        });
    }

    /**
     * Binds a file message. FileMessageWrapper extracts the file fields from the message. A
     * non-empty paramJson selects the rich layout (name, typed file icon, and a meta line);
     * otherwise both lines show highlighted content with the generic icon.
     */
    private void bindDocument(SearchResult searchGroupResult, int position, SearchResult preSearchResult, SearchResult nextSearchResult, String filter, boolean lastFlag) {
        FileMessageWrapper fileMessageWrapper = new FileMessageWrapper(searchGroupResult.message);

        if (!TextUtils.isEmpty(fileMessageWrapper.paramJson)) {
            // Highlights from the result take precedence over local highlighting of the file name.
            if (searchGroupResult.highlight != null && !searchGroupResult.highlight.isEmpty()) {
                contactInfoHolder.setFirstLineText(Html.fromHtml(SearchResult.getHighLightToShowForHtml(searchGroupResult.highlight, mContext.getResources().getColor(R.color.high_text_color))));
            } else {
                contactInfoHolder.setFirstLineText(ListUtils.highlight(fileMessageWrapper.name, filter, mContext.getResources().getColor(R.color.high_text_color)));
            }
            contactInfoHolder.setAvatarResource(ImageUtils.getFileTipResId(fileMessageWrapper.ext, false));
            contactInfoHolder.setSecondLayoutVisibility(View.VISIBLE);
            contactInfoHolder.setExtGroupVisible(false);
            // The meta line joins send time, formatted size and sender name, each followed by two
            // spaces; trim removes the trailing pair, and an empty buffer hides the second line.
            StringBuffer buffer = new StringBuffer();
            if (!TextUtils.isEmpty(fileMessageWrapper.sendTime)) {
                buffer.append(DateFormats.formatSmartTime(fileMessageWrapper.sendTime));
                buffer.append("  ");
            }
            if (!TextUtils.isEmpty(fileMessageWrapper.size)) {
                // A size string that is not a decimal long makes Long.parseLong throw
                // NumberFormatException, which is not caught here.
                buffer.append(StringUtils2.formatFileSize(Long.parseLong(fileMessageWrapper.size)));
                buffer.append("  ");
            }
            if (searchGroupResult != null && searchGroupResult.person != null && !TextUtils.isEmpty(searchGroupResult.person.name)) {
                buffer.append(searchGroupResult.person.name);
                buffer.append("  ");
            }
            if (buffer.length() > 0) {
                contactInfoHolder.setSecondLineText(ListUtils.highlight(buffer.toString().trim(), filter, mContext.getResources().getColor(R.color.high_text_color)));
            } else {
                contactInfoHolder.setSecondLayoutVisibility(View.GONE);
            }
        } else {
            contactInfoHolder.setFirstLineText(ListUtils.highlight(fileMessageWrapper.content, filter, mContext.getResources().getColor(R.color.high_text_color)));
            contactInfoHolder.setSecondLineText(ListUtils.highlight(searchGroupResult.message.content, filter, mContext.getResources().getColor(R.color.high_text_color)));
            contactInfoHolder.setAvatarResource(R.drawable.file_icon_unknow_big);
        }

        contactInfoHolder.setThirdTextVisibility(View.GONE);

        if (position == 0) {
            showHeaderTip(false, R.string.search_common_tips_document);
        } else {
            if (preSearchResult == null) {
                showHeaderTip(false, R.string.search_common_tips_document);
            } else {
                if (preSearchResult.searchType != searchGroupResult.searchType) {
                    showHeaderTip(false, R.string.search_common_tips_document);
                } else {
                    showHeaderTip(true, R.string.search_common_tips_document);
                }
            }
        }
        if (!lastFlag) {
            if (nextSearchResult == null) {
                showFooter(searchGroupResult, filter, false, R.string.search_common_tips_footer);
            } else {
                if (nextSearchResult.searchType != searchGroupResult.searchType) {
                    showFooter(searchGroupResult, filter, false, R.string.search_common_tips_footer);
                } else {
                    showFooter(searchGroupResult, filter, true, R.string.search_common_tips_footer);
                }
            }
        } else {
            showFooter(searchGroupResult, filter, true, R.string.search_common_tips_footer);
            refreshDivider(searchGroupResult, nextSearchResult);
        }
    }

    /**
     * 绑定合作人数据
     */
    private void bindCooperationPerson(final SearchResult searchResult, final int position, SearchResult preSearchResult,
                                       SearchResult nextSearchResult, String filter, boolean lastFlag, final boolean intentFromSearchAll,
                                       final boolean intentFromSearchResult) {
        // Second-line rule: with both department and jobTitle, "dept/title" is shown. With
        // neither, the fallback string is shown. With only one, that one is shown alone, since the
        // missing part is appended as "".
        final Person p = searchResult.person;
        contactInfoHolder.setFirstLineText(ListUtils.highlight(p.name, filter, mContext.getResources().getColor(R.color.high_text_color)));
        String logoUrl = ImageLoader.getPhotoUrl(p);
        contactInfoHolder.loadAvatarWithName(logoUrl, "");
        contactInfoHolder.setThirdTextVisibility(View.GONE);
        // Button visibility follows only showSendMsg here; there is no current-user check as in
        // bindColleague.
        if (showSendMsg) {// 显示右边发消息
            contactInfoHolder.setRightButtonVisibility(View.VISIBLE);
            contactInfoHolder.setRightButtonBackgroundRes(R.drawable.selector_contact_send_msg_bg);
        } else {
            contactInfoHolder.setRightButtonVisibility(View.GONE);
        }
        if (p != null) {
            contactInfoHolder.setExtGroupVisible(p.isExtPerson());
            contactInfoHolder.setSecondLayoutVisibility(View.VISIBLE);
            final String department = p.department;
            final String jobTitle = p.jobTitle;
            StringBuilder name = new StringBuilder();
            if (!TextUtils.isEmpty(department) && !TextUtils.isEmpty(jobTitle)) {
                name.append(department).append("/").append(jobTitle);
            } else {
                if (TextUtils.isEmpty(department) && TextUtils.isEmpty(jobTitle)) {
                    name.append(SystemUtils.getString2(R.string.ext_210));
                } else {
                    name.append(TextUtils.isEmpty(department) ? "" : department).append(TextUtils.isEmpty(jobTitle) ? "" : jobTitle);
                }
            }
            contactInfoHolder.setSecondLineText(ListUtils.highlight(name.toString(), filter, mContext.getResources().getColor(R.color.high_text_color)));

            if (checkable) {
                contactInfoHolder.setLeftCheckVisibility(View.VISIBLE);
                if (unselectableIds != null && unselectableIds.size() > 0 && unselectableIds.contains(p.id)) {
                    contactInfoHolder.setLeftCheckImageRes(R.drawable.common_btn_check_disable);
                } else if (selectedPersons != null && selectedPersons.contains(p)) {
                    contactInfoHolder.setLeftCheckImageRes(R.drawable.common_select_check);
                } else {
                    contactInfoHolder.setLeftCheckImageRes(R.drawable.common_select_uncheck);
                }
            } else {
                contactInfoHolder.setLeftCheckVisibility(View.GONE);
            }
            // 事件监听
            contactInfoHolder.setRightButtonClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View paramView) {
                    openPersonChat(p.id);
                    TrackUtils.reportWithSourceAndType("search_exfriends_click_chat", intentFromSearchAll, intentFromSearchResult, position);
                }
            });
        }

        // 处理header tip
        // 如果是第一条数据，则展示
        // 如果是跟前面的数据不是一个类型，则展示
        if (position == 0) {
            showHeaderTip(false, R.string.search_cooperation_text);
        } else {
            if (preSearchResult == null) {
                showHeaderTip(false, R.string.search_cooperation_text);
            } else {
                if (preSearchResult.searchType != searchResult.searchType) {
                    showHeaderTip(false, R.string.search_cooperation_text);
                } else {
                    showHeaderTip(true, R.string.search_cooperation_text);
                }
            }
        }
        if (!lastFlag) {
            if (nextSearchResult == null) {
                showFooter(searchResult, filter, false, R.string.search_common_tips_footer);
            } else {
                if (nextSearchResult.searchType != searchResult.searchType) {
                    showFooter(searchResult, filter, false, R.string.search_common_tips_footer);
                } else {
                    showFooter(searchResult, filter, true, R.string.search_common_tips_footer);
                }
            }
        } else {
            showFooter(searchResult, filter, true, R.string.search_common_tips_footer);
            refreshDivider(searchResult, nextSearchResult);
        }
    }

    /**
     * Binds a file result the same way as bindDocument, except that the rich layout shows the file
     * name unhighlighted and ignores the result's highlight list.
     */
    private void bindYunDocument(SearchResult searchGroupResult, int position, SearchResult preSearchResult, SearchResult nextSearchResult, String filter, boolean lastFlag) {
        FileMessageWrapper fileMessageWrapper = new FileMessageWrapper(searchGroupResult.message);

        if (!TextUtils.isEmpty(fileMessageWrapper.paramJson)) {
            contactInfoHolder.setFirstLineText(fileMessageWrapper.name);
            contactInfoHolder.setAvatarResource(ImageUtils.getFileTipResId(fileMessageWrapper.ext, false));
            contactInfoHolder.setSecondLayoutVisibility(View.VISIBLE);
            contactInfoHolder.setExtGroupVisible(false);
            StringBuffer buffer = new StringBuffer();
            if (!TextUtils.isEmpty(fileMessageWrapper.sendTime)) {
                buffer.append(DateFormats.formatSmartTime(fileMessageWrapper.sendTime));
                buffer.append("  ");
            }
            // As in bindDocument, a non-numeric size string makes Long.parseLong throw.
            if (!TextUtils.isEmpty(fileMessageWrapper.size)) {
                buffer.append(StringUtils2.formatFileSize(Long.parseLong(fileMessageWrapper.size)));
                buffer.append("  ");
            }
            if (searchGroupResult != null && searchGroupResult.person != null && !TextUtils.isEmpty(searchGroupResult.person.name)) {
                buffer.append(searchGroupResult.person.name);
                buffer.append("  ");
            }
            if (buffer.length() > 0) {
                contactInfoHolder.setSecondLineText(ListUtils.highlight(buffer.toString().trim(), filter, mContext.getResources().getColor(R.color.high_text_color)));
            } else {
                contactInfoHolder.setSecondLayoutVisibility(View.GONE);
            }
        } else {
            contactInfoHolder.setFirstLineText(ListUtils.highlight(fileMessageWrapper.content, filter, mContext.getResources().getColor(R.color.high_text_color)));
            contactInfoHolder.setSecondLineText(ListUtils.highlight(searchGroupResult.message.content, filter, mContext.getResources().getColor(R.color.high_text_color)));
            contactInfoHolder.setAvatarResource(R.drawable.file_icon_unknow_big);
        }

        contactInfoHolder.setThirdTextVisibility(View.GONE);

        if (position == 0) {
            showHeaderTip(false, R.string.search_common_tips_yun_document);
        } else {
            if (preSearchResult == null) {
                showHeaderTip(false, R.string.search_common_tips_yun_document);
            } else {
                if (preSearchResult.searchType != searchGroupResult.searchType) {
                    showHeaderTip(false, R.string.search_common_tips_yun_document);
                } else {
                    showHeaderTip(true, R.string.search_common_tips_yun_document);
                }
            }
        }
        if (!lastFlag) {
            if (nextSearchResult == null) {
                showFooter(searchGroupResult, filter, false, R.string.search_common_tips_footer);
            } else {
                if (nextSearchResult.searchType != searchGroupResult.searchType) {
                    showFooter(searchGroupResult, filter, false, R.string.search_common_tips_footer);
                } else {
                    showFooter(searchGroupResult, filter, true, R.string.search_common_tips_footer);
                }
            }
        } else {
            showFooter(searchGroupResult, filter, true, R.string.search_common_tips_footer);
            refreshDivider(searchGroupResult, nextSearchResult);
        }
    }

    /**
     * Binds a chat whose messages matched. With at most one hit, that hit's text is shown; with
     * more, a count line is shown in which the count's digits are highlighted.
     */
    @SuppressLint("StringFormatInvalid")
    private void bindGroupMessage(SearchResult searchGroupResult, int position, SearchResult preSearchResult, SearchResult nextSearchResult, String filter, boolean lastFlag) {
        contactInfoHolder.setThirdTextVisibility(View.GONE);
        contactInfoHolder.setFirstLineText(ListUtils.highlight(searchGroupResult.group.groupName, filter, mContext.getResources().getColor(R.color.high_text_color)));
        contactInfoHolder.setSecondLayoutVisibility(View.VISIBLE);
        if (searchGroupResult.messageNumFound <= 1) {
            // The single hit may be missing even when messageNumFound is 0 or 1; the count line
            // covers that case too.
            SearchHit searchMsgInfo = searchGroupResult.getSearchMsgInfoFound0();
            if (searchMsgInfo != null) {
                if (searchMsgInfo.highlight != null && !searchMsgInfo.highlight.isEmpty()) {
                    contactInfoHolder.setSecondLineText(Html.fromHtml(SearchResult.getHighLightToShowForHtml(searchMsgInfo.highlight, mContext.getResources().getColor(R.color.high_text_color))));
                } else {
                    contactInfoHolder.setSecondLineText(ListUtils.highlight(searchMsgInfo.message.content, filter, mContext.getResources().getColor(R.color.high_text_color)));
                }
            } else {
                contactInfoHolder.setSecondLineText(ListUtils.highlight(mContext.getString(R.string.search_common_tips_group_msg_count, searchGroupResult.messageNumFound), String.valueOf(searchGroupResult.messageNumFound),
                        mContext.getResources().getColor(R.color.high_text_color)));
            }
        } else {
            // With messageNumFound 4, the count string is formatted with 4 and the text "4" is
            // passed as the term to highlight.
            contactInfoHolder.setSecondLineText(ListUtils.highlight(mContext.getString(R.string.search_common_tips_group_msg_count, searchGroupResult.messageNumFound), String.valueOf(searchGroupResult.messageNumFound),
                    mContext.getResources().getColor(R.color.high_text_color)));
        }
        contactInfoHolder.bindContact(searchGroupResult.group, R.drawable.common_img_group);
        contactInfoHolder.setGroupClass(searchGroupResult.group.groupClass, searchGroupResult.group.isExtGroup());

        if (position == 0) {
            showHeaderTip(false, R.string.search_common_tips_message);
        } else {
            if (preSearchResult == null) {
                showHeaderTip(false, R.string.search_common_tips_message);
            } else {
                if (preSearchResult.searchType != searchGroupResult.searchType) {
                    showHeaderTip(false, R.string.search_common_tips_message);
                } else {
                    showHeaderTip(true, R.string.search_common_tips_message);
                }
            }
        }
        if (!lastFlag) {
            if (nextSearchResult == null) {
                showFooter(searchGroupResult, filter, false, R.string.search_common_tips_footer);
            } else {
                if (nextSearchResult.searchType != searchGroupResult.searchType) {
                    showFooter(searchGroupResult, filter, false, R.string.search_common_tips_footer);
                } else {
                    showFooter(searchGroupResult, filter, true, R.string.search_common_tips_footer);
                }
            }
        } else {
            showFooter(searchGroupResult, filter, true, R.string.search_common_tips_footer);
            refreshDivider(searchGroupResult, nextSearchResult);
        }
    }

    /**
     * Resolves the title from a string resource and delegates to showHeader.
     */
    private void showHeaderTip(boolean isHide, int res) {
        String title = mContext.getResources().getString(res);
        showHeader(isHide, title);
    }

    /**
     * PersonResolver loads the person for userId and opens the chat in onLoaded. onFailed does
     * nothing, so a failed lookup opens no chat and shows no message.
     */
    private void openPersonChat(String userId) {
        PersonResolver queryContactUtils = new PersonResolver(mContext, userId, null, new PersonResolver.Callback2() {

            @Override
            public void onFailed(Person person) {

            }

            @Override
            public void onLoaded(Person p, String json) {
                SearchNavigator.openPersonChat(mContext, p);
            }
        });
        queryContactUtils.loadPerson();
    }

    /**
     * The header is expected at child 0. When it is present it is retitled and shown; otherwise it
     * is inflated and inserted at index 0. In both cases the header's inner divider follows
     * showDivider, which bindItem set for this row.
     */
    private void showHeader(boolean isHide, String title) {
        if (!isHide) {
            View lastView = itemContainer.getChildAt(0);
            if (lastView.getId() == R.id.common_item_header) { // 存在header
                CommonListItem commonListItem = (CommonListItem) lastView.findViewById(R.id.title_item);
                commonListItem.getSmallTitleHolder().setTitle(title);
                lastView.setVisibility(View.VISIBLE);
                if (showDivider) {
                    lastView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                } else {
                    lastView.findViewById(R.id.divider).setVisibility(View.GONE);
                }
            } else {
                View view_header = LayoutInflater.from(mContext).inflate(R.layout.fag_common_item_header, null);
                CommonListItem commonListItem = (CommonListItem) view_header.findViewById(R.id.title_item);
                commonListItem.getSmallTitleHolder().setTitle(title);
                if (showDivider) {
                    view_header.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                } else {
                    view_header.findViewById(R.id.divider).setVisibility(View.GONE);
                }
                itemContainer.addView(view_header, 0);
                // The empty listener makes the freshly inflated header clickable, so taps on it
                // are consumed by the header instead of reaching the row behind it.
                view_header.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View paramView) {
                    }
                });
            }
        } else {
            // When hiding, only an existing header is hidden; nothing is inflated.
            View lastView = itemContainer.getChildAt(0);
            if (lastView.getId() == R.id.common_item_header) { // 存在header
                lastView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a Person marked isFake from a group's id, name and header URL, so groups can be
     * checked against selectedPersons like people; bindGroup relies on this for its check mark.
     */
    public Person groupToPerson(ChatGroup group) {
        Person p = new Person();
        p.id = group.groupId;
        p.name = group.groupName;
        p.photoUrl = group.headerUrl;
        p.isFake = true;
        return p;
    }

    /**
     * 展示搜索结果对应的数据项
     */
    public void bindItem(SearchResult searchResult, int position,
                         SearchResult preSearchResult,
                         SearchResult nextSearchResult,
                         String filter, boolean lastFlag, int msgCount,
                         boolean intentFromSearchAll,
                         boolean intentFromSearchResult) {
        // A null result returns before any reset, so the recycled row keeps showing its previous
        // content.
        if (searchResult == null) {
            return;
        }
        // A true lastFlag from the caller is kept. A false one becomes true when ifNextUpToLimit
        // is false. For example, lastFlag false with ifNextUpToLimit false gives true, which hides
        // the "more" footer.
        if (!lastFlag) {
            lastFlag = !searchResult.ifNextUpToLimit;
        }
        // The row is reset before binding because views are recycled; without this, a previous
        // row's avatar, texts or send button could show through.
        if (contactInfoHolder != null) {
            contactInfoHolder.setRightButtonVisibility(View.GONE);
            contactInfoHolder.resetViews();
            contactInfoHolder.clearAvatar(contactInfoHolder.getAvatar());
        }
        // The divider flag is true only when a previous result exists with a different searchType;
        // position 0 and a null previous result both leave it false.
        showDivider = false;
        if (searchResult != null && preSearchResult != null && searchResult.searchType != preSearchResult.searchType) {
            showDivider = true;
        }

        // Each case binds through a holder only if that holder exists. An unmatched searchType
        // leaves the freshly reset row empty and does not touch the header or footer from the last
        // bind.
        switch (searchResult.searchType) {
            case 8://应用
                if (appCenterHolder != null) {
                    bindApp(searchResult, position, preSearchResult, nextSearchResult, filter, lastFlag);
                }
                break;
            case 5://搜文档
                if (contactInfoHolder != null) {
                    bindDocument(searchResult, position, preSearchResult, nextSearchResult, filter, lastFlag);
                }
                break;
            case 7://搜公共群组
                if (contactInfoHolder != null) {
                    bindPublicGroup(searchResult, position, preSearchResult, nextSearchResult, filter, lastFlag);
                }
                break;
            case 6://搜工作圈文档
                if (contactInfoHolder != null) {
                    bindYunDocument(searchResult, position, preSearchResult, nextSearchResult, filter, lastFlag);
                }
                break;
            case 3://搜群组
                if (contactInfoHolder != null) {
                    List<String> ids = searchResult.personIds;// 联系人id集合
                    bindGroup(searchResult, position, preSearchResult, nextSearchResult, filter, ids, lastFlag);
                }
                break;
            case 4://搜聊天消息
                if (contactInfoHolder != null) {
                    bindGroupMessage(searchResult, position, preSearchResult, nextSearchResult, filter, lastFlag);
                }
                break;
            case 0://联系人（同事）
                if (contactInfoHolder != null) {
                    bindColleague(searchResult, position, preSearchResult, nextSearchResult, filter, lastFlag, intentFromSearchAll, intentFromSearchResult);
                }
                break;
            case 1://外部好友
                if (contactInfoHolder != null) {
                    bindPerson(searchResult, position, preSearchResult, nextSearchResult, filter, lastFlag, intentFromSearchAll, intentFromSearchResult);
                }
                break;
            case 2://联系人（合作人）
                if (contactInfoHolder != null) {
                    bindCooperationPerson(searchResult, position, preSearchResult, nextSearchResult, filter, lastFlag, intentFromSearchAll, intentFromSearchResult);
                }
                break;
            case 35://显示为聊天消息项
                if (contactInfoHolder != null) {
                    bindMessage(searchResult, position, preSearchResult, nextSearchResult, filter, lastFlag, msgCount);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 搜索结果处理
     */
    public void bindApp(final SearchResult searchResult, final int position, SearchResult preSearchResult,
                        SearchResult nextSearchResult, String filter, boolean lastFlag) {
        // The same lastFlag adjustment as in bindItem. Applying it twice gives the same result, so
        // calling this public method directly behaves like going through bindItem.
        if (!lastFlag) {
            lastFlag = !searchResult.ifNextUpToLimit;
        }

        // A result without a portal model binds nothing and leaves the header and footer as they
        // were.
        final PortalModel model = searchResult.getAppPortalModel();
        if (model != null) {
            // extraLayout is hidden first and shown again only when FIsFree is 1. Both the free
            // label and the bout label are shown in that case, and both are hidden otherwise.
            if (appCenterHolder.extraLayout.getVisibility() != View.GONE) {
                appCenterHolder.extraLayout.setVisibility(View.GONE);
            }
            // 免费
            if (model.FIsFree == 1) {
                if (appCenterHolder.extraLayout.getVisibility() != View.VISIBLE) {
                    appCenterHolder.extraLayout.setVisibility(View.VISIBLE);
                }
                appCenterHolder.freeText.setVisibility(View.VISIBLE);
            } else {
                if (appCenterHolder.freeText.getVisibility() != View.GONE) {
                    appCenterHolder.freeText.setVisibility(View.GONE);
                }
            }

            if (model.FIsFree == 1) {
                if (appCenterHolder.extraLayout.getVisibility() != View.VISIBLE) {
                    appCenterHolder.extraLayout.setVisibility(View.VISIBLE);
                }
                appCenterHolder.boutText.setVisibility(View.VISIBLE);
            } else {
                if (appCenterHolder.boutText.getVisibility() != View.GONE) {
                    appCenterHolder.boutText.setVisibility(View.GONE);
                }
            }

            // 是否授权
            if (model.authType == 1) {
                appCenterHolder.authTypeLayout.setVisibility(View.VISIBLE);
                appCenterHolder.authTypeText.setText(R.string.app_auth_official);
                appCenterHolder.authTypeIcon.setImageResource(R.drawable.app_authed_official);
            } else if (model.authType == 0) {
                appCenterHolder.authTypeLayout.setVisibility(View.VISIBLE);
                appCenterHolder.authTypeText.setText(R.string.app_auth_yzj);
                appCenterHolder.authTypeIcon.setImageResource(R.drawable.app_authed_yzj);
            } else {
                appCenterHolder.authTypeLayout.setVisibility(View.GONE);
            }

            // INVISIBLE rather than GONE, so the icon's space is still reserved in the layout.
            appCenterHolder.rightIcon.setVisibility(View.INVISIBLE);

            // 设置name
            appCenterHolder.nameView.setText(ListUtils.highlight(model.getAppName(), filter, appCenterHolder.nameView.getContext().getResources().getColor(R.color.high_text_color)));

            // 设置logo
            ImageLoader.loadDefaultTransformedImage(appCenterHolder.logoView.getContext(), model.getAppLogo(), appCenterHolder.logoView,
                    R.drawable.app_img_app_normal);

            // Users with the app-manager setting see the add button; all other users see the
            // delete text instead.
            if (!TeamSettings.isAppManager()) {
                appCenterHolder.addText.setVisibility(View.GONE);
                appCenterHolder.deleteText.setVisibility(View.VISIBLE);
            } else {
                appCenterHolder.addText.setVisibility(View.VISIBLE);
                appCenterHolder.deleteText.setVisibility(View.GONE);
            }

            // 设置tag
            PortalActions.setHighlightedTagViews(appCenterHolder.logoView.getContext(), appCenterHolder, model.getTags(), "", filter);

            // For managers, canOpen 0 gives the add-style button and any other value gives the
            // white-style button.
            if (TeamSettings.isAppManager()) {
                if (model.canOpen == 0) {
                    appCenterHolder.addText.setText(R.string.ext_208);
                    appCenterHolder.addText.setTextColor(appCenterHolder.addText.getContext().getResources().getColor(R.color.fc6));
                    appCenterHolder.addText.setBackgroundResource(R.drawable.bg_invite_btn_add);
                } else {
                    appCenterHolder.addText.setText(R.string.ext_209);
                    appCenterHolder.addText.setTextColor(appCenterHolder.addText.getContext().getResources().getColor(R.color.fc2));
                    appCenterHolder.addText.setBackgroundResource(R.drawable.bg_invite_btn_add_white);
                }
            }
            // 事件监听
            appCenterHolder.addText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (model.canOpen == 0) {
                        if (model.accessControl && !TextUtils.isEmpty(model.accessControlIndexUrl)) {
                            LightAppLauncher.openPortalApp(mContext, model);
                        } else if (model.getAppType() == 5 || model.getAppType() == 3) {
                            model.setDeleted(true);
                            AccountChecks.applyForApp(mContext, model, null, new AccountChecks.AppApplyCallback() {

                                @Override
                                public void onAppReady(SendMessageItem msg) {

                                }

                                // After the apply call, the model is marked with reqStatus 2, the
                                // button is restyled in place, and a type-0 PortalHolder is posted
                                // on the main thread so that other listeners can update their copy
                                // of the app.
                                @Override
                                public void onApplied(boolean result) {
                                    model.reqStatus = 2;
                                    appCenterHolder.addText.setText(R.string.ext_209);
                                    appCenterHolder.addText.setTextColor(appCenterHolder.addText.getContext().getResources().getColor(R.color.fc2));
                                    appCenterHolder.addText.setBackgroundResource(R.drawable.bg_invite_btn_add_white);
                                    PortalHolder portalHolder = new PortalHolder();
                                    portalHolder.setType(0);
                                    portalHolder.setPortalModel(model);
                                    BusProvider.getBus().postToMainThread(portalHolder);
                                }

                                @Override
                                public void onError(String desc) {
                                    // The error text from the apply call is shown to the user as a
                                    // short toast.
                                    Toast.makeText(mContext, desc, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            Intent intent5 = new Intent();
                            intent5.putExtra("extra_app_portal", model);
                            intent5.putExtra("extra_app_category", "");
                            intent5.setClass(mContext, DredgeAppActivity.class);
                            mContext.startActivity(intent5);
                        }
                    } else {
                        PortalActions.openPortal((Activity) mContext, model);
                    }
                }
            });

            // The same header rule as the other binders: hidden only after a previous result of
            // the same type.
            if (position == 0) {
                showHeaderTip(false, R.string.search_common_tips_app);
            } else {
                if (preSearchResult == null) {
                    showHeaderTip(false, R.string.search_common_tips_app);
                } else {
                    if (preSearchResult.searchType != searchResult.searchType) {
                        showHeaderTip(false, R.string.search_common_tips_app);
                    } else {
                        showHeaderTip(true, R.string.search_common_tips_app);
                    }
                }
            }
            // Same footer rule as elsewhere, except that when lastFlag is true no refreshDivider
            // follows, so the divider stays visible as showFooter left it.
            if (!lastFlag) {
                if (nextSearchResult == null) {
                    showFooter(searchResult, filter, false, R.string.search_common_tips_footer);
                } else {
                    if (nextSearchResult.searchType != searchResult.searchType) {
                        showFooter(searchResult, filter, false, R.string.search_common_tips_footer);
                    } else {
                        showFooter(searchResult, filter, true, R.string.search_common_tips_footer);
                    }
                }
            } else {
                showFooter(searchResult, filter, true, R.string.search_common_tips_footer);
            }
        }
    }

    /**
     * 设置不能选中的人的id集合
     */
    public void setUnselectableIds(List<String> unselectableIds) {
        // Stores the list by reference; it is read on the next bindItem, so changes to it show up
        // only after the row is rebound.
        this.unselectableIds = unselectableIds;
    }

    /**
     * 设置已选中的人集合
     */
    public void setSelectedPersons(List<Person> selectedPersons) {
        // Stored by reference and matched with contains on every bind; group rows are matched
        // through groupToPerson.
        this.selectedPersons = selectedPersons;
    }

    public void setCheckable(boolean checkable) {
        // Read on the next bind to show or hide the left check icon.
        this.checkable = checkable;
    }

    /**
     * 发消息按钮
     */
    public void setShowSendMsg(boolean showSendMsg) {
        // Read by bindPerson, bindColleague and bindCooperationPerson on the next bind.
        this.showSendMsg = showSendMsg;
    }

    public void setDividerVisible(boolean visible) {
        if (dividerLine != null) {
            // GONE rather than INVISIBLE, so a hidden divider takes no space; a layout without a
            // divider makes this a no-op.
            dividerLine.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
