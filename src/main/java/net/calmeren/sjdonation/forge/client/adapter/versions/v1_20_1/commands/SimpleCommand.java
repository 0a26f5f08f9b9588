/*
 * Registers client-side commands for two IPlatform implementations, each a root literal with four
 * literal subcommands whose handlers pass a Runnable and a Minecraft instance to an execute
 * wrapper and report a formatted message back to the command source. Almost every outside call
 * goes through a private static wrapper. On first use, the wrapper runs the bootstrap method to
 * turn an entry of memberRefs into a ConstantCallSite of the wrapper's exact method type, caches
 * the result or the LinkageError in a Linkage slot, and then calls the target with invokeExact.
 * The static initializer fills ints, then keyParts, then strings, then memberRefs and classes, and
 * each later step indexes arrays built by the steps before it. register() attaches
 * registerPlatformCommand to an event bus, so the command trees are built when that event is
 * delivered.
 */
package net.calmeren.sjdonation.forge.client.adapter.versions.v1_20_1.commands;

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
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.calmeren.sjcore.common.manager.CommandManager;
import net.calmeren.sjdonation.common.messages.SimpleMessage;
import net.calmeren.sjdonation.common.platforms.PlatformType;
import net.calmeren.sjdonation.common.platforms.interfaces.IPlatform;
import net.calmeren.sjdonation.forge.client.adapter.versions.v1_20_1.platforms.ForgeChzzkImpl;
import net.calmeren.sjdonation.forge.client.adapter.versions.v1_20_1.platforms.ForgeSoopImpl;

public class SimpleCommand implements CommandManager {

    /**
     * Event listener passed to the bus in register(). It links the first platform, a new
     * ForgeChzzkImpl, and then the second, a new ForgeSoopImpl, each under a name computed by a
     * platformName wrapper from a PlatformType obtained through a no-argument wrapper; because the
     * objects are created here, every delivery of the event produces fresh platform instances.
     */
    private void registerPlatformCommand(RegisterClientCommandsEvent event) {
        // Uses slots 49, 50 and 51, while the next line uses 52, 53 and 54, so the two
        // registrations link their call sites independently even though the method types are the
        // same; an exception thrown here leaves the second platform unregistered for this event.
        dispatchPlatformCommand(event, platformName(defaultPlatformType()), new ForgeChzzkImpl());
        dispatchPlatformCommandSecond(event, platformNameSecond(defaultPlatformTypeSecond()), new ForgeSoopImpl());
    }

    /**
     * Builds rootLiteral(platformName) with four literal children named strings[ints[0]] through
     * strings[ints[3]] and registers it with the event's dispatcher. The nesting reads inside out:
     * thenFirst attaches the first child to the root, its result is cast back to
     * LiteralArgumentBuilder and handed to thenSecond, and so on up to thenFourth. The casts are
     * required because the then wrappers return ArgumentBuilder while the next wrapper, and
     * registerCommand, take LiteralArgumentBuilder; a builder of another kind would fail here with
     * ClassCastException. All four handlers capture the same platform object.
     */
    private static void registerPlatformCommand0(RegisterClientCommandsEvent event, String platformName, IPlatform<LocalPlayer, ?> platform) {
        registerCommand(getDispatcher(event),
                (LiteralArgumentBuilder) thenFourth((LiteralArgumentBuilder) thenThird((LiteralArgumentBuilder) thenSecond((LiteralArgumentBuilder) thenFirst(rootLiteral(platformName),
                        firstExecutes(firstLiteral(strings[ints[0]]), context -> {
                            // Handlers do not run the platform call themselves; they pass a
                            // Runnable to executeFirst with a Minecraft instance and return
                            // straight away, so the command result says nothing about whether the
                            // queued work succeeded. This handler and its task use their own
                            // slots, 8 to 14, which keeps the four handlers' links separate.
                            executeFirst(minecraftFirst(), () -> {
                                // The boolean returned by platformAcceptsFirst is discarded, so a
                                // refusal by the platform does not change what the command
                                // reports; the player is read when the task runs, not when the
                                // command was typed.
                                platformAcceptsFirst(platform, localPlayerFirst(minecraftSecond()));
                            });
                            // All four handlers return ints[1] as their Brigadier result, a value
                            // fixed by initInts.
                            return ints[1];
                        })), secondExecutes(secondLiteral(strings[ints[1]]), context -> {
                            // Same shape as the first handler, linked through slots 15 to 21; the
                            // first and second subcommands differ in the literal they sit under
                            // and in the slots they use.
                            executeSecond(minecraftThird(), () -> {
                                platformAcceptsSecond(platform, localPlayerSecond(minecraftFourth()));
                            });
                            return ints[1];
                        })), thirdExecutes(thirdLiteral(strings[ints[2]]), context -> {
                            // The third handler extends the first pattern: after
                            // platformAcceptsThird it calls preparePlatform and then sends a
                            // message, all inside the same queued task, so platformType is read
                            // after preparePlatform has run.
                            executeThird(minecraftFifth(), () -> {
                                platformAcceptsThird(platform, localPlayerThird(minecraftSixth()));
                                preparePlatform(platform);
                                // contextSource is typed to return Object, so the value is cast to
                                // CommandSourceStack before sendMessage; a source of another class
                                // would throw ClassCastException inside the task rather than in
                                // the command handler. The text comes from a new message formatted
                                // with the platform's type and wrapped by literalComponent.
                                sendMessage((CommandSourceStack) contextSource(context), literalComponent(formatMessage(newMessage(), platformType(platform))));
                            });
                            return ints[1];
                        })), fourthExecutes(fourthLiteral(strings[ints[3]]), context -> {
                            // The fourth handler skips the accept step: it prepares the platform
                            // and sends the same kind of formatted message, through its own set of
                            // slots, 36 to 46.
                            executeFourth(minecraftSeventh(), () -> {
                                preparePlatformSecond(platform);
                                sendMessageSecond((CommandSourceStack) contextSourceSecond(context), literalComponentSecond(formatMessageSecond(newMessageSecond(), platformTypeSecond(platform))));
                            });
                            return ints[1];
                        })));
    }

