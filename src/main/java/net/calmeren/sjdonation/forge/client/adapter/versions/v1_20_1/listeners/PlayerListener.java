/*
 * Registers two Forge client listeners. On login, the listener looks up the connection's remote
 * address. If it is an InetSocketAddress, it passes the host address and player name to a
 * two-string call, then schedules a task that hands the player to three IPlatform implementations.
 * On logout it makes a single no-argument call. Each private helper forwards to a call site that
 * bootstrap links lazily from a member entry in memberRefs, so the member that runs is fixed by
 * those runtime strings rather than by the helper's name. The static initializer must fill
 * constants, encodedParts, strings and memberRefs in that order, because each step reads the
 * arrays built before it.
 */
package net.calmeren.sjdonation.forge.client.adapter.versions.v1_20_1.listeners;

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
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.calmeren.sjcore.common.manager.EventManager;
import net.calmeren.sjdonation.common.platforms.interfaces.IPlatform;
import net.calmeren.sjdonation.forge.client.adapter.versions.v1_20_1.platforms.ForgeChzzkImpl;
import net.calmeren.sjdonation.forge.client.adapter.versions.v1_20_1.platforms.ForgeSoopImpl;
import net.calmeren.sjdonation.forge.client.adapter.versions.v1_20_1.platforms.ForgeYoutubeImpl;

public class PlayerListener implements EventManager {
    /**
     * Decrypted values built once in initStrings. Entries 0 and 1 are returned by the two public
     * getters, and entry 2 is the separator that bootstrap splits member entries on. The rest are
     * copied into memberRefs. An entry is null if its decryption threw.
     */
    private static String[] strings;

    static {
        // The order here matters. Every later step indexes arrays with constants, initStrings
        // needs encodedParts, and initMemberRefs copies from strings. Any exception thrown here
        // surfaces as an ExceptionInInitializerError and leaves the class unusable.
        initConstants();
        initEncodedParts();
        initStrings();
        initMemberRefs();
    }

    public PlayerListener() {}

    /**
     * Returns the value decrypted into strings[0] during class initialization; it is null if that
     * decryption failed.
     */
    public String MinecraftPlatform() {
        return strings[0];
    }

    /**
     * Returns strings[1], which is produced by decryptDigest during class initialization.
     */
    public String MinecraftVersion() {
        return strings[1];
    }

    /**
     * The event bus and the subscribe call are both resolved through linked call sites. The login
     * and logout pairs use separate cells (20/19 and 22/21), so each pair is linked independently.
     * The method references create Consumers bound to this instance.
     */
    public void register() {
        subscribeJoin(eventBus(), this::onPlayerJoin);
        subscribeQuit(eventBusForQuit(), this::onPlayerQuit);
    }

    public void unRegister() {
    }

    /**
     * Every step goes through a linked helper. Only an InetSocketAddress leads to logging and
     * scheduling; any other SocketAddress type skips both.
     */
    private void onPlayerJoin(ClientPlayerNetworkEvent.LoggingIn event) {
        // castToAddress is linked with the Object-to-Object type, so its result is cast back to
        // SocketAddress before the instanceof test.
        SocketAddress remoteAddress = (SocketAddress) castToAddress(remoteAddress(getConnection(event)));

        if (isTrue(remoteAddress instanceof InetSocketAddress)) {
            InetSocketAddress socketAddress = (InetSocketAddress) remoteAddress;
            // Resolves the InetAddress of the remote endpoint, turns it into a host address
            // string, and passes it together with the player name to the two-string void call site
            // in cell 4.
            logJoin(hostAddress(getAddress(socketAddress)), playerName((LocalPlayer) castToPlayer(getLocalPlayer(event))));

            // The task runs after a delay of 4 in whatever TimeUnit the cell-11 call site yields.
            // It captures the event, so getPlayer reads the player from it only when the task
            // runs, not at login time.
            schedule(4, timeUnit(), () -> {
                // New platform instances are built on every run of the task, so no platform state
                // is shared between logins.
                List<IPlatform<LocalPlayer, ?>> socialPlatforms = listOf(
                        new ForgeChzzkImpl(),
                        new ForgeSoopImpl(),
                        new ForgeYoutubeImpl()
                );

                Iterator iterator = iterator(socialPlatforms);
                // The loop has no try block, so an exception thrown for one platform stops the
                // loop and no later platform is handled.
                while (isTrue(hasNext(iterator))) {
                    IPlatform<LocalPlayer, ?> platform = (IPlatform<LocalPlayer, ?>) next(iterator);
                    // The player is fetched through cell 17 rather than through the cell-9 helper
                    // used above. Both share localPlayerType but are linked separately.
                    handlePlayerJoin(platform, getPlayer(event));
                }
            });
        }
    }

