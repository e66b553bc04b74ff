/*
 * Holds intercepted messages in arrival order and posts each one to chat once it is resolved, so a
 * slow translation never lets a later message appear first. Each entry gets a timeout on a daemon
 * thread, which hands completion back to the client thread; a null result means the original is
 * shown. flush releases entries only from the head and stops at the first unfinished one.
 */
package dorlaren.parley.chat

import java.util.ArrayDeque
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import net.minecraft.client.Minecraft
import net.minecraft.network.chat.Component
import dorlaren.parley.translation.providers.TranslationProvider

object OrderedTranslationQueue {
    private data class Pending(
        val id: Long,
        val original: Component,
        val originalText: String,
        val senderName: String,
        val translatedMessage: ((TranslationProvider.TranslationResult) -> Component)? = null,
        var complete: Boolean = false,
        var result: TranslationProvider.TranslationResult? = null
    )

    private val pending = ArrayDeque<Pending>()
    private var nextId = 0L
    private val timeoutExecutor = Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable, "Parley translation display").apply { isDaemon = true }
    }
    /**
     * After 1250 ms an unfinished entry is completed with null. A translation that arrives later
     * finds no entry and is dropped.
     */
    private const val HOLD_TIMEOUT_MS = 1250L
    private const val MAX_PENDING = 30

    fun enqueue(
        original: Component,
        originalText: String,
        senderName: String,
        translatedMessage: ((TranslationProvider.TranslationResult) -> Component)? = null
    ): Long? {
        // With 30 messages held, new ones are refused, and the caller lets them display normally.
        if (pending.size >= MAX_PENDING) return null
        val id = ++nextId
        pending.addLast(Pending(id, original, originalText, senderName, translatedMessage))
        timeoutExecutor.schedule({
            Minecraft.getInstance().execute { complete(id, null) }
        }, HOLD_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        return id
    }

    fun complete(id: Long, result: TranslationProvider.TranslationResult?) {
        val entry = pending.firstOrNull { it.id == id } ?: return
        // Whichever of the timeout and the real result arrives second is ignored here.
        if (entry.complete) return
        entry.complete = true
        entry.result = result
        flush()
    }

    fun cancel(id: Long) {
        val iterator = pending.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().id == id) {
                iterator.remove()
                return
            }
        }
    }

    private fun flush() {
        while (true) {
            val first = pending.firstOrNull() ?: return
            // An unfinished head blocks everything behind it; completed later entries wait until
            // it resolves.
            if (!first.complete) return

            pending.removeFirst()
            val result = first.result
            if (result == null) {
                Minecraft.getInstance().gui.chat.addClientSystemMessage(first.original)
                continue
            }

            // The sender-specific builder is used when one was supplied; otherwise the generic
            // renderer wraps the original component.
            val message = first.translatedMessage?.invoke(result)
                ?: TranslationRenderer.translatedMessage(first.original, first.originalText, result)
            Minecraft.getInstance().gui.chat.addClientSystemMessage(message)
        }
    }
}
