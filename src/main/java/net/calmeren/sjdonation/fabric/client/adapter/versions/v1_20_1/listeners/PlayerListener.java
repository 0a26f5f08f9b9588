package net.calmeren.sjdonation.fabric.client.adapter.versions.v1_20_1.listeners;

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
import net.calmeren.sjdonation.fabric.client.adapter.versions.v1_20_1.platforms.FabricChzzkImpl;
import net.calmeren.sjdonation.fabric.client.adapter.versions.v1_20_1.platforms.FabricSoopImpl;
import net.calmeren.sjdonation.fabric.client.adapter.versions.v1_20_1.platforms.FabricYoutubeImpl;

public class PlayerListener implements EventManager {
    private static String[] CALLSITE_SPECS;

    private static String[] DECRYPTED;

    private static String[] PARTS;

    private static int[] INT_POOL;

    private static Class[] CLASS_POOL;

    static {
        initIntPool();
        initParts();
        initDecodedStrings();
        initCallSiteSpecs();
    }

    public PlayerListener() {
    }

    @Override
    public void register() {
        registerJoinListener(joinEvent(), (ClientPlayConnectionEvents.Join) (netHandler, packetSender, client) -> {
            final SocketAddress socketAddress = remoteAddress(connectionOf(netHandler));
            if (isNonZero((socketAddress instanceof InetSocketAddress) ? 1 : 0)) {
                final InetSocketAddress inetSocketAddress = (InetSocketAddress) socketAddress;
                setServerInfo(hostAddress(inetAddress(inetSocketAddress)), playerName((class_746) passThrough(getPlayer(client))));
                // Delayed start of every donation platform for the joined player
                scheduleOnce(4L, timeUnit(), () -> {
                    final List<IPlatform<class_746, ?>> platforms = platforms(new FabricChzzkImpl(), new FabricSoopImpl(), new FabricYoutubeImpl());
                    final Iterator<IPlatform<class_746, ?>> iterator = iteratorOf(platforms);
                    while (isNonZero(hasNext(iterator) ? 1 : 0)) {
                        final IPlatform<class_746, ?> platform = ((IPlatform<class_746, ?>) next(iterator));
                        initPlatform(platform, getPlayerFor(client));
                    }
                });
            }
        });
        registerDisconnectListener(disconnectEvent(), (ClientPlayConnectionEvents.Disconnect) (netHandler, client) -> onDisconnect());
    }

    @Override
    public void unRegister() {
    }

    public String MinecraftVersion() {
        return DECRYPTED[INT_POOL[1]];
    }

    public String MinecraftPlatform() {
        return DECRYPTED[INT_POOL[0]];
    }

    private static void initIntPool() {
        INT_POOL = new int[23];
        INT_POOL[0] = 0;
        INT_POOL[1] = 1;
        INT_POOL[2] = 2;
        INT_POOL[3] = 3;
        INT_POOL[4] = 4;
        INT_POOL[5] = 5;
        INT_POOL[6] = 19;
        INT_POOL[7] = 13;
        INT_POOL[8] = 18;
        INT_POOL[9] = 8;
        INT_POOL[10] = 6;
        INT_POOL[11] = 7;
        INT_POOL[12] = 9;
        INT_POOL[13] = 10;
        INT_POOL[14] = 11;
        INT_POOL[15] = 12;
        INT_POOL[16] = 16;
        INT_POOL[17] = 15;
        INT_POOL[18] = 14;
        INT_POOL[19] = 17;
        INT_POOL[20] = 20;
        INT_POOL[21] = 21;
        INT_POOL[22] = 22;
    }

    // The encrypted parts are carried in the source file name of this class
    private static void initParts() {
        final String fileName = new Exception().getStackTrace()[INT_POOL[0]].getFileName();
        PARTS = fileName.substring(fileName.indexOf("") + INT_POOL[1], fileName.lastIndexOf("")).split("");
    }

