// Stand-in for Cloth Config's DropdownMenuBuilder over strings: with suggestion mode off, only a selection is valid.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

/**
 * Fixed to strings here, while Cloth Config's DropdownMenuBuilder is generic over its value type.
 */
public final class DropdownMenuBuilder extends FieldBuilder<String, DropdownMenuBuilder> {
    private final List<String> selections = new ArrayList<>();
    private boolean suggestionMode = true;

    public DropdownMenuBuilder(Component label, String value) { super(label, value); }

    public DropdownMenuBuilder setSelections(Iterable<String> selections) {
        selections.forEach(this.selections::add);
        return this;
    }

    public DropdownMenuBuilder setSuggestionMode(boolean suggestionMode) {
        this.suggestionMode = suggestionMode;
        return this;
    }

    @Override
    protected String show(String value) { return value; }

    @Override
    protected String parse(String text) {
        if (!suggestionMode && selections.stream().noneMatch(text.trim()::equalsIgnoreCase)) {
            throw new IllegalArgumentException(text + " is not among the selections");
        }
        return text;
    }
}
