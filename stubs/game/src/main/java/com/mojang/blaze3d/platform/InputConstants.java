// Stand-in for Minecraft's InputConstants: only the key type and the unbound key Parley names.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final Key UNKNOWN = new Key(-1);

    public enum Type { KEYSYM }

    public static final class Key {
        private final int value;

        Key(int value) { this.value = value; }

        public int getValue() { return value; }
    }
}
