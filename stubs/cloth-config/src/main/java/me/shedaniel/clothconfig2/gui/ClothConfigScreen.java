// Stand-in for Cloth Config's settings screen: a field per entry, Cancel, and Save & Quit, which parses
// every field, saves nothing on any error, else calls each save consumer, then the saving runnable.
package me.shedaniel.clothconfig2.gui;

import java.util.ArrayList;
import java.util.List;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ClothConfigScreen extends Screen {
    private final Screen parent;
    private final List<ConfigCategory> categories;
    private final Runnable savingRunnable;
    private final List<EditBox> boxes = new ArrayList<>();
    private final List<AbstractConfigListEntry<?>> entries = new ArrayList<>();
    private String error;

    public ClothConfigScreen(Screen parent, Component title, List<ConfigCategory> categories, Runnable savingRunnable) {
        super(title);
        this.parent = parent;
        this.categories = categories;
        this.savingRunnable = savingRunnable;
    }

    /**
     * All categories share one screen and every field is a plain text box at 0,0, unlike Cloth
     * Config, which shows categories as tabs with a widget for each kind of field.
     */
    @Override
    protected void init() {
        boxes.clear();
        entries.clear();
        for (ConfigCategory category : categories) {
            addRenderableWidget(new StringWidget(0, 0, width, 12, category.getName(), font));
            for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                EditBox box = addRenderableWidget(new EditBox(font, 0, 0, 200, 20, entry.getLabel()));
                box.setValue(entry.getText());
                boxes.add(box);
                entries.add(entry);
            }
        }
        if (error != null) addRenderableWidget(new StringWidget(0, 0, width, 12, Component.literal("§c" + error), font));
        addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> Minecraft.getInstance().setScreen(parent)).build());
        addRenderableWidget(Button.builder(Component.literal("Save & Quit"), button -> save()).build());
    }

    private void save() {
        error = null;
        List<Runnable> saves = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            AbstractConfigListEntry<?> entry = entries.get(i);
            entry.setText(boxes.get(i).getValue());
            try {
                saves.add(entry.parseForSave());
            } catch (IllegalArgumentException e) {
                error = "Invalid " + entry.getLabel().getString() + ": " + e.getMessage();
            }
        }
        if (saves.size() < entries.size()) {
            Minecraft.getInstance().setScreen(this);
            return;
        }
        saves.forEach(Runnable::run);
        savingRunnable.run();
        Minecraft.getInstance().setScreen(parent);
    }
}
