// Stand-in for Cloth Config's FieldBuilder: the settings every entry builder shares.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Consumer;
import java.util.function.Function;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.network.chat.Component;

public abstract class FieldBuilder<T, SELF extends FieldBuilder<T, SELF>> {
    private final Component label;
    private final T value;
    private Consumer<T> saveConsumer = value -> {};

    protected FieldBuilder(Component label, T value) {
        this.label = label;
        this.value = value;
    }

    /** The stand-in has no reset button, so the default is not kept. */
    public SELF setDefaultValue(T defaultValue) { return self(); }

    /** The stand-in shows no tooltips. */
    public SELF setTooltip(Component... tooltip) { return self(); }

    public SELF setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return self();
    }

    public AbstractConfigListEntry<T> build() { return new AbstractConfigListEntry<>(label, show(value), this::parse, saveConsumer); }

    protected abstract String show(T value);

    /** The value a field's text stands for; IllegalArgumentException when none. */
    protected abstract T parse(String text);

    @SuppressWarnings("unchecked")
    private SELF self() { return (SELF) this; }

    protected static String plain(Component text) { return text.getString().replaceAll("§.", ""); }

    /** A field shown and parsed by two functions: text, number and list fields. */
    public static final class Simple<T> extends FieldBuilder<T, Simple<T>> {
        private final Function<T, String> show;
        private final Function<String, T> parse;

        public Simple(Component label, T value, Function<T, String> show, Function<String, T> parse) {
            super(label, value);
            this.show = show;
            this.parse = parse;
        }

        @Override
        protected String show(T value) { return show.apply(value); }

        @Override
        protected T parse(String text) { return parse.apply(text); }
    }
}
