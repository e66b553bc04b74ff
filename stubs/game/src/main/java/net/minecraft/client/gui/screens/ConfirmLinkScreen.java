// Stand-in for Minecraft's ConfirmLinkScreen: asks before "opening" (printing) a link.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.network.chat.Component;

public class ConfirmLinkScreen extends Screen {
    private final Screen parent;
    private final String url;

    private ConfirmLinkScreen(Screen parent, String url) {
        super(Component.literal("Open this link?"));
        this.parent = parent;
        this.url = url;
    }

    /**
     * trusted is ignored here; when it is false, Minecraft adds a warning about untrusted links to
     * the prompt.
     */
    public static void confirmLinkNow(Screen parent, String url, boolean trusted) {
        Minecraft.getInstance().setScreen(new ConfirmLinkScreen(parent, url));
    }

    @Override
    protected void init() {
        addRenderableWidget(new StringWidget(0, 0, width, 12, Component.literal(url), font));
        addRenderableWidget(Button.builder(Component.literal("Open"), button -> {
            System.out.println("[browser] " + url);
            Minecraft.getInstance().setScreen(parent);
        }).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> Minecraft.getInstance().setScreen(parent)).build());
    }
}
