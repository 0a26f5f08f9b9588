// Stand-in for the Forge client: finds and constructs the @Mod class, asks the mixin config's plugin for its mixins, posts the command and joining events, and shows the player's chat.
package standin.forge;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screen.IngameMenuScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.network.play.ClientPlayNetHandler;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.command.ISuggestionProvider;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.Connection;
import net.minecraft.network.NetworkManager;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.common.MinecraftForge;

public final class ForgeClientHost {
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String INJECT = "Lorg/spongepowered/asm/mixin/injection/Inject;";

    private final boolean legacy;
    private final String playerName;
    private final List<String> mixins = new ArrayList<>();
    private final CommandDispatcher<Object> commands = new CommandDispatcher<>();

    private ForgeClientHost(String version, String playerName) {
        this.legacy = version.equals("1.16.5");
        this.playerName = playerName;
    }

    /** Arguments: the game version and the player's name. */
    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: ForgeClientHost <game version> <player name>");
            System.exit(2);
        }
        // Forge's launcher gets the version as --fml.mcVersion; MCPVersion reads it back.
        System.setProperty("fml.mcVersion", args[0]);
        new ForgeClientHost(args[0], args[1]).run();
        System.exit(0);
    }

    private void run() throws Exception {
        loadMod();
        Object source = join();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        System.out.println("type /<command>, pause or quit");
        for (String line; (line = in.readLine()) != null && !line.equals("quit"); ) {
            if (line.startsWith("/")) {
                runCommand(line.substring(1), source);
            } else if (line.equals("pause")) {
                pause();
            } else if (!line.isBlank()) {
                System.out.println("unknown input: " + line);
            }
        }
        MinecraftForge.EVENT_BUS.post(legacy ? new ClientPlayerNetworkEvent.LoggedOutEvent() : new ClientPlayerNetworkEvent.LoggingOut());
        System.out.println("logged out");
    }

    /** As Forge does: each mod file's mods.toml names its mod ids, and the class annotated @Mod with one of them is constructed. */
    private void loadMod() throws Exception {
        // This returns after the first class-path entry that has a mods.toml, so only one mod is
        // ever constructed; Forge loads every mod file it finds.
        for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
            Path path = Path.of(entry);
            if (!Files.exists(path)) {
                continue;
            }
            try (FileSystem jar = Files.isDirectory(path) ? null : FileSystems.newFileSystem(path)) {
                Path root = jar == null ? path : jar.getPath("/");
                Path modsToml = root.resolve("META-INF/mods.toml");
                if (Files.exists(modsToml)) {
                    List<String> modIds = all(Files.readString(modsToml), "modId\\s*=\\s*\"([^\"]+)\"");
                    String modClass = findModClass(root, modIds);
                    System.out.println("mod " + modIds + " in " + path.getFileName() + ": " + modClass);
                    readMixinConfigs(root);
                    Class.forName(modClass).getConstructor().newInstance();
                    return;
                }
            }
        }
        throw new IllegalStateException("no META-INF/mods.toml on the class path");
    }

    private static String findModClass(Path root, List<String> modIds) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String[] found = new String[2];
                new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                        found[0] = name.replace('/', '.');
                    }

                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        return !descriptor.equals(MOD) ? null : new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String name, Object value) {
                                found[1] = String.valueOf(value);
                            }
                        };
                    }
                }, ClassReader.SKIP_CODE);
                if (modIds.contains(found[1])) {
                    return found[0];
                }
            }
        }
        throw new IllegalStateException("no class annotated @Mod with " + modIds);
    }

    /** The manifest's MixinConfigs: each config's listed mixins and those its plugin adds. */
    private void readMixinConfigs(Path root) throws IOException {
        Path manifestFile = root.resolve("META-INF/MANIFEST.MF");
        String configs = Files.exists(manifestFile) ? new Manifest(Files.newInputStream(manifestFile)).getMainAttributes().getValue("MixinConfigs") : null;
        for (String name : configs == null ? new String[0] : configs.split(",")) {
            String config = Files.readString(root.resolve(name.trim()));
            String mixinPackage = all(config, "\"package\"\\s*:\\s*\"([^\"]+)\"").get(0);
            List<String> names = new ArrayList<>();
            for (String array : all(config, "\"(?:mixins|client)\"\\s*:\\s*\\[([^\\]]*)\\]")) {
                names.addAll(all(array, "\"([^\"]+)\""));
            }
            List<String> plugins = all(config, "\"plugin\"\\s*:\\s*\"([^\"]+)\"");
            if (!plugins.isEmpty()) {
                try {
                    // Only onLoad and getMixins are called on the plugin. Mixin also asks
                    // shouldApplyMixin for each mixin, but that is never consulted here, so every
                    // listed mixin is kept.
                    IMixinConfigPlugin plugin = (IMixinConfigPlugin) Class.forName(plugins.get(0)).getConstructor().newInstance();
                    plugin.onLoad(mixinPackage);
                    names.addAll(plugin.getMixins());
                } catch (Throwable e) {
                    Throwable cause = e;
                    while (cause.getCause() != null) {
                        cause = cause.getCause();
                    }
                    System.out.println("mixin plugin " + plugins.get(0) + " failed: " + e + (cause == e ? "" : " (" + cause + ")"));
                }
            }
            names.forEach(mixin -> mixins.add(mixinPackage + "." + mixin));
            System.out.println("mixin config " + name.trim() + ": " + names);
        }
    }

    /** Posts the command registration and the logging-in event, with the relay port as the server's address; answers the command source. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object join() {
        InetSocketAddress server = new InetSocketAddress("127.0.0.1", Integer.getInteger("sjdonation.relay.port", 25580));
        if (legacy) {
            ClientPlayerEntity player = new ClientPlayerEntity(playerName, new ClientPlayNetHandler((CommandDispatcher) commands), ForgeClientHost::chat);
            Minecraft.getInstance().player = player;
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggedInEvent(player, new NetworkManager(server)));
            return new ISuggestionProvider() { };
        }
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent((CommandDispatcher) commands));
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(new LocalPlayer(ForgeClientHost::chat), new Connection(server)));
        return new CommandSourceStack();
    }

    private void runCommand(String line, Object source) {
        Minecraft.getInstance().execute(() -> {
            try {
                commands.execute(line, source);
            } catch (CommandSyntaxException | RuntimeException e) {
                System.out.println("command: " + e.getMessage());
            }
        });
    }

    /** Renders the pause screen, then each mixin's @Inject method aimed at it, as at the render method's TAIL. */
    private void pause() throws Exception {
        MatrixStack matrixStack = new MatrixStack();
        GuiGraphics guiGraphics = new GuiGraphics();
        Object screen = legacy ? new IngameMenuScreen() : new PauseScreen();
        Pose pose = legacy ? matrixStack : guiGraphics.m_280168_();
        Map<Class<?>, Object> surfaces = Map.of(MatrixStack.class, matrixStack, GuiGraphics.class, guiGraphics, PoseStack.class, guiGraphics.m_280168_());
        if (legacy) {
            ((IngameMenuScreen) screen).render(matrixStack, 0, 0, 0);
        } else {
            ((PauseScreen) screen).render(guiGraphics, 0, 0, 0);
        }
        // Mixin weaves each @Inject handler into the target method's bytecode at its injection
        // point. Here the handlers of a mixin aimed at the screen class run by reflection once,
        // after render has finished, whatever point they name.
        for (String mixin : mixins) {
            List<String> targets = new ArrayList<>();
            List<String> injects = new ArrayList<>();
            readMixin(mixin, targets, injects);
            if (!targets.contains(screen.getClass().getName())) {
                continue;
            }
            Class<?> mixinClass = Class.forName(mixin);
            Object instance = mixinClass.getDeclaredConstructor().newInstance();
            for (Method method : mixinClass.getDeclaredMethods()) {
                // A handler runs when it is annotated @Inject and its first parameter is one of
                // the known drawing surfaces, whatever target method its annotation names; Mixin
                // injects only into the named method.
                if (injects.contains(method.getName()) && surfaces.containsKey(method.getParameterTypes()[0])) {
                    method.setAccessible(true);
                    method.invoke(instance, surfaces.get(method.getParameterTypes()[0]), 0, 0, 0f, new CallbackInfo("render", false));
                }
            }
        }
        pose.drawn().forEach(drawn -> System.out.println("[screen] " + drawn));
        System.out.println("[screen] pose stack: " + pose.pushes() + " pushes, " + pose.depth() + " left open");
    }

    /** Mixin's annotations are kept in the class file only, so they are read there, as Mixin does. */
    private static void readMixin(String mixin, List<String> targets, List<String> injects) throws IOException {
        ClassLoader loader = ForgeClientHost.class.getClassLoader();
        byte[] bytes = loader.getResourceAsStream(mixin.replace('.', '/') + ".class").readAllBytes();
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                return !descriptor.equals(MIXIN) ? null : new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitArray(String name) {
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String ignored, Object value) {
                                targets.add(((Type) value).getClassName());
                            }
                        };
                    }
                };
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                return new MethodVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String annotation, boolean visible) {
                        if (annotation.equals(INJECT)) {
                            injects.add(name);
                        }
                        return null;
                    }
                };
            }
        }, ClassReader.SKIP_CODE);
    }

    private static void chat(Object line) {
        System.out.println("[chat] " + line);
    }

    private static List<String> all(String text, String regex) {
        List<String> found = new ArrayList<>();
        Matcher matcher = Pattern.compile(regex).matcher(text);
        while (matcher.find()) {
            found.add(matcher.group(1));
        }
        return found;
    }
}
