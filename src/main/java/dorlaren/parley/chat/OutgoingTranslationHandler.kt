/*
 * Intercepts outgoing chat that starts with the configured prefix, translates the rest and sends
 * the translation in place of the typed text. The ALLOW_CHAT listener returns true to let a
 * message through unchanged and false to cancel it. After checking the settings, the text and the
 * provider setup, it shows a status line and passes the text to TranslationManager.forceTranslate
 * with two callbacks. On success, sendTranslation cleans the result with chatSafeMessage and sends
 * it over the player's connection; every problem is reported only in the local chat.
 */
package dorlaren.parley.chat

import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents
import net.minecraft.client.Minecraft
import net.minecraft.network.chat.Component
import dorlaren.parley.config.ParleyConfig
import dorlaren.parley.translation.LanguageUtil
import dorlaren.parley.translation.TranslationManager
import dorlaren.parley.translation.providers.TranslationProvider

object OutgoingTranslationHandler {

    /**
     * Cap on the code points in a message this handler sends; longer translations are cut so that
     * the result, ellipsis included, is at most this length.
     */
    private const val MAX_CHAT_CODE_POINTS = 256

    fun register() {
        ClientSendMessageEvents.ALLOW_CHAT.register { message ->
            val cfg = ParleyConfig.instance
            val prefix = cfg.outgoingTranslatePrefix
            // A blank prefix would match every message, so it turns the feature off instead.
            if (!cfg.enabled || prefix.isBlank() || !message.startsWith(prefix)) return@register true

            // Example: with prefix "!t", the message "!t hola" passes " hola" to
            // cleanForTranslation.
            val sourceText = LanguageUtil.cleanForTranslation(message.removePrefix(prefix))
            if (sourceText.isEmpty()) {
                feedback("§c[Parley] Type a message after $prefix to translate it.")
                return@register false
            }

            // A blank outgoing target falls back to the general target language.
            val targetLang = cfg.outgoingTargetLanguage.ifBlank { cfg.targetLanguage }
            val configProblem = TranslationManager.configurationProblem(targetLang)
            if (configProblem != null) {
                feedback("§c[Parley] $configProblem")
                return@register false
            }

            feedback("§7[Parley] Translating…")
            TranslationManager.forceTranslate(
                rawText = sourceText,
                targetLanguage = targetLang,
                onResult = { result -> sendTranslation(result) },
                onFailure = { feedback("§c[Parley] Translation failed. Check your provider or connection.") },
            )
            // The typed message is always cancelled; only a translation passed to onResult is
            // sent.
            false
        }
    }

    private fun feedback(message: String) {
        Minecraft.getInstance().gui.chat.addClientSystemMessage(Component.literal(message))
    }

    // Strips formatting codes and control characters, then caps the result at MAX_CHAT_CODE_POINTS.
    private fun chatSafeMessage(text: String): String {
        // Case-insensitive, so "§A" is removed as well as "§a".
        val withoutFormatting = text.replace(Regex("(?i)§[0-9a-fk-or]"), "")
        val sanitized = withoutFormatting
            .replace(Regex("[\\u0000-\\u001F\\u007F]+"), " ")
            .trim()
        if (sanitized.codePointCount(0, sanitized.length) <= MAX_CHAT_CODE_POINTS) return sanitized
        // Example: 300 code points keep the first 255, then "…" makes 256; offsetByCodePoints
        // keeps a surrogate pair from being split.
        return sanitized.substring(0, sanitized.offsetByCodePoints(0, MAX_CHAT_CODE_POINTS - 1)).trimEnd() + "…"
    }

    private fun sendTranslation(result: TranslationProvider.TranslationResult) {
        val message = chatSafeMessage(result.translatedText)
        val player = Minecraft.getInstance().player
        // An empty message, for example one that was only formatting codes, is not sent.
        if (player != null && message.isNotEmpty()) {
            player.connection.sendChat(message)
        } else {
            feedback("§c[Parley] Translation could not be sent.")
        }
    }
}
