package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;

/**
 * Stand-in for the game's GUI: holds the open screen, sized to the stand-in window at GUI scale 2.
 */
public final class Gui {
    public static final int WIDTH = 427;
    public static final int HEIGHT = 240;

    public Screen screen;

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(WIDTH, HEIGHT);
        }
    }
}
