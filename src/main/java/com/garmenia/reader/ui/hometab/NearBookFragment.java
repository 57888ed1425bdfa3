/*
 * Shows a map, takes one high-accuracy location fix, then marks it, saves it to preferences,
 * uploads it, and fetches books near the map centre as markers. Every finished camera move updates
 * the static centre and radius that BookListFragment reads. It also swaps marker icons when zoom
 * crosses 15 and fetches again once the centre has moved more than refreshDistance. The location
 * button restarts the one-shot fix, and onDestroy forwards the MapView lifecycle and clears the
 * static centre and radius.
 */
package com.garmenia.reader.ui.hometab;

import com.garmenia.reader.abase.constants.HttpUrls;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.and.base.util.DensityUtil;
import com.and.base.util.Logger;
import com.and.base.util.PreferenceUtils;
import com.and.base.util.ToastUtil;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.bean.NearBookListBean;
import com.garmenia.reader.abase.bean.ResultBean;
import com.garmenia.reader.abase.ui.BaseCommonMapFragment;
import com.garmenia.reader.abase.utils.http.CommonHttpParams;
import com.garmenia.reader.utils.HttpUtils;
import com.garmenia.reader.utils.MarkerUtil;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class NearBookFragment extends BaseCommonMapFragment {

    private MapView mapView;
    private AMap aMap;
    private Marker locationMarker;
    private ImageButton ib_location;

    private Context mContext;
    /**
     * Static so BookListFragment can read the camera centre without a reference; set on each
     * finished camera move and cleared in onDestroy.
     */
    private static LatLng nowLatlng;
    /**
     * Half the window width in map distance, written only in onCameraChangeFinish; 0 until the
     * first camera move.
     */
    private static float maxDistance = 0;
    /**
     * Centre at the previous finished camera move; null until then, so the first move never
     * triggers a distance refetch.
     */
    private LatLng preLatlng;

    private  AMapLocationClient mLocationClient = null;
    private  AMapLocationClientOption mLocationOption = null;
    /**
     * Zoom used by both camera animations, then kept in step with the real camera.
     */
    private float nowLevelZoom = 14f;
    /**
     * Starts at 0 so a first camera move at zoom 15 or more already counts as crossing upward.
     */
    private float preLevelZoom = 0f;
    /**
     * Only ever set to true here, on a successful fix; onDestroy resets the centre and radius but
     * not this flag.
     */
    private static  boolean isLacation = false;
    /**
     * Compared against calculateLineDistance, so it is in the same distance units.
     */
    private static final int refreshDistance = 800;


    @Override
    protected void initView(Bundle savedInstanceState) {
        mContext = getActivity();
        mapView = (MapView) baseView.findViewById(R.id.map);
        ib_location = (ImageButton) baseView.findViewById(R.id.ib_location);

        // MapView needs its lifecycle forwarded; onCreate here and onResume, onPause,
        // onSaveInstanceState and onDestroy in the overrides below.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setOnMapLoadedListener(onMapLoadedListener);
        aMap.setOnCameraChangeListener(onCameraChangeListener);
        //初始化定位
        mLocationClient = new AMapLocationClient(getActivity().getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(true);
        //获取一次定位结果：
        //该方法默认为false。
        mLocationOption.setOnceLocationLatest(true);
        //设置定位间隔,单位毫秒,默认为2000ms
        mLocationOption.setInterval(5000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();

        ib_location.setOnClickListener(this);
    }

    private void getNearBookList(){
        List<Param> list = new ArrayList<Param>();
        // Prefer the camera centre; before any camera move, use the coordinates saved from the
        // last fix.
        if (nowLatlng != null) {
            list.add(new Param("lng", "" + nowLatlng.longitude));
            list.add(new Param("lat", "" + nowLatlng.latitude));
        }else{
            list.add(new Param("lng", PreferenceUtils.getPrefString(getActivity(), "longitude", "")));
            list.add(new Param("lat", PreferenceUtils.getPrefString(getActivity(), "latitude", "")));
        }
        // Example: 2.5 per pixel with a 1080-pixel window gives 2.5 × 540 = 1350 as the radius.
        float scalePerPixel = aMap.getScalePerPixel();
        float halfScreenWidth = DensityUtil.getInstance(getActivity()).getWindowWidth() / 2;
        // This local radius is only sent with the request; the static field is updated in
        // onCameraChangeFinish.
        float maxDistance = scalePerPixel * halfScreenWidth;
        list.add(new Param("max_distance", "" + maxDistance));
        HttpUtils.postAsyn(HttpUrls.BaseUrl + "books/near", CommonHttpParams.getSortParams(list), new ResultCallback<ResultBean<List<NearBookListBean>>>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toasts(getActivity(), e.getLocalizedMessage());
            }

            @Override
            public void onResponse(ResultBean<List<NearBookListBean>> response) {
                if (response.getResult() == 1 && response.getData() != null) {
                    List<NearBookListBean> nearBookListBeanList = response.getData();
                    // An empty result leaves existing markers as they are.
                    if (nearBookListBeanList != null && nearBookListBeanList.size() > 0) {
                        Logger.i("lx", "getActivity()" + getActivity() + "getContext" + getContext());
                        // The shared marker helper is given the current map each time before
                        // receiving the new data.
                        MarkerUtil.getInstance(mContext).setAMap(aMap)
                                .setDatas(nearBookListBeanList);
                    }
                } else if (response.getError() != null && !TextUtils.isEmpty(response.getError().getMsg())) {
                    ToastUtil.toasts(getActivity(), response.getError().getMsg());
                } else {
                    ToastUtil.toasts(getActivity(), "获取数据失败");
                }
            }
        });
    }

    /**
     * 定位监听
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                // Error code 0 is success; any other code is only logged, with no marker, save or
                // fetch.
                if (amapLocation.getErrorCode() == 0) {
                    isLacation = true;
                    LatLng latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                    //上传经纬度
                    uploadGps(amapLocation.getLongitude(), amapLocation.getLatitude());

                    PreferenceUtils.setPrefString(getActivity(), "latitude", String.valueOf(amapLocation.getLatitude()));
                    PreferenceUtils.setPrefString(getActivity(), "longitude", String.valueOf(amapLocation.getLongitude()));

                    // The marker is created once and moved on later fixes, so repeated button
                    // presses never stack markers.
                    if (locationMarker == null) {
                        locationMarker = aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_marker)));
                    } else {
                        locationMarker.setPosition(latLng);
                    }
                    // When this animation ends, onCameraChangeFinish runs and may fetch again if
                    // the centre moved more than refreshDistance.
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, nowLevelZoom));
                    getNearBookList();
                    // Stopped after the first good fix; the location button starts it again.
                    mLocationClient.stopLocation();
                } else {
                    //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息
                    Logger.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }

        }
    };

    private AMap.OnCameraChangeListener onCameraChangeListener = new AMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            nowLevelZoom = cameraPosition.zoom;
            // Copied so the stored centre is a separate object from the camera's value.
            nowLatlng = cameraPosition.target.clone();
            // Only crossings of 15 swap icons: 14 to 15.5 turns them on and 15.5 to 14.2 turns
            // them off, while 15.5 to 16 changes nothing.
            if(nowLevelZoom > preLevelZoom && nowLevelZoom >= 15 && preLevelZoom < 15) {
                MarkerUtil.getInstance(getActivity()).changeMarkerIcon(true);
            }else if(nowLevelZoom < preLevelZoom && nowLevelZoom < 15 && preLevelZoom >= 15) {
                MarkerUtil.getInstance(getActivity()).changeMarkerIcon(false);
            }
            if(preLatlng != null){
                float distance = AMapUtils.calculateLineDistance(nowLatlng, preLatlng);
                // Example: a pan of 900 from the last recorded centre fetches again; one of 500
                // does not.
                if(distance > refreshDistance){
                    getNearBookList();
                }
            }
            // The radius is recomputed after every move so BookListFragment sees the current
            // visible extent.
            float scalePerPixel = aMap.getScalePerPixel();
            float halfScreenWidth = DensityUtil.getInstance(getActivity()).getWindowWidth() / 2;
            maxDistance = scalePerPixel * halfScreenWidth;

            // These become the baseline for the next camera move's zoom and distance checks.
            preLevelZoom = nowLevelZoom;
            preLatlng = nowLatlng.clone();
        }
    };


    private AMap.OnMapLoadedListener onMapLoadedListener = new AMap.OnMapLoadedListener() {
        @Override
        public void onMapLoaded() {
            // The fixed point only stands in until the first fix: a map that loads after the fix
            // keeps the camera on the user.
            if (locationMarker != null) {
                return;
            }
            // Fixed centre used at the current zoom level.
            LatLng defaultCenter = new LatLng(22.543691, 114.059697);
            CameraUpdate mCameraUpdate = CameraUpdateFactory.newLatLngZoom(defaultCenter, nowLevelZoom);
            aMap.animateCamera(mCameraUpdate);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The location client is destroyed first so no later fix calls back into a torn-down map.
        mLocationClient.onDestroy(); //销毁定位客户端。
        if (locationMarker != null) {
            locationMarker.destroy();
        }
        mapView.onDestroy();
        MarkerUtil.getInstance(getActivity()).onDestory();
        // Clearing the static centre makes BookListFragment fall back to the saved preference
        // coordinates.
        nowLatlng = null;
        maxDistance = 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.ib_location:
                // Restarts the one-shot fix, which again moves the camera and refetches on
                // success.
                mLocationClient.startLocation();
                break;
        }
    }

    @Override
    protected boolean showTitleBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_nearbook;
    }

    /**
     * Sends the coordinates in the background; the result is only logged and nothing waits on it.
     */
    private void uploadGps(double lng, double lat){
        List<Param> list = new ArrayList<>();
        list.add(new Param("lng",  "" + lng));
        list.add(new Param("lat",  "" + lat));
        HttpUtils.postAsyn(HttpUrls.BaseUrl + "lbs/upload_gps", CommonHttpParams.getSortParams(list), new ResultCallback<ResultBean<Object>>() {
            @Override
            public void onError(Request request, Exception e) {
                Logger.e(TAG, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(ResultBean<Object> response) {
                if(response.getResult() == 1){
                    Logger.i(TAG, "上传经纬度成功");
                }else if(response.getError() != null){
                    Logger.e(TAG, "上传经纬度失败:" + response.getError().getMsg());
                }
            }
        });
    }

    public static LatLng getCurrentPosition(){
        return nowLatlng;
    }

    public static float getMaxDistance(){
        return maxDistance;
    }

    /**
     * True after any successful fix in this process, since the static flag is never reset here.
     */
    public static boolean isIsLacation() {
        return isLacation;
    }
}
