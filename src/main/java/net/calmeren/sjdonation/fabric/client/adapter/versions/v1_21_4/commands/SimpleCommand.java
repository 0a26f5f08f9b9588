/*
 * Registers client chat commands for two platform implementations and sends almost every
 * Minecraft, Fabric and Brigadier call through method handles that are linked at runtime.
 * register() looks up each platform's type and name, then passes the name and a new implementation
 * to an indirect call whose signature matches registerPlatformCommand. That method hooks the
 * client command event and builds a root literal with four subcommands, whose handlers hand
 * Runnables to runOnClient calls that check, clear and report platform state. The static
 * initializer must run its steps in order: an index table, text pieces cut from a recorded source
 * file name, strings decrypted from those pieces, then the member specs and field types that
 * bootstrap turns into handles. Every wrapper method shares the Linkage cell array, links its own
 * call site on first use and caches the result or the failure.
 */
package net.calmeren.sjdonation.fabric.client.adapter.versions.v1_21_4.commands;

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
import net.calmeren.sjdonation.fabric.client.adapter.versions.v1_21_4.platforms.FabricChzzkImpl;
import net.calmeren.sjdonation.fabric.client.adapter.versions.v1_21_4.platforms.FabricSoopImpl;

/**
 * The type Simple command.
 */
public class SimpleCommand implements CommandManager {

    /**
     * Register.
     */
    @Override
    public void register() {
        // Java evaluates chzzkType() before chzzkName(), and both before the FabricChzzkImpl is
        // built, so the name passed on comes from the type looked up first. Each of these calls
        // links its call site on first use, so the first register() call pays the linking cost,
        // and any linking failure surfaces here as a LinkageError.
        addChzzk(chzzkName(chzzkType()), new FabricChzzkImpl());
        // Same sequence for the second implementation, through slots 6, 5 and 4 instead of 3, 2
        // and 0; if the line above throws, this one never runs and only the first registration
        // attempt has happened.
        addSoop(soopName(soopType()), new FabricSoopImpl());
    }

    /**
     * Gets minecraft platform.
     */
    public String MinecraftPlatform() {
        // Returns the decoded string in the slot picked by constants[0]. It is null if that entry
        // failed to decrypt, because every decode routine returns null on any exception.
        return strings[constants[0]];
    } // minecraft platform

    /**
     * Gets minecraft version.
     */
    public String MinecraftVersion() {
        // Reads slot 1 of the decoded strings, which initStrings fills with decryptDes from pieces
        // 2 and 3; null if that decryption failed.
        return strings[constants[1]];
    } // minecraft version name

    /**
     * UnRegister.
     */
    public void unRegister() {}

    /**
     * Register platform command.
     *
     * @param name     the name
     * @param platform the platform
     */
    private static void registerPlatformCommand(String name, IPlatform<class_746, ?> platform) {
        // registerCallback receives the event from commandEvent() and a lambda cast to
        // ClientCommandRegistrationCallback, so the tree below is built whenever that callback is
        // invoked with a dispatcher, not when this method itself runs.
        registerCallback(commandEvent(), (ClientCommandRegistrationCallback) (dispatcher, registryAccess) -> {
            // Read the builder chain from the inside out: thenArg4 attaches the first child to
            // literal(name), then thenArg3, thenArg2 and thenArg1 each add one more child to the
            // builder returned before. The result is the name with four sibling literals taken
            // from string slots 2 to 5. The casts are needed because the wrappers return the
            // ArgumentBuilder supertype, and dispatch registers the finished root.
            dispatch(dispatcher,
                    (LiteralArgumentBuilder) thenArg1((LiteralArgumentBuilder) thenArg2((LiteralArgumentBuilder) thenArg3((LiteralArgumentBuilder) thenArg4(literal(name),
                    executes1(literal2(strings[constants[2]]), context -> {
                        // The handler only queues a Runnable through runOnClient1 and returns at
                        // once, so the boolean from checkPlatform1 never reaches Brigadier and
                        // cannot fail the command.
                        runOnClient1(client1(), () -> {
                            // client2() and player1 are called inside the Runnable, so the player
                            // is whatever the client holds when the task runs, not when the
                            // command was parsed.
                            checkPlatform1(platform, player1(client2()));
                        });
                        // SINGLE_SUCCESS is returned whatever the queued task later does, because
                        // at this point the task may not have run yet.
                        return Command.SINGLE_SUCCESS;
                    })), executes2(literal3(strings[constants[3]]), context -> {
                        // Behaves like the first child but uses its own cells (24 to 28), so each
                        // handler's call sites link, or fail to link, independently on their first
                        // use.
                        runOnClient2(client3(), () -> {
                            // The result of checkPlatform2 is discarded here as well.
                            checkPlatform2(platform, player2(client4()));
                        });
                        return Command.SINGLE_SUCCESS;
                    })), executes3(literal4(strings[constants[4]]), context -> {
                        // The third child runs three steps in one task, in a fixed order.
                        runOnClient3(client5(), () -> {
                            // The check runs before the clear, so it sees the platform state as it
                            // stood before clearPlatform1 changes it.
                            checkPlatform3(platform, player3(client6()));
                            // The clear comes before the message, so the message is sent after the
                            // state is reset.
                            clearPlatform1(platform);
                            // The source comes from the command context and must be a
                            // FabricClientCommandSource; any other source type fails this cast
                            // with a ClassCastException inside the queued task. The text is
                            // message1() formatted with the platform's type, then converted by
                            // text1.
                            sendMessage1((FabricClientCommandSource) source1(context),
                                    text1(formatMessage1(message1(), platformTypeOf1(platform))));
                        });
                        return Command.SINGLE_SUCCESS;
                    })), executes4(literal5(strings[constants[5]]), context -> {
                        // The fourth child skips the player check and only clears and reports,
                        // through cells 45 to 53.
                        runOnClient4(client7(), () -> {
                            // No check has run first, so this clears whatever state the platform
                            // holds.
                            clearPlatform2(platform);
                            sendMessage2((FabricClientCommandSource) source2(context),
                                    text2(formatMessage2(message2(), platformTypeOf2(platform))));
                        });
                        return Command.SINGLE_SUCCESS;
                    })));
        });
    }