    /**
     * Gets the bus through slot 48 and attaches the listener through slot 47. Nothing here records
     * that it has run, so a second call makes a second registration request.
     */
    public void register() {
        registerListener(eventBus(), this::registerPlatformCommand);
    }

    /**
     * Left empty, so the listener added by register() stays attached to the bus.
     */
    public void unRegister() {
    }

    /**
     * Reads the text stored at ints[5], which initStrings fills through decryptAes; if that decode
     * threw, the entry is null and this method returns null.
     */
    public String MinecraftVersion() {
        return strings[ints[5]];
    }

    /**
     * Reads the entry at ints[4], filled by decryptXor in initStrings; that decoder has no catch,
     * so a failure there would have stopped class initialization rather than leaving null here.
     */
    public String MinecraftPlatform() {
        return strings[ints[4]];
    }

    /**
     * Base64-decodes text, reads the bytes as UTF-8, and XORs each resulting char with the key
     * char at the same position modulo the key length. For a decoded text "ab" and key "k", 'a'
     * (0x61) ^ 'k' (0x6B) gives 0x0A and 'b' (0x62) ^ 0x6B gives 0x09. Invalid Base64 throws
     * IllegalArgumentException, which is not caught here.
     */
    private static String decryptXor(String text, String key) {
        // Decoding to a String first means the XOR runs on UTF-16 chars, not raw bytes; byte
        // sequences that are not valid UTF-8 become replacement characters and their original
        // values are lost.
        text = new String(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decryptedString = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // index and i start from the same value and advance together, so the key position stays
        // aligned with the text position.
        int index = ints[0];
        char[] textChars = text.toCharArray();
        int length = textChars.length;
        int i = ints[0];
        while (isLess(i, length)) {
            char c = textChars[i];
            // The modulo wraps the key, so a key shorter than the text is reused from its start;
            // with a three-char key, text position 4 uses key char 1.
            decryptedString.append((char) (c ^ keyChars[index % keyChars.length]));
            index++;
            i++;
        }
        return String.valueOf(decryptedString);
    }

    /**
     * Hashes the key string with MessageDigest and uses the digest bytes directly as the AES key,
     * then decrypts the Base64-decoded input in the mode held by ints[2].
     * Cipher.getInstance("AES") takes the provider's default mode and padding, so the input must
     * have been produced with the same defaults. AES accepts 16-, 24- or 32-byte keys, so a digest
     * of any other length makes init fail.
     */
    private static String decryptAes(String encrypted, String key) {
        try {
            byte[] hashedKey = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKey = new SecretKeySpec(hashedKey, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(ints[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same steps as decryptAes, except the algorithm names given to MessageDigest, SecretKeySpec
     * and Cipher are the literals written in this method; failures are likewise printed and
     * returned as null.
     */
    private static String decryptDefaultCipher(String encrypted, String key) {
        try {
            byte[] hashedKey = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKey = new SecretKeySpec(hashedKey, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Like decryptAes, but the digest is cut down, or zero-padded by Arrays.copyOf, to ints[10]
     * bytes before becoming the key, because DES works with an 8-byte key.
     */
    private static String decryptDes(String encrypted, String key) {
        try {
            byte[] hashedKey = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
            byte[] desKey = Arrays.copyOf(hashedKey, ints[10]);
            SecretKeySpec secretKey = new SecretKeySpec(desKey, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills the 33-entry table that the rest of the class uses for indices, array sizes, loop
     * starts and the cipher mode. Each value is computed from literal arithmetic and from the
     * length of short string literals, so the numbers depend on those literals' exact character
     * counts; changing the whitespace inside any of them shifts the indices built on it. Must run
     * before the other initializers, which read ints from their first line.
     */
    private static void initInts() {
        ints = new int[33];
        ints[0] = " ".length() << (" ".length() << " ".length()) & (" ".length() << (" ".length() << " ".length()) ^ -" ".length());
        ints[1] = " ".length();
        ints[2] = " ".length() << " ".length();
        ints[3] = "   ".length();
        ints[4] = " ".length() << (" ".length() << " ".length());
        ints[5] = 59 + 84 - 71 + 123 ^ (0x77 ^ 0x14) << " ".length();
        ints[6] = "   ".length() << " ".length();
        ints[7] = 0x8d ^ 0x94;
        ints[8] = 0xd1 ^ 0xc2;
        ints[9] = (0x60 ^ 0x6b) << "   ".length() ^ (0xe5 ^ 0xba);
        ints[10] = " ".length() << "   ".length();
        ints[11] = 0xd5 ^ 0xa4 ^ (0xf4 ^ 0xc7) << " ".length();
        ints[12] = 0x5c ^ 0x55;
        ints[13] = (0x16 ^ 0x1d) << " ".length();
        ints[14] = (0x27 ^ 0x22) << " ".length();
        ints[15] = 0x73 ^ 0x62 ^ (0xcf ^ 0xc2) << " ".length();
        ints[16] = "   ".length() << (" ".length() << " ".length());
        ints[17] = "   ".length() << "   ".length();
        ints[18] = 0x4e ^ 0x43;
        ints[19] = (0x25 ^ 0x2a ^ " ".length() << "   ".length()) << " ".length();
        ints[20] = 0x81 ^ 0xba ^ (0x5c ^ 0x51) << (" ".length() << " ".length());
        ints[21] = " ".length() << (" ".length() << (" ".length() << " ".length()));
        ints[22] = 0x60 ^ 0x71;
        ints[23] = 0xbc ^ 0xa9;
        ints[24] = ((0x2e ^ 0x23) << " ".length() ^ (0x6f ^ 0x7c)) << " ".length();
        ints[25] = (0x2c ^ 0x29) << (" ".length() << " ".length());
        ints[26] = (0x56 ^ 0x5b) << " ".length();
        ints[27] = 64 + 162 - 69 + 10 ^ (0xbb ^ 0x94) << (" ".length() << " ".length());
        ints[28] = (0xa7 ^ 0xa0) << (" ".length() << " ".length());
        ints[29] = (0xae ^ 0x95) << " ".length() ^ (0x3f ^ 0x54);
        ints[30] = ((0x62 ^ 0x6b) << (" ".length() << (" ".length() << " ".length())) ^ 104 + 71 - 106 + 90) << " ".length();
        ints[31] = 0x4c ^ 0x53;
        ints[32] = " ".length() << (0xb8 ^ 0xbd);
    }

    /**
     * Derives key material from a frame of a fresh exception's stack trace, chosen by ints[0]: its
     * source file name, cut to the part between two marker positions and split into pieces.
     * Renaming the source file changes the pieces and so the strings decoded from them.
     * StackTraceElement.getFileName returns null when no source-file information is present, which
     * would throw NullPointerException during static initialization.
     */
    private static void initKeyParts() {
        StackTraceElement element = new Exception().getStackTrace()[ints[0]];
        String className = element.getFileName();
        className = className.substring(className.indexOf("") + ints[1], className.lastIndexOf(""));
        // split takes a regular expression, so the separator is read as regex syntax; initStrings
        // addresses the pieces by index, so a file name yielding fewer pieces than it reads makes
        // it throw ArrayIndexOutOfBoundsException.
        keyParts = className.split("");
    }

    /**
     * Fills the strings table, sized by ints[32], by running one of four decoders on pairs of
     * keyParts entries or on literals, writing each result to a slot chosen through ints. Slots
     * whose decoder failed hold null, and slots no line writes stay null. decryptXor has no catch,
     * so an exception from any of its calls aborts the whole static initializer.
     */
    private static void initStrings() {
        strings = new String[ints[32]];
        strings[ints[0]] = decryptDefaultCipher(keyParts[ints[0]], keyParts[ints[1]]);
        strings[ints[1]] = decryptXor(keyParts[ints[2]], keyParts[ints[3]]);
        strings[ints[2]] = decryptDes(keyParts[ints[4]], keyParts[ints[5]]);
        strings[ints[3]] = decryptDefaultCipher(keyParts[ints[6]], keyParts[ints[9]]);
        strings[ints[4]] = decryptXor(keyParts[ints[10]], keyParts[ints[12]]);
        strings[ints[5]] = decryptAes(keyParts[ints[14]], keyParts[ints[15]]);
        strings[ints[6]] = decryptXor(keyParts[ints[16]], keyParts[ints[18]]);
        strings[ints[9]] = decryptXor(keyParts[ints[19]], keyParts[ints[20]]);
        strings[ints[10]] = decryptDefaultCipher(keyParts[ints[21]], "");
        strings[ints[12]] = decryptAes("", "");
        strings[ints[14]] = decryptDes("", "");
        strings[ints[15]] = decryptDefaultCipher("", "");
        strings[ints[16]] = decryptXor("", "");
        strings[ints[18]] = decryptDes("", "");
        strings[ints[19]] = decryptXor("", "");
        strings[ints[20]] = decryptDefaultCipher("", "");
        strings[ints[21]] = decryptAes("", "");
        strings[ints[22]] = decryptDes("", "");
        strings[ints[24]] = decryptDefaultCipher("", "");
        strings[ints[8]] = decryptDefaultCipher("", "");
        strings[ints[25]] = decryptXor("", "");
        strings[ints[23]] = decryptAes("", "");
        strings[ints[13]] = decryptXor("", "");
        strings[ints[11]] = decryptDefaultCipher("", "");
        strings[ints[17]] = decryptAes("", "");
        strings[ints[7]] = decryptDes("", "");
        strings[ints[26]] = decryptDefaultCipher("", "");
        strings[ints[27]] = decryptDefaultCipher("", "");
        strings[ints[28]] = decryptDes("", "");
        strings[ints[29]] = decryptDefaultCipher("", "");
        strings[ints[30]] = decryptAes("", "");
        strings[ints[31]] = decryptXor("", "");
        // Drops the reference to the file-name pieces once all decoders have run; afterwards
        // initMemberRefs and bootstrap read only strings, memberRefs and classes.
        keyParts = null;
    }

    /**
     * Copies decoded strings into memberRefs in a different order, so memberRefs[k] is the entry
     * bootstrap uses when asked for a call site whose name parses to k. It then fills classes, the
     * table that field references index by number to get the field type.
     */
    private static void initMemberRefs() {
        memberRefs = new String[ints[7]];
        memberRefs[ints[8]] = strings[ints[9]];
        memberRefs[ints[6]] = strings[ints[10]];
        memberRefs[ints[11]] = strings[ints[12]];
        memberRefs[ints[13]] = strings[ints[14]];
        memberRefs[ints[0]] = strings[ints[15]];
        memberRefs[ints[14]] = strings[ints[16]];
        memberRefs[ints[17]] = strings[ints[18]];
        memberRefs[ints[1]] = strings[ints[19]];
        memberRefs[ints[15]] = strings[ints[20]];
        memberRefs[ints[10]] = strings[ints[21]];
        memberRefs[ints[21]] = strings[ints[22]];
        memberRefs[ints[23]] = strings[ints[24]];
        memberRefs[ints[16]] = strings[ints[8]];
        memberRefs[ints[18]] = strings[ints[25]];
        memberRefs[ints[12]] = strings[ints[23]];
        memberRefs[ints[24]] = strings[ints[13]];
        memberRefs[ints[22]] = strings[ints[11]];
        memberRefs[ints[5]] = strings[ints[17]];
        memberRefs[ints[20]] = strings[ints[7]];
        memberRefs[ints[2]] = strings[ints[26]];
        memberRefs[ints[4]] = strings[ints[27]];
        memberRefs[ints[9]] = strings[ints[28]];
        memberRefs[ints[25]] = strings[ints[29]];
        memberRefs[ints[3]] = strings[ints[30]];
        memberRefs[ints[19]] = strings[ints[31]];
        // Four field types are registered, at positions ints[0] to ints[3]; a field reference
        // naming an index outside the array throws inside bootstrap, where the exception is
        // caught, and one naming an unfilled slot gets null.
        classes = new Class[ints[4]];
        classes[ints[0]] = IEventBus.class;
        classes[ints[1]] = PlatformType.class;
        classes[ints[3]] = LocalPlayer.class;
        classes[ints[2]] = SimpleMessage.class;
    }

    // Resolves an encoded member reference (owner, name, descriptor or field type, kind) into a constant call site.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        // Failures in this block, including a bad index, an unknown class or an inaccessible
        // member, are caught below and end in a null return.
        try {
            // The name must parse as a decimal index into memberRefs; the entry is split on
            // strings[ints[6]], which String.split reads as a regular expression. Part ints[0] is
            // the owner class, ints[1] the member name, ints[2] the descriptor or a classes index,
            // and ints[3] the kind.
            String[] parts = memberRefs[Integer.parseInt(name)].split(strings[ints[6]]);
            Class<?> owner = Class.forName(parts[ints[0]]);
            String memberName = parts[ints[1]];
            MethodHandle handle = null;
            // The kind is carried by the length of that part, not its content: up to ints[2]
            // characters means a method, longer means a field.
            int type = parts[ints[3]].length();
            if (isAtMost(type, ints[2])) {
                // The descriptor is parsed with this class's loader so project types in it
                // resolve. For a virtual lookup the owner class becomes the handle's first
                // parameter, which is why wrappers such as platformAcceptsFirst list IPlatform
                // first; Linkage.site then requires the full type to equal the wrapper's type.
                MethodType descriptorType = MethodType.fromMethodDescriptorString(parts[ints[2]], SimpleCommand.class.getClassLoader());
                // A kind length equal to ints[2] selects findVirtual; a shorter one selects
                // findStatic.
                if (isEqual(type, ints[2])) { // virtual
                    handle = lookup.findVirtual(owner, memberName, descriptorType);
                } else {
                    handle = lookup.findStatic(owner, memberName, descriptorType);
                }
            } else {
                // For fields the third part is a number, not a descriptor, and picks the field
                // type from classes.
                Class<?> fieldType = classes[Integer.parseInt(parts[ints[2]])];
                // Lengths ints[3], ints[4] and ints[5] select instance getter, static getter and
                // instance setter; any other length above ints[2] falls through to a static
                // setter.
                if (isEqual(type, ints[3])) {
                    handle = lookup.findGetter(owner, memberName, fieldType);
                } else if (isEqual(type, ints[4])) {
                    handle = lookup.findStaticGetter(owner, memberName, fieldType);
                } else if (isEqual(type, ints[5])) {
                    handle = lookup.findSetter(owner, memberName, fieldType);
                } else {
                    handle = lookup.findStaticSetter(owner, memberName, fieldType);
                }
            }
            // A ConstantCallSite cannot be retargeted, so once a wrapper caches it the link stays
            // fixed for as long as the class is loaded.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            // The exception is only printed; the null return reaches Linkage.site, which reports
            // it as a ClassCastException wrapped in BootstrapMethodError, and that error is what
            // the calling wrapper caches.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Strict less-than; used by the loop in decryptXor.
     */
    private static boolean isLess(int a, int b) {
        return a < b;
    }

    /**
     * Less-or-equal; used by bootstrap to separate method kinds from field kinds.
     */
    private static boolean isAtMost(int a, int b) {
        return a <= b;
    }

    /**
     * Integer equality; used by bootstrap to pick the lookup kind.
     */
    private static boolean isEqual(int a, int b) {
        return a == b;
    }

    /**
     * Pattern repeated, each with its own slot, by the wrappers below: look in the slot, link on
     * first use through bootstrapHandle and Linkage.site with the wrapper's method type, cache
     * success or LinkageError with Linkage.keep, then call the target with invokeExact. A failed
     * link is cached, so later calls rethrow the same error without retrying. This one, slot 0,
     * needs a target of type (CommandDispatcher, LiteralArgumentBuilder) returning
     * LiteralCommandNode.
     */
    private static LiteralCommandNode registerCommand(CommandDispatcher dispatcher, LiteralArgumentBuilder command) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The three trailing arguments line up with bootstrap's parameters: lookup, name,
                // method type; this lookup belongs to SimpleCommand, so access checks are made
                // from this class.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", registerCommandType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact matches on the static types at the call, so the argument types and the
            // cast on the result must equal registerCommandType exactly; a different cast would
            // throw WrongMethodTypeException.
            return (LiteralCommandNode) ((CallSite) linked.get()).getTarget().invokeExact(dispatcher, command);
        } catch (Throwable thrown) {
            // Exceptions from the target, checked ones included, leave unchanged; Linkage.pass
            // throws in every case, so nothing is returned from this branch.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 1 holds the handle to a static method of SimpleCommand with bootstrapType and is shared
     * by the first link of each wrapper. A lookup failure is turned into the matching LinkageError
     * and cached; since each wrapper calls this inside its own try, the same error is then cached
     * in that wrapper's slot too.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(SimpleCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches bootstrap's signature and the argument order that Linkage.site passes; findStatic
     * needs it exactly.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The call site must have exactly this type, since Linkage.site compares with equals: a
     * virtual member of CommandDispatcher taking a LiteralArgumentBuilder and returning
     * LiteralCommandNode would qualify, as would a static one with these parameters.
     */
    private static MethodType registerCommandType() {
        Class<?>[] parameters = {CommandDispatcher.class, LiteralArgumentBuilder.class};
        return MethodType.methodType(LiteralCommandNode.class, parameters);
    }

    /**
     * Slot 2; takes the event and must return a CommandDispatcher, which registerPlatformCommand0
     * passes straight to registerCommand.
     */
    private static CommandDispatcher getDispatcher(RegisterClientCommandsEvent event) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getDispatcherType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (CommandDispatcher) ((CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * A virtual handle takes the owner named in the reference as its receiver type, so that owner
     * must be the event class itself for this type to match.
     */
    private static MethodType getDispatcherType() {
        Class<?>[] parameters = {RegisterClientCommandsEvent.class};
        return MethodType.methodType(CommandDispatcher.class, parameters);
    }

    /**
     * Slot 3, the outermost then call: receives the builder already holding three children and the
     * fourth child built by fourthExecutes.
     */
    private static ArgumentBuilder thenFourth(LiteralArgumentBuilder root, ArgumentBuilder child) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", thenType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (ArgumentBuilder) ((CallSite) linked.get()).getTarget().invokeExact(root, child);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by the four then wrappers. The receiver type is LiteralArgumentBuilder while the
     * result is ArgumentBuilder, which is why registerPlatformCommand0 casts each result before
     * the next call.
     */
    private static MethodType thenType() {
        Class<?>[] parameters = {LiteralArgumentBuilder.class, ArgumentBuilder.class};
        return MethodType.methodType(ArgumentBuilder.class, parameters);
    }

    /**
     * Slot 4; attaches the third child, built by thirdExecutes.
     */
    private static ArgumentBuilder thenThird(LiteralArgumentBuilder root, ArgumentBuilder child) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", thenType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (ArgumentBuilder) ((CallSite) linked.get()).getTarget().invokeExact(root, child);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 5; attaches the second child, built by secondExecutes.
     */
    private static ArgumentBuilder thenSecond(LiteralArgumentBuilder root, ArgumentBuilder child) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", thenType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (ArgumentBuilder) ((CallSite) linked.get()).getTarget().invokeExact(root, child);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 6, the innermost then call: takes the fresh root from rootLiteral and the first child.
     */
    private static ArgumentBuilder thenFirst(LiteralArgumentBuilder root, ArgumentBuilder child) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", thenType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (ArgumentBuilder) ((CallSite) linked.get()).getTarget().invokeExact(root, child);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 7; turns the platform name into the root builder.
     */
    private static LiteralArgumentBuilder rootLiteral(String name) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", literalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (LiteralArgumentBuilder) ((CallSite) linked.get()).getTarget().invokeExact(name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by rootLiteral and the four child-literal wrappers, each linked in its own slot.
     */
    private static MethodType literalType() {
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(LiteralArgumentBuilder.class, parameters);
    }

    /**
     * Slot 8; binds the first handler lambda to the first child literal and returns it as
     * ArgumentBuilder for thenFirst.
     */
    private static ArgumentBuilder firstExecutes(LiteralArgumentBuilder builder, Command command) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", executesType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (ArgumentBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, command);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The Command parameter is what the handler lambdas in registerPlatformCommand0 implement;
     * each lambda returns an int, as Brigadier's Command requires.
     */
    private static MethodType executesType() {
        Class<?>[] parameters = {LiteralArgumentBuilder.class, Command.class};
        return MethodType.methodType(ArgumentBuilder.class, parameters);
    }

    /**
     * Slot 9; builds the first child literal from strings[ints[0]].
     */
    private static LiteralArgumentBuilder firstLiteral(String literal) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", literalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (LiteralArgumentBuilder) ((CallSite) linked.get()).getTarget().invokeExact(literal);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 10; hands the first handler's task to the given Minecraft instance. Whether the task
     * runs at once or later is decided by the resolved target, not here.
     */
    private static void executeFirst(Minecraft client, Runnable task) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", executeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        // Used as a statement, invokeExact expects a void return, which matches executeType;
        // adding a cast here would change the expected type and fail.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(client, task);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Void result with a Minecraft and a Runnable; shared by the four execute wrappers.
     */
    private static MethodType executeType() {
        Class<?>[] parameters = {Minecraft.class, Runnable.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 11; with no arguments, a static method or a static field getter of type Minecraft fits
     * this type.
     */
    private static Minecraft minecraftFirst() {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", minecraftType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (Minecraft) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by the seven Minecraft wrappers, first through seventh, each in its own slot.
     */
    private static MethodType minecraftType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Minecraft.class, parameters);
    }

    /**
     * Slot 12; asks the platform about the player. The player parameter is Object in the required
     * type, so the LocalPlayer is passed as Object and the resolved member must declare Object
     * there.
     */
    private static boolean platformAcceptsFirst(IPlatform platform, Object player) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", platformAcceptsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            // The boolean cast fixes the expected return type for invokeExact to boolean, matching
            // platformAcceptsType.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(platform, player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by the three accept wrappers.
     */
    private static MethodType platformAcceptsType() {
        Class<?>[] parameters = {IPlatform.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 13; reads the local player from a Minecraft instance. A null player would be handed on
     * to the platform as it is.
     */
    private static LocalPlayer localPlayerFirst(Minecraft client) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", localPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (LocalPlayer) ((CallSite) linked.get()).getTarget().invokeExact(client);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by the three local-player wrappers; with a Minecraft receiver, an instance getter on
     * a LocalPlayer field fits as well as a method.
     */
    private static MethodType localPlayerType() {
        Class<?>[] parameters = {Minecraft.class};
        return MethodType.methodType(LocalPlayer.class, parameters);
    }

    /**
     * Slot 14; supplies the Minecraft used to read the player inside the first task.
     */
    private static Minecraft minecraftSecond() {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", minecraftType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (Minecraft) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 15; binds the second handler to its literal.
     */
    private static ArgumentBuilder secondExecutes(LiteralArgumentBuilder builder, Command command) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", executesType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (ArgumentBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, command);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 16; second child literal, named by strings[ints[1]].
     */
    private static LiteralArgumentBuilder secondLiteral(String literal) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", literalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (LiteralArgumentBuilder) ((CallSite) linked.get()).getTarget().invokeExact(literal);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 17; queues the second handler's task.
     */
    private static void executeSecond(Minecraft client, Runnable task) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", executeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(client, task);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 18; the Minecraft passed to executeSecond.
     */
    private static Minecraft minecraftThird() {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", minecraftType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (Minecraft) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 19; the second handler's accept call, whose result the caller discards.
     */
    private static boolean platformAcceptsSecond(IPlatform platform, Object player) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", platformAcceptsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(platform, player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 20; the player for the second handler's accept call.
     */
    private static LocalPlayer localPlayerSecond(Minecraft client) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", localPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (LocalPlayer) ((CallSite) linked.get()).getTarget().invokeExact(client);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 21; the Minecraft read by localPlayerSecond.
     */
    private static Minecraft minecraftFourth() {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", minecraftType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (Minecraft) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 22; binds the third handler.
     */
    private static ArgumentBuilder thirdExecutes(LiteralArgumentBuilder builder, Command command) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", executesType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (ArgumentBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, command);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 23; third child literal from strings[ints[2]].
     */
    private static LiteralArgumentBuilder thirdLiteral(String literal) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", literalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (LiteralArgumentBuilder) ((CallSite) linked.get()).getTarget().invokeExact(literal);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 24; queues the third handler's task, the longest sequence of calls among the four
     * handlers.
     */
    private static void executeThird(Minecraft client, Runnable task) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", executeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(client, task);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 25; the Minecraft passed to executeThird.
     */
    private static Minecraft minecraftFifth() {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", minecraftType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (Minecraft) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 26; runs before preparePlatform in the third task.
     */
    private static boolean platformAcceptsThird(IPlatform platform, Object player) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", platformAcceptsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(platform, player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 27; the player for the third accept call.
     */
    private static LocalPlayer localPlayerThird(Minecraft client) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", localPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (LocalPlayer) ((CallSite) linked.get()).getTarget().invokeExact(client);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 28; the Minecraft read by localPlayerThird.
     */
    private static Minecraft minecraftSixth() {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", minecraftType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (Minecraft) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 29; prepares the platform with no result; an exception from it ends the task before the
     * message is sent.
     */
    private static void preparePlatform(IPlatform platform) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", preparePlatformType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(platform);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by preparePlatform and preparePlatformSecond: an IPlatform argument and no result.
     */
    private static MethodType preparePlatformType() {
        Class<?>[] parameters = {IPlatform.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 30; delivers the component to the command source taken from the handler's context.
     */
    private static void sendMessage(CommandSourceStack source, Component message) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(source, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Takes Component while the callers pass MutableComponent; invokeExact checks this wrapper's
     * declared parameter type, Component, so the subtype is accepted.
     */
    private static MethodType sendMessageType() {
        Class<?>[] parameters = {CommandSourceStack.class, Component.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 31; reads the source from the command context. The required result type is Object, so
     * the resolved member must declare an Object return.
     */
    private static Object contextSource(CommandContext context) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", contextSourceType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(context);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared with contextSourceSecond.
     */
    private static MethodType contextSourceType() {
        Class<?>[] parameters = {CommandContext.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 32; wraps the formatted text as a component for sendMessage.
     */
    private static MutableComponent literalComponent(String message) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", literalComponentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (MutableComponent) ((CallSite) linked.get()).getTarget().invokeExact(message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * String in, MutableComponent out; shared with literalComponentSecond.
     */
    private static MethodType literalComponentType() {
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(MutableComponent.class, parameters);
    }

    /**
     * Slot 33; combines a fresh message object with the platform's type into the text that is
     * sent.
     */
    private static String formatMessage(SimpleMessage message, PlatformType type) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", formatMessageType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(message, type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by both format wrappers.
     */
    private static MethodType formatMessageType() {
        Class<?>[] parameters = {SimpleMessage.class, PlatformType.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 34; creates one message object per command run, inside the task.
     */
    private static SimpleMessage newMessage() {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newMessageType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (SimpleMessage) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * No arguments and a SimpleMessage result: bootstrap supports no constructor lookups, so a
     * matching member is a static method or a static field getter.
     */
    private static MethodType newMessageType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(SimpleMessage.class, parameters);
    }

    /**
     * Slot 35; reads the platform's type after preparePlatform has run in the same task.
     */
    private static PlatformType platformType(IPlatform platform) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", platformTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (PlatformType) ((CallSite) linked.get()).getTarget().invokeExact(platform);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by both platform-type wrappers.
     */
    private static MethodType platformTypeType() {
        Class<?>[] parameters = {IPlatform.class};
        return MethodType.methodType(PlatformType.class, parameters);
    }

    /**
     * Slot 36; binds the fourth handler.
     */
    private static ArgumentBuilder fourthExecutes(LiteralArgumentBuilder builder, Command command) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", executesType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (ArgumentBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, command);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 37; fourth child literal from strings[ints[3]].
     */
    private static LiteralArgumentBuilder fourthLiteral(String literal) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", literalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (LiteralArgumentBuilder) ((CallSite) linked.get()).getTarget().invokeExact(literal);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 38; queues the fourth handler's task.
     */
    private static void executeFourth(Minecraft client, Runnable task) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", executeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(client, task);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 39; the Minecraft passed to executeFourth.
     */
    private static Minecraft minecraftSeventh() {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", minecraftType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (Minecraft) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 40; the only platform call the fourth handler makes before its message.
     */
    private static void preparePlatformSecond(IPlatform platform) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", preparePlatformType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(platform);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 41; sends the fourth handler's message.
     */
    private static void sendMessageSecond(CommandSourceStack source, Component message) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(source, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 42; source for the fourth handler's message.
     */
    private static Object contextSourceSecond(CommandContext context) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", contextSourceType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(context);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 43; component for the fourth handler's message.
     */
    private static MutableComponent literalComponentSecond(String message) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", literalComponentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            return (MutableComponent) ((CallSite) linked.get()).getTarget().invokeExact(message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 44; text for the fourth handler's message.
     */
    private static String formatMessageSecond(SimpleMessage message, PlatformType type) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", formatMessageType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(message, type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 45; message object for the fourth handler.
     */
    private static SimpleMessage newMessageSecond() {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newMessageType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            return (SimpleMessage) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 46, the last slot used by the handlers.
     */
    private static PlatformType platformTypeSecond(IPlatform platform) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", platformTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            return (PlatformType) ((CallSite) linked.get()).getTarget().invokeExact(platform);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 47; attaches the listener, which register() supplies as this::registerPlatformCommand
     * converted to a Consumer.
     */
    private static void registerListener(IEventBus eventBus, Consumer<RegisterClientCommandsEvent> listener) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", registerListenerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(eventBus, listener);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses the raw Consumer class, so the event type argument plays no part in the match.
     */
    private static MethodType registerListenerType() {
        Class<?>[] parameters = {IEventBus.class, Consumer.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 48; the no-argument source of the bus used by register().
     */
    private static IEventBus eventBus() {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", eventBusType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            return (IEventBus) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by nothing else; a static member returning IEventBus fits.
     */
    private static MethodType eventBusType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(IEventBus.class, parameters);
    }

    /**
     * Slot 49; hands on the event, name and platform for the first platform. Its type, (event,
     * String, IPlatform) with no result, has the same shape as registerPlatformCommand0, though
     * the target is whatever memberRefs names.
     */
    private static void dispatchPlatformCommand(RegisterClientCommandsEvent event, String name, IPlatform platform) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchPlatformCommandType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(event, name, platform);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by both dispatch wrappers.
     */
    private static MethodType dispatchPlatformCommandType() {
        Class<?>[] parameters = {RegisterClientCommandsEvent.class, String.class, IPlatform.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 50; turns the first platform's PlatformType into the command's root name.
     */
    private static String platformName(PlatformType type) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", platformNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by both name wrappers.
     */
    private static MethodType platformNameType() {
        Class<?>[] parameters = {PlatformType.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 51; supplies the PlatformType for the first platform's name.
     */
    private static PlatformType defaultPlatformType() {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", defaultPlatformTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(51, null, error);
            }
        }
        try {
            return (PlatformType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * No arguments and a PlatformType result, so a static method or static field getter fits.
     */
    private static MethodType defaultPlatformTypeType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(PlatformType.class, parameters);
    }

    /**
     * Slot 52; second-platform counterpart of dispatchPlatformCommand.
     */
    private static void dispatchPlatformCommandSecond(RegisterClientCommandsEvent event, String name, IPlatform platform) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchPlatformCommandType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(52, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(event, name, platform);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 53; root name for the second platform.
     */
    private static String platformNameSecond(PlatformType type) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", platformNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(53, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 54, the highest slot; Linkage.cells has exactly 55 entries, so a new wrapper needs the
     * array enlarged.
     */
    private static PlatformType defaultPlatformTypeSecond() {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", defaultPlatformTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(54, null, error);
            }
        }
        try {
            return (PlatformType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Caches, per call-site slot, the linked call site or the linkage error it failed with.
    private static final class Linkage {
        /**
         * One cell per wrapper slot, 0 through 54; an AtomicReferenceArray, so a link made on one
         * thread is visible to others.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(55);
        /**
         * The linked object: a CallSite for the wrappers or the bootstrap MethodHandle in slot 1;
         * null when error is set.
         */
        final Object value;
        /**
         * The cached failure; when non-null, get() throws it.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first result stored in a cell survives; if two threads link the same slot at
         * once, the loser gets the winner's entry back, even if its own attempt had a different
         * outcome.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the same error object on each call, so later callers see the original failure,
         * not a fresh one.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        // Runs the bootstrap method and checks that the call site has the requested type (arguments[2]).
        static Object site(MethodHandle bootstrap, Object... arguments) {
            // Errors from bootstrap leave unchanged; anything else, including the checks below, is
            // wrapped in BootstrapMethodError so the wrapper's catch of LinkageError stores it. An
            // Error that is not a LinkageError escapes the wrapper uncached, so the next call
            // tries to link again.
            try {
                Object callSite = bootstrap.invokeWithArguments(arguments);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the method type handed in by the wrapper; a target of any other
                // type, even one differing only by a subtype, is refused.
                if (!((CallSite) callSite).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Runs a bootstrap that has at least two parameters with a Lookup first, then passes its
         * result through an identity handle of the class in arguments[2], which applies the
         * conversion invoke performs for that type, such as a cast.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Converts a reflective lookup failure into the LinkageError a JVM link would raise: a
         * LinkageError cause is returned as it is; otherwise IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException map to IllegalAccessError,
         * NoSuchMethodError and NoSuchFieldError, and any other kind, such as
         * ClassNotFoundException, to IncompatibleClassChangeError. The message is kept.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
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
            // The cause is the original exception's cause when it has one, otherwise the exception
            // itself; a NoSuchMethodException with no cause becomes a NoSuchMethodError whose
            // cause is that exception.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable unchanged, checked or not.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The cast to T is unchecked and erased, so no check happens at run time and the
            // throwable leaves as it came in; the RuntimeException return type lets callers put
            // throw in front of the call.
            throw (T) thrown;
        }
    }

    /**
     * Decoded texts indexed through ints; entries are null where a decoder failed or no line wrote
     * them.
     */
    private static  String[] strings;
    /**
     * Index and size table from initInts, read throughout the class.
     */
    private static int[] ints;
    /**
     * Reference strings that bootstrap splits into owner, name, descriptor or field index, and
     * kind.
     */
    private static String[] memberRefs;
    /**
     * Field types chosen by the numeric index in field references.
     */
    private static  Class[] classes;
    /**
     * Pieces of the source file name; set by initKeyParts and cleared at the end of initStrings.
     */
    private static  String[] keyParts;

    static {
        // The four steps run in this order because each later one reads what the earlier ones
        // built; an exception in any of them fails class initialization, and later uses of
        // SimpleCommand then throw NoClassDefFoundError.
        initInts();
        // Must follow initInts, since the stack frame index and substring offsets come from ints.
        initKeyParts();
        // Consumes and then clears keyParts.
        initStrings();
        // Needs strings complete; after this, wrappers can link, because bootstrap reads
        // memberRefs, classes and strings[ints[6]].
        initMemberRefs();
    }
}
