/*
 * Intercepts incoming player chat and game messages and decides whether each one goes through
 * translation. When queueMessage accepts a message, the event returns false, so the game does not
 * show it. OrderedTranslationQueue later posts either the original or the rendered translation, in
 * arrival order. Rejected messages pass through unchanged. Two timestamps throttle the chat
 * warnings about configuration problems and rate limiting.
 */
package dorlaren.parley.chat

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents
import net.minecraft.client.Minecraft
import net.minecraft.network.chat.Component
import dorlaren.parley.config.ParleyConfig
import dorlaren.parley.translation.LanguageUtil
import dorlaren.parley.translation.TranslationManager
import dorlaren.parley.translation.providers.TranslationProvider

object ChatTranslationHandler {
    /**
     * Epoch-millisecond times of the last warning of each kind; starting at zero lets the first
     * warning through.
     */
    private var lastRateLimitWarnTime = 0L
    private var lastConfigurationWarnTime = 0L
    private const val CONFIGURATION_WARN_COOLDOWN_MS = 30_000L

    fun register() {
        // The signed content is preferred over the displayed component when present. The renderer
        // gets params and the decorated content, falling back to a plain literal of the text.
        ClientReceiveMessageEvents.ALLOW_CHAT.register { message, signedMessage, sender, params, _ ->
            val cfg = ParleyConfig.instance
            if (!cfg.enabled || !cfg.translatePlayerChat) return@register true

            queueMessage(
                original = message,
                rawText = signedMessage?.signedContent() ?: message.string,
                playerName = sender?.name().orEmpty(),
                translatedMessage = { result ->
                    TranslationRenderer.translatedPlayerMessage(
                        params,
                        signedMessage?.decoratedContent() ?: Component.literal(signedMessage?.signedContent() ?: message.string),
                        signedMessage?.signedContent() ?: message.string,
                        result
                    )
                }
            ).not()
        }

        // Game messages have no sender, so the empty name skips per-player overrides and the
        // own-message check.
        ClientReceiveMessageEvents.ALLOW_GAME.register { message, _ ->
            val cfg = ParleyConfig.instance
            if (!cfg.enabled || !cfg.translateSystemMessages) return@register true

            queueMessage(message, message.string, "").not()
        }
    }

    /**
     * Returns true only when the message was queued and the translator accepted it. Filters run in
     * order: empty or slash-leading text, a NEVER override, the local player's own messages, then
     * length and heuristic checks that an ALWAYS override bypasses, then the server lists and
     * configuration.
     */
    private fun queueMessage(
        original: Component,
        rawText: String,
        playerName: String,
        translatedMessage: ((TranslationProvider.TranslationResult) -> Component)? = null
    ): Boolean {
        val cfg = ParleyConfig.instance
        val cleanText = LanguageUtil.cleanForTranslation(rawText)
        if (cleanText.isEmpty() || cleanText.startsWith("/")) return false

        val override = if (playerName.isNotEmpty()) {
            PlayerTranslateMemory.getOverride(playerName)
        } else {
            PlayerTranslateMemory.PlayerOverride.DEFAULT
        }

        if (override == PlayerTranslateMemory.PlayerOverride.NEVER) return false

        // Never translate our own messages
        val localPlayerName = Minecraft.getInstance().player?.gameProfile?.name()
        if (playerName.isNotEmpty() && playerName.equals(localPlayerName, ignoreCase = true)) return false

        // With minMessageLength 4, "ok" (length 2) is dropped unless the sender is marked ALWAYS.
        if (override != PlayerTranslateMemory.PlayerOverride.ALWAYS &&
            cleanText.length < cfg.minMessageLength
        ) return false

        if (override != PlayerTranslateMemory.PlayerOverride.ALWAYS &&
            cfg.useHeuristicPrefilter &&
            LanguageUtil.isNonLanguageMessage(cleanText)
        ) return false

        if (!isEnabledOnCurrentServer(cfg)) return false

        // A configuration problem stops translation altogether; its warning repeats at most once
        // per 30 seconds.
        TranslationManager.configurationProblem()?.let { problem ->
            val now = System.currentTimeMillis()
            if (now - lastConfigurationWarnTime > CONFIGURATION_WARN_COOLDOWN_MS) {
                lastConfigurationWarnTime = now
                Minecraft.getInstance().gui.chat.addClientSystemMessage(Component.literal("§c[Parley] $problem"))
            }
            return false
        }

        // The slot is reserved before calling translate, so a result that arrives at once already
        // has an entry to complete. A full queue returns null, and the game then shows the message
        // untranslated.
        val pendingId = OrderedTranslationQueue.enqueue(original, rawText, playerName, translatedMessage) ?: return false
        val accepted = TranslationManager.translate(
            cleanText,
            onResult = { result -> OrderedTranslationQueue.complete(pendingId, result) },
            onRateLimited = {
                val now = System.currentTimeMillis()
                if (now - lastRateLimitWarnTime > cfg.rateLimitCooldownMs) {
                    lastRateLimitWarnTime = now
                    // Integer division: a cooldown of 15000 ms is shown as 15s.
                    val warn = Component.literal("§c[Parley] Rate limited. Pausing translations for ${cfg.rateLimitCooldownMs / 1000}s.")
                    Minecraft.getInstance().gui.chat.addClientSystemMessage(warn)
                }
            },
            onUntranslated = { OrderedTranslationQueue.complete(pendingId, null) }
        )
        // A declined message is removed from the queue. That way it neither holds back later
        // entries nor gets posted by its timeout, and returning false lets the game display it
        // itself.
        if (!accepted) OrderedTranslationQueue.cancel(pendingId)
        return accepted
    }

    private fun isEnabledOnCurrentServer(cfg: ParleyConfig): Boolean {
        val server = Minecraft.getInstance().currentServer
        // With no current server, only enabledOnAllServers decides. Addresses are lowercased
        // before they are compared with the lists.
        val ip = server?.ip?.lowercase() ?: return cfg.enabledOnAllServers

        // A disabled entry wins even when enabledOnAllServers is set.
        if (matches(ip, cfg.disabledServers)) return false
        return cfg.enabledOnAllServers || matches(ip, cfg.enabledServers)
    }

    /**
     * An entry matches the address exactly or with a port appended. Entry e covers e and e:25565,
     * but not a longer host that merely begins with e.
     */
    private fun matches(currentServer: String, entries: List<String>): Boolean =
        entries.any { entry ->
            currentServer == entry || currentServer.startsWith("$entry:")
        }
}
