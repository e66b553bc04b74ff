/*
 * Builds the client-side /parley command tree and turns each subcommand into reads and writes of
 * the shared ParleyConfig.instance, calls into TranslationManager, PlayerTranslateMemory and
 * Languages, and feedback lines shown in chat. Every branch that changes a setting writes the
 * field first and then calls ParleyConfig.save(). The branches that change the reading language,
 * the outgoing language or the provider also clear the translation cache before they report. The
 * translation branches check TranslationManager.configurationProblem() before handing text to
 * forceTranslate, whose callbacks carry the outcome. Private helpers hold the shared logic for
 * per-server state, message-type flags, language listings and cleaning translated text before it
 * goes out as chat.
 */
package dorlaren.parley.command

import com.mojang.brigadier.arguments.StringArgumentType
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback
import net.fabricmc.fabric.api.client.command.v2.ClientCommands
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource
import net.minecraft.client.Minecraft
import net.minecraft.network.chat.Component
import dorlaren.parley.chat.PlayerTranslateMemory
import dorlaren.parley.config.ParleyConfig
import dorlaren.parley.translation.Languages
import dorlaren.parley.translation.TranslationManager

/**
 * Stateless holder for the command definition. All persistent state lives in ParleyConfig.instance
 * and PlayerTranslateMemory, so the handlers read the current values on every run instead of
 * caching them.
 */
object ParleyCommand {
    /**
     * Upper bound, counted in code points, that chatSafeMessage applies to translated text before
     * it is sent as chat. The trailing ellipsis counts toward the bound.
     */
    private const val MAX_CHAT_CODE_POINTS = 256

