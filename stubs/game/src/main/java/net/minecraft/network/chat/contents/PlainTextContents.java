// Stand-in for Minecraft's PlainTextContents.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record PlainTextContents(String text) implements ComponentContents {
    /**
     * Minecraft reuses one shared instance for empty text.
     */
    public static PlainTextContents create(String text) { return new PlainTextContents(text); }
}
