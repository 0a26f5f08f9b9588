// Stand-in for the Fabric loader starting the Minecraft client: loads the mods from fabric.mod.json, fires the client's events and shows the chat on standard output.
package standin.fabric;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2535;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_634;
import net.minecraft.class_746;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Usage: FabricClientHost GAME_VERSION PLAYER_NAME. Joins 127.0.0.1 on the relay port (system
 * property sjdonation.relay.port, default 25580); then reads standard input: "/..." runs a client
 * command, "pause" draws the pause screen, "quit" leaves the server and ends.
 */
public final class FabricClientHost {
    private static final Gson GSON = new Gson();

    private final class_310 client = new class_310();
    private final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    private final List<String> mixins = new ArrayList<>();
    private class_634 handler;

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: FabricClientHost GAME_VERSION PLAYER_NAME");
            System.exit(2);
        }
        new FabricClientHost().run(args[0], args[1]);
        System.exit(0);
    }

    private void run(String version, String playerName) throws Exception {
        FabricLoader.getInstance().addMod("minecraft", version);
        client.field_1724 = new class_746(playerName, FabricClientHost::printChat);
        List<JsonObject> mods = readAll("fabric.mod.json");
        // As Fabric does, the mixin configs are read at launch, before any entrypoint runs.
        for (JsonObject mod : mods) {
            for (String config : strings(mod.get("mixins"))) {
                loadMixinConfig(config);
            }
        }
        for (JsonObject mod : mods) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            for (String entrypoint : entrypoints == null ? List.<String>of() : strings(entrypoints.get("client"))) {
                System.out.println("[host] client entrypoint " + entrypoint);
                ((ClientModInitializer) Class.forName(entrypoint).getDeclaredConstructor().newInstance()).onInitializeClient();
            }
        }
        // Command registration fires once here, before joining; the Fabric API fires it on each
        // join of a server.
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new net.minecraft.class_7157());
        int port = Integer.getInteger("sjdonation.relay.port", 25580);
        handler = new class_634(new class_2535(new InetSocketAddress("127.0.0.1", port)));
        System.out.println("[host] " + playerName + " joins 127.0.0.1:" + port + " on Minecraft " + version);
        // JOIN runs here on the thread that reads standard input, while Minecraft's client fires
        // it on its own client thread.
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, new net.fabricmc.fabric.api.networking.v1.PacketSender() {}, client);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            line = line.trim();
            if (line.startsWith("/")) {
                command(line.substring(1));
            } else if (line.equals("pause")) {
                pause();
            } else if (!line.isEmpty()) {
                System.out.println("[host] type /COMMAND, pause or quit");
            }
        }
        System.out.println("[host] " + playerName + " leaves");
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, client);
        client.field_1724 = null;
    }

    private static void printChat(class_2561 text) {
        class_2558 click = text.method_10866().method_10970();
        String line = text.method_10851().replaceAll("§.", "");
        System.out.println("[chat] " + line + (click == null ? "" : "  <click: " + click.method_10844() + ">"));
    }

    private void command(String line) {
        FabricClientCommandSource source = message -> client.field_1724.method_7353(message, false);
        try {
            // Commands run on the thread that reads standard input, not on the client thread that
            // Minecraft uses for them.
            dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            System.out.println("[host] " + e.getMessage());
        }
    }

    /** The mixin config's plugin names the mixins; without a plugin, the config's own lists do. */
    private void loadMixinConfig(String name) throws Exception {
        JsonObject config = readAll(name).get(0);
        String mixinPackage = config.get("package").getAsString();
        List<String> names = new ArrayList<>(strings(config.get("mixins")));
        names.addAll(strings(config.get("client")));
        if (config.has("plugin")) {
            String pluginClass = config.get("plugin").getAsString();
            try {
                IMixinConfigPlugin plugin = (IMixinConfigPlugin) Class.forName(pluginClass).getDeclaredConstructor().newInstance();
                plugin.onLoad(mixinPackage);
                // Only onLoad and getMixins are called; Mixin also asks the plugin's
                // shouldApplyMixin for each mixin, which nothing here does.
                List<String> extra = plugin.getMixins();
                names.addAll(extra == null ? List.of() : extra);
            } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                System.out.println("[host] mixin plugin " + pluginClass + " failed: " + e + (cause != e ? " caused by " + cause : ""));
            }
        }
        for (String mixin : names) {
            mixins.add(mixinPackage + "." + mixin);
        }
        System.out.println("[host] mixins of " + name + ": " + mixins);
    }

    /** The pause screen draws itself (nothing here), then each render injection of the mixins runs. */
    private void pause() throws Exception {
        class_332 context = new class_332();
        for (String mixin : mixins) {
            Class<?> type = Class.forName(mixin);
            for (Method method : type.getDeclaredMethods()) {
                Inject inject = method.getAnnotation(Inject.class);
                if (inject != null && List.of(inject.method()).contains("render")) {
                    method.setAccessible(true);
                    // Each @Inject that targets render is called on a new instance of the mixin
                    // class, with zeros for the mouse position and tick and whatever its at point,
                    // where Mixin would weave the handler into the screen's own render.
                    method.invoke(type.getDeclaredConstructor().newInstance(), context, 0, 0, 0f, new CallbackInfo("render", false));
                }
            }
        }
        System.out.println("[host] pause screen drew " + context.drawn().size() + " texts:");
        for (class_332.Drawn drawn : context.drawn()) {
            System.out.printf("[screen] %s at %.1f,%.1f scale %.2f%n", drawn.text(), drawn.x(), drawn.y(), drawn.scale());
        }
        System.out.println("[host] pose stack " + (context.method_51448().method_22911() ? "balanced" : "left pushed"));
    }

    private static List<JsonObject> readAll(String resource) throws Exception {
        List<JsonObject> all = new ArrayList<>();
        for (URL url : Collections.list(FabricClientHost.class.getClassLoader().getResources(resource))) {
            try (InputStream in = url.openStream()) {
                all.add(GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class));
            }
        }
        if (all.isEmpty()) {
            throw new IllegalStateException(resource + " is not on the classpath");
        }
        return all;
    }

    private static List<String> strings(JsonElement array) {
        List<String> strings = new ArrayList<>();
        if (array != null) {
            array.getAsJsonArray().forEach(element -> strings.add(element.getAsString()));
        }
        return strings;
    }
}
