package com.lordatra.smi.sync2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The remote config that ConfigSyncThread receives with the endpoint, and the id of the server the
 * SDK reports to.
 */
public class ServerSettings extends RemoteConfig {
    /** The account kind of a session report. */
    public enum AccountInfo {
        DEFAULT
    }

    public static String serverId = "";

    public ServerSettings() {
        super();
    }

    public ServerSettings(JSONObject json) throws JSONException {
        super(json);
        serverId = json.optString("serverId", serverId);
    }
}
