/*
 * Shows nearby books as markers on an AMap and keeps each marker paired with its book, so that
 * tapping a marker opens BookDialog for that book. One shared instance is built from the first
 * Context passed to getInstance. setAMap must run before setDatas, addMarker or changeMarkerIcon,
 * because each of them reads aMap. setDatas drops every current marker, bumps generation and adds
 * one marker per book: at zoom 15 or closer the marker shows the cover, count and name, and
 * further out it shows a fixed book icon. changeMarkerIcon switches the existing markers between
 * these two looks. onDestory clears everything and resets the singleton.
 */
package com.garmenia.reader.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.and.base.util.Logger;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.bean.NearBookListBean;
import com.garmenia.reader.abase.utils.ImageLoadOptions;
import com.garmenia.reader.views.BookDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MarkerUtil {
    private AMap aMap;
    private static MarkerUtil instance;
    /**
     * Holds only markers that are currently on the map, each mapped to its book; the click
     * listener and changeMarkerIcon both walk it in insertion order.
     */
    private LinkedHashMap<Marker, NearBookListBean> linkedHashMap = new LinkedHashMap();
    private Context mContext;
    private BookDialog dialog;
    /**
     * Counts setDatas and onDestory calls. A cover load started for an earlier list, or before
     * onDestory, finds a different value when it ends and adds no marker.
     */
    private int generation = 0;
    /**
     * The dialog is created once here with the first context and reused for every marker click.
     */
    private MarkerUtil(Context mContext) {
        this.mContext=mContext;
        dialog=new BookDialog(mContext,R.style.loading_dialog);
    }

    /**
     * The context matters only on the first call, or the first call after onDestory; later calls
     * return the existing object and ignore their argument.
     */
    public static MarkerUtil getInstance(Context mContext){
        if(instance==null)instance=new MarkerUtil(mContext);
        return instance;
    }
    /**
     * Returns the singleton so calls can chain, e.g. getInstance(ctx).setAMap(map).setDatas(list).
     */
    public MarkerUtil setAMap(AMap aMap){
        this.aMap=aMap;
        this.aMap.setOnMarkerClickListener(new MarkerListener());
        return instance;
    }
    public void setDatas(List<NearBookListBean> listbean) {
        // Bumped before the old markers are removed, so any cover load still running for the
        // previous list finds a changed generation and adds nothing.
        generation++;
        //清除所有的marker
        Iterator<Map.Entry<Marker, NearBookListBean>> iterator = linkedHashMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Marker, NearBookListBean> entry = iterator.next();
            Marker marker = entry.getKey();
            // Each marker is taken off the map and then destroyed; the map entries are cleared
            // only after the loop ends, so the iteration never changes the map it walks.
            marker.remove();
            marker.destroy();
        }
        linkedHashMap.clear();

        // An empty list leaves the map with no markers. At close zoom, markers appear as each
        // cover load ends, so their map order can differ from the list order.
        for (int i = 0; i < listbean.size(); i++) {
            addMarker(listbean.get(i));
        }

    }

    public void onDestory(){
        generation++;
        //清除所有的marker
        Iterator<Map.Entry<Marker, NearBookListBean>> iterator = linkedHashMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Marker, NearBookListBean> entry = iterator.next();
            Marker marker = entry.getKey();
            marker.remove();
            marker.destroy();
        }
        linkedHashMap.clear();
        dialog.onDestory();
        // Setting instance to null makes the next getInstance build a fresh object. This object
        // now has no map or context, so it must not be used again.
        mContext=null;
        instance=null;
        aMap=null;
    }
    /**
     * Compares the tapped marker with every stored key and shows the dialog for each match. It
     * returns false, so the map's own click handling still runs.
     */
    private class MarkerListener implements AMap.OnMarkerClickListener {
        @Override
        public boolean onMarkerClick(Marker marker) {
            Iterator<Map.Entry<Marker, NearBookListBean>> iterator = linkedHashMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Marker, NearBookListBean> entry = iterator.next();
                Marker entryMarker = entry.getKey();
                if (entryMarker.equals(marker)) {
                    dialog.show(entry.getValue());
                }
            }
            return false;
        }
    }
    //改变marker的icon
    public void changeMarkerIcon(boolean isbeLarge){

        Iterator<Map.Entry<Marker, NearBookListBean>> iterator = linkedHashMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Marker, NearBookListBean> entry = iterator.next();
            final Marker marker = entry.getKey();
            final NearBookListBean bookListBean = entry.getValue();
            if(isbeLarge){
                final View view = LayoutInflater.from(mContext).inflate(R.layout.markerview, null);
                ImageView iv_conver = (ImageView) view.findViewById(R.id.iv_conver);
                TextView tv_Num = (TextView) view.findViewById(R.id.tv_Num);
                // Counts above 99 are capped: a count of 150 shows "99+", and a count of 42 shows
                // "42".
                tv_Num.setText(bookListBean.getCount() > 99 ? "99+" : "" + bookListBean.getCount());
                TextView tv_Name = (TextView) view.findViewById(R.id.tv_name);
                tv_Name.setText("《" + bookListBean.getName() + "》");
                ImageLoader.getInstance().displayImage( bookListBean.getCover_url(), iv_conver, ImageLoadOptions
                        .getInstance().getDisPlayImgOption(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View v, FailReason failReason) {
                        // The snapshot uses the outer inflated view, not the callback's v, so the
                        // count and name text are part of the icon along with the cover area.
                        marker.setIcon(BitmapDescriptorFactory.fromView(view));
                        Logger.i("lx","图片下载失败"+s);
                    }

                    @Override
                    public void onLoadingComplete(String s, View v, Bitmap bitmap) {
                        Logger.i("lx","图片下载成功"+s);

                        marker.setIcon(BitmapDescriptorFactory.fromView(view));
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });


            }else {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_book));
            }
        }

    }
    //添加marker
    public void addMarker(final NearBookListBean bookListBean){

        // At zoom 15 or closer, a marker is added only after the cover load finishes, whether it
        // succeeds or fails. Until then it is missing from the map and from linkedHashMap. A
        // cancelled load never adds it, nor does one that ends after the next setDatas or
        // onDestory.
        final int loadGeneration = generation;
        if(aMap.getCameraPosition().zoom>=15){
            Logger.i("lx","mContext"+mContext);
            // The view is never attached to a window; BitmapDescriptorFactory.fromView turns it
            // into a bitmap inside the callback, after the ImageView has its result.
            final View view = LayoutInflater.from(mContext).inflate(R.layout.markerview, null);
            ImageView iv_conver = (ImageView) view.findViewById(R.id.iv_conver);
            TextView tv_Num = (TextView) view.findViewById(R.id.tv_Num);
            tv_Num.setText(bookListBean.getCount() > 99 ? "99+" : "" + bookListBean.getCount());
            TextView tv_Name = (TextView) view.findViewById(R.id.tv_name);
            tv_Name.setText("《" + bookListBean.getName() + "》");

            ImageLoader.getInstance().displayImage(bookListBean.getCover_url(), iv_conver, ImageLoadOptions
                    .getInstance().getDisPlayImgOption(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View v, FailReason failReason) {
                    Logger.i("lx","图片下载失败"+s);
                    // The load belongs to an older list, or onDestory has run, so the book is not
                    // placed.
                    if (loadGeneration != generation) {
                        return;
                    }

                    MarkerOptions markerOptions = new MarkerOptions();
                    LatLng latLng = new LatLng(bookListBean.getLat(), bookListBean.getLng());
                    markerOptions.position(latLng).
                            icon(BitmapDescriptorFactory.fromView(view)).perspective(true).setFlat(false);
                    Marker marker = aMap.addMarker(markerOptions);
                    linkedHashMap.put(marker, bookListBean);
                }

                @Override
                public void onLoadingComplete(String s, View v, Bitmap bitmap) {
                    Logger.i("lx","图片下载成功"+s);
                    if (loadGeneration != generation) {
                        return;
                    }

                    MarkerOptions markerOptions = new MarkerOptions();
                    LatLng latLng = new LatLng(bookListBean.getLat(), bookListBean.getLng());
                    markerOptions.position(latLng).
                            icon(BitmapDescriptorFactory.fromView(view)).perspective(true).setFlat(false);
                    Marker marker = aMap.addMarker(markerOptions);
                    linkedHashMap.put(marker, bookListBean);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });

        }else {
            // At wider zoom the marker is added at once with the fixed icon, so no generation
            // check is needed.
            MarkerOptions markerOptions = new MarkerOptions();
            LatLng latLng = new LatLng(bookListBean.getLat(), bookListBean.getLng());
            markerOptions.position(latLng).
                    icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_book));
            Marker marker = aMap.addMarker(markerOptions);
            linkedHashMap.put(marker, bookListBean);
        }

    }
}
