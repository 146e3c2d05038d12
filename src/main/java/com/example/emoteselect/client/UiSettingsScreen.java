/*
 * Draws a centred panel with one button per UiWidget constant and opens the matching settings
 * screen when one is clicked. Drawing and hit-testing take each button's row from buttonY and its
 * left edge from the same expression, so the two stay aligned. The panel grows 25 pixels for each
 * widget, and its top never goes above y 8.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * One button per UI widget, each opening that widget's settings.
 */
public final class UiSettingsScreen extends Screen {
    private static final int WIDTH = 260;

    public UiSettingsScreen() {
        super(Component.literal(ClientTranslations.get("ui.title")));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {
        extractTransparentBackground(graphics);
        MenuTheme theme = EmoteSelectPreferences.menuTheme();
        int x = (width - WIDTH) / 2;
        int y = top();
        graphics.fillGradient(x, y, x + WIDTH, y + panelHeight(), theme.panelTop(), theme.panelBottom());
        graphics.outline(x, y, WIDTH, panelHeight(), theme.accent());
        graphics.text(font, title.getString(), x + 26, y + 10, 0xFFFFFFFF);
        for (UiWidget widget : UiWidget.values()) {
            DiscordOverlaySettingsScreen.drawButton(graphics, font, x + 25, buttonY(widget), widget.label(), mouseX, mouseY, theme);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        for (UiWidget widget : UiWidget.values()) {
            // Recomputes the left edge used when drawing, (width - WIDTH) / 2 + 25; the two
            // expressions must change together.
            if (click.button() == 0 && DiscordOverlaySettingsScreen.inside(click.x(), click.y(), (width - WIDTH) / 2 + 25, buttonY(widget),
                    DiscordOverlaySettingsScreen.BUTTON_WIDTH, DiscordOverlaySettingsScreen.BUTTON_HEIGHT)) {
                // A switch expression over an enum must cover every constant, so adding a UiWidget
                // without a case here fails to compile.
                Minecraft.getInstance().gui.setScreen(switch (widget) {
                    case DISCORD_OVERLAY -> new DiscordOverlaySettingsScreen();
                });
                return true;
            }
        }
        return super.mouseClicked(click, doubled);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private int buttonY(UiWidget widget) {
        // Example: on a 240-pixel-high screen with one widget, the top is 85, so the button row
        // starts at 117; each later widget is 25 lower.
        return top() + 32 + widget.ordinal() * 25;
    }

    private int panelHeight() {
        // Example: one widget gives 44 + 25 = 69.
        return 44 + UiWidget.values().length * 25;
    }

    private int top() {
        // Example: (240 - 69) / 2 = 85. On a short screen the top stays at 8, so the panel runs
        // off the bottom rather than the top.
        return Math.max(8, (height - panelHeight()) / 2);
    }
}
