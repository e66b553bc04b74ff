package dorlaren.parley.config

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.components.StringWidget
import net.minecraft.client.gui.screens.ConfirmLinkScreen
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component

/**
 * Shown when Cloth Config is missing.
 *
 * Provides a clickable Modrinth link and a Back button.
 * No other widgets — the player still has full access via /parley commands.
 */
class ParleyFallbackScreen(private val parent: Screen) :
    Screen(Component.literal("Parley — Settings unavailable")) {

    /**
     * init() runs again whenever the window is resized, so every position here is computed from
     * the current width and height.
     */
    override fun init() {
        // Buttons are centred by offsetting half their width from cx. For example, a width of 854
        // gives cx 427, and the 300-wide link button then spans 277 to 577.
        val cx = width / 2

        // Title — centred at ¼ height
        addRenderableWidget(
            StringWidget(0, height / 4, width, 12, title, font)
        )

        // Body text
        addRenderableWidget(
            StringWidget(
                0, height / 4 + 24, width, 12,
                Component.literal("Install Cloth Config to use the Parley settings GUI."),
                font
            )
        )

        // This line sits 14 px below the previous one. Both widgets are 12 px high, so the two
        // lines have a 2 px gap.
        addRenderableWidget(
            StringWidget(
                0, height / 4 + 38, width, 12,
                Component.literal("All settings still work via /parley commands."),
                font
            )
        )

        // Modrinth link button (asks for confirmation before opening)
        addRenderableWidget(
            Button.builder(Component.literal("Open Modrinth: Cloth Config")) { _ ->
                ConfirmLinkScreen.confirmLinkNow(this, "https://modrinth.com/mod/cloth-config", true)
            }
                .pos(cx - 150, height / 2 + 20)
                .size(300, 20)
                .build()
        )

        // Back button
        addRenderableWidget(
            Button.builder(Component.literal("Back")) { _ ->
                Minecraft.getInstance().setScreen(parent)
            }
                .pos(cx - 100, height / 2 + 50)
                .size(200, 20)
                .build()
        )
    }

    // Escape returns to the parent screen, as the Back button does.
    override fun onClose() {
        Minecraft.getInstance().setScreen(parent)
    }
}
