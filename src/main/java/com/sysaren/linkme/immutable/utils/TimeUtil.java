package com.sysaren.linkme.immutable.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * Milliseconds since the epoch as yyyy-MM-dd HH:mm in the device's time zone.
     */
    public static String convertTimeStamp(long timeStamp) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(timeStamp));
    }
}
