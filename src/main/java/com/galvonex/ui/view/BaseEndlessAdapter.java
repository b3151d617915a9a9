/*
 * Base RecyclerView adapter for paged lists: it appends one footer row after the data rows and
 * shows the loading, error, empty or end state there. Subclasses supply the data count, view
 * types, holders and binding, while this class maps the last position to the footer. An
 * EndlessScroller, attached as the RecyclerView's scroll listener, asks the host for the next page
 * when the user scrolls near the end, but only while the shared footer state is "more" or "error".
 * The host then drives that state: showLoading() before fetching, onLoadResult() or
 * showLoadError() afterwards, and reset() to start over.
 */
package com.galvonex.ui.view;

import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hqy.yzj.R;

import java.util.Locale;

public abstract class BaseEndlessAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * First page number; the scroller's nextPage offsets every computed page by it.
     */
    private int startPage = 0;
    /**
     * Number of rows expected in a full page; a result smaller than this marks the end of the
     * list.
     */
    private int pageSize = 40;
    /**
     * A single footer state read by both the footer holder and the scroller. It starts at "more"
     * so that the first scroll can trigger loading.
     */
    private int footerState = PAGE_FOOTER_STATE_MORE;
    private FooterStyle footerStyle = new FooterStyle();
    EndlessScroller scroller;

    private void setFooterState(int state) {
        this.footerState = state;
    }

    /**
     * Creates the scroller once per adapter; later calls return that same scroller and ignore the
     * listener they pass.
     */
    public EndlessScroller getScroller(OnLoadMoreListener listener) {
        if (scroller == null) {
            scroller = new EndlessScroller(listener);
        }
        return scroller;
    }

    public abstract void bindItem(RecyclerView.ViewHolder holder, int index);

    /**
     * The footer is always the last item, so getItemCount() - 1 addresses it.
     */
    public void showLoadError() {
        setFooterState(PAGE_FOOTER_STATE_ERROR);
        notifyItemChanged(getItemCount() - 1);
    }

    public abstract int getDataCount();

    /**
     * The state changes at once, which stops the scroller from firing again on the next scroll
     * event. Only the footer redraw is posted to a Handler on the current thread's looper, so it
     * runs after the current callback returns, such as the onScrolled that asked for the page.
     */
    public void showLoading() {
        setFooterState(PAGE_FOOTER_STATE_LOADING);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(getItemCount() - 1);
            }
        });
    }

    /**
     * page is the page just loaded and count is the number of rows it returned. Zero rows on page
     * 0 show the empty text, and zero rows on a later page show the end text. With pageSize 40,
     * for example, 40 rows keep "more" and 25 rows switch to "end".
     */
    public void onLoadResult(int page, int count) {
        if (count <= 0) {
            if (page == 0) {
                setFooterState(PAGE_FOOTER_STATE_EMPTY);
            } else {
                setFooterState(PAGE_FOOTER_STATE_END);
            }
        } else {
            if (count < pageSize) {
                setFooterState(PAGE_FOOTER_STATE_END);
            } else {
                setFooterState(PAGE_FOOTER_STATE_MORE);
            }
        }
        notifyItemChanged(getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        // One extra row is counted for the footer, so an empty data set still has a footer at
        // position 0.
        return getDataCount() + 1;
    }

    static final int PAGE_FOOTER_STATE_LOADING = 101;
    static final int PAGE_FOOTER_STATE_ERROR = 105;
    static final int PAGE_FOOTER_STATE_EMPTY = 103;
    static final int PAGE_FOOTER_STATE_END = 102;
    static final int PAGE_FOOTER_STATE_MORE = 100;

    @Override
    public int getItemViewType(int position) {
        // -1000 is reserved for the footer, so getDataViewType must never return it.
        return position == getItemCount() - 1 ? -1000 : getDataViewType(position);
    }

    public abstract int getDataViewType(int position);

    /**
     * Returns the footer to "more" so that scrolling can request pages again. With false, only the
     * state changes and the footer shows it on its next bind.
     */
    void reset(boolean notifyChagne) {
        footerState = PAGE_FOOTER_STATE_MORE;
        if (notifyChagne) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public abstract RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType);

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        boolean isFooter = position == getItemCount() - 1;
        if (isFooter) {
            // The cast holds because onCreateViewHolder builds a FooterViewHolder for the footer
            // view type.
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            footerViewHolder.updateFooterView();
        } else {
            bindItem(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == -1000) {
            View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_footer_simple, parent, false);
            viewHolder = new FooterViewHolder(footerView);
        } else {
            viewHolder = createDataViewHolder(parent, viewType);
        }
        return viewHolder;
    }


    class FooterViewHolder extends RecyclerView.ViewHolder {

        View progressView;
        TextView textView;

        /**
         * The style is applied once, when the footer holder is created. A null colour, size or
         * background leaves the layout's own value, and textSize is treated as dp.
         */
        public FooterViewHolder(View itemView) {
            super(itemView);
            progressView = itemView.findViewById(R.id.progress);
            textView = (TextView) itemView.findViewById(R.id.text_view);
            if (footerStyle.textColor != null) {
                textView.setTextColor(footerStyle.textColor);
            }
            if (footerStyle.textSize != null) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerStyle.textSize);
            }
            if (footerStyle.backgroundColor != null) {
                itemView.setBackgroundColor(footerStyle.backgroundColor);
            }
        }

        /**
         * MORE hides both the progress and the text, LOADING shows only the progress, and the
         * other three states show text. For each text, a nonzero resource id wins over the default
         * string.
         */
        public void updateFooterView() {
            switch (footerState) {
                case PAGE_FOOTER_STATE_MORE:
                    progressView.setVisibility(View.GONE);
                    textView.setVisibility(View.GONE);
                    break;
                case PAGE_FOOTER_STATE_LOADING:
                    progressView.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.INVISIBLE);
                    break;
                case PAGE_FOOTER_STATE_EMPTY:
                    progressView.setVisibility(View.INVISIBLE);
                    textView.setVisibility(View.VISIBLE);
                    if (footerStyle.emptyTextRes == 0) {
                        textView.setText(footerStyle.emptyText);
                    } else {
                        textView.setText(footerStyle.emptyTextRes);
                    }
                    break;
                case PAGE_FOOTER_STATE_ERROR:
                    progressView.setVisibility(View.INVISIBLE);
                    textView.setVisibility(View.VISIBLE);
                    if (footerStyle.errorTextRes == 0) {
                        textView.setText(footerStyle.errorText);
                    } else {
                        textView.setText(footerStyle.errorTextRes);
                    }
                    break;
                case PAGE_FOOTER_STATE_END:
                    progressView.setVisibility(View.INVISIBLE);
                    textView.setVisibility(View.VISIBLE);
                    if (footerStyle.endTextRes == 0) {
                        textView.setText(footerStyle.endText);
                    } else {
                        textView.setText(footerStyle.endTextRes);
                    }
                    break;
            }
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page);
    }


    public class EndlessScroller extends RecyclerView.OnScrollListener {
        private final String TAG = EndlessScroller.class.getSimpleName();
        boolean debugLogging = false;
        /**
         * Number of rows left before the end at which loading starts; grid layouts multiply it by
         * the span count.
         */
        private int threshold = 3;
        private OnLoadMoreListener loadMoreListener;

        public EndlessScroller(OnLoadMoreListener loadMoreListener) {
            this.loadMoreListener = loadMoreListener;
        }

        private RecyclerView.LayoutManager mLayoutManager;

        /**
         * Runs on the first scroll only, because it sets mLayoutManager. The layout manager
         * present at that moment is cached, and a span count of 2 turns threshold 3 into 6.
         */
        private void updateThreshold(RecyclerView recyclerView) {
            mLayoutManager = recyclerView.getLayoutManager();
            BaseEndlessAdapter adapter = (BaseEndlessAdapter) recyclerView.getAdapter();
            if (mLayoutManager instanceof GridLayoutManager) {
                threshold = threshold * ((GridLayoutManager) mLayoutManager).getSpanCount();
            } else if (mLayoutManager instanceof StaggeredGridLayoutManager) {
                threshold = threshold * ((StaggeredGridLayoutManager) mLayoutManager).getSpanCount();
            }
        }

        /**
         * Returns the last loaded page number. With startPage 0 and pageSize 40, 0 rows give -1,
         * 1–40 rows give 0 and 41–80 rows give 1; onScrolled then requests one page more than
         * this.
         */
        private int nextPage(int dataSize) {
            int nextPage;
            if (dataSize <= 0) {
                nextPage = startPage - 1;
            } else {
                int currentPage = (dataSize - 1) / pageSize + startPage;
                nextPage = currentPage;
            }
            return nextPage;
        }

        /**
         * Returns the largest last-visible position across the staggered spans; an empty array
         * gives 0.
         */
        private int findMax(int[] lastPositions) {
            int max = 0;
            for (int i = 0; i < lastPositions.length; i++) {
                if (i == 0) {
                    max = lastPositions[i];
                } else if (lastPositions[i] > max) {
                    max = lastPositions[i];
                }
            }
            return max;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int lastVisibleItemPosition = 0;
            RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();

            if (!(adapter instanceof BaseEndlessAdapter)) {
                throw new RuntimeException("Adapter must extend BaseEndlessAdapter");
            }

            if (mLayoutManager == null) {
                updateThreshold(recyclerView);
            }
            BaseEndlessAdapter endlessAdapter = (BaseEndlessAdapter) adapter;
            // 仅在可加载更多或加载失败时才触发滚动加载
            boolean pageCouldGoing = endlessAdapter.footerState == PAGE_FOOTER_STATE_MORE || endlessAdapter.footerState == PAGE_FOOTER_STATE_ERROR;

            if (debugLogging) {
                Log.d(TAG, String.format(Locale.US, "[EndlessScroller] onScrolled, RecyclerView scroll state = %d, adapter footer state = %d", recyclerView.getScrollState(), endlessAdapter.footerState));
            }

            // Idle scroll states are skipped, so only a scroll in progress, dragging or settling,
            // can trigger a load.
            if (pageCouldGoing && recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                // StaggeredGridLayoutManager is checked separately because it reports one last
                // position per span. GridLayoutManager is a LinearLayoutManager, so the other two
                // branches call the same method.
                if (mLayoutManager instanceof StaggeredGridLayoutManager) {
                    int[] lastPositions = ((StaggeredGridLayoutManager) mLayoutManager).findLastVisibleItemPositions(null);
                    lastVisibleItemPosition = findMax(lastPositions);
                } else if (mLayoutManager instanceof GridLayoutManager) {
                    lastVisibleItemPosition = ((GridLayoutManager) mLayoutManager).findLastVisibleItemPosition();
                } else if (mLayoutManager instanceof LinearLayoutManager) {
                    lastVisibleItemPosition = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
                }

                if (debugLogging) {
                    Log.d(TAG, String.format(Locale.US, "[EndlessScroller] lastVisible = %d, threshold = %d, total = %d", lastVisibleItemPosition, threshold, endlessAdapter.getItemCount()));
                }
                // Fires when the last visible row is within threshold of the end. For example, 40
                // rows plus the footer make 41 items; with threshold 3, a last visible position of
                // 37 gives 37+1+3 = 41 ≥ 41, so page nextPage(40)+1 = 1 is requested. It fires
                // again on each scroll event until the host moves the footer out of "more" or
                // "error", for example with showLoading().
                if (lastVisibleItemPosition + 1 + threshold >= endlessAdapter.getItemCount()) {
                    if (debugLogging) {
                        Log.d(TAG, String.format(Locale.US, "[EndlessScroller] Bingo! EndlessScroller is loading more, lastVisible = %d, threshold = %d, total = %d", lastVisibleItemPosition, threshold, endlessAdapter.getItemCount()));
                    }
                    int nextPage = nextPage(endlessAdapter.getDataCount());
                    loadMoreListener.onLoadMore(nextPage + 1);
                }
            }
        }
    }

    static class FooterStyle {
        /**
         * Default footer texts, used when the matching resource id is 0.
         */
        String emptyText = "没有数据";
        String endText = "没有更多了";
        String errorText = "加载失败";
        int emptyTextRes;
        int endTextRes;
        int errorTextRes;
        Integer textColor;
        Integer textSize;
        Integer backgroundColor;
    }
}