    private static String decryptAes(final String encrypted, final String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
            final Cipher cipher = Cipher.getInstance("AES");
            cipher.init(INT_POOL[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(final String encrypted, final String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), INT_POOL[9]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(INT_POOL[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptBlank(final String encrypted, final String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(INT_POOL[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptXor(String encrypted, final String key) {
        encrypted = new String(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int keyIndex = INT_POOL[0];
        final char[] data = encrypted.toCharArray();
        for (int length = data.length, i = INT_POOL[0]; intLessThan(i, length); ++i) {
            sb.append((char)(data[i] ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
        }
        return String.valueOf(sb);
    }

    private static boolean intEquals(final int a, final int b) {
        return a == b;
    }

    private static boolean intLessThan(final int a, final int b) {
        return a < b;
    }

    private static boolean isNonZero(final int value) {
        return value != 0;
    }

    private static boolean intLessOrEqual(final int a, final int b) {
        return a <= b;
    }

    // Each spec holds owner class, member name, descriptor or class pool index, and a kind marker whose length picks the handle type
    private static CallSite bootstrapCallSite(final MethodHandles.Lookup lookup, final String specIndex, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            final String[] spec = CALLSITE_SPECS[Integer.parseInt(specIndex)].split(DECRYPTED[INT_POOL[2]]);
            final Class<?> owner = Class.forName(spec[INT_POOL[0]]);
            final String memberName = spec[INT_POOL[1]];
            MethodHandle methodHandle = null;
            final int length = spec[INT_POOL[3]].length();
            if (intLessOrEqual(length, INT_POOL[2])) {
                final MethodType descriptorType = MethodType.fromMethodDescriptorString(spec[INT_POOL[2]], PlayerListener.class.getClassLoader());
                if (intEquals(length, INT_POOL[2])) {
                    methodHandle = lookup.findVirtual(owner, memberName, descriptorType);
                    "".length();
                    if (" ".length() >= " ".length() << " ".length()) {
                        return null;
                    }
                }
                else {
                    methodHandle = lookup.findStatic(owner, memberName, descriptorType);
                }
                "".length();
                if ("   ".length() <= ("   ".length() << (" ".length() << " ".length()) & ("   ".length() << (" ".length() << " ".length()) ^ -" ".length()))) {
                    return null;
                }
            }
            else {
                final Class fieldType = CLASS_POOL[Integer.parseInt(spec[INT_POOL[2]])];
                if (intEquals(length, INT_POOL[3])) {
                    methodHandle = lookup.findGetter(owner, memberName, fieldType);
                    "".length();
                    if (" ".length() << (" ".length() << " ".length()) < "   ".length()) {
                        return null;
                    }
                }
                else if (intEquals(length, INT_POOL[4])) {
                    methodHandle = lookup.findStaticGetter(owner, memberName, fieldType);
                    "".length();
                    if ("   ".length() != "   ".length()) {
                        return null;
                    }
                }
                else if (intEquals(length, INT_POOL[5])) {
                    methodHandle = lookup.findSetter(owner, memberName, fieldType);
                    "".length();
                    if (-" ".length() != -" ".length()) {
                        return null;
                    }
                }
                else {
                    methodHandle = lookup.findStaticSetter(owner, memberName, fieldType);
                }
            }
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static void initCallSiteSpecs() {
        CALLSITE_SPECS = new String[INT_POOL[6]];
        CALLSITE_SPECS[INT_POOL[7]] = DECRYPTED[INT_POOL[3]];
        CALLSITE_SPECS[INT_POOL[8]] = DECRYPTED[INT_POOL[4]];
        CALLSITE_SPECS[INT_POOL[0]] = DECRYPTED[INT_POOL[5]];
        CALLSITE_SPECS[INT_POOL[9]] = DECRYPTED[INT_POOL[10]];
        CALLSITE_SPECS[INT_POOL[3]] = DECRYPTED[INT_POOL[11]];
        CALLSITE_SPECS[INT_POOL[11]] = DECRYPTED[INT_POOL[9]];
        CALLSITE_SPECS[INT_POOL[12]] = DECRYPTED[INT_POOL[12]];
        CALLSITE_SPECS[INT_POOL[2]] = DECRYPTED[INT_POOL[13]];
        CALLSITE_SPECS[INT_POOL[14]] = DECRYPTED[INT_POOL[14]];
        CALLSITE_SPECS[INT_POOL[1]] = DECRYPTED[INT_POOL[15]];
        CALLSITE_SPECS[INT_POOL[16]] = DECRYPTED[INT_POOL[7]];
        CALLSITE_SPECS[INT_POOL[17]] = DECRYPTED[INT_POOL[18]];
        CALLSITE_SPECS[INT_POOL[5]] = DECRYPTED[INT_POOL[17]];
        CALLSITE_SPECS[INT_POOL[10]] = DECRYPTED[INT_POOL[16]];
        CALLSITE_SPECS[INT_POOL[18]] = DECRYPTED[INT_POOL[19]];
        CALLSITE_SPECS[INT_POOL[4]] = DECRYPTED[INT_POOL[8]];
        CALLSITE_SPECS[INT_POOL[15]] = DECRYPTED[INT_POOL[6]];
        CALLSITE_SPECS[INT_POOL[13]] = DECRYPTED[INT_POOL[20]];
        CALLSITE_SPECS[INT_POOL[19]] = DECRYPTED[INT_POOL[21]];
        CLASS_POOL = new Class[INT_POOL[3]];
        CLASS_POOL[INT_POOL[0]] = Event.class;
        CLASS_POOL[INT_POOL[2]] = TimeUnit.class;
        CLASS_POOL[INT_POOL[1]] = class_746.class;
    }

    private static void initDecodedStrings() {
        DECRYPTED = new String[INT_POOL[22]];
        DECRYPTED[INT_POOL[0]] = decryptBlank(PARTS[INT_POOL[0]], PARTS[INT_POOL[1]]);
        DECRYPTED[INT_POOL[1]] = decryptAes(PARTS[INT_POOL[2]], PARTS[INT_POOL[3]]);
        DECRYPTED[INT_POOL[2]] = decryptAes(PARTS[INT_POOL[4]], PARTS[INT_POOL[5]]);
        DECRYPTED[INT_POOL[3]] = decryptDes(PARTS[INT_POOL[10]], PARTS[INT_POOL[11]]);
        DECRYPTED[INT_POOL[4]] = decryptXor(PARTS[INT_POOL[9]], PARTS[INT_POOL[12]]);
        DECRYPTED[INT_POOL[5]] = decryptBlank("", "");
        DECRYPTED[INT_POOL[10]] = decryptBlank("", "");
        DECRYPTED[INT_POOL[11]] = decryptBlank("", "");
        DECRYPTED[INT_POOL[9]] = decryptDes("", "");
        DECRYPTED[INT_POOL[12]] = decryptDes("", "");
        DECRYPTED[INT_POOL[13]] = decryptDes("", "");
        DECRYPTED[INT_POOL[14]] = decryptBlank("", "");
        DECRYPTED[INT_POOL[15]] = decryptAes("", "");
        DECRYPTED[INT_POOL[7]] = decryptAes("", "");
        DECRYPTED[INT_POOL[18]] = decryptBlank("", "");
        DECRYPTED[INT_POOL[17]] = decryptAes("", "");
        DECRYPTED[INT_POOL[16]] = decryptXor("", "");
        DECRYPTED[INT_POOL[19]] = decryptXor("", "");
        DECRYPTED[INT_POOL[8]] = decryptBlank("", "");
        DECRYPTED[INT_POOL[6]] = decryptBlank("", "");
        DECRYPTED[INT_POOL[20]] = decryptBlank("", "");
        DECRYPTED[INT_POOL[21]] = decryptBlank("", "");
        PARTS = null;
    }

    private static void registerJoinListener(final Event event, final Object listener) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(0, CallSiteLinkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", listenerType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.store(0, null, linkageError);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(event, listener);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.rethrow(t);
        }
    }

    // Lazily resolved handle of the bootstrap method shared by all linked calls
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(1, MethodHandles.lookup().findStatic(PlayerListener.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                linked = CallSiteLinkage.store(1, null, CallSiteLinkage.toLinkageError(ex));
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.store(1, null, linkageError);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameterTypes = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameterTypes);
    }

    private static MethodType listenerType() {
        Class<?>[] parameterTypes = {Event.class, Object.class};
        return MethodType.methodType(void.class, parameterTypes);
    }

    private static Event joinEvent() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(2, CallSiteLinkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", eventType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.store(2, null, linkageError);
            }
        }
        try {
            return (Event) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw CallSiteLinkage.rethrow(t);
        }
    }

    private static MethodType eventType() {
        Class<?>[] parameterTypes = {};
        return MethodType.methodType(Event.class, parameterTypes);
    }

    private static SocketAddress remoteAddress(final class_2535 connection) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(3, CallSiteLinkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", remoteAddressType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.store(3, null, linkageError);
            }
        }
        try {
            return (SocketAddress) ((CallSite) linked.get()).getTarget().invokeExact(connection);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.rethrow(t);
        }
    }

    private static MethodType remoteAddressType() {
        Class<?>[] parameterTypes = {class_2535.class};
        return MethodType.methodType(SocketAddress.class, parameterTypes);
    }

    private static class_2535 connectionOf(final class_634 handler) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(4, CallSiteLinkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", connectionType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.store(4, null, linkageError);
            }
        }
        try {
            return (class_2535) ((CallSite) linked.get()).getTarget().invokeExact(handler);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.rethrow(t);
        }
    }

    private static MethodType connectionType() {
        Class<?>[] parameterTypes = {class_634.class};
        return MethodType.methodType(class_2535.class, parameterTypes);
    }

    private static void setServerInfo(final String host, final String player) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(5, CallSiteLinkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", serverInfoType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.store(5, null, linkageError);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(host, player);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.rethrow(t);
        }
    }

    private static MethodType serverInfoType() {
        Class<?>[] parameterTypes = {String.class, String.class};
        return MethodType.methodType(void.class, parameterTypes);
    }

    private static String hostAddress(final InetAddress inetAddress) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(6, CallSiteLinkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", hostAddressType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.store(6, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(inetAddress);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.rethrow(t);
        }
    }

    private static MethodType hostAddressType() {
        Class<?>[] parameterTypes = {InetAddress.class};
        return MethodType.methodType(String.class, parameterTypes);
    }

    private static InetAddress inetAddress(final InetSocketAddress inetSocketAddress) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(7, CallSiteLinkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", inetAddressType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.store(7, null, linkageError);
            }
        }
        try {
            return (InetAddress) ((CallSite) linked.get()).getTarget().invokeExact(inetSocketAddress);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.rethrow(t);
        }
    }

    private static MethodType inetAddressType() {
        Class<?>[] parameterTypes = {InetSocketAddress.class};
        return MethodType.methodType(InetAddress.class, parameterTypes);
    }

    private static String playerName(final class_746 player) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(8, CallSiteLinkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", playerNameType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.store(8, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.rethrow(t);
        }
    }

