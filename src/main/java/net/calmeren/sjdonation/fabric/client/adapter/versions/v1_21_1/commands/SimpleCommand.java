/*
 * Wires two IPlatform implementations into the client and builds a four-branch client command for
 * a platform, making its event, command-builder, game and platform calls through cached method
 * handles rather than directly. Class initialisation builds four tables in sequence: an index
 * table, key parts cut from the file name of the current stack frame, a 31-entry string table
 * decoded with XOR, AES, DES or a default cipher, and 24 member descriptors plus four field types.
 * Each private wrapper owns one slot of Linkage.cells. On first use the wrapper asks bootstrap to
 * turn a descriptor into a ConstantCallSite, caches either that site or the resulting
 * LinkageError, and then calls the target with invokeExact. register() and registerPlatformCommand
 * are the entry points, and every action they start goes through those wrappers.
 */
package net.calmeren.sjdonation.fabric.client.adapter.versions.v1_21_1.commands;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_746;
import net.calmeren.sjcore.common.manager.CommandManager;
import net.calmeren.sjdonation.common.messages.SimpleMessage;
import net.calmeren.sjdonation.common.platforms.PlatformType;
import net.calmeren.sjdonation.common.platforms.interfaces.IPlatform;
import net.calmeren.sjdonation.fabric.client.adapter.versions.v1_21_1.platforms.FabricChzzkImpl;
import net.calmeren.sjdonation.fabric.client.adapter.versions.v1_21_1.platforms.FabricSoopImpl;

public class SimpleCommand implements CommandManager {
    /**
     * Parts cut from the frame's file name in initKeyParts. initStrings reads indices 0 to 17 as
     * data/key pairs and then sets this field to null, so it only holds data during class
     * initialisation.
     */
    private static String[] keyParts;
    /**
     * Index table filled by initConstants. Slots 0 to 6 and 25 to 31 hold their own index, while 7
     * to 24 are permuted; for example constants[7] is 24 and constants[8] is 7. Each lookup
     * through it must therefore use exactly the slot shown.
     */
    private static int[] constants;
    /**
     * Decoded strings, 31 slots. Slots 0 and 1 back MinecraftPlatform and MinecraftVersion, 2 to 5
     * name the child literals in registerPlatformCommand, 6 is the separator bootstrap splits on,
     * and 7 to 30 are copied into descriptors. A slot is null when its cipher decoder failed.
     */
    private static String[] strings;
    /**
     * 24 encoded member descriptors, indexed by the number bootstrap parses from its name
     * argument. Each entry splits into an owner class, a member name, a type part and a kind part.
     */
    private static String[] descriptors;
    /**
     * Field types for getter and setter descriptors, indexed by the integer in a descriptor's
     * third part: 0 is PlatformType, 1 is Event, 2 is SimpleMessage and 3 is class_746.
     */
    private static Class[] fieldTypes;

    // Tables must be built in this order: constants, key parts, strings, descriptors.
    static {
        // Each step reads tables made by the earlier ones: initKeyParts indexes constants,
        // initStrings needs keyParts and constants, and initNames copies from strings. An
        // exception escaping any step aborts loading of this class with
        // ExceptionInInitializerError.
        initConstants();
        initKeyParts();
        initStrings();
        initNames();
    }

    /**
     * Plain int equality, used by bootstrap to pick the exact lookup kind once the kind length is
     * known.
     */
    private static boolean equal(int left, int right) {
        return left == right;
    }

    // The key material is carried in the source file name of this class.
    private static void initKeyParts() {
        // A fresh exception's trace starts with the frame that created it, and constants[0] is 0.
        // That frame is initKeyParts itself, so the file name read belongs to this class.
        final Exception e = new Exception();
        final StackTraceElement frame = e.getStackTrace()[SimpleCommand.constants[0]];
        // The start index is shifted by constants[1], which is 1, past the first indexOf match,
        // and the text up to the lastIndexOf match is split into the parts initStrings reads. A
        // frame with no file name makes getFileName return null, and this line then throws
        // NullPointerException during class initialisation.
        final String encoded = frame.getFileName().substring(frame.getFileName().indexOf("") + SimpleCommand.constants[1], frame.getFileName().lastIndexOf(""));
        SimpleCommand.keyParts = encoded.split("");
    }

