/*
 * Turns one Throwable into a one-line message and a multi-line stack text; the Builder formats
 * both in its constructor, and isCaused marks a cause in a chain by prefixing "Caused by: ". The
 * setters and no-arg constructor allow an instance to be filled directly instead.
 */
package com.huawei.agconnect.crash.internal.bean;

import android.os.Build;

/**
 * Stack info bean.
 *
 */
public class StackInfo {
    private String message;

    private String stack;

    public StackInfo() {

    }

    StackInfo(String message, String stack) {
        this.message = message;
        this.stack = stack;
    }

    /**
     * Set events's message.
     *
     * @param message message.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Set event's stack.
     *
     * @param stack stack info.
     */
    public void setStack(String stack) {
        this.stack = stack;
    }

    /**
     * Stack info builder.
     *
     */
    public static class Builder {
        /**
         * System.lineSeparator is used from KITKAT on; older releases use "\n".
         */
        private static final String LINE_SEPARATOR = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                ? System.lineSeparator() : "\n";

        private String msg;

        private String stack;

        /**
         * Stack info builder.
         *
         * @param throwable Used to set stack message.
         * @param isCaused  Is caused by abnormal.
         */
        public Builder(Throwable throwable, boolean isCaused) {
            msg(throwable, isCaused);
            stack(throwable);
        }

        /**
         * Return stack info.
         *
         * @return StackInfo.
         */
        public StackInfo build() {
            return new StackInfo(msg, stack);
        }

        private void msg(Throwable throwable, boolean isCaused) {
            if (isCaused) {
                // e.g. an IllegalStateException with message "bad" gives "Caused by:
                // java.lang.IllegalStateException: bad".
                msg = "Caused by: " + throwable.toString();
            } else {
                msg = throwable.toString();
            }
        }

        private void stack(Throwable throwable) {
            StackTraceElement[] elements = throwable.getStackTrace();
            // An empty trace leaves stack null in the built StackInfo.
            if (elements != null && elements.length > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                for (StackTraceElement element : elements) {
                    // Each frame becomes one line, e.g. "\tat com.example.Foo.run(Foo.java:12)"
                    // followed by the separator, including after the last frame.
                    stringBuilder.append("\tat ").append(element.toString())
                            .append(LINE_SEPARATOR);
                }

                stack = stringBuilder.toString();
            }
        }
    }
}
