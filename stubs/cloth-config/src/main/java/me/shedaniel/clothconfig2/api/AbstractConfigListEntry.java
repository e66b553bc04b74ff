// Stand-in for Cloth Config's AbstractConfigListEntry: one field's label, text, parser and save consumer.
package me.shedaniel.clothconfig2.api;

import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.network.chat.Component;

public class AbstractConfigListEntry<T> {
    private final Component label;
    private final Function<String, T> parser;
    private final Consumer<T> saveConsumer;
    private String text;

    public AbstractConfigListEntry(Component label, String text, Function<String, T> parser, Consumer<T> saveConsumer) {
        this.label = label;
        this.text = text;
        this.parser = parser;
        this.saveConsumer = saveConsumer;
    }

    public Component getLabel() { return label; }

    public String getText() { return text; }

    public void setText(String text) { this.text = text; }

    /** Parses the text now (IllegalArgumentException when it is no valid value); the runnable saves it. */
    public Runnable parseForSave() {
        T value = parser.apply(text);
        return () -> saveConsumer.accept(value);
    }
}
