// Stand-in for the VPN core's profile (not served here): the parsed options and the fields the
// SDK sets on it.
package de.blinkt.openvpn;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class VpnProfile {
    public String mName;
    public HashSet<String> mAllowedAppsVpn = new HashSet<>();
    public boolean mAllowedAppsVpnAreDisallowed = true;
    public final Map<String, String> options = new LinkedHashMap<>();
}
