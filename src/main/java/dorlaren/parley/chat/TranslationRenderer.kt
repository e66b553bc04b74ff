/*
 * Turns translation results into chat components that carry a language indicator.
 * injectTranslation adds a separate local system line, while translatedMessage and
 * translatedPlayerMessage rebuild the original component with the translation in place of the
 * first occurrence of the original text. replaceFirstText walks the component tree with a flag
 * shared across the recursion, so that only one substitution happens, in reading order. If nothing
 * matches, it returns a plain literal of the translation. buildIndicator formats the tag from the
 * configured style and colour, plus a confidence percentage when enabled.
 */
package dorlaren.parley.chat

import net.minecraft.client.Minecraft
import net.minecraft.network.chat.ChatType
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.network.chat.contents.PlainTextContents
import net.minecraft.network.chat.contents.TranslatableContents
import dorlaren.parley.config.ParleyConfig
import dorlaren.parley.translation.providers.TranslationProvider

object TranslationRenderer {

    fun injectTranslation(result: TranslationProvider.TranslationResult, senderName: String = "") {
        val cfg = ParleyConfig.instance

        val sourceLang = result.detectedSourceLang.uppercase()
        val targetLang = cfg.targetLanguage.uppercase()

        val indicator = buildIndicator(sourceLang, targetLang, result.confidence, cfg)

        // With sender "Alex" the line starts "§7↳ §fAlex§7 ", otherwise with two spaces of indent.
        val prefix = if (senderName.isNotBlank()) "§7↳ §f$senderName§7 " else "  "
        val line = "$prefix$indicator ${cfg.translationColor}${result.translatedText}"

        val component = Component.literal(line)
        Minecraft.getInstance().gui.chat.addClientSystemMessage(component)
    }

    /**
     * Builds a translated copy of [original] prefixed with the language indicator.
     * Only the first occurrence of [originalText] is replaced; styles and siblings are kept.
     */
    fun translatedMessage(
        original: Component,
        originalText: String,
        result: TranslationProvider.TranslationResult,
    ): Component {
        val cfg = ParleyConfig.instance
        val sourceLang = result.detectedSourceLang.uppercase()
        val targetLang = cfg.targetLanguage.uppercase()
        val indicator = buildIndicator(sourceLang, targetLang, result.confidence, cfg)
        // The replaced flag is not checked, so when nothing matched the original styling is lost
        // and only the plain translation follows the indicator.
        val replaced = replaceFirstText(original, originalText, result.translatedText)

        return Component.literal("$indicator ")
            .append(replaced.component)
    }

    /**
     * Replaces the original text inside [decoratedContent] and then applies
     * [chatType]'s decoration, so the sender part of the message is kept.
     */
    fun translatedPlayerMessage(
        chatType: ChatType.Bound,
        decoratedContent: Component,
        originalText: String,
        result: TranslationProvider.TranslationResult,
    ): Component {
        val cfg = ParleyConfig.instance
        val sourceLang = result.detectedSourceLang.uppercase()
        val targetLang = cfg.targetLanguage.uppercase()
        val indicator = buildIndicator(sourceLang, targetLang, result.confidence, cfg)
        // Replacement happens before decorate, so text added by the chat type, such as the sender
        // name, is never searched.
        val replaced = replaceFirstText(decoratedContent, originalText, result.translatedText)

        return Component.literal("$indicator ")
            .append(chatType.decorate(replaced.component))
    }

    private data class ReplacedComponent(
        val component: Component,
        val replaced: Boolean,
    )

    private fun replaceFirstText(
        component: Component,
        needle: String,
        replacement: String,
    ): ReplacedComponent {
        var replaced = false

        /**
         * Depth-first: a node's own contents are checked before its siblings, so the earliest
         * match in reading order wins.
         */
        fun rebuild(current: Component): Component {
            val newContents = when (val contents = current.contents) {
                is PlainTextContents -> {
                    val text = contents.text()
                    if (!replaced && text.contains(needle)) {
                        replaced = true
                        // Kotlin's String.replaceFirst with a String argument matches literally,
                        // so regex characters in the text need no escaping.
                        PlainTextContents.create(text.replaceFirst(needle, replacement))
                    } else {
                        contents
                    }
                }
                is TranslatableContents -> {
                    val args = contents.args
                    val replacedArgs = args.map { arg ->
                        when {
                            // String arguments are searched directly, and Component arguments are
                            // rebuilt recursively even after a match, producing copies.
                            !replaced && arg is String && arg.contains(needle) -> {
                                replaced = true
                                arg.replaceFirst(needle, replacement)
                            }
                            arg is Component -> rebuild(arg)
                            else -> arg
                        }
                    }.toTypedArray()
                    // contentEquals compares element by element, so an unchanged argument list
                    // keeps the original contents object.
                    if (replacedArgs.contentEquals(args)) contents
                    else TranslatableContents(contents.key, contents.fallback, replacedArgs)
                }
                else -> contents
            }

            // Each node keeps its style, and its rebuilt siblings stay under it so they still
            // inherit that style.
            val rebuilt = MutableComponent.create(newContents).setStyle(current.style)
            current.siblings.forEach { rebuilt.append(rebuild(it)) }
            return rebuilt
        }

        val rebuilt = rebuild(component)
        /**
         * On no match the rebuilt tree is thrown away, and a literal of the replacement stands in
         * for it.
         */
        return if (replaced) ReplacedComponent(rebuilt, true) else ReplacedComponent(Component.literal(replacement), false)
    }

    private fun buildIndicator(
        sourceLang: String,
        targetLang: String,
        confidence: Float?,
        cfg: ParleyConfig,
    ): String {
        val ic = cfg.indicatorColor
        // Example: a confidence of 0.873 gives 87.3, which toInt truncates to 87, producing "
        // §787%".
        val confStr = if (cfg.showConfidence && confidence != null)
            " §7${(confidence * 100).toInt()}%" else ""

        // Example with source ES and target EN: BRACKET gives "[§bES→EN]", GLOBE_EMOJI shows only
        // "🌐 ES", and MINIMAL gives "(§7ES)". Each is wrapped in the indicator colour and reset
        // with §r.
        return when (cfg.indicatorStyle) {
            ParleyConfig.IndicatorStyle.GLOBE_EMOJI ->
                "${ic}[§b🌐 $sourceLang${ic}]§r$confStr"

            ParleyConfig.IndicatorStyle.BRACKET ->
                "${ic}[§b${sourceLang}→$targetLang${ic}]§r$confStr"

            ParleyConfig.IndicatorStyle.MINIMAL ->
                "${ic}(§7$sourceLang§r${ic})§r$confStr"
        }
    }
}
