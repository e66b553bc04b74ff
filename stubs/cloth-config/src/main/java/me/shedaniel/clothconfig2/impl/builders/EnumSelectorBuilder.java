// Stand-in for Cloth Config's EnumSelectorBuilder: shown through the name provider, parsed by name.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Function;
import net.minecraft.network.chat.Component;

public final class EnumSelectorBuilder<T extends Enum<?>> extends FieldBuilder<T, EnumSelectorBuilder<T>> {
    private final Class<T> type;
    private Function<Enum, Component> nameProvider = value -> Component.literal(value.name());

    public EnumSelectorBuilder(Component label, Class<T> type, T value) {
        super(label, value);
        this.type = type;
    }

    public EnumSelectorBuilder<T> setEnumNameProvider(Function<Enum, Component> nameProvider) {
        this.nameProvider = nameProvider;
        return this;
    }

    @Override
    protected String show(T value) { return plain(nameProvider.apply(value)); }

    /** The constant's name or the name the provider shows for it, in any case. */
    @Override
    protected T parse(String text) {
        for (T constant : type.getEnumConstants()) {
            if (constant.name().equalsIgnoreCase(text.trim()) || show(constant).equalsIgnoreCase(text.trim())) return constant;
        }
        throw new IllegalArgumentException(text + " is no " + type.getSimpleName());
    }
}
