/*
 * Lets the user search for a place near, or around, a location passed in through createIntent, and
 * returns the chosen place with RESULT_OK under "location_data". Each edit of the search box goes
 * into the keyword LiveData. Its observer resets to the first page and calls doSearch, which pages
 * results into ResultAdapter through searchPoi. searchPoi runs either an AMap PoiSearch or a
 * PoiSearchRequest, chosen by isFullMap and isFirstPage. In the non-full-map case, an empty or
 * failed first search near the location falls back once to the request-based search. searchSeq
 * discards callbacks from searches that a newer one has replaced. A reverse geocode started in
 * onCreate fills cityCode, which the AMap query uses.
 */
package com.galvonex.ui.activity;

import android.app.Dialog;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.hqy.yzj.R;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.galvonex.checkin.CheckinLocationUtils;
import com.galvonex.checkin.domain.KDLocation;
import com.galvonex.checkin.request.PoiSearchRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.ui.view.BaseEndlessAdapter;
import com.galvonex.ui.view.BaseRecyclerAdapter;
import com.galvonex.utils.StatusBarStyler;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * 地点搜索页面
 */
public class SearchLocationActivityV2 extends SwipeBackActivity implements BaseEndlessAdapter.OnLoadMoreListener {
    private EditText searchEdit;
    private View clearBtn;
    private TextView searchBtn;
    private RecyclerView resultRecycler;
    /**
     * Every text change goes through this LiveData so the observer registered in onCreate can
     * start a new search.
     */
    private MutableLiveData<String> keyword = new MutableLiveData<>();
    /**
     * When true, the AMap search runs from page 0. When false, getPageStart gives 1, and searches
     * outside full-map mode use PoiSearchRequest.
     */
    boolean isFirstPage = true;
    private KDLocation location;
    private boolean isFullMap;
    private ResultAdapter resultAdapter;
    private String cityCode;
    /**
     * Increased by each doSearch call. A callback whose captured value no longer matches it is
     * ignored.
     */
    private int searchSeq;

    /**
     * The location extra is required: onCreate finishes at once when it is missing.
     */
    public static Intent createIntent(Context context, KDLocation location, boolean isFullMap) {
        Intent intent = new Intent(context, SearchLocationActivityV2.class);
        intent.putExtra("location", location);
        intent.putExtra("is_full_map", isFullMap);
        return intent;
    }

    interface LocationCallback {
        /**
         * locations may be null when the search fails, or when the server answers with no result
         * object.
         */
        void onResult(boolean success, @Nullable List<KDLocation> locations);
    }

