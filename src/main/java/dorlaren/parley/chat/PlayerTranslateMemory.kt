/*
 * Keeps a per-player translation override in memory, keyed by the lowercased player name, and
 * stores it as a JSON object of name to enum name in parley-players.json in the Fabric config
 * directory. load replaces the map from that file, while setOverride and cycle change the map and
 * write it back at once. DEFAULT is never stored; it is what getOverride returns when a name has
 * no entry.
 */
package dorlaren.parley.chat

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import net.fabricmc.loader.api.FabricLoader
import java.io.File

object PlayerTranslateMemory {

    enum class PlayerOverride { ALWAYS, NEVER, DEFAULT }

    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()
    private val overrides: MutableMap<String, PlayerOverride> = mutableMapOf()

    private val file: File
        get() = FabricLoader.getInstance().configDir.resolve("parley-players.json").toFile()

    /**
     * Errors while reading or parsing are swallowed and leave the map unchanged, as does a null
     * result. Entries with unknown values are skipped one by one, and names that differ only in
     * case collapse into one entry.
     */
    fun load() {
        if (!file.exists()) return
        runCatching {
            val type = object : TypeToken<Map<String, String>>() {}.type
            val raw: Map<String, String>? = gson.fromJson(file.readText(), type)
            raw?.let {
                overrides.clear()
                it.forEach { (k, v) ->
                    runCatching { overrides[k.lowercase()] = PlayerOverride.valueOf(v) }
                }
            }
        }
    }

    /**
     * The whole map is written on every call, and an I/O error from writeText reaches the caller.
     */
    fun save() {
        file.parentFile?.mkdirs()
        val raw = overrides.mapValues { it.value.name }
        file.writeText(gson.toJson(raw))
    }

    fun getOverride(playerName: String): PlayerOverride =
        overrides[playerName.lowercase()] ?: PlayerOverride.DEFAULT

    fun setOverride(playerName: String, override: PlayerOverride) {
        if (override == PlayerOverride.DEFAULT) overrides.remove(playerName.lowercase())
        else overrides[playerName.lowercase()] = override
        save()
    }

    /**
     * Order: DEFAULT, then ALWAYS, then NEVER, then back to DEFAULT, which removes the entry.
     */
    fun cycle(playerName: String) {
        val next = when (getOverride(playerName)) {
            PlayerOverride.DEFAULT  -> PlayerOverride.ALWAYS
            PlayerOverride.ALWAYS   -> PlayerOverride.NEVER
            PlayerOverride.NEVER    -> PlayerOverride.DEFAULT
        }
        setOverride(playerName, next)
    }
}
