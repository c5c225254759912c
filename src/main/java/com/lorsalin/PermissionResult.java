/*
 * Holds a grant outcome and serializes it to a JSON object string using org.json.
 */
package com.lorsalin;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class PermissionResult {
    public boolean allGranted;
    public List<String> grantedList;
    public List<String> deniedList;

    public String ToJsonString() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("allGranted", allGranted);
            // A null list omits its key entirely, while an empty list still writes an empty array.
            if (grantedList != null) {
                JSONArray ja = new JSONArray();
                for (String t : grantedList)
                    ja.put(t);
                jo.put("grantedList", ja);
            }
            if (deniedList != null) {
                JSONArray ja = new JSONArray();
                for (String t : deniedList)
                    ja.put(t);
                jo.put("deniedList", ja);
            }
            return jo.toString();
        } catch (Exception e) {
            // Any exception during building yields an empty string instead of propagating to the
            // caller.
            return "";
        }
    }
}
