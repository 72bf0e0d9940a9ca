/*
 * A bean for one custom key and its value, which serialize into JSON under the field names key and
 * value.
 */
package com.huawei.agconnect.crash.internal.bean;

/**
 * Custom key bean.
 *
 */
public class StatusInfo {
    private String key;

    private String value;

    public StatusInfo() {

    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
