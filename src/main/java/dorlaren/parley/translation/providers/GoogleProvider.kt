/*
 * Translates text through one of two Google endpoints, choosing per call by whether an API key is
 * set, and returns a TranslationResult. Both paths build a request that carries the configured
 * timeout and hand it to ProviderHttp.send. That call gives null for a non-2xx status and throws
 * RateLimitException for 429. Each path then reads the fields it needs straight from the JSON
 * reply.
 */
package dorlaren.parley.translation.providers

import com.google.gson.JsonParser
import java.net.URI
import java.net.http.HttpRequest
import java.time.Duration

/**
 * Without a key, uses the keyless endpoint; with one, the Cloud Translation v2 API. The system
 * property parley.google.url replaces both base URLs.
 */
class GoogleProvider(private val apiKey: String, private val timeoutMs: Int) : TranslationProvider {

    /**
     * A key made only of spaces counts as no key and takes the keyless path.
     */
    override fun translate(text: String, targetLang: String): TranslationProvider.TranslationResult? =
        if (apiKey.isBlank()) translateKeyless(text, targetLang) else translateCloud(text, targetLang)

    private fun translateKeyless(text: String, targetLang: String): TranslationProvider.TranslationResult? {
        val base = System.getProperty("parley.google.url") ?: "https://translate.googleapis.com"
        // sl=auto asks the service to detect the source language. The target and the text both sit
        // in the query string, so both are URL-encoded.
        val uri = "$base/translate_a/single?client=gtx&sl=auto&tl=${ProviderHttp.encode(targetLang)}&dt=t&q=${ProviderHttp.encode(text)}"
        val request = HttpRequest.newBuilder(URI.create(uri)).timeout(Duration.ofMillis(timeoutMs.toLong())).GET().build()
        val body = ProviderHttp.send(request) ?: return null
        // The answer is an array: [0] holds the translated segments, each with its text first, and
        // [2] the detected source language.
        val answer = JsonParser.parseString(body).asJsonArray
        // The translation can come back split into several segments. Joining them with no
        // separator rebuilds the whole text, and a segment whose text is JSON null adds nothing.
        val translated = answer[0].asJsonArray.joinToString("") { segment ->
            segment.asJsonArray[0].takeUnless { it.isJsonNull }?.asString.orEmpty()
        }
        return TranslationProvider.TranslationResult(translated, answer[2].asString)
    }

    private fun translateCloud(text: String, targetLang: String): TranslationProvider.TranslationResult? {
        val base = System.getProperty("parley.google.url") ?: "https://translation.googleapis.com"
        // The key goes in the query string, so it is encoded the same way as the text.
        val request = HttpRequest.newBuilder(URI.create("$base/language/translate/v2?key=${ProviderHttp.encode(apiKey)}"))
            .timeout(Duration.ofMillis(timeoutMs.toLong()))
            .header("Content-Type", "application/x-www-form-urlencoded")
            .POST(ProviderHttp.form("q" to text, "target" to targetLang, "format" to "text"))
            .build()
        val body = ProviderHttp.send(request) ?: return null
        // Only the first translation is read, since the form sends a single q.
        val translation = JsonParser.parseString(body).asJsonObject
            .getAsJsonObject("data").getAsJsonArray("translations")[0].asJsonObject
        return TranslationProvider.TranslationResult(
            translation["translatedText"].asString,
            translation["detectedSourceLanguage"].asString
        )
    }
}
