// Stand-in for Minecraft's TranslatableContents: shows the fallback (or key) with each %s filled by an argument.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public final class TranslatableContents implements ComponentContents {
    private final String key;
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() { return key; }

    public String getFallback() { return fallback; }

    public Object[] getArgs() { return args; }

    @Override
    public String text() {
        String text = fallback != null ? fallback : key;
        for (Object arg : args) {
            int at = text.indexOf("%s");
            if (at < 0) break;
            String value = arg instanceof Component c ? c.getString() : String.valueOf(arg);
            text = text.substring(0, at) + value + text.substring(at + 2);
        }
        return text;
    }
}
