/*
 * Carries the request header for a crash upload: a random request id plus the app and product ids
 * read from the global AGConnect options. The Builder reads all three values once when
 * constructed, so repeated build() calls return headers sharing the same request id.
 */
package com.huawei.agconnect.crash.internal.bean;

import android.content.Context;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.AGConnectOptions;

import java.util.UUID;

/**
 * Header info bean.
 *
 */
public class HeaderInfo {
    private String requestid;

    private String appid;

    private String productid;

    /**
     * Constant default; neither constructor assigns it.
     */
    private String servicetag = "_openness_config_tag";

    public HeaderInfo() {

    }

    HeaderInfo(String requestid, String appid, String productid) {
        this.requestid = requestid;
        this.appid = appid;
        this.productid = productid;
    }

    /**
     * Get uuid.
     *
     * @return uuid.
     */
    public String getRequestid() {
        return requestid;
    }

    /**
     * Header info builder.
     *
     */
    public static class Builder {
        String requestid;

        String appid;

        String productid;

        /**
         * Header info builder.
         *
         * @param context Used to get agConnect options.
         */
        public Builder(Context context) {
            AGConnectOptions options = AGConnectInstance.getInstance().getOptions();
            appid = options.getString("client/app_id");
            productid = options.getString("client/product_id");
            // Removes the four hyphens from the 36-character random UUID, leaving 32 hexadecimal
            // characters.
            requestid = UUID.randomUUID().toString().replaceAll("-", "");
        }

        /**
         * Return header info.
         *
         * @return HeaderInfo.
         */
        public HeaderInfo build() {
            return new HeaderInfo(requestid, appid, productid);
        }
    }
}
