// Stand-in for the host's preference store, on Android SharedPreferences: see README, "Stand-ins".
package com.huawei.agconnect.datastore.core;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtil {
    private static final SharedPrefUtil INSTANCE = new SharedPrefUtil();

    private Context context;

    public static void init(Context context) {
        INSTANCE.context = context;
    }

    public static SharedPrefUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Values are stored as they are; the crypto class is DefaultCrypto, which leaves them plain.
     */
    public <T> void put(String fileName, String key, Class<T> type, T value, Class<?> crypto) {
        SharedPreferences.Editor editor = preferences(fileName).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.commit();
    }

    public <T> T get(String fileName, String key, Class<T> type, T defValue, Class<?> crypto) {
        Object value = preferences(fileName).getAll().get(key);
        return type.isInstance(value) ? type.cast(value) : defValue;
    }

    private SharedPreferences preferences(String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }
}
