/*
 * Lets the player place a HUD widget by dragging a preview. The constructor starts from the saved
 * spot, or (8, 8) when there is none. A left press inside the preview's scaled box starts a drag,
 * each drag event moves and clamps the preview, and the release writes the spot to preferences.
 * The preview is drawn by the same renderer and at the same scale as the HUD, and Escape returns
 * to the overlay settings.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Drags a widget's preview with the left button; the spot is saved on release, where the HUD then
 * draws it.
 */
public final class HudWidgetPositionScreen extends Screen {
    private final UiWidget widget;
    private int x;
    private int y;
    private boolean dragging;
    /**
     * Offset from the preview's top-left corner to the pointer at the press, kept so the preview
     * moves with the pointer instead of jumping its corner under it.
     */
    private double grabX;
    private double grabY;

    public HudWidgetPositionScreen(UiWidget widget) {
        super(Component.literal(ClientTranslations.get("common.free_position")));
        this.widget = widget;
        x = EmoteSelectPreferences.hudX(widget.id(), 8);
        y = EmoteSelectPreferences.hudY(widget.id(), 8);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {
        extractTransparentBackground(graphics);
        graphics.centeredText(font, ClientTranslations.get("hud.drag_hint"), width / 2, height - 16, 0xFFFFFFFF);
        // Draws at this screen's own x and y rather than the saved spot, so the preview follows
        // the drag before anything is saved.
        DiscordOverlayHudRenderer.renderAt(graphics, Minecraft.getInstance(), x, y, scale(), true);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        if (click.button() == 0 && DiscordOverlaySettingsScreen.inside(click.x(), click.y(), x, y,
                DiscordOverlayHudRenderer.width(scale()), DiscordOverlayHudRenderer.height(scale()))) {
            dragging = true;
            // Example: a press at (10, 10) on a preview at (8, 8) gives an offset of (2, 2);
            // dragging to (110, 60) then places it at (108, 58).
            grabX = click.x() - x;
            grabY = click.y() - y;
            return true;
        }
        return super.mouseClicked(click, doubled);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double offsetX, double offsetY) {
        if (!dragging) {
            return super.mouseDragged(click, offsetX, offsetY);
        }
        // The preview's 4 pixel background stays on screen too.
        x = Math.max(4, Math.min(width - DiscordOverlayHudRenderer.width(scale()) - 4, (int) Math.round(click.x() - grabX)));
        // Example: a drag to y -50 with offset 2 gives -52, raised to 4. Math.max is applied last,
        // so on a screen shorter than the preview plus 8 the preview stays at 4.
        y = Math.max(4, Math.min(height - DiscordOverlayHudRenderer.height(scale()) - 4, (int) Math.round(click.y() - grabY)));
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        if (!dragging) {
            return super.mouseReleased(click);
        }
        dragging = false;
        // Only the spot at release is written, so the positions passed through during a drag never
        // reach the file.
        EmoteSelectPreferences.setHudPosition(widget.id(), x, y);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent input) {
        if (input.key() == GLFW.GLFW_KEY_ESCAPE) {
            // Opens the overlay settings instead of letting the base Screen handle Escape.
            Minecraft.getInstance().gui.setScreen(new DiscordOverlaySettingsScreen());
            return true;
        }
        return super.keyPressed(input);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game from pausing while the screen is open.
        return false;
    }

    private float scale() {
        // Read on every call, so a scale changed in preferences takes effect on the next frame.
        return EmoteSelectPreferences.hudScale(widget.id());
    }
}
