package dorlaren.parley.translation.providers

interface TranslationProvider {

    /**
     * Translates [text] into [targetLang]. Returns null when the service gives no usable answer, and
     * throws [RateLimitException] when it reports a rate limit.
     */
    fun translate(text: String, targetLang: String): TranslationResult?

    data class TranslationResult(
        val translatedText: String,
        val detectedSourceLang: String,
        /** Detection confidence as a fraction from 0 to 1, for providers that report one. */
        val confidence: Float? = null
    )

    class RateLimitException(message: String) : Exception(message)
}
