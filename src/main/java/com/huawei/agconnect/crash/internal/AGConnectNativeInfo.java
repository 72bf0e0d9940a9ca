/*
 * Data holder for one native crash record read from JSON. creatByJson fills its fields through
 * JsonParser.fromJson, which can throw instantiation and access exceptions. The getters return the
 * parsed event time, summary, stack, log and status lists, and user id.
 */
package com.huawei.agconnect.crash.internal;

import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.crash.internal.bean.LogInfo;
import com.huawei.agconnect.crash.internal.bean.StatusInfo;
import com.huawei.agconnect.crash.internal.json.JsonParser;

import java.util.List;

import org.json.JSONException;

public class AGConnectNativeInfo {
    private long eventtime;
    private String summary;
    private String stack;
    private List<LogInfo> log_infos;
    private List<StatusInfo> status_infos;
    private String user_id;

    public long getEventtime() {
        return eventtime;
    }

    public String getSummary() {
        return summary;
    }

    public String getStack() {
        return stack;
    }

    public List<LogInfo> getLogInfos() {
        return log_infos;
    }

    public List<StatusInfo> getStatusInfos() {
        return status_infos;
    }

    public String getUserId() {
        return user_id;
    }

    /**
     * If parsing or creating the object throws one of the caught exceptions, the failure is logged
     * and null is returned, so callers must check for null.
     */
    public static AGConnectNativeInfo creatByJson(String nativeInfoStr) {
        try {
            return JsonParser.fromJson(nativeInfoStr, AGConnectNativeInfo.class);
        } catch (JSONException | IllegalAccessException | InstantiationException e) {
            Logger.e("AGConnectNativeInfo", "creatByJson failed");
        }
        return null;
    }
}
