// Stand-in for Cloth Config's ConfigEntryBuilder: how each kind of field shows and parses its value.
package me.shedaniel.clothconfig2.api;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import me.shedaniel.clothconfig2.impl.builders.BooleanToggleBuilder;
import me.shedaniel.clothconfig2.impl.builders.DropdownMenuBuilder;
import me.shedaniel.clothconfig2.impl.builders.EnumSelectorBuilder;
import me.shedaniel.clothconfig2.impl.builders.FieldBuilder;
import net.minecraft.network.chat.Component;

public final class ConfigEntryBuilder {
    public BooleanToggleBuilder startBooleanToggle(Component label, boolean value) { return new BooleanToggleBuilder(label, value); }

    public DropdownMenuBuilder startStringDropdownMenu(Component label, String value) { return new DropdownMenuBuilder(label, value); }

    public <T extends Enum<?>> EnumSelectorBuilder<T> startEnumSelector(Component label, Class<T> type, T value) {
        return new EnumSelectorBuilder<>(label, type, value);
    }

    public FieldBuilder.Simple<String> startStrField(Component label, String value) {
        return new FieldBuilder.Simple<>(label, value, Function.identity(), Function.identity());
    }

    /**
     * Cloth Config draws a slider held within its bounds. This stub parses typed text instead, and
     * a non-number or out-of-range value throws IllegalArgumentException.
     */
    public FieldBuilder.Simple<Integer> startIntSlider(Component label, int value, int min, int max) {
        return new FieldBuilder.Simple<>(label, value, String::valueOf, text -> {
            int parsed = Integer.parseInt(text.trim());
            if (parsed < min || parsed > max) throw new IllegalArgumentException(parsed + " is not within " + min + ".." + max);
            return parsed;
        });
    }

    public FieldBuilder.Simple<List<String>> startStrList(Component label, List<String> value) {
        return new FieldBuilder.Simple<>(label, value, list -> String.join(", ", list),
            text -> Arrays.stream(text.split(",")).map(String::trim).filter(s -> !s.isEmpty()).toList());
    }
}
