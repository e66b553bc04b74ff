/*
 * Sends one text to a LibreTranslate server as a JSON POST to its /translate path and leaves
 * source detection to the server (source "auto"). ProviderHttp.send applies the status rules: a
 * non-2xx reply gives null, and a 429 throws RateLimitException.
 */
package dorlaren.parley.translation.providers

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URI
import java.net.http.HttpRequest
import java.time.Duration

/**
 * Talks to the LibreTranslate instance at [url]. The key is sent only when one is set.
 */
class LibreTranslateProvider(
    private val url: String,
    private val apiKey: String,
    private val timeoutMs: Int
) : TranslationProvider {

    override fun translate(text: String, targetLang: String): TranslationProvider.TranslationResult? {
        val json = JsonObject().apply {
            addProperty("q", text)
            addProperty("source", "auto")
            addProperty("target", targetLang)
            addProperty("format", "text")
            // A blank key leaves the api_key field out entirely rather than sending it empty.
            if (apiKey.isNotBlank()) addProperty("api_key", apiKey)
        }
        // Trailing slashes are dropped, so a configured URL ending in "/" does not produce a
        // double slash before translate.
        val request = HttpRequest.newBuilder(URI.create("${url.trimEnd('/')}/translate"))
            .timeout(Duration.ofMillis(timeoutMs.toLong()))
            .header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(json.toString()))
            .build()
        val body = ProviderHttp.send(request) ?: return null
        val answer = JsonParser.parseString(body).asJsonObject
        // Without a detectedLanguage object, the source is reported as "auto" and the confidence
        // as null. With one, a confidence of 90 becomes 0.9.
        val detected = answer.getAsJsonObject("detectedLanguage")
        // LibreTranslate reports confidence from 0 to 100; results carry it as a fraction.
        return TranslationProvider.TranslationResult(
            answer["translatedText"].asString,
            detected?.get("language")?.asString ?: "auto",
            detected?.get("confidence")?.asFloat?.div(100f)
        )
    }
}
