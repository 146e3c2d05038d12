/*
 * Turns translation keys into the English text the player sees, using a map that Gson reads from
 * the bundled en_us.json when the class is first used. get formats the stored text with
 * String.format only when arguments are passed; a key that the map lacks comes back unchanged and
 * is never formatted.
 */
package com.example.emoteselect.client;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The English strings the user sees, read once from the mod's language file; an unknown key reads
 * as itself.
 */
public final class ClientTranslations {
    /**
     * Filled during class initialization, so an IOException from load, rethrown as
     * UncheckedIOException, stops the class from initializing at all.
     */
    private static final Map<String, String> STRINGS = load();

    private ClientTranslations() {
    }

    public static String get(String key, Object... args) {
        String value = STRINGS.get(key);
        if (value == null) {
            return key;
        }
        // With no arguments the text is returned raw, so a literal percent sign in plain text is
        // never read as a format specifier; "discord.layout" with "Vertical" gives "Layout:
        // Vertical".
        return args.length == 0 ? value : String.format(value, args);
    }

    private static Map<String, String> load() {
        try (Reader reader = new InputStreamReader(ClientTranslations.class.getResourceAsStream("/assets/emoteselect/lang/en_us.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
