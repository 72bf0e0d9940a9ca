package com.huawei.agconnect.crash.internal.bean;

import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.crash.internal.json.JsonParser;
import com.huawei.agconnect.crash.internal.json.JsonSerializer;

import org.json.JSONException;

/**
 * Event body bean.
 *
 */
public class EventBody {
    private HeaderInfo header;

    private Event event;

    /**
     * Set eventBody headerInfo.
     *
     * @param headerInfo HeaderInfo.
     */
    public void setHeader(HeaderInfo headerInfo) {
        this.header = headerInfo;
    }

    /**
     * Set eventBody event.
     *
     * @param event Event.
     */
    public void setEvent(Event event) {
        this.event = event;
    }

    /**
     * Get header info.
     *
     * @return HeaderInfo.
     */
    public HeaderInfo getHeader() {
        return header;
    }

    /**
     * Get event info.
     *
     * @return Event.
     */
    public Event getEvent() {
        return event;
    }

    /**
     * Convert this body to a json string.
     *
     * @return json string, or an empty string on failure.
     */
    public String toJsonString() {
        try {
            // Returns "" on JSONException so callers get a String; other runtime exceptions are
            // not caught here.
            return JsonSerializer.toJson(this);
        } catch (JSONException e) {
            Logger.e("EventBody", "toJsonString JSONException");
            return "";
        }
    }

    /**
     * Create an EventBody from a json string.
     *
     * @param json json string.
     * @return EventBody, or null on failure.
     */
    public static EventBody creatByJson(String json) {
        try {
            // Returns null on parse or instantiation failure, so callers must check before use.
            return JsonParser.fromJson(json, EventBody.class);
        } catch (JSONException | IllegalAccessException | InstantiationException e) {
            Logger.e("EventBody", "creatByJson failed");
            return null;
        }
    }
}
