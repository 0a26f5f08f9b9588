/*
 * Hooks the client's play-connection join and disconnect events. On join, it reads the remote
 * address of the handler's connection, and only when that address is an InetSocketAddress it
 * passes the host address and the local player's name to setServerInfo. It then schedules a
 * one-shot task that creates the three platform implementations and initialises each one with the
 * client's player. Nearly every call goes through a private static helper that links a
 * MethodHandle once through bootstrap, caches it in a fixed CallLinkage.cells slot and calls it
 * with invokeExact. The static initialiser must fill ints, rawStrings, strings and memberRefs in
 * that order, because each step reads the arrays the step before it filled.
 */
package net.calmeren.sjdonation.fabric.client.adapter.versions.v1_20_6.listeners;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2535;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_746;
import net.calmeren.sjcore.common.manager.EventManager;
import net.calmeren.sjdonation.common.platforms.interfaces.IPlatform;
import net.calmeren.sjdonation.fabric.client.adapter.versions.v1_20_6.platforms.FabricChzzkImpl;
import net.calmeren.sjdonation.fabric.client.adapter.versions.v1_20_6.platforms.FabricSoopImpl;
import net.calmeren.sjdonation.fabric.client.adapter.versions.v1_20_6.platforms.FabricYoutubeImpl;

public class PlayerListener implements EventManager {
    /**
     * Field types for getter and setter lookups in bootstrap, picked by a decimal index taken from
     * the member reference; initRefs fills it with three classes.
     */
    private static Class[] typeTable;
    /**
     * Encoded pieces split from the source file name, consumed in pairs (text, key) by initStrings
     * and then set to null, so they exist only during static initialisation.
     */
    private static String[] rawStrings;
    /**
     * Member reference strings indexed by the numeric key that bootstrap parses; each entry is a
     * copy of a decoded strings slot placed by initRefs.
     */
    private static String[] memberRefs;
    /**
     * Constant table through which almost every index and size in the class is read, so initInts
     * has to run before any other initialiser.
     */
    private static int[] ints;
    /**
     * Decoded strings; MinecraftVersion and MinecraftPlatform return two of them, bootstrap uses
     * slot ints[2] as its split separator, and initRefs copies the rest into memberRefs.
     */
    private static String[] strings;



    /**
     * Builds the table by decoding (text, key) pairs from rawStrings with one of four decoders. A
     * decoder that catches its exception leaves a null slot, which later fails wherever that slot
     * is split or returned. decryptXor does not catch, so bad input there aborts the static
     * initialiser. This method needs ints and rawStrings already filled.
     */
    private static void initStrings() {
        strings = new String[ints[22]];
        strings[ints[0]] = decryptAes(rawStrings[ints[0]], rawStrings[ints[1]]);
        strings[ints[1]] = decryptDefault(rawStrings[ints[2]], rawStrings[ints[3]]);
        strings[ints[2]] = decryptDes(rawStrings[ints[4]], rawStrings[ints[5]]);
        strings[ints[3]] = decryptAes(rawStrings[ints[9]], rawStrings[ints[10]]);
        strings[ints[4]] = decryptAes(rawStrings[ints[11]], rawStrings[ints[12]]);
        strings[ints[5]] = decryptXor(rawStrings[ints[13]], rawStrings[ints[14]]);
        strings[ints[9]] = decryptAes("", "");
        strings[ints[10]] = decryptDes("", "");
        strings[ints[11]] = decryptAes("", "");
        strings[ints[12]] = decryptAes("", "");
        strings[ints[13]] = decryptDes("", "");
        strings[ints[14]] = decryptAes("", "");
        strings[ints[15]] = decryptXor("", "");
        strings[ints[7]] = decryptAes("", "");
        strings[ints[17]] = decryptDefault("", "");
        strings[ints[18]] = decryptXor("", "");
        strings[ints[19]] = decryptXor("", "");
        strings[ints[8]] = decryptXor("", "");
        strings[ints[16]] = decryptAes("", "");
        strings[ints[6]] = decryptDefault("", "");
        strings[ints[20]] = decryptDes("", "");
        strings[ints[21]] = decryptAes("", "");
        // Drops the encoded pieces once decoded, so a second call to initStrings would hit a
        // NullPointerException on rawStrings.
        rawStrings = null;
    }

    // The encrypted string pieces are carried in this class's source file name.
    private static void initRaw() {
        // The element at index ints[0] of a fresh exception's stack trace is the frame that names
        // this class's source file. If the class carries no source file attribute, getFileName
        // returns null and the next line throws.
        String fileName = new Exception().getStackTrace()[ints[0]].getFileName();
        // The trimmed file name is split into the encoded pieces; their order has to match the
        // index pairs that initStrings reads.
        rawStrings = fileName.substring(fileName.indexOf("") + ints[1], fileName.lastIndexOf("")).split("");
    }

