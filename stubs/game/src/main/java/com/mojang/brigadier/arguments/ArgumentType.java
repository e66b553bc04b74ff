// Stand-in for Brigadier's ArgumentType.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
    /** Reads an argument from the start of the input: the text it takes, or null when none fits. */
    String read(String input);
}