    /**
     * Only subscribes to the client command registration event. The tree under the single root
     * literal parley is built inside the callback each time the event fires, not when register()
     * itself is called.
     */
    fun register() {
        ClientCommandRegistrationCallback.EVENT.register { dispatcher, _ ->
            dispatcher.register(
                ClientCommands.literal("parley")

                    // /parley — quick status
                    .executes { ctx ->
                        val cfg    = ParleyConfig.instance
                        // The § codes are legacy chat colour codes, so a for green and c for red
                        // make the state readable at a glance. The same scheme runs through every
                        // feedback line below.
                        val status = if (cfg.enabled) "§aenabled" else "§cdisabled"
                        // The Send field falls back to the reading language when
                        // outgoingTargetLanguage is blank, and Prefix shows off when it is blank.
                        // For example, with target de and no outgoing language set, it reads Read:
                        // de | Send: de.
                        ctx.source.sendFeedback(Component.literal(
                            "§b[Parley]§r $status §8| §7Provider: ${cfg.provider.name}" +
                            " | Read: ${cfg.targetLanguage}" +
                            " | Send: ${cfg.outgoingTargetLanguage.ifBlank { cfg.targetLanguage }}" +
                            " | System: ${if (cfg.translateSystemMessages) "on" else "off"}" +
                            " | Prefix: ${cfg.outgoingTranslatePrefix.ifBlank { "off" }}" +
                            " | Cache: ${TranslationManager.cache.size}/${cfg.cacheSize}"
                        ))
                        // Brigadier handlers return an int command result. This file returns 1
                        // after a handled request and 0 when input is rejected or cannot be acted
                        // on.
                        1
                    }

                    // /parley toggle
                    .then(ClientCommands.literal("toggle")
                        .executes { ctx ->
                            val cfg = ParleyConfig.instance
                            // Flips the master switch in the shared config. The value is saved
                            // before the feedback, so the new state outlives a restart even if
                            // nothing else changes.
                            cfg.enabled = !cfg.enabled
                            ParleyConfig.save()
                            val msg = if (cfg.enabled)
                                "§a[Parley] Translation enabled."
                            else
                                "§c[Parley] Translation disabled."
                            ctx.source.sendFeedback(Component.literal(msg))
                            1
                        }
                    )

                    .then(ClientCommands.literal("system")
                        .executes { ctx -> toggleMessageType(ctx.source, systemMessages = true) }
                        .then(ClientCommands.literal("on")
                            .executes { ctx -> setMessageType(ctx.source, systemMessages = true, enabled = true) }
                        )
                        .then(ClientCommands.literal("off")
                            .executes { ctx -> setMessageType(ctx.source, systemMessages = true, enabled = false) }
                        )
                        .then(ClientCommands.literal("status")
                            .executes { ctx ->
                                sendMessageTypeStatus(ctx.source, systemMessages = true)
                                // sendMessageTypeStatus returns nothing, so the result code is
                                // supplied here. The toggle, on and off branches return whatever
                                // setMessageType gives back.
                                1
                            }
                        )
                    )

                    .then(ClientCommands.literal("players")
                        .executes { ctx -> toggleMessageType(ctx.source, systemMessages = false) }
                        .then(ClientCommands.literal("on")
                            .executes { ctx -> setMessageType(ctx.source, systemMessages = false, enabled = true) }
                        )
                        .then(ClientCommands.literal("off")
                            .executes { ctx -> setMessageType(ctx.source, systemMessages = false, enabled = false) }
                        )
                        .then(ClientCommands.literal("status")
                            .executes { ctx ->
                                sendMessageTypeStatus(ctx.source, systemMessages = false)
                                // Mirrors the system branch with systemMessages = false, which
                                // routes every read and write to translatePlayerChat instead of
                                // translateSystemMessages.
                                1
                            }
                        )
                    )

                    // /parley prefix [text|off]
                    .then(ClientCommands.literal("prefix")
                        .executes { ctx ->
                            val prefix = ParleyConfig.instance.outgoingTranslatePrefix.ifBlank { "off" }
                            // Only reports the stored prefix, showing off when it is blank.
                            // Nothing is saved on this path.
                            ctx.source.sendFeedback(Component.literal(
                                "§b[Parley]§r Outgoing translation prefix: §e$prefix§b."
                            ))
                            1
                        }
                        .then(ClientCommands.literal("off")
                            .executes { ctx ->
                                ParleyConfig.instance.outgoingTranslatePrefix = ""
                                ParleyConfig.save()
                                ctx.source.sendFeedback(Component.literal(
                                    "§b[Parley]§r Outgoing translation prefix disabled."
                                ))
                                1
                            }
                        )
                        .then(ClientCommands.argument("value", StringArgumentType.greedyString())
                            .executes { ctx ->
                                val requested = StringArgumentType.getString(ctx, "value")
                                    .trim()
                                // greedyString keeps the rest of the input, spaces included, so
                                // the value is trimmed first. For example, "   " becomes empty and
                                // is refused. A value starting with / is refused too, and 0 is
                                // returned with nothing saved.
                                if (requested.isEmpty() || requested.startsWith("/")) {
                                    ctx.source.sendFeedback(Component.literal(
                                        "§c[Parley] Use a short non-command prefix, such as §e>§c or §e!!§c."
                                    ))
                                    return@executes 0
                                }

                                // The prefix is capped at MAX_PREFIX_LENGTH chars. The feedback
                                // repeats the same take so the user sees exactly what was stored.
                                ParleyConfig.instance.outgoingTranslatePrefix = requested.take(ParleyConfig.MAX_PREFIX_LENGTH)
                                ParleyConfig.save()
                                ctx.source.sendFeedback(Component.literal(
                                    "§b[Parley]§r Outgoing translation prefix set to §e${requested.take(ParleyConfig.MAX_PREFIX_LENGTH)}§b."
                                ))
                                1
                            }
                        )
                    )

                    // /parley outgoing [code|same]
                    .then(ClientCommands.literal("outgoing")
                        .executes { ctx ->
                            val cfg = ParleyConfig.instance
                            // A blank outgoing language means outgoing text follows the reading
                            // language. The display spells that out, for example same as de,
                            // instead of showing an empty code.
                            val language = cfg.outgoingTargetLanguage.ifBlank {
                                "same as ${cfg.targetLanguage}"
                            }
                            ctx.source.sendFeedback(Component.literal(
                                "§b[Parley]§r Outgoing language: §e$language§b."
                            ))
                            1
                        }
                        .then(ClientCommands.literal("same")
                            .executes { ctx ->
                                ParleyConfig.instance.outgoingTargetLanguage = ""
                                ParleyConfig.save()
                                ctx.source.sendFeedback(Component.literal(
                                    "§b[Parley]§r Outgoing language now follows the reading language."
                                ))
                                1
                            }
                        )
                        .then(ClientCommands.argument("code", StringArgumentType.word())
                            .executes { ctx ->
                                val requested = StringArgumentType.getString(ctx, "code")
                                // canonicalCode maps the user's input to a stored code, or returns
                                // null when it is unknown. Only the canonical form is written to
                                // the config, and the feedback shows it in upper case.
                                val code = Languages.canonicalCode(requested)
                                if (code == null) {
                                    ctx.source.sendFeedback(Component.literal(
                                        "§c[Parley] Unknown language §e$requested§c. Use §f/parley languages <filter>§c."
                                    ))
                                    return@executes 0
                                }

                                ParleyConfig.instance.outgoingTargetLanguage = code
                                ParleyConfig.save()
                                // Clearing the cache here matches the lang and provider branches:
                                // each setting that feeds into translation output drops the cached
                                // results after it is saved.
                                TranslationManager.clearCache()
                                ctx.source.sendFeedback(Component.literal(
                                    "§b[Parley]§r Outgoing language set to §e${code.uppercase()}§b."
                                ))
                                1
                            }
                        )
                    )

                    // /parley server [on|off]
                    .then(ClientCommands.literal("server")
                        .executes { ctx ->
                            sendCurrentServerStatus(ctx.source)
                            // Like the other status branches, this one only reads state. The on
                            // and off children delegate to setCurrentServerEnabled, which returns
                            // 0 when no server is joined.
                            1
                        }
                        .then(ClientCommands.literal("on")
                            .executes { ctx -> setCurrentServerEnabled(ctx.source, true) }
                        )
                        .then(ClientCommands.literal("off")
                            .executes { ctx -> setCurrentServerEnabled(ctx.source, false) }
                        )
                    )

                    // /parley lang <code>
                    .then(ClientCommands.literal("lang")
                        .then(ClientCommands.argument("code", StringArgumentType.word())
                            .executes { ctx ->
                                val requested = StringArgumentType.getString(ctx, "code")
                                // Uses the same lookup and unknown-code path as the outgoing
                                // branch. This branch also clears the cache and says so in its
                                // feedback.
                                val code = Languages.canonicalCode(requested)
                                if (code == null) {
                                    ctx.source.sendFeedback(Component.literal(
                                        "§c[Parley] Unknown language §e$requested§c. Use §f/parley languages <filter>§c to find a code."
                                    ))
                                    return@executes 0
                                }
                                ParleyConfig.instance.targetLanguage = code
                                ParleyConfig.save()
                                TranslationManager.clearCache()
                                ctx.source.sendFeedback(Component.literal(
                                    "§b[Parley] Target language set to §e${code.uppercase()}§b. Cache cleared."
                                ))
                                1
                            }
                        )
                    )

                    // /parley provider <google|deepl|libre>
                    .then(ClientCommands.literal("provider")
                        .then(ClientCommands.argument("name", StringArgumentType.word())
                            .executes { ctx ->
                                val name = StringArgumentType.getString(ctx, "name")
                                    .trim().uppercase()
                                // The input is trimmed and upper-cased first, so google, Google
                                // and GOOGLE all match, and GoogleTranslate and LibreTranslate are
                                // accepted as aliases. Any other name reports an error and leaves
                                // the provider unchanged.
                                val type = when (name) {
                                    "GOOGLE", "GOOGLETRANSLATE" -> ParleyConfig.ProviderType.GOOGLE
                                    "DEEPL" -> ParleyConfig.ProviderType.DEEPL
                                    "LIBRE", "LIBRETRANSLATE" -> ParleyConfig.ProviderType.LIBRE_TRANSLATE
                                    else -> {
                                        ctx.source.sendFeedback(Component.literal(
                                            "§c[Parley] Unknown provider §e$name§c. Use: google, deepl, libre"
                                        ))
                                        // return@executes leaves the whole command lambda from
                                        // inside the when branch, so an unknown name never reaches
                                        // the save or clearCache calls below.
                                        return@executes 0
                                    }
                                }
                                ParleyConfig.instance.provider = type
                                ParleyConfig.save()
                                TranslationManager.clearCache()
                                ctx.source.sendFeedback(Component.literal(
                                    "§b[Parley] Provider set to §e${type.name}§b."
                                ))
                                1
                            }
                        )
                    )

                    // /parley player <name>
                    .then(ClientCommands.literal("player")
                        .then(ClientCommands.argument("name", StringArgumentType.word())
                            .executes { ctx ->
                                val name    = StringArgumentType.getString(ctx, "name")
                                // cycle advances the stored override for this name. It is read
                                // back with getOverride afterwards, so the message describes the
                                // state that results from this call, not the one before it.
                                PlayerTranslateMemory.cycle(name)
                                val override = PlayerTranslateMemory.getOverride(name)
                                // The when has no else branch, so it must cover every
                                // PlayerOverride value for the msg assignment to compile. These
                                // three branches are the ones it handles.
                                val msg = when (override) {
                                    PlayerTranslateMemory.PlayerOverride.ALWAYS ->
                                        "§b[Parley] Always translating §e$name§b."
                                    PlayerTranslateMemory.PlayerOverride.NEVER ->
                                        "§b[Parley] Ignoring translations from §e$name§b."
                                    PlayerTranslateMemory.PlayerOverride.DEFAULT ->
                                        "§b[Parley] Reset translation for §e$name§b."
                                }
                                ctx.source.sendFeedback(Component.literal(msg))
                                1
                            }
                        )
                    )

                    // /parley cache clear
                    .then(ClientCommands.literal("cache")
                        .then(ClientCommands.literal("clear")
                            .executes { ctx ->
                                TranslationManager.clearCache()
                                // Unlike the settings branches, this one only empties
                                // TranslationManager's cache and saves nothing to the config.
                                ctx.source.sendFeedback(Component.literal(
                                    "§7[Parley] Cache cleared."
                                ))
                                1
                            }
                        )
                    )

                    // /parley languages [filter]
                    .then(ClientCommands.literal("languages")
                        .executes { ctx ->
                            sendLanguageList(ctx.source, "")
                            // An empty filter is passed through to sendLanguageList, which picks
                            // the header with the full count and the usage hint when the filter is
                            // blank.
                            1
                        }
                        .then(ClientCommands.argument("filter", StringArgumentType.greedyString())
                            .executes { ctx ->
                                val filter = StringArgumentType.getString(ctx, "filter")
                                // greedyString lets the filter contain spaces, which matters when
                                // searching by a language's name rather than its code.
                                sendLanguageList(ctx.source, filter)
                                1
                            }
                        )
                    )

                    // /parley test — translates a sample phrase with the configured provider
                    .then(ClientCommands.literal("test")
                        .executes { ctx ->
                            val cfg = ParleyConfig.instance
                            // configurationProblem returns a message describing why translation
                            // cannot run, or null when it can. Any problem is shown in red and
                            // ends the command with 0 before any request is made.
                            val problem = TranslationManager.configurationProblem()
                            if (problem != null) {
                                ctx.source.sendFeedback(Component.literal("§c[Parley] $problem"))
                                return@executes 0
                            }
                            ctx.source.sendFeedback(Component.literal(
                                "§7[Parley] Testing ${cfg.provider.name} → ${cfg.targetLanguage.uppercase()}…"
                            ))
                            // The command returns 1 once the request is handed to forceTranslate.
                            // Whether the provider worked is reported only through onResult or
                            // onFailure.
                            TranslationManager.forceTranslate(
                                "Hello, world!",
                                onResult = { result -> ctx.source.sendFeedback(Component.literal(
                                    "§a[Parley] Provider OK §8— §r\"Hello, world!\" §8→§r ${result.translatedText}"
                                )) },
                                onFailure = { ctx.source.sendFeedback(Component.literal(
                                    "§c[Parley] Provider FAILED. Check network, provider, and API key settings."
                                )) }
                            )
                            // This 1 means only that the test was started. A provider failure
                            // still shows up later through the onFailure message.
                            1
                        }
                    )

                    // /parley translate <text>
                    .then(ClientCommands.literal("translate")
                        .then(ClientCommands.argument("text", StringArgumentType.greedyString())
                            .executes { ctx ->
                                val text = StringArgumentType.getString(ctx, "text")
                                // Runs the same configuration check as test, before any text is
                                // handed to the provider.
                                val problem = TranslationManager.configurationProblem()
                                if (problem != null) {
                                    ctx.source.sendFeedback(Component.literal("§c[Parley] $problem"))
                                    return@executes 0
                                }
                                // The player is looked up inside onResult, at the moment the
                                // result arrives, not when the command runs. A null player is
                                // reported rather than sent to.
                                TranslationManager.forceTranslate(
                                    rawText = text,
                                    onResult = { result ->
                                        val player = Minecraft.getInstance().player
                                        if (player == null) {
                                            ctx.source.sendFeedback(Component.literal(
                                                "§c[Parley] Not in a world — cannot send chat."
                                            ))
                                        } else {
                                            // Provider output can hold formatting codes, control
                                            // characters or too much text. chatSafeMessage cleans
                                            // it, and an empty result is reported instead of sent
                                            // as a blank chat message.
                                            val message = chatSafeMessage(result.translatedText)
                                            if (message.isEmpty()) {
                                                ctx.source.sendFeedback(Component.literal(
                                                    "§c[Parley] Translation produced no sendable text."
                                                ))
                                            } else {
                                                player.connection.sendChat(message)
                                                ctx.source.sendFeedback(Component.literal(
                                                    "§a[Parley] Sent translated message."
                                                ))
                                            }
                                        }
                                    },
                                    onFailure = {
                                        ctx.source.sendFeedback(Component.literal(
                                            "§c[Parley] Translation failed. Check network or provider settings."
                                        ))
                                    }
                                )
                                // As with test, 1 means only that the request was started. The
                                // later feedback reports whether anything was sent.
                                1
                            }
                        )
                    )
            )
        }
    }

