package com.example.emoteselect.client;

/**
 * Colours of the mod's menu panels, as ARGB.
 */
public record MenuTheme(int panelTop, int panelBottom, int accent, int text) {
}
