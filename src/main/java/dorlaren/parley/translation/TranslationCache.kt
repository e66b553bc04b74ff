package dorlaren.parley.translation

import dorlaren.parley.translation.providers.TranslationProvider

/**
 * Least-recently-used results, keyed on provider, text and target language. Every access locks the
 * map, so the client thread and request coroutines can share it.
 */
class TranslationCache(private var maxSize: Int = 200) {

    private data class Key(val provider: String, val text: String, val targetLanguage: String)

    // Access order: each get moves its entry to the end, so the first entry is the oldest.
    private val entries = LinkedHashMap<Key, TranslationProvider.TranslationResult>(16, 0.75f, true)

    val size: Int
        get() = synchronized(entries) { entries.size }

    fun get(provider: String, text: String, targetLanguage: String): TranslationProvider.TranslationResult? =
        synchronized(entries) { entries[Key(provider, text, targetLanguage)] }

    fun put(provider: String, text: String, targetLanguage: String, result: TranslationProvider.TranslationResult) {
        synchronized(entries) {
            entries[Key(provider, text, targetLanguage)] = result
            evictOverflow()
        }
    }

    /** Shrinking evicts the oldest entries at once. */
    fun setMaxSize(size: Int) {
        synchronized(entries) {
            maxSize = size
            evictOverflow()
        }
    }

    fun clear() = synchronized(entries) { entries.clear() }

    private fun evictOverflow() {
        val oldestFirst = entries.keys.iterator()
        while (entries.size > maxSize && oldestFirst.hasNext()) {
            oldestFirst.next()
            oldestFirst.remove()
        }
    }
}
