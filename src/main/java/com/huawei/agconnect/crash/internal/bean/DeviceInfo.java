/*
 * Collects a one-time snapshot of the device and app for a crash report: OS and ROM build strings,
 * model, package and app version, language, screen size and orientation, available memory, free
 * external storage and current network type. The Builder constructor runs its collectors in a
 * fixed sequence, each filling Builder fields, and build() copies those fields into a new
 * DeviceInfo, which exposes only three getters. Collectors that can fail log through Logger and
 * leave their fields at defaults, so a partly filled object is still produced. The public static
 * helpers getDisplayMetrics, isLandscape and getNetworkType keep no state and can be used on their
 * own.
 */
package com.huawei.agconnect.crash.internal.bean;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.crash.internal.RootChecker;

import java.util.Locale;

/**
 * Device info bean.
 *
 */
public class DeviceInfo {
    private String rom_ver;

    private String model;

    private String package_name;

    private String app_ver;

    private String lib_ver;

    private String sys_language;

    private String manufacturer;

    private String os;

    private String os_ver;

    /**
     * Network code from NetType, stored as its decimal string, for example "4" for an LTE
     * connection.
     */
    private String network;

    private String screen_width;

    private String screen_height;

    /**
     * "0" when the device was in landscape at collection time, "1" otherwise.
     */
    private String screen_direction;

    private boolean root_permission;

    /**
     * Available system memory in megabytes, as reported by ActivityManager at collection time.
     */
    private double memory;

    /**
     * Free space on external storage in gigabytes, set to 0 when StatFs throws
     * IllegalArgumentException.
     */
    private double disk_space;

    /**
     * Get lib version.
     *
     * @return lib version.
     */
    public String getLibver() {
        return lib_ver;
    }

    /**
     * Get app version.
     *
     * @return app version.
     */
    public String getAppver() {
        return app_ver;
    }

    /**
     * Get device's model.
     *
     * @return model.
     */
    public String getModel() {
        return model;
    }

    /**
     * Device info builder.
     *
     */
    public static class Builder {
        private static final String TAG = "DeviceInfo";
        private static final String DEFAULT_LANG = "en";
        private static final int HORIZONTAL = 0;
        private static final int PORTRAIT = 1;
        /**
         * Divisor from bytes to megabytes: 2147483648 bytes of available memory becomes 2048.0.
         */
        private static final double BYTE_TO_MB = 1024F * 1024F;
        /**
         * Divisor from bytes to gigabytes: 5368709120 free bytes becomes 5.0.
         */
        private static final double BYTE_TO_GB = 1024F * 1024F * 1024F;

        /**
         * NetType interface. return NetType.TYPE_UNKNOWN is unknown.
         * return NetType.TYPE_WIFI is wifi.
         * return NetType.TYPE_2G is 2g.
         * return NetType.TYPE_3G is 3g.
         * return NetType.TYPE_4G is 4g.
         * return NetType.TYPE_5G is 5g.
         */
        interface NetType {
            /**
             * Codes returned by getNetworkType; any connection that cannot be classified, or none
             * at all, maps to TYPE_UNKNOWN.
             */
            int TYPE_UNKNOWN = 0;

            int TYPE_WIFI = 1;

            int TYPE_2G = 2;

            int TYPE_3G = 3;

            int TYPE_4G = 4;

            int TYPE_5G = 5;
        }

        /**
         * Connection type value checked alongside ConnectivityManager.TYPE_WIFI, so such
         * connections are also reported as NetType.TYPE_WIFI.
         */
        public static final int TYPE_WIFI_P2P = 13;

        private String romVer;

        private String model;

        private String pkgName;

        private String version;

        private String sdkVersion;

        private String language;

        private String manufacturer;

        /**
         * Fixed to "Android"; no collector changes it.
         */
        private String os = "Android";

        private String osVers;

        private String screenWidth;

        private String screenHeight;

        private String screenDirection;

        private boolean isRoot;

        private double totalMemory;

        private double availableMemory;

