// Stand-in for Minecraft's chat HUD: prints each line it gets, formatting codes left out.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class ChatComponent {
    public void addClientSystemMessage(Component message) {
        System.out.println("[chat] " + message.getString().replaceAll("§.", ""));
    }
}
