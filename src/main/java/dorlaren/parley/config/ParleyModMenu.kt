/*
 * Builds the Parley settings screen that ModMenu opens, using Cloth Config to lay out four
 * categories of entries bound to the shared ParleyConfig instance. Each entry starts from the
 * current config value, offers a reset default and writes the edited value back into that same
 * object through its save consumer. The saving runnable then persists the config and clears the
 * translation cache. If building the Cloth Config screen throws anything, a ParleyFallbackScreen
 * is returned instead, so opening the settings always yields some screen.
 */
package dorlaren.parley.config

import com.terraformersmc.modmenu.api.ConfigScreenFactory
import com.terraformersmc.modmenu.api.ModMenuApi
import me.shedaniel.clothconfig2.api.ConfigBuilder
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component
import dorlaren.parley.translation.Languages
import dorlaren.parley.translation.TranslationManager

/**
 * ModMenu entry point. Builds the settings UI using Cloth Config 2's fluent API.
 *
 * If anything fails at build time (missing class, version mismatch, etc.) the exception
 * is caught in buildScreen() and a plain error screen is shown instead.
 */
@Suppress("unused")
class ParleyModMenu : ModMenuApi {

    /**
     * Each invocation of the returned factory calls buildScreen afresh, so every opening of the
     * menu reads the config values current at that moment rather than reusing a previously built
     * screen.
     */
    override fun getModConfigScreenFactory(): ConfigScreenFactory<*> =
        ConfigScreenFactory { parent -> buildScreen(parent) }

    /**
     * Catching Throwable instead of Exception routes Error subclasses to the fallback as well; the
     * parent screen is passed on so closing the fallback returns to the same place.
     */
    private fun buildScreen(parent: Screen): Screen = try {
        buildClothConfigScreen(parent)
    } catch (t: Throwable) {
        // simpleName is null for anonymous classes, in which case the log line reads "null" before
        // the message.
        System.err.println("[Parley] Could not build Cloth Config screen: ${t::class.simpleName}: ${t.message}")
        t.printStackTrace()
        ParleyFallbackScreen(parent)
    }