    /**
     * Decoded string table, filled by initStrings and read by the two getters, by
     * registerPlatformCommand for the subcommand names, by initSpecs, and by bootstrap for the
     * spec separator.
     */
    private static String[] strings;
    /**
     * Encrypted text and key pieces cut from the file name; it exists only between initParts and
     * the end of initStrings, which sets it to null.
     */
    private static String[] parts;
    /**
     * Index table: nearly every array index in this class goes through it, so changing one entry
     * changes every lookup that uses that entry.
     */
    private static int[] constants;
    /**
     * Field types for getter and setter specs, chosen by a number stored inside the spec.
     */
    private static Class[] classes;
    /**
     * Member specs that bootstrap reads, one per index parsed from a call site's name.
     */
    private static String[] specs;

    static {
        // The order is fixed: parts needs constants, strings needs parts, and specs needs strings.
        // If these calls are reordered, an array is still null when read, and the class fails to
        // initialize with an ExceptionInInitializerError.
        initConstants();
        initParts();
        initStrings();
        initSpecs();
    }

    private static void initConstants() {
        // Thirty-two entries, each computed once at class load from string lengths, shifts and
        // XORs. The simple ones reduce to small numbers: constants[2] is 1 shifted left by 1,
        // which is 2, and constants[10] is 1 shifted left by 3, which is 8.
        constants = new int[32];
        constants[0] = (0x27 ^ 0xc) << " ".length() & ~((0x39 ^ 0x12) << " ".length());
        constants[1] = " ".length();
        constants[2] = " ".length() << " ".length();
        constants[3] = "   ".length();
        constants[4] = " ".length() << (" ".length() << " ".length());
        constants[5] = (0x77 ^ 0x5a) << " ".length() ^ (0x30 ^ 0x6f);
        constants[6] = "   ".length() << " ".length();
        constants[7] = "   ".length() << "   ".length();
        constants[8] = 0x40 ^ 0x57;
        constants[9] = 0x7f ^ 0x78;
        constants[10] = " ".length() << "   ".length();
        constants[11] = 24 + 49 - 16 + 130 ^ (0x69 ^ 0x30) << " ".length();
        constants[12] = (0xe1 ^ 0x84) << " ".length() ^ 62 + 180 - 237 + 188;
        constants[13] = ((0xbb ^ 0xbe) << "   ".length() ^ (0xb0 ^ 0x9d)) << " ".length();
        constants[14] = (0x61 ^ 0x68) << " ".length();
        constants[15] = (0x77 ^ 0x7e) << (" ".length() << " ".length()) ^ (0x9b ^ 0xb0);
        constants[16] = "   ".length() << (" ".length() << " ".length());
        constants[17] = (0x17 ^ 0x20 ^ (0x77 ^ 0x78) << (" ".length() << " ".length())) << " ".length();
        constants[18] = 0xb2 ^ 0xb9 ^ "   ".length() << " ".length();
        constants[19] = ((0xb ^ 2) << "   ".length() ^ (0xd2 ^ 0x9d)) << " ".length();
        constants[20] = " ".length() << (" ".length() << (" ".length() << " ".length()));
        constants[21] = 0xa7 ^ 0x84 ^ (0x3d ^ 0x24) << " ".length();
        constants[22] = 0xa8 ^ 0xbb;
        constants[23] = (0x3f ^ 0x3a) << (" ".length() << " ".length());
        constants[24] = (0x28 ^ 7) << (" ".length() << " ".length()) ^ 116 + 52 - 3 + 4;
        constants[25] = 0x63 ^ 0x7a;
        constants[26] = (0x33 ^ 0x3e) << " ".length();
        constants[27] = 95 + 94 - 133 + 127 ^ (0xec ^ 0xc7) << (" ".length() << " ".length());
        constants[28] = ((0xa ^ 0x49) << " ".length() ^ 80 + 126 - 130 + 53) << (" ".length() << " ".length());
        constants[29] = 0x3f ^ 0x22;
        constants[30] = (0x7b ^ 0x74) << " ".length();
        constants[31] = 0x8e ^ 0x91;
    }

    private static void initParts() {
        // Takes the file name recorded for one frame of a fresh stack trace, at depth
        // constants[0]. getFileName returns null when no source name was recorded, and the next
        // line would then throw and stop class initialization.
        String fileName = new Exception().getStackTrace()[constants[0]].getFileName();
        // Trims the name to start one character (constants[1]) past the first marker and to end at
        // the last one, then splits it into the pieces initStrings reads. There must be enough
        // pieces for every parts index used there, or an ArrayIndexOutOfBoundsException ends
        // initialization.
        parts = fileName.substring(
                fileName.indexOf("") + constants[1],
                fileName.lastIndexOf("")
        ).split("");
    }

