/*
 * Registers client commands for two platform implementations and reaches every external member
 * through method handles that are linked lazily. register gets each platform's type and name
 * through linked helpers and passes them with a new implementation instance to a registration
 * helper. registerPlatformCommand attaches a callback that builds one literal command with four
 * sub-literals, each of whose executors passes a task, together with the client, to a linked
 * target. The static initializer must run its four steps in order: the integer table, the encoded
 * pieces, the decoded strings, then the handle specs and field types that bootstrap reads. Each
 * helper resolves its target once through bootstrap, caches the call site or the error in its own
 * Linkage cell, and then invokes it with an exact type.
 */
package net.calmeren.sjdonation.fabric.client.adapter.versions.v1_20_6.commands;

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
import net.calmeren.sjdonation.fabric.client.adapter.versions.v1_20_6.platforms.FabricChzzkImpl;
import net.calmeren.sjdonation.fabric.client.adapter.versions.v1_20_6.platforms.FabricSoopImpl;

/**
 * Implements CommandManager; register hands the two platform instances on through linked helpers,
 * while unRegister is empty, so nothing here removes what register sets up.
 */
public class SimpleCommand implements CommandManager {

    public SimpleCommand() {
    }

    /**
     * Field types that bootstrap looks up when a handle spec names a field rather than a method;
     * the spec's third part is parsed as an index into this four-entry table.
     */
    private static Class[] typeClasses;
    /**
     * Decoded strings, 31 slots filled during class initialization: slot 6 holds the separator
     * used to split handle specs, slots 0 and 1 are returned by MinecraftPlatform and
     * MinecraftVersion, and slots 2 to 5 name the four sub-literals.
     */
    private static String[] strings;
    /**
     * Raw pieces read in initEncodedStrings and consumed in pairs of data and key by initStrings,
     * which then sets this field to null, so it holds data only while the class is being
     * initialized.
     */
    private static String[] stringsEncoded;
    /**
     * Handle specs indexed by a call site's name parsed as a decimal number; each spec is split by
     * bootstrap into owner class, member name, descriptor or type index, and a kind marker.
     */
    private static String[] handleSpecs;
    /**
     * Index table that every other table access goes through; most entries map an index to itself,
     * but slots 7 to 24 hold a permutation of 7 to 24, so intConstants[7] is 24 and
     * intConstants[8] is 17.
     */
    private static int[] intConstants;

    public void register() {
        // Each line resolves the platform type first, turns it into a name, then registers the
        // name with a new implementation; the two lines use separate cells (48 to 50 and 51 to
        // 53), so each links its own call sites.
        registerPlatform(platformName(getPlatformType()), new FabricChzzkImpl());
        registerPlatform2(platformName2(getPlatformType2()), new FabricSoopImpl());
    }

