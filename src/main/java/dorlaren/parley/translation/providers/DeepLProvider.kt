package dorlaren.parley.translation.providers

import com.google.gson.JsonParser
import java.net.URI
import java.net.http.HttpRequest
import java.time.Duration

/**
 * Keys ending in ":fx" are free-plan keys and use the free host. The system property
 * parley.deepl.url replaces the host.
 */
class DeepLProvider(private val apiKey: String, private val timeoutMs: Int) : TranslationProvider {

    companion object {
        /** The target languages DeepL accepts. */
        private val TARGET_LANGUAGES = setOf(
            "AR", "BG", "CS", "DA", "DE", "EL", "EN", "EN-GB", "EN-US", "ES", "ET", "FI", "FR", "HU", "ID",
            "IT", "JA", "KO", "LT", "LV", "NB", "NL", "PL", "PT", "PT-BR", "PT-PT", "RO", "RU", "SK", "SL",
            "SV", "TR", "UK", "ZH", "ZH-HANS", "ZH-HANT"
        )

        /** Parley's codes that DeepL writes differently. */
        private val DEEPL_CODES = mapOf("NO" to "NB", "ZH-CN" to "ZH-HANS", "ZH-TW" to "ZH-HANT")

        private fun deepLCode(code: String): String = code.uppercase().let { DEEPL_CODES[it] ?: it }

        fun supportsTargetLanguage(code: String): Boolean = deepLCode(code) in TARGET_LANGUAGES
    }

    override fun translate(text: String, targetLang: String): TranslationProvider.TranslationResult? {
        val base = System.getProperty("parley.deepl.url")
            ?: if (apiKey.endsWith(":fx")) "https://api-free.deepl.com" else "https://api.deepl.com"
        val request = HttpRequest.newBuilder(URI.create("$base/v2/translate"))
            .timeout(Duration.ofMillis(timeoutMs.toLong()))
            .header("Authorization", "DeepL-Auth-Key $apiKey")
            .header("Content-Type", "application/x-www-form-urlencoded")
            .POST(ProviderHttp.form("text" to text, "target_lang" to deepLCode(targetLang)))
            .build()
        // 456 means the character quota is used up, which is handled like a rate limit.
        val body = ProviderHttp.send(request, rateLimitStatuses = setOf(429, 456)) ?: return null
        val translation = JsonParser.parseString(body).asJsonObject.getAsJsonArray("translations")[0].asJsonObject
        return TranslationProvider.TranslationResult(
            translation["text"].asString,
            translation["detected_source_language"].asString.lowercase()
        )
    }
}