    /**
     * Sends one header line and then one line per group of up to three matches. The current
     * reading language is shown in bold green, and every other code in yellow.
     */
    private fun sendLanguageList(source: FabricClientCommandSource, filter: String) {
        val matches = Languages.search(filter)
        // Lower-cased for display comparison only. The match below also ignores case, so a stored
        // DE still highlights de.
        val current = ParleyConfig.instance.targetLanguage.lowercase()
        // An empty match list ends with a single red line and no header, so the header's count is
        // always at least 1.
        if (matches.isEmpty()) {
            source.sendFeedback(Component.literal("§c[Parley] No languages match \"$filter\"."))
            return
        }
        val header = if (filter.isBlank())
            "§b[Parley]§r §7Supported languages (${matches.size}) — use §f/parley lang <code>§7 to set:"
        else
            "§b[Parley]§r §7Languages matching \"§f$filter§7\" (${matches.size}):"
        source.sendFeedback(Component.literal(header))
        // Three entries per line.
        for (row in matches.chunked(3)) {
            // Each element is destructured into code and name, and entries on a row are joined
            // with a grey bar.
            val line = row.joinToString("   §8|§r   ") { (code, name) ->
                val codeFmt = if (code.equals(current, ignoreCase = true))
                    "§a§l${code}§r" else "§e$code§r"
                "$codeFmt §7- §f$name"
            }
            source.sendFeedback(Component.literal(line))
        }
    }