    /**
     * Builds the command tree for a single platform; the tree is built only when the event's
     * callback fires with a dispatcher, not when this method runs.
     */
    private static void registerPlatformCommand(String platformName, IPlatform<class_746, ?> platform) {
        // The callback receives the dispatcher and the registry access, but only the dispatcher is
        // used; registration goes through the linked registerLiteral rather than a direct
        // dispatcher call.
        registerCommandCallback(getCommandEvent(), (ClientCommandRegistrationCallback) (dispatcher, registryAccess) -> {
            // The innermost call, then4, runs first and adds the first sub-literal to
            // literal(platformName); then3, then2 and then each wrap the previous result and add
            // one more child, so the finished builder carries four children in the order of
            // strings 2, 3, 4 and 5. Each result is cast back to LiteralArgumentBuilder, because
            // the linked then helpers declare ArgumentBuilder as their return type.
            registerLiteral(dispatcher, 
                    (LiteralArgumentBuilder) then(
                            (LiteralArgumentBuilder) then2(
                                    (LiteralArgumentBuilder) then3(
                                            (LiteralArgumentBuilder) then4(
                                            literal(platformName), 
                                            executes(
                                                    literal2(strings[intConstants[2]]), (Command) context -> {
                                                        // The executor fetches the client and hands it a
                                                        // runnable through the linked runOnMainThread; the
                                                        // player is looked up inside the runnable, so it is
                                                        // read when the task runs rather than when the
                                                        // command is parsed.
                                                        runOnMainThread(getClient(), () -> {
                                                            // The boolean that platformProcess returns is
                                                            // dropped, so the command result does not depend on
                                                            // whether processing succeeded.
                                                            platformProcess(platform, getPlayer(getClient2()));
                                                        });
                                                        // Returns intConstants[1], which is 1, as the
                                                        // Brigadier command result no matter what the
                                                        // scheduled task later does.
                                                        return intConstants[1];
                                                    })), 
                                            executes2(
                                                    literal3(strings[intConstants[3]]), (Command) context -> {
                                                        // The second sub-command follows the same pattern as
                                                        // the first but goes through its own cells (18 to
                                                        // 22), so its targets may come from different specs.
                                                        runOnMainThread2(getClient3(), () -> {
                                                            platformProcess2(platform, getPlayer2(getClient4()));
                                                        });
                                                        return intConstants[1];
                                                    })), 
                                            executes3(
                                                    literal4(strings[intConstants[4]]), (Command) context -> {
                                                        // The third sub-command does the most work: it
                                                        // processes the player, then runs the platform
                                                        // action, then reports feedback, all inside one
                                                        // runnable so that the three steps stay in that
                                                        // order.
                                                        runOnMainThread3(getClient5(), () -> {
                                                            platformProcess3(platform, getPlayer3(getClient6()));
                                                            // The action runs before the feedback is built, so
                                                            // the platform type that platformType reads reflects
                                                            // any state the action changed.
                                                            platformAction(platform);
                                                            // Feedback is assembled inside out: a new message is
                                                            // formatted with the platform's type, the resulting
                                                            // String is turned into a text value by toText, and
                                                            // that value is sent to the context's source after
                                                            // casting it to FabricClientCommandSource.
                                                            sendFeedback((FabricClientCommandSource) getSource(context), toText(formatMessage(newMessage(), platformType(platform))));
                                                        });
                                                        return intConstants[1];
                                                    })), 
                                                    executes4(
                                                            literal5(strings[intConstants[5]]), 
                                                            (Command) context -> {
                                                        // The fourth sub-command skips the player step and
                                                        // runs only the action and the feedback, using its
                                                        // own cells 39 to 47.
                                                        runOnMainThread4(getClient7(), () -> {
                                                            platformAction2(platform);
                                                            sendFeedback2(
                                                                    (FabricClientCommandSource) getSource2(context),
                                                                    toText2(formatMessage2(newMessage2(), platformType2(platform))));
                                                        });
                                                        return intConstants[1];
                                                    })));
        });
    }

    public String MinecraftVersion() {
        // Returns slot 1 of the decoded table; decryptDes returns null when decoding fails, so
        // this can return null.
        return strings[intConstants[1]];
    }

    public String MinecraftPlatform() {
        // Returns slot 0, which decodeXor fills; decodeXor has no try block, so a failure there
        // stops class initialization instead of leaving null here.
        return strings[intConstants[0]];
    }

    /**
     * Left empty; commands and platforms that register set up stay in place after this call.
     */
    public void unRegister() {
    }

    /**
     * Every other table lookup depends on this, so it must run first in the static initializer.
     * Entries 0 to 6 and 25 to 31 are identity mappings; for example intConstants[13] is 15 and
     * intConstants[16] is 22.
     */
    private static void initIntConstants() {
        intConstants = new int[32];
        intConstants[0] = 0;
        intConstants[1] = 1;
        intConstants[2] = 2;
        intConstants[3] = 3;
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 6;
        intConstants[7] = 24;
        intConstants[8] = 17;
        intConstants[9] = 7;
        intConstants[10] = 8;
        intConstants[11] = 9;
        intConstants[12] = 10;
        intConstants[13] = 15;
        intConstants[14] = 11;
        intConstants[15] = 12;
        intConstants[16] = 22;
        intConstants[17] = 13;
        intConstants[18] = 14;
        intConstants[19] = 16;
        intConstants[20] = 20;
        intConstants[21] = 18;
        intConstants[22] = 19;
        intConstants[23] = 21;
        intConstants[24] = 23;
        intConstants[25] = 25;
        intConstants[26] = 26;
        intConstants[27] = 27;
        intConstants[28] = 28;
        intConstants[29] = 29;
        intConstants[30] = 30;
        intConstants[31] = 31;
    }

