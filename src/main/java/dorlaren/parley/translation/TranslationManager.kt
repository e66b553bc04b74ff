/*
 * Translates chat text through the provider chosen in the current config, with a shared result
 * cache, duplicate-request suppression, a queue cap and a global rate-limit cooldown. Both public
 * translate paths clean the input, build a fresh provider from config, resize and check the cache,
 * then check the cooldown before launching network work on an IO coroutine. Every callback is
 * posted to the client thread through Minecraft.getInstance().execute. A RateLimitException on
 * either path sets rateLimitedUntil, which then blocks both paths and is what isRateLimited
 * reports.
 */
package dorlaren.parley.translation

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import net.minecraft.client.Minecraft
import dorlaren.parley.config.ParleyConfig
import dorlaren.parley.translation.providers.DeepLProvider
import dorlaren.parley.translation.providers.GoogleProvider
import dorlaren.parley.translation.providers.LibreTranslateProvider
import dorlaren.parley.translation.providers.TranslationProvider

object TranslationManager {

    /**
     * The SupervisorJob keeps one failed child coroutine from cancelling the scope, so later
     * launches still run.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    val cache = TranslationCache()

    /** Pause translations until this epoch ms, set when a provider reports a rate limit. */
    @Volatile private var rateLimitedUntil = 0L

    /**
     * Counts translate requests that have been launched but have not yet finished, and is checked
     * against maxQueueSize. forceTranslate neither reads nor changes it.
     */
    private val pendingCount = AtomicInteger(0)
    /**
     * Holds the key of each unfinished translate request, so an identical request is refused while
     * the first one is still running.
     */
    private val inFlight = ConcurrentHashMap.newKeySet<RequestKey>()
    private const val MAX_INPUT_LENGTH = 500

    /**
     * The provider field is the enum name, and the text field is the text after cleaning.
     * requestKey lowercases the language, so "DE" and "de" produce the same key.
     */
    private data class RequestKey(
        val provider: String,
        val targetLanguage: String,
        val text: String
    )

    /**
     * A new provider is built on every call, so changes to keys, URL or timeout take effect on the
     * next request. Only the key that belongs to the chosen type is passed on.
     */
    private fun getProvider(
        type: ParleyConfig.ProviderType,
        libreUrl: String,
        libreKey: String,
        deepLKey: String,
        googleKey: String,
        timeoutMs: Int
    ): TranslationProvider = when (type) {
        ParleyConfig.ProviderType.LIBRE_TRANSLATE ->
            LibreTranslateProvider(libreUrl, libreKey, timeoutMs)
        ParleyConfig.ProviderType.DEEPL ->
            DeepLProvider(deepLKey, timeoutMs)
        ParleyConfig.ProviderType.GOOGLE ->
            GoogleProvider(googleKey, timeoutMs)
    }

    /** Translate some chat text. The callbacks always run on the
     *  Minecraft client thread. */
    fun translate(
        rawText: String,
        onResult: (TranslationProvider.TranslationResult) -> Unit,
        onRateLimited: (() -> Unit)? = null,
        onUntranslated: (() -> Unit)? = null
    ): Boolean {
        val config = ParleyConfig.instance

        val text = LanguageUtil.cleanForTranslation(rawText)
        // Returns false without invoking any callback. A cleaned message of 501 characters is
        // rejected here, while one of 500 is accepted.
        if (text.isEmpty() || text.length > MAX_INPUT_LENGTH) return false

        // Config values are read once here so that the coroutine uses the values from the time of
        // the call, even if the config changes meanwhile.
        val provider = config.provider.name
        val targetLanguage = config.targetLanguage
        val skipSameLanguage = config.skipSameLanguage
        val maxQueueSize = config.maxQueueSize
        val rateLimitCooldownMs = config.rateLimitCooldownMs

        val providerService = getProvider(
            config.provider,
            config.libreTranslateUrl,
            config.libreTranslateApiKey,
            config.deepLApiKey,
            config.googleApiKey,
            config.requestTimeoutMs
        )

        // The cache is resized on every call so that a changed cache size applies without a
        // restart.
        cache.setMaxSize(config.cacheSize)

        // Cache hits skip the network
        val cached = cache.get(provider, text, targetLanguage)
        if (cached != null) {
            // The cache stores results without filtering, so a hit still passes through the
            // skip-same-language filter.
            if (shouldDisplay(cached, text, targetLanguage, skipSameLanguage)) {
                Minecraft.getInstance().execute { onResult(cached) }
            } else {
                Minecraft.getInstance().execute { onUntranslated?.invoke() }
            }
            return true
        }

        // While rate-limited, skip the network and report through the callbacks.
        if (System.currentTimeMillis() < rateLimitedUntil) {
            // Both callbacks run in this order, and the method returns true because callbacks will
            // fire.
            Minecraft.getInstance().execute {
                onRateLimited?.invoke()
                onUntranslated?.invoke()
            }
            return true
        }

        val request = requestKey(provider, targetLanguage, text)
        // A duplicate request in flight returns false with no callback, for example the same
        // message sent twice while the first is still pending.
        if (!inFlight.add(request)) return false
        // The count is increased first and then checked. With maxQueueSize 3, a fourth concurrent
        // request raises the count to 4, which is undone back to 3 along with its key. A
        // maxQueueSize of 0 rejects every request.
        if (pendingCount.incrementAndGet() > maxQueueSize) {
            pendingCount.decrementAndGet()
            inFlight.remove(request)
            return false
        }
        scope.launch {
            try {
                // A null result counts as untranslated and is not cached.
                val result = providerService.translate(text, targetLanguage)
                if (result != null) {
                    cache.put(provider, text, targetLanguage, result)
                    if (shouldDisplay(result, text, targetLanguage, skipSameLanguage)) {
                        Minecraft.getInstance().execute { onResult(result) }
                    } else {
                        Minecraft.getInstance().execute { onUntranslated?.invoke() }
                    }
                } else {
                    Minecraft.getInstance().execute { onUntranslated?.invoke() }
                }
            } catch (_: TranslationProvider.RateLimitException) {
                // The cooldown starts from the moment the exception is caught, and a later
                // rate-limit response overwrites an earlier deadline.
                rateLimitedUntil = System.currentTimeMillis() + rateLimitCooldownMs
                Minecraft.getInstance().execute {
                    onRateLimited?.invoke()
                    onUntranslated?.invoke()
                }
            } catch (_: Exception) {
                Minecraft.getInstance().execute { onUntranslated?.invoke() }
            } finally {
                // Both slots are released on every outcome, so a failure never blocks the key or
                // permanently uses up queue capacity.
                pendingCount.decrementAndGet()
                inFlight.remove(request)
            }
        }
        return true
    }

