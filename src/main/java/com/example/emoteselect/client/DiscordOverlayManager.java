/*
 * Holds one shared DiscordConnection and forwards participant and status queries to it, so every
 * caller shares a single poll cache and status.
 */
package com.example.emoteselect.client;

import java.util.List;

public final class DiscordOverlayManager {
    private static final DiscordConnection CONNECTION = new DiscordConnection();

    private DiscordOverlayManager() {
    }

    public static List<DiscordOverlayHudRenderer.Participant> participants() {
        return CONNECTION.participants();
    }

    public static String capabilityStatus() {
        return CONNECTION.capabilityStatus();
    }
}