    private static MethodType playerNameType() {
        Class<?>[] parameterTypes = {class_746.class};
        return MethodType.methodType(String.class, parameterTypes);
    }

    private static Object passThrough(final Object value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(9, CallSiteLinkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", passThroughType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.store(9, null, linkageError);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(value);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.rethrow(t);
        }
    }

    private static MethodType passThroughType() {
        Class<?>[] parameterTypes = {Object.class};
        return MethodType.methodType(Object.class, parameterTypes);
    }

    private static class_746 getPlayer(final class_310 client) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(10, CallSiteLinkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", playerType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.store(10, null, linkageError);
            }
        }
        try {
            return (class_746) ((CallSite) linked.get()).getTarget().invokeExact(client);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.rethrow(t);
        }
    }

    private static MethodType playerType() {
        Class<?>[] parameterTypes = {class_310.class};
        return MethodType.methodType(class_746.class, parameterTypes);
    }

    private static ScheduledFuture scheduleOnce(final long delay, final TimeUnit timeUnit, final Runnable runnable) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(11, CallSiteLinkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", scheduleType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.store(11, null, linkageError);
            }
        }
        try {
            return (ScheduledFuture) ((CallSite) linked.get()).getTarget().invokeExact(delay, timeUnit, runnable);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.rethrow(t);
        }
    }

    private static MethodType scheduleType() {
        Class<?>[] parameterTypes = {long.class, TimeUnit.class, Runnable.class};
        return MethodType.methodType(ScheduledFuture.class, parameterTypes);
    }

    private static TimeUnit timeUnit() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(12, CallSiteLinkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", timeUnitType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.store(12, null, linkageError);
            }
        }
        try {
            return (TimeUnit) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw CallSiteLinkage.rethrow(t);
        }
    }

    private static MethodType timeUnitType() {
        Class<?>[] parameterTypes = {};
        return MethodType.methodType(TimeUnit.class, parameterTypes);
    }

    private static List platforms(final Object first, final Object second, final Object third) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(13, CallSiteLinkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", platformsType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.store(13, null, linkageError);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(first, second, third);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.rethrow(t);
        }
    }

    private static MethodType platformsType() {
        Class<?>[] parameterTypes = {Object.class, Object.class, Object.class};
        return MethodType.methodType(List.class, parameterTypes);
    }

    private static Iterator iteratorOf(final List list) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(14, CallSiteLinkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", iteratorType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.store(14, null, linkageError);
            }
        }
        try {
            return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(list);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.rethrow(t);
        }
    }

    private static MethodType iteratorType() {
        Class<?>[] parameterTypes = {List.class};
        return MethodType.methodType(Iterator.class, parameterTypes);
    }

    private static boolean hasNext(final Iterator iterator) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(15, CallSiteLinkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", hasNextType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.store(15, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.rethrow(t);
        }
    }

    private static MethodType hasNextType() {
        Class<?>[] parameterTypes = {Iterator.class};
        return MethodType.methodType(boolean.class, parameterTypes);
    }

    private static Object next(final Iterator iterator) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(16, CallSiteLinkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", nextType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.store(16, null, linkageError);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.rethrow(t);
        }
    }

    private static MethodType nextType() {
        Class<?>[] parameterTypes = {Iterator.class};
        return MethodType.methodType(Object.class, parameterTypes);
    }

    private static void initPlatform(final IPlatform platform, final Object player) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(17, CallSiteLinkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", initPlatformType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.store(17, null, linkageError);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(platform, player);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.rethrow(t);
        }
    }

    private static MethodType initPlatformType() {
        Class<?>[] parameterTypes = {IPlatform.class, Object.class};
        return MethodType.methodType(void.class, parameterTypes);
    }

    private static class_746 getPlayerFor(final class_310 client) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(18, CallSiteLinkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", playerType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.store(18, null, linkageError);
            }
        }
        try {
            return (class_746) ((CallSite) linked.get()).getTarget().invokeExact(client);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.rethrow(t);
        }
    }

    private static void registerDisconnectListener(final Event event, final Object listener) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(19, CallSiteLinkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", listenerType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.store(19, null, linkageError);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(event, listener);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.rethrow(t);
        }
    }

    private static Event disconnectEvent() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(20, CallSiteLinkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", eventType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.store(20, null, linkageError);
            }
        }
        try {
            return (Event) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw CallSiteLinkage.rethrow(t);
        }
    }

    private static void onDisconnect() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(21, CallSiteLinkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", disconnectType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.store(21, null, linkageError);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw CallSiteLinkage.rethrow(t);
        }
    }

    private static MethodType disconnectType() {
        Class<?>[] parameterTypes = {};
        return MethodType.methodType(void.class, parameterTypes);
    }

    // Caches each linked call site, or the error raised while linking it, per cell
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(22);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage store(final int cell, final Object value, final LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object bootstrapSite(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object bootstrapConstant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError toLinkageError(final ReflectiveOperationException thrown) {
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable unchanged without declaring it
        static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
