// Stand-in for Minecraft's Language: English translations read from each loaded mod's assets/<id>/lang/en_us.json.
package net.minecraft.locale;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.fml.ModList;

public final class Language {
    private static Language instance;
    private final Set<String> namespaces;
    private final Map<String, String> entries = new HashMap<>();

    private Language(Set<String> namespaces) {
        this.namespaces = namespaces;
        for (String ns : namespaces) {
            try (InputStream in = Language.class.getResourceAsStream("/assets/" + ns + "/lang/en_us.json")) {
                if (in != null) {
                    Map<?, ?> map = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Map.class);
                    map.forEach((k, v) -> entries.put(k.toString(), v.toString()));
                }
            } catch (Exception e) {
                throw new IllegalStateException("Bad language file of " + ns, e);
            }
        }
    }

    public static synchronized Language getInstance() {
        Set<String> loaded = Set.copyOf(ModList.get().loaded);
        // Rebuilds the table whenever the set of loaded mods changes; Minecraft keeps one instance
        // until its language resources are reloaded.
        if (instance == null || !instance.namespaces.equals(loaded)) {
            instance = new Language(loaded);
        }
        return instance;
    }

    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }

    public FormattedCharSequence getVisualOrder(Component text) {
        return text::getString;
    }
}