    /** Manual force-translate. Bypasses the skip-same-language policy. */
    fun forceTranslate(
        rawText: String,
        targetLanguage: String = ParleyConfig.instance.targetLanguage,
        onResult: (TranslationProvider.TranslationResult) -> Unit,
        onFailure: (() -> Unit)? = null
    ) {
        val config = ParleyConfig.instance
        val text = LanguageUtil.cleanForTranslation(rawText)
        // Unlike translate, invalid input is reported through onFailure instead of a return value.
        if (text.isEmpty() || text.length > MAX_INPUT_LENGTH) {
            Minecraft.getInstance().execute { onFailure?.invoke() }
            return
        }

        val provider = config.provider.name
        val rateLimitCooldownMs = config.rateLimitCooldownMs

        val providerService = getProvider(
            config.provider,
            config.libreTranslateUrl,
            config.libreTranslateApiKey,
            config.deepLApiKey,
            config.googleApiKey,
            config.requestTimeoutMs
        )
        cache.setMaxSize(config.cacheSize)

        val cached = cache.get(provider, text, targetLanguage)
        if (cached != null) {
            // A cached result is delivered without shouldDisplay, since this path shows results
            // even when they match the source language.
            Minecraft.getInstance().execute { onResult(cached) }
            return
        }

        if (System.currentTimeMillis() < rateLimitedUntil) {
            Minecraft.getInstance().execute { onFailure?.invoke() }
            return
        }

        // No in-flight or queue check is made here, so repeated forced requests each go to the
        // network.
        scope.launch {
            try {
                val result = providerService.translate(text, targetLanguage)
                if (result != null) {
                    cache.put(provider, text, targetLanguage, result)
                    Minecraft.getInstance().execute { onResult(result) }
                } else {
                    Minecraft.getInstance().execute { onFailure?.invoke() }
                }
            } catch (_: TranslationProvider.RateLimitException) {
                // This sets the same cooldown that translate honours.
                rateLimitedUntil = System.currentTimeMillis() + rateLimitCooldownMs
                Minecraft.getInstance().execute { onFailure?.invoke() }
            } catch (_: Exception) {
                Minecraft.getInstance().execute { onFailure?.invoke() }
            }
        }
    }

    fun clearCache() = cache.clear()

    fun isRateLimited(): Boolean = System.currentTimeMillis() < rateLimitedUntil

    /** Is this translation result worth showing? With skipSameLanguage, hides
     *  results whose text came back unchanged or whose detected source
     *  language already is the target language. */
    private fun shouldDisplay(
        result: TranslationProvider.TranslationResult,
        originalText: String,
        targetLanguage: String,
        skipSameLanguage: Boolean
    ): Boolean {
        // With skipping on, an original "Hallo" that comes back as "hallo " is hidden. A detected
        // source "EN" with target "en" is also hidden.
        if (!skipSameLanguage) return true
        val translatedSame =
            result.translatedText.trim().equals(originalText.trim(), ignoreCase = true)
        val sourceMatchesTarget =
            result.detectedSourceLang.equals(targetLanguage, ignoreCase = true)
        return !translatedSame && !sourceMatchesTarget
    }

    private fun requestKey(provider: String, targetLanguage: String, text: String): RequestKey {
        return RequestKey(provider, targetLanguage.lowercase(), text)
    }

    /** Returns a user-facing reason the current provider/target pair cannot
     *  work, or null when deferring to the provider is reasonable. */
    fun configurationProblem(targetLanguage: String = ParleyConfig.instance.targetLanguage): String? {
        val config = ParleyConfig.instance
        // Only DeepL is checked. A blank key is reported before an unsupported target, and every
        // other provider gives null.
        return when (config.provider) {
            ParleyConfig.ProviderType.DEEPL -> when {
                config.deepLApiKey.isBlank() ->
                    "DeepL needs an API key. Add one in Mod Menu or switch to Google."
                !DeepLProvider.supportsTargetLanguage(targetLanguage) ->
                    "DeepL cannot translate into ${targetLanguage.uppercase()}. Choose another language or switch to Google."
                else -> null
            }
            else -> null
        }
    }
}
