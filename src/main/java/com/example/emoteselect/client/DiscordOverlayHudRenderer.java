/*
 * Draws the voice overlay as a column or row of colored avatar squares showing name initials,
 * optionally with names and a muted or speaking line, over an optional background panel. render()
 * checks that the widget is enabled and reads scale and position from preferences. It takes the
 * live list from DiscordOverlayManager, or three fixed sample participants in preview mode. Mode,
 * layout, background and avatar size preferences are read on every call. width() and height() size
 * the box for the preview list, so layout editing matches what preview draws.
 */
package com.example.emoteselect.client;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class DiscordOverlayHudRenderer {
    /**
     * Sample participants for preview drawing, also the fixed count of three behind width() and
     * height().
     */
    private static final List<Participant> PREVIEW = List.of(
            new Participant("Player A", true, false),
            new Participant("Player B", false, false),
            new Participant("Player C", false, true)
    );

    private DiscordOverlayHudRenderer() {
    }

    /**
     * Preview bypasses the enabled check; an empty live list draws nothing, and the default
     * position is (8, 8).
     */
    public static void render(GuiGraphicsExtractor graphics, Minecraft client, boolean preview) {
        if (!preview && !EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.DISCORD_OVERLAY.id())) {
            return;
        }
        List<Participant> participants = preview ? PREVIEW : DiscordOverlayManager.participants();
        if (participants.isEmpty()) {
            return;
        }
        float scale = EmoteSelectPreferences.hudScale(UiWidget.DISCORD_OVERLAY.id());
        int x = EmoteSelectPreferences.hudX(UiWidget.DISCORD_OVERLAY.id(), 8);
        int y = EmoteSelectPreferences.hudY(UiWidget.DISCORD_OVERLAY.id(), 8);
        renderAt(graphics, client, x, y, scale, participants, preview);
    }

    /**
     * Always draws the preview participants, whatever the live state.
     */
    public static void renderAt(GuiGraphicsExtractor graphics, Minecraft client, int x, int y, float scale, boolean preview) {
        renderAt(graphics, client, x, y, scale, PREVIEW, preview);
    }

    /**
     * With avatar size 20 and scale 1: gap 5 and normalWidth 108. Three participants stacked
     * vertically give a 108-by-70 box (3 × 25 − 5). Horizontal normal mode gives 334 wide (3 × 113
     * − 5) and 20 tall.
     */
    private static void renderAt(GuiGraphicsExtractor graphics, Minecraft client, int x, int y, float scale, List<Participant> participants, boolean preview) {
        int avatar = Math.round(EmoteSelectPreferences.discordOverlayAvatarSize() * scale);
        int gap = Math.round(5 * scale);
        boolean compact = "COMPACT".equals(EmoteSelectPreferences.discordOverlayMode());
        boolean horizontal = "HORIZONTAL".equals(EmoteSelectPreferences.discordOverlayLayout());
        int rowHeight = avatar + gap;
        int normalWidth = avatar + Math.round(88 * scale);
        int width = compact ? (horizontal ? participants.size() * (avatar + gap) - gap : avatar) : (horizontal ? participants.size() * (normalWidth + gap) - gap : normalWidth);
        int height = compact ? (horizontal ? avatar : participants.size() * (avatar + gap) - gap) : (horizontal ? avatar : participants.size() * rowHeight - gap);
        // The panel extends 4 px past the box on every side, and TRANSPARENT only lowers the fill
        // alpha.
        if (!"NONE".equals(EmoteSelectPreferences.discordOverlayBackground())) {
            int bg = "TRANSPARENT".equals(EmoteSelectPreferences.discordOverlayBackground()) ? 0x66080C14 : 0xCC080C14;
            graphics.fill(x - 4, y - 4, x + width + 4, y + height + 4, bg);
            graphics.outline(x - 4, y - 4, width + 8, height + 8, 0x884B5875);
        }
        long now = System.currentTimeMillis();
        for (int i = 0; i < participants.size(); i++) {
            Participant participant = participants.get(i);
            // Items advance along one axis only: horizontally by item width plus gap, or
            // vertically by rowHeight.
            int px = x + (horizontal ? i * ((compact ? avatar : normalWidth) + gap) : 0);
            int py = y + (horizontal ? 0 : i * rowHeight);
            drawParticipant(graphics, client, participant, px, py, avatar, compact, now, preview);
        }
    }

    private static void drawParticipant(GuiGraphicsExtractor graphics, Minecraft client, Participant participant, int x, int y, int avatar, boolean compact, long now, boolean preview) {
        // A speaking participant's ring pulses by up to ±4% on a sine of the clock, a cycle of
        // about 565 ms. With avatar 20, pulse 1.04 gives ringPad 3, and pulse 0.96 gives max(2, 1)
        // = 2. Silent participants get a 1 px dim ring.
        float pulse = participant.speaking() ? (float) (1.0D + Math.sin(now / 90.0D) * 0.04D) : 1.0F;
        int ringPad = participant.speaking() ? Math.max(2, 2 + Math.round(avatar * (pulse - 1.0F))) : 1;
        int ring = participant.speaking() ? 0xFF56F08F : 0x554B5875;
        graphics.fill(x, y, x + avatar, y + avatar, avatarColor(participant.name()));
        graphics.outline(x - ringPad, y - ringPad, avatar + ringPad * 2, avatar + ringPad * 2, ring);
        String initial = participant.name().isEmpty() ? "?" : participant.name().substring(0, 1).toUpperCase(Locale.ROOT);
        // The initial is drawn 3 px above the square's center to bring the glyph roughly to the
        // middle.
        graphics.centeredText(client.font, initial, x + avatar / 2, y + avatar / 2 - 3, 0xFFFFFFFF);
        // Compact mode draws only the squares; the name and status lines need the normal width.
        if (!compact) {
            graphics.text(client.font, participant.name(), x + avatar + 6, y + 4, 0xFFFFFFFF);
            // Muted takes precedence, so a muted participant never shows the speaking line.
            if (participant.muted()) {
                graphics.text(client.font, ClientTranslations.get("discord.muted"), x + avatar + 6, y + 15, 0xFFFFD166);
            } else if (participant.speaking()) {
                graphics.text(client.font, ClientTranslations.get("discord.speaking"), x + avatar + 6, y + 15, 0xFF75F0A6);
            }
        }
    }

    /**
     * Derives a stable opaque color from the name hash. floorMod keeps each channel in range (red
     * 70–179, green 90–209, blue 120–229) even for negative hashes, and a null name uses hash 0.
     */
    private static int avatarColor(String name) {
        int hash = name == null ? 0 : name.hashCode();
        int r = 70 + Math.floorMod(hash, 110);
        int g = 90 + Math.floorMod(hash / 7, 120);
        int b = 120 + Math.floorMod(hash / 17, 110);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Uses the same formulas as renderAt with the three preview participants, so the editor box
     * matches the preview drawing.
     */
    public static int width(float scale) {
        int avatar = Math.round(EmoteSelectPreferences.discordOverlayAvatarSize() * scale);
        boolean compact = "COMPACT".equals(EmoteSelectPreferences.discordOverlayMode());
        boolean horizontal = "HORIZONTAL".equals(EmoteSelectPreferences.discordOverlayLayout());
        int gap = Math.round(5 * scale);
        int normalWidth = avatar + Math.round(88 * scale);
        return compact ? (horizontal ? PREVIEW.size() * (avatar + gap) - gap : avatar)
                : (horizontal ? PREVIEW.size() * (normalWidth + gap) - gap : normalWidth);
    }

    /**
     * Sized for the three preview participants; compact and normal mode share the height, as in
     * renderAt.
     */
    public static int height(float scale) {
        int avatar = Math.round(EmoteSelectPreferences.discordOverlayAvatarSize() * scale);
        boolean horizontal = "HORIZONTAL".equals(EmoteSelectPreferences.discordOverlayLayout());
        int gap = Math.round(5 * scale);
        // With avatar 20 and scale 1 this is 70 when vertical and 20 when horizontal.
        return horizontal ? avatar : PREVIEW.size() * (avatar + gap) - gap;
    }

    public record Participant(String name, boolean speaking, boolean muted) {
    }
}
