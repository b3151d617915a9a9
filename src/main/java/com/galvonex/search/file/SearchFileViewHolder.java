/*
 * Fills one search-result row for a file message. It sets a title, a type icon and a second line
 * built from send time, size and sender name. It then decides whether the row's container ends
 * with a clickable "more" footer and whether its divider shows. The footer and divider depend on
 * whether the row is the last of its group and whether the previous result has a different
 * searchType. Tapping the footer posts a SearchTypeEvent on the default EventBus carrying that
 * row's searchType.
 */
package com.galvonex.search.file;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.domain.SearchResult;
import com.melvenix.android.util.DateFormats;
import com.melvenix.android.util.ListUtils;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.im.chat.entity.FileMessageWrapper;
import com.galvonex.search.home.event.SearchTypeEvent;
import com.galvonex.ui.common.CommonListItemView;

import org.greenrobot.eventbus.EventBus;

public class SearchFileViewHolder {
    public CommonListItemView contactInfoHolder;
    private Context mContext;
    private SearchFileListItem listItem;
    private LinearLayout itemContainer;
    private View divider;

    /**
     * The view must contain a SearchFileListItem under common_list_item; the cast fails otherwise.
     */
    public SearchFileViewHolder(View view, Context context) {
        this.mContext = context;
        listItem = (SearchFileListItem) view.findViewById(R.id.common_list_item);
        contactInfoHolder = listItem.getContactInfoHolder();
        divider = view.findViewById(R.id.diverLine);
        itemContainer = (LinearLayout) view.findViewById(R.id.app_center_list_item);
    }

    /**
     * Null data binds nothing. A result whose ifNextUpToLimit is false is treated as last even
     * when the caller passed ifLast as false.
     */
    public void bindItem(final SearchResult data, SearchResult lastData, String keyWord, boolean ifLast) {
        if (data != null) {
            ifLast = ifLast || !data.ifNextUpToLimit;

            if (contactInfoHolder != null) {
                contactInfoHolder.setRightIconVisibility(View.GONE);
                contactInfoHolder.clearFirstLineDrawables();
                bindContent(data, lastData, keyWord, ifLast);
            }

        }
    }

    private void bindContent(final SearchResult data, SearchResult lastData, String keyWord, boolean ifLast
    ) {
        Message2 message = data.message;
        FileMessageWrapper message2fileItem = new FileMessageWrapper(message);
        // A non-empty paramJson takes the file layout; otherwise the raw message content is shown
        // on both lines with a generic icon.
        if (!TextUtils.isEmpty(message2fileItem.paramJson)) {
            // Server-supplied highlight fragments take priority over local keyword highlighting of
            // the file name.
            if (data.highlight != null && !data.highlight.isEmpty()) {
                contactInfoHolder.setFirstLineText(Html.fromHtml(SearchResult.getHighLightToShowForHtml(data.highlight, mContext.getResources().getColor(R.color.high_text_color))));
            } else if (message2fileItem.ftype == 9527) {
                contactInfoHolder.setFirstLineTextSafe(message2fileItem.name);
            } else {
                contactInfoHolder.setFirstLineText(ListUtils.highlight(message2fileItem.name, keyWord, mContext.getResources().getColor(R.color.high_text_color)));
            }
            contactInfoHolder.setAvatarResource(ImageUtils.getFileTipResId(message2fileItem.ext, false));
            contactInfoHolder.setSecondLayoutVisibility(View.VISIBLE);
            // Each present part is followed by two spaces and the result is trimmed. For example,
            // a send time, size "2048" and sender "X" give "<time>  <formatted 2048>  X".
            StringBuffer secondLine = new StringBuffer();

            if (!TextUtils.isEmpty(message.sendTime)) {
                secondLine.append(DateFormats.formatSmartTime(message.sendTime));
                secondLine.append("  ");
            }
            if (!TextUtils.isEmpty(message2fileItem.size)) {
                // size must be a decimal number, since Long.parseLong throws NumberFormatException
                // on anything else.
                secondLine.append(StringUtils2.formatFileSize(Long.parseLong(message2fileItem.size)));
                secondLine.append("  ");
            }
            if (data != null && data.person != null && !TextUtils.isEmpty(data.person.name)) {
                secondLine.append(data.person.name);
                secondLine.append("  ");
            }
            // When no part is present, the whole second layout is hidden instead of showing an
            // empty line.
            if (secondLine.length() > 0) {
                if (message2fileItem.ftype == 9527) {
                    contactInfoHolder.setSecondLineTextSafe(secondLine.toString().trim());
                } else {
                    contactInfoHolder.setSecondLineText(ListUtils.highlight(secondLine.toString().trim(), keyWord, mContext.getResources().getColor(R.color.high_text_color)));
                }
            } else {
                contactInfoHolder.setSecondLayoutVisibility(View.GONE);
            }


        } else {
            contactInfoHolder.setFirstLineText(ListUtils.highlight(message.content, keyWord, mContext.getResources().getColor(R.color.high_text_color)));
            contactInfoHolder.setSecondLineText(ListUtils.highlight(data.message.content, keyWord, mContext.getResources().getColor(R.color.high_text_color)));
            contactInfoHolder.setAvatarResource(R.drawable.file_icon_unknow_big);
        }
        contactInfoHolder.setThirdTextVisibility(View.GONE);
        // For a non-last row, the footer is shown when there is no previous result or its
        // searchType differs. When it shares the type, the footer is hidden and the divider shown.
        if (!ifLast) {
            if (lastData == null) {
                updateFooterMore(data, false, R.string.search_common_tips_footer);
            } else {
                if (lastData.searchType != data.searchType) {
                    updateFooterMore(data, false, R.string.search_common_tips_footer);
                } else {
                    updateFooterMore(data, true, R.string.search_common_tips_footer);
                }
            }
        } else {
            // For a last row the footer is hidden. updateDivider then hides the divider when there
            // is no previous result and shows it when the type changes; for the same type it stays
            // visible from updateFooterMore.
            updateFooterMore(data, true, R.string.search_common_tips_footer);
            updateDivider(data, lastData);
        }

    }