    /**
     * Turns provider output into text fit for sendChat: it strips legacy § codes, collapses
     * control characters to spaces, trims, and caps the length in code points.
     */
    private fun chatSafeMessage(text: String): String {
        // Removes § followed by any colour or style code (0-9, a-f, k-o, r), matching either case.
        // A § followed by any other character is left in place.
        val withoutLegacyFormatting = text.replace(Regex("(?i)§[0-9a-fk-or]"), "")
        // Each run of C0 control characters or DEL becomes a single space, so a line break between
        // two words leaves one space rather than none. Trimming then drops any spaces this leaves
        // at either end.
        val withoutControlCharacters = withoutLegacyFormatting
            .replace(Regex("[\\u0000-\\u001F\\u007F]+"), " ")
            .trim()
        // Counting code points rather than chars means a character stored as a surrogate pair
        // counts once toward the 256 limit.
        if (withoutControlCharacters.codePointCount(0, withoutControlCharacters.length) <= MAX_CHAT_CODE_POINTS) {
            return withoutControlCharacters
        }
        // Keeps 255 code points so that the appended ellipsis brings the total to 256. For
        // example, 300 code points become the first 255, with trailing spaces trimmed, plus ….
        // offsetByCodePoints never splits a surrogate pair.
        val end = withoutControlCharacters.offsetByCodePoints(0, MAX_CHAT_CODE_POINTS - 1)
        return withoutControlCharacters.substring(0, end).trimEnd() + "…"
    }

