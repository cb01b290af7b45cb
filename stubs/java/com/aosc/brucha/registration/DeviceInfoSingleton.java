// Stand-in for the maker's framework library (com.aosc.brucha), which can't be had: keeps this
// device's user in SharedPreferences; the first start makes a numeric id, and the name is those digits.
package com.aosc.brucha.registration;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public class DeviceInfoSingleton {

    private static final DeviceInfoSingleton instance = new DeviceInfoSingleton();
    private SharedPreferences preferences;
    private DeviceInfo deviceInfo;

    public static DeviceInfoSingleton getInstance() {
        return instance;
    }

    public void init(Context context) {
        preferences = context.getSharedPreferences("brucha_device", Context.MODE_PRIVATE);
        if (!preferences.contains("user_id")) {
            String id = String.valueOf(100000 + new Random().nextInt(900000));
            preferences.edit().putString("user_id", id).putString("user_name", id).apply();
        }
        deviceInfo = new DeviceInfo();
        deviceInfo.user_id = preferences.getString("user_id", null);
        deviceInfo.user_name = preferences.getString("user_name", null);
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setUserName(String userName) {
        deviceInfo.user_name = userName;
        preferences.edit().putString("user_name", userName).apply();
    }
}
