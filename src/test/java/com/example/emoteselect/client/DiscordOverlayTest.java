/*
 * Tests the Discord overlay from voice data to pixels. DiscordIpcServer serves a JSON file of
 * voice states on a socket named discord-ipc-0 in a temporary folder, and java.io.tmpdir points
 * there. The tests check the participant list, the status texts, reconnecting after the server
 * comes back and giving up after it goes away, drawing through the registered HUD element, and the
 * overlay's width at scale 2.
 */
package com.example.emoteselect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import discord.DiscordIpcServer;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.example.emoteselect.client.DiscordOverlayHudRenderer.Participant;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiscordOverlayTest {
    /**
     * USER is the local account with id 1 and ME its voice state; ALEX has a nick and is speaking;
     * SAM has self_mute set.
     */
    private static final String USER = "{\"id\":\"1\",\"username\":\"me\"}";
    private static final String ME = "{\"user\":" + USER + "}";
    private static final String ALEX = "{\"nick\":\"Alex\",\"user\":{\"id\":\"2\",\"username\":\"alex\"},\"speaking\":true}";
    private static final String SAM = "{\"user\":{\"id\":\"3\",\"username\":\"sam\"},\"self_mute\":true}";

    @TempDir
    static Path tmp;

    @BeforeAll
    static void temporaryFolders() {
        // Both properties point at one folder: user.home for preferences and java.io.tmpdir for
        // the IPC socket.
        System.setProperty("user.home", tmp.toString());
        System.setProperty("java.io.tmpdir", tmp.toString());
    }

    /**
     * Starts the Discord stand-in on discord-ipc-0 in the temporary folder, in a call with these
     * voice states, or in none for null.
     */
    private static DiscordIpcServer discord(String... voiceStates) throws IOException {
        Path input = tmp.resolve("voice.json");
        // A null array writes "channel": null, which the connection reports as not being in a
        // call; otherwise the states are joined into the voice_states array.
        String channel = voiceStates == null ? "null" : "{\"voice_states\":[" + String.join(",", voiceStates) + "]}";
        Files.writeString(input, "{\"user\":" + USER + ",\"channel\":" + channel + "}");
        DiscordIpcServer server = new DiscordIpcServer(tmp.resolve("discord-ipc-0"), input);
        // serve runs on its own thread because it blocks; each test's try-with-resources closes
        // the server when the test ends.
        new Thread(server::serve).start();
        return server;
    }

    @Test
    void participantsComeFromTheVoiceChannelWithoutSelfWhileShowSelfIsOff() throws IOException {
        try (DiscordIpcServer ignored = discord(ME, ALEX, SAM, SAM)) {
            DiscordConnection connection = new DiscordConnection();
            // Order follows the voice states, and the repeated SAM appears once. The nick wins
            // over the username for Alex; speaking sets the second flag and self_mute the third.
            assertEquals(List.of(new Participant("me", false, false), new Participant("Alex", true, false), new Participant("sam", false, true)),
                    connection.participants());
            assertEquals(ClientTranslations.get("discord.connected"), connection.capabilityStatus());
            // Show-self starts true; toggling turns it off, and a new connection then leaves out
            // the user with id 1. The setting is saved and stays off for later tests in this
            // class.
            EmoteSelectPreferences.toggleDiscordOverlayShowSelf();
            assertEquals(List.of(new Participant("Alex", true, false), new Participant("sam", false, true)), new DiscordConnection().participants());
        }
    }

    @Test
    void notInACallAndDiscordGoneHaveTheirStatus() throws Exception {
        try (DiscordIpcServer ignored = discord((String[]) null)) {
            DiscordConnection connection = new DiscordConnection();
            assertEquals(List.of(), connection.participants());
            assertEquals(ClientTranslations.get("discord.no_call"), connection.capabilityStatus());
        }
        // Created while no server is listening, yet it must find the call once the next server
        // starts.
        DiscordConnection connection = new DiscordConnection();
        try (DiscordIpcServer ignored = discord(ALEX)) {
            assertEquals(1, connection.participants().size());
        }
        // After the server closes, 2.1 seconds must be enough for the connection to drop the call
        // and report that the capability is unavailable.
        Thread.sleep(2100);
        assertEquals(List.of(), connection.participants());
        assertEquals(ClientTranslations.get("discord.capability_unavailable"), connection.capabilityStatus());
    }

    @Test
    void theRegisteredHudElementDrawsTheCallOnlyWhileTheOverlayIsOn() throws Exception {
        // Runs the client entry points so the overlay is registered as a HUD element.
        Main.loadClientEntrypoints();
        try (DiscordIpcServer ignored = discord(ALEX)) {
            assertEquals(0, paintedPixels());
            EmoteSelectPreferences.toggleUiWidget(UiWidget.DISCORD_OVERLAY.id());
            // Nothing is drawn while the widget is disabled, which is the default; once it is
            // enabled, more than 400 pixels must be painted, more than one 20-pixel default avatar
            // covers.
            assertTrue(paintedPixels() > 20 * 20);
        }
    }

    @Test
    void atHudScaleTwoTheNameColumnIsScaledOnce() {
        BufferedImage image = new BufferedImage(427, 240, BufferedImage.TYPE_INT_ARGB);
        DiscordOverlayHudRenderer.renderAt(new GuiGraphicsExtractor(image), Minecraft.getInstance(), 4, 4, 2.0F, true);
        int right = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            // Keeps the x of the rightmost non-transparent pixel on row 100.
            right = image.getRGB(x, 100) == 0 ? right : x;
        }
        // The edge is expected at 223: start 4, plus a width of 216, plus 3 more pixels.
        // width(2.0F) must return that same 216, so the drawn width and the reported width agree.
        assertEquals(4 + 40 + 176 + 3, right);
        assertEquals(40 + 176, DiscordOverlayHudRenderer.width(2.0F));
    }

    private static int paintedPixels() {
        BufferedImage image = new BufferedImage(427, 240, BufferedImage.TYPE_INT_ARGB);
        // Draws every registered HUD element into a blank 427x240 image, with null as the delta
        // tracker, then counts the pixels that are not fully transparent.
        HudElementRegistry.render(new GuiGraphicsExtractor(image), null);
        int painted = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                painted += image.getRGB(x, y) == 0 ? 0 : 1;
            }
        }
        return painted;
    }
}