    /**
     * The event itself is ignored; logout only triggers the zero-argument void call site in cell
     * 18.
     */
    private void onPlayerQuit(ClientPlayerNetworkEvent.LoggingOut event) {
        handlePlayerQuit();
    }

    /**
     * Identity function. The conditions in onPlayerJoin and the loop pass through it unchanged.
     */
    private static boolean isTrue(boolean value) {
        return value;
    }

    /**
     * Small integers set by initConstants and used as array indices, array sizes and the cipher
     * mode. For example, constants[0] is 0, and constants[1], [2] and [3] are 1, 2 and 3.
     */
    private static int[] constants;
    /**
     * Member entries indexed by the number that bootstrap parses from its name argument. Each
     * entry is split into owner class, member name, descriptor or type index, and a kind marker.
     */
    private static String[] memberRefs;
    /**
     * Field types for getter and setter linking, indexed by parts[2] in bootstrap. initMemberRefs
     * fills it with IEventBus at 0 and TimeUnit at 1.
     */
    private static Class[] classRefs;
    /**
     * Holds the ciphertext and key pieces only during static initialization; initStrings sets it
     * to null once it has used them.
     */
    private static String[] encodedParts;

    /**
     * isLess, isLessOrEqual and isEqual simply wrap the comparison operators; decryptXor and
     * bootstrap use them for their loop and branch tests.
     */
    private static boolean isLess(int a, int b) {
        return a < b;
    }

    private static boolean isLessOrEqual(int a, int b) {
        return a <= b;
    }

    private static boolean isEqual(int a, int b) {
        return a == b;
    }

    // Caches linked call sites and method handles per cell
    private static final class Linkage {
        /**
         * One cell per call site. Indices 0 to 22 are each used by exactly one helper, which is
         * why the array holds 23 cells. A cell starts as null and, once written, is never
         * replaced.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(23);

        /**
         * Rethrows any Throwable, checked ones included, without declaring it, because T is erased
         * at run time. Callers write "throw Linkage.pass(t)" so the compiler treats the statement
         * as ending the method.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }

        static Object constant(MethodHandle boot, Object... params) {
            try {
                if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) params[2])
                        .invoke(boot.invokeWithArguments(params));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Calls the bootstrap handle with (lookup, name, MethodType). It accepts the result only
         * if it is a CallSite whose target type equals the requested MethodType in params[2].
         * Errors pass through unchanged. Anything else, including the ClassCastException raised
         * when bootstrap returns null, is wrapped in a BootstrapMethodError, so the helper's
         * LinkageError catch caches it.
         */
        static Object linkSite(MethodHandle boot, Object... params) {
            try {
                Object result = boot.invokeWithArguments(params);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                // invokeExact in the helpers needs this exact match. A call site whose target had,
                // say, an Object return in place of String would fail here rather than at every
                // invocation.
                if (!((CallSite) result).getTarget().type().equals(params[2]))
                    throw new WrongMethodTypeException();
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Converts a reflective lookup failure into the matching LinkageError. The checks run in
         * order and the later ones override the default. A NoSuchMethodException therefore becomes
         * a NoSuchMethodError, while a cause that is already a LinkageError is returned as it is.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) error = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) error = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) error = new NoSuchFieldError(e.getMessage());
            // Keeps the underlying cause when there is one, so the error points at the real
            // failure rather than at the reflective wrapper.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * Publishes a result only into an empty cell and then returns whatever the cell holds.
         * When two threads link at once, both end up using the first stored Linkage, and the
         * loser's result is discarded.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        final Object value;
        final LinkageError error;