    /**
     * Base64-decodes data and keys a cipher with the digest of the key's UTF-8 bytes. It runs the
     * cipher in mode constants[2], which is 2, the value of Cipher.DECRYPT_MODE, and reads the
     * plaintext as UTF-8. Any failure, such as an unknown algorithm, a bad key size or bad
     * padding, is printed and yields null, and that null is then stored in the strings slot.
     */
    private static String decryptDefault(final String data, final String key) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("");
            SecretKeySpec spec = new SecretKeySpec(digest.digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(SimpleCommand.constants[2], spec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same steps as decryptDefault, but with an AES key spec and an AES cipher. The whole digest
     * becomes the key, so the digest length must be a valid AES key size (16, 24 or 32 bytes);
     * otherwise init fails and null is returned.
     */
    private static String decryptAes(final String data, final String key) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("");
            SecretKeySpec aes = new SecretKeySpec(digest.digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
            final Cipher cipher = Cipher.getInstance("AES");
            cipher.init(SimpleCommand.constants[2], aes);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Adds a client command registration listener to the event from getCommandEvent. Each time the
     * listener fires, it builds literal(name) with four child literals named by strings[2] to
     * strings[5] and hands the tree to registerLiteral. Each child's command returns constants[1],
     * which is 1, as Brigadier's success count, and puts its real work into a Runnable passed to
     * an execute wrapper along with a client object.
     */
    private static void registerPlatformCommand(final String name, final IPlatform<class_746, ?> platform) {
        // Each then-style wrapper returns ArgumentBuilder, so its result is cast back to
        // LiteralArgumentBuilder before the next child is attached. The outermost result is the
        // root literal that registerLiteral receives, with children added by then, thenFirst,
        // thenSecond and thenThird in that order.
        registerListener(getCommandEvent(), (ClientCommandRegistrationCallback) (dispatcher, registryAccess) -> registerLiteral(dispatcher, (LiteralArgumentBuilder) thenThird((LiteralArgumentBuilder) thenSecond((LiteralArgumentBuilder) thenFirst((LiteralArgumentBuilder) then(literal(name), executes(literalA(SimpleCommand.strings[SimpleCommand.constants[2]]), context -> { execute(getClient(), () -> {
            // First branch: inside the Runnable it fetches a client again through getClientA and
            // passes that client's player, via getPlayer, together with the platform to
            // checkPlatform. Because this runs when the Runnable runs, the player is looked up at
            // that point and not when the tree is built.
            checkPlatform(platform, getPlayer(getClientA()));
        }); return SimpleCommand.constants[1]; })), executesA(literalB(SimpleCommand.strings[SimpleCommand.constants[3]]), context -> { executeA(getClientB(), () -> {
            // Second branch: same shape as the first, but through checkPlatformA, getPlayerA and
            // getClientC, so it uses slots 20 to 22 and can be bound to different members.
            checkPlatformA(platform, getPlayerA(getClientC()));
        }); return SimpleCommand.constants[1]; })), executesB(literalC(SimpleCommand.strings[SimpleCommand.constants[4]]), context -> { executeB(getClientD(), () -> {
            // Third branch: after checkPlatformB, initPlatform is called on the same platform. The
            // feedback text is then built by formatting the SimpleMessage from createMessage with
            // the platform's PlatformType and wrapping the resulting string with createText.
            checkPlatformB(platform, getPlayerB(getClientE()));
            initPlatform(platform);
            // getCommandSource returns Object, so this cast throws ClassCastException if the bound
            // member yields a source of another type.
            sendFeedback((FabricClientCommandSource) getCommandSource(context), createText(formatMessage(createMessage(), platformTypeOf(platform))));
        }); return SimpleCommand.constants[1]; })), executesC(literalD(SimpleCommand.strings[SimpleCommand.constants[5]]), context -> { executeC(getClientF(), () -> {
            // Fourth branch: resetPlatform runs without any player lookup, followed by the same
            // feedback path built from the A-suffixed wrappers in slots 42 to 47.
            resetPlatform(platform);
            sendFeedbackA((FabricClientCommandSource) getCommandSourceA(context), textA(formatMessageA(createMessageA(), platformTypeOfA(platform))));
        }); return SimpleCommand.constants[1]; }))));
    }

    /**
     * Fills all 32 slots. The values 0 to 31 each appear exactly once, so any entry used as an
     * index into strings or descriptors stays in range. For example constants[13] is 12 and
     * constants[14] is 11, so the initStrings line reading constants[13] writes strings[12].
     */
    private static void initConstants() {
        (SimpleCommand.constants = new int[32])[0] = 0;
        SimpleCommand.constants[1] = 1;
        SimpleCommand.constants[2] = 2;
        SimpleCommand.constants[3] = 3;
        SimpleCommand.constants[4] = 4;
        SimpleCommand.constants[5] = 5;
        SimpleCommand.constants[6] = 6;
        // From slot 7 to slot 24 the stored value no longer equals the index, so these entries
        // cannot be replaced by their index when reading the other tables.
        SimpleCommand.constants[7] = 24;
        SimpleCommand.constants[8] = 7;
        SimpleCommand.constants[9] = 22;
        SimpleCommand.constants[10] = 8;
        SimpleCommand.constants[11] = 9;
        SimpleCommand.constants[12] = 10;
        SimpleCommand.constants[13] = 12;
        SimpleCommand.constants[14] = 11;
        SimpleCommand.constants[15] = 13;
        SimpleCommand.constants[16] = 17;
        SimpleCommand.constants[17] = 14;
        SimpleCommand.constants[18] = 20;
        SimpleCommand.constants[19] = 15;
        SimpleCommand.constants[20] = 16;
        SimpleCommand.constants[21] = 18;
        SimpleCommand.constants[22] = 21;
        SimpleCommand.constants[23] = 19;
        SimpleCommand.constants[24] = 23;
        SimpleCommand.constants[25] = 25;
        SimpleCommand.constants[26] = 26;
        SimpleCommand.constants[27] = 27;
        SimpleCommand.constants[28] = 28;
        SimpleCommand.constants[29] = 29;
        SimpleCommand.constants[30] = 30;
        SimpleCommand.constants[31] = 31;
    }

    /**
     * Used by bootstrap to separate method descriptors, whose kind part has length 0 to 2, from
     * field descriptors, whose kind part is longer.
     */
    private static boolean lessOrEqual(final int left, final int right) {
        return left <= right;
    }

    /**
     * Writes every slot 0 to 23 of descriptors exactly once, taking strings[7] to strings[30] in
     * shuffled order; for example descriptors[1] gets strings[7] and descriptors[22] gets
     * strings[8]. A null copied here makes bootstrap of that slot throw NullPointerException on
     * split. bootstrap prints that exception and returns null.
     */
    private static void initNames() {
        (SimpleCommand.descriptors = new String[SimpleCommand.constants[7]])[SimpleCommand.constants[1]] = SimpleCommand.strings[SimpleCommand.constants[8]];
        SimpleCommand.descriptors[SimpleCommand.constants[9]] = SimpleCommand.strings[SimpleCommand.constants[10]];
        SimpleCommand.descriptors[SimpleCommand.constants[10]] = SimpleCommand.strings[SimpleCommand.constants[11]];
        SimpleCommand.descriptors[SimpleCommand.constants[12]] = SimpleCommand.strings[(SimpleCommand.constants[12])];
        SimpleCommand.descriptors[SimpleCommand.constants[13]] = SimpleCommand.strings[SimpleCommand.constants[14]];
        SimpleCommand.descriptors[SimpleCommand.constants[4]] = SimpleCommand.strings[SimpleCommand.constants[13]];
        SimpleCommand.descriptors[SimpleCommand.constants[11]] = SimpleCommand.strings[SimpleCommand.constants[15]];
        SimpleCommand.descriptors[SimpleCommand.constants[16]] = SimpleCommand.strings[SimpleCommand.constants[17]];
        SimpleCommand.descriptors[SimpleCommand.constants[18]] = SimpleCommand.strings[SimpleCommand.constants[19]];
        SimpleCommand.descriptors[SimpleCommand.constants[8]] = SimpleCommand.strings[SimpleCommand.constants[20]];
        SimpleCommand.descriptors[SimpleCommand.constants[2]] = SimpleCommand.strings[SimpleCommand.constants[16]];
        SimpleCommand.descriptors[SimpleCommand.constants[6]] = SimpleCommand.strings[SimpleCommand.constants[21]];
        SimpleCommand.descriptors[SimpleCommand.constants[22]] = SimpleCommand.strings[SimpleCommand.constants[23]];
        SimpleCommand.descriptors[SimpleCommand.constants[14]] = SimpleCommand.strings[SimpleCommand.constants[18]];
        SimpleCommand.descriptors[SimpleCommand.constants[23]] = SimpleCommand.strings[SimpleCommand.constants[22]];
        SimpleCommand.descriptors[SimpleCommand.constants[3]] = SimpleCommand.strings[SimpleCommand.constants[9]];
        SimpleCommand.descriptors[SimpleCommand.constants[5]] = SimpleCommand.strings[(SimpleCommand.constants[24])];
        SimpleCommand.descriptors[SimpleCommand.constants[17]] = SimpleCommand.strings[SimpleCommand.constants[7]];
        SimpleCommand.descriptors[SimpleCommand.constants[20]] = SimpleCommand.strings[SimpleCommand.constants[25]];
        SimpleCommand.descriptors[SimpleCommand.constants[24]] = SimpleCommand.strings[SimpleCommand.constants[26]];
        SimpleCommand.descriptors[SimpleCommand.constants[21]] = SimpleCommand.strings[SimpleCommand.constants[27]];
        SimpleCommand.descriptors[SimpleCommand.constants[15]] = SimpleCommand.strings[SimpleCommand.constants[28]];
        SimpleCommand.descriptors[SimpleCommand.constants[0]] = SimpleCommand.strings[SimpleCommand.constants[29]];
        SimpleCommand.descriptors[SimpleCommand.constants[19]] = SimpleCommand.strings[SimpleCommand.constants[30]];
        (SimpleCommand.fieldTypes = new Class[SimpleCommand.constants[4]])[SimpleCommand.constants[1]] = Event.class;
        // The fieldTypes array has constants[4] = 4 slots. Slot 1 is set where the array is
        // created, and these lines fill 3, 0 and 2, so each of the four indices gets a class.
        SimpleCommand.fieldTypes[SimpleCommand.constants[3]] = class_746.class;
        SimpleCommand.fieldTypes[SimpleCommand.constants[0]] = PlatformType.class;
        SimpleCommand.fieldTypes[SimpleCommand.constants[2]] = SimpleMessage.class;
    }

    /**
     * Fills all 31 slots of strings. The first nine slots decode keyParts pairs, with data at an
     * even index and the key at the next odd one; for example strings[7] reads keyParts[14] and
     * keyParts[15] through constants[17] and constants[19]. A slot has to use the same decoder its
     * stored data was built for, or the slot ends up null or garbled.
     */
    private static void initStrings() {
        (SimpleCommand.strings = new String[SimpleCommand.constants[31]])[SimpleCommand.constants[0]] = decryptDefault(SimpleCommand.keyParts[SimpleCommand.constants[0]], SimpleCommand.keyParts[SimpleCommand.constants[1]]);
        SimpleCommand.strings[SimpleCommand.constants[1]] = xorDecode(SimpleCommand.keyParts[SimpleCommand.constants[2]], SimpleCommand.keyParts[SimpleCommand.constants[3]]);
        SimpleCommand.strings[SimpleCommand.constants[2]] = decryptAes(SimpleCommand.keyParts[SimpleCommand.constants[4]], SimpleCommand.keyParts[SimpleCommand.constants[5]]);
        SimpleCommand.strings[SimpleCommand.constants[3]] = decryptAes(SimpleCommand.keyParts[SimpleCommand.constants[6]], SimpleCommand.keyParts[SimpleCommand.constants[8]]);
        SimpleCommand.strings[SimpleCommand.constants[4]] = decryptDes(SimpleCommand.keyParts[SimpleCommand.constants[10]], SimpleCommand.keyParts[SimpleCommand.constants[11]]);
        SimpleCommand.strings[SimpleCommand.constants[5]] = xorDecode(SimpleCommand.keyParts[(SimpleCommand.constants[12])], SimpleCommand.keyParts[SimpleCommand.constants[14]]);
        SimpleCommand.strings[SimpleCommand.constants[6]] = decryptAes(SimpleCommand.keyParts[SimpleCommand.constants[13]], SimpleCommand.keyParts[SimpleCommand.constants[15]]);
        SimpleCommand.strings[SimpleCommand.constants[8]] = decryptDefault(SimpleCommand.keyParts[SimpleCommand.constants[17]], SimpleCommand.keyParts[SimpleCommand.constants[19]]);
        SimpleCommand.strings[SimpleCommand.constants[10]] = xorDecode(SimpleCommand.keyParts[SimpleCommand.constants[20]], SimpleCommand.keyParts[SimpleCommand.constants[16]]);
        // From here on the decoders receive inline literals instead of keyParts entries. xorDecode
        // has no catch of its own, so a failure in it stops class initialisation, while the cipher
        // decoders only leave a null slot.
        SimpleCommand.strings[SimpleCommand.constants[11]] = xorDecode("", "");
        SimpleCommand.strings[(SimpleCommand.constants[12])] = decryptAes("", "");
        SimpleCommand.strings[SimpleCommand.constants[14]] = decryptDefault("", "");
        SimpleCommand.strings[SimpleCommand.constants[13]] = xorDecode("", "");
        SimpleCommand.strings[SimpleCommand.constants[15]] = xorDecode("", "");
        SimpleCommand.strings[SimpleCommand.constants[17]] = xorDecode("", "");
        SimpleCommand.strings[SimpleCommand.constants[19]] = decryptDefault("", "");
        SimpleCommand.strings[SimpleCommand.constants[20]] = decryptAes("", "");
        SimpleCommand.strings[SimpleCommand.constants[16]] = xorDecode("", "");
        SimpleCommand.strings[SimpleCommand.constants[21]] = decryptDes("", "");
        SimpleCommand.strings[SimpleCommand.constants[23]] = xorDecode("", "");
        SimpleCommand.strings[SimpleCommand.constants[18]] = decryptAes("", "");
        SimpleCommand.strings[SimpleCommand.constants[22]] = decryptDefault("", "");
        SimpleCommand.strings[SimpleCommand.constants[9]] = decryptDes("", "");
        SimpleCommand.strings[(SimpleCommand.constants[24])] = decryptDes("", "");
        SimpleCommand.strings[(SimpleCommand.constants[7])] = decryptDes("", "");
        SimpleCommand.strings[SimpleCommand.constants[25]] = xorDecode("", "");
        SimpleCommand.strings[SimpleCommand.constants[26]] = decryptDes("", "");
        SimpleCommand.strings[SimpleCommand.constants[27]] = xorDecode("", "");
        SimpleCommand.strings[SimpleCommand.constants[28]] = decryptAes("", "");
        SimpleCommand.strings[SimpleCommand.constants[29]] = decryptDes("", "");
        SimpleCommand.strings[SimpleCommand.constants[30]] = decryptAes("", "");
        // Releases the key parts after the last keyParts read above. From this point only strings,
        // descriptors and fieldTypes are consulted, by bootstrap and by the public getters.
        SimpleCommand.keyParts = null;
    }

    // Resolves an encoded member descriptor into a constant call site; the length of the
    // fourth part selects virtual/static method or instance/static getter/setter.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String methodInfo, final MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        // methodInfo is parsed as a decimal index into descriptors. The selected entry is split
        // with strings[6], which String.split treats as a regular expression, so metacharacters in
        // that separator carry regex meaning.
        try {
            final String[] parts = SimpleCommand.descriptors[Integer.parseInt(methodInfo)].split(SimpleCommand.strings[SimpleCommand.constants[6]]);
            // parts[0] must be a binary class name that Class.forName can load from the context of
            // this class's loader.
            final Class<?> owner = Class.forName(parts[SimpleCommand.constants[0]]);
            final String symbolName = parts[SimpleCommand.constants[1]];
            final int kind;
            MethodHandle methodHandle = null;
            // The kind is the length of parts[3], not its content: lengths 0 and 1 mean a static
            // method, 2 a virtual method, 3 an instance getter, 4 a static getter, 5 an instance
            // setter and anything longer a static setter. For example, a fourth part of length 4
            // makes parts[2] a fieldTypes index and binds a static getter.
            if (lessOrEqual((kind = parts[SimpleCommand.constants[3]].length()), SimpleCommand.constants[2])) {
                // For methods, parts[2] is a JVM method descriptor, for example
                // (Ljava/lang/String;)V. It is resolved against the class loader of SimpleCommand.
                final MethodType memberType = MethodType.fromMethodDescriptorString(parts[SimpleCommand.constants[2]], SimpleCommand.class.getClassLoader());
                if (equal(kind, SimpleCommand.constants[2])) {
                    methodHandle = lookup.findVirtual(owner, symbolName, memberType);
                } else {
                    methodHandle = lookup.findStatic(owner, symbolName, memberType);
                }
            } else {
                // For fields, parts[2] is a decimal index into fieldTypes, so it must be 0 to 3,
                // or ArrayIndexOutOfBoundsException sends control to the catch below.
                final Class<?> fieldType = SimpleCommand.fieldTypes[Integer.parseInt(parts[SimpleCommand.constants[2]])];
                if (equal(kind, SimpleCommand.constants[3])) {
                    methodHandle = lookup.findGetter(owner, symbolName, fieldType);
                } else if (equal(kind, SimpleCommand.constants[4])) {
                    methodHandle = lookup.findStaticGetter(owner, symbolName, fieldType);
                } else if (equal(kind, SimpleCommand.constants[5])) {
                    methodHandle = lookup.findSetter(owner, symbolName, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, symbolName, fieldType);
                }
            }
            // ConstantCallSite fixes the target permanently, so once a slot is cached its wrapper
            // always calls the same member.
            return new ConstantCallSite(methodHandle);
        } catch (final Exception e) {
            // Any failure, such as a bad index, an unloadable class or a missing member, is
            // printed and null is returned. Linkage.site then rejects the null with a
            // ClassCastException wrapped as BootstrapMethodError, and the calling wrapper caches
            // that error in its slot.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes data, reads the bytes as UTF-8 text, then XORs each char with the key char at
     * the same position modulo the key length. For key "ab" and text "xyz", x is combined with a,
     * y with b and z with a again. Unlike the cipher decoders, this has no catch, so invalid
     * Base64 throws IllegalArgumentException out of class initialisation.
     */
    private static String xorDecode(final String data, final String key) {
        final String content = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        // i tracks the key position and j the text position; both start at constants[0], which is
        // 0, and advance together, so they stay equal.
        int i = SimpleCommand.constants[0];
        final char[] keyChars = key.toCharArray();
        int j = SimpleCommand.constants[0];
        for (final char[] chars = content.toCharArray(); lessThan(j, chars.length); ++j) {
            final char ch = chars[j];
            // XOR is its own inverse, so applying the key that produced the stored chars restores
            // the original chars. The work is done on UTF-16 chars, not bytes.
            sb.append((char) (ch ^ keyChars[i % keyChars.length]));
            ++i;
        }
        return String.valueOf(sb);
    }

    public void unRegister() {
    }

    /**
     * Returns strings[0], decoded by decryptDefault from keyParts[0] and keyParts[1] during class
     * initialisation. It is null if that decode failed.
     */
    public String MinecraftPlatform() {
        return SimpleCommand.strings[SimpleCommand.constants[0]];
    }

    /**
     * Like decryptAes but with DES. The digest is cut to constants[10], which is 8, bytes because
     * a DES key is 8 bytes. Arrays.copyOf would pad a shorter digest with zero bytes.
     */
    private static String decryptDes(final String data, final String key) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("");
            SecretKeySpec des = new SecretKeySpec(Arrays.copyOf(digest.digest(key.getBytes(StandardCharsets.UTF_8)), SimpleCommand.constants[10]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(SimpleCommand.constants[2], des);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns strings[1], decoded by xorDecode from keyParts[2] and keyParts[3]. Unlike slot 0, it
     * cannot be null, because xorDecode either succeeds or throws.
     */
    public String MinecraftVersion() {
        return SimpleCommand.strings[SimpleCommand.constants[1]];
    }

    /**
     * Loop bound check for xorDecode: stops once j reaches the decoded text's length, so empty
     * decoded text yields an empty string.
     */
    private static boolean lessThan(final int left, final int right) {
        return left < right;
    }

    /**
     * Registers a new FabricChzzkImpl and a new FabricSoopImpl, each under the String that a
     * platformName wrapper derives from a PlatformType supplied by a getPlatformType wrapper. Java
     * evaluates arguments left to right, so each PlatformType and name is obtained before the
     * platform object is constructed. The two halves use separate slots, 48 to 50 and 51 to 53.
     */
    public void register() {
        registerPlatform(platformName(getPlatformType()), new FabricChzzkImpl());
        registerPlatformA(platformNameA(getPlatformTypeA()), new FabricSoopImpl());
    }

    /**
     * Slot 0: binds a void target taking (Event, Object) and passes the event and listener through
     * it. If linking throws LinkageError, that error is stored in the slot, and get rethrows it on
     * this call and every later one, so a failed link is never retried.
     */
    private static void registerListener(final Event event, final Object listener) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Linkage.site calls bootstrap with this class's lookup, the name argument and the
                // expected type. It then checks that the returned site's type equals that expected
                // type.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listenerType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(event, listener);
        } catch (final Throwable thrown) {
            // invokeExact requires the call's static types to match the handle type exactly, as
            // the (Event, Object) void shape here does. Any Throwable from the target leaves
            // unchanged through Linkage.pass, without being declared.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 1 holds the handle to this class's static bootstrap method rather than a call site, and
     * the first link of every other slot goes through it. A reflective lookup failure is turned
     * into the matching LinkageError by Linkage.failure and cached, so every wrapper linked
     * afterwards caches the same error in its own slot.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(SimpleCommand.class, "", bootstrapType()), null);
            } catch (final ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (final LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Returns the cached handle or throws the cached error. Since the handle comes from
        // findStatic, bootstrap must stay static with exactly the bootstrapType signature.
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, String, MethodType) returning CallSite, matching the parameters bootstrap declares
     * and the order of the arguments Linkage.site passes. Changing either side breaks the
     * findStatic lookup in bootstrapHandle.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, (Class<?>[]) new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * Expected type for slot 0. The listener is typed as Object, so the bound member's handle type
     * must have exactly Object in that position, not the callback interface.
     */
    private static MethodType listenerType() {
        return MethodType.methodType(Void.TYPE, (Class<?>[]) new Class[]{Event.class, Object.class});
    }

    /**
     * Slot 2: a no-argument target returning the Event that registerPlatformCommand adds its
     * listener to. A static method, or a static getter over fieldTypes[1], which is Event, fits
     * this shape.
     */
    private static Event getCommandEvent() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", eventGetterType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        Event result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (Event) target.invokeExact();
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (Event) result;
    }

    /**
     * No-argument type returning Event, used only by slot 2.
     */
    private static MethodType eventGetterType() {
        return MethodType.methodType(Event.class, (Class<?>[]) new Class[0]);
    }

    /**
     * Slot 3: passes the finished root builder to a target taking the dispatcher and the builder,
     * and returns the LiteralCommandNode it yields. registerPlatformCommand's lambda does not keep
     * that node.
     */
    private static LiteralCommandNode registerLiteral(final CommandDispatcher dispatcher, final LiteralArgumentBuilder builder) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", registerType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        LiteralCommandNode literalCommandNode;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            literalCommandNode = (LiteralCommandNode) target.invokeExact(dispatcher, builder);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return literalCommandNode;
    }

    /**
     * Shape for slot 3. A virtual method on CommandDispatcher taking a LiteralArgumentBuilder
     * would have exactly this type, with the dispatcher as receiver.
     */
    private static MethodType registerType() {
        return MethodType.methodType(LiteralCommandNode.class, (Class<?>[]) new Class[]{CommandDispatcher.class, LiteralArgumentBuilder.class});
    }

    /**
     * Slot 7: attaches the first branch to the root literal(name). then, thenFirst, thenSecond and
     * thenThird share thenType, but each owns a slot (7, 6, 5 and 4), so each is linked and cached
     * separately.
     */
    private static ArgumentBuilder then(final LiteralArgumentBuilder builder, final ArgumentBuilder child) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", thenType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        ArgumentBuilder result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (ArgumentBuilder) target.invokeExact(builder, child);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (ArgumentBuilder) result;
    }

    /**
     * Shared by slots 4 to 7. The receiver position is LiteralArgumentBuilder, so each caller
     * casts the previous ArgumentBuilder result before passing it here.
     */
    private static MethodType thenType() {
        return MethodType.methodType(ArgumentBuilder.class, (Class<?>[]) new Class[]{LiteralArgumentBuilder.class, ArgumentBuilder.class});
    }

    /**
     * Slot 6: attaches the second branch, the literal named by strings[3], to the builder returned
     * by then.
     */
    private static ArgumentBuilder thenFirst(final LiteralArgumentBuilder builder, final ArgumentBuilder child) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", thenType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        ArgumentBuilder result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (ArgumentBuilder) target.invokeExact(builder, child);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (ArgumentBuilder) result;
    }

    /**
     * Slot 5: attaches the third branch, the literal named by strings[4], to the builder returned
     * by thenFirst.
     */
    private static ArgumentBuilder thenSecond(final LiteralArgumentBuilder builder, final ArgumentBuilder child) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", thenType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        ArgumentBuilder result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (ArgumentBuilder) target.invokeExact(builder, child);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (ArgumentBuilder) result;
    }

