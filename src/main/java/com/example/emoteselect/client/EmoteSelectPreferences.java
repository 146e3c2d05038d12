/*
 * Keeps every setting in one Data object that data() creates on first use, filling it from
 * preferences.json when that file parses. Getters return fields through data(); setters call
 * data() first, change the field directly, then call save, which rewrites the whole object. Layout
 * and mode step through fixed lists, and avatar size is clamped. Errors on reading and writing are
 * ignored, so a change stays in memory for the session even when the file cannot be written.
 */
package com.example.emoteselect.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The mod's settings, held in memory, loaded once from one JSON file beside the chat history and
 * saved on every change; all access is static and unsynchronized.
 */
public final class EmoteSelectPreferences {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final List<String> LAYOUTS = List.of("VERTICAL", "HORIZONTAL");
    private static final List<String> MODES = List.of("NORMAL", "COMPACT");
    /**
     * One immutable set of colours; menuTheme hands out this same record to every screen, and
     * nothing here changes it.
     */
    private static final MenuTheme MENU_THEME = new MenuTheme(0xF0222C42, 0xF00C111B, 0xFF3F6A9E, 0xFFE8F1FF);

    /**
     * Null until the first data() call, then the single copy all methods share; the file is read
     * only at that moment, so edits to it made while the game runs are not seen.
     */
    private static Data data;

    private EmoteSelectPreferences() {
    }

    public static boolean isUiWidgetEnabled(String id) {
        return data().enabledWidgets.contains(id);
    }

    public static void toggleUiWidget(String id) {
        // remove returns false when the id was absent, so a single call flips the state. data() in
        // the condition guarantees data is non-null on the next line.
        if (!data().enabledWidgets.remove(id)) {
            data.enabledWidgets.add(id);
        }
        save();
    }

    public static float hudScale(String id) {
        // A widget with no stored scale draws at 1.0; no method in this class stores a scale, so
        // other values come only from the file.
        return data().hudScales.getOrDefault(id, 1.0F);
    }

    public static int hudX(String id, int fallback) {
        // The stored array holds x at index 0 and y at index 1; with no entry the caller's
        // fallback is used.
        int[] position = data().hudPositions.get(id);
        return position == null ? fallback : position[0];
    }

    public static int hudY(String id, int fallback) {
        int[] position = data().hudPositions.get(id);
        return position == null ? fallback : position[1];
    }

    public static void setHudPosition(String id, int x, int y) {
        // Both coordinates are stored together, so a widget either has a saved spot on both axes
        // or falls back on both.
        data().hudPositions.put(id, new int[]{x, y});
        save();
    }

    public static int discordOverlayAvatarSize() {
        return data().discordOverlayAvatarSize;
    }

    public static String discordOverlayMode() {
        return data().discordOverlayMode;
    }

    public static String discordOverlayLayout() {
        return data().discordOverlayLayout;
    }

    public static String discordOverlayBackground() {
        return data().discordOverlayBackground;
    }

    public static boolean discordOverlayShowSelf() {
        return data().discordOverlayShowSelf;
    }

    public static void cycleDiscordOverlayLayout() {
        // The left operand data() is evaluated before the right side, so data is loaded before
        // data.discordOverlayLayout is read.
        data().discordOverlayLayout = next(LAYOUTS, data.discordOverlayLayout);
        save();
    }

    public static void cycleDiscordOverlayMode() {
        data().discordOverlayMode = next(MODES, data.discordOverlayMode);
        save();
    }

    public static void toggleDiscordOverlayShowSelf() {
        data().discordOverlayShowSelf = !data.discordOverlayShowSelf;
        save();
    }

    /**
     * Kept between 12 and 40 pixels.
     */
    public static void adjustDiscordOverlayAvatarSize(int delta) {
        // Example: 20 with delta -2 gives 18; 39 with +5 gives 44, clamped to 40; 13 with -4 gives
        // 9, raised to 12.
        data().discordOverlayAvatarSize = Math.max(12, Math.min(40, data.discordOverlayAvatarSize + delta));
        save();
    }

    public static MenuTheme menuTheme() {
        return MENU_THEME;
    }

    /**
     * Example with LAYOUTS: "VERTICAL" at index 0 gives index 1, "HORIZONTAL"; "HORIZONTAL" gives
     * (1 + 1) % 2 = 0 and wraps back; an unknown value has index -1, so (-1 + 1) % 2 = 0.
     */
    private static String next(List<String> values, String current) {
        // An unknown value starts the cycle again at the first one.
        return values.get((values.indexOf(current) + 1) % values.size());
    }

    /**
     * A missing or unreadable file leaves the defaults.
     */
    private static Data data() {
        if (data != null) {
            return data;
        }
        // Defaults are set before reading, so an exception part-way or a null from Gson still
        // leaves data non-null with default values.
        data = new Data();
        Path path = path();
        if (Files.exists(path)) {
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                // Gson builds Data through its no-argument constructor, so keys the file lacks
                // keep the values from the field initializers.
                Data read = GSON.fromJson(reader, Data.class);
                if (read != null) {
                    data = read;
                }
            } catch (IOException | JsonParseException ignored) {
            }
        }
        return data;
    }

    private static void save() {
        Path path = path();
        try {
            // Makes the .emoteselect folder first, so the first save succeeds on a machine where
            // it does not exist yet.
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                // save is only called after data(), so data is non-null; the whole object is
                // written pretty-printed, replacing the file's previous contents.
                GSON.toJson(data, writer);
            }
        } catch (IOException ignored) {
        }
    }

    private static Path path() {
        // Reads user.home on every call, so a test that sets that property before first use sends
        // both reading and writing to its own folder.
        return Path.of(System.getProperty("user.home"), ".emoteselect", "preferences.json");
    }

    /**
     * Field names become the JSON keys, such as "discordOverlayLayout": "HORIZONTAL".
     * discordOverlayBackground has no setter in this class and changes only through the file.
     */
    private static final class Data {
        private Set<String> enabledWidgets = new HashSet<>();
        private Map<String, int[]> hudPositions = new HashMap<>();
        private Map<String, Float> hudScales = new HashMap<>();
        private int discordOverlayAvatarSize = 20;
        private String discordOverlayMode = "NORMAL";
        private String discordOverlayLayout = "VERTICAL";
        private String discordOverlayBackground = "TRANSPARENT";
        private boolean discordOverlayShowSelf = true;
    }
}
