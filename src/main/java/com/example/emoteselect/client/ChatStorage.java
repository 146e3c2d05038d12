/*
 * Stores chat histories per conversation partner in a static map and persists them as
 * pretty-printed JSON in a per-player file under the user's home directory. Every public method
 * calls load() first. load() rebuilds the map only when the current player's UUID (or "legacy"
 * when no player exists) differs from the last one loaded, so switching players swaps in that
 * player's history. Entries are keyed by the trimmed, lowercased partner UUID, falling back to the
 * partner name. add() drops near-duplicates, keeps each list sorted by timestamp and capped at
 * 120, then rewrites the whole file.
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
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;

public final class ChatStorage {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Shared by all methods; after add() each touched list is in ascending timestamp order, and
     * load() clears and refills it whenever the storage key changes.
     */
    private static final Map<String, List<Message>> MESSAGES = new HashMap<>();

    /**
     * Together with loadedKey this decides whether load() can skip reading; both must match the
     * current storage key.
     */
    private static boolean loaded;
    private static String loadedKey = "";

    private ChatStorage() {
    }

    /**
     * Returns a copy, so callers can change the list without touching the stored history; an
     * unknown or null partner gives an empty list.
     */
    public static List<Message> messages(String partnerUuid) {
        load();
        return new ArrayList<>(MESSAGES.getOrDefault(clean(partnerUuid), List.of()));
    }

    /**
     * Merges the UUID-keyed and name-keyed histories. The name list is skipped when both clean to
     * the same key, so " ABC " and "abc" are read once. The sort is needed because two separately
     * sorted lists joined end to end are not sorted overall.
     */
    public static List<Message> messages(String partnerUuid, String partnerName) {
        load();
        String uuidKey = clean(partnerUuid);
        String nameKey = clean(partnerName);
        List<Message> result = new ArrayList<>();
        if (!uuidKey.isEmpty()) {
            result.addAll(MESSAGES.getOrDefault(uuidKey, List.of()));
        }
        if (!nameKey.isEmpty() && !nameKey.equals(uuidKey)) {
            result.addAll(MESSAGES.getOrDefault(nameKey, List.of()));
        }
        result.sort(Comparator.comparingLong(Message::timestamp));
        return result;
    }

    /**
     * Builds one entry per stored key from its newest message, using the key as the display name
     * when that message has no name, and returns them newest first. Empty lists, which can come
     * from the file, are skipped.
     */
    public static List<Conversation> conversations() {
        load();
        List<Conversation> result = new ArrayList<>();
        for (Map.Entry<String, List<Message>> entry : MESSAGES.entrySet()) {
            Message latest = entry.getValue().stream()
                    .max(Comparator.comparingLong(Message::timestamp))
                    .orElse(null);
            if (latest == null) {
                continue;
            }
            String name = latest.partnerName() == null || latest.partnerName().isBlank() ? entry.getKey() : latest.partnerName();
            result.add(new Conversation(entry.getKey(), name, latest.timestamp()));
        }
        result.sort(Comparator.comparingLong(Conversation::lastTimestamp).reversed());
        return result;
    }

    /**
     * Looks for a conversation whose display name matches ignoring case, checking newest first so
     * the most recent match wins. Without a match it returns the cleaned name, which is the key
     * add() uses when no UUID is given.
     */
    public static String keyForName(String partnerName) {
        load();
        String cleanName = clean(partnerName);
        if (cleanName.isEmpty()) {
            return "";
        }
        for (Conversation conversation : conversations()) {
            if (conversation.partnerName().equalsIgnoreCase(partnerName)) {
                return conversation.partnerKey();
            }
        }
        return cleanName;
    }

    public static void add(String partnerUuid, String partnerName, String senderName, String message, String screenshotName, long timestamp, boolean incoming) {
        load();
        // The UUID wins as the key; the name is used only when the UUID is null or blank.
        String key = clean(partnerUuid);
        if (key.isEmpty()) {
            key = clean(partnerName);
        }
        Message next = new Message(key, partnerName, senderName, message, screenshotName, timestamp, incoming);
        List<Message> target = MESSAGES.computeIfAbsent(key, ignored -> new ArrayList<>());
        // Repeated delivery of the same line within 1.5 seconds is stored once (see sameMessage).
        if (target.stream().noneMatch(existing -> sameMessage(existing, next))) {
            target.add(next);
        }
        // Sorting puts the oldest message at index 0, so the trim below drops the oldest first; a
        // list of 121 loses its earliest entry.
        target.sort(Comparator.comparingLong(Message::timestamp));
        while (target.size() > 120) {
            target.remove(0);
        }
        // Each add rewrites the complete file from the in-memory map.
        save();
    }

    /**
     * loaded and loadedKey are set before reading, so a missing or unparsable file leaves an empty
     * map and is not read again until the player changes. The next add() then writes that map to
     * the file.
     */
    private static void load() {
        String key = storageKey();
        if (loaded && loadedKey.equals(key)) {
            return;
        }
        loaded = true;
        loadedKey = key;
        MESSAGES.clear();
        Path path = path();
        if (!Files.exists(path)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            Data data = GSON.fromJson(reader, Data.class);
            if (data != null && data.messages != null) {
                MESSAGES.putAll(data.messages);
            }
        } catch (IOException | JsonParseException ignored) {
        }
    }

    /**
     * Writes a copy of the whole map wrapped in Data; directory or write failures are ignored and
     * the in-memory map stays as it is.
     */
    private static void save() {
        Path path = path();
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                Data data = new Data();
                data.messages = new HashMap<>(MESSAGES);
                GSON.toJson(data, writer);
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Uses the same UUID-or-"legacy" choice as storageKey(), so the file read always belongs to
     * the key recorded in loadedKey.
     */
    private static Path path() {
        Minecraft client = Minecraft.getInstance();
        String uuid = client.player == null ? "legacy" : client.player.getUUID().toString();
        return Path.of(System.getProperty("user.home"), ".emoteselect", "players", uuid + "-chat.json");
    }

    private static String storageKey() {
        Minecraft client = Minecraft.getInstance();
        return client.player == null ? "legacy" : client.player.getUUID().toString();
    }

    /**
     * Normalizes keys and names: null becomes empty, and text is trimmed and lowercased with
     * Locale.ROOT so results do not vary with the system locale.
     */
    private static String clean(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Two messages count as the same only if direction matches, timestamps differ by under 1500 ms
     * (10000 vs 11499 matches, 10000 vs 11500 does not), names match after clean(), and text and
     * screenshot name match exactly, with null treated as empty.
     */
    private static boolean sameMessage(Message left, Message right) {
        return left.incoming() == right.incoming()
                && Math.abs(left.timestamp() - right.timestamp()) < 1500
                && clean(left.partnerName()).equals(clean(right.partnerName()))
                && clean(left.senderName()).equals(clean(right.senderName()))
                && safe(left.message()).equals(safe(right.message()))
                && safe(left.screenshotName()).equals(safe(right.screenshotName()));
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }

    /**
     * partnerUuid holds whatever key add() chose, which is the cleaned name when no UUID was
     * given.
     */
    public record Message(String partnerUuid, String partnerName, String senderName, String message, String screenshotName, long timestamp, boolean incoming) {
    }

    public record Conversation(String partnerKey, String partnerName, long lastTimestamp) {
    }

    /**
     * Gives the JSON file a top-level "messages" object that maps each key to its message list.
     */
    private static final class Data {
        private Map<String, List<Message>> messages = new HashMap<>();
    }
}
