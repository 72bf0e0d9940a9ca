// Stand-in for the host's app options (its services JSON): see README, "Stand-ins".
package com.huawei.agconnect;

import org.json.JSONException;
import org.json.JSONObject;

public class AGConnectOptions {
    private final JSONObject json;

    public AGConnectOptions(String json) {
        try {
            this.json = new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("options are not JSON", e);
        }
    }

    /**
     * Walks a path such as "client/app_id"; null when a part is absent.
     */
    public String getString(String path) {
        Object node = json;
        for (String part : path.split("/")) {
            if (!(node instanceof JSONObject)) {
                return null;
            }
            node = ((JSONObject) node).opt(part);
        }
        return JSONObject.NULL.equals(node) ? null : node.toString();
    }

    public RoutePolicy getRoutePolicy() {
        return new RoutePolicy(getString("region"));
    }

    public static class RoutePolicy {
        private final String routeName;

        RoutePolicy(String routeName) {
            this.routeName = routeName;
        }

        public String getRouteName() {
            return routeName;
        }
    }
}
