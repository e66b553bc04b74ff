// Stand-in for Brigadier's StringArgumentType: word() takes one word, greedyString() the rest of the line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) { this.greedy = greedy; }

    public static StringArgumentType word() { return new StringArgumentType(false); }

    public static StringArgumentType greedyString() { return new StringArgumentType(true); }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String read(String input) {
        // Words here may hold any character, while Brigadier's word() allows only letters, digits
        // and _-.+
        int end = greedy ? input.length() : input.indexOf(' ');
        String taken = end < 0 ? input : input.substring(0, end);
        return taken.isEmpty() ? null : taken;
    }
}