    /**
     * The divider is shown exactly when last is true. Only the container's final child is checked
     * for the footer, so any footer must stay the final child.
     */
    private void updateFooterMore(final SearchResult data, boolean last,
                                  @StringRes int strId) {
        setDividerVisible(last);
        if (!last) {
            final View viewFooterMore = itemContainer.getChildAt(itemContainer.getChildCount() - 1);
            final int tag = R.id.common_item_footer_more;
            // Reusing an existing footer keeps a recycled row from collecting one extra footer on
            // every bind. It relies on the inflated footer's root carrying this id.
            if (viewFooterMore.getId() == tag) {
                TextView moreTips = (TextView) viewFooterMore.findViewById(R.id.common_item_footer_more_tips);
                moreTips.setText(strId);
                viewFooterMore.setVisibility(View.VISIBLE);
                // The listener is replaced on each bind so a click reports the currently bound
                // result, not the one the footer was first made for.
                viewFooterMore.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        postSearchTypeEvent(data);
                    }
                });
            } else {
                View footer = LayoutInflater.from(mContext).inflate(R.layout.fag_common_item_footer_more, null);
                TextView moreTips = (TextView) footer.findViewById(R.id.common_item_footer_more_tips);
                moreTips.setText(strId);
                itemContainer.addView(footer);
                footer.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        postSearchTypeEvent(data);
                    }
                });
            }
        } else {
            View viewFooterMore = itemContainer.getChildAt(itemContainer.getChildCount() - 1);
            if (viewFooterMore.getId() == R.id.common_item_footer_more) {
                viewFooterMore.setVisibility(View.GONE);
            }
        }
    }

    private void postSearchTypeEvent(SearchResult data) {
        if (data != null) {
            SearchTypeEvent event = new SearchTypeEvent(data.searchType);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Leaves the divider unchanged when both results share a searchType.
     */
    private void updateDivider(SearchResult data, SearchResult lastData) {
        if (lastData == null) {
            setDividerVisible(false);
        } else {
            if (lastData.searchType != data.searchType) {
                setDividerVisible(true);
            }
        }
    }

    public void setDividerVisible(boolean visible) {
        if (divider != null) {
            divider.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }


}
