/* Stand-in for the OpenVPN engine's ProfileManager (the engine is not rebuilt): keeps the profile to connect. */
package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

public class ProfileManager {
    private static final ProfileManager instance = new ProfileManager();
    private VpnProfile profile;

    public static ProfileManager getInstance(Context context) {
        return instance;
    }

    public void addProfile(VpnProfile profile) {
        // Replaces the one kept profile; the engine keeps many by UUID.
        this.profile = profile;
    }

    public static void setConntectedVpnProfileDisconnected(Context context) {
        instance.profile = null;
    }
}
