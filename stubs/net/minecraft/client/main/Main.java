package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for the game with Fabric: sets the local player from the launcher's arguments, calls the
 * client entrypoints that fabric.mod.json names, and opens an 854x480 window at GUI scale 2 that
 * runs the tick listeners twenty times a second, draws the HUD elements and then the open screen,
 * and passes keys and the mouse on. No world and no menus of the game's own.
 */
public final class Main {
    private static final int SCALE = 2;
    private static final DeltaTracker DELTA_TRACKER = new DeltaTracker() {
    };

    private static int mouseX;
    private static int mouseY;
    private static int button;

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        List<String> options = List.of(args);
        int name = options.indexOf("--username");
        int uuid = options.indexOf("--uuid");
        String username = name < 0 ? "Player" : args[name + 1];
        Minecraft.getInstance().player = new LocalPlayer(username, uuid < 0
                ? UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes(StandardCharsets.UTF_8))
                : UUID.fromString(args[uuid + 1]));
        loadClientEntrypoints();
        SwingUtilities.invokeLater(Main::openWindow);
    }

    /**
     * Only the client list of the one fabric.mod.json found on the classpath is read, each entry a
     * plain class name; Fabric also runs main entrypoints before client ones, covers every mod,
     * and accepts entries written as objects with an adapter and value, or as field or method
     * references, which getAsString or the cast here would reject.
     */
    public static void loadClientEntrypoints() throws IOException, ReflectiveOperationException {
        try (Reader reader = new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            for (JsonElement entrypoint : JsonParser.parseReader(reader).getAsJsonObject()
                    .getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                ((ClientModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
            }
        }
    }

    private static void openWindow() {
        Minecraft client = Minecraft.getInstance();
        BufferedImage image = new BufferedImage(Gui.WIDTH, Gui.HEIGHT, BufferedImage.TYPE_INT_RGB);
        JPanel panel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(image);
                graphics.fill(0, 0, Gui.WIDTH, Gui.HEIGHT, 0xFF6F8FB8);
                HudElementRegistry.render(graphics, DELTA_TRACKER);
                if (client.gui.screen != null) {
                    client.gui.screen.extractRenderState(graphics, mouseX, mouseY, 0);
                }
                g.drawImage(image, 0, 0, Gui.WIDTH * SCALE, Gui.HEIGHT * SCALE, null);
            }
        };
        panel.setPreferredSize(new Dimension(Gui.WIDTH * SCALE, Gui.HEIGHT * SCALE));
        panel.setFocusable(true);
        panel.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent event) {
                // AWT and GLFW share the codes of letters and digits
                int key = event.getKeyCode() == java.awt.event.KeyEvent.VK_ESCAPE ? GLFW.GLFW_KEY_ESCAPE : event.getKeyCode();
                if (client.gui.screen != null) {
                    client.gui.screen.keyPressed(new KeyEvent(key));
                } else {
                    KeyMapping.click(key);
                }
            }
        });
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent event) {
                move(event);
                button = event.getButton() == MouseEvent.BUTTON1 ? 0 : event.getButton() == MouseEvent.BUTTON3 ? 1 : 2;
                Screen screen = client.gui.screen;
                if (screen != null) {
                    screen.mouseClicked(new MouseButtonEvent(mouseX, mouseY, button), event.getClickCount() > 1);
                }
            }

            @Override
            public void mouseDragged(MouseEvent event) {
                int fromX = mouseX;
                int fromY = mouseY;
                move(event);
                Screen screen = client.gui.screen;
                if (screen != null) {
                    screen.mouseDragged(new MouseButtonEvent(mouseX, mouseY, button), mouseX - fromX, mouseY - fromY);
                }
            }

            @Override
            public void mouseReleased(MouseEvent event) {
                move(event);
                Screen screen = client.gui.screen;
                if (screen != null) {
                    screen.mouseReleased(new MouseButtonEvent(mouseX, mouseY, button));
                }
            }

            @Override
            public void mouseMoved(MouseEvent event) {
                move(event);
            }
        };
        panel.addMouseListener(mouse);
        panel.addMouseMotionListener(mouse);
        JFrame frame = new JFrame("Minecraft 26.2 stand-in");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(panel);
        frame.pack();
        frame.setResizable(false);
        frame.setVisible(true);
        panel.requestFocusInWindow();
        new Timer(50, event -> ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client)).start();
        new Timer(16, event -> panel.repaint()).start();
    }

    /**
     * Positions and drag offsets here are whole GUI pixels, since the window position is divided
     * by SCALE as ints, whereas the game passes fractional values; a one-pixel drag in the window
     * can give an offset of 0.
     */
    private static void move(MouseEvent event) {
        mouseX = event.getX() / SCALE;
        mouseY = event.getY() / SCALE;
    }
}
