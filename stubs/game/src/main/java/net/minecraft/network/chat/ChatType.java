// Stand-in for Minecraft's ChatType: the bound chat type decorates content as "<sender> content".
package net.minecraft.network.chat;

public final class ChatType {
    public record Bound(Component name) {
        public Component decorate(Component content) {
            return Component.literal("<" + name.getString() + "> ").append(content);
        }
    }
}
