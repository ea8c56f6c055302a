// Stand-in for the Sigmob common library (not served here): only the members the project calls.
package com.czhj.sdk.common.json;

import org.json.JSONObject;

import java.util.Map;

public final class JSONSerializer {
    public static String Serialize(Object value) {
        return value instanceof Map ? new JSONObject((Map<?, ?>) value).toString() : JSONObject.wrap(value).toString();
    }
}
