/*
 * Client entry point that connects the mod to the game in three steps. It adds the Discord overlay
 * as the last HUD element, registers a key mapping bound to U by default, and at the end of each
 * client tick opens the UI settings screen for every pending press of that key.
 */
package com.example.emoteselect.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

public final class EmoteSelectClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // The HUD always passes false here; the position screen calls renderAt with true to draw
        // its preview instead.
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("emoteselect", "discord_overlay"),
                (graphics, deltaTracker) -> DiscordOverlayHudRenderer.render(graphics, Minecraft.getInstance(), false));
        KeyMapping uiSettings = KeyMappingHelper.registerKeyMapping(
                new KeyMapping("key.emoteselect.ui_settings", GLFW.GLFW_KEY_U, KeyMapping.Category.MISC));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Drains every click queued since the last tick; each one sets a fresh screen, so
            // several presses in one tick leave only the last UiSettingsScreen open.
            while (uiSettings.consumeClick()) {
                client.gui.setScreen(new UiSettingsScreen());
            }
        });
    }
}
