/* Stand-in for the OpenVPN engine's VpnProfile (the engine is not rebuilt): the remote of a parsed config. */
package de.blinkt.openvpn;

import java.io.Serializable;

public class VpnProfile implements Serializable {
    public String mName;
    public String host;
    public int port;
}
