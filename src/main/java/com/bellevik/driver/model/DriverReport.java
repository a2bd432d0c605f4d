/*
 * Checks whether the device's last known location lies inside a service area and returns the route
 * to report on through callBackInterface. checkInServiceArea sends the coordinates from CFLocation
 * to the server. An empty route list is spoken as a failure, a single route is passed straight to
 * the callback, and several routes are listed in an AlertDialog whose tapped item is passed on.
 * The lat and lng passed to the constructor are not read by checkInServiceArea.
 */
package com.bellevik.driver.model;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.amap.api.location.AMapLocation;
import com.bellevik.driver.constants.UrlMapping;
import com.bellevik.res_framework.model.Route;
import com.jalvivik.aframework.vendor.amap.CFLocation;
import com.jalvivik.aframework.vendor.baidu.BaiduTtsSpeakUtil;
import com.jalvivik.aframework.vendor.network.RequestOnceV2;
import com.jalvivik.aframework.vendor.network.RequestUtilV2;
import com.jalvivik.aframework.vendor.network.ResponseEntity;
import com.jalvivik.aframework.widget.dialog.LoadingMini;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DriverReport {
    /**
     * Replaced by each server response. The dialog listener looks routes up by index in it, so it
     * has to stay the list that was shown.
     */
    List<Route> reportRoutes = new ArrayList<>();
    private double lat, lng;

    public DriverReport() {
    }

    public DriverReport(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * Expects the loading indicator to be showing. Every path hides it except the single-route
     * path, which returns before the final hideLoading.
     */
    public void checkInServiceArea(final Context context, final callBackInterface callBackInterface) {
        AMapLocation lastKnownLocation = CFLocation.getInstance().getLastKnownLocation();
        // With no location fix, a spoken message is given, no request is sent and the callback is
        // never called.
        if (null == lastKnownLocation) {
            BaiduTtsSpeakUtil.getInstance().speak("报道听单失败，暂时无法获取到当前位置信息");
            LoadingMini.getInstance().hideLoading();
            return;
        }

        final Map<String, String> params = new HashMap<>();
        // Coordinates are sent as decimal strings made by Double.toString.
        params.put("lat", Double.toString(lastKnownLocation.getLatitude()));
        params.put("lng", Double.toString(lastKnownLocation.getLongitude()));

        RequestUtilV2.request(UrlMapping.checkInServiceArea_CJC(), params, new RequestOnceV2.ResponseListener() {
            @Override
            public void onResponse(ResponseEntity entity) {
                if (entity.isSuccess()) {
                    reportRoutes = entity.pareToArray("route", Route.class);

                    // No route means the position is outside every service area; the driver hears
                    // the failure and the callback is not called.
                    if (reportRoutes.isEmpty()) {
                        //不在服务区内，不能报道
                        BaiduTtsSpeakUtil.getInstance().speak("报道失败，请在指定区域报道");
                        LoadingMini.getInstance().hideLoading();
                        return;

                    } else {//在服务区内
                        if (reportRoutes.size() == 1) {
                            // A null callback is skipped, so the route is found but not delivered.
                            if (null != callBackInterface) {
                                callBackInterface.reportRoute(reportRoutes.get(0));
                            }
                            return;

                        } else {
                            String[] arrayData = new String[reportRoutes.size()];
                            for (int i = 0; i < reportRoutes.size(); i++) {
                                // Each label is the route's from name and to name joined by "--";
                                // from "A" and to "B" give "A--B". Index i of the label matches
                                // index i in reportRoutes.
                                arrayData[i] = reportRoutes.get(i).getFcName() + "--" + reportRoutes.get(i).getTcName();
                            }

                            AlertDialog selectDialog = new AlertDialog.Builder(context)
                                    .setTitle("请选择报道线路")
                                    .setIcon(android.R.drawable.ic_menu_info_details)
                                    .setItems(arrayData, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            //当前点击项数就是数组里的索引值
                                            if (null != callBackInterface) {
                                                // which is the tapped position, which is also the
                                                // index into reportRoutes.
                                                callBackInterface.reportRoute(reportRoutes.get(which));
                                            }
                                        }

                                    })
                                    .create();
                            // The dialog is shown and the indicator is then hidden below while it
                            // stays open; the callback runs only if an item is tapped.
                            selectDialog.show();
                        }
                    }

                } else {
                    // A server failure is spoken using the server's own message.
                    BaiduTtsSpeakUtil.getInstance().speak(entity.getMsg());
                }

                LoadingMini.getInstance().hideLoading();
            }
        });
    }

    /**
     * Receives the one route the driver will report on.
     */
    public interface callBackInterface {
        void reportRoute(Route route);

    }
}
