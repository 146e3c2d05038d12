/*
 * Tests ChatStorage against a temporary home folder. They cover merging one partner's messages by
 * id and by name, dropping quick repeats, keeping the newest 120, listing conversations, surviving
 * a cut-off file, and separate histories per local player. Before each test a fresh LocalPlayer
 * with a random UUID is installed; the history file is named after that UUID, so the tests share
 * no saved messages.
 */
package com.example.emoteselect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.example.emoteselect.client.ChatStorage.Conversation;
import com.example.emoteselect.client.ChatStorage.Message;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChatStorageTest {
    @TempDir
    static Path home;

    @BeforeAll
    static void temporaryHome() {
        // Set before any test touches ChatStorage, so its files land in the one temporary folder
        // that the static @TempDir gives the whole class.
        System.setProperty("user.home", home.toString());
    }

    /**
     * A new local player each test, so each starts with an empty history file.
     */
    @BeforeEach
    void newPlayer() {
        Minecraft.getInstance().player = new LocalPlayer("Steve", UUID.randomUUID());
    }

    private static List<String> texts(List<Message> messages) {
        return messages.stream().map(Message::message).toList();
    }

    @Test
    void historyMergesUuidAndNameInTimeOrderInThePlayersFile() {
        ChatStorage.add("UUID-A", "Alex", "Alex", "hi", null, 1000, true);
        ChatStorage.add("", "Alex", "Steve", "hello", null, 500, false);
        ChatStorage.add("uuid-a", "Alex", "Steve", "bye", "shot.png", 9000, false);
        // The query has a leading space and lower case in the id and upper case in the name, yet
        // all three messages match, ordered by time (500, 1000, 9000) rather than by insertion.
        // Querying by id alone leaves out "hello", which was stored with an empty id.
        assertEquals(List.of("hello", "hi", "bye"), texts(ChatStorage.messages(" uuid-a", "ALEX")));
        assertEquals(List.of("hi", "bye"), texts(ChatStorage.messages("uuid-a")));
        assertTrue(Files.exists(home.resolve(".emoteselect/players/" + Minecraft.getInstance().player.getUUID() + "-chat.json")));
    }

    @Test
    void aRepeatWithinOneAndAHalfSecondsIsDropped() {
        ChatStorage.add("uuid-a", "Alex", "Alex", "hi", null, 1000, true);
        // At 2499, 1499 ms after the first, the same text with differently cased and spaced names
        // is dropped. At 2500, exactly 1500 ms later, it is kept. "Hi" differs in case, so it
        // counts as new, and at 2700 the differing last argument keeps it too.
        ChatStorage.add("uuid-a", "alex ", "ALEX", "hi", null, 2499, true);
        ChatStorage.add("uuid-a", "Alex", "Alex", "hi", null, 2500, true);
        ChatStorage.add("uuid-a", "Alex", "Alex", "Hi", null, 2600, true);
        ChatStorage.add("uuid-a", "Alex", "Alex", "Hi", null, 2700, false);
        assertEquals(List.of("hi", "hi", "Hi", "Hi"), texts(ChatStorage.messages("uuid-a")));
    }

    @Test
    void onlyTheNewest120AreKept() {
        // Adds 130 messages newest first, m129 at 258000 ms down to m0 at 0, so trimming has to go
        // by timestamp, not by arrival; m0 to m9 are the oldest and fall away.
        for (int i = 129; i >= 0; i--) {
            ChatStorage.add("uuid-a", "Alex", "Alex", "m" + i, null, i * 2000L, true);
        }
        List<Message> messages = ChatStorage.messages("uuid-a");
        assertEquals(120, messages.size());
        assertEquals("m10", messages.get(0).message());
    }

    @Test
    void conversationsComeNewestFirstAndAreFoundByName() {
        ChatStorage.add("uuid-a", "Alex", "Alex", "hi", null, 1000, true);
        ChatStorage.add("uuid-b", " ", "Sam", "yo", null, 5000, true);
        ChatStorage.add("", "Kim", "Kim", "hey", null, 3000, true);
        // A blank name makes the conversation show its key "uuid-b"; an empty id makes the
        // lower-cased name "kim" the key. The list is sorted by latest time: 5000, 3000, 1000.
        assertEquals(List.of(new Conversation("uuid-b", "uuid-b", 5000), new Conversation("kim", "Kim", 3000), new Conversation("uuid-a", "Alex", 1000)),
                ChatStorage.conversations());
        assertEquals("uuid-a", ChatStorage.keyForName("aLEX"));
        // A name with no conversation still yields a key, trimmed and lower-cased.
        assertEquals("nobody", ChatStorage.keyForName(" Nobody "));
    }

    @Test
    void aTruncatedHistoryFileReadsAsEmpty() throws Exception {
        Path file = home.resolve(".emoteselect/players/" + Minecraft.getInstance().player.getUUID() + "-chat.json");
        Files.createDirectories(file.getParent());
        // A JSON document cut off mid-object must read as no conversations rather than throw, and
        // a later add must still store and return its message.
        Files.writeString(file, "{\"messages\": {\"uuid-a\": [{\"message\": \"hi\"");
        assertEquals(List.of(), ChatStorage.conversations());
        ChatStorage.add("uuid-a", "Alex", "Alex", "yo", null, 1000, true);
        assertEquals(List.of("yo"), texts(ChatStorage.messages("uuid-a")));
    }

    @Test
    void eachLocalPlayerReadsItsOwnHistory() {
        LocalPlayer first = Minecraft.getInstance().player;
        ChatStorage.add("uuid-a", "Alex", "Alex", "hi", null, 1000, true);
        // Changing the local player changes which file is read. The second player sees none of the
        // first player's history, and after switching back, "uuid-b", added by the second player,
        // is absent.
        Minecraft.getInstance().player = new LocalPlayer("Alex", UUID.randomUUID());
        assertEquals(List.of(), ChatStorage.conversations());
        ChatStorage.add("uuid-b", "Sam", "Sam", "yo", null, 1000, true);
        Minecraft.getInstance().player = first;
        assertEquals(List.of("hi"), texts(ChatStorage.messages("uuid-a")));
        assertEquals(List.of(), ChatStorage.messages("uuid-b"));
    }
}
