// Stand-in for the Minecraft client: loads the mods, runs the client thread (queued work, then
// END_CLIENT_TICK every 50 ms) and plays the game's part from its input lines (see the README).
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.terraformersmc.modmenu.api.ModMenuApi;
import java.io.BufferedReader;
import java.nio.file.Path;
import java.time.Instant;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;

public class Minecraft {
    private static final long IDLE_QUIT_MS = 1500;
    private static final long MAX_WIND_DOWN_MS = 5000;
    private static Minecraft instance;
    public final Gui gui = new Gui();
    public final LocalPlayer player;
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    private final FabricLoader loader;
    private volatile long inputEndedAt;
    private ServerData currentServer;
    private Screen screen;

    public Minecraft(Path gameDir, String username) throws Exception {
        instance = this;
        player = new LocalPlayer(new GameProfile(username));
        loader = FabricLoader.load(gameDir);
        for (ClientModInitializer mod : loader.createEntrypoints(null, "client", ClientModInitializer.class)) {
            mod.onInitializeClient();
        }
        for (ClientCommandRegistrationCallback callback : ClientCommandRegistrationCallback.EVENT.listeners()) {
            // The registry access is always null here, where Fabric API hands registrations a real
            // CommandBuildContext, so a command argument that needs registries cannot be built.
            callback.register(dispatcher, null);
        }
    }

    public static Minecraft getInstance() { return instance; }

    public void execute(Runnable task) { tasks.add(task); }

    public ServerData getCurrentServer() { return currentServer; }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen == null) {
            System.out.println("[screen] closed");
            return;
        }
        // Every screen gets a fixed 854 by 480 size here, where Minecraft passes the window's
        // scaled size, so layouts are only ever laid out at this size.
        screen.init(854, 480);
        System.out.println("[screen] " + screen.getTitle().getString());
        for (AbstractWidget widget : screen.children()) System.out.println("[screen]   " + widget.describe());
    }

    /** Reads input on its own thread and runs the client thread until the input ends and work stops. */
    public void run(BufferedReader input) throws InterruptedException {
        Thread reader = new Thread(() -> readInput(input), "Input");
        reader.setDaemon(true);
        reader.start();
        long lastWork = System.currentTimeMillis();
        while (true) {
            Runnable task;
            while ((task = tasks.poll()) != null) {
                runSafely(task);
                lastWork = System.currentTimeMillis();
            }
            // A tick listener that throws is only printed here and the next tick still runs; in
            // Minecraft the exception escapes the tick and crashes the game.
            for (ClientTickEvents.EndTick tick : ClientTickEvents.END_CLIENT_TICK.listeners()) runSafely(() -> tick.onEndTick(this));
            long now = System.currentTimeMillis();
            if (inputEndedAt > 0 && (now - lastWork > IDLE_QUIT_MS || now - inputEndedAt > MAX_WIND_DOWN_MS)) return;
            Thread.sleep(50);
        }
    }

    private static void runSafely(Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void readInput(BufferedReader input) {
        try {
            for (String line; (line = input.readLine()) != null; ) {
                if (line.startsWith("!wait ")) {
                    Thread.sleep(Long.parseLong(line.substring(6).trim()));
                    continue;
                }
                String typed = line;
                FutureTask<Void> task = new FutureTask<>(() -> handle(typed), null);
                execute(task);
                task.get();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputEndedAt = System.currentTimeMillis();
    }

    private void handle(String line) {
        if (line.isBlank()) return;
        if (line.startsWith("/")) {
            try {
                // Every slash line goes to the client dispatcher, so a command that no mod
                // registered shows a syntax error here, where Fabric API would send it on to the
                // server.
                dispatcher.execute(line.substring(1), message -> gui.getChat().addClientSystemMessage(message));
            } catch (CommandSyntaxException e) {
                gui.getChat().addClientSystemMessage(Component.literal("§c" + e.getMessage()));
            }
            return;
        }
        if (!line.startsWith("!")) {
            if (ClientSendMessageEvents.ALLOW_CHAT.listeners().stream().allMatch(l -> l.allowSendChatMessage(line))) {
                player.connection.sendChat(line);
            }
            return;
        }
        String[] words = line.substring(1).split(" ", 2);
        String rest = words.length > 1 ? words[1].trim() : "";
        switch (words[0]) {
            case "chat" -> {
                String[] chat = rest.split(" ", 2);
                receiveChat(chat[0], chat.length > 1 ? chat[1] : "");
            }
            case "system" -> {
                Component message = Component.literal(rest);
                if (ClientReceiveMessageEvents.ALLOW_GAME.listeners().stream().allMatch(l -> l.allowReceiveGameMessage(message, false))) {
                    gui.getChat().addClientSystemMessage(message);
                }
            }
            case "key" -> {
                KeyMapping key = KeyMapping.ALL.get(rest);
                if (key == null) System.out.println("[game] No key mapping " + rest);
                else key.click();
            }
            case "join" -> currentServer = new ServerData(rest);
            case "leave" -> currentServer = null;
            case "modmenu" -> openModSettings(rest);
            case "escape" -> { if (screen != null) screen.onClose(); }
            case "click" -> {
                AbstractWidget widget = widget(rest);
                if (widget instanceof Button button) button.onPress();
                else System.out.println("[game] No button " + rest);
            }
            case "set" -> {
                String[] field = rest.split("=", 2);
                AbstractWidget widget = widget(field[0].trim());
                if (widget instanceof EditBox box && field.length == 2) box.setValue(field[1].trim());
                else System.out.println("[game] No field " + field[0].trim());
            }
            default -> System.out.println("[game] Unknown input " + line);
        }
    }

    private void receiveChat(String name, String text) {
        ChatType.Bound params = new ChatType.Bound(Component.literal(name));
        Component message = params.decorate(Component.literal(text));
        PlayerChatMessage signed = new PlayerChatMessage(text);
        GameProfile sender = new GameProfile(name);
        if (ClientReceiveMessageEvents.ALLOW_CHAT.listeners().stream()
                .allMatch(l -> l.allowReceiveChatMessage(message, signed, sender, params, Instant.now()))) {
            gui.getChat().addClientSystemMessage(message);
        }
    }

    /** Opens a mod's settings from the mod list, as Mod Menu does through its "modmenu" entrypoint. */
    private void openModSettings(String modId) {
        Screen modList = new Screen(Component.literal("Mods")) {};
        setScreen(modList);
        try {
            for (ModMenuApi api : loader.createEntrypoints(modId, "modmenu", ModMenuApi.class)) {
                setScreen(api.getModConfigScreenFactory().create(modList));
            }
        } catch (ReflectiveOperationException | LinkageError e) {
            System.out.println("[game] Could not open the settings of " + modId + ": " + e);
        }
    }

    private AbstractWidget widget(String label) {
        if (screen == null) return null;
        for (AbstractWidget widget : screen.children()) {
            if (widget.getMessage().getString().replaceAll("§.", "").equals(label)) return widget;
        }
        return null;
    }
}
