/*
 * Process-wide store for the file-search filter state: one FileSearchParam plus the list of
 * selectable authors. Each setter writes one criterion into the shared params and immediately
 * pushes the same object to the given controller via setFileModel. Authors arrive asynchronously
 * from loadAuthors and back both the selection flags and the sender-name lookup used by
 * buildSummary. Calling buildSummary before authors load yields no sender name.
 */
package com.galvonex.search.file.manager;

import android.content.Context;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.galvonex.common.util.DateUtils;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.search.base.SearchContract;
import com.galvonex.search.file.FileSearchParam;
import com.galvonex.search.file.adapter.FilterAuthorItem;
import com.galvonex.search.request.SearchDispatcher;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public final class SearchFileFilterManager {
    private FileSearchParam params = new FileSearchParam();
    private static SearchFileFilterManager instance;

    private List<FilterAuthorItem> authors = new ArrayList<>();

    /**
     * Lazily creates the shared instance on first call; later calls return the stored one.
     */
    public static SearchFileFilterManager getInstance() {
        if (instance == null) {
            synchronized (SearchFileFilterManager.class) {
                instance = new SearchFileFilterManager();
            }
        }
        return instance;
    }

    /**
     * rangeType 4, 8 and 90 keep results at or after 7, 30 and 90 days before today, marked "gte".
     * 91 keeps results at or before 90 days back, marked "lte". Any other value, including 1 and
     * 2, clears all three time fields. The limit is DateUtils.getOffsetTime(today, -days,
     * 86400000), one day in milliseconds as the step, divided by 1000.
     */
    public void setTimeRange(SearchContract.SearchController controller, int rangeType) {
        String timeRange = "" + rangeType;
        String timeLimitType = "";
        long timeLimit = 0;
        long now = DateUtils.getCurrentTimeMillis() / 1000;
        String today = DateUtils.getTodayDate();
        switch (rangeType) {
            case 4:
                timeLimitType = "gte";
                timeLimit = DateUtils.getOffsetTime(today, -7, 86400000) / 1000;
                break;
            case 8:
                timeLimitType = "gte";
                timeLimit = DateUtils.getOffsetTime(today, -30, 86400000) / 1000;
                break;
            case 90:
                timeLimitType = "gte";
                timeLimit = DateUtils.getOffsetTime(today, -90, 86400000) / 1000;
                break;
            case 91:
                timeLimitType = "lte";
                timeLimit = DateUtils.getOffsetTime(today, -90, 86400000) / 1000;
                break;
            default:
                timeRange = "";
                timeLimitType = "";
                timeLimit = 0;
                break;
        }

        params.timeRange = timeRange;
        params.timeLimitType = timeLimitType;
        // A zero limit, which only the default branch produces, is stored as an empty string so no
        // limit is sent.
        params.timeLimit = timeLimit == 0 ? "" : String.valueOf(timeLimit);
        applyParams(controller);
    }

    public void setFileType(SearchContract.SearchController controller, String type) {
        params.fileType = type;
        applyParams(controller);
    }

    public void clearSelection() {
        for (FilterAuthorItem it : authors) {
            it.selected = false;
        }
    }

    public void loadAuthors() {
        // Only a successful response with a non-null list replaces the authors; on failure or a
        // null result the previous list stays.
        SearchDispatcher.fetchGroupFiles(null, 7, new Consumer<NetworkResponse2<List<FilterAuthorItem>>>() {
            @Override
            public void accept(NetworkResponse2<List<FilterAuthorItem>> result) throws Exception {
                if (result.isSuccess()) {
                    if (result.getResult() != null) {
                        setAuthors(result.getResult());
                    }
                }
            }
        });
    }

    public FileSearchParam getParams() {
        if (params == null) {
            params = new FileSearchParam();
        }
        return params;
    }

    public List<FilterAuthorItem> getAuthors() {
        return authors;
    }

    /**
     * keyWord and the time limit fields are ignored; only a chosen range, sender or file type
     * counts as a filter.
     */
    public boolean hasActiveFilter() {
        return !TextUtils.isEmpty(params.timeRange)
                || !TextUtils.isEmpty(params.sender)
                || !TextUtils.isEmpty(params.fileType);
    }

    public void applyParams(SearchContract.SearchController controller) {
        controller.setFileModel(params);
    }

    public void setSenderId(SearchContract.SearchController controller, String senderId) {
        params.sender = senderId;
        applyParams(controller);
    }

    public void clear() {
        params.reset();
    }


    /**
     * Each present part is followed by three spaces, including the last, in the order sender name,
     * time text, file type. For example, with sender name "X" and range 4 the result is "X   "
     * followed by the last-week text and three spaces. A range with no case here adds no time
     * text.
     */
    public String buildSummary(Context context) {
        StringBuilder sb = new StringBuilder();
        String senderName = getSenderName(params.sender);

        String timeText = "";
        if (!TextUtils.isEmpty(params.timeRange)) {
            // Integer.valueOf assumes timeRange is numeric, which holds for values written by
            // setTimeRange.
            switch (Integer.valueOf(params.timeRange)) {
                case 91:
                    timeText = context.getString(R.string.search_file_before_three_month_text);
                    break;
                case 90:
                    timeText = context.getString(R.string.search_file_last_three_month_text);
                    break;
                case 8:
                    timeText = context.getString(R.string.search_file_last_month_text);
                    break;
                case 4:
                    timeText = context.getString(R.string.search_file_last_week_text);
                    break;
                case 2:
                    timeText = context.getString(R.string.search_file_yesterday_text);
                    break;
                case 1:
                    timeText = context.getString(R.string.search_file_today_text);
                    break;
            }
        }

        String fileType = params.fileType;
        if (!TextUtils.isEmpty(senderName)) {
            sb.append(senderName).append(" ").append(" ").append(" ");
        }
        if (!TextUtils.isEmpty(timeText)) {
            sb.append(timeText).append(" ").append(" ").append(" ");
        }
        if (!TextUtils.isEmpty(fileType)) {
            // This special type token is replaced by a fixed Chinese label; any other type is
            // shown as stored.
            if (fileType.equals("OTHER#FILE#TPYE")) {
                sb.append("其他类型").append(" ").append(" ").append(" ");
            } else {
                sb.append(fileType).append(" ").append(" ").append(" ");
            }
        }
        return sb.toString();
    }

    /**
     * The list is cleared first, so passing null leaves no authors rather than keeping the old
     * ones.
     */
    public void setAuthors(List<FilterAuthorItem> authors) {
        this.authors.clear();
        if (authors != null) {
            this.authors.addAll(authors);
        }
    }

    /**
     * Every item whose sender equals senderId is marked selected and every other item is unmarked.
     * Items with an empty sender keep whatever flag they had.
     */
    public void selectAuthor(String senderId) {
        for (FilterAuthorItem item : authors) {
            String sender = item.sender;
            if (!TextUtils.isEmpty(sender)) {
                if (sender.equals(senderId)) {
                    item.selected = true;
                } else {
                    item.selected = false;
                }
            }
        }
    }

    /**
     * Returns the name of the first author whose sender equals senderId after trimming, which is
     * not applied to item.sender. It returns an empty string when the list is empty or nothing
     * matches.
     */
    public String getSenderName(String senderId) {
        if (authors.size() > 0) {
            for (FilterAuthorItem item : authors) {
                String sender = item.sender;
                if (!TextUtils.isEmpty(sender)) {
                    if (sender.equals(senderId.trim())) {
                        return item.senderName;
                    }
                }
            }
        }
        return "";
    }
}
