package net.minecraft.client.gui;

/**
 * Stand-in for the game's font: every glyph 6 pixels wide, as most of the game's are.
 */
public final class Font {
    public int width(String text) {
        return text.length() * 6;
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.max(0, Math.min(text.length(), maxWidth / 6)));
    }
}
