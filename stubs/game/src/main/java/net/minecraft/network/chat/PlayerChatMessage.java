// Stand-in for Minecraft's PlayerChatMessage: the signed text of a player's message.
package net.minecraft.network.chat;

public record PlayerChatMessage(String signedContent) {
    public Component decoratedContent() { return Component.literal(signedContent); }
}