    /**
     * Reports how the current server resolves against the config, or sends an error when no server
     * address is available.
     */
    private fun sendCurrentServerStatus(source: FabricClientCommandSource) {
        val server = currentServerAddress() ?: run {
            source.sendFeedback(Component.literal("§c[Parley] Join a multiplayer server first."))
            return
        }
        val cfg = ParleyConfig.instance
        // Order sets precedence: an entry in disabledServers beats enabledOnAllServers, which
        // beats enabledServers. For example, a listed disabled server shows disabled even while
        // enabledOnAllServers is true. Any server in neither list, with the global flag off, shows
        // disabled.
        val state = when {
            server in cfg.disabledServers  -> "§cdisabled"
            cfg.enabledOnAllServers        -> "§aenabled"
            server in cfg.enabledServers   -> "§aenabled"
            else                           -> "§cdisabled"
        }
        source.sendFeedback(Component.literal(
            "§b[Parley]§r $server: $state§r. Use §f/parley server on|off§r to change it."
        ))
    }

    /**
     * Records a per-server choice for the current address and returns 0 when there is none, so the
     * on and off branches can return its result directly.
     */
    private fun setCurrentServerEnabled(source: FabricClientCommandSource, enabled: Boolean): Int {
        val server = currentServerAddress() ?: run {
            source.sendFeedback(Component.literal("§c[Parley] Join a multiplayer server first."))
            return 0
        }
        val cfg = ParleyConfig.instance
        // The address is removed from both lists, ignoring case, before being added to one of
        // them. Repeated on or off commands therefore never pile up duplicates, and the address
        // never stays in both lists.
        cfg.disabledServers.removeAll { it.equals(server, ignoreCase = true) }
        cfg.enabledServers.removeAll { it.equals(server, ignoreCase = true) }
        if (enabled) cfg.enabledServers.add(server) else cfg.disabledServers.add(server)
        ParleyConfig.save()
        val state = if (enabled) "§aenabled" else "§cdisabled"
        source.sendFeedback(Component.literal("§b[Parley]§r $server is now $state§r."))
        return 1
    }

