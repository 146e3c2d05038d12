/*
 * Draws a centred settings panel for the Discord overlay widget and turns left clicks on its six
 * stacked buttons into preference changes or a jump to the widget positioning screen. Rendering
 * and click handling each work out the panel origin from the current screen size with the same
 * formula, so the button offsets in extractRenderState and mouseClicked must be kept in step.
 * Every label is rebuilt from EmoteSelectPreferences on each frame, so a click shows its effect on
 * the next render. Escape or E returns to UiSettingsScreen.
 */
package com.example.emoteselect.client;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class DiscordOverlaySettingsScreen extends Screen {
    private static final int WIDTH = 260;
    private static final int HEIGHT = 222;
    /**
     * Shared by drawing and hit testing, so changing the size moves the clickable area, the hover
     * highlight and the label truncation width together.
     */
    static final int BUTTON_WIDTH = 210;
    static final int BUTTON_HEIGHT = 20;

    public DiscordOverlaySettingsScreen() {
        super(Component.literal(ClientTranslations.get("discord.title")));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {
        extractTransparentBackground(graphics);
        MenuTheme theme = EmoteSelectPreferences.menuTheme();
        // The vertical origin is clamped to 8 but the horizontal one is not: with height 200, (200
        // - 222) / 2 = -11 becomes 8, while width 240 gives x = -10.
        int x = (width - WIDTH) / 2;
        int y = Math.max(8, (height - HEIGHT) / 2);
        // The drop shadow is offset by 5 and 6 pixels and drawn first, so the gradient panel
        // covers it except along the right and bottom edges.
        graphics.fill(x + 5, y + 6, x + WIDTH + 5, y + HEIGHT + 6, 0x99000000);
        graphics.fillGradient(x, y, x + WIDTH, y + HEIGHT, theme.panelTop(), theme.panelBottom());
        graphics.outline(x, y, WIDTH, HEIGHT, theme.accent());
        graphics.fill(x, y, x + WIDTH, y + 42, 0xEE1A2438);
        // This 2-pixel accent line overdraws the bottom two rows of the 42-pixel header band drawn
        // just above.
        graphics.fill(x, y + 40, x + WIDTH, y + 42, 0xFF65C7FF);
        graphics.fill(x + 12, y + 10, x + 17, y + 32, 0xFFFFD166);
        graphics.text(font, ClientTranslations.get("discord.title"), x + 26, y + 10, 0xFFFFFFFF);
        graphics.text(
                font,
                DiscordOverlayManager.capabilityStatus(),
                x + 26,
                y + 27,
                0xFF9AA8C7
        );

        // An inset of 25 centres the 210-pixel buttons in the 260-pixel panel: (260 - 210) / 2 =
        // 25.
        int bx = x + 25;
        drawButton(graphics, font, bx, y + 52, ClientTranslations.get(
                "common.status",
                onOff(EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.DISCORD_OVERLAY.id()))
        ), mouseX, mouseY, theme);
        drawButton(graphics, font, bx, y + 77, ClientTranslations.get(
                "discord.layout",
                ClientTranslations.get("discord." + EmoteSelectPreferences.discordOverlayLayout().toLowerCase(Locale.ROOT))
        ), mouseX, mouseY, theme);
        drawButton(graphics, font, bx, y + 102, ClientTranslations.get(
                "discord.mode",
                ClientTranslations.get("discord." + EmoteSelectPreferences.discordOverlayMode().toLowerCase(Locale.ROOT))
        ), mouseX, mouseY, theme);
        drawButton(graphics, font, bx, y + 127, ClientTranslations.get(
                "discord.show_self",
                onOff(EmoteSelectPreferences.discordOverlayShowSelf())
        ), mouseX, mouseY, theme);
        drawButton(graphics, font, bx, y + 152, ClientTranslations.get(
                "discord.avatar_size",
                EmoteSelectPreferences.discordOverlayAvatarSize()
        ), mouseX, mouseY, theme);
        drawButton(graphics, font, bx, y + 177, ClientTranslations.get("common.free_position"), mouseX, mouseY, theme);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // Anything other than the left button goes straight to the base screen.
        if (click.button() != 0) {
            return super.mouseClicked(click, doubled);
        }
        // These must match bx and the row offsets used in extractRenderState, or clicks land on
        // the wrong button.
        int x = (width - WIDTH) / 2 + 25;
        int y = Math.max(8, (height - HEIGHT) / 2);
        if (inside(click.x(), click.y(), x, y + 52, BUTTON_WIDTH, BUTTON_HEIGHT)) {
            EmoteSelectPreferences.toggleUiWidget(UiWidget.DISCORD_OVERLAY.id());
            return true;
        }
        if (inside(click.x(), click.y(), x, y + 77, BUTTON_WIDTH, BUTTON_HEIGHT)) {
            EmoteSelectPreferences.cycleDiscordOverlayLayout();
            return true;
        }
        if (inside(click.x(), click.y(), x, y + 102, BUTTON_WIDTH, BUTTON_HEIGHT)) {
            EmoteSelectPreferences.cycleDiscordOverlayMode();
            return true;
        }
        if (inside(click.x(), click.y(), x, y + 127, BUTTON_WIDTH, BUTTON_HEIGHT)) {
            EmoteSelectPreferences.toggleDiscordOverlayShowSelf();
            return true;
        }
        // Each click changes the size by 2; for example a click at x + 104 shrinks it and one at x
        // + 105 grows it.
        if (inside(click.x(), click.y(), x, y + 152, BUTTON_WIDTH, BUTTON_HEIGHT)) {
            // Left half shrinks the avatar, right half grows it
            EmoteSelectPreferences.adjustDiscordOverlayAvatarSize(click.x() < x + BUTTON_WIDTH / 2D ? -2 : 2);
            return true;
        }
        if (inside(click.x(), click.y(), x, y + 177, BUTTON_WIDTH, BUTTON_HEIGHT)) {
            Minecraft.getInstance().gui.setScreen(new HudWidgetPositionScreen(UiWidget.DISCORD_OVERLAY));
            return true;
        }
        return super.mouseClicked(click, doubled);
    }

    @Override
    public boolean keyPressed(KeyEvent input) {
        // Both keys open UiSettingsScreen instead of closing the menu, and super.keyPressed never
        // sees them.
        if (input.key() == GLFW.GLFW_KEY_ESCAPE || input.key() == GLFW.GLFW_KEY_E) {
            Minecraft.getInstance().gui.setScreen(new UiSettingsScreen());
            return true;
        }
        return super.keyPressed(input);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }

    static void drawButton(GuiGraphicsExtractor graphics, Font font, int x, int y, String text, int mouseX, int mouseY, MenuTheme theme) {
        // The same inside test as mouseClicked is used, so the hover highlight matches the area
        // that reacts to clicks.
        boolean hovered = inside(mouseX, mouseY, x, y, BUTTON_WIDTH, BUTTON_HEIGHT);
        graphics.fill(x + 2, y + 3, x + BUTTON_WIDTH + 2, y + BUTTON_HEIGHT + 3, 0x66000000);
        graphics.fill(x, y, x + BUTTON_WIDTH, y + BUTTON_HEIGHT, hovered ? 0xEE263246 : 0xDD171C29);
        graphics.outline(x, y, BUTTON_WIDTH, BUTTON_HEIGHT, hovered ? theme.text() : theme.accent());
        // Labels are trimmed to 198 pixels, leaving 6 pixels of padding on each side of the
        // centred text.
        graphics.centeredText(font, trim(font, text, BUTTON_WIDTH - 12), x + BUTTON_WIDTH / 2, y + 6, 0xFFFFFFFF);
    }

    /**
     * Text that fits is returned unchanged; otherwise it is cut to maxWidth minus the width of
     * "..." and the ellipsis is appended, so the result stays within maxWidth.
     */
    private static String trim(Font font, String value, int maxWidth) {
        if (font.width(value) <= maxWidth) {
            return value;
        }
        return font.plainSubstrByWidth(value, maxWidth - font.width("...")) + "...";
    }

    private static String onOff(boolean enabled) {
        return ClientTranslations.get(enabled ? "common.on" : "common.off");
    }

    static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // The test is half-open: the left and top edges count as inside, the right and bottom
        // edges do not, and buttons spaced 25 apart with height 20 leave a 5-pixel gap between
        // them.
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