    /**
     * Hashes the UTF-8 key, truncates the digest to ints[11] bytes as the DES key, Base64-decodes
     * the text, runs the cipher in the mode held in ints[2] and reads the result as UTF-8. Any
     * failure prints a stack trace and returns null.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec spec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[11]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[2], spec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Does nothing, so the listeners added in register stay attached after this call.
     */
    public void unRegister() {
    }

    /**
     * Same steps as decryptAes, except that the algorithm names come from this method's own
     * arguments to getInstance; the full digest is used as the key, with no truncation as in
     * decryptDes. Returns null on any exception.
     */
    private static String decryptDefault(String encoded, String key) {
        try {
            SecretKeySpec spec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[2], spec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the text to UTF-8, then XORs each character with a key character chosen by
     * keyIndex modulo the key length, so the key repeats. Worked example: with a three-character
     * key, data characters one through five use key positions one, two, three, one, two. Invalid
     * Base64 escapes as IllegalArgumentException, and an empty key with non-empty data divides by
     * zero.
     */
    private static String decryptXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = ints[0];
        char[] data = encoded.toCharArray();
        int length = data.length;
        int j = ints[0];
        // keyIndex and j start from the same value and advance together, so each character's key
        // position follows its data position.
        while (lessThan(j, length)) {
            char c = data[j];
            builder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            "".length();
            ++keyIndex;
            ++j;
            "".length();
            if (-"  ".length() > 0) {
                return null;
            }
        }
        return String.valueOf(builder);
    }

    /**
     * Plain comparison wrapper, used by bootstrap to pick the lookup kind.
     */
    private static boolean equal(int a, int b) {
        return a == b;
    }

    /**
     * Plain comparison wrapper; bootstrap uses it to tell method references from field references.
     */
    private static boolean lessOrEqual(int a, int b) {
        return a <= b;
    }

    /**
     * Returns the string decoded by decryptDefault into slot ints[1], or null if that decoding
     * failed.
     */
    public String MinecraftVersion() {
        return strings[ints[1]];
    }

    /**
     * Fills 23 constants from string lengths and bitwise arithmetic. Besides indexes, ints[22]
     * sizes strings, ints[6] sizes memberRefs and ints[3] sizes typeTable.
     */
    private static void initInts() {
        ints = new int[23];
        ints[0] = (0x6C ^ 0x43 ^ "   ".length() << " ".length()) & (6 + 111 - -19 + 7 ^ (0x49 ^ 0x1A) << " ".length() ^ -" ".length());
        ints[1] = " ".length();
        ints[2] = " ".length() << " ".length();
        ints[3] = "   ".length();
        ints[4] = " ".length() << (" ".length() << " ".length());
        ints[5] = 0x64 ^ 0x61;
        ints[6] = 0xE1 ^ 0xC0 ^ (0x9A ^ 0x83) << " ".length();
        ints[7] = (0x30 ^ 0x17) << (" ".length() << " ".length()) ^ 3 + 101 - 24 + 65;
        ints[8] = 0x4D ^ 0x5C;
        ints[9] = "   ".length() << " ".length();
        ints[10] = 0x56 ^ 0x7D ^ (0x9E ^ 0x95) << (" ".length() << " ".length());
        ints[11] = " ".length() << "   ".length();
        ints[12] = (0x87 ^ 0x9C) << " ".length() ^ (1 ^ 0x3E);
        ints[13] = (0x6B ^ 0x6E) << " ".length();
        ints[14] = 67 + 20 - 57 + 97 ^ (0x87 ^ 0x9A) << (" ".length() << " ".length());
        ints[15] = "   ".length() << (" ".length() << " ".length());
        ints[16] = ((0xA ^ 0x27) << " ".length() ^ (0x23 ^ 0x70)) << " ".length();
        ints[17] = (70 + 4 - 61 + 166 ^ (0xD ^ 0x20) << (" ".length() << " ".length())) << " ".length();
        ints[18] = 0x15 ^ 0x1A;
        ints[19] = " ".length() << (" ".length() << (" ".length() << " ".length()));
        ints[20] = (7 ^ 0xA ^ " ".length() << "   ".length()) << (" ".length() << " ".length());
        ints[21] = 13 + 69 - 27 + 72 ^ (0x34 ^ 1) << " ".length();
        ints[22] = ((0x65 ^ 0x56) << (" ".length() << " ".length()) ^ 191 + 65 - 132 + 75) << " ".length();
    }

    /**
     * Copies decoded strings into memberRefs at permuted positions, so that the decimal key given
     * to bootstrap selects the right reference. It then fills typeTable for field lookups. It must
     * run after initStrings, because it reads the strings table.
     */
    private static void initRefs() {
        memberRefs = new String[ints[6]];
        memberRefs[ints[7]] = strings[ints[3]];
        memberRefs[ints[2]] = strings[ints[4]];
        memberRefs[ints[8]] = strings[ints[5]];
        memberRefs[ints[5]] = strings[ints[9]];
        memberRefs[ints[3]] = strings[ints[10]];
        memberRefs[ints[1]] = strings[ints[11]];
        memberRefs[ints[11]] = strings[ints[12]];
        memberRefs[ints[12]] = strings[ints[13]];
        memberRefs[ints[10]] = strings[ints[14]];
        memberRefs[ints[13]] = strings[ints[15]];
        memberRefs[ints[4]] = strings[ints[7]];
        memberRefs[ints[16]] = strings[ints[17]];
        memberRefs[ints[15]] = strings[ints[18]];
        memberRefs[ints[0]] = strings[ints[19]];
        memberRefs[ints[17]] = strings[ints[8]];
        memberRefs[ints[14]] = strings[ints[16]];
        memberRefs[ints[18]] = strings[ints[6]];
        memberRefs[ints[19]] = strings[ints[20]];
        memberRefs[ints[9]] = strings[ints[21]];
        // Only indexes ints[0], ints[1] and ints[2] are filled, so the type part of a field
        // reference must parse to one of these three.
        typeTable = new Class[ints[3]];
        typeTable[ints[0]] = Event.class;
        typeTable[ints[2]] = TimeUnit.class;
        typeTable[ints[1]] = class_746.class;
    }

    /**
     * Adds both listeners through resolved call sites; the same listener objects are added again
     * on every call, with nothing to prevent duplicates.
     */
    public void register() {
        registerJoinListener(joinEvent(), (ClientPlayConnectionEvents.Join)(handler, sender, client) -> {
            // Follows handler, then connection, then remote address; each step is a separately
            // cached call site.
            SocketAddress address = remoteAddress(connectionOf(handler));
            // The instanceof result is turned into 1 or 0 for isTrue; any other SocketAddress kind
            // skips both the server-info call and the scheduled task.
            if (isTrue(address instanceof InetSocketAddress ? 1 : 0)) {
                InetSocketAddress inetSocketAddress = (InetSocketAddress)address;
                // The player returned by getPlayer goes through passThrough as Object and is cast
                // back to class_746 before playerName reads it.
                setServerInfo(hostAddress(inetAddress(inetSocketAddress)), playerName((class_746)passThrough(getPlayer(client))));
                // The delay is 4 in the unit that timeUnit resolves, and the returned
                // ScheduledFuture is discarded, so the task cannot be cancelled from here.
                scheduleOnce(4L, timeUnit(), () -> {
                    // New platform instances are built each time the task runs, that is, once per
                    // join.
                    List<IPlatform<class_746, ?>> list = platforms(new FabricChzzkImpl(), new FabricSoopImpl(), new FabricYoutubeImpl());
                    Iterator iterator = iteratorOf(list);
                    while (isTrue(hasNext(iterator) ? 1 : 0)) {
                        IPlatform<class_746, ?> platform = (IPlatform<class_746, ?>)next(iterator);
                        // The player is fetched again through getPlayerFor when the task runs,
                        // rather than reusing the one read at join time.
                        initPlatform(platform, getPlayerFor(client));
                        "".length();
                        if (null != null) {
                            return;
                        }
                    }
                });
                "".length();
            }
        });
        // The disconnect listener ignores its handler and client and just calls onDisconnect.
        registerDisconnectListener(disconnectEvent(), (ClientPlayConnectionEvents.Disconnect)(handler, client) -> onDisconnect());
    }

    // Resolves an encoded member reference (owner, name, descriptor or field type) into a constant call site.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String key, final MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The key is a decimal index into memberRefs. The reference is split on
            // strings[ints[2]] into the owner class name, the member name, either a descriptor or
            // a typeTable index, and a kind marker. Only the length of the kind marker matters.
            final String[] parts = PlayerListener.memberRefs[Integer.parseInt(key)].split(PlayerListener.strings[PlayerListener.ints[2]]);
            // Class.forName resolves the owner with the loader of this class.
            final Class<?> owner = Class.forName(parts[PlayerListener.ints[0]]);
            final String memberName = parts[PlayerListener.ints[1]];
            MethodHandle methodHandle = null;
            // Kind by marker length. Up to ints[2] means a method: equal gives a virtual method,
            // shorter gives a static one. Otherwise it is a field: ints[3] gives a getter, ints[4]
            // a static getter, ints[5] a setter, and any other length a static setter.
            final int length = parts[PlayerListener.ints[3]].length();
            if (lessOrEqual(length, PlayerListener.ints[2])) {
                // The descriptor is parsed with this class's loader, so game and mod types named
                // in it resolve in the same loader as the owner.
                final MethodType descriptorType = MethodType.fromMethodDescriptorString(parts[PlayerListener.ints[2]], PlayerListener.class.getClassLoader());
                if (equal(length, PlayerListener.ints[2])) {
                    methodHandle = lookup.findVirtual(owner, memberName, descriptorType);
                    "".length();
                    if (("   ".length() << (" ".length() << (" ".length() << " ".length())) & ("   ".length() << (" ".length() << (" ".length() << " ".length())) ^ -" ".length())) != 0) {
                        return null;
                    }
                }
                else {
                    methodHandle = lookup.findStatic(owner, memberName, descriptorType);
                }
                "".length();
                if (null != null) {
                    return null;
                }
            }
            else {
                // For fields, the third part is a decimal typeTable index, not a descriptor; a bad
                // index throws and falls into the catch below.
                final Class<?> fieldType = PlayerListener.typeTable[Integer.parseInt(parts[PlayerListener.ints[2]])];
                if (equal(length, PlayerListener.ints[3])) {
                    methodHandle = lookup.findGetter(owner, memberName, fieldType);
                    "".length();
                    if (" ".length() << (" ".length() << " ".length()) <= 0) {
                        return null;
                    }
                }
                else if (equal(length, PlayerListener.ints[4])) {
                    methodHandle = lookup.findStaticGetter(owner, memberName, fieldType);
                    "".length();
                    if ("   ".length() <= 0) {
                        return null;
                    }
                }
                else if (equal(length, PlayerListener.ints[5])) {
                    methodHandle = lookup.findSetter(owner, memberName, fieldType);
                    "".length();
                    if (((0xAB ^ 0x8C) << " ".length() & ~((0xBA ^ 0x9D) << " ".length())) > " ".length()) {
                        return null;
                    }
                }
                else {
                    methodHandle = lookup.findStaticSetter(owner, memberName, fieldType);
                }
            }
            // The target is fixed once linked. Any exception is printed and null is returned,
            // which CallLinkage.link then rejects as a non-CallSite and wraps in a
            // BootstrapMethodError.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the string decoded by decryptAes into slot ints[0], or null if that decoding failed.
     */
    public String MinecraftPlatform() {
        return strings[ints[0]];
    }

    /**
     * Plain comparison wrapper, used as the loop test in decryptXor.
     */
    private static boolean lessThan(int a, int b) {
        return a < b;
    }

    /**
     * Callers pass 1 or 0 from a boolean expression; any non-zero value counts as true.
     */
    private static boolean isTrue(int value) {
        return value != 0;
    }

    /**
     * Hashes the UTF-8 key and uses the whole digest as the AES key, Base64-decodes the text, runs
     * the cipher in the mode held in ints[2] and reads the result as UTF-8. Any failure prints a
     * stack trace and returns null.
     */
    private static String decryptAes(String encoded, String key) {
        try {
            SecretKeySpec spec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(ints[2], spec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Caches one linked call site (or its linkage failure) per call position.
    private static final class CallLinkage {
        /**
         * Twenty-two slots. Each helper method hard-codes its own index from 0 to 21, and no two
         * helpers share a slot.
         */
        static final AtomicReferenceArray<CallLinkage> cells;
        /**
         * The linked CallSite or MethodHandle on success; null when error is set.
         */
        final Object value;
        /**
         * The linkage failure; when set, get rethrows it instead of returning value.
         */
        final LinkageError error;

        CallLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs only into an empty slot, and the slot's current content is
         * returned. When two threads link at the same time, both end up using the first stored
         * result. Failures are stored too, so a failed link is never retried.
         */
        static CallLinkage store(final int cell, final Object value, final LinkageError error) {
            CallLinkage.cells.compareAndSet(cell, null, new CallLinkage(value, error));
            return CallLinkage.cells.get(cell);
        }

        /**
         * Rethrows the same cached error object on every call, so one linkage failure makes that
         * helper fail for the life of the class.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap handle with (lookup, name, expected type) and checks that the result
         * is a CallSite whose target type equals arguments[2] exactly, as the callers' invokeExact
         * requires. Errors pass through unchanged; anything else, including the ClassCastException
         * from a null result, is wrapped in BootstrapMethodError, which callers catch as
         * LinkageError.
         */
        static Object link(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object callSite = bootstrap.invokeWithArguments(arguments);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)callSite).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError, reusing a LinkageError cause
         * if one exists. The later checks override the earlier ones; an exception of any other
         * type stays IncompatibleClassChangeError. The cause is set to the original cause, or to
         * the exception itself when there is none.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            error.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return error;
        }

        /**
         * The unchecked generic cast lets any Throwable, checked ones included, leave without
         * being declared. The RuntimeException return type only lets callers write throw; the
         * method never returns.
         */
        static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
            throw (T)t;
        }

        static {
            cells = new AtomicReferenceArray<CallLinkage>(22);
        }
    }

    /**
     * Every helper below follows this pattern. Read the slot; on the first call, link through
     * bootstrapHandle with the helper's MethodType and cache either the call site or the
     * LinkageError. Then invoke the target exactly. This slot (0) expects (Event, Object)void, so
     * event and listener must keep these static types for invokeExact to match. Exceptions from
     * the target are rethrown unchanged through rethrow.
     */
    private static void registerJoinListener(Event event, Object listener) {
        final CallLinkage cached = CallLinkage.cells.get(0);
        CallLinkage value;
        if (cached == null) {
            try {
                value = CallLinkage.store(0, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", listenerType()), null);
            }
            catch (LinkageError error) {
                value = CallLinkage.store(0, null, error);
            }
        }
        else {
            value = cached;
        }
        try {
            ((CallSite)value.get()).getTarget().invokeExact(event, listener);
        }
        catch (Throwable t) {
            throw CallLinkage.rethrow(t);
        }
    }

    /**
     * Slot 1 holds the handle to this class's static bootstrap method of type bootstrapType; every
     * other slot links through it. Reflective failures are converted by failure, so a missing
     * method is cached and rethrown as a LinkageError on every later call.
     */
    private static MethodHandle bootstrapHandle() {
        final CallLinkage cached = CallLinkage.cells.get(1);
        CallLinkage store;
        if (cached == null) {
            try {
                store = CallLinkage.store(1, MethodHandles.lookup().findStatic(PlayerListener.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                store = CallLinkage.store(1, null, CallLinkage.failure(ex));
            }
            catch (LinkageError error) {
                store = CallLinkage.store(1, null, error);
            }
        }
        else {
            store = cached;
        }
        return (MethodHandle)store.get();
    }

    /**
     * (Lookup, String, MethodType)CallSite, matching bootstrap's signature and the three arguments
     * that link passes, in that order.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] parameters = new Class<?>[3];
        parameters[ints[0]] = MethodHandles.Lookup.class;
        parameters[ints[1]] = String.class;
        parameters[ints[2]] = MethodType.class;
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * (Event, Object)void, shared by the join and disconnect listener slots 0 and 19.
     */
    private static MethodType listenerType() {
        final Class<?>[] parameters = new Class<?>[2];
        parameters[ints[0]] = Event.class;
        parameters[ints[1]] = Object.class;
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Slot 2: a zero-argument target returning the Event that register passes to
     * registerJoinListener.
     */
    private static Event joinEvent() {
        final CallLinkage cached = CallLinkage.cells.get(2);
        CallLinkage value;
        if (cached == null) {
            try {
                value = CallLinkage.store(2, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", eventType()), null);
            }
            catch (LinkageError error) {
                value = CallLinkage.store(2, null, error);
            }
        }
        else {
            value = cached;
        }
        try {
            return (Event)((CallSite)value.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw CallLinkage.rethrow(t);
        }
    }

    /**
     * The parameter array is never filled, so it has to be empty for MethodType.methodType, which
     * rejects null elements.
     */
    private static MethodType eventType() {
        final Class<?>[] parameters = new Class<?>[ints[0]];
        return MethodType.methodType(Event.class, parameters);
    }

    /**
     * Slot 3: takes the connection and returns its SocketAddress; register then checks whether
     * that address is an InetSocketAddress.
     */
    private static SocketAddress remoteAddress(class_2535 connection) {
        final CallLinkage cached = CallLinkage.cells.get(3);
        CallLinkage value;
        if (cached == null) {
            try {
                value = CallLinkage.store(3, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", remoteAddressType()), null);
            }
            catch (LinkageError error) {
                value = CallLinkage.store(3, null, error);
            }
        }
        else {
            value = cached;
        }
        try {
            return (SocketAddress)((CallSite)value.get()).getTarget().invokeExact(connection);
        }
        catch (Throwable t) {
            throw CallLinkage.rethrow(t);
        }
    }

    private static MethodType remoteAddressType() {
        final Class<?>[] parameters = new Class<?>[ints[1]];
        parameters[ints[0]] = class_2535.class;
        return MethodType.methodType(SocketAddress.class, parameters);
    }

    /**
     * Slot 4: takes the join handler and returns its class_2535 connection.
     */
    private static class_2535 connectionOf(class_634 handler) {
        final CallLinkage cached = CallLinkage.cells.get(4);
        CallLinkage value;
        if (cached == null) {
            try {
                value = CallLinkage.store(4, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", connectionType()), null);
            }
            catch (LinkageError error) {
                value = CallLinkage.store(4, null, error);
            }
        }
        else {
            value = cached;
        }
        try {
            return (class_2535)((CallSite)value.get()).getTarget().invokeExact(handler);
        }
        catch (Throwable t) {
            throw CallLinkage.rethrow(t);
        }
    }

    private static MethodType connectionType() {
        final Class<?>[] parameters = new Class<?>[ints[1]];
        parameters[ints[0]] = class_634.class;
        return MethodType.methodType(class_2535.class, parameters);
    }

    /**
     * Slot 5: receives the host address string and then the player name, in that order.
     */
    private static void setServerInfo(String host, String player) {
        final CallLinkage cached = CallLinkage.cells.get(5);
        CallLinkage value;
        if (cached == null) {
            try {
                value = CallLinkage.store(5, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", serverInfoType()), null);
            }
            catch (LinkageError error) {
                value = CallLinkage.store(5, null, error);
            }
        }
        else {
            value = cached;
        }
        try {
            ((CallSite)value.get()).getTarget().invokeExact(host, player);
        }
        catch (Throwable t) {
            throw CallLinkage.rethrow(t);
        }
    }

    private static MethodType serverInfoType() {
        final Class<?>[] parameters = new Class<?>[2];
        parameters[ints[0]] = String.class;
        // Both parameters are String; the second slot copies the first.
        parameters[ints[1]] = parameters[ints[0]];
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Slot 6: turns the InetAddress into the string passed as the first argument to setServerInfo.
     */
    private static String hostAddress(InetAddress address) {
        final CallLinkage cached = CallLinkage.cells.get(6);
        CallLinkage value;
        if (cached == null) {
            try {
                value = CallLinkage.store(6, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", hostAddressType()), null);
            }
            catch (LinkageError error) {
                value = CallLinkage.store(6, null, error);
            }
        }
        else {
            value = cached;
        }
        try {
            return (String)((CallSite)value.get()).getTarget().invokeExact(address);
        }
        catch (Throwable t) {
            throw CallLinkage.rethrow(t);
        }
    }

    private static MethodType hostAddressType() {
        final Class<?>[] parameters = new Class<?>[ints[1]];
        parameters[ints[0]] = InetAddress.class;
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 7: takes the InetSocketAddress from the join handler and returns its InetAddress.
     */
    private static InetAddress inetAddress(InetSocketAddress address) {
        final CallLinkage cached = CallLinkage.cells.get(7);
        CallLinkage value;
        if (cached == null) {
            try {
                value = CallLinkage.store(7, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", inetAddressType()), null);
            }
            catch (LinkageError error) {
                value = CallLinkage.store(7, null, error);
            }
        }
        else {
            value = cached;
        }
        try {
            return (InetAddress)((CallSite)value.get()).getTarget().invokeExact(address);
        }
        catch (Throwable t) {
            throw CallLinkage.rethrow(t);
        }
    }

    private static MethodType inetAddressType() {
        final Class<?>[] parameters = new Class<?>[ints[1]];
        parameters[ints[0]] = InetSocketAddress.class;
        return MethodType.methodType(InetAddress.class, parameters);
    }

    /**
     * Slot 8: takes a class_746 and returns the String passed as the second argument to
     * setServerInfo.
     */
    private static String playerName(class_746 player) {
        final CallLinkage cached = CallLinkage.cells.get(8);
        CallLinkage value;
        if (cached == null) {
            try {
                value = CallLinkage.store(8, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", playerNameType()), null);
            }
            catch (LinkageError error) {
                value = CallLinkage.store(8, null, error);
            }
        }
        else {
            value = cached;
        }
        try {
            return (String)((CallSite)value.get()).getTarget().invokeExact(player);
        }
        catch (Throwable t) {
            throw CallLinkage.rethrow(t);
        }
    }

    private static MethodType playerNameType() {
        final Class<?>[] parameters = new Class<?>[ints[1]];
        parameters[ints[0]] = class_746.class;
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 9: an Object-to-Object target. The explicit (Object) cast keeps the invokeExact return
     * type identical to the linked type.
     */
    private static Object passThrough(Object player) {
        final CallLinkage cached = CallLinkage.cells.get(9);
        CallLinkage value;
        if (cached == null) {
            try {
                value = CallLinkage.store(9, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", passThroughType()), null);
            }
            catch (LinkageError error) {
                value = CallLinkage.store(9, null, error);
            }
        }
        else {
            value = cached;
        }
        try {
            return (Object)((CallSite)value.get()).getTarget().invokeExact(player);
        }
        catch (Throwable t) {
            throw CallLinkage.rethrow(t);
        }
    }

    private static MethodType passThroughType() {
        final Class<?>[] parameters = new Class<?>[ints[1]];
        parameters[ints[0]] = Object.class;
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 10: takes the client and returns the class_746 used for the name at join time.
     */
    private static class_746 getPlayer(class_310 client) {
        final CallLinkage cached = CallLinkage.cells.get(10);
        CallLinkage value;
        if (cached == null) {
            try {
                value = CallLinkage.store(10, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", playerType()), null);
            }
            catch (LinkageError error) {
                value = CallLinkage.store(10, null, error);
            }
        }
        else {
            value = cached;
        }
        try {
            return (class_746)((CallSite)value.get()).getTarget().invokeExact(client);
        }
        catch (Throwable t) {
            throw CallLinkage.rethrow(t);
        }
    }

    private static MethodType playerType() {
        final Class<?>[] parameters = new Class<?>[ints[1]];
        parameters[ints[0]] = class_310.class;
        return MethodType.methodType(class_746.class, parameters);
    }

    /**
     * Slot 11: the delay is a primitive long and the result a ScheduledFuture, matching
     * scheduleType exactly.
     */
    private static ScheduledFuture scheduleOnce(long delay, TimeUnit unit, Runnable task) {
        final CallLinkage cached = CallLinkage.cells.get(11);
        CallLinkage value;
        if (cached == null) {
            try {
                value = CallLinkage.store(11, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", scheduleType()), null);
            }
            catch (LinkageError error) {
                value = CallLinkage.store(11, null, error);
            }
        }
        else {
            value = cached;
        }
        try {
            return (ScheduledFuture)((CallSite)value.get()).getTarget().invokeExact(delay, unit, task);
        }
        catch (Throwable t) {
            throw CallLinkage.rethrow(t);
        }
    }

    private static MethodType scheduleType() {
        final Class<?>[] parameters = new Class<?>[3];
        parameters[ints[0]] = Long.TYPE;
        parameters[ints[1]] = TimeUnit.class;
        parameters[ints[2]] = Runnable.class;
        return MethodType.methodType(ScheduledFuture.class, parameters);
    }

    /**
     * Slot 12: a zero-argument target returning the TimeUnit used for the join delay.
     */
    private static TimeUnit timeUnit() {
        final CallLinkage cached = CallLinkage.cells.get(12);
        CallLinkage value;
        if (cached == null) {
            try {
                value = CallLinkage.store(12, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", timeUnitType()), null);
            }
            catch (LinkageError error) {
                value = CallLinkage.store(12, null, error);
            }
        }
        else {
            value = cached;
        }
        try {
            return (TimeUnit)((CallSite)value.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw CallLinkage.rethrow(t);
        }
    }

    private static MethodType timeUnitType() {
        final Class<?>[] parameters = new Class<?>[ints[0]];
        return MethodType.methodType(TimeUnit.class, parameters);
    }

    /**
     * Slot 13: receives the three platform instances as Object and returns them in a List, in the
     * order given.
     */
    private static List platforms(Object first, Object second, Object third) {
        final CallLinkage cached = CallLinkage.cells.get(13);
        CallLinkage value;
        if (cached == null) {
            try {
                value = CallLinkage.store(13, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", platformsType()), null);
            }
            catch (LinkageError error) {
                value = CallLinkage.store(13, null, error);
            }
        }
        else {
            value = cached;
        }
        try {
            return (List)((CallSite)value.get()).getTarget().invokeExact(first, second, third);
        }
        catch (Throwable t) {
            throw CallLinkage.rethrow(t);
        }
    }

    /**
     * All three parameters are Object: the slots at ints[2] and ints[1] copy the one at ints[0].
     */
    private static MethodType platformsType() {
        final Class<?>[] parameters = new Class<?>[3];
        parameters[ints[0]] = Object.class;
        parameters[ints[2]] = parameters[ints[0]];
        parameters[ints[1]] = parameters[ints[0]];
        return MethodType.methodType(List.class, parameters);
    }

    /**
     * Slot 14: takes the platform List and returns the Iterator the scheduled task walks.
     */
    private static Iterator iteratorOf(List list) {
        final CallLinkage cached = CallLinkage.cells.get(14);
        CallLinkage value;
        if (cached == null) {
            try {
                value = CallLinkage.store(14, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", iteratorType()), null);
            }
            catch (LinkageError error) {
                value = CallLinkage.store(14, null, error);
            }
        }
        else {
            value = cached;
        }
        try {
            return (Iterator)((CallSite)value.get()).getTarget().invokeExact(list);
        }
        catch (Throwable t) {
            throw CallLinkage.rethrow(t);
        }
    }

    private static MethodType iteratorType() {
        final Class<?>[] parameters = new Class<?>[ints[1]];
        parameters[ints[0]] = List.class;
        return MethodType.methodType(Iterator.class, parameters);
    }

    /**
     * Slot 15: the primitive boolean return type must match Boolean.TYPE in hasNextType for
     * invokeExact.
     */
    private static boolean hasNext(Iterator iterator) {
        final CallLinkage cached = CallLinkage.cells.get(15);
        CallLinkage value;
        if (cached == null) {
            try {
                value = CallLinkage.store(15, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", hasNextType()), null);
            }
            catch (LinkageError error) {
                value = CallLinkage.store(15, null, error);
            }
        }
        else {
            value = cached;
        }
        try {
            return(boolean)((CallSite)value.get()).getTarget().invokeExact(iterator);
        }
        catch (Throwable t) {
            throw CallLinkage.rethrow(t);
        }
    }

    private static MethodType hasNextType() {
        final Class<?>[] parameters = new Class<?>[ints[1]];
        parameters[ints[0]] = Iterator.class;
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * Slot 16: returns the next element as Object; register casts it to IPlatform.
     */
    private static Object next(Iterator iterator) {
        final CallLinkage cached = CallLinkage.cells.get(16);
        CallLinkage value;
        if (cached == null) {
            try {
                value = CallLinkage.store(16, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", nextType()), null);
            }
            catch (LinkageError error) {
                value = CallLinkage.store(16, null, error);
            }
        }
        else {
            value = cached;
        }
        try {
            return (Object)((CallSite)value.get()).getTarget().invokeExact(iterator);
        }
        catch (Throwable t) {
            throw CallLinkage.rethrow(t);
        }
    }

    private static MethodType nextType() {
        final Class<?>[] parameters = new Class<?>[ints[1]];
        parameters[ints[0]] = Iterator.class;
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 17: (IPlatform, Object)void. The raw IPlatform and Object parameter types are what make
     * register's calls match exactly.
     */
    private static void initPlatform(IPlatform platform, Object player) {
        final CallLinkage cached = CallLinkage.cells.get(17);
        CallLinkage value;
        if (cached == null) {
            try {
                value = CallLinkage.store(17, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", initPlatformType()), null);
            }
            catch (LinkageError error) {
                value = CallLinkage.store(17, null, error);
            }
        }
        else {
            value = cached;
        }
        try {
            ((CallSite)value.get()).getTarget().invokeExact(platform, player);
        }
        catch (Throwable t) {
            throw CallLinkage.rethrow(t);
        }
    }

    private static MethodType initPlatformType() {
        final Class<?>[] parameters = new Class<?>[2];
        parameters[ints[0]] = IPlatform.class;
        parameters[ints[1]] = Object.class;
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Slot 18 has the same type as getPlayer but links separately, through its own member
     * reference key.
     */
    private static class_746 getPlayerFor(class_310 client) {
        final CallLinkage cached = CallLinkage.cells.get(18);
        CallLinkage value;
        if (cached == null) {
            try {
                value = CallLinkage.store(18, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", playerType()), null);
            }
            catch (LinkageError error) {
                value = CallLinkage.store(18, null, error);
            }
        }
        else {
            value = cached;
        }
        try {
            return (class_746)((CallSite)value.get()).getTarget().invokeExact(client);
        }
        catch (Throwable t) {
            throw CallLinkage.rethrow(t);
        }
    }

    /**
     * Slot 19: same shape as registerJoinListener, used for the disconnect listener.
     */
    private static void registerDisconnectListener(Event event, Object listener) {
        final CallLinkage cached = CallLinkage.cells.get(19);
        CallLinkage value;
        if (cached == null) {
            try {
                value = CallLinkage.store(19, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", listenerType()), null);
            }
            catch (LinkageError error) {
                value = CallLinkage.store(19, null, error);
            }
        }
        else {
            value = cached;
        }
        try {
            ((CallSite)value.get()).getTarget().invokeExact(event, listener);
        }
        catch (Throwable t) {
            throw CallLinkage.rethrow(t);
        }
    }

    /**
     * Slot 20: a zero-argument target returning the Event that register passes to
     * registerDisconnectListener.
     */
    private static Event disconnectEvent() {
        final CallLinkage cached = CallLinkage.cells.get(20);
        CallLinkage value;
        if (cached == null) {
            try {
                value = CallLinkage.store(20, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", eventType()), null);
            }
            catch (LinkageError error) {
                value = CallLinkage.store(20, null, error);
            }
        }
        else {
            value = cached;
        }
        try {
            return (Event)((CallSite)value.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw CallLinkage.rethrow(t);
        }
    }

    /**
     * Slot 21: a zero-argument void target called by the disconnect listener.
     */
    private static void onDisconnect() {
        final CallLinkage cached = CallLinkage.cells.get(21);
        CallLinkage value;
        if (cached == null) {
            try {
                value = CallLinkage.store(21, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", disconnectType()), null);
            }
            catch (LinkageError error) {
                value = CallLinkage.store(21, null, error);
            }
        }
        else {
            value = cached;
        }
        try {
            ((CallSite)value.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw CallLinkage.rethrow(t);
        }
    }

    /**
     * No parameters: the array is left empty and the return type is void.
     */
    private static MethodType disconnectType() {
        final Class<?>[] parameters = new Class<?>[ints[0]];
        return MethodType.methodType(Void.TYPE, parameters);
    }

    static {
        // Order is required: initRaw reads ints, initStrings consumes rawStrings, and initRefs
        // reads strings.
        initInts();
        initRaw();
        initStrings();
        initRefs();
    }
}
