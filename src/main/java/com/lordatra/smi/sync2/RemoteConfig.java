package com.lordatra.smi.sync2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's configuration as the backend sends it: whether reporting is active, the URLs to use,
 * the account of the session and an endpoint that overrides the default one. The empty config
 * has everything off.
 */
public class RemoteConfig {
    /** The session's account: valid while it has a session token. */
    public static final class Account {
        private final String sessionToken;

        Account(String sessionToken) {
            this.sessionToken = sessionToken;
        }

        public boolean isValid() {
            return sessionToken != null && !sessionToken.isEmpty();
        }

        public String getSessionToken() {
            return sessionToken;
        }
    }

    /** Whether requests go to an override endpoint instead of the default one. */
    public static final class Settings {
        private final String overrideEndpoint;

        Settings(String overrideEndpoint) {
            this.overrideEndpoint = overrideEndpoint;
        }

        public boolean isOverride() {
            return overrideEndpoint != null;
        }

        public String getOverrideEndpoint() {
            return overrideEndpoint;
        }
    }

    private final JSONObject json;
    private Account account;
    private Settings settings;

    public RemoteConfig() {
        this.json = new JSONObject();
        refresh();
    }

    public RemoteConfig(JSONObject json) throws JSONException {
        this.json = new JSONObject(json.toString());
        refresh();
    }

    /** Reads the account and the settings again from the config. */
    public void refresh() {
        JSONObject accountJson = json.optJSONObject("account");
        account = new Account(accountJson == null ? null : accountJson.optString("sessionToken", null));
        JSONObject settingsJson = json.optJSONObject("settings");
        settings = new Settings(settingsJson == null ? null : settingsJson.optString("endpoint", null));
    }

    public boolean isActive() {
        return json.optBoolean("active", false);
    }

    public boolean isEnabled() {
        return json.optBoolean("enabled", false);
    }

    public boolean isSecure() {
        return json.optBoolean("secure", false);
    }

    /** The configured URL under the name, else the given default. */
    public String getUrl(String defaultUrl) {
        JSONObject urls = json.optJSONObject("urls");
        return urls == null ? defaultUrl : urls.optString(defaultUrl, defaultUrl);
    }

    public String resolveUrl(String endpoint) {
        return getUrl(endpoint);
    }

    public Account getAccount() {
        return account;
    }

    public Settings getSettings() {
        return settings;
    }
}
