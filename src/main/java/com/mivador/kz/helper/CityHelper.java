/*
 * Finds the device's current city with the Baidu LocationClient and keeps it, with the user's
 * chosen city, cached in App.sp. The constructor loads the cached values; initSelfLocation
 * configures and starts the client, and each fix goes to MyLocationListener. The listener trims
 * the 市 suffix, adopts the located city when none was chosen or asks whether to switch when the
 * two differ, reports the choice through CityLocInterface and stops the client once selfCity is
 * known. onDestroy relies on initSelfLocation having run, since the client is created there.
 */
package com.mivador.kz.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.mivador.kz.App;

/**
 * 获取当前城市的帮助类
 */
public class CityHelper {

    private LocationClient mLocationClient = null;
    Context context;

    public String selfCity = "";
    public String chooseCity = "";
    public double selfLat = 0; //纬度
    public double selfLng = 0; //经度
    public String selfadCode = "0"; //区代码
    public String selfAddress;

    public CityHelper(Context context) {
        this.context = context;
        // Stored as floats, so cached coordinates come back with float precision; the listener in
        // this class does not update them.
        selfLat = App.sp.getFloat("selfLat", 0);
        selfLng = App.sp.getFloat("selfLng", 0);
        selfAddress = App.sp.getString("selfAddress", "");
        selfadCode = App.sp.getString("selfadCode", "0");
        selfCity = App.sp.getString("selfCity", "");
        chooseCity = App.sp.getString("chooseCity", "");
    }

    public CityLocInterface cityInterface;

    public interface CityLocInterface {
        void LocationCity(String city);
    }

    public void initSelfLocation(Context ctx, CityLocInterface cityInter) {

        cityInterface = cityInter;

        MyLocationListener myListener = new MyLocationListener();
        // Built from the context passed to the constructor; ctx is not used.
        mLocationClient = new LocationClient(context);

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Coordinates in Baidu's bd09ll latitude/longitude system.
        option.setCoorType("bd09ll");
        int span = 1000;
        // A span of 1000 ms asks for a fix every second, so the listener keeps firing until the
        // client is stopped.
        option.setScanSpan(span);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        // Address details are needed for getCity to return a city name.
        option.setIsNeedAddress(true);
        option.setAddrType("all");

        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(myListener);
        mLocationClient.start();
    }

    public void onDestroy() {
        // Requires initSelfLocation to have been called; mLocationClient is null until then.
        mLocationClient.stop();
    }

    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {

            try {

                location.getProvince();
                boolean saveData = false;
                String locationCity = location.getCity(); //获取城市
                // Only a name ending in 市 is trimmed and later saved: 上海市 becomes 上海 and sets
                // saveData, while null or a name without the suffix leaves selfCity unchanged.
                if (locationCity != null && locationCity.endsWith("市")) {
                    locationCity = locationCity.substring(0, locationCity.length() - 1);
                    saveData = true;
                }

                String getChooseCity = App.sp.getString("chooseCity", "");
                // No stored choice yet, so the located city becomes the chosen one, is persisted
                // and reported at once.
                if (getChooseCity.isEmpty()) {
                    chooseCity = locationCity;
                    App.sp.putString("chooseCity", chooseCity);
                    if (cityInterface != null) {
                        cityInterface.LocationCity(chooseCity);
                    }
                } else {
                    if (chooseCity != null && chooseCity.length() > 0) {
                        // Prefix test: a chosen 上海 matches a located 上海, so no dialog; any other
                        // city asks the user.
                        if (!chooseCity.startsWith(locationCity)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage("定位城市与所选城市不一致\n是否切换至定位城市");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    if (cityInterface != null) {
                                        // Uses selfCity as it is when the user taps, which the
                                        // code below has by then set to the located city when
                                        // saveData was true.
                                        cityInterface.LocationCity(selfCity);
                                    }

                                    App.sp.putString("chooseCity", selfCity);
                                    chooseCity = selfCity;
                                }
                            });

                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            // Not cancelable, so the user must pick one of the two buttons.
                            builder.setCancelable(false);
                            Dialog dialog = builder.create();
                            dialog.show();
                        }
                    }
                }

                if (saveData) {
                    App.sp.putString("selfCity", locationCity);
                    selfCity = locationCity;
                }

                // Stops after the first fix once a city is known; if the constructor already
                // loaded a cached selfCity, even a fix without a usable city stops the client.
                if (selfCity != null && selfCity.length() > 0) {
                    mLocationClient.stop();
                }

            } catch (Exception e) {
                // An exception while handling a fix is printed and that fix is dropped; later
                // fixes still arrive until the client stops.
                e.printStackTrace();
            }

        }

    }

}
