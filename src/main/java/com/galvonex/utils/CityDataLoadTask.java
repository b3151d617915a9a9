/*
 * Reads the bundled city.json on a background thread, parses it into provinces with their cities,
 * and then shows a CityPicker on the UI thread. The picker is preselected with up to three names
 * passed to execute, and each pick goes to the listener. A progress dialog is shown from
 * construction until showPicker runs, and an empty result shows a toast instead of the picker.
 * Only the three-argument constructor sets the activity, dialog and listener that the later steps
 * use.
 */
package com.galvonex.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.hqy.yzj.R;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.ui.view.cn.qqtheme.framework.entity.City;
import com.galvonex.ui.view.cn.qqtheme.framework.entity.County;
import com.galvonex.ui.view.cn.qqtheme.framework.entity.Province;
import com.galvonex.ui.view.cn.qqtheme.framework.picker.CityPicker;
import com.galvonex.ui.view.cn.qqtheme.framework.util.StreamUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class CityDataLoadTask extends AsyncTask {

    private ProgressDialog progressDialog;
    private Activity activity;
    private OnCitySelectedListener listener;

    private String defaultProvince = "";
    private String defaultCity = "";
    private String defaultCounty = "";

    private boolean compact = false;

    public CityDataLoadTask() {
    }

    public CityDataLoadTask(Activity activity, boolean compact, OnCitySelectedListener listener) {
        this.activity = activity;
        this.compact = compact;
        // The dialog is indeterminate and can be cancelled; it is dismissed in showPicker once
        // loading ends.
        progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.ext_195), true, true);
        this.listener = listener;
    }

    /**
     * Expects a "cityCode" array of provinces, each with id, name and an optional "child" array of
     * cities; counties are never filled in. A null entry throws inside the try, and the provinces
     * parsed up to that point are returned.
     */
    private ArrayList<Province> parseCityList(String cityData) {
        ArrayList<Province> list = new ArrayList<>();
        if (StringUtils2
                .isNullOrBlank(cityData)) {
            return list;
        }
        try {
            JSONObject jsonObj = new JSONObject(cityData);
            if (jsonObj == null) {
                return list;
            }

            JSONArray pulsarray = jsonObj.optJSONArray("cityCode");
            if (pulsarray == null || pulsarray.length() <= 0
                    || pulsarray == null || pulsarray.length() <= 0) {
                return list;
            }

            for (int i = 0; i < pulsarray.length(); i++) {
                JSONObject planobj = pulsarray.optJSONObject(i);
                Province newPlsnplan = new Province();
                newPlsnplan.setId(planobj.optString("id"));
                newPlsnplan.setName(planobj.optString("name"));

                JSONArray cityArray = planobj.optJSONArray("child");
                if (cityArray != null && cityArray.length() > 0) {
                    ArrayList<City> cities = new ArrayList<City>();
                    for (int j = 0; j < cityArray.length(); j++) {
                        City city = new City();
                        JSONObject town = cityArray.optJSONObject(j);
                        city.setName(town.optString("name"));
                        city.setId(town.optString("id"));
                        cities.add(city);
                    }
                    newPlsnplan.setCities(cities);
                }
                list.add(newPlsnplan);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    protected void showPicker(ArrayList<Province> data) {
        progressDialog.dismiss();
        if (data.size() > 0) {
            CityPicker picker = new CityPicker(activity, data);
            picker.setCompact(compact);
            // Compact mode shows two columns split one third and two thirds; otherwise, three
            // columns split 0.25, 0.375 and 0.375, which sum to 1.
            if (compact) {
                picker.setRatio(1.0 / 3.0, 2.0 / 3.0);
            } else {
                picker.setRatio(0.25, 0.375, 0.375);
            }
            picker.setSelectedItems(defaultProvince, defaultCity, defaultCounty);
            picker.setOnAddressPickListener(new CityPicker.OnAddressPickListener() {
                @Override
                public void onAddressPicked(Province province, City city, County county) {
                    listener.onCitySelected(province, city, county);
                }


            });
            picker.show();
        } else {
            Toast.makeText(activity, R.string.ext_196, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected Object doInBackground(Object[] params) {
        // Arrays.copyOf into String[] throws ArrayStoreException if any argument to execute is not
        // a String.
        return loadCityData(params == null ? null : Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object o) {
        showPicker((ArrayList<Province>) o);
    }


    protected ArrayList<Province> loadCityData(String... cityData) {
        if (cityData != null) {
            // One to three names set province, then city, then county; any other count leaves all
            // three defaults empty.
            switch (cityData.length) {
                case 1:
                    defaultProvince = cityData[0];
                    break;
                case 2:
                    defaultProvince = cityData[0];
                    defaultCity = cityData[1];
                    break;
                case 3:
                    defaultProvince = cityData[0];
                    defaultCity = cityData[1];
                    defaultCounty = cityData[2];
                    break;
                default:
                    break;
            }
        }
        ArrayList<Province> list = new ArrayList<>();
        try {
            list
                    .addAll(parseCityList(StreamUtils.toString(this.activity
                            .getAssets().open("city.json"))));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    public interface OnCitySelectedListener {
        void onCitySelected(Province province, City city, County county);
    }
}
