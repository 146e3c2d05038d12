/*
 * Drives the settings screens through the shared Minecraft instance by sending clicks and key
 * presses to whichever screen is current. It then checks the preferences, the saved JSON, and
 * which screen opened. Coordinates assume a 427x240 GUI, and user.home points at a temporary
 * folder, so preferences.json is written there.
 */
package com.example.emoteselect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class SettingsScreensTest {
    // On the 427x240 GUI the overlay settings panel's top is at y 9 and its buttons span x 108 to 318.
    private static final int TOP = 9;
    private static final String ID = UiWidget.DISCORD_OVERLAY.id();

    @TempDir
    static Path home;

    private final Minecraft client = Minecraft.getInstance();

    @BeforeAll
    static void temporaryHome() {
        System.setProperty("user.home", home.toString());
    }

    private Screen click(double x, double y) {
        client.gui.screen.mouseClicked(new MouseButtonEvent(x, y, 0), false);
        // Returns the screen current after the click, which may be a new screen the click opened.
        return client.gui.screen;
    }

    @Test
    void overlaySettingsButtonsChangeAndSaveTheirChoices() throws IOException {
        client.gui.setScreen(new DiscordOverlaySettingsScreen());
        // Rows are 25 pixels apart. Together the four centre clicks enable the overlay, switch the
        // layout to HORIZONTAL and the mode to COMPACT, and turn show-self off.
        click(213, TOP + 60);
        click(213, TOP + 85);
        click(213, TOP + 110);
        click(213, TOP + 135);
        // A click near the left end of this row lowers the avatar size from 20 to 18; one near the
        // right end raises it back to 20.
        click(120, TOP + 160);
        assertTrue(EmoteSelectPreferences.isUiWidgetEnabled(ID));
        assertEquals("HORIZONTAL", EmoteSelectPreferences.discordOverlayLayout());
        assertEquals("COMPACT", EmoteSelectPreferences.discordOverlayMode());
        assertFalse(EmoteSelectPreferences.discordOverlayShowSelf());
        assertEquals(18, EmoteSelectPreferences.discordOverlayAvatarSize());
        click(300, TOP + 160);
        assertEquals(20, EmoteSelectPreferences.discordOverlayAvatarSize());
        // Gson's pretty printing puts a space after each colon, which the contains checks depend
        // on.
        String saved = Files.readString(home.resolve(".emoteselect/preferences.json"));
        assertTrue(saved.contains("\"discordOverlayLayout\": \"HORIZONTAL\"") && saved.contains("\"discordOverlayShowSelf\": false"), saved);
        assertInstanceOf(HudWidgetPositionScreen.class, click(213, TOP + 185));
    }

    @Test
    void escapeAndEGoBackToUiSettingsWhichOpensOverlaySettings() {
        for (int key : new int[]{GLFW.GLFW_KEY_ESCAPE, GLFW.GLFW_KEY_E}) {
            client.gui.setScreen(new DiscordOverlaySettingsScreen());
            client.gui.screen.keyPressed(new KeyEvent(key));
            assertInstanceOf(UiSettingsScreen.class, client.gui.screen);
        }
        // On the 240-pixel-high screen the UI settings panel's top is 85 and its first button
        // starts at 117, so y 127 falls on that button.
        assertInstanceOf(DiscordOverlaySettingsScreen.class, click(213, 127));
        client.gui.setScreen(new UiSettingsScreen());
        client.gui.screen.keyPressed(new KeyEvent(GLFW.GLFW_KEY_ESCAPE));
        // Escape on the UI settings screen closes it and leaves no screen open.
        assertNull(client.gui.screen);
    }

    @Test
    void theDraggedPreviewStaysOnScreenAndIsWhereTheHudDraws() {
        client.gui.setScreen(new HudWidgetPositionScreen(UiWidget.DISCORD_OVERLAY));
        // With no saved spot the preview starts at (8, 8); grabbing it at (10, 10) and releasing
        // at (110, 60) saves (108, 58).
        Screen screen = click(10, 10);
        screen.mouseDragged(new MouseButtonEvent(110, 60, 0), 100, 50);
        screen.mouseReleased(new MouseButtonEvent(110, 60, 0));
        assertEquals(108, EmoteSelectPreferences.hudX(ID, 8));
        assertEquals(58, EmoteSelectPreferences.hudY(ID, 8));
        BufferedImage image = new BufferedImage(427, 240, BufferedImage.TYPE_INT_ARGB);
        DiscordOverlayHudRenderer.render(new GuiGraphicsExtractor(image), client, true);
        // The HUD must then draw at the saved spot, painting (110, 60) and leaving the old corner
        // at (10, 10) empty.
        assertNotEquals(0, image.getRGB(110, 60));
        assertEquals(0, image.getRGB(10, 10));

        screen.keyPressed(new KeyEvent(GLFW.GLFW_KEY_ESCAPE));
        assertInstanceOf(DiscordOverlaySettingsScreen.class, client.gui.screen);
        client.gui.setScreen(new HudWidgetPositionScreen(UiWidget.DISCORD_OVERLAY));
        screen = click(110, 60);
        // Dragging far past the right edge and above the top clamps x to 427 - 4 - width and y to
        // 4.
        screen.mouseDragged(new MouseButtonEvent(900, -50, 0), 790, -110);
        screen.mouseReleased(new MouseButtonEvent(900, -50, 0));
        assertEquals(427 - 4 - DiscordOverlayHudRenderer.width(1.0F), EmoteSelectPreferences.hudX(ID, 8));
        assertEquals(4, EmoteSelectPreferences.hudY(ID, 8));
    }

    @Test
    void translationsFillTheirArgumentsAndUnknownKeysReadAsThemselves() {
        // The argument is formatted into the stored text, and an unknown key comes back as itself.
        assertEquals("Layout: Vertical", ClientTranslations.get("discord.layout", ClientTranslations.get("discord.vertical")));
        assertEquals("no.such.key", ClientTranslations.get("no.such.key"));
    }
}
