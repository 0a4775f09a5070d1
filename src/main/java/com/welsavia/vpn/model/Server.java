/*
 * Plain holder for one server, filled by Gson from stored JSON whose keys match the field names.
 * It is Serializable so it can travel as an Intent extra.
 */
package com.welsavia.vpn.model;

import java.io.Serializable;

/**
 * One VPN server of the server list, read with Gson from its JSON element.
 */
public class Server implements Serializable {
    private String countryName;
    private String countryCode;
    /**
     * Base64 of the server's .ovpn text.
     */
    private String configData;
    private int ping;

    public String getCountryName() {
        return countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getConfigData() {
        return configData;
    }

    public int getPing() {
        return ping;
    }
}
