package com.huawei.agconnect.crash.internal.bean;

import android.content.Context;

import com.huawei.agconnect.common.api.AGCInstanceID;
import com.huawei.agconnect.common.api.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Event bean.
 *
 */
public class Event {
    private String aaid;

    private String level;

    private String type;

    private String summary;

    private long eventtime;

    private DeviceInfo properties;

    private List<StackInfo> stack;

    private List<ThreadInfo> thread;

    private String user_id;

    private List<StatusInfo> status_infos;

    private List<LogInfo> log_infos;

    /**
     * Set event summary.
     *
     * @param summary event summary.
     */
    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Set event type.
     *
     * @param type event type.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Set event time.
     *
     * @param eventtime event time.
     */
    public void setEventtime(long eventtime) {
        this.eventtime = eventtime;
    }

    /**
     * Get event stack info.
     *
     * @return stack info.
     */
    public List<StackInfo> getStack() {
        return stack;
    }

    /**
     * Set event stack info.
     *
     * @param stack stack info.
     */
    public void setStack(List<StackInfo> stack) {
        this.stack = stack;
    }

    /**
     * Set event user id.
     *
     * @param user_id user id.
     */
    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    /**
     * Set user status info list.
     *
     * @param status_infos status info list.
     */
    public void setStatusInfos(List<StatusInfo> status_infos) {
        this.status_infos = status_infos;
    }

    /**
     * Set user log info list.
     *
     * @param log_infos log info list.
     */
    public void setLogInfos(List<LogInfo> log_infos) {
        this.log_infos = log_infos;
    }

    /**
     * Get device info.
     *
     * @return DeviceInfo.
     */
    public DeviceInfo getDeviceInfo() {
        return properties;
    }

    /**
     * Event builder.
     *
     */
    public static class Builder {
        private static final String TAG = "Event";

        /**
         * Crash.
         */
        public static final int LEVEL_CRASH = 0;

        /**
         * Major.
         */
        public static final int LEVEL_MAJOR = 1;

        /**
         * Minor.
         */
        public static final int LEVEL_MINOR = 2;

        private String aaid;

        private String level;

        private String summary;

        private long time;

        private DeviceInfo deviceInfo;

        private List<StackInfo> stackList;

        private List<ThreadInfo> threadList;

        private String userId;

        private List<StatusInfo> statusInfoList;

        private List<LogInfo> logInfoList;

        /**
         * Event builder.
         *
         * @param context Used to get the aaid.
         */
        public Builder(Context context) {
            try {
                aaid = AGCInstanceID.getInstance(context).getId();
            } catch (Exception e) {
                Logger.e(TAG, "get aaid exception");
                // Falls back to an empty id so building continues when the instance id cannot be
                // read.
                aaid = "";
            }
            stackList = new ArrayList<>();
            threadList = new ArrayList<>();
            statusInfoList = new ArrayList<>();
            logInfoList = new ArrayList<>();
        }

        /**
         * Return event.
         *
         * @return event.
         */
        public Event build() {
            // Lists are handed over by reference, not copied, so later add calls on this builder
            // also change an Event already built.
            Event event = new Event();
            event.aaid = aaid;
            event.level = level;
            event.summary = summary;
            event.eventtime = time;
            event.properties = deviceInfo;
            event.stack = stackList;
            event.thread = threadList;
            event.user_id = userId;
            event.status_infos = statusInfoList;
            event.log_infos = logInfoList;
            return event;
        }

        /**
         * Set param level.
         *
         * @param level level value.
         * @return Builder class.
         */
        public Builder level(int level) {
            // Stored as a decimal string, e.g. LEVEL_MINOR becomes "2".
            this.level = String.valueOf(level);
            return this;
        }

        /**
         * Set param device.
         *
         * @param device DeviceInfo.
         * @return Builder class.
         */
        public Builder device(DeviceInfo device) {
            this.deviceInfo = device;
            return this;
        }

        /**
         * Set summary by throwable.
         *
         * @param throwable Used to set Summary.
         * @return Builder class.
         */
        public Builder summary(Throwable throwable) {
            StackTraceElement[] stackArray = throwable.getStackTrace();
            // A throwable without frames gets an empty location part.
            StackTraceElement top = (stackArray.length == 0) ? null : stackArray[0];
            // Locale.ENGLISH keeps the text independent of the device locale. Example:
            // "java.lang.NullPointerException|(at com.example.Foo.bar(Foo.java:12))", or
            // "java.lang.NullPointerException|(at )" with no frames.
            summary = String.format(Locale.ENGLISH, "%s|(at %s)", throwable.getClass().getName(),
                    (top != null) ? top.toString() : "");
            return this;
        }

        /**
         * Return now time builder.
         *
         * @return Builder class.
         */
        public Builder now() {
            try {
                // getTime() yields epoch milliseconds, which do not depend on the time zone passed
                // in. On failure, time keeps its previous value, or 0 if never set.
                time = Calendar.getInstance(TimeZone.getTimeZone("Etc/GMT+0")).getTime().getTime();
            } catch (Exception e) {
                Logger.e(TAG, "get time exception");
            }
            return this;
        }

        /**
         * Set crash time
         *
         * @param time crash time.
         * @return Builder class.
         */
        public Builder crashwhen(long time) {
            // Overrides now(); whichever of the two is called last wins.
            this.time = time;
            return this;
        }

        /**
         * Add stackInfo to stackList.
         *
         * @param stackInfo StackInfo.
         * @return Builder class.
         */
        public Builder addStack(StackInfo stackInfo) {
            stackList.add(stackInfo);
            return this;
        }

        /**
         * Add ThreadInfo to threadList.
         *
         * @param threadInfo ThreadInfo.
         * @return Builder class.
         */
        public Builder addThread(ThreadInfo threadInfo) {
            threadList.add(threadInfo);
            return this;
        }

        /**
         * Set user id.
         *
         * @param userId user id.
         * @return Builder class.
         */
        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Set status info list.
         *
         * @param list status info list.
         * @return Builder class.
         */
        public Builder statusInfoList(List<StatusInfo> list) {
            // Replaces the list created in the constructor; a null argument reaches the Event
            // unchanged.
            statusInfoList = list;
            return this;
        }

        /**
         * Set log info list.
         *
         * @param list log info list.
         * @return Builder class.
         */
        public Builder logInfoList(List<LogInfo> list) {
            logInfoList = list;
            return this;
        }
    }

}
