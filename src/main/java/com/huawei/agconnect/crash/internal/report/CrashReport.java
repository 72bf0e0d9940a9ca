package com.huawei.agconnect.crash.internal.report;

import android.content.Context;

import com.huawei.agconnect.crash.internal.bean.EventBody;

/**
 * What one upload sends: the event body as JSON.
 */
public class CrashReport {
    private EventBody eventBody;

    public CrashReport(Context context) {
    }

    public void setEventBody(EventBody eventBody) {
        this.eventBody = eventBody;
    }

    public String getBody() {
        return eventBody.toJsonString();
    }
}
