/*
 * Client entry point: it loads the saved config and per-player memory, hooks translation of
 * incoming and outgoing chat, registers the command, and adds two keys that start unbound. After
 * every client tick, a listener drains the queued key presses. One key flips the enabled flag and
 * writes it back to the config. The other key empties the translation cache. Each action reports
 * its result in chat.
 */
package dorlaren.parley

import com.mojang.blaze3d.platform.InputConstants
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper
import net.minecraft.client.KeyMapping
import net.minecraft.network.chat.Component
import dorlaren.parley.chat.ChatTranslationHandler
import dorlaren.parley.chat.OutgoingTranslationHandler
import dorlaren.parley.chat.PlayerTranslateMemory
import dorlaren.parley.command.ParleyCommand
import dorlaren.parley.config.ParleyConfig
import dorlaren.parley.translation.TranslationManager

@Environment(EnvType.CLIENT)
class ParleyClient : ClientModInitializer {

    companion object {
        /**
         * Assigned in onInitializeClient; because it is lateinit, reading it before that throws.
         */
        lateinit var toggleKey: KeyMapping

        lateinit var clearCacheKey: KeyMapping
    }

    override fun onInitializeClient() {
        // Load config
        ParleyConfig.load()
        PlayerTranslateMemory.load()

        // Register chat translation event handlers
        ChatTranslationHandler.register()
        OutgoingTranslationHandler.register()

        // Register commands
        ParleyCommand.register()

        // Register keybindings: one category, two actions.
        toggleKey = KeyMappingHelper.registerKeyMapping(
            KeyMapping("key.parley.toggle", InputConstants.Type.KEYSYM, InputConstants.UNKNOWN.value, KeyMapping.Category.MISC)
        )
        // Both mappings use InputConstants.UNKNOWN, so the player must bind a key in the controls
        // menu before either action can fire.
        clearCacheKey = KeyMappingHelper.registerKeyMapping(
            KeyMapping("key.parley.clear_cache", InputConstants.Type.KEYSYM, InputConstants.UNKNOWN.value, KeyMapping.Category.MISC)
        )

        // The while loops handle every click queued since the last tick. Two quick presses of the
        // toggle key flip the flag twice and leave it where it started, saving after each flip.
        ClientTickEvents.END_CLIENT_TICK.register { client ->
            while (toggleKey.consumeClick()) {
                ParleyConfig.instance.enabled = !ParleyConfig.instance.enabled
                ParleyConfig.save()
                // The section-sign codes colour the status green when enabled and red when
                // disabled.
                val status = if (ParleyConfig.instance.enabled) "§aParley enabled" else "§cParley disabled"
                client.gui.chat.addClientSystemMessage(Component.literal("[Parley] $status"))
            }

            while (clearCacheKey.consumeClick()) {
                TranslationManager.clearCache()
                client.gui.chat.addClientSystemMessage(Component.literal("§7[Parley] Translation cache cleared."))
            }
        }
    }
}
