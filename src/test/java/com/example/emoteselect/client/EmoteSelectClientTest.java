/*
 * Checks the key path: after the entry points load, one press of U and one end-of-tick event must
 * leave UiSettingsScreen open.
 */
package com.example.emoteselect.client;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class EmoteSelectClientTest {
    @Test
    void theModsKeyOpensUiSettings() throws Exception {
        Main.loadClientEntrypoints();
        KeyMapping.click(GLFW.GLFW_KEY_U);
        // The tick event is fired by hand because the queued click is only consumed in that
        // listener.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(Minecraft.getInstance());
        assertInstanceOf(UiSettingsScreen.class, Minecraft.getInstance().gui.screen);
    }
}
