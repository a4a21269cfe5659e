// Stand-in for Minecraft 1.20.1: net.minecraft.locale.Language (translation table loaded from assets/<ns>/lang/<code>.json)
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Language {
    private static final Logger LOGGER = LoggerFactory.getLogger("Language");

    // stand-in helper: the namespaces whose lang files are read
    public static final List<String> NAMESPACES = new ArrayList<>(List.of("minecraft", "damageoverhaul"));

    private static volatile Language instance;

    private final Map<String, String> entries;

    private Language(Map<String, String> entries) {
        this.entries = entries;
    }

    /** getInstance; en_us is loaded on first use when nothing was loaded yet. */
    public static Language m_128107_() {
        Language l = instance;
        return l != null ? l : load("en_us");
    }

    /** has */
    public boolean m_6722_(String key) { return entries.containsKey(key); }

    /** getOrDefault: the translation, or the key itself */
    public String m_6834_(String key) { return entries.getOrDefault(key, key); }

    // stand-in helper: loads the language (en_us underneath as fallback) and makes it the current one
    public static synchronized Language load(String languageCode) {
        String code = languageCode == null ? "en_us" : languageCode.toLowerCase();
        Map<String, String> map = new HashMap<>();
        read("en_us", map);
        if (!code.equals("en_us")) read(code, map);
        Language l = new Language(map);
        instance = l;
        return l;
    }

    private static void read(String code, Map<String, String> into) {
        // Files come straight from the classpath for the listed namespaces, not through resource
        // packs as the game's client language does.
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = Language.class.getClassLoader();
        for (String ns : NAMESPACES) {
            String path = "assets/" + ns + "/lang/" + code + ".json";
            try {
                Enumeration<URL> urls = cl.getResources(path);
                while (urls.hasMoreElements()) {
                    URL url = urls.nextElement();
                    try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        JsonObject obj = JsonParser.parseReader(r).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                            // Values are kept exactly as written, whereas the game's loader
                            // rewrites %d and %f style specifiers to %s.
                            into.put(e.getKey(), e.getValue().getAsString());
                        }
                    } catch (RuntimeException ex) {
                        LOGGER.warn("Skipping broken lang file {}: {}", url, ex.toString());
                    }
                }
            } catch (IOException ex) {
                LOGGER.warn("Cannot read {}: {}", path, ex.toString());
            }
        }
    }
}
