// Stand-in for Minecraft's EditBox: a labelled text field.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";

    public EditBox(Font font, int x, int y, int width, int height, Component message) { super(message); }

    public String getValue() { return value; }

    /**
     * Nothing cuts the value here, while Minecraft's EditBox trims it to its maximum length, 32 by
     * default.
     */
    public void setValue(String value) { this.value = value; }

    @Override
    public String describe() { return "[field] " + getMessage().getString() + ": " + value; }
}
