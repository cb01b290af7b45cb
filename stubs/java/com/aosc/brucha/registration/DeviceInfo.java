// Stand-in for the maker's framework library (com.aosc.brucha), which can't be had: this device's user.
package com.aosc.brucha.registration;

public class DeviceInfo {
    public String user_id;
    public String user_name;
}