        private double freeDisk;

        private int network;

        /**
         * DeviceInfo Builder.
         *
         * @param context Used to get packageInfo, displayMetrics and availableMemory.
         */
        public Builder(Context context) {
            // screen, memory and network catch any Exception, disk catches
            // IllegalArgumentException and app catches only the package lookup; basic() and
            // language() have no handler, so an exception there propagates out of the constructor.
            basic();
            app(context);
            language();
            screen(context);
            memory(context);
            disk(context);
            network(context);
        }

        /**
         * Return device info.
         *
         * @return device info.
         */
        public DeviceInfo build() {
            // Each call creates a new DeviceInfo from values collected once in the constructor, so
            // repeated builds carry the same snapshot.
            DeviceInfo info = new DeviceInfo();
            info.rom_ver = romVer;
            info.model = model;
            info.package_name = pkgName;
            info.app_ver = version;
            info.lib_ver = sdkVersion;
            info.sys_language = language;
            info.manufacturer = manufacturer;
            info.os = os;
            info.os_ver = osVers;
            info.screen_width = screenWidth;
            info.screen_height = screenHeight;
            info.screen_direction = screenDirection;
            info.root_permission = isRoot;
            // The memory field receives the available memory figure in megabytes.
            info.memory = availableMemory;
            info.disk_space = freeDisk;
            info.network = String.valueOf(network);
            return info;
        }

        private void basic() {
            osVers = Build.VERSION.RELEASE;
            romVer = romVer();
            model = Build.MODEL;
            manufacturer = Build.MANUFACTURER;
            isRoot = RootChecker.isRooted();
        }

        private String romVer() {
            // For a manufacturer matched case-insensitively against the literal name, the
            // incremental build string is preferred; for any other maker inc is null.
            String inc = "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)
                    ? Build.VERSION.INCREMENTAL : null;
            // Falls back to Build.DISPLAY when inc is null or empty, so every other maker gets the
            // display build id.
            return TextUtils.isEmpty(inc) ? Build.DISPLAY : inc;
        }

        private void app(Context context) {
            pkgName = context.getPackageName();
            try {
                // Looks up this app's own package; only versionName is read from the result.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName,
                        PackageManager.GET_CONFIGURATIONS);
                version = packageInfo.versionName;
            } catch (Exception e) {
                // version stays null when the lookup throws; sdkVersion is still set afterwards.
                Logger.e(TAG, "cannot found version of " + pkgName);
            }
            sdkVersion = "1.6.3.300";
        }

        private void language() {
            Locale locale = Locale.getDefault();
            // getLanguage returns just the language part, e.g. "en" for the en_US locale; a null
            // locale falls back to DEFAULT_LANG.
            language = (locale == null) ? DEFAULT_LANG : locale.getLanguage();
        }

        private void screen(Context context) {
            try {
                DisplayMetrics displayMetrics = getDisplayMetrics(context);
                // When no metrics are available the three screen fields stay null.
                if (displayMetrics != null) {
                    screenWidth = String.valueOf(displayMetrics.widthPixels);
                    screenHeight = String.valueOf(displayMetrics.heightPixels);
                    // HORIZONTAL (0) only for ORIENTATION_LANDSCAPE; portrait, square or undefined
                    // orientation all give PORTRAIT (1).
                    screenDirection = String.valueOf(isLandscape(context) ? HORIZONTAL : PORTRAIT);
                }
            } catch (Exception e) {
                Logger.e(TAG, "get screen exception");
            }
        }

        /**
         * Get DisplayMetrics by context.
         *
         * @param context Used to get DisplayMetrics.context
         * @return DisplayMetrics.
         */
        public static DisplayMetrics getDisplayMetrics(Context context) {
            DisplayMetrics displayMetrics = null;
            // Returns null if the window service or its default display is missing.
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (null != wm) {
                Display display = wm.getDefaultDisplay();
                if (display != null) {
                    displayMetrics = new DisplayMetrics();
                    // getRealMetrics reports the full display size without subtracting areas used
                    // by system decorations, and width and height follow the current rotation.
                    display.getRealMetrics(displayMetrics);
                }
            }
            return displayMetrics;
        }

