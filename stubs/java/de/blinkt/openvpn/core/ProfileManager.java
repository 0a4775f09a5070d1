/* Stand-in for the OpenVPN engine's ProfileManager (the engine is not rebuilt): keeps the profile to connect. */
package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

public class ProfileManager {
    private static final ProfileManager instance = new ProfileManager();
    private VpnProfile profile;

    /** Returns the one instance. */
    public static ProfileManager b(Context context) {
        return instance;
    }

    /** Keeps the profile. */
    public void a(VpnProfile profile) {
        this.profile = profile;
    }

    /** Forgets the connected profile. */
    public static void d(Context context) {
        instance.profile = null;
    }
}
