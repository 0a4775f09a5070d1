/* Stand-in for the OpenVPN engine's ConfigParser (the engine is not rebuilt): reads the config's remote line. */
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

import de.blinkt.openvpn.VpnProfile;

public class ConfigParser {
    private VpnProfile profile;

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader lines = new BufferedReader(reader);
        for (String line = lines.readLine(); line != null; line = lines.readLine()) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("remote") && words.length > 1) {
                profile = new VpnProfile();
                profile.host = words[1];
                try {
                    profile.port = words.length > 2 ? Integer.parseInt(words[2]) : 1194;
                } catch (NumberFormatException e) {
                    throw new ConfigParseError("bad port: " + line);
                }
                // Stops at the first remote line and ignores every other option the engine's
                // parser reads.
                return;
            }
        }
    }

    public VpnProfile convertProfile() throws ConfigParseError {
        if (profile == null) {
            throw new ConfigParseError("no remote in the config");
        }
        return profile;
    }
}