        /**
         * Whether the device is in horizontal screen.
         *
         * @param context Used to get screen direction
         *
         * @return true is on horizontal screen,else false.
         */
        public static boolean isLandscape(Context context) {
            // Reads the current configuration, so the result follows the device rotation at call
            // time.
            return context.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE;
        }

        private void memory(Context context) {
            try {
                ActivityManager activityManager =
                        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                // getMemoryInfo fills memoryInfo in place; totalMem and availMem are in bytes.
                activityManager.getMemoryInfo(memoryInfo);
                totalMemory = memoryInfo.totalMem / BYTE_TO_MB;
                availableMemory = memoryInfo.availMem / BYTE_TO_MB;
            } catch (Exception e) {
                Logger.e(TAG, "memory exception");
            }
        }

        private void disk(Context context) {
            try {
                // Measures the volume behind the external storage directory; StatFs throws
                // IllegalArgumentException for a path it cannot stat, which is handled below.
                StatFs statfs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
                long freeSpace = 0;
                // getAvailableBytes exists only from JELLY_BEAN_MR2 (API 18); older releases
                // multiply the free block count by the block size.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    freeSpace = statfs.getAvailableBytes();
                } else {
                    // Casting to long before multiplying keeps the product from overflowing int:
                    // 1000000 blocks of 4096 bytes is 4096000000, above Integer.MAX_VALUE.
                    freeSpace = (long) statfs.getAvailableBlocks() * statfs.getBlockSize();
                }
                // Dividing by a double keeps fractions, e.g. 536870912 free bytes gives 0.5.
                freeDisk = freeSpace / BYTE_TO_GB;
            } catch (IllegalArgumentException e) {
                Logger.e(TAG, "disk exception");
                freeDisk = 0;
            }
        }

        private void network(Context context) {
            try {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // getActiveNetworkInfo returns null when no network is active; getNetworkType then
                // reports TYPE_UNKNOWN.
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                network = getNetworkType(info);
            } catch (Exception e) {
                Logger.e(TAG, "get network exception");
                // Also reached when the ConnectivityManager is null, since the call above then
                // throws NullPointerException.
                network = NetType.TYPE_UNKNOWN;
            }
        }

        /**
         * Get NetWorkType by info.
         *
         * @param info NetWorkInfo.
         * @return NetWorkType.
         */
        public static int getNetworkType(NetworkInfo info) {
            int mNetType = NetType.TYPE_UNKNOWN;
            // Null or disconnected info keeps TYPE_UNKNOWN without logging.
            if (info != null && info.isConnected()) {
                int type = info.getType();
                // Both ordinary Wi-Fi and the TYPE_WIFI_P2P value count as TYPE_WIFI.
                if (ConnectivityManager.TYPE_WIFI == type || TYPE_WIFI_P2P == type) {
                    mNetType = NetType.TYPE_WIFI;
                } else if (ConnectivityManager.TYPE_MOBILE == type) {
                    // Mobile subtypes map to generations, e.g. NETWORK_TYPE_EDGE gives 2,
                    // NETWORK_TYPE_LTE gives 4 and NETWORK_TYPE_NR gives 5; any unlisted subtype
                    // gives TYPE_UNKNOWN.
                    switch (info.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            mNetType = NetType.TYPE_2G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            mNetType = NetType.TYPE_3G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            mNetType = NetType.TYPE_4G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_NR:
                            mNetType = NetType.TYPE_5G;
                            break;
                        default:
                            mNetType = NetType.TYPE_UNKNOWN;
                            break;
                    }
                } else {
                    // Any other connected type, such as Ethernet or Bluetooth, is logged and stays
                    // TYPE_UNKNOWN.
                    Logger.e(TAG, "unknown type:" + type);
                }
            }

            return mNetType;
        }
    }
}