    private static void initStrings() {
        // Sized from intConstants[31], which is 31, giving indices 0 to 30; every slot from 0 to
        // 30 is assigned exactly once below through the permuted indices.
        strings = new String[intConstants[31]];
        // Each slot takes two consecutive or permuted pieces, the first as encoded data and the
        // second as the key; for example slot 0 uses pieces 0 and 1.
        strings[intConstants[0]] = decodeXor(stringsEncoded[intConstants[0]], stringsEncoded[intConstants[1]]);
        strings[intConstants[1]] = decryptDes(stringsEncoded[intConstants[2]], stringsEncoded[intConstants[3]]);
        strings[intConstants[2]] = decodeXor(stringsEncoded[intConstants[4]], stringsEncoded[intConstants[5]]);
        // Slot 3 pairs piece 6 with piece intConstants[9], which is 7, so the pairing of pieces
        // does not follow slot order.
        strings[intConstants[3]] = decryptCipher(stringsEncoded[intConstants[6]], stringsEncoded[intConstants[9]]);
        strings[intConstants[4]] = decryptCipher(stringsEncoded[intConstants[10]], stringsEncoded[intConstants[11]]);
        strings[intConstants[5]] = decryptCipher(stringsEncoded[intConstants[12]], stringsEncoded[intConstants[14]]);
        strings[intConstants[6]] = decryptCipher(stringsEncoded[intConstants[15]], stringsEncoded[intConstants[17]]);
        // Slot intConstants[9], which is 7, reads pieces intConstants[18] and intConstants[13],
        // that is 14 and 15.
        strings[intConstants[9]] = decryptDes(stringsEncoded[intConstants[18]], stringsEncoded[intConstants[13]]);
        // Slot 8 reads piece 16 with key piece intConstants[8], which is 17.
        strings[intConstants[10]] = decryptCipher(stringsEncoded[intConstants[19]], stringsEncoded[intConstants[8]]);
        strings[intConstants[11]] = decryptAes("", "");
        strings[intConstants[12]] = decryptAes("", "");
        strings[intConstants[14]] = decryptCipher("", "");
        strings[intConstants[15]] = decodeXor("", "");
        strings[intConstants[17]] = decryptAes("", "");
        strings[intConstants[18]] = decryptDes("", "");
        strings[intConstants[13]] = decryptCipher("", "");
        strings[intConstants[19]] = decryptAes("", "");
        strings[intConstants[8]] = decryptCipher("", "");
        strings[intConstants[21]] = decodeXor("", "");
        strings[intConstants[22]] = decryptDes("", "");
        strings[intConstants[20]] = decodeXor("", "");
        strings[intConstants[23]] = decryptAes("", "");
        strings[intConstants[16]] = decryptCipher("", "");
        strings[intConstants[24]] = decryptAes("", "");
        strings[intConstants[7]] = decryptAes("", "");
        strings[intConstants[25]] = decodeXor("", "");
        strings[intConstants[26]] = decryptDes("", "");
        strings[intConstants[27]] = decryptAes("", "");
        strings[intConstants[28]] = decryptAes("", "");
        strings[intConstants[29]] = decodeXor("", "");
        strings[intConstants[30]] = decryptDes("", "");
        // Drops the pieces once decoded; calling initStrings a second time would fail with a
        // NullPointerException, because the pieces are gone.
        stringsEncoded = null;
    }

