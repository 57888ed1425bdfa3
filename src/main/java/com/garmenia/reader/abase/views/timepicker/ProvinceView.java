/*
 * Dialog with two wheels for picking a province and then one of its cities, reporting both through
 * OnCompleteListener. onCreate loads region data from RegionUtil, fills the province wheel with
 * names and selects the starting province by name. updateCities then rebuilds the city wheel for
 * the selected province, and updateAreas sets the chosen city from both wheel positions.
 * Afterwards onChanged repeats this chain for whichever wheel moved, so the two selected fields
 * follow the wheels. isSetting limits matching of the starting city name to the first fill in
 * onCreate.
 */
package com.garmenia.reader.abase.views.timepicker;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.and.base.util.DensityUtil;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.bean.region.City;
import com.garmenia.reader.abase.bean.region.Province;
import com.garmenia.reader.abase.bean.region.Region;
import com.garmenia.reader.abase.utils.RegionUtil;

import java.util.ArrayList;
import java.util.List;

public class ProvinceView extends Dialog implements OnWheelChangedListener,View.OnClickListener {

    private Button cancel, complete;  //  cancel 取消  complete 完成
    private Context context;
    private Resources resources;
    private City mCurrentCityName;  // mCurrentCityName 所选城市
    private Province mCurrentProviceName;  // mCurrentProviceName 所选省
    private String[] provinces;
    private Region region;
    private WheelView mProvince;
    private WheelView mCity;
    private ArrayList<Province> provice;
    /**
     * True only until the end of onCreate. While it is set, updateCities tries to select the city
     * passed to the constructor instead of the first city.
     */
    private boolean isSetting=true;


    /**
     * Both starting objects are read through getName in onCreate and updateCities, so neither may
     * be null. An empty name means starting at the first entry.
     */
    public ProvinceView(Context context, Province mCurrentProviceName, City mCurrentCityName, OnCompleteListener completeListener) {
        super(context, R.style.loading_dialog);
        this.context = context;
        resources = context.getResources();
        this.completeListener = completeListener;
        this.mCurrentProviceName = mCurrentProviceName;
        this.mCurrentCityName = mCurrentCityName;
    }

    private OnCompleteListener completeListener;  // completeListener  省市选择完成的监听


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = (int) (dm.widthPixels * 0.9);
        View view = LayoutInflater.from(context).inflate(R.layout.province_dialog, null);
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mProvince = (WheelView) findViewById(R.id.id_province);
        mCity = (WheelView) findViewById(R.id.id_city);
        cancel = (Button) findViewById(R.id.btn_cancel);
        complete = (Button) findViewById(R.id.btn_complete);

        int textSize_VALUE = DensityUtil.sp2px(context, 20);
        int textSize_ITEM = DensityUtil.sp2px(context, 18);
        mProvince.TEXT_SIZE_VALUE = textSize_VALUE;
        mProvince.TEXT_SIZE_ITEM = textSize_ITEM;
        mCity.TEXT_SIZE_ITEM = textSize_ITEM;
        mCity.TEXT_SIZE_VALUE = textSize_VALUE;

        region= RegionUtil.getInstance(context).getRegion();
        provice=region.getProvince();
        // 省份数据
        String[] provinces=new String[provice.size()];
        // Names are copied in list order, so wheel index i matches provice.get(i), which
        // updateCities and updateAreas rely on.
        for (int i = 0; i < provice.size(); i++) {
            provinces[i]=provice.get(i).getName();
        }
        mProvince.setAdapter(new ArrayWheelAdapter<String>(provinces));

        if (!TextUtils.isEmpty(mCurrentProviceName.getName())) {
            for (int i = 0; i < provinces.length; i++) {
                // The match uses contains, so the stored name may be longer than the list entry: a
                // stored "X Province" matches an entry "X". The first entry found inside the name
                // wins.
                if(mCurrentProviceName.getName().contains(provinces[i])){
                    mProvince.setCurrentItem(i);
                    break;
                }
            }
        } else {
            mProvince.setCurrentItem(0);
        }

        // Listeners are added after the starting province is set, so that positioning does not
        // call onChanged. updateCities is called directly below instead.
        cancel.setOnClickListener(this);
        complete.setOnClickListener(this);

        // 添加滚动变化事件
        mProvince.addChangingListener(this);
        mCity.addChangingListener(this);

        mProvince.setVisibleItems(5);
        mCity.setVisibleItems(5);

        updateCities();
        // updateCities already ends with updateAreas, so this call repeats the same city
        // selection.
        updateAreas();

        isSetting = false;
    }

    @Override
    // 当滚轮滚动时会回调，监听滚动变化值
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Identity comparison finds the wheel that moved. A province change rebuilds the city
        // wheel, and a city change only updates the chosen city.
        if(wheel==mProvince){
            updateCities();
        }else if (wheel==mCity){
            updateAreas();
        }
    }

    /**
     * 根据当前的市，更新所选城市
     */
    private void updateAreas() {
        int pCurrent = mProvince.getCurrentItem();
        int cCurrent = mCity.getCurrentItem();
        // getDistrict must return a list, because its size is read below.
        List<City> districtList = provice.get(pCurrent).getCity().get(cCurrent).getDistrict();
        String[] areas = new String[districtList.size()];
        for (int i = 0; i < districtList.size(); i++)
        {
            areas[i] = districtList.get(i).getName();
        }
        // The city is taken from both wheel positions, so the city index must lie within this
        // province's city list. updateCities ensures this by rebuilding the city wheel first.
        mCurrentCityName=provice.get(pCurrent).getCity().get(cCurrent);
    }

    /**
     * 根据当前的省，更新市
     */
    private void updateCities() {
        int pCurrent = mProvince.getCurrentItem();
        mCurrentProviceName=provice.get(pCurrent);
        List<City> cities = provice.get(pCurrent).getCity();
        String[] mCities=new String[cities.size()];
        for (int i = 0; i < cities.size(); i++) {
            mCities[i] = cities.get(i).getName();
        }
        // A new adapter is set on each province change, replacing the previous province's cities.
        mCity.setAdapter(new ArrayWheelAdapter<String>(mCities));
        // After onCreate isSetting is false, so moving to another province always selects its
        // first city.
        if (!TextUtils.isEmpty(mCurrentCityName.getName()) && isSetting) {
            // If no city name matches, setCurrentItem is not called and the wheel keeps its
            // position under the new adapter.
            for (int i = 0; i < mCities.length; i++) {
                if(mCurrentCityName.getName().contains(mCities[i])){
                    mCity.setCurrentItem(i);
                    break;
                }
            }
        } else {
            mCity.setCurrentItem(0);
        }
        updateAreas();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_complete:
                // Reports the Province and City last set by updateCities and updateAreas, which
                // match the wheels once onCreate has run.
                completeListener.onComplete(mCurrentProviceName,mCurrentCityName);
                dismiss();
                break;
        }
    }

    /**
     * 省市选择完成后的监听器
     */
    public interface OnCompleteListener {
        void onComplete(Province province, City city);
    }

}
