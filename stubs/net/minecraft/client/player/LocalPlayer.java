package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's local player: the name and UUID the launcher gives.
 */
public record LocalPlayer(String name, UUID uuid) {
    public UUID getUUID() {
        return uuid;
    }

    public Component getName() {
        return Component.literal(name);
    }
}
