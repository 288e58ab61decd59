package com.alvenix.gpsmonitormobileapp.util;

import com.timeline.teletix.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The company logos the app ships, by the IP of their server.
 */
public class LogoMapper {

    private static final Map<String, Integer> logos = new HashMap<String, Integer>();

    static {
        logos.put("42.201.208.178", R.drawable.company_logo);
    }

    public static boolean isLogoEmbeded(String ip) {
        return logos.containsKey(ip);
    }

    public static int getLogo(String ip) {
        return logos.get(ip);
    }
}
