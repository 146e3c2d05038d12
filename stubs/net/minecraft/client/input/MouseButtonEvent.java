package net.minecraft.client.input;

/**
 * Stand-in for the game's mouse button event: GUI coordinates and the button, 0 for the left one.
 */
public record MouseButtonEvent(double x, double y, int button) {
}