    private fun buildClothConfigScreen(parent: Screen): Screen {
        // Read once per build; every save consumer below mutates this single object in place
        // instead of building a new config.
        val cfg = ParleyConfig.instance

        val builder = ConfigBuilder.create()
            .setParentScreen(parent)
            .setTitle(Component.literal("Parley — Chat Translator"))
            .setSavingRunnable {
                // Saving comes first and the cache is cleared after it, so translations cached
                // before the edit are not reused under the new provider or language settings.
                ParleyConfig.save()
                TranslationManager.clearCache()
            }
            .setTransparentBackground(true)

        // One entry builder serves all four categories; it only creates widgets, and the category
        // they land in depends on which category addEntry is called on.
        val entry = builder.entryBuilder()

        // ── General ───────────────────────────────────────────────────────────

        val general = builder.getOrCreateCategory(Component.literal("§bGeneral"))

        // Each entry follows the same chain: the initial value comes from cfg, setDefaultValue
        // feeds the reset button, and setSaveConsumer copies the edited value back into cfg.
        general.addEntry(
            entry.startBooleanToggle(Component.literal("Enable Parley"), cfg.enabled)
                .setDefaultValue(true)
                .setYesNoTextSupplier { on -> if (on) Component.literal("§aOn") else Component.literal("§cOff") }
                .setTooltip(Component.literal("Master switch for the entire mod."))
                .setSaveConsumer { cfg.enabled = it }
                .build()
        )

        // Language codes only; names are listed by /parley languages in-game.
        val langCodes = Languages.ALL.map { it.first }

        // Stored values are normalized on save, so typing " ES " is written as "es"; the selection
        // list is the first element of each pair in Languages.ALL.
        general.addEntry(
            entry.startStringDropdownMenu(Component.literal("Target Language"), cfg.targetLanguage)
                .setDefaultValue("en")
                .setSelections(langCodes)
                .setSuggestionMode(false)
                .setTooltip(Component.literal("Language to translate INTO.\nType to filter. Run /parley languages to see codes + names."))
                .setSaveConsumer { cfg.targetLanguage = it.trim().lowercase() }
                .build()
        )

        general.addEntry(
            entry.startBooleanToggle(Component.literal("Translate Player Chat"), cfg.translatePlayerChat)
                .setDefaultValue(true)
                .setTooltip(Component.literal("Auto-translate messages from other players."))
                .setSaveConsumer { cfg.translatePlayerChat = it }
                .build()
        )

        general.addEntry(
            entry.startBooleanToggle(Component.literal("Translate System Messages"), cfg.translateSystemMessages)
                .setDefaultValue(false)
                .setTooltip(Component.literal("Translate non-player text — server broadcasts, death messages, etc."))
                .setSaveConsumer { cfg.translateSystemMessages = it }
                .build()
        )

        // The value is trimmed and then cut to MAX_PREFIX_LENGTH characters, so an entry longer
        // than that limit is silently truncated; a blank field is stored as an empty string.
        general.addEntry(
            entry.startStrField(Component.literal("Outgoing Translation Prefix"), cfg.outgoingTranslatePrefix)
                .setDefaultValue(">")
                .setTooltip(Component.literal("Start a normal chat message with this prefix to translate and send it. Example: > hello. Leave blank to disable."))
                .setSaveConsumer { cfg.outgoingTranslatePrefix = it.trim().take(ParleyConfig.MAX_PREFIX_LENGTH) }
                .build()
        )

        // "same" exists only in this widget, never in the config. An empty stored value is shown
        // as "same", and on save "same" in any case (for example "SAME") becomes an empty string,
        // while "ES" is stored as "es". This keeps the two representations round-tripping.
        val outgoingLanguageSelections = listOf("same") + Languages.ALL.map { it.first }
        general.addEntry(
            entry.startStringDropdownMenu(
                Component.literal("Outgoing Language"),
                cfg.outgoingTargetLanguage.ifBlank { "same" }
            )
                .setDefaultValue("same")
                .setSelections(outgoingLanguageSelections)
                .setSuggestionMode(false)
                .setTooltip(Component.literal("Language sent by the prefix. 'same' uses Target Language. Use Spanish here while reading Spanish chat in English."))
                .setSaveConsumer { cfg.outgoingTargetLanguage = if (it.equals("same", ignoreCase = true)) "" else it.trim().lowercase() }
                .build()
        )

        // The slider limits the value to 1 through 20, so the config can never receive zero or a
        // negative minimum from this screen.
        general.addEntry(
            entry.startIntSlider(Component.literal("Min Message Length"), cfg.minMessageLength, 1, 20)
                .setDefaultValue(4)
                .setTooltip(Component.literal("Skip messages shorter than this — avoids translating 'lol', 'ok', etc."))
                .setSaveConsumer { cfg.minMessageLength = it }
                .build()
        )

        general.addEntry(
            entry.startBooleanToggle(Component.literal("Skip Same Language"), cfg.skipSameLanguage)
                .setDefaultValue(true)
                .setTooltip(Component.literal("Don't display a translation when the API detects the message is already in your target language."))
                .setSaveConsumer { cfg.skipSameLanguage = it }
                .build()
        )

        general.addEntry(
            entry.startBooleanToggle(Component.literal("Skip Non-language Messages"), cfg.useHeuristicPrefilter)
                .setDefaultValue(true)
                .setTooltip(Component.literal("Skip emoji-only, number-only, and punctuation-only messages. Text in any language is still translated."))
                .setSaveConsumer { cfg.useHeuristicPrefilter = it }
                .build()
        )

        // ── Provider ──────────────────────────────────────────────────────────

        val provider = builder.getOrCreateCategory(Component.literal("§eProvider"))

        // Cloth Config hands the name provider a plain Enum, hence the cast. The when is used as
        // an expression and must be exhaustive, so adding a ProviderType constant will not compile
        // until a label is added here.
        provider.addEntry(
            entry.startEnumSelector(
                Component.literal("Translation Provider"),
                ParleyConfig.ProviderType::class.java,
                cfg.provider
            )
                .setDefaultValue(ParleyConfig.ProviderType.GOOGLE)
                .setEnumNameProvider { p ->
                    when (p as ParleyConfig.ProviderType) {
                        ParleyConfig.ProviderType.GOOGLE          -> Component.literal("§aGoogle Translate §7(no key)")
                        ParleyConfig.ProviderType.DEEPL           -> Component.literal("§bDeepL §7(API key)")
                        ParleyConfig.ProviderType.LIBRE_TRANSLATE -> Component.literal("§dLibreTranslate §7(self-host or public)")
                    }
                }
                .setTooltip(Component.literal("Google: compatibility endpoint without a key, official Cloud API with one.\nDeepL: high quality, free tier (500k chars/month).\nLibreTranslate: open source, self-host or use a public instance."))
                .setSaveConsumer { cfg.provider = it }
                .build()
        )

        provider.addEntry(
            entry.startStrField(Component.literal("LibreTranslate URL"), cfg.libreTranslateUrl)
                .setDefaultValue("https://libretranslate.com")
                .setTooltip(Component.literal("Public instances:\nhttps://translate.terraprint.co\nhttps://lt.vern.cc\nSelf-host: github.com/LibreTranslate/LibreTranslate"))
                .setSaveConsumer { cfg.libreTranslateUrl = it.trimEnd('/') }
                .build()
        )

        // Each API key field is trimmed before storing, so stray spaces from pasting do not end up
        // in the saved key; an empty default means no key.
        provider.addEntry(
            entry.startStrField(Component.literal("LibreTranslate API Key"), cfg.libreTranslateApiKey)
                .setDefaultValue("")
                .setTooltip(Component.literal("Leave blank for public instances that don't require a key."))
                .setSaveConsumer { cfg.libreTranslateApiKey = it.trim() }
                .build()
        )

        provider.addEntry(
            entry.startStrField(Component.literal("DeepL API Key"), cfg.deepLApiKey)
                .setDefaultValue("")
                .setTooltip(Component.literal("Get a free key at deepl.com/pro-api. Free keys end in ':fx'."))
                .setSaveConsumer { cfg.deepLApiKey = it.trim() }
                .build()
        )

        provider.addEntry(
            entry.startStrField(Component.literal("Google Translate API Key"), cfg.googleApiKey)
                .setDefaultValue("")
                .setTooltip(Component.literal("Optional. Uses the official Google Cloud Translate API when set. Leave blank to use the compatibility endpoint."))
                .setSaveConsumer { cfg.googleApiKey = it.trim() }
                .build()
        )

        // ── Display ───────────────────────────────────────────────────────────

        val display = builder.getOrCreateCategory(Component.literal("§dDisplay"))

        display.addEntry(
            entry.startEnumSelector(
                Component.literal("Indicator Style"),
                ParleyConfig.IndicatorStyle::class.java,
                cfg.indicatorStyle
            )
                .setDefaultValue(ParleyConfig.IndicatorStyle.GLOBE_EMOJI)
                .setEnumNameProvider { s ->
                    when (s as ParleyConfig.IndicatorStyle) {
                        // The labels are fixed previews that use JA and EN as sample codes; they
                        // show the badge shape, not the user's actual languages.
                        ParleyConfig.IndicatorStyle.GLOBE_EMOJI -> Component.literal("§b[\uD83C\uDF10 JA]")
                        ParleyConfig.IndicatorStyle.BRACKET     -> Component.literal("§b[JA→EN]")
                        ParleyConfig.IndicatorStyle.MINIMAL     -> Component.literal("§7(JA)")
                    }
                }
                .setTooltip(Component.literal("How the source-language badge is rendered before the translated line."))
                .setSaveConsumer { cfg.indicatorStyle = it }
                .build()
        )

        // This only toggles the flag; whether a score exists depends on the provider, as the
        // tooltip states.
        display.addEntry(
            entry.startBooleanToggle(Component.literal("Show Confidence Score"), cfg.showConfidence)
                .setDefaultValue(false)
                .setTooltip(Component.literal("Show language-detection confidence (e.g. 99%). LibreTranslate only."))
                .setSaveConsumer { cfg.showConfidence = it }
                .build()
        )

        // Both color fields are stored exactly as typed, with no trimming or check that the text
        // is a valid § code.
        display.addEntry(
            entry.startStrField(Component.literal("Translation Color"), cfg.translationColor)
                .setDefaultValue("§b")
                .setTooltip(Component.literal("Minecraft §-code for translated text. e.g. §b aqua, §e yellow, §f white."))
                .setSaveConsumer { cfg.translationColor = it }
                .build()
        )

        display.addEntry(
            entry.startStrField(Component.literal("Indicator Color"), cfg.indicatorColor)
                .setDefaultValue("§8")
                .setTooltip(Component.literal("Color for the [\uD83C\uDF10 XX] badge brackets."))
                .setSaveConsumer { cfg.indicatorColor = it }
                .build()
        )

        // ── Advanced ──────────────────────────────────────────────────────────

        val advanced = builder.getOrCreateCategory(Component.literal("§6Advanced"))

        // The slider bounds keep the cache between 50 and 500 entries and the timeout between 1000
        // and 15000 ms. No out-of-range value can be saved from here, though a hand-edited config
        // file is not constrained by these widgets.
        advanced.addEntry(
            entry.startIntSlider(Component.literal("Cache Size"), cfg.cacheSize, 50, 500)
                .setDefaultValue(200)
                .setTooltip(Component.literal("Max translations to remember. Larger = more RAM."))
                .setSaveConsumer { cfg.cacheSize = it }
                .build()
        )

        advanced.addEntry(
            entry.startIntSlider(Component.literal("Request Timeout (ms)"), cfg.requestTimeoutMs, 1000, 15000)
                .setDefaultValue(5000)
                .setTooltip(Component.literal("Abort an API request that takes longer than this."))
                .setSaveConsumer { cfg.requestTimeoutMs = it }
                .build()
        )

        // The range is 5 to 50 pending translations.
        advanced.addEntry(
            entry.startIntSlider(Component.literal("Max Queue Size"), cfg.maxQueueSize, 5, 50)
                .setDefaultValue(15)
                .setTooltip(Component.literal("Max concurrent pending translations. Excess are dropped silently."))
                .setSaveConsumer { cfg.maxQueueSize = it }
                .build()
        )

        // When this toggle is on, the whitelist entry below is described as unused; the disabled
        // list has no such condition in its tooltip.
        advanced.addEntry(
            entry.startBooleanToggle(Component.literal("Enabled on All Servers"), cfg.enabledOnAllServers)
                .setDefaultValue(true)
                .setTooltip(Component.literal("If off, only translate on servers in the whitelist below."))
                .setSaveConsumer { cfg.enabledOnAllServers = it }
                .build()
        )

        // The list returned by the widget is copied with toMutableList, so cfg owns a mutable list
        // of its own instead of holding the widget's list.
        advanced.addEntry(
            entry.startStrList(Component.literal("Disabled Servers"), cfg.disabledServers)
                .setDefaultValue(emptyList())
                .setTooltip(Component.literal("Server addresses where Parley is always OFF. Substring match."))
                .setSaveConsumer { cfg.disabledServers = it.toMutableList() }
                .build()
        )

        advanced.addEntry(
            entry.startStrList(Component.literal("Enabled Servers (Whitelist)"), cfg.enabledServers)
                .setDefaultValue(emptyList())
                .setTooltip(Component.literal("Used only when 'Enabled on All Servers' is OFF."))
                .setSaveConsumer { cfg.enabledServers = it.toMutableList() }
                .build()
        )

        // The categories appear in the order they were created above: General, Provider, Display
        // and Advanced.
        return builder.build()
    }
}
