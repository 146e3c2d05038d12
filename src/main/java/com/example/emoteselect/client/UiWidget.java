/*
 * Widgets the UI settings screen offers, each with the id used as its preferences key and the
 * translation key for its button label.
 */
package com.example.emoteselect.client;

public enum UiWidget {
    DISCORD_OVERLAY("discord_overlay", "discord.title");

    private final String id;
    private final String translationKey;

    UiWidget(String id, String translationKey) {
        this.id = id;
        this.translationKey = translationKey;
    }

    public String id() {
        return id;
    }

    public String label() {
        return ClientTranslations.get(translationKey);
    }
}
