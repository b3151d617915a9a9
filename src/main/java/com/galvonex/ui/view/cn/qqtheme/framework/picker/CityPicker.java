package com.galvonex.ui.view.cn.qqtheme.framework.picker;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;

import com.galvonex.ui.view.cn.qqtheme.framework.entity.City;
import com.galvonex.ui.view.cn.qqtheme.framework.entity.County;
import com.galvonex.ui.view.cn.qqtheme.framework.entity.Province;
import com.galvonex.ui.view.cn.qqtheme.framework.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Address picker: province, city and (unless compact) county wheels; each wheel's width is its
 * share in the ratios.
 */
public class CityPicker extends BasePicker {

    public interface OnAddressPickListener {
        void onAddressPicked(Province province, City city, County county);
    }

    private final ArrayList<Province> provinces;
    private boolean compact;
    private double[] ratios = {1.0 / 3, 1.0 / 3, 1.0 / 3};
    private String selectedProvince = "";
    private String selectedCity = "";
    private String selectedCounty = "";
    private int provinceIndex;
    private int cityIndex;
    private int countyIndex;
    private OnAddressPickListener listener;

    public CityPicker(Activity activity, ArrayList<Province> provinces) {
        super(activity);
        this.provinces = provinces;
    }

    /**
     * Compact pickers leave out the county wheel.
     */
    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    public void setRatio(double... ratios) {
        this.ratios = ratios;
    }

    public void setSelectedItems(String province, String city, String county) {
        selectedProvince = province;
        selectedCity = city;
        selectedCounty = county;
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    protected View createView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        final WheelView provinceWheel = newWheel(layout, 0);
        final WheelView cityWheel = newWheel(layout, 1);
        final WheelView countyWheel = compact ? null : newWheel(layout, 2);

        List<String> provinceNames = new ArrayList<>();
        for (Province p : provinces) {
            provinceNames.add(p.getName());
        }
        provinceIndex = Math.max(0, provinceNames.indexOf(selectedProvince));
        provinceWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int index, String item) {
                provinceIndex = index;
                cityWheel.setItems(names(provinces.get(index).getCities()), isUserScroll ? "" : selectedCity);
            }
        });
        cityWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int index, String item) {
                cityIndex = index;
                if (countyWheel != null) {
                    countyWheel.setItems(names(currentCity().getCounties()), isUserScroll ? "" : selectedCounty);
                }
            }
        });
        if (countyWheel != null) {
            countyWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                @Override
                public void onSelected(boolean isUserScroll, int index, String item) {
                    countyIndex = index;
                }
            });
        }
        provinceWheel.setItems(provinceNames, provinceIndex);
        return layout;
    }

    private WheelView newWheel(LinearLayout layout, int column) {
        WheelView wheel = new WheelView(activity);
        wheel.setTextSize(textSize);
        wheel.setTextColor(normalTextColor, selectedTextColor);
        wheel.setLineVisible(lineVisible);
        wheel.setLineColor(lineColor);
        wheel.setOffset(offset);
        float weight = column < ratios.length ? (float) ratios[column] : 1f;
        layout.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
        return wheel;
    }

    private static List<String> names(List<?> items) {
        List<String> names = new ArrayList<>();
        for (Object item : items) {
            names.add(String.valueOf(item));
        }
        return names;
    }

    private City currentCity() {
        List<City> cities = provinces.get(provinceIndex).getCities();
        return cityIndex < cities.size() ? cities.get(cityIndex) : null;
    }

    @Override
    protected void confirm() {
        if (listener == null || provinces.isEmpty()) {
            return;
        }
        Province province = provinces.get(provinceIndex);
        City city = currentCity();
        County county = null;
        if (!compact && city != null && countyIndex < city.getCounties().size()) {
            county = city.getCounties().get(countyIndex);
        }
        listener.onAddressPicked(province, city, county);
    }
}
