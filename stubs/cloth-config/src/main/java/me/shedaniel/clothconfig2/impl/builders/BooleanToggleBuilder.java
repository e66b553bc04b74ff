// Stand-in for Cloth Config's BooleanToggleBuilder: shown and parsed through the yes/no text.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Function;
import net.minecraft.network.chat.Component;

public final class BooleanToggleBuilder extends FieldBuilder<Boolean, BooleanToggleBuilder> {
    private Function<Boolean, Component> yesNo = on -> Component.literal(on ? "Yes" : "No");

    public BooleanToggleBuilder(Component label, boolean value) { super(label, value); }

    public BooleanToggleBuilder setYesNoTextSupplier(Function<Boolean, Component> yesNo) {
        this.yesNo = yesNo;
        return this;
    }

    @Override
    protected String show(Boolean value) { return plain(yesNo.apply(value)); }

    /**
     * Cloth Config toggles by clicking, while this stub parses typed Yes/No text in any case.
     */
    @Override
    protected Boolean parse(String text) {
        if (text.trim().equalsIgnoreCase(show(true))) return true;
        if (text.trim().equalsIgnoreCase(show(false))) return false;
        throw new IllegalArgumentException(text + " is neither " + show(true) + " nor " + show(false));
    }
}
