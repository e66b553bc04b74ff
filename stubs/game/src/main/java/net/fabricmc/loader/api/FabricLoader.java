// Stand-in for Fabric loader: reads every fabric.mod.json on the classpath and creates entrypoints.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FabricLoader {
    private static FabricLoader instance;
    private final Path gameDir;
    /** Entries of {mod id, entrypoint key, class name}, in the order the files list them. */
    private final List<String[]> entrypoints = new ArrayList<>();

    private FabricLoader(Path gameDir) { this.gameDir = gameDir; }

    /**
     * Null until load() has run, whereas Fabric's loader exists before any mod code runs.
     */
    public static FabricLoader getInstance() { return instance; }

    public Path getConfigDir() { return gameDir.resolve("config"); }

    public static FabricLoader load(Path gameDir) throws IOException {
        FabricLoader loader = new FabricLoader(gameDir);
        for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                JsonObject points = mod.getAsJsonObject("entrypoints");
                if (points == null) continue;
                for (Map.Entry<String, JsonElement> point : points.entrySet()) {
                    // Each entrypoint must be a class-name string here; Fabric also accepts
                    // objects with an adapter and a value, which getAsString cannot read.
                    for (JsonElement name : point.getValue().getAsJsonArray()) {
                        loader.entrypoints.add(new String[] {mod.get("id").getAsString(), point.getKey(), name.getAsString()});
                    }
                }
            }
        }
        instance = loader;
        return loader;
    }

    /** Creates the classes a mod (any mod when modId is null) names under this entrypoint key. */
    public <T> List<T> createEntrypoints(String modId, String key, Class<T> type) throws ReflectiveOperationException {
        List<T> created = new ArrayList<>();
        for (String[] entry : entrypoints) {
            if ((modId == null || modId.equals(entry[0])) && key.equals(entry[1])) {
                created.add(type.cast(Class.forName(entry[2]).getDeclaredConstructor().newInstance()));
            }
        }
        return created;
    }
}
