// Stand-in for Minecraft's KeyMapping: counts presses until they are consumed.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KeyMapping {
    /** Registered mappings by name, the ones the player can press. */
    public static final Map<String, KeyMapping> ALL = new ConcurrentHashMap<>();
    private final String name;
    private int clicks;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) { this.name = name; }

    public String getName() { return name; }

    public void click() { clicks++; }

    public boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    public enum Category { MISC }
}
