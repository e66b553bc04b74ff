// Stand-in for Minecraft's Style (the stand-in game shows no styles).
package net.minecraft.network.chat;

public final class Style {
    public static final Style EMPTY = new Style();
}