    private static String decrypt(String encryptedText, String key) {
        // The key text is hashed with a MessageDigest and the whole digest becomes the key. The
        // cipher opens in mode constants[2], which is 2, the value of Cipher.DECRYPT_MODE. The
        // input is Base64-decoded before decryption, and the plaintext is read back as UTF-8.
        try {
            SecretKeySpec secretKey = new SecretKeySpec(
                    MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
                    ""
            );
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[2], secretKey);
            return new String(
                    cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8
            );
        } catch (Exception e) {
            // Any failure, from an unknown algorithm to a padding error, is printed and becomes
            // null, so callers must expect null entries in strings.
            e.printStackTrace();
            return null;
        }
    }

    private static String xorDecode(String encoded, String key) {
        // The Base64 payload is first decoded into a UTF-8 string, so the XOR below works on
        // chars, not raw bytes.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder output = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // The key position starts at constants[0] and not necessarily at the first key char.
        int keyIndex = constants[0];
        for (char c : encoded.toCharArray()) {
            // The key index wraps by modulo: with a three-char key, the fourth char of the text is
            // XORed with the same key char as the first.
            output.append((char) (c ^ keyChars[keyIndex++ % keyChars.length]));
        }
        return String.valueOf(output);
    }

    private static String decryptDes(String encryptedText, String key) {
        try {
            // DES takes an 8-byte key, so the digest is cut to constants[10] bytes, which is 1
            // shifted left by 3, or 8; the remaining digest bytes are dropped.
            SecretKeySpec secretKey = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[10]),
                    "DES"
            );
            // A bare "DES" name uses the provider's default mode and padding, so the ciphertext
            // must have been made with those same defaults.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[2], secretKey);
            return new String(
                    cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8
            );
        } catch (Exception exception) {
            // As in decrypt, a failure prints and yields null instead of throwing.
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptAes(String encryptedText, String key) {
        try {
            // AES keys must be 16, 24 or 32 bytes, so this works only if the digest yields one of
            // those lengths; any other length raises InvalidKeyException, which the catch below
            // turns into null.
            SecretKeySpec secretKey = new SecretKeySpec(
                    MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
                    "AES"
            );
            // A bare "AES" name also uses the provider's default mode and padding.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(constants[2], secretKey);
            return new String(
                    cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8
            );
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static void initStrings() {
        // Sized by constants[31]; every slot index used below must be smaller than that, or
        // initialization fails.
        strings = new String[constants[31]];
        // Each slot pairs a decode routine with a text piece and a key piece. The piece indices
        // are not in order, and for slot constants[5] the text index comes after the key index, so
        // the exact pairing must be kept.
        strings[constants[0]] = decrypt(parts[constants[0]], parts[constants[1]]);
        strings[constants[1]] = decryptDes(parts[constants[2]], parts[constants[3]]);
        strings[constants[2]] = decryptDes(parts[constants[4]], parts[constants[5]]);
        strings[constants[3]] = decryptAes(parts[constants[6]], parts[constants[9]]);
        strings[constants[4]] = decryptDes(parts[constants[10]], parts[constants[11]]);
        strings[constants[5]] = decrypt(parts[constants[13]], parts[constants[12]]);
        strings[constants[6]] = decryptAes(parts[constants[16]], parts[constants[18]]);
        strings[constants[9]] = decryptDes(parts[constants[19]], parts[constants[15]]);
        // From here on, the inputs are literals in this method rather than pieces of the file
        // name.
        strings[constants[10]] = decrypt("", "");
        strings[constants[11]] = decryptDes("", "");
        strings[constants[13]] = decryptDes("", "");
        strings[constants[12]] = decryptDes("", "");
        strings[constants[16]] = decrypt("", "");
        strings[constants[18]] = decryptDes("", "");
        strings[constants[19]] = decrypt("", "");
        strings[constants[15]] = decrypt("", "");
        strings[constants[20]] = decryptDes("", "");
        strings[constants[21]] = decryptAes("", "");
        strings[constants[14]] = decryptAes("", "");
        strings[constants[22]] = xorDecode("", "");
        strings[constants[23]] = xorDecode("", "");
        strings[constants[24]] = decrypt("", "");
        strings[constants[17]] = decrypt("", "");
        strings[constants[8]] = decryptAes("", "");
        strings[constants[7]] = xorDecode("", "");
        strings[constants[25]] = xorDecode("", "");
        strings[constants[26]] = decryptAes("", "");
        strings[constants[27]] = decryptAes("", "");
        strings[constants[28]] = xorDecode("", "");
        strings[constants[29]] = xorDecode("", "");
        strings[constants[30]] = decrypt("", "");
        // Dropping parts after its last use lets the pieces be garbage collected; no code after
        // this point may read parts.
        parts = null;
    }

    private static boolean equal(int a, int b) {
        return a == b;
    }

    private static boolean lessOrEqual(int a, int b) {
        return a <= b;
    }

    private static void initSpecs() {
        // specs is sized by constants[7]. Each entry copies a decoded string to the index that a
        // call site's name parses to, so a mismatch makes bootstrap resolve the wrong member or
        // split a null spec.
        specs = new String[constants[7]];
        specs[constants[8]] = strings[constants[9]];
        specs[constants[10]] = strings[constants[10]];
        specs[constants[0]] = strings[constants[11]];
        specs[constants[12]] = strings[constants[13]];
        specs[constants[14]] = strings[constants[12]];
        specs[constants[15]] = strings[constants[16]];
        specs[constants[17]] = strings[constants[18]];
        specs[constants[18]] = strings[constants[19]];
        specs[constants[9]] = strings[constants[15]];
        specs[constants[16]] = strings[constants[20]];
        specs[constants[6]] = strings[constants[21]];
        specs[constants[1]] = strings[constants[14]];
        specs[constants[11]] = strings[constants[22]];
        specs[constants[3]] = strings[constants[23]];
        specs[constants[22]] = strings[constants[24]];
        specs[constants[21]] = strings[constants[17]];
        specs[constants[5]] = strings[constants[8]];
        specs[constants[23]] = strings[constants[7]];
        specs[constants[20]] = strings[constants[25]];
        specs[constants[13]] = strings[constants[26]];
        specs[constants[4]] = strings[constants[27]];
        specs[constants[24]] = strings[constants[28]];
        specs[constants[19]] = strings[constants[29]];
        specs[constants[2]] = strings[constants[30]];
        // classes has four slots (constants[4] is 1 shifted left by 2) and is read only for field
        // specs. The slots go through the same index table, so a field spec whose type number is 1
        // gets Event.class.
        classes = new Class[constants[4]];
        classes[constants[2]] = SimpleMessage.class;
        classes[constants[0]] = PlatformType.class;
        classes[constants[3]] = class_746.class;
        classes[constants[1]] = Event.class;
    }

    // Resolves the encoded member spec of an indirect call site into a method or field handle.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String methodName, MethodType methodType) throws NoSuchMethodException, IllegalAccessException { try { String[] spec = specs[Integer.parseInt(methodName)].split(strings[constants[6]]);
        // Class.forName uses this class's loader and initializes the owner, so resolving a spec
        // can run the owner's static initializer.
        final Class owner = Class.forName(spec[constants[0]]);
        final String name = spec[constants[1]];
        final MethodHandle methodHandle;
        // Only the length of the fourth element matters, not its content. Length 2 means a virtual
        // method and anything shorter a static method; 3 means an instance getter, 4 a static
        // getter, the length in constants[5] a setter, and any other length a static setter.
        final int opcode = spec[constants[3]].length();
        if (lessOrEqual(opcode, constants[2])) {
            // For methods, the third element is a JVM descriptor such as (Ljava/lang/String;)V,
            // parsed with this class's loader so that the classes it names resolve the same way as
            // here.
            final MethodType desc = MethodType.fromMethodDescriptorString(spec[constants[2]], SimpleCommand.class.getClassLoader());
            if (equal(opcode, constants[2])) {
                methodHandle = lookup.findVirtual(owner, name, desc);
            } else {
                methodHandle = lookup.findStatic(owner, name, desc);
            }
        } else {
            // For fields, the third element is a number that indexes classes for the field type;
            // for example "1" selects Event.class.
            final Class type = classes[Integer.parseInt(spec[constants[2]])];
            if (equal(opcode, constants[3])) {
                methodHandle = lookup.findGetter(owner, name, type);
            } else if (equal(opcode, constants[4])) {
                methodHandle = lookup.findStaticGetter(owner, name, type);
            } else if (equal(opcode, constants[5])) {
                methodHandle = lookup.findSetter(owner, name, type);
            } else {
                methodHandle = lookup.findStaticSetter(owner, name, type);
            }
        }
        // A ConstantCallSite never changes its target, so the handle cached in a Linkage cell
        // stays valid for the life of the class.
        return new ConstantCallSite(methodHandle);
        } catch (final Exception exception) {
            // Any failure is printed and null is returned. Linkage.link then rejects the null as
            // not being a CallSite and raises a BootstrapMethodError, which the calling wrapper
            // caches.
            exception.printStackTrace();
            return null;
        }
    }

    // Caches each lazily linked call site, or the error its linking failed with.
    private static final class Linkage {
        /**
         * One cell per indirect call, in slots 0 to 53, each wrapper using a fixed slot; slot 1
         * holds the bootstrap handle itself, not a call site. A new wrapper needs an unused slot,
         * and this size must grow to include it.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(54);

        /**
         * value holds the linked CallSite, or the bootstrap MethodHandle in slot 1; error is set
         * instead when linking failed. The wrappers here always store one or the other, never
         * both.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int index, Object value, LinkageError error) {
            // compareAndSet from null lets the first linker to finish win. A thread that linked at
            // the same time drops its own result and returns the stored one, so all callers share
            // one call site or one error.
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        Object get() {
            // A cached failure is rethrown on every later call, so a site that failed once never
            // tries to link again.
            if (error != null) throw error;
            return value;
        }

        static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                // The arguments are the lookup, the name and the requested type, in that order;
                // arguments[2] is the type that the check below compares against.
                Object bootstrapped = bootstrap.invokeWithArguments(arguments);
                // bootstrap returns null on failure, and null fails this instanceof test.
                if (!(bootstrapped instanceof CallSite)) throw new ClassCastException();
                // The target's type must equal the requested type exactly, because the wrappers
                // call invokeExact with those static types. For example, a handle that returns
                // String where Object was requested is rejected here rather than at the call.
                if (!((CallSite) bootstrapped).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return bootstrapped;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError that is already the cause is returned as it is. Otherwise the last
            // matching check picks the type, starting from IncompatibleClassChangeError. For
            // example, a NoSuchMethodException with no cause becomes a NoSuchMethodError whose
            // cause is that exception.
            if (thrown.getCause() instanceof LinkageError) return (LinkageError) thrown.getCause();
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // T is erased, so the cast does nothing at runtime, and any throwable, checked or not,
            // leaves unchanged and unwrapped. The RuntimeException return type only lets callers
            // write throw Linkage.pass(...); nothing is ever returned.
            throw (T) thrown;
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the handle to a static method of this class with typeBootstrap's (Lookup,
        // String, MethodType)CallSite type. Every other wrapper fetches this handle before linking
        // its own site, so a failure here breaks all of them.
        Linkage cell = Linkage.cells.get(1);
        if (cell == null) {
            try {
                cell = Linkage.keep(1, MethodHandles.lookup().findStatic(SimpleCommand.class, "" + "", typeBootstrap()), null);
            } catch (ReflectiveOperationException exception) {
                cell = Linkage.keep(1, null, Linkage.failure(exception));
            } catch (LinkageError error) {
                cell = Linkage.keep(1, null, error);
            }
        }
        // cell.get rethrows the cached error if there is one, so the cast only ever sees a
        // MethodHandle.
        return ((MethodHandle) cell.get());
    }

    private static MethodType typeBootstrap() {
        // This must match bootstrap's parameter list exactly; if they differ, findStatic fails
        // with NoSuchMethodException.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType typeRegistration() {
        // Call-site type for addChzzk and addSoop, with the same erased parameter types as
        // registerPlatformCommand and a void result.
        Class<?>[] parameters = {String.class, IPlatform.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static void addChzzk(String name, IPlatform platform) {
        // Slot 0 is linked on the first call with typeRegistration; after that, the cached target
        // is invoked without touching the bootstrap again.
        Linkage cell = Linkage.cells.get(0);
        if (cell == null) {
            try {
                // If linking fails, the LinkageError is cached in slot 0, so later calls rethrow
                // it instead of relinking.
                cell = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeRegistration()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(0, null, error);
            }
        }
        // invokeExact needs the static types String and IPlatform and a void result to match the
        // target exactly, which link has already checked. Exceptions from the target are rethrown
        // unchanged through pass.
        try {
            ((CallSite) cell.get()).getTarget()
                    .invokeExact(name, platform);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typePlatformName() {
        // One PlatformType in, a String out; chzzkName and soopName share this type.
        Class<?>[] parameters = {PlatformType.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String chzzkName(PlatformType type) {
        // Slot 2. With invokeExact, the String cast on the result is part of the call's signature,
        // not a runtime conversion, so it must match typePlatformName's return type.
        Linkage cell = Linkage.cells.get(2);
        if (cell == null) {
            try {
                cell = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typePlatformName()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget()
                    .invokeExact(type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typePlatformType() {
        // No arguments and a PlatformType result; chzzkType and soopType share this type.
        Class<?>[] parameters = {};
        return MethodType.methodType(PlatformType.class, parameters);
    }

    private static PlatformType chzzkType() {
        // Slot 3, first linked by the opening call in register().
        Linkage cell = Linkage.cells.get(3);
        if (cell == null) {
            try {
                cell = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typePlatformType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(3, null, error);
            }
        }
        try {
            return (PlatformType) ((CallSite) cell.get()).getTarget()
                    .invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void addSoop(String name, IPlatform platform) {
        // Slot 4 mirrors addChzzk but has its own cell, so the two registration sites link
        // independently.
        Linkage cell = Linkage.cells.get(4);
        if (cell == null) {
            try {
                cell = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeRegistration()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(4, null, error);
            }
        }
        try {
            ((CallSite) cell.get()).getTarget()
                    .invokeExact(name, platform);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String soopName(PlatformType type) {
        // Slot 5, linked the first time register() reaches the second platform.
        Linkage cell = Linkage.cells.get(5);
        if (cell == null) {
            try {
                cell = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typePlatformName()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget()
                    .invokeExact(type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static PlatformType soopType() {
        // Slot 6, the first of the three second-platform calls to run.
        Linkage cell = Linkage.cells.get(6);
        if (cell == null) {
            try {
                cell = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typePlatformType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(6, null, error);
            }
        }
        try {
            return (PlatformType) ((CallSite) cell.get()).getTarget()
                    .invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeCallback() {
        // The callback is typed as Object, so the lambda's interface type never appears in the
        // call-site type.
        Class<?>[] parameters = {Event.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static void registerCallback(Event event, Object callback) {
        // Slot 7, called only from registerPlatformCommand; whichever registration runs first
        // links it, and the other reuses it.
        Linkage cell = Linkage.cells.get(7);
        if (cell == null) {
            try {
                cell = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeCallback()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(7, null, error);
            }
        }
        try {
            ((CallSite) cell.get()).getTarget()
                    .invokeExact(event, callback);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeEvent() {
        // No arguments and an Event result.
        Class<?>[] parameters = {};
        return MethodType.methodType(Event.class, parameters);
    }

    private static Event commandEvent() {
        // Slot 8. Its result is evaluated before the callback lambda is created, because Java
        // evaluates arguments from left to right.
        Linkage cell = Linkage.cells.get(8);
        if (cell == null) {
            try {
                cell = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeEvent()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(8, null, error);
            }
        }
        try {
            return (Event) ((CallSite) cell.get()).getTarget()
                    .invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeDispatch() {
        // A dispatcher and a root builder in, the registered LiteralCommandNode out.
        Class<?>[] parameters = {CommandDispatcher.class, LiteralArgumentBuilder.class};
        return MethodType.methodType(LiteralCommandNode.class, parameters);
    }

    private static LiteralCommandNode dispatch(CommandDispatcher dispatcher, LiteralArgumentBuilder builder) {
        // Slot 9 is used only inside the callback, so it links when the callback first runs, not
        // when registerPlatformCommand runs.
        Linkage cell = Linkage.cells.get(9);
        if (cell == null) {
            try {
                cell = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeDispatch()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(9, null, error);
            }
        }
        try {
            return (LiteralCommandNode) ((CallSite) cell.get()).getTarget()
                    .invokeExact(dispatcher, builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeThen() {
        // A builder and a child in, a builder out; the four thenArg wrappers share this type.
        Class<?>[] parameters = {LiteralArgumentBuilder.class, ArgumentBuilder.class};
        return MethodType.methodType(ArgumentBuilder.class, parameters);
    }

    private static ArgumentBuilder thenArg1(LiteralArgumentBuilder builder, ArgumentBuilder child) {
        // Slot 10, the outermost call of the chain, which adds the fourth child last.
        Linkage cell = Linkage.cells.get(10);
        if (cell == null) {
            try {
                cell = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeThen()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(10, null, error);
            }
        }
        try {
            return (ArgumentBuilder) ((CallSite) cell.get()).getTarget()
                    .invokeExact(builder, child);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static ArgumentBuilder thenArg2(LiteralArgumentBuilder builder, ArgumentBuilder child) {
        // Slot 11 adds the third child to the builder returned by thenArg3.
        Linkage cell = Linkage.cells.get(11);
        if (cell == null) {
            try {
                cell = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeThen()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(11, null, error);
            }
        }
        try {
            return (ArgumentBuilder) ((CallSite) cell.get()).getTarget()
                    .invokeExact(builder, child);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static ArgumentBuilder thenArg3(LiteralArgumentBuilder builder, ArgumentBuilder child) {
        // Slot 12 adds the second child.
        Linkage cell = Linkage.cells.get(12);
        if (cell == null) {
            try {
                cell = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeThen()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(12, null, error);
            }
        }
        try {
            return (ArgumentBuilder) ((CallSite) cell.get()).getTarget()
                    .invokeExact(builder, child);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static ArgumentBuilder thenArg4(LiteralArgumentBuilder builder, ArgumentBuilder child) {
        // Slot 13, the innermost call, which attaches the first child directly to the root
        // literal.
        Linkage cell = Linkage.cells.get(13);
        if (cell == null) {
            try {
                cell = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeThen()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(13, null, error);
            }
        }
        try {
            return (ArgumentBuilder) ((CallSite) cell.get()).getTarget()
                    .invokeExact(builder, child);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeLiteral() {
        // A String in, a LiteralArgumentBuilder out; the five literal wrappers share this type.
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(LiteralArgumentBuilder.class, parameters);
    }

    private static LiteralArgumentBuilder literal(String name) {
        // Slot 14 builds the root literal from the platform name given to registerPlatformCommand.
        Linkage cell = Linkage.cells.get(14);
        if (cell == null) {
            try {
                cell = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeLiteral()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(14, null, error);
            }
        }
        try {
            return (LiteralArgumentBuilder) ((CallSite) cell.get()).getTarget()
                    .invokeExact(name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeExecutes() {
        // A builder and a Command in, a builder out; the four executes wrappers share this type.
        Class<?>[] parameters = {LiteralArgumentBuilder.class, Command.class};
        return MethodType.methodType(ArgumentBuilder.class, parameters);
    }

    private static ArgumentBuilder executes1(LiteralArgumentBuilder builder, Command command) {
        // Slot 15 attaches the first handler.
        Linkage cell = Linkage.cells.get(15);
        if (cell == null) {
            try {
                cell = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeExecutes()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(15, null, error);
            }
        }
        try {
            return (ArgumentBuilder) ((CallSite) cell.get()).getTarget()
                    .invokeExact(builder, command);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static LiteralArgumentBuilder literal2(String name) {
        // Slot 16 names the first child from string slot 2, which is null if its decryption
        // failed.
        Linkage cell = Linkage.cells.get(16);
        if (cell == null) {
            try {
                cell = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeLiteral()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(16, null, error);
            }
        }
        try {
            return (LiteralArgumentBuilder) ((CallSite) cell.get()).getTarget()
                    .invokeExact(name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeRunOnClient() {
        // A class_310 and a Runnable in, nothing out; the four runOnClient wrappers share this
        // type.
        Class<?>[] parameters = {class_310.class, Runnable.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static void runOnClient1(class_310 client, Runnable task) {
        // Slot 17; the Runnable passed here holds the first handler's check.
        Linkage cell = Linkage.cells.get(17);
        if (cell == null) {
            try {
                cell = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeRunOnClient()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(17, null, error);
            }
        }
        try {
            ((CallSite) cell.get()).getTarget()
                    .invokeExact(client, task);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeClient() {
        // No arguments and a class_310 result; the seven client wrappers share this type but each
        // has its own slot.
        Class<?>[] parameters = {};
        return MethodType.methodType(class_310.class, parameters);
    }

    private static class_310 client1() {
        // Slot 18 supplies the client that runOnClient1 receives.
        Linkage cell = Linkage.cells.get(18);
        if (cell == null) {
            try {
                cell = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeClient()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(18, null, error);
            }
        }
        try {
            return (class_310) ((CallSite) cell.get()).getTarget()
                    .invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeCheckPlatform() {
        // The player is typed as Object, so the class_746 from a player wrapper is widened at the
        // call to match this site type exactly.
        Class<?>[] parameters = {IPlatform.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static boolean checkPlatform1(IPlatform platform, Object player) {
        // Slot 19. The (boolean) cast fixes invokeExact's return type as the primitive boolean
        // that typeCheckPlatform declares.
        Linkage cell = Linkage.cells.get(19);
        if (cell == null) {
            try {
                cell = Linkage.keep(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeCheckPlatform()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(19, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) cell.get()).getTarget()
                    .invokeExact(platform, player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typePlayer() {
        // A class_310 in, a class_746 out; the three player wrappers share this type.
        Class<?>[] parameters = {class_310.class};
        return MethodType.methodType(class_746.class, parameters);
    }

    private static class_746 player1(class_310 client) {
        // Slot 20, called with the client from client2 inside the first task.
        Linkage cell = Linkage.cells.get(20);
        if (cell == null) {
            try {
                cell = Linkage.keep(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typePlayer()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(20, null, error);
            }
        }
        try {
            return (class_746) ((CallSite) cell.get()).getTarget()
                    .invokeExact(client);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static class_310 client2() {
        // Slot 21 is linked inside the queued task, so a linking failure here surfaces when the
        // task runs, not when the command is typed.
        Linkage cell = Linkage.cells.get(21);
        if (cell == null) {
            try {
                cell = Linkage.keep(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeClient()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(21, null, error);
            }
        }
        try {
            return (class_310) ((CallSite) cell.get()).getTarget()
                    .invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static ArgumentBuilder executes2(LiteralArgumentBuilder builder, Command command) {
        // Slot 22 attaches the second handler.
        Linkage cell = Linkage.cells.get(22);
        if (cell == null) {
            try {
                cell = Linkage.keep(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeExecutes()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(22, null, error);
            }
        }
        try {
            return (ArgumentBuilder) ((CallSite) cell.get()).getTarget()
                    .invokeExact(builder, command);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static LiteralArgumentBuilder literal3(String name) {
        // Slot 23 names the second child from string slot 3.
        Linkage cell = Linkage.cells.get(23);
        if (cell == null) {
            try {
                cell = Linkage.keep(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeLiteral()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(23, null, error);
            }
        }
        try {
            return (LiteralArgumentBuilder) ((CallSite) cell.get()).getTarget()
                    .invokeExact(name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void runOnClient2(class_310 client, Runnable task) {
        // Slot 24 queues the second handler's task.
        Linkage cell = Linkage.cells.get(24);
        if (cell == null) {
            try {
                cell = Linkage.keep(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeRunOnClient()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(24, null, error);
            }
        }
        try {
            ((CallSite) cell.get()).getTarget()
                    .invokeExact(client, task);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static class_310 client3() {
        // Slot 25 supplies the client that runOnClient2 receives.
        Linkage cell = Linkage.cells.get(25);
        if (cell == null) {
            try {
                cell = Linkage.keep(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeClient()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(25, null, error);
            }
        }
        try {
            return (class_310) ((CallSite) cell.get()).getTarget()
                    .invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean checkPlatform2(IPlatform platform, Object player) {
        // Slot 26; as in the first handler, its boolean result is not used by the caller.
        Linkage cell = Linkage.cells.get(26);
        if (cell == null) {
            try {
                cell = Linkage.keep(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeCheckPlatform()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(26, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) cell.get()).getTarget()
                    .invokeExact(platform, player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static class_746 player2(class_310 client) {
        // Slot 27, called with the client from client4.
        Linkage cell = Linkage.cells.get(27);
        if (cell == null) {
            try {
                cell = Linkage.keep(27, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typePlayer()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(27, null, error);
            }
        }
        try {
            return (class_746) ((CallSite) cell.get()).getTarget()
                    .invokeExact(client);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static class_310 client4() {
        // Slot 28 supplies the client from which the second task reads the player.
        Linkage cell = Linkage.cells.get(28);
        if (cell == null) {
            try {
                cell = Linkage.keep(28, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeClient()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(28, null, error);
            }
        }
        try {
            return (class_310) ((CallSite) cell.get()).getTarget()
                    .invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static ArgumentBuilder executes3(LiteralArgumentBuilder builder, Command command) {
        // Slot 29 attaches the third handler, the one that checks, clears and reports.
        Linkage cell = Linkage.cells.get(29);
        if (cell == null) {
            try {
                cell = Linkage.keep(29, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeExecutes()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(29, null, error);
            }
        }
        try {
            return (ArgumentBuilder) ((CallSite) cell.get()).getTarget()
                    .invokeExact(builder, command);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static LiteralArgumentBuilder literal4(String name) {
        // Slot 30 names the third child from string slot 4.
        Linkage cell = Linkage.cells.get(30);
        if (cell == null) {
            try {
                cell = Linkage.keep(30, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeLiteral()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(30, null, error);
            }
        }
        try {
            return (LiteralArgumentBuilder) ((CallSite) cell.get()).getTarget()
                    .invokeExact(name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void runOnClient3(class_310 client, Runnable task) {
        // Slot 31 queues the three-step task of the third handler.
        Linkage cell = Linkage.cells.get(31);
        if (cell == null) {
            try {
                cell = Linkage.keep(31, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeRunOnClient()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(31, null, error);
            }
        }
        try {
            ((CallSite) cell.get()).getTarget()
                    .invokeExact(client, task);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static class_310 client5() {
        // Slot 32 supplies the client that runOnClient3 receives.
        Linkage cell = Linkage.cells.get(32);
        if (cell == null) {
            try {
                cell = Linkage.keep(32, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeClient()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(32, null, error);
            }
        }
        try {
            return (class_310) ((CallSite) cell.get()).getTarget()
                    .invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean checkPlatform3(IPlatform platform, Object player) {
        // Slot 33, the first step of the third task.
        Linkage cell = Linkage.cells.get(33);
        if (cell == null) {
            try {
                cell = Linkage.keep(33, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeCheckPlatform()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(33, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) cell.get()).getTarget()
                    .invokeExact(platform, player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static class_746 player3(class_310 client) {
        // Slot 34, called with the client from client6.
        Linkage cell = Linkage.cells.get(34);
        if (cell == null) {
            try {
                cell = Linkage.keep(34, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typePlayer()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(34, null, error);
            }
        }
        try {
            return (class_746) ((CallSite) cell.get()).getTarget()
                    .invokeExact(client);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static class_310 client6() {
        // Slot 35 supplies the client from which the third task reads the player.
        Linkage cell = Linkage.cells.get(35);
        if (cell == null) {
            try {
                cell = Linkage.keep(35, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeClient()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(35, null, error);
            }
        }
        try {
            return (class_310) ((CallSite) cell.get()).getTarget()
                    .invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeClearPlatform() {
        // One IPlatform in, nothing out; clearPlatform1 and clearPlatform2 share this type.
        Class<?>[] parameters = {IPlatform.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static void clearPlatform1(IPlatform platform) {
        // Slot 36 runs after checkPlatform3 within the same task.
        Linkage cell = Linkage.cells.get(36);
        if (cell == null) {
            try {
                cell = Linkage.keep(36, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeClearPlatform()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(36, null, error);
            }
        }
        try {
            ((CallSite) cell.get()).getTarget()
                    .invokeExact(platform);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeSendMessage() {
        // The text parameter is typed class_2561, so the class_5250 returned by text1 and text2 is
        // passed through this wider static type.
        Class<?>[] parameters = {FabricClientCommandSource.class, class_2561.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static void sendMessage1(FabricClientCommandSource source, class_2561 text) {
        // Slot 37 sends the third handler's report to the command source.
        Linkage cell = Linkage.cells.get(37);
        if (cell == null) {
            try {
                cell = Linkage.keep(37, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeSendMessage()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(37, null, error);
            }
        }
        try {
            ((CallSite) cell.get()).getTarget()
                    .invokeExact(source, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeSource() {
        // Returns Object, which is why the caller casts the source explicitly before passing it
        // on.
        Class<?>[] parameters = {CommandContext.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static Object source1(CommandContext context) {
        // Slot 38 reads the source from the context captured by the third handler's lambda.
        Linkage cell = Linkage.cells.get(38);
        if (cell == null) {
            try {
                cell = Linkage.keep(38, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeSource()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(38, null, error);
            }
        }
        try {
            return (Object) ((CallSite) cell.get()).getTarget()
                    .invokeExact(context);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeText() {
        // A String in, a class_5250 out; text1 and text2 share this type.
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(class_5250.class, parameters);
    }

    private static class_5250 text1(String content) {
        // Slot 39 converts the formatted string for sendMessage1.
        Linkage cell = Linkage.cells.get(39);
        if (cell == null) {
            try {
                cell = Linkage.keep(39, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeText()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(39, null, error);
            }
        }
        try {
            return (class_5250) ((CallSite) cell.get()).getTarget()
                    .invokeExact(content);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeFormatMessage() {
        // A SimpleMessage and a PlatformType in, the formatted String out.
        Class<?>[] parameters = {SimpleMessage.class, PlatformType.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String formatMessage1(SimpleMessage message, PlatformType type) {
        // Slot 40 is called inside the task, so the message is formatted each time the third
        // subcommand runs.
        Linkage cell = Linkage.cells.get(40);
        if (cell == null) {
            try {
                cell = Linkage.keep(40, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeFormatMessage()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(40, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget()
                    .invokeExact(message, type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeMessage() {
        // No arguments and a SimpleMessage result; message1 and message2 share this type.
        Class<?>[] parameters = {};
        return MethodType.methodType(SimpleMessage.class, parameters);
    }

    private static SimpleMessage message1() {
        // Slot 41 fetches the message anew on every run of the third task.
        Linkage cell = Linkage.cells.get(41);
        if (cell == null) {
            try {
                cell = Linkage.keep(41, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeMessage()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(41, null, error);
            }
        }
        try {
            return (SimpleMessage) ((CallSite) cell.get()).getTarget()
                    .invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typePlatformTypeOf() {
        // An IPlatform in, its PlatformType out.
        Class<?>[] parameters = {IPlatform.class};
        return MethodType.methodType(PlatformType.class, parameters);
    }

    private static PlatformType platformTypeOf1(IPlatform platform) {
        // Slot 42 supplies the type that formatMessage1 inserts into the message.
        Linkage cell = Linkage.cells.get(42);
        if (cell == null) {
            try {
                cell = Linkage.keep(42, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typePlatformTypeOf()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(42, null, error);
            }
        }
        try {
            return (PlatformType) ((CallSite) cell.get()).getTarget()
                    .invokeExact(platform);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static ArgumentBuilder executes4(LiteralArgumentBuilder builder, Command command) {
        // Slot 43 attaches the fourth handler, the last child added to the root.
        Linkage cell = Linkage.cells.get(43);
        if (cell == null) {
            try {
                cell = Linkage.keep(43, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeExecutes()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(43, null, error);
            }
        }
        try {
            return (ArgumentBuilder) ((CallSite) cell.get()).getTarget()
                    .invokeExact(builder, command);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static LiteralArgumentBuilder literal5(String name) {
        // Slot 44 names the fourth child from string slot 5.
        Linkage cell = Linkage.cells.get(44);
        if (cell == null) {
            try {
                cell = Linkage.keep(44, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeLiteral()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(44, null, error);
            }
        }
        try {
            return (LiteralArgumentBuilder) ((CallSite) cell.get()).getTarget()
                    .invokeExact(name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void runOnClient4(class_310 client, Runnable task) {
        // Slot 45 queues the fourth handler's task, which has no player check.
        Linkage cell = Linkage.cells.get(45);
        if (cell == null) {
            try {
                cell = Linkage.keep(45, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeRunOnClient()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(45, null, error);
            }
        }
        try {
            ((CallSite) cell.get()).getTarget()
                    .invokeExact(client, task);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static class_310 client7() {
        // Slot 46 supplies the client that runOnClient4 receives; the fourth task fetches no other
        // client.
        Linkage cell = Linkage.cells.get(46);
        if (cell == null) {
            try {
                cell = Linkage.keep(46, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeClient()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(46, null, error);
            }
        }
        try {
            return (class_310) ((CallSite) cell.get()).getTarget()
                    .invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void clearPlatform2(IPlatform platform) {
        // Slot 47, the fourth handler's only change to platform state.
        Linkage cell = Linkage.cells.get(47);
        if (cell == null) {
            try {
                cell = Linkage.keep(47, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeClearPlatform()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(47, null, error);
            }
        }
        try {
            ((CallSite) cell.get()).getTarget()
                    .invokeExact(platform);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void sendMessage2(FabricClientCommandSource source, class_2561 text) {
        // Slot 48 sends the fourth handler's report after the clear.
        Linkage cell = Linkage.cells.get(48);
        if (cell == null) {
            try {
                cell = Linkage.keep(48, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeSendMessage()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(48, null, error);
            }
        }
        try {
            ((CallSite) cell.get()).getTarget()
                    .invokeExact(source, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Object source2(CommandContext context) {
        // Slot 49 reads the source from the fourth handler's context.
        Linkage cell = Linkage.cells.get(49);
        if (cell == null) {
            try {
                cell = Linkage.keep(49, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeSource()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(49, null, error);
            }
        }
        try {
            return (Object) ((CallSite) cell.get()).getTarget()
                    .invokeExact(context);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static class_5250 text2(String content) {
        // Slot 50 converts the formatted string for sendMessage2.
        Linkage cell = Linkage.cells.get(50);
        if (cell == null) {
            try {
                cell = Linkage.keep(50, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeText()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(50, null, error);
            }
        }
        try {
            return (class_5250) ((CallSite) cell.get()).getTarget()
                    .invokeExact(content);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String formatMessage2(SimpleMessage message, PlatformType type) {
        // Slot 51 formats the fourth handler's report with the platform's type.
        Linkage cell = Linkage.cells.get(51);
        if (cell == null) {
            try {
                cell = Linkage.keep(51, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeFormatMessage()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(51, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget()
                    .invokeExact(message, type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static SimpleMessage message2() {
        // Slot 52 fetches the message anew on every run of the fourth task.
        Linkage cell = Linkage.cells.get(52);
        if (cell == null) {
            try {
                cell = Linkage.keep(52, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typeMessage()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(52, null, error);
            }
        }
        try {
            return (SimpleMessage) ((CallSite) cell.get()).getTarget()
                    .invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static PlatformType platformTypeOf2(IPlatform platform) {
        // Slot 53 is the highest slot, so the 54-cell array is exactly full, and any new wrapper
        // needs a larger array.
        Linkage cell = Linkage.cells.get(53);
        if (cell == null) {
            try {
                cell = Linkage.keep(53, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "" + "", typePlatformTypeOf()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(53, null, error);
            }
        }
        try {
            return (PlatformType) ((CallSite) cell.get()).getTarget()
                    .invokeExact(platform);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
}
