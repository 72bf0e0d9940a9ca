package com.huawei.agconnect.crash.internal.bean;

/**
 * Log info bean.
 *
 */
public class LogInfo {
    private int level;

    private long logtime;

    private String context;

    /**
     * Leaves all fields at defaults (0, 0, null).
     */
    public LogInfo() {

    }

    private LogInfo(int level, long logtime, String context) {
        this.level = level;
        this.logtime = logtime;
        this.context = context;
    }

    /**
     * Log info builder.
     *
     */
    public static class Builder {
        private int level;

        private long logtime;

        private String context;

        /**
         * Set info log level.
         *
         * @param level level.
         * @return Builder class.
         */
        public Builder setLevel(int level) {
            this.level = level;
            return this;
        }

        /**
         * Set info log time.
         *
         * @param logtime log time.
         * @return Builder class.
         */
        public Builder setLogtime(long logtime) {
            this.logtime = logtime;
            return this;
        }

        /**
         * Set info log context.
         *
         * @param context log content.
         * @return Builder class.
         */
        public Builder setContext(String context) {
            this.context = context;
            return this;
        }

        /**
         * Return info log.
         *
         * @return LogInfo.
         */
        public LogInfo build() {
            return new LogInfo(level, logtime, context);
        }
    }
}
