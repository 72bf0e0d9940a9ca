// Stand-in for the host's app instance id: a UUID made once and kept in SharedPreferences. See README.
package com.huawei.agconnect.common.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AGCInstanceID {
    private final SharedPreferences preferences;

    private AGCInstanceID(Context context) {
        preferences = context.getSharedPreferences("AGCInstanceID", Context.MODE_PRIVATE);
    }

    public static AGCInstanceID getInstance(Context context) {
        return new AGCInstanceID(context);
    }

    public String getId() {
        synchronized (AGCInstanceID.class) {
            String id = preferences.getString("id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                preferences.edit().putString("id", id).commit();
            }
            return id;
        }
    }
}
