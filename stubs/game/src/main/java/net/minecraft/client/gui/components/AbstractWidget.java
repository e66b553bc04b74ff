// Stand-in for Minecraft's AbstractWidget: a labelled widget on a screen.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    private final Component message;

    protected AbstractWidget(Component message) { this.message = message; }

    public Component getMessage() { return message; }

    /** How the stand-in game prints this widget. */
    public String describe() { return "[text] " + message.getString().replaceAll("§.", ""); }
}
