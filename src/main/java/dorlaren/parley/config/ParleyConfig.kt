/*
 * Holds the mod's user settings in a mutable data class that is read from and written to
 * parley.json in the Fabric config directory with Gson. load replaces the shared instance with the
 * parsed file, or with defaults, and then normalizes it. save normalizes before it writes.
 * Normalization clamps numeric limits into fixed ranges and rewrites language codes, colors, the
 * URL, the prefix and the server lists into canonical forms, so readers of instance see cleaned
 * values after either call.
 */
package dorlaren.parley.config

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import net.fabricmc.loader.api.FabricLoader
import dorlaren.parley.translation.Languages
import java.io.File
import java.net.URI

data class ParleyConfig(
    var enabled: Boolean = true,

    // Target language
    var targetLanguage: String = "en",

    // Provider
    var provider: ProviderType = ProviderType.GOOGLE,

    // LibreTranslate settings
    var libreTranslateUrl: String = "https://libretranslate.com",
    var libreTranslateApiKey: String = "",

    // DeepL settings
    var deepLApiKey: String = "",

    // Google settings
    var googleApiKey: String = "",

    // Display
    var indicatorStyle: IndicatorStyle = IndicatorStyle.GLOBE_EMOJI,
    var showConfidence: Boolean = false,
    var translationColor: String = "§b",  // cyan
    var indicatorColor: String = "§8",    // dark gray

    // What to translate
    var translatePlayerChat: Boolean = true,
    var translateSystemMessages: Boolean = false,
    var outgoingTranslatePrefix: String = ">",
    var outgoingTargetLanguage: String = "",

    // Skip rules
    var minMessageLength: Int = 4,         // skip very short messages
    var skipSameLanguage: Boolean = true,   // skip if detected = target
    var useHeuristicPrefilter: Boolean = true,

    // Server filtering
    var enabledOnAllServers: Boolean = true,
    var enabledServers: MutableList<String> = mutableListOf(),  // whitelist
    var disabledServers: MutableList<String> = mutableListOf(),  // blacklist

    // Network
    var cacheSize: Int = 200,
    var requestTimeoutMs: Int = 5000,
    var maxQueueSize: Int = 15,
    var rateLimitCooldownMs: Long = 10000L  // 10 seconds cooldown
) {
    enum class ProviderType { LIBRE_TRANSLATE, DEEPL, GOOGLE }
    enum class IndicatorStyle { GLOBE_EMOJI, BRACKET, MINIMAL }

    // Gson stores null for a JSON null or an unknown enum name, so those fields fall back to their
    // defaults here.
    @Suppress("USELESS_ELVIS")
    private fun normalize() {
        provider = provider ?: ProviderType.GOOGLE
        indicatorStyle = indicatorStyle ?: IndicatorStyle.GLOBE_EMOJI
        libreTranslateApiKey = libreTranslateApiKey ?: ""
        deepLApiKey = deepLApiKey ?: ""
        googleApiKey = googleApiKey ?: ""
        // canonicalCode can yield null for an unrecognized code, and that case also ends as "en".
        targetLanguage = Languages.canonicalCode(targetLanguage ?: "en") ?: "en"
        // A blank value stays empty, and a non-blank code that canonicalCode rejects also becomes
        // empty through orEmpty.
        outgoingTargetLanguage = (outgoingTargetLanguage ?: "")
            .takeIf { it.isNotBlank() }
            ?.let { Languages.canonicalCode(it) }
            .orEmpty()
        libreTranslateUrl = normalizedHttpUrl(libreTranslateUrl) ?: "https://libretranslate.com"
        // Out-of-range values snap to the nearest bound, so a cacheSize of 0 becomes 1 and a
        // requestTimeoutMs of 500 becomes 1000.
        minMessageLength = minMessageLength.coerceIn(1, 500)
        cacheSize = cacheSize.coerceIn(1, 10_000)
        requestTimeoutMs = requestTimeoutMs.coerceIn(1_000, 60_000)
        maxQueueSize = maxQueueSize.coerceIn(1, 100)
        rateLimitCooldownMs = rateLimitCooldownMs.coerceIn(1_000L, 300_000L)
        // The prefix is trimmed and cut to at most 8 characters, and one starting with "/" is
        // stored as empty, so "/tr" becomes "".
        outgoingTranslatePrefix = (outgoingTranslatePrefix ?: ">").trim().take(MAX_PREFIX_LENGTH).let { prefix ->
            if (prefix.startsWith("/")) "" else prefix
        }
        translationColor = validLegacyColor(translationColor, "§b")
        indicatorColor = validLegacyColor(indicatorColor, "§8")
        enabledServers = cleanServerEntries(enabledServers)
        disabledServers = cleanServerEntries(disabledServers)
    }

    /**
     * Entries are trimmed and lowercased, blanks are dropped, and duplicates are removed in
     * first-seen order, so [" Hub", "hub ", ""] becomes ["hub"]. A null list gives a new empty
     * list.
     */
    private fun cleanServerEntries(entries: List<String>?): MutableList<String> =
        entries.orEmpty().asSequence()
            .map { it.trim().lowercase() }
            .filter { it.isNotEmpty() }
            .distinct()
            .toMutableList()

    /**
     * Only a section sign followed by a single hex digit passes after trimming and lowercasing, so
     * "§B" becomes "§b" while "§k" or "&b" give the fallback.
     */
    private fun validLegacyColor(value: String?, fallback: String): String {
        val normalized = value?.trim()?.lowercase() ?: return fallback
        return if (normalized.matches(Regex("§[0-9a-f]"))) normalized else fallback
    }

    /**
     * Trailing slashes are stripped, and the result is kept only for an http or https scheme with
     * a non-blank host. A missing scheme, a missing host or a parse exception returns null.
     */
    private fun normalizedHttpUrl(value: String): String? = try {
        val normalized = value.trim().trimEnd('/')
        val uri = URI(normalized)
        if ((!uri.scheme.equals("https", ignoreCase = true) && !uri.scheme.equals("http", ignoreCase = true)) ||
            uri.host.isNullOrBlank()
        ) {
            null
        } else {
            normalized
        }
    } catch (_: Exception) {
        null
    }

    companion object {
        const val MAX_PREFIX_LENGTH = 8
        val GSON: Gson = GsonBuilder().setPrettyPrinting().create()
        /**
         * The path is resolved again on every access through this getter.
         */
        private val CONFIG_FILE: File
            get() = FabricLoader.getInstance().configDir.resolve("parley.json").toFile()

        /**
         * Only load can replace this reference, while outside code may still change the fields of
         * the current object.
         */
        var instance: ParleyConfig = ParleyConfig()
            private set

        fun load() {
            // A missing file, a read or parse exception, or JSON that parses to null each leave
            // the defaults in place.
            instance = if (CONFIG_FILE.exists()) {
                try {
                    GSON.fromJson(CONFIG_FILE.readText(), ParleyConfig::class.java) ?: ParleyConfig()
                } catch (e: Exception) {
                    ParleyConfig()
                }
            } else {
                ParleyConfig()
            }
            instance.normalize()
        }

        fun save() {
            instance.normalize()
            // Creates the config directory if it is absent, and writeText then overwrites any
            // earlier file.
            CONFIG_FILE.parentFile?.mkdirs()
            CONFIG_FILE.writeText(GSON.toJson(instance))
        }
    }
}
