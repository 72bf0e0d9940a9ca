/*
 * Captures a thread's name and its stack at the moment the Builder is constructed, formatting
 * frames the same way as the stack text of an exception. build() wraps those two strings in a new
 * ThreadInfo.
 */
package com.huawei.agconnect.crash.internal.bean;

import android.os.Build;

/**
 * Thread info bean.
 *
 */
public class ThreadInfo {
    private String name;

    private String stack;

    public ThreadInfo() {
    }

    ThreadInfo(String name, String stack) {
        this.name = name;
        this.stack = stack;
    }

    /**
     * Set threadInfo name.
     *
     * @param name threadInfo name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Set threadInfo stack.
     *
     * @param stack threadInfo stack.
     */
    public void setStack(String stack) {
        this.stack = stack;
    }

    /**
     * Thread info builder.
     *
     */
    public static class Builder {
        private static final String LINE_SEPARATOR = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                ? System.lineSeparator() : "\n";

        private String name;

        /**
         * Defaults to empty rather than null, so a thread with no frames still yields an empty
         * stack string.
         */
        private String stack = "";

        /**
         * Threadinfo builder.
         *
         * @param thread Used to set threadinfo parameters.
         */
        public Builder(Thread thread) {
            name = thread.getName();
            // Thread.getStackTrace returns an empty array when the thread has not started or has
            // already ended; for another live thread it is a snapshot that may be outdated at
            // once.
            StackTraceElement[] elements = thread.getStackTrace();
            if (elements != null && elements.length > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                for (StackTraceElement element : elements) {
                    // One line per frame, prefixed with a tab and "at ", each ended by the
                    // separator.
                    stringBuilder.append("\tat ").append(element.toString())
                            .append(LINE_SEPARATOR);
                }

                stack = stringBuilder.toString();
            }
        }

        /**
         * Return threadinfo.
         *
         * @return ThreadInfo.
         */
        public ThreadInfo build() {
            return new ThreadInfo(name, stack);
        }
    }
}