    private static void initClasses() {
        // Sized from intConstants[7], which is 24, so call site names 0 to 23 are valid. As a
        // trace, handleSpecs[intConstants[8]] is handleSpecs[17], set to strings[intConstants[9]],
        // which is strings[7], so a call site named 17 resolves from strings[7].
        handleSpecs = new String[intConstants[7]];
        handleSpecs[intConstants[8]] = strings[intConstants[9]];
        handleSpecs[intConstants[1]] = strings[intConstants[10]];
        handleSpecs[intConstants[11]] = strings[intConstants[11]];
        handleSpecs[intConstants[5]] = strings[intConstants[12]];
        handleSpecs[intConstants[13]] = strings[intConstants[14]];
        handleSpecs[intConstants[14]] = strings[intConstants[15]];
        handleSpecs[intConstants[16]] = strings[intConstants[17]];
        handleSpecs[intConstants[2]] = strings[intConstants[18]];
        handleSpecs[intConstants[15]] = strings[intConstants[13]];
        handleSpecs[intConstants[3]] = strings[intConstants[19]];
        handleSpecs[intConstants[20]] = strings[intConstants[8]];
        handleSpecs[intConstants[6]] = strings[intConstants[21]];
        handleSpecs[intConstants[18]] = strings[intConstants[22]];
        handleSpecs[intConstants[21]] = strings[intConstants[20]];
        // Spec 0 comes from strings[intConstants[23]], which is strings[21], showing that spec and
        // string indices differ after the permutation.
        handleSpecs[intConstants[0]] = strings[intConstants[23]];
        handleSpecs[intConstants[17]] = strings[intConstants[16]];
        handleSpecs[intConstants[12]] = strings[intConstants[24]];
        handleSpecs[intConstants[23]] = strings[intConstants[7]];
        handleSpecs[intConstants[24]] = strings[intConstants[25]];
        handleSpecs[intConstants[19]] = strings[intConstants[26]];
        handleSpecs[intConstants[4]] = strings[intConstants[27]];
        handleSpecs[intConstants[10]] = strings[intConstants[28]];
        handleSpecs[intConstants[22]] = strings[intConstants[29]];
        handleSpecs[intConstants[9]] = strings[intConstants[30]];
        // Sized from intConstants[4], which is 4; these four classes are the only field types a
        // spec can name, and an index of 4 or more would throw ArrayIndexOutOfBoundsException in
        // bootstrap.
        typeClasses = new Class[intConstants[4]];
        typeClasses[intConstants[0]] = PlatformType.class;
        typeClasses[intConstants[1]] = Event.class;
        typeClasses[intConstants[2]] = SimpleMessage.class;
        typeClasses[intConstants[3]] = class_746.class;
    }

    // The encoded string table is carried in this class's source file name.
    private static void initEncodedStrings() {
        // Element 0 of a new exception's stack trace is the frame of this method, so getFileName
        // gives the source file attribute recorded for this class; if no file name is recorded, it
        // returns null and the next line throws.
        String fileName = new Exception().getStackTrace()[intConstants[0]].getFileName();
        // The text between the first and last marker (the + intConstants[1] skips the first
        // marker) is split into the pieces that initStrings reads by index; too few pieces would
        // make initStrings throw ArrayIndexOutOfBoundsException.
        stringsEncoded = fileName.substring(fileName.indexOf("") + intConstants[1], fileName.lastIndexOf("")).split("");
    }