    /**
     * Slot 4: attaches the fourth branch, named by strings[5]. Its result becomes the root builder
     * that registerLiteral receives.
     */
    private static ArgumentBuilder thenThird(final LiteralArgumentBuilder builder, final ArgumentBuilder child) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", thenType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        ArgumentBuilder result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (ArgumentBuilder) target.invokeExact(builder, child);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (ArgumentBuilder) result;
    }

    /**
     * Slot 8: builds the root literal from the name given to registerPlatformCommand. The four
     * child literals come from literalA to literalD, which use slots 10, 17, 24 and 38.
     */
    private static LiteralArgumentBuilder literal(final String name) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", literalType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        LiteralArgumentBuilder result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (LiteralArgumentBuilder) target.invokeExact(name);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (LiteralArgumentBuilder) result;
    }

    /**
     * String in, LiteralArgumentBuilder out, shared by slots 8, 10, 17, 24 and 38. A static
     * factory taking a String fits this shape.
     */
    private static MethodType literalType() {
        return MethodType.methodType(LiteralArgumentBuilder.class, (Class<?>[]) new Class[]{String.class});
    }

    /**
     * Slot 9: attaches the first branch's Command to the literal from literalA and returns the
     * builder, which then receives as the child.
     */
    private static ArgumentBuilder executes(final LiteralArgumentBuilder builder, final Command command) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", executesType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        ArgumentBuilder result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (ArgumentBuilder) target.invokeExact(builder, command);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (ArgumentBuilder) result;
    }

    /**
     * Shared by executes, executesA, executesB and executesC (slots 9, 16, 23, 37). The Command
     * parameter receives the lambdas defined in registerPlatformCommand.
     */
    private static MethodType executesType() {
        return MethodType.methodType(ArgumentBuilder.class, (Class<?>[]) new Class[]{LiteralArgumentBuilder.class, Command.class});
    }

    /**
     * Slot 10: child literal named by strings[2]. If that slot was left null by a failed decode,
     * the null is passed straight to the target.
     */
    private static LiteralArgumentBuilder literalA(final String name) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", literalType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        LiteralArgumentBuilder result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (LiteralArgumentBuilder) target.invokeExact(name);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (LiteralArgumentBuilder) result;
    }

    /**
     * Slot 11: hands the client object and the first branch's Runnable to the bound target.
     * Whatever that target does with the Runnable decides when, and on which thread, checkPlatform
     * runs.
     */
    private static void execute(final class_310 client, final Runnable task) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", executeType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            target.invokeExact(client, task);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * void (class_310, Runnable), shared by execute to executeC in slots 11, 18, 25 and 39.
     */
    private static MethodType executeType() {
        return MethodType.methodType(Void.TYPE, (Class<?>[]) new Class[]{class_310.class, Runnable.class});
    }

    /**
     * Slot 12: no-argument source of the client object given to execute in the first branch.
     * getClientA to getClientF use the same type in slots 15, 19, 22, 26, 29 and 40.
     */
    private static class_310 getClient() {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", clientGetterType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        class_310 result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (class_310) target.invokeExact();
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (class_310) result;
    }

    /**
     * No arguments, returns class_310. Shared by all seven client wrappers, so a static method or
     * static getter returning that class fits.
     */
    private static MethodType clientGetterType() {
        return MethodType.methodType(class_310.class, (Class<?>[]) new Class[0]);
    }

    /**
     * Slot 13: the target takes the platform and the player as Object and returns a primitive
     * boolean. Because the parameter is Object, the class_746 from getPlayer is passed without a
     * cast.
     */
    private static boolean checkPlatform(final IPlatform platform, final Object player) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", checkType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        boolean result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (boolean) target.invokeExact(platform, player);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (boolean) result;
    }

    /**
     * Shared by slots 13, 20 and 27. The return is primitive boolean, so a member returning
     * Boolean would fail the exact type check in Linkage.site.
     */
    private static MethodType checkType() {
        return MethodType.methodType(Boolean.TYPE, (Class<?>[]) new Class[]{IPlatform.class, Object.class});
    }

    /**
     * Slot 14: maps a client object to a class_746. It is called inside the first branch's
     * Runnable, so the player is looked up when that Runnable runs.
     */
    private static class_746 getPlayer(final class_310 client) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerGetterType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        class_746 result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (class_746) target.invokeExact(client);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (class_746) result;
    }

    /**
     * Shared by getPlayer, getPlayerA and getPlayerB (slots 14, 21, 28). An instance getter with
     * owner class_310 and field type fieldTypes[3], which is class_746, has this type.
     */
    private static MethodType playerGetterType() {
        return MethodType.methodType(class_746.class, (Class<?>[]) new Class[]{class_310.class});
    }

    /**
     * Slot 15: the client whose player the first branch passes to checkPlatform. It is fetched
     * separately from the client given to execute in slot 12.
     */
    private static class_310 getClientA() {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", clientGetterType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        class_310 result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (class_310) target.invokeExact();
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (class_310) result;
    }

    /**
     * Slot 16: attaches the second branch's Command to the child literal from literalB, for
     * thenFirst to add to the tree.
     */
    private static ArgumentBuilder executesA(final LiteralArgumentBuilder builder, final Command command) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", executesType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        ArgumentBuilder result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (ArgumentBuilder) target.invokeExact(builder, command);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (ArgumentBuilder) result;
    }

    /**
     * Slot 17: child literal named by strings[3], created on each run of the registration
     * listener.
     */
    private static LiteralArgumentBuilder literalB(final String name) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", literalType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        LiteralArgumentBuilder result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (LiteralArgumentBuilder) target.invokeExact(name);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (LiteralArgumentBuilder) result;
    }

    /**
     * Slot 18: passes the second branch's Runnable to its target, together with the client from
     * getClientB.
     */
    private static void executeA(final class_310 client, final Runnable task) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", executeType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            target.invokeExact(client, task);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 19: client object for executeA. Same type as getClient, but cached independently.
     */
    private static class_310 getClientB() {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", clientGetterType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        class_310 result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (class_310) target.invokeExact();
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (class_310) result;
    }

    /**
     * Slot 20: second-branch check, with the same (IPlatform, Object) to boolean shape as
     * checkPlatform.
     */
    private static boolean checkPlatformA(final IPlatform platform, final Object player) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", checkType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        boolean result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (boolean) target.invokeExact(platform, player);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (boolean) result;
    }

    /**
     * Slot 21: player lookup for the second branch, fed by the client from getClientC.
     */
    private static class_746 getPlayerA(final class_310 client) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerGetterType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        class_746 result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (class_746) target.invokeExact(client);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (class_746) result;
    }

    /**
     * Slot 22: client object whose player the second branch checks.
     */
    private static class_310 getClientC() {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", clientGetterType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        class_310 result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (class_310) target.invokeExact();
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (class_310) result;
    }

    /**
     * Slot 23: attaches the third branch's Command to the literal from literalC.
     */
    private static ArgumentBuilder executesB(final LiteralArgumentBuilder builder, final Command command) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", executesType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        ArgumentBuilder result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (ArgumentBuilder) target.invokeExact(builder, command);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (ArgumentBuilder) result;
    }

    /**
     * Slot 24: child literal named by strings[4].
     */
    private static LiteralArgumentBuilder literalC(final String name) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", literalType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        LiteralArgumentBuilder result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (LiteralArgumentBuilder) target.invokeExact(name);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (LiteralArgumentBuilder) result;
    }

    /**
     * Slot 25: passes the third branch's Runnable, which checks, initialises and reports, together
     * with the client from getClientD.
     */
    private static void executeB(final class_310 client, final Runnable task) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", executeType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            target.invokeExact(client, task);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 26: client object for executeB.
     */
    private static class_310 getClientD() {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", clientGetterType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        class_310 result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (class_310) target.invokeExact();
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (class_310) result;
    }

    /**
     * Slot 27: third-branch check, which runs before initPlatform inside the same Runnable.
     */
    private static boolean checkPlatformB(final IPlatform platform, final Object player) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", checkType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        boolean result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (boolean) target.invokeExact(platform, player);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (boolean) result;
    }

    /**
     * Slot 28: player lookup for the third branch, fed by getClientE.
     */
    private static class_746 getPlayerB(final class_310 client) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerGetterType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        class_746 result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (class_746) target.invokeExact(client);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (class_746) result;
    }

    /**
     * Slot 29: client object whose player the third branch checks.
     */
    private static class_310 getClientE() {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", clientGetterType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        class_310 result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (class_310) target.invokeExact();
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (class_310) result;
    }

    /**
     * Slot 30: a void target taking only the platform, run in the third branch right after
     * checkPlatformB. resetPlatform uses the same shape in slot 41.
     */
    private static void initPlatform(final IPlatform platform) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", platformActionType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            target.invokeExact(platform);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * void (IPlatform). A virtual no-argument method on IPlatform has exactly this type, with the
     * platform as receiver.
     */
    private static MethodType platformActionType() {
        return MethodType.methodType(Void.TYPE, (Class<?>[]) new Class[]{IPlatform.class});
    }

    /**
     * Slot 31: sends the formatted text to the command source of the third branch's context.
     */
    private static void sendFeedback(final FabricClientCommandSource source, final class_2561 text) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", feedbackType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            target.invokeExact(source, text);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * void (FabricClientCommandSource, class_2561), shared by slots 31 and 42. The class_5250 text
     * from createText is passed where class_2561 is declared.
     */
    private static MethodType feedbackType() {
        return MethodType.methodType(Void.TYPE, (Class<?>[]) new Class[]{FabricClientCommandSource.class, class_2561.class});
    }

    /**
     * Slot 32: maps the CommandContext to its source. The result is typed Object, and the caller
     * casts it.
     */
    private static Object getCommandSource(final CommandContext context) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sourceGetterType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        Object result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (Object) target.invokeExact(context);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (Object) result;
    }

    /**
     * The return is Object, so the bound member's handle must return exactly Object. A member
     * declared with a narrower return type would fail the type check in Linkage.site with
     * WrongMethodTypeException.
     */
    private static MethodType sourceGetterType() {
        return MethodType.methodType(Object.class, (Class<?>[]) new Class[]{CommandContext.class});
    }

    /**
     * Slot 33: turns the formatted String into a class_5250 for sendFeedback.
     */
    private static class_5250 createText(final String content) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        class_5250 result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (class_5250) target.invokeExact(content);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (class_5250) result;
    }

    /**
     * String to class_5250, shared by createText and textA (slots 33 and 44).
     */
    private static MethodType textType() {
        return MethodType.methodType(class_5250.class, (Class<?>[]) new Class[]{String.class});
    }

    /**
     * Slot 34: combines a SimpleMessage and a PlatformType into the feedback string. Arguments are
     * evaluated left to right, so createMessage runs before platformTypeOf.
     */
    private static String formatMessage(final SimpleMessage message, final PlatformType type) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", formatType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        String result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (String) target.invokeExact(message, type);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (String) result;
    }

    /**
     * Shared by slots 34 and 45. Either a virtual method on SimpleMessage taking a PlatformType or
     * a static two-argument method fits this type.
     */
    private static MethodType formatType() {
        return MethodType.methodType(String.class, (Class<?>[]) new Class[]{SimpleMessage.class, PlatformType.class});
    }

    /**
     * Slot 35: no-argument supplier of the SimpleMessage used for the third branch's feedback. A
     * static getter over fieldTypes[2], which is SimpleMessage, fits.
     */
    private static SimpleMessage createMessage() {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messageGetterType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        SimpleMessage result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (SimpleMessage) target.invokeExact();
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (SimpleMessage) result;
    }

    /**
     * No arguments, returns SimpleMessage, shared by slots 35 and 46.
     */
    private static MethodType messageGetterType() {
        return MethodType.methodType(SimpleMessage.class, (Class<?>[]) new Class[0]);
    }

    /**
     * Slot 36: reads the PlatformType of the platform whose command ran, for the third branch's
     * message.
     */
    private static PlatformType platformTypeOf(final IPlatform platform) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", platformTypeGetterType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        PlatformType result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (PlatformType) target.invokeExact(platform);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (PlatformType) result;
    }

    /**
     * IPlatform to PlatformType, shared by slots 36 and 47.
     */
    private static MethodType platformTypeGetterType() {
        return MethodType.methodType(PlatformType.class, (Class<?>[]) new Class[]{IPlatform.class});
    }

    /**
     * Slot 37: attaches the fourth branch's Command to the literal from literalD.
     */
    private static ArgumentBuilder executesC(final LiteralArgumentBuilder builder, final Command command) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", executesType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        ArgumentBuilder result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (ArgumentBuilder) target.invokeExact(builder, command);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (ArgumentBuilder) result;
    }

    /**
     * Slot 38: child literal named by strings[5], the last child added to the tree.
     */
    private static LiteralArgumentBuilder literalD(final String name) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", literalType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        LiteralArgumentBuilder result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (LiteralArgumentBuilder) target.invokeExact(name);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (LiteralArgumentBuilder) result;
    }

    /**
     * Slot 39: passes the fourth branch's Runnable to its target, together with the client from
     * getClientF.
     */
    private static void executeC(final class_310 client, final Runnable task) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", executeType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            target.invokeExact(client, task);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 40: the fourth branch fetches a client only to pass it to executeC, because that branch
     * looks up no player.
     */
    private static class_310 getClientF() {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", clientGetterType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        class_310 result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (class_310) target.invokeExact();
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (class_310) result;
    }

    /**
     * Slot 41: void action on the platform, run first in the fourth branch.
     */
    private static void resetPlatform(final IPlatform platform) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", platformActionType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            target.invokeExact(platform);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 42: sends the fourth branch's text to that branch's command source.
     */
    private static void sendFeedbackA(final FabricClientCommandSource source, final class_2561 text) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", feedbackType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            target.invokeExact(source, text);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 43: command source for the fourth branch. The result is cast to
     * FabricClientCommandSource by the caller, as in slot 32.
     */
    private static Object getCommandSourceA(final CommandContext context) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sourceGetterType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        Object result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (Object) target.invokeExact(context);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (Object) result;
    }

    /**
     * Slot 44: wraps the fourth branch's formatted String as class_5250.
     */
    private static class_5250 textA(final String content) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        class_5250 result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (class_5250) target.invokeExact(content);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (class_5250) result;
    }

    /**
     * Slot 45: formats the fourth branch's message and PlatformType into the String that textA
     * receives.
     */
    private static String formatMessageA(final SimpleMessage message, final PlatformType type) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", formatType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        String result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (String) target.invokeExact(message, type);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (String) result;
    }

    /**
     * Slot 46: SimpleMessage supplier for the fourth branch, cached apart from slot 35.
     */
    private static SimpleMessage createMessageA() {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messageGetterType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        SimpleMessage result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (SimpleMessage) target.invokeExact();
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (SimpleMessage) result;
    }

    /**
     * Slot 47: PlatformType of the platform reset by the fourth branch.
     */
    private static PlatformType platformTypeOfA(final IPlatform platform) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", platformTypeGetterType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        PlatformType result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (PlatformType) target.invokeExact(platform);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (PlatformType) result;
    }

    /**
     * Slot 48: a void target taking the name and the platform. register passes it the
     * FabricChzzkImpl instance.
     */
    private static void registerPlatform(final String name, final IPlatform platform) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", registerPlatformType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            target.invokeExact(name, platform);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * void (String, IPlatform), shared by registerPlatform and registerPlatformA (slots 48 and
     * 51).
     */
    private static MethodType registerPlatformType() {
        return MethodType.methodType(Void.TYPE, (Class<?>[]) new Class[]{String.class, IPlatform.class});
    }

    /**
     * Slot 49: derives the registration name for the first platform from the PlatformType produced
     * by slot 50.
     */
    private static String platformName(final PlatformType type) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", platformNameType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        String result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (String) target.invokeExact(type);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (String) result;
    }

    /**
     * PlatformType to String, shared by slots 49 and 52.
     */
    private static MethodType platformNameType() {
        return MethodType.methodType(String.class, (Class<?>[]) new Class[]{PlatformType.class});
    }

    /**
     * Slot 50: no-argument PlatformType supplier for the first registration. A static getter over
     * fieldTypes[0], which is PlatformType, fits.
     */
    private static PlatformType getPlatformType() {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", platformTypeSupplierType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        }
        PlatformType result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (PlatformType) target.invokeExact();
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (PlatformType) result;
    }

    /**
     * No arguments, returns PlatformType, shared by slots 50 and 53.
     */
    private static MethodType platformTypeSupplierType() {
        return MethodType.methodType(PlatformType.class, (Class<?>[]) new Class[0]);
    }

    /**
     * Slot 51: registers the FabricSoopImpl instance under the name from platformNameA.
     */
    private static void registerPlatformA(final String name, final IPlatform platform) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", registerPlatformType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(51, null, error);
            }
        }
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            target.invokeExact(name, platform);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 52: derives the second registration name from the PlatformType of slot 53.
     */
    private static String platformNameA(final PlatformType type) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", platformNameType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(52, null, error);
            }
        }
        String result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (String) target.invokeExact(type);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (String) result;
    }

    /**
     * Slot 53 is the last cell. Linkage.cells has exactly 54 cells, 0 to 53, so adding a wrapper
     * requires enlarging that array.
     */
    private static PlatformType getPlatformTypeA() {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", platformTypeSupplierType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(53, null, error);
            }
        }
        PlatformType result;
        try {
            final CallSite site = (CallSite) linked.get();
            final MethodHandle target = site.getTarget();
            result = (PlatformType) target.invokeExact();
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
        return (PlatformType) result;
    }

    // Caches each call site (or its linkage failure) once per slot.
    private static final class Linkage {
        /**
         * One cell per wrapper slot, 0 to 53, each read and written by exactly one method. Cells
         * start null and are filled at most once, through keep.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(54);
        /**
         * The CallSite, or for slot 1 the bootstrap MethodHandle. It is null when error is set.
         */
        final Object value;
        /**
         * Linkage failure captured when the slot was linked. get rethrows it on every use.
         */
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs the entry only while the cell is still null, and the read-back
         * returns whichever entry won. Two threads linking the same slot at once therefore both
         * use one result, and a later failure cannot replace a stored site.
         */
        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
            return Linkage.cells.get(cell);
        }

        /**
         * Throwing the stored error instead of returning makes a failed slot fail the same way on
         * every call. Wrappers call this inside their try block, so Linkage.pass rethrows the
         * error unchanged.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * args are the lookup, the name and the expected MethodType, in that order. Comparing
         * args[2] with the target's type makes a descriptor that resolves to a differently typed
         * member fail here rather than later at invokeExact.
         */
        static Object site(final MethodHandle bootstrap, final Object... args) {
            try {
                final Object callSite = bootstrap.invokeWithArguments(args);
                // A null returned by bootstrap also ends up here, because null is not an instance
                // of CallSite.
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) callSite).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (final Error error) {
                // Errors, including the linkage errors above, propagate as they are. Other
                // throwables are wrapped in BootstrapMethodError, a LinkageError, so the wrappers'
                // catch clauses cache them as well.
                throw error;
            } catch (final Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Resolves a constant value instead of a call site. It first requires a bootstrap with at
         * least two parameters and Lookup first. It then invokes the bootstrap and passes the
         * value through an identity handle for class args[2], which casts or unboxes it to that
         * class. A mismatch raises ClassCastException, which is wrapped as BootstrapMethodError.
         */
        static Object constant(final MethodHandle bootstrap, final Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (final Error error) {
                throw error;
            } catch (final Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective lookup exception into the LinkageError a direct call would raise. A
         * LinkageError cause is returned as it is; otherwise IllegalAccessException maps to
         * IllegalAccessError, NoSuchMethodException to NoSuchMethodError and NoSuchFieldException
         * to NoSuchFieldError.
         */
        static LinkageError failure(final ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // Default for any other reflective failure. The later checks test disjoint exception
            // types, so at most one of them replaces this default.
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // Attaches the underlying cause when there is one, otherwise the reflective exception
            // itself, so the stack trace still shows the original lookup problem.
            error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Rethrows any Throwable without declaring it. The cast to T is unchecked, and T is
         * inferred as RuntimeException at each call, so checked exceptions from invokeExact leave
         * the wrappers unchanged. It never returns normally, and the throw in front of each call
         * only satisfies the compiler.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
