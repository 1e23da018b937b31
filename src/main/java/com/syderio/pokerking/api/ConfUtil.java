/*
 * Downloads plain-text "key=value" configuration over HTTP. getMapInfo returns the parsed map for
 * any URL. getConf loads the main config and copies its settings into static fields of
 * HoldemServerApi and CMDManager, and keeps the whole map in confMap. getDownNewVersionUrl reads
 * confMap later, so it only uses server settings after getConf has succeeded.
 */
package com.syderio.pokerking.api;

import com.syderio.common.PKApplication;
import com.syderio.common.StringUtils;
import com.syderio.pokerking.HoldemApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ConfUtil {
    /**
     * Last map loaded by getConf, or null if none has been loaded yet.
     */
    public static Map<String,String> confMap;
    public final static String packetToDown = "down_";

    /**
     * Returns null when the status is not 200 or when an I/O or URL error occurs; otherwise
     * returns the parsed map, which may be empty.
     */
    public static Map<String,String> getMapInfo(String urlstr) {
        HttpURLConnection urlc = null;
        Map<String,String> map;
        try {
            URL url = new URL(urlstr);
            urlc = (HttpURLConnection) url.openConnection();
            urlc.setRequestProperty("User-Agent",
                    "Android Application:" + HoldemServerApi.APP_VERSION);
            urlc.setRequestProperty("Connection", "close");
            urlc.setConnectTimeout(1000 * 10); // 超时设置
            urlc.connect();

            int code = urlc.getResponseCode();
            if (code != 200) {
                return null;
            }
            try {
                InputStream is = urlc.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int len;
                byte[] buffer = new byte[4096];
                while ((len = is.read(buffer)) > 0) {
                    baos.write(buffer, 0, len);
                }
                baos.close();
                String content = new String(baos.toByteArray());
                map = new HashMap<String, String>();
                for (String line : StringUtils.split(content, "\n")) {
                    line = line.trim();
                    if (!StringUtils.isBlank(line)) {
                        String[] arr = StringUtils.split(line, "=");
                        // Only lines that split into exactly two parts are kept, and keys and
                        // values are trimmed here.
                        if (arr.length == 2) {
                            map.put(arr[0].trim(), arr[1].trim());
                        }

                    }
                }
                return map;
            } catch (Exception e) {
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (urlc != null)
                urlc.disconnect();
        }

        return null;
    }

    /**
     * Returns the fetch time in milliseconds on success, -2 when the status is not 200 or no
     * command servers are known, and -3 on a URL or I/O error.
     */
    public static long getConf() {
        // The system property "pokerking.config.url" can override the address.
        String urlstr = System.getProperty("pokerking.config.url", "http://cnf.service.example/poker.pk");
        HttpURLConnection urlc = null;
        try {
            URL url = new URL(urlstr);
            urlc = (HttpURLConnection) url.openConnection();
            urlc.setRequestProperty("User-Agent", "Android Application:" + HoldemServerApi.APP_VERSION);
            urlc.setRequestProperty("Connection", "close");
            urlc.setConnectTimeout(1000 * 20);
            long t = System.currentTimeMillis();
            urlc.connect();

            int code = urlc.getResponseCode();
            if (code == 200) {
                try {
                    InputStream is = urlc.getInputStream();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int len;
                    byte[] buffer = new byte[4096];
                    while ((len = is.read(buffer)) > 0) {
                        baos.write(buffer, 0, len);
                    }
                    baos.close();
                    String content = new String(baos.toByteArray());
                    Map<String,String> map = new HashMap<String, String>();
                    for(String line : StringUtils.split(content,"\n")){
                        line = line.trim();
                        if(!StringUtils.isBlank(line)){
                            String[] arr = StringUtils.split(line,"=");
                            if(arr.length == 2){
                                // Unlike getMapInfo, keys and values are not trimmed here, though
                                // each whole line is.
                                map.put(arr[0],arr[1]);
                            }
                        }
                    }
                    confMap = map;
                    String minVer = map.get("android_last");
                    String availableVer = map.get("android_available");
                    String playCount = map.get("play_min");
                    String level_min = map.get("level_min");


                    if(StringUtils.isNumeric(minVer)){
                        HoldemServerApi.lastVersionCode = Integer.parseInt(minVer);
                    }
                    if(StringUtils.isNumeric(availableVer)){
                        HoldemServerApi.availableVersionCode = Integer.parseInt(availableVer);
                    }
                    if(map.containsKey("cmd_servers")){
                        String serverString = map.get("cmd_servers");
                        String[] servers = StringUtils.split(serverString,",");
                        // The server list is replaced only when the key is present, so a config
                        // without it keeps the previous list.
                        CMDManager.cmdServers.clear();
                        for(String sv : servers){
                            CMDManager.cmdServers.add(sv.trim());
                        }
                    }

                    if(StringUtils.isNumeric(playCount)){
                        HoldemServerApi.minPlayCountToShowPaypal = Integer.parseInt(playCount);
                    }

                    if(StringUtils.isNotBlank(level_min)){
                        try{
                            HoldemServerApi.minLevelToShow = Float.parseFloat(level_min);
                        }catch(Exception ex){

                        }
                    }

                    // Tapjoy is initialised when tj_init is missing or equal to "0", and skipped
                    // for any other value.
                    if(map.containsKey("tj_init")){
                        String tjinit = map.get("tj_init");
                        if("0".equals(tjinit)){
                            HoldemApplication.initTapjoyOnce();
                        }
                    }else{
                        HoldemApplication.initTapjoyOnce();
                    }
                } catch (Exception e) {
                    // Any parse error marks the minimum version as -1; the check below then raises
                    // it to availableVersionCode if that is larger.
                    HoldemServerApi.lastVersionCode = -1;
                }

                // Raises the minimum version to the available one, so last 40 with available 45
                // becomes 45.
                if (HoldemServerApi.lastVersionCode < HoldemServerApi.availableVersionCode) {
                    HoldemServerApi.lastVersionCode = HoldemServerApi.availableVersionCode;
                }

                // An empty server list counts as a failure even after a 200 reply.
                if (CMDManager.cmdServers.size() == 0) {
                    return -2;
                } else {
                    return System.currentTimeMillis() - t;
                }
            } else {
                // fail
                return -2;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return -3;
        } catch (IOException e) {
            e.printStackTrace();
            return -3;
        } finally {
            if (urlc != null)
                urlc.disconnect();
        }
    }

    public static String  getDownNewVersionUrl(){
        String downUrl = "market://details?id=";
        if(confMap == null){
            downUrl += PKApplication.app.getPackageName();
        }else{
            String toPackageKey = packetToDown + PKApplication.app.getPackageName();
            String toPackageName = PKApplication.app.getPackageName();
            if(confMap.containsKey(toPackageKey)){
                toPackageName = confMap.get(toPackageKey);
            }
            // A blank mapped value falls back to this app's own package.
            if(StringUtils.isBlank(toPackageName)){
                toPackageName = PKApplication.app.getPackageName();
            }
            if(!StringUtils.startsWith(toPackageName, "http")){
                toPackageName = downUrl + toPackageName;
            }
            downUrl = toPackageName;
        }
        return downUrl;
    }
}