    /**
     * Three routes. With isFullMap, it is an AMap search with no bounds in cityCode. Without it on
     * the first page, it is an AMap search limited to 500 around the location. Without it after
     * the first page, it is a PoiSearchRequest built from location, page size, page and keyword.
     */
    private void searchPoi(String search, int startPage, int pageSize, LocationCallback callback) {
        if (!isFullMap && !isFirstPage) {
            String url = PoiSearchRequest.createUrl(location, pageSize, startPage, search);
            RequestManager.getInstance().executeAsync(new PoiSearchRequest(url, new NetworkResponse2.RequestCallback<PoiSearchRequest.PoiSearchResult>() {
                @Override
                protected void onSuccess(PoiSearchRequest.PoiSearchResult result) {
                    callback.onResult(true, result == null ? null : result.getLocations());
                }

                @Override
                protected void onError(NetworkException e) {
                    callback.onResult(false, null);
                }
            }));
        } else {
            // cityCode stays null until the reverse geocode in onCreate succeeds, so early queries
            // run without a city.
            PoiSearch.Query query = new PoiSearch.Query(search, "汽车|摩托车|餐饮|购物|生活|体育|休闲|医疗|保健|住宿|酒店|风景名胜|商务|政府机构|社会团体|科教|文化|交通|学校|商场|医院|金融|保险|公司|企业|道路附属|地名|地址|公共设施|楼宇|产业园|住宅|商务楼宇|美食|购物|机构团体",
                    cityCode);
            query.setPageNum(startPage);
            query.setPageSize(pageSize);
            PoiSearch poiSearch = new PoiSearch(this, query);
            if (!isFullMap) {
                poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(location.getLatitude(), location.getLongitude()), 500));
            }
            poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult poiResult, int code) {
                    // Result codes 0 and 1000 count as success. Null items are skipped, and an
                    // empty list is still reported as a success.
                    if (code == 0 || code == 1000) {
                        ArrayList<PoiItem> poiItemList = poiResult.getPois();
                        ArrayList<KDLocation> locations = new ArrayList<>();
                        if (poiItemList != null) {
                            for (PoiItem poiItem : poiItemList) {
                                if (poiItem != null) {
                                    locations.add(CheckinLocationUtils.fromPoiItem(poiItem));
                                }
                            }
                        }
                        callback.onResult(true, locations);
                    } else {
                        callback.onResult(false, null);
                    }
                }

                @Override
                public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int i) {

                }
            });
            poiSearch.searchPOIAsyn();
        }
    }

    /**
     * An empty keyword bumps searchSeq so any search in flight is dropped, then clears the list.
     */
    private void doSearch() {
        String search = keyword.getValue();
        if (TextUtils.isEmpty(search)) {
            searchSeq++;
            resultAdapter.reset();
        } else {
            resultAdapter.showLoading();
            // The adapter's start page has to match the page being fetched, because its pager
            // counts later pages from it.
            resultAdapter.setStartPage(getPageStart());
            final int seq = ++searchSeq;
            searchPoi(search, getPageStart(), 20, new LocationCallback() {
                @Override
                public void onResult(boolean success, List<KDLocation> locations) {
                    if (seq != searchSeq) {
                        return;
                    }
                    if (success) {
                        // Example: outside full-map mode, "cafe" first searches AMap near the
                        // location at page 0. If that returns nothing, isFirstPage becomes false
                        // and doSearch runs again with a new seq, now as a PoiSearchRequest from
                        // page 1. The flag change limits this fallback to one retry per search.
                        if (CollectionUtils.isEmpty(locations) && !isFullMap && isFirstPage) {
                            isFirstPage = false;
                            doSearch();
                        } else {
                            resultAdapter.onPageLoaded(0, locations);
                        }
                    } else {
                        // A failed first search takes the same one-time fallback, rather than
                        // showing an error.
                        if (!isFullMap && isFirstPage) {
                            isFirstPage = false;
                            doSearch();
                        } else {
                            resultAdapter.showLoadError();
                        }
                    }
                }
            });
        }
    }

    private int getPageStart() {
        return isFirstPage ? 0 : 1;
    }

    /**
     * Uses the current keyword and isFirstPage, so after a fallback, later pages also come from
     * PoiSearchRequest. The page number comes from the adapter's scroller.
     */
    @Override
    public void onLoadMore(int page) {
        resultAdapter.showLoading();
        searchPoi(keyword.getValue(), page, 20, new LocationCallback() {
            @Override
            public void onResult(boolean success, List<KDLocation> locations) {
                if (success) {
                    resultAdapter.onPageLoaded(1, locations);
                } else {
                    resultAdapter.showLoadError();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_location_v2);

        // Makes the status bar transparent with dark icons. The insets listener below then moves
        // the search bar down by the status bar height through its top margin.
        StatusBarStyler styler = new StatusBarStyler();
        styler.setStatusBarMode(1);
        styler.setStatusBarColor(Color.TRANSPARENT);
        styler.setDarkStatusBar(true);
        styler.applyStyle(getWindow());

        location = (KDLocation) getIntent().getSerializableExtra("location");
        isFullMap = getIntent().getBooleanExtra("is_full_map", false);
        // Returns before any view is set up, so no search or geocode runs without a location.
        if (location == null) {
            finish();
            ToastUtils.showShortToast(this, "数据错误");
            return;
        }

        searchEdit = (EditText) findViewById(R.id.txtSearchedit);
        clearBtn = findViewById(R.id.search_header_clear);
        searchBtn = (TextView) findViewById(R.id.searchBtn);
        resultRecycler = (RecyclerView) findViewById(R.id.recycler_view);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.search_bar), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
                lp.topMargin = insets.getSystemWindowInsetTop();
                v.setLayoutParams(lp);
                return insets;
            }
        });

        resultAdapter = new ResultAdapter();
        resultAdapter.setStartPage(getPageStart());
        resultAdapter.setPageSize(20);
        resultRecycler.setLayoutManager(new LinearLayoutManager(this));
        resultRecycler.setHasFixedSize(true);
        // The adapter's scroller calls onLoadMore on this activity when the list nears its end.
        resultRecycler.addOnScrollListener(resultAdapter.getScroller(this));
        resultRecycler.setAdapter(resultAdapter);
        resultRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A positive dy means the list scrolled toward later items, so the keyboard is
                // hidden while the user browses results.
                if (dy > 0) {
                    ActivityUtils.hideKeyboard(SearchLocationActivityV2.this);
                }
            }
        });


        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Searches run on every keystroke through the keyword observer, not only on the
                // search action.
                keyword.setValue(editable.toString());
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME action repeats the search even when the keyword has not changed,
                // starting again from the first page.
                isFirstPage = true;
                doSearch();
                ActivityUtils.hideKeyboard(SearchLocationActivityV2.this);
                return true;
            }
        });

        searchBtn.setText(R.string.cancel);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });


        // Because the observer is bound to this activity's lifecycle, values set in onCreate reach
        // it only once the activity is started.
        keyword.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                onKeywordChanged(s);
            }

            public void onKeywordChanged(@Nullable String keyword) {
                clearBtn.setVisibility(TextUtils.isEmpty(keyword) ? View.GONE : View.VISIBLE);
                isFirstPage = true;
                doSearch();
            }
        });

        // The initial empty value reaches the observer, which hides the clear button and resets
        // the list to empty.
        keyword.setValue("");

        // The wait dialog closes on any reverse-geocode result, but cityCode is set only for codes
        // 0 and 1000. The query uses a 200 radius with GPS coordinates.
        final Dialog waitDialog = DialogUtils.createWaitDialog(this, null);
        waitDialog.show();
        GeocodeSearch geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                waitDialog.dismiss();
                if (i == 0 || i == 1000) {
                    cityCode = regeocodeResult.getRegeocodeAddress().getCityCode();
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
        geocodeSearch.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(location.getLatitude(), location.getLongitude()), 200, "gps"));
    }

    /**
     * Uses a single row type. The data, paging, loading and error rows come from
     * BaseRecyclerAdapter.
     */
    class ResultAdapter extends BaseRecyclerAdapter<KDLocation> {
        @Override
        public int getDataViewType(int position) {
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_location_item, parent, false);
            return new ResultViewHolder(view);
        }

        /**
         * Binds the row by its position in the adapter's data list.
         */
        @Override
        public void bindItem(RecyclerView.ViewHolder holder, int position) {
            ((ResultViewHolder) holder).bind(position);
        }

        class ResultViewHolder extends RecyclerView.ViewHolder {
            View selectArea;
            TextView addressText;
            TextView featureText;

            ResultViewHolder(View itemView) {
                super(itemView);
                // Hides the location icon and the selection marker, since rows here are picked by
                // tapping rather than marked.
                itemView.findViewById(R.id.iv_loc).setVisibility(View.GONE);
                featureText = (TextView) itemView.findViewById(R.id.tv_feature);
                addressText = (TextView) itemView.findViewById(R.id.tv_address);
                selectArea = itemView.findViewById(R.id.select_area);
                selectArea.setVisibility(View.INVISIBLE);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the row's position when it is tapped, so it gets the current item
                        // even after the list has changed.
                        KDLocation location = data.get(getLayoutPosition());
                        Intent intent = new Intent();
                        intent.putExtra("location_data", location);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }

            void bind(int pos) {
                KDLocation location = data.get(pos);
                featureText.setText(location.getFeatureName());
                addressText.setText(location.getAddress());
            }
        }
    }
}
