/*
 * Holds a user id and a list of status entries and serializes the whole object with
 * JsonSerializer. toJsonString returns an empty string instead of throwing when serialization
 * raises JSONException, and logs the failure.
 */
package com.huawei.agconnect.crash.internal.log;

import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.crash.internal.bean.StatusInfo;
import com.huawei.agconnect.crash.internal.json.JsonSerializer;

import java.util.List;

import org.json.JSONException;

public class UserMetadataManager
{
    private String user_id;
    private List<StatusInfo> status_infos;
    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    public void setStatusInfos(List<StatusInfo> status_infos) {
        this.status_infos = status_infos;
    }

    public String toJsonString()
    {
        try
        {
            return JsonSerializer.toJson(this);
        }
        catch(JSONException e)
        {
            Logger.e("UserMetadataManager","toJsonString JSONException" );
            return "";
        }
    }
}
