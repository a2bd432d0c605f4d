/*
 * Sends the driver's position to the server while a login response exists, throttling how often
 * location updates turn into uploads. After start() it listens to CFLocation. The first fix is
 * sent at once. Later fixes are sent once about 10 seconds of update intervals have built up, or
 * earlier when the driver has moved at least 20 metres at a plausible speed. Each upload posts
 * "longitude,latitude,rotateAngle" as the arg parameter.
 */
package com.bellevik.driver.work;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.bellevik.driver.constants.UrlMapping;
import com.jalvivik.aframework.config.BaseSettings;
import com.jalvivik.aframework.vendor.amap.CFLocation;
import com.jalvivik.aframework.vendor.amap.model.Address;
import com.jalvivik.aframework.vendor.network.RequestUtilV2;

import java.util.HashMap;
import java.util.Map;

public class UploadDriverLocation implements CFLocation.LocationChangeListener{

    private static final String TAG = UploadDriverLocation.class.getSimpleName();

    /**
     * Created on the first getInstance call, with no locking.
     */
    private static UploadDriverLocation instance = null;

    /**
     * Last uploaded position; it stays null until the first fix after login, so
     * uploadDriverLocaiton must not run before that.
     */
    private LatLng lastLatLng = null;
    private int lastRotateAngle = 0;

    public static UploadDriverLocation getInstance() {
        if(instance == null){
            instance = new UploadDriverLocation();
        }
        return instance;
    }

    @Override
    public void onCityChange(Address address) {

    }

    public void uploadDriverLocaiton(){

        if(BaseSettings.getInstance().getLoginResponse() != null){
            Map<String,String> param = new HashMap<>();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(lastLatLng.longitude).append(",")
                    .append(lastLatLng.latitude).append(",")
                    .append(lastRotateAngle);
            param.put("arg",stringBuilder.toString());
            RequestUtilV2.request(UrlMapping.UPDATE_DRIVER_LOCATION_FOR_MONITOR(),param);
        }
    }

    public void stop(){
        CFLocation.getInstance().removeListener(this);
    }

    /**
     * Removes any earlier registration before adding, so calling start again does not add this
     * listener a second time.
     */
    public void start(){
        stop();
        CFLocation.getInstance().addListener(this);
    }

    /**
     * Milliseconds of CFLocation's reported interval summed since the last throttled upload.
     */
    private int totalMillis = 0;

    @Override
    public void onLocationChange(LatLng latLng, int rotateAngle) {
        lastRotateAngle = rotateAngle;
        // Fixes arriving while logged out are dropped, though the heading above is still stored.
        if(BaseSettings.getInstance().getLoginResponse() != null){
            if(lastLatLng == null){
                //首次定位
                lastLatLng = latLng;
                uploadDriverLocaiton();
            }else{
                // Time is counted from the location interval rather than a clock; e.g. with a 2000
                // ms interval, the fifth update after an upload reaches 10000 and forces a send.
                totalMillis += CFLocation.getInstance().getCurInterval();
                if(totalMillis >= 10000){
                    //10秒了必定上传司机位置
                    lastLatLng = latLng;
                    totalMillis = 0;
                    uploadDriverLocaiton();
                }else{
                    float distance = AMapUtils.calculateLineDistance(lastLatLng,latLng);
                    // Distance over accumulated interval in km/h (metres per millisecond times
                    // 3600); the limit of 400 drops jumps too fast to be real movement, and a fix
                    // moved 20 or more is sent early.
                    float speed = distance / totalMillis * 3600;
                    // E.g. 50 m over 4000 ms gives 50 / 4000 * 3600 = 45, so it is sent; 30 m over
                    // 200 ms gives 540 and is skipped, leaving lastLatLng unchanged so the next
                    // fix is measured from the same point.
                    if(distance >= 20 && speed <= 400){
                        lastLatLng = latLng;
                        totalMillis = 0;
                        uploadDriverLocaiton();
                    }
                }
            }
        }
    }

    @Override
    public void onRotateAngleChange(int rotateAngle) {
        lastRotateAngle = rotateAngle;
    }
}