    /**
     * Returns null when there is no currentServer or its ip is blank. Otherwise it returns the
     * trimmed, lower-cased address, so status and on/off use one spelling for the same server.
     */
    private fun currentServerAddress(): String? =
        Minecraft.getInstance().currentServer?.ip
            ?.trim()
            ?.lowercase()
            ?.takeIf { it.isNotEmpty() }

    /**
     * Reads the current flag for the chosen message type and passes its negation to
     * setMessageType, so a toggle saves and reports exactly like an explicit on or off.
     */
    private fun toggleMessageType(source: FabricClientCommandSource, systemMessages: Boolean): Int {
        val cfg = ParleyConfig.instance
        val next = if (systemMessages) !cfg.translateSystemMessages else !cfg.translatePlayerChat
        return setMessageType(source, systemMessages, next)
    }

    /**
     * systemMessages chooses which config flag to write: true for translateSystemMessages, false
     * for translatePlayerChat. The flag is saved before the feedback, and the result is always 1.
     */
    private fun setMessageType(
        source: FabricClientCommandSource,
        systemMessages: Boolean,
        enabled: Boolean
    ): Int {
        val cfg = ParleyConfig.instance
        if (systemMessages) cfg.translateSystemMessages = enabled else cfg.translatePlayerChat = enabled
        ParleyConfig.save()
        val type = if (systemMessages) "System-message" else "Player-message"
        val state = if (enabled) "§aenabled" else "§cdisabled"
        source.sendFeedback(Component.literal("§b[Parley]§r $type translation $state§b."))
        return 1
    }

    /**
     * Read-only counterpart to setMessageType. It picks the same flag and label but never calls
     * save.
     */
    private fun sendMessageTypeStatus(source: FabricClientCommandSource, systemMessages: Boolean) {
        val cfg = ParleyConfig.instance
        val enabled = if (systemMessages) cfg.translateSystemMessages else cfg.translatePlayerChat
        val type = if (systemMessages) "System-message" else "Player-message"
        val state = if (enabled) "§aon" else "§coff"
        source.sendFeedback(Component.literal("§b[Parley]§r $type translation is $state§b."))
    }
}
