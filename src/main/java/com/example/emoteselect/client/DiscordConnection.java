/*
 * Polls a local IPC Unix socket for the participants of the selected voice channel and caches the
 * result for two seconds between polls. A poll tries candidate socket paths in order and connects
 * to the first one that exists. It sends a handshake and reads the ready frame to learn the user's
 * own id. It then sends a GET_SELECTED_VOICE_CHANNEL command and turns the response arrays into
 * overlay participants. Each frame is an 8-byte little-endian header (opcode, payload length)
 * followed by UTF-8 JSON. statusKey records the outcome of the last poll for capabilityStatus().
 */
package com.example.emoteselect.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class DiscordConnection {
    /**
     * Opcodes written into the first header int: 0 for the handshake, 1 for command frames.
     */
    private static final int OP_HANDSHAKE = 0;
    private static final int OP_FRAME = 1;
    /**
     * Upper bound on the participants returned after merging all response arrays.
     */
    private static final int MAX_PARTICIPANTS = 12;
    private static final long POLL_INTERVAL_MS = 2000L;

    /**
     * Sent as client_id in the handshake JSON.
     */
    private static final String CLIENT_ID = "0";

    /**
     * Returned unchanged between polls; starts empty.
     */
    private List<DiscordOverlayHudRenderer.Participant> cachedParticipants = List.of();
    /**
     * Starts at 0, so the first call to participants() polls immediately.
     */
    private long nextPollMillis;
    /**
     * Translation key for the last poll's outcome; it reads as unavailable until a poll succeeds.
     */
    private String statusKey = "discord.capability_unavailable";
    /**
     * Own user id from the most recent ready frame, used to hide the user's own entry; null when
     * the frame lacks it.
     */
    private String selfId;

    /**
     * The deadline is set before polling, so a failing poll still waits two seconds: a call at
     * 10000 ms polls, and the next poll happens at or after 12000 ms. Socket I/O runs on the
     * calling thread, which includes DiscordOverlayHudRenderer.render through
     * DiscordOverlayManager.
     */
    public List<DiscordOverlayHudRenderer.Participant> participants() {
        long now = System.currentTimeMillis();
        if (now >= nextPollMillis) {
            nextPollMillis = now + POLL_INTERVAL_MS;
            cachedParticipants = pollParticipants();
        }
        return cachedParticipants;
    }

    public String capabilityStatus() {
        return ClientTranslations.get(statusKey);
    }

    /**
     * The first existing socket that answers without throwing decides the result: participants
     * mean connected, and an empty list means no call and stops the search. An exception moves on
     * to the next path, and if none answers the status is unavailable.
     */
    private List<DiscordOverlayHudRenderer.Participant> pollParticipants() {
        for (Path socket : candidateSockets()) {
            if (!Files.exists(socket)) {
                continue;
            }
            try {
                List<DiscordOverlayHudRenderer.Participant> participants = requestSelectedVoiceChannel(socket);
                if (!participants.isEmpty()) {
                    statusKey = "discord.connected";
                    return participants;
                }
                statusKey = "discord.no_call";
                return List.of();
            } catch (Exception ignored) {
                statusKey = "discord.capability_unavailable";
            }
        }
        statusKey = "discord.capability_unavailable";
        return List.of();
    }

    /**
     * Searches java.io.tmpdir, then $TMPDIR, then /tmp; distinct() drops repeats when these
     * resolve to the same paths and keeps the first position.
     */
    private List<Path> candidateSockets() {
        List<Path> paths = new ArrayList<>();
        String tmp = System.getProperty("java.io.tmpdir");
        if (tmp != null && !tmp.isBlank()) {
            addSocketCandidates(paths, Path.of(tmp));
        }
        String envTmp = System.getenv("TMPDIR");
        if (envTmp != null && !envTmp.isBlank()) {
            addSocketCandidates(paths, Path.of(envTmp));
        }
        addSocketCandidates(paths, Path.of("/tmp"));
        return paths.stream().distinct().toList();
    }

    private void addSocketCandidates(List<Path> paths, Path base) {
        // Indexes 0 to 9, each both directly under the base and inside a "discord" subdirectory,
        // giving 20 paths per base.
        for (int i = 0; i < 10; i++) {
            paths.add(base.resolve("discord-ipc-" + i));
            paths.add(base.resolve("discord").resolve("discord-ipc-" + i));
        }
    }

    private List<DiscordOverlayHudRenderer.Participant> requestSelectedVoiceChannel(Path socketPath) throws IOException {
        try (SocketChannel channel = SocketChannel.open(StandardProtocolFamily.UNIX)) {
            // Blocking mode makes each read wait for data, which readFully relies on.
            channel.configureBlocking(true);
            channel.connect(UnixDomainSocketAddress.of(socketPath));
            writeFrame(channel, OP_HANDSHAKE, "{\"v\":1,\"client_id\":\"" + CLIENT_ID + "\"}");
            JsonObject ready = readFrame(channel);
            // A missing, oversized or error reply ends the exchange with an empty list, which
            // pollParticipants reports as no call.
            if (ready == null || isError(ready)) {
                return List.of();
            }
            JsonObject readyData = object(ready, "data");
            JsonObject self = readyData == null ? null : object(readyData, "user");
            // Overwritten on every poll, so it follows whichever account answered last.
            selfId = self == null ? null : string(self, "id");

            JsonObject args = new JsonObject();
            // A fresh random nonce for each command.
            args.addProperty("nonce", UUID.randomUUID().toString());
            args.addProperty("cmd", "GET_SELECTED_VOICE_CHANNEL");
            writeFrame(channel, OP_FRAME, args.toString());

            JsonObject response = readFrame(channel);
            if (response == null || isError(response)) {
                return List.of();
            }
            return participantsFromResponse(response);
        }
    }

    /**
     * Treats an ERROR event, or a reply that asks for authorization, as a failed exchange.
     */
    private boolean isError(JsonObject object) {
        String evt = string(object, "evt");
        String cmd = string(object, "cmd");
        return "ERROR".equalsIgnoreCase(evt) || "AUTHORIZE".equalsIgnoreCase(cmd);
    }

    /**
     * Header and payload are separate buffers written back to back; for op 1 with a 42-byte
     * payload the header is the int 1 followed by the int 42, each little-endian.
     */
    private void writeFrame(SocketChannel channel, int op, String json) throws IOException {
        byte[] payload = json.getBytes(StandardCharsets.UTF_8);
        ByteBuffer header = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        header.putInt(op);
        header.putInt(payload.length);
        // flip() switches the header from filling to draining so writeFully sends the 8 bytes just
        // put.
        header.flip();
        writeFully(channel, header);
        writeFully(channel, ByteBuffer.wrap(payload));
    }

    /**
     * A single write may send only part of the buffer, so the loop repeats until it is drained.
     */
    private void writeFully(SocketChannel channel, ByteBuffer buffer) throws IOException {
        while (buffer.hasRemaining()) {
            channel.write(buffer);
        }
    }

    /**
     * Returns null without reading a payload when the opcode is negative or the length is not
     * within 1 to 1,000,000 bytes. Valid JSON that is not an object also gives null. Malformed
     * JSON throws, and pollParticipants catches it.
     */
    private JsonObject readFrame(SocketChannel channel) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        readFully(channel, header);
        header.flip();
        int op = header.getInt();
        int length = header.getInt();
        if (op < 0 || length <= 0 || length > 1_000_000) {
            return null;
        }
        ByteBuffer payload = ByteBuffer.allocate(length);
        readFully(channel, payload);
        payload.flip();
        String json = StandardCharsets.UTF_8.decode(payload).toString();
        JsonElement element = JsonParser.parseString(json);
        return element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    /**
     * Reads until the buffer is full; end of stream (-1) becomes an IOException so a short frame
     * never parses as complete.
     */
    private void readFully(SocketChannel channel, ByteBuffer buffer) throws IOException {
        while (buffer.hasRemaining()) {
            if (channel.read(buffer) < 0) {
                throw new IOException("Discord IPC closed");
            }
        }
    }

    /**
     * Response shapes differ, so four array names are tried in turn. The LinkedHashMap keeps
     * first-seen order, and a later entry with the same key replaces the earlier value but keeps
     * its position.
     */
    private List<DiscordOverlayHudRenderer.Participant> participantsFromResponse(JsonObject response) {
        JsonObject data = object(response, "data");
        if (data == null) {
            return List.of();
        }
        Map<String, DiscordOverlayHudRenderer.Participant> participants = new LinkedHashMap<>();
        addParticipants(participants, array(data, "voice_states"));
        addParticipants(participants, array(data, "voiceStates"));
        addParticipants(participants, array(data, "participants"));
        addParticipants(participants, array(data, "users"));
        return participants.values().stream().limit(MAX_PARTICIPANTS).toList();
    }

    private void addParticipants(Map<String, DiscordOverlayHudRenderer.Participant> participants, JsonArray array) {
        if (array == null) {
            return;
        }
        for (JsonElement element : array) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject entry = element.getAsJsonObject();
            JsonObject user = object(entry, "user");
            // Each key is tried on the entry first, then on its nested "user" object, before
            // moving to the next key.
            String id = firstString(entry, user, "id", "user_id", "userId");
            // Display-name preference runs from nickname down to plain name; entries with no
            // usable name are dropped.
            String name = firstString(entry, user, "nick", "nickname", "display_name", "global_name", "username", "name");
            if (name == null || name.isBlank()) {
                continue;
            }
            // The user's own entry is dropped only when its id matches selfId and the preference
            // says to hide it.
            if (id != null && id.equals(selfId) && !EmoteSelectPreferences.discordOverlayShowSelf()) {
                continue;
            }
            // Any server or self mute or deafen flag marks the participant muted.
            boolean muted = bool(entry, "mute") || bool(entry, "self_mute") || bool(entry, "selfMute") || bool(entry, "deaf") || bool(entry, "self_deaf") || bool(entry, "selfDeaf");
            boolean speaking = bool(entry, "speaking") || "speaking".equalsIgnoreCase(string(entry, "voice_state"));
            // Keyed by id, or by the lowercased name when there is no id, so the same person
            // listed in two arrays appears once.
            participants.put(id == null || id.isBlank() ? name.toLowerCase(Locale.ROOT) : id, new DiscordOverlayHudRenderer.Participant(name, speaking, muted));
        }
    }

    /**
     * With keys "nick" then "username", an entry lacking nick whose user object has nick "A"
     * yields "A", even if the entry has a username.
     */
    private String firstString(JsonObject entry, JsonObject user, String... keys) {
        for (String key : keys) {
            String value = string(entry, key);
            if (value != null && !value.isBlank()) {
                return value;
            }
            if (user != null) {
                value = string(user, key);
                if (value != null && !value.isBlank()) {
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * Returns null when the key is absent or holds a non-object.
     */
    private JsonObject object(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    private JsonArray array(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : null;
    }

    /**
     * Primitives come back as text, so a numeric id becomes its digits; JSON null, objects and
     * arrays give null.
     */
    private String string(JsonObject object, String key) {
        JsonElement element = object.get(key);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        try {
            return element.getAsString();
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Absent keys, JSON null and values that cannot be read as a boolean count as false.
     */
    private boolean bool(JsonObject object, String key) {
        JsonElement element = object.get(key);
        if (element == null || element.isJsonNull()) {
            return false;
        }
        try {
            return element.getAsBoolean();
        } catch (RuntimeException ignored) {
            return false;
        }
    }
}