        private Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Once a failure is cached, every later call rethrows that same error instance, so linking
         * is never retried.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }
    }

    /**
     * Hashes the key text with MessageDigest and uses the whole digest as the AES key. It decrypts
     * the Base64 text and returns it as UTF-8, or prints the stack trace and returns null on any
     * exception.
     */
    private static String decryptAes(String encryptedString, String secretKey) {
        try {
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(secretKey.getBytes(StandardCharsets.UTF_8)), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            // constants[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(constants[2], key);

            byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedString.getBytes(StandardCharsets.UTF_8)));
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Same flow as decryptAes, except the digest is cut to constants[13] bytes. That value is 1 <<
     * 3 = 8, the DES key length, because DES rejects longer key material.
     */
    private static String decryptDes(String encryptedString, String secretKey) {
        try {
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(secretKey.getBytes(StandardCharsets.UTF_8)), constants[13]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[2], key);

            byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedString.getBytes(StandardCharsets.UTF_8)));
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    private static String decryptDigest(String encryptedString, String secretKey) {
        try {
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(secretKey.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[2], key);

            byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedString.getBytes(StandardCharsets.UTF_8)));
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    // XORs the Base64-decoded text with the key, repeating the key as needed
    private static String decryptXor(String encryptedString, String secretKey) {
        // The key is applied to the characters of the decoded UTF-8 text, not to the raw bytes.
        // keyIndex and charIndex both start at constants[0] (0) and advance together; with a
        // two-character key, text position 3 uses key position 1.
        encryptedString = new String(Base64.getDecoder().decode(encryptedString.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decrypted = new StringBuilder();
        char[] keyChars = secretKey.toCharArray();
        int keyIndex = constants[0];
        char[] encryptedChars = encryptedString.toCharArray();
        int length = encryptedChars.length;
        int charIndex = constants[0];
        while (isLess(charIndex, length)) {
            char c = encryptedChars[charIndex];
            decrypted.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
            charIndex++;
        }

        return String.valueOf(decrypted);
    }
    
    // Reads the encoded string parts from this class's source file name
    private static void initEncodedParts() {
        // Frame 0 of a fresh Exception is this method, so getFileName yields the source file name
        // recorded for this class. This depends on that name being present, since getFileName
        // returns null when it is absent.
        String classFileName = new Exception().getStackTrace()[constants[0]].getFileName();
        // Cuts the file name between the positions found by indexOf (plus constants[1], which is
        // 1) and lastIndexOf, then splits the result into the ciphertext and key pieces read by
        // initStrings.
        encodedParts = classFileName.substring(classFileName.indexOf("") + constants[1], classFileName.lastIndexOf("")).split("");
    }
    
    /**
     * Fills strings through four schemes: AES, DES, a digest-keyed cipher and Base64 XOR. Each
     * entry is a ciphertext and key pair. The first seven pairs come from encodedParts and the
     * rest are given inline; a failed decryption leaves null in that entry.
     */
    private static void initStrings() {
        // constants[21] works out to 167 ^ (0x59 << 1) = 167 ^ 178 = 21 slots.
        strings = new String[constants[21]];
        strings[constants[0]] = decryptDes(encodedParts[constants[0]], encodedParts[constants[1]]);
        strings[constants[1]] = decryptDigest(encodedParts[constants[2]], encodedParts[constants[3]]);
        strings[constants[2]] = decryptDigest(encodedParts[constants[4]], encodedParts[constants[5]]);
        strings[constants[3]] = decryptAes(encodedParts[constants[10]], encodedParts[constants[11]]);
        strings[constants[4]] = decryptDes(encodedParts[constants[13]], encodedParts[constants[15]]);
        strings[constants[5]] = decryptXor(encodedParts[constants[12]], encodedParts[constants[17]]);
        strings[constants[10]] = decryptDes(encodedParts[constants[7]], encodedParts[constants[16]]);
        strings[constants[11]] = decryptDigest("", "");
        strings[constants[13]] = decryptAes("", "");
        strings[constants[15]] = decryptDes("", "");
        strings[constants[12]] = decryptDigest("", "");
        strings[constants[17]] = decryptAes("", "");
        strings[constants[7]] = decryptAes("", "");
        strings[constants[16]] = decryptAes("", "");
        strings[constants[18]] = decryptXor("", "");
        strings[constants[9]] = decryptDes("", "");
        strings[constants[8]] = decryptDigest("", "");
        strings[constants[14]] = decryptAes("", "");
        strings[constants[6]] = decryptXor("", "");
        strings[constants[19]] = decryptDes("", "");
        strings[constants[20]] = decryptXor("", "");
        // Drops the pieces once they are used, which means initEncodedParts must have run
        // beforehand and its result cannot be read again.
        encodedParts = null;
    }

    /**
     * Must run first, because every other initializer reads these values. Each value is built from
     * bit operations and string lengths; for example, constants[5] = 0x67 ^ (0x31 << 1) = 0x67 ^
     * 0x62 = 5.
     */
    private static void initConstants() {
        constants = new int[22];
        constants[0] = (0x23 ^ 0x3e) & ~(0x4a ^ 0x57);
        constants[1] = " ".length();
        constants[2] = " ".length() << " ".length();
        constants[3] = "   ".length();
        constants[4] = " ".length() << " ".length() + " ".length();
        constants[5] = 0x15 ^ 0x72 ^ (0x16 ^ 0x27) << " ".length();
        constants[6] = (("   ".length() << (" ".length() << " ".length())) ^ (0x77 ^ 0x72)) << " ".length();
        constants[7] = "   ".length() << " ".length() + " ".length();
        constants[8] = " ".length() << (" ".length() << (" ".length() << " ".length()));
        constants[9] = 0x5f ^ 0x54 ^ " ".length() << (" ".length() << " ".length());
        constants[10] = "   ".length() << " ".length();
        constants[11] = 2 ^ 5;
        constants[12] = (0xc3 ^ 0xc6) << " ".length();
        constants[13] = " ".length() << "   ".length();
        constants[14] = 0x6a ^ 0x23 ^ (0x33 ^ 0x38) << "   ".length();
        constants[15] = (0x43 ^ 0x46) << " ".length() + " ".length() ^ (0x1d ^ 0x0);
        constants[16] = 13 + 118 - 22 + 62 ^ (0x34 ^ 0x67) << " ".length();
        constants[17] = 0x14 ^ 0x69 ^ (0x79 ^ 0x42) << " ".length();
        constants[18] = ((0xc1 ^ 0xc6) << " ".length());
        constants[19] = ((0xb0 ^ 0xa3));
        constants[20] = (0x19 ^ 0x1c) << " ".length() << " ".length();
        constants[21] = (16 + 126 - 10 + 35) ^ (0xb ^ 0x52) << " ".length();
    }

    /**
     * This is the pattern shared by every helper below. It reads the cell; if the cell is empty,
     * it links through bootstrapHandle and linkSite with the helper's MethodType and stores either
     * the CallSite or the LinkageError. It then calls the target with invokeExact, so the casts on
     * the arguments and the result must match that MethodType exactly.
     */
    private static Object castToAddress(Object value) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", objectType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(0, null, e);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String playerName(LocalPlayer player) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", playerNameType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(7, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Object-to-Object type shared by the two casting helpers, castToAddress (cell 0) and
     * castToPlayer (cell 8).
     */
    private static MethodType objectType() {
        return MethodType.methodType(Object.class, new Class<?>[]{Object.class});
    }

    private static Object castToPlayer(Object value) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", objectType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(8, null, e);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Signature of bootstrap, (Lookup, String, MethodType) returning CallSite; bootstrapHandle
     * uses it to find that method by findStatic.
     */
    private static MethodType bootstrapType() {
        Class<?>[] paramTypes = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, paramTypes);
    }

    private static LocalPlayer getLocalPlayer(ClientPlayerNetworkEvent.LoggingIn event) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", localPlayerType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(9, null, e);
            }
        }
        try {
            return (LocalPlayer) ((CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType scheduleType() {
        Class<?>[] paramTypes = new Class[]{Long.TYPE, TimeUnit.class, Runnable.class};
        return MethodType.methodType(ScheduledFuture.class, paramTypes);
    }

    /**
     * Cell 1 holds the bootstrap MethodHandle itself rather than a CallSite. It is looked up once,
     * and reflective failures are converted by Linkage.failure so that they can be cached as a
     * LinkageError like the others.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(PlayerListener.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType remoteAddressType() {
        Class<?>[] paramTypes = new Class[]{Connection.class};
        return MethodType.methodType(SocketAddress.class, paramTypes);
    }

    private static SocketAddress remoteAddress(Connection connection) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", remoteAddressType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(2, null, e);
            }
        }
        try {
            return (SocketAddress) ((CallSite) linked.get()).getTarget().invokeExact(connection);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType connectionType() {
        Class<?>[] paramTypes = new Class[]{ClientPlayerNetworkEvent.LoggingIn.class};
        return MethodType.methodType(Connection.class, paramTypes);
    }

    private static MethodType hasNextType() {
        Class<?>[] paramTypes = new Class[]{Iterator.class};
        return MethodType.methodType(Boolean.TYPE, paramTypes);
    }

    private static Connection getConnection(ClientPlayerNetworkEvent.LoggingIn event) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", connectionType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(3, null, e);
            }
        }
        try {
            return (Connection) ((CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * The target type is void, so invokeExact must be used as a bare statement with no cast;
     * adding a cast or using the result would change the symbolic type and throw
     * WrongMethodTypeException.
     */
    private static void logJoin(String hostAddress, String playerName) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", logJoinType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(4, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(hostAddress, playerName);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType logJoinType() {
        Class<?>[] paramTypes = new Class[]{String.class, String.class};
        return MethodType.methodType(Void.TYPE, paramTypes);
    }

    private static String hostAddress(InetAddress address) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", hostAddressType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(address);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType hostAddressType() {
        Class<?>[] paramTypes = new Class[]{InetAddress.class};
        return MethodType.methodType(String.class, paramTypes);
    }

    private static InetAddress getAddress(InetSocketAddress address) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", addressType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(6, null, e);
            }
        }
        try {
            return (InetAddress) ((CallSite) linked.get()).getTarget().invokeExact(address);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType addressType() {
        Class<?>[] paramTypes = new Class[]{InetSocketAddress.class};
        return MethodType.methodType(InetAddress.class, paramTypes);
    }

    private static MethodType localPlayerType() {
        Class<?>[] paramTypes = new Class[]{ClientPlayerNetworkEvent.LoggingIn.class};
        return MethodType.methodType(LocalPlayer.class, paramTypes);
    }

    private static MethodType nextType() {
        Class<?>[] paramTypes = new Class[]{Iterator.class};
        return MethodType.methodType(Object.class, paramTypes);
    }

    /**
     * The delay reaches the call site as a primitive long, matching scheduleType. Passing the
     * literal 4 from onPlayerJoin widens it to long at this parameter, before invokeExact.
     */
    private static ScheduledFuture schedule(long delay, TimeUnit unit, Runnable task) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", scheduleType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(10, null, e);
            }
        }
        try {
            return (ScheduledFuture) ((CallSite) linked.get()).getTarget().invokeExact(delay, unit, task);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType playerNameType() {
        Class<?>[] paramTypes = new Class[]{LocalPlayer.class};
        return MethodType.methodType(String.class, paramTypes);
    }

    /**
     * A zero-argument call site that must produce a TimeUnit. classRefs holds TimeUnit, which is
     * the type bootstrap would use if this entry is a field getter.
     */
    private static TimeUnit timeUnit() {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", timeUnitType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(11, null, e);
            }
        }
        try {
            return (TimeUnit) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType timeUnitType() {
        Class<?>[] paramTypes = new Class[0];
        return MethodType.methodType(TimeUnit.class, paramTypes);
    }

    /**
     * The three platforms are passed as Object to match listOfType. Whatever List the target
     * returns is then iterated by onPlayerJoin through the iterator, hasNext and next helpers.
     */
    private static List listOf(Object first, Object second, Object third) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", listOfType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(12, null, e);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(first, second, third);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType listOfType() {
        Class<?>[] paramTypes = new Class[]{Object.class, Object.class, Object.class};
        return MethodType.methodType(List.class, paramTypes);
    }

    private static Iterator iterator(List collection) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", iteratorType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(13, null, e);
            }
        }
        try {
            return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(collection);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType iteratorType() {
        Class<?>[] paramTypes = new Class[]{List.class};
        return MethodType.methodType(Iterator.class, paramTypes);
    }

    /**
     * The target returns a primitive boolean (Boolean.TYPE), so the result must be cast to
     * boolean, not Boolean, for invokeExact to match.
     */
    private static boolean hasNext(Iterator iterator) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", hasNextType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(14, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static Object next(Iterator iterator) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", nextType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(15, null, e);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType handlePlayerJoinType() {
        Class<?>[] paramTypes = new Class[]{IPlatform.class, Object.class};
        return MethodType.methodType(Void.TYPE, paramTypes);
    }

    /**
     * The explicit (IPlatform) and (Object) casts in the call make the symbolic type (IPlatform,
     * Object)void, matching handlePlayerJoinType; without them the generic parameter types would
     * not match.
     */
    private static void handlePlayerJoin(IPlatform<LocalPlayer, ?> platform, Object player) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", handlePlayerJoinType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(16, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact((IPlatform) platform, (Object) player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static LocalPlayer getPlayer(ClientPlayerNetworkEvent.LoggingIn event) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", localPlayerType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(17, null, e);
            }
        }
        try {
            return (LocalPlayer) ((CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void handlePlayerQuit() {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", handlePlayerQuitType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(18, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType handlePlayerQuitType() {
        Class<?>[] paramTypes = new Class[0];
        return MethodType.methodType(Void.TYPE, paramTypes);
    }

    private static MethodType subscribeType() {
        Class<?>[] paramTypes = new Class[]{IEventBus.class, Consumer.class};
        return MethodType.methodType(Void.TYPE, paramTypes);
    }

    /**
     * The join and quit subscriptions share subscribeType, with the listener typed as a raw
     * Consumer. The event type is therefore checked by whatever member the cell links to, not by
     * this MethodType.
     */
    private static void subscribeJoin(IEventBus eventBus, Consumer<ClientPlayerNetworkEvent.LoggingIn> listener) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", subscribeType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(19, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(eventBus, listener);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType eventBusType() {
        Class<?>[] paramTypes = new Class[0];
        return MethodType.methodType(IEventBus.class, paramTypes);
    }

    /**
     * eventBus and eventBusForQuit have the same type but use cells 20 and 22, so each is linked
     * from its own member entry.
     */
    private static IEventBus eventBus() {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", eventBusType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(20, null, e);
            }
        }
        try {
            return (IEventBus) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void subscribeQuit(IEventBus eventBus, Consumer<ClientPlayerNetworkEvent.LoggingOut> listener) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", subscribeType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(21, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(eventBus, listener);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static IEventBus eventBusForQuit() {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", eventBusType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(22, null, e);
            }
        }
        try {
            return (IEventBus) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Copies decrypted entries into memberRefs in a fixed shuffled order, so a call site's index
     * maps to a strings slot only through this table. It also builds classRefs with constants[2]
     * (2) entries. Because it reads strings, it must run after initStrings.
     */
    private static void initMemberRefs() {
        memberRefs = new String[constants[6]];
        memberRefs[constants[3]] = strings[constants[3]];
        memberRefs[constants[7]] = strings[constants[4]];
        memberRefs[constants[8]] = strings[constants[5]];
        memberRefs[constants[9]] = strings[constants[10]];
        memberRefs[constants[2]] = strings[constants[11]];
        memberRefs[constants[12]] = strings[constants[13]];
        memberRefs[constants[14]] = strings[constants[15]];
        memberRefs[constants[5]] = strings[constants[12]];
        memberRefs[constants[16]] = strings[constants[17]];
        memberRefs[constants[1]] = strings[constants[7]];
        memberRefs[constants[17]] = strings[constants[16]];
        memberRefs[constants[15]] = strings[constants[18]];
        memberRefs[constants[4]] = strings[constants[9]];
        memberRefs[constants[0]] = strings[constants[8]];
        memberRefs[constants[11]] = strings[constants[14]];
        memberRefs[constants[10]] = strings[constants[6]];
        memberRefs[constants[13]] = strings[constants[19]];
        memberRefs[constants[18]] = strings[constants[20]];
        classRefs = new Class[constants[2]];
        classRefs[constants[0]] = IEventBus.class;
        classRefs[constants[1]] = TimeUnit.class;
    }

    // Links a call site to the method or field described by the indexed member reference
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String type, MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // The name argument is parsed as a decimal index into memberRefs, so each call site's
            // name selects its member entry.
            String kind = memberRefs[Integer.parseInt(type)];
            // The entry is split on strings[2]. parts[0] is a class name loaded with
            // Class.forName, parts[1] is the member name, and parts[2] and parts[3] pick the
            // lookup kind described below.
            String[] parts = kind.split(strings[constants[2]]);
            Class<?> owner = Class.forName(parts[constants[0]]);
            String name = parts[constants[1]];
            MethodHandle methodHandle = null;
            // Only the length of parts[3] matters. A length of 2 means findVirtual and a length of
            // 0 or 1 means findStatic, both using parts[2] as a method descriptor. Lengths 3, 4
            // and 5 mean getter, static getter and setter, and any greater length means static
            // setter.
            int lookupType = parts[constants[3]].length();
            if (isLessOrEqual(lookupType, constants[2])) {
                MethodType targetType = MethodType.fromMethodDescriptorString(parts[constants[2]],
                        PlayerListener.class.getClassLoader());
                if (isEqual(lookupType, constants[2])) {
                    methodHandle = lookup.findVirtual(owner, name, targetType);
                } else {
                    methodHandle = lookup.findStatic(owner, name, targetType);
                }
            } else {
                // For field kinds, parts[2] is a decimal index into classRefs; "1", for example,
                // selects TimeUnit as the field type.
                Class targetType = classRefs[Integer.parseInt(parts[constants[2]])];
                if (isEqual(lookupType, constants[3])) {
                    methodHandle = lookup.findGetter(owner, name, targetType);
                } else if (isEqual(lookupType, constants[4])) {
                    methodHandle = lookup.findStaticGetter(owner, name, targetType);
                } else if (isEqual(lookupType, constants[5])) {
                    methodHandle = lookup.findSetter(owner, name, targetType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, name, targetType);
                }
            }
            // A ConstantCallSite keeps this target for good; linkSite then checks that the
            // target's type equals the requested MethodType.
            return new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            // On any exception this returns null. linkSite rejects null as not being a CallSite,
            // so the failure is cached in the helper's cell as a BootstrapMethodError.
            e.printStackTrace();
            return null;
        }
    }
}