    /**
     * Hashes the key text, uses the digest as the raw key, Base64-decodes the data and decrypts it
     * in mode intConstants[2], which is 2, the value of Cipher.DECRYPT_MODE; the bytes are read
     * back as UTF-8.
     */
    private static String decryptCipher(String encrypted, String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // Any failure, such as bad Base64, an unsuitable key or bad padding, is printed and
            // turned into a null result, so callers receive null in place of the string.
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String encrypted, String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[10]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");

            cipher.init(intConstants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // Like decryptCipher, this prints the failure and returns null instead of throwing.
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptAes(String encrypted, String key) {
        try {
            // The whole digest becomes the AES key, so init succeeds only when the digest length
            // is 16, 24 or 32 bytes; any other length throws and ends in the null return below.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
            final Cipher cipher = Cipher.getInstance("AES");
            cipher.init(intConstants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike the cipher methods, this has no try block, so bad Base64 or an empty key with
     * non-empty data throws out of the static initializer and fails class initialization.
     */
    private static String decodeXor(String encoded, final String key) {
        // The Base64 bytes are read as UTF-8 first, so the XOR runs on UTF-16 chars, not on raw
        // bytes.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder result = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int keyIndex = intConstants[0];
        final char[] encodedChars = encoded.toCharArray();
        final int length = encodedChars.length;
        int i = intConstants[0];
        while (lessThan(i, length)) {
            // The key repeats cyclically: with a three-char key, char 4 is combined with
            // keyChars[4 % 3], which is keyChars[1]. Because keyIndex starts at zero and advances
            // with i, the two always match.
            result.append((char) (encodedChars[i] ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++i;
        }
        // Returns an empty string when the decoded input is empty, because the loop body then
        // never runs.
        return String.valueOf(result);
    }

    /**
     * Plain comparison helpers for decodeXor and bootstrap; each simply returns the result of one
     * int operator.
     */
    private static boolean lessThan(final int a, final int b) {
        return a < b;
    }

    private static boolean lessOrEqual(final int a, final int b) {
        return a <= b;
    }

    private static boolean equalInts(final int a, final int b) {
        return a == b;
    }

    // Bootstrap for the call sites below: the site name indexes a handle spec of the form
    // owner, member name, descriptor or type index, and a marker whose length selects the handle kind.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String methodName, MethodType type)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            // The call site name is parsed as a decimal index, so a site named 17 reads
            // handleSpecs[17], which is split on the separator held in strings[6]; a name that is
            // not a number throws NumberFormatException, and that is caught below.
            String[] parts = handleSpecs[Integer.parseInt(methodName)].split(strings[intConstants[6]]);
            // The owner is loaded with Class.forName, which uses this class's loader and
            // initializes the owner if it is not yet initialized.
            Class<?> owner = Class.forName(parts[intConstants[0]]);
            String name = parts[intConstants[1]];
            MethodHandle handle = null;
            // The kind is the length of the fourth part: lengths 0 to 2 select methods, 3 to 5
            // select instance or static field access, and anything longer falls through to a
            // static setter.
            int kind = parts[intConstants[3]].length();
            // Length 2 gives a virtual method, and lengths 0 or 1 give a static method; in both
            // cases the third part is a JVM descriptor.
            if (lessOrEqual(kind, intConstants[2])) {
                MethodType methodType = MethodType.fromMethodDescriptorString(parts[intConstants[2]],
                        SimpleCommand.class.getClassLoader());
                if (equalInts(kind, intConstants[2])) {
                    handle = lookup.findVirtual(owner, name, methodType);
                } else {
                    handle = lookup.findStatic(owner, name, methodType);
                }
            } else {
                // For field kinds, the third part is an index into typeClasses instead of a
                // descriptor; for example the text 2 selects SimpleMessage.class.
                Class fieldType = typeClasses[Integer.parseInt(parts[intConstants[2]])];
                // Length 3 gives an instance getter, length 4 a static getter, length 5 an
                // instance setter, and any other length above 2 a static setter.
                if (equalInts(kind, intConstants[3])) {
                    handle = lookup.findGetter(owner, name, fieldType);
                } else if (equalInts(kind, intConstants[4])) {
                    handle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (equalInts(kind, intConstants[5])) {
                    handle = lookup.findSetter(owner, name, fieldType);
                } else {
                    handle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite fixes the target for good; together with the Linkage cache, each
            // helper resolves its spec only once.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            e.printStackTrace();
            // A null result makes Linkage.callSite throw ClassCastException, which it wraps in
            // BootstrapMethodError; the helper caches that error and throws it on every later
            // call.
            return null;
        }
    }

    static {
        // Order matters: the string decoding reads intConstants and stringsEncoded, and
        // initClasses reads the decoded strings, so reordering these calls would throw
        // NullPointerException while the class is initialized.
        initIntConstants();
        initEncodedStrings();
        initStrings();
        initClasses();
    }

    // Each helper links its call site once through the bootstrap and caches it in a Linkage cell.
    private static void registerCommandCallback(Event event, Object callback) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Linkage.callSite runs bootstrap with a lookup from this class, the site name and
                // the expected type, and it rejects a call site whose target type differs from
                // registerCallbackType().
                linked = Linkage.keep(0, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", registerCallbackType()), null);
            } catch (LinkageError error) {
                // A failed link is cached as well, so later calls rethrow the same error without
                // running bootstrap again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(event, callback);
        } catch (Throwable thrown) {
            // Linkage.rethrow throws the original Throwable, checked or not, without wrapping it,
            // so callers see the target's own exception.
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Every helper shares the bootstrap handle kept in cell 1; if the lookup fails once, the
     * cached LinkageError is thrown from every helper that needs linking afterwards.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(SimpleCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are converted to the LinkageError that Linkage can store.
                linked = Linkage.keep(1, null, Linkage.toLinkageError(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches bootstrap's signature of Lookup, String and MethodType returning CallSite, the
        // standard bootstrap shape.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType registerCallbackType() {
        // The type that the cell 0 call site must have: an Event and an Object returning void.
        Class<?>[] parameters = {Event.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Takes no arguments; the target in cell 2 produces the Event that registerPlatformCommand
     * registers its callback on.
     */
    private static Event getCommandEvent() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", eventGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            // The cast to Event is part of the exact call's type and must match the Event return
            // type in eventGetterType.
            return (Event) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType eventGetterType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Event.class, parameters);
    }

    /**
     * Cell 3 links the call that registers the finished builder with the dispatcher and returns
     * the node it produced.
     */
    private static LiteralCommandNode registerLiteral(CommandDispatcher dispatcher, LiteralArgumentBuilder builder) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", registerLiteralType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (LiteralCommandNode) ((CallSite) linked.get()).getTarget().invokeExact(dispatcher, builder);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType registerLiteralType() {
        Class<?>[] parameters = {CommandDispatcher.class, LiteralArgumentBuilder.class};
        return MethodType.methodType(LiteralCommandNode.class, parameters);
    }

    /**
     * then, then2, then3 and then4 share thenType but use cells 4 to 7, so each has its own call
     * site and may be linked to a different spec.
     */
    private static ArgumentBuilder then(LiteralArgumentBuilder builder, ArgumentBuilder child) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", thenType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (ArgumentBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, child);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType thenType() {
        Class<?>[] parameters = {LiteralArgumentBuilder.class, ArgumentBuilder.class};
        return MethodType.methodType(ArgumentBuilder.class, parameters);
    }

    private static ArgumentBuilder then2(LiteralArgumentBuilder builder, ArgumentBuilder child) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", thenType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (ArgumentBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, child);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static ArgumentBuilder then3(LiteralArgumentBuilder builder, ArgumentBuilder child) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", thenType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (ArgumentBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, child);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static ArgumentBuilder then4(LiteralArgumentBuilder builder, ArgumentBuilder child) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", thenType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (ArgumentBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, child);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 8 creates the top-level literal from the platform name; literal2 to literal5 use cells
     * 10, 17, 24 and 38 for the four sub-literals.
     */
    private static LiteralArgumentBuilder literal(String name) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", literalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (LiteralArgumentBuilder) ((CallSite) linked.get()).getTarget().invokeExact(name);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType literalType() {
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(LiteralArgumentBuilder.class, parameters);
    }

    /**
     * Cell 9 attaches the first executor; executes2 to executes4 use cells 16, 23 and 37 with the
     * same type.
     */
    private static ArgumentBuilder executes(LiteralArgumentBuilder builder, Command command) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", executesType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (ArgumentBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, command);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType executesType() {
        Class<?>[] parameters = {LiteralArgumentBuilder.class, Command.class};
        return MethodType.methodType(ArgumentBuilder.class, parameters);
    }

    private static LiteralArgumentBuilder literal2(String name) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", literalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (LiteralArgumentBuilder) ((CallSite) linked.get()).getTarget().invokeExact(name);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 11 hands the runnable and client to its target for the first sub-command;
     * runOnMainThread2 to 4 use cells 18, 25 and 39.
     */
    private static void runOnMainThread(class_310 client, Runnable task) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", runOnMainThreadType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(client, task);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType runOnMainThreadType() {
        // The exact type for all four run helpers: a class_310 and a Runnable, returning void.
        Class<?>[] parameters = {class_310.class, Runnable.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Only the call site is cached; the target runs anew on every call, so the client is fetched
     * fresh each time.
     */
    private static class_310 getClient() {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", clientGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (class_310) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType clientGetterType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(class_310.class, parameters);
    }

    /**
     * The (boolean) cast in the exact call below must match the boolean return type in
     * platformProcessType, or invokeExact throws WrongMethodTypeException.
     */
    private static boolean platformProcess(IPlatform platform, Object player) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", platformProcessType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(platform, player);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType platformProcessType() {
        // The player is passed as Object, so the target's declared parameter must be Object for
        // the exact types to match.
        Class<?>[] parameters = {IPlatform.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 14 reads the player from the given client for the first sub-command; getPlayer2 and
     * getPlayer3 use cells 21 and 28.
     */
    private static class_746 getPlayer(class_310 client) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", playerGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (class_746) ((CallSite) linked.get()).getTarget().invokeExact(client);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType playerGetterType() {
        Class<?>[] parameters = {class_310.class};
        return MethodType.methodType(class_746.class, parameters);
    }

    /**
     * Cell 15 provides a second, separately linked client getter for the first sub-command's
     * player lookup.
     */
    private static class_310 getClient2() {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", clientGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (class_310) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Second executor, cell 16, attached under then3.
     */
    private static ArgumentBuilder executes2(LiteralArgumentBuilder builder, Command command) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", executesType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (ArgumentBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, command);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 17 builds the second sub-literal from strings[3].
     */
    private static LiteralArgumentBuilder literal3(String name) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", literalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (LiteralArgumentBuilder) ((CallSite) linked.get()).getTarget().invokeExact(name);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 18 runs the second sub-command's task.
     */
    private static void runOnMainThread2(class_310 client, Runnable task) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", runOnMainThreadType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(client, task);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 19 gets the client passed to runOnMainThread2.
     */
    private static class_310 getClient3() {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", clientGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (class_310) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 20 processes the player in the second sub-command; its result is dropped, as in the
     * first.
     */
    private static boolean platformProcess2(IPlatform platform, Object player) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", platformProcessType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(platform, player);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 21 reads the player from the client that getClient4 returns.
     */
    private static class_746 getPlayer2(class_310 client) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", playerGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (class_746) ((CallSite) linked.get()).getTarget().invokeExact(client);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 22 gets the client used inside the second sub-command's runnable.
     */
    private static class_310 getClient4() {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", clientGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (class_310) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Third executor, cell 23, attached under then2.
     */
    private static ArgumentBuilder executes3(LiteralArgumentBuilder builder, Command command) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", executesType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (ArgumentBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, command);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 24 builds the third sub-literal from strings[4].
     */
    private static LiteralArgumentBuilder literal4(String name) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", literalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (LiteralArgumentBuilder) ((CallSite) linked.get()).getTarget().invokeExact(name);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 25 runs the third sub-command's three-step task.
     */
    private static void runOnMainThread3(class_310 client, Runnable task) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", runOnMainThreadType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(client, task);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 26 gets the client passed to runOnMainThread3.
     */
    private static class_310 getClient5() {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", clientGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (class_310) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 27 processes the player in the third sub-command before the action runs.
     */
    private static boolean platformProcess3(IPlatform platform, Object player) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", platformProcessType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(platform, player);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 28 reads the player from the client that getClient6 returns.
     */
    private static class_746 getPlayer3(class_310 client) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", playerGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (class_746) ((CallSite) linked.get()).getTarget().invokeExact(client);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 29 gets the client used inside the third sub-command's runnable.
     */
    private static class_310 getClient6() {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", clientGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (class_310) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 30 runs the platform action in the third sub-command, after processing and before
     * feedback.
     */
    private static void platformAction(IPlatform platform) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", platformActionType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(platform);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType platformActionType() {
        // The exact type for both action helpers: one IPlatform argument returning void.
        Class<?>[] parameters = {IPlatform.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 31 sends the third sub-command's feedback; the source has already been cast from the
     * Object that getSource returns.
     */
    private static void sendFeedback(FabricClientCommandSource source, class_2561 message) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", sendFeedbackType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(source, message);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType sendFeedbackType() {
        Class<?>[] parameters = {FabricClientCommandSource.class, class_2561.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 32 reads the source from the context, typed as Object so the caller can cast it to
     * FabricClientCommandSource.
     */
    private static Object getSource(CommandContext context) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", sourceGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(context);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType sourceGetterType() {
        Class<?>[] parameters = {CommandContext.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 33 turns the formatted String into a class_5250, which is passed on as a class_2561.
     */
    private static class_5250 toText(String content) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", textLiteralType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (class_5250) ((CallSite) linked.get()).getTarget().invokeExact(content);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType textLiteralType() {
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(class_5250.class, parameters);
    }

    /**
     * Cell 34 combines a message object with the platform type into the String shown to the user.
     */
    private static String formatMessage(SimpleMessage message, PlatformType platformType) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", formatMessageType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(message, platformType);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType formatMessageType() {
        Class<?>[] parameters = {SimpleMessage.class, PlatformType.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 35 supplies the message object with no arguments; a fresh call happens each time the
     * feedback is built.
     */
    private static SimpleMessage newMessage() {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", messageGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (SimpleMessage) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType messageGetterType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(SimpleMessage.class, parameters);
    }

    /**
     * Cell 36 reads the platform's type, and it runs after platformAction in the third
     * sub-command.
     */
    private static PlatformType platformType(IPlatform platform) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", platformTypeGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (PlatformType) ((CallSite) linked.get()).getTarget().invokeExact(platform);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType platformTypeGetterType() {
        Class<?>[] parameters = {IPlatform.class};
        return MethodType.methodType(PlatformType.class, parameters);
    }

    /**
     * Fourth executor, cell 37, attached by the outermost then call.
     */
    private static ArgumentBuilder executes4(LiteralArgumentBuilder builder, Command command) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", executesType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (ArgumentBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, command);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 38 builds the fourth sub-literal from strings[5].
     */
    private static LiteralArgumentBuilder literal5(String name) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", literalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (LiteralArgumentBuilder) ((CallSite) linked.get()).getTarget().invokeExact(name);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 39 runs the fourth sub-command's action and feedback task.
     */
    private static void runOnMainThread4(class_310 client, Runnable task) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", runOnMainThreadType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(client, task);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 40 gets the client passed to runOnMainThread4.
     */
    private static class_310 getClient7() {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", clientGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (class_310) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 41 runs the action in the fourth sub-command, the only platform step that sub-command
     * has.
     */
    private static void platformAction2(IPlatform platform) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", platformActionType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(platform);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 42 sends the fourth sub-command's feedback.
     */
    private static void sendFeedback2(FabricClientCommandSource source, class_2561 message) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", sendFeedbackType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(source, message);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 43 reads the fourth sub-command's source from its context.
     */
    private static Object getSource2(CommandContext context) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", sourceGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(context);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 44 makes the text value for the fourth sub-command's feedback.
     */
    private static class_5250 toText2(String content) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", textLiteralType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            return (class_5250) ((CallSite) linked.get()).getTarget().invokeExact(content);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 45 formats the fourth sub-command's message with the platform type.
     */
    private static String formatMessage2(SimpleMessage message, PlatformType platformType) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", formatMessageType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(message, platformType);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 46 supplies the message object for the fourth sub-command.
     */
    private static SimpleMessage newMessage2() {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", messageGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            return (SimpleMessage) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 47 reads the platform type, after platformAction2 has run.
     */
    private static PlatformType platformType2(IPlatform platform) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", platformTypeGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            return (PlatformType) ((CallSite) linked.get()).getTarget().invokeExact(platform);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 48 registers the first name and platform that register passes in; the platform is typed
     * as raw IPlatform to match registerPlatformType.
     */
    private static void registerPlatform(String name, IPlatform platform) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", registerPlatformType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(name, platform);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType registerPlatformType() {
        Class<?>[] parameters = {String.class, IPlatform.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 49 turns the first platform type into the name that is registered.
     */
    private static String platformName(PlatformType type) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", platformNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType platformNameType() {
        Class<?>[] parameters = {PlatformType.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 50 supplies the first platform type with no arguments.
     */
    private static PlatformType getPlatformType() {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", platformConstantType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        }
        try {
            return (PlatformType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType platformConstantType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(PlatformType.class, parameters);
    }

    /**
     * Cell 51 registers the second platform, separately from cell 48.
     */
    private static void registerPlatform2(String name, IPlatform platform) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", registerPlatformType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(51, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(name, platform);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 52 turns the second platform type into its name.
     */
    private static String platformName2(PlatformType type) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", platformNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(52, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 53 supplies the second platform type; it is the last of the 54 cells.
     */
    private static PlatformType getPlatformType2() {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", platformConstantType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(53, null, error);
            }
        }
        try {
            return (PlatformType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    // Caches a linked value or the linkage error it failed with, one cell per call site.
    private static final class Linkage {
        /**
         * Holds one slot for each helper, numbered 0 to 53; a slot stays null until its first link
         * attempt, and afterwards keeps that attempt's outcome.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(54);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first writer store a value, and returning the stored slot
         * means two threads racing to link get the same Linkage, with the loser's result
         * discarded.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached error is thrown on every call, so a failed link is not retried for the life of
         * the class.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments[2] is the expected MethodType; a non-CallSite result throws
         * ClassCastException, and a target of another type throws WrongMethodTypeException, both
         * of which are then wrapped.
         */
        static Object callSite(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Checks that the bootstrap takes at least two parameters and starts with Lookup, then
         * passes its result through an identity handle of the class in arguments[2], which casts
         * or unboxes the value to that type.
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
         * Maps a reflective exception to the matching error: NoSuchMethodException gives
         * NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, IllegalAccessException
         * gives IllegalAccessError, and anything else gives IncompatibleClassChangeError. A cause
         * that is already a LinkageError is returned as it is.
         */
        static LinkageError toLinkageError(ReflectiveOperationException thrown) {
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
            // The error's cause is the original cause if there is one, otherwise the exception
            // itself, so the stack trace keeps the reflective failure.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The unchecked cast to T is erased, so this throws any Throwable without wrapping it; the
         * RuntimeException return type lets callers write throw rethrow(x) so the compiler sees
         * that the path ends.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
