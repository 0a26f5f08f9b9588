/*
 * Builds Brigadier command trees for IPlatform implementations and sends every call into
 * Minecraft, Fabric, Brigadier and the platform classes through private wrappers whose targets are
 * resolved at run time. The static block fills the index table, decodes the string pool from
 * pieces of the class's source-file name, copies strings into the spec table and sets the
 * field-type table. It creates the logger last, because createLogger already links through
 * bootstrap. Each wrapper owns one Linkage cell: its first call asks bootstrap for a
 * ConstantCallSite built from a spec, and later calls reuse that cached site.
 */
package net.calmeren.sjdonation.fabric.client.adapter.versions.v1_20_1.commands;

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
import net.calmeren.sjdonation.fabric.client.adapter.versions.v1_20_1.platforms.FabricChzzkImpl;
import net.calmeren.sjdonation.fabric.client.adapter.versions.v1_20_1.platforms.FabricSoopImpl;
import net.calmeren.sjdonation.fabric.client.adapter.versions.v1_20_1.platforms.FabricYoutubeImpl;

import org.slf4j.Logger;

public class SimpleCommand implements CommandManager {
    /**
     * Index table filled by initConstants. The class reads array indices and small numbers from
     * it, so it must be set before any other static step runs.
     */
    private static int[] constants;
    /**
     * Set last in the static block through createLogger, so it needs the spec and field-type
     * tables to be filled already.
     */
    private static final Logger logger;
    /**
     * Spec strings read by bootstrap and filled by initBootstrapArgs from the string pool. The
     * name a call site is linked with is parsed as an index into this array.
     */
    private static String[] bootstrapSpecs;
    /**
     * String pool decoded by initStrings, sized by constants[33] to 33 entries. Entries 0 to 5 are
     * also read by the command and version methods, and entry 6 is the separator bootstrap splits
     * specs on.
     */
    private static String[] strings;
    /**
     * Types used for field handles, sized by constants[5] to five slots. Bootstrap picks one by
     * the number in a field spec's third part.
     */
    private static Class[] fieldTypes;
    /**
     * Encoded pieces cut from the source-file name. Only initStrings reads them, and it sets this
     * field back to null when it finishes.
     */
    private static String[] fileParts;

    // Index table used to address the string, spec and type arrays.
    private static void initConstants() {
        // Sized 34, so indices 0 to 33 exist. Slots 0 to 6 and 27 to 33 hold their own index, but
        // slots 7 to 26 are shuffled: constants[7] is 26 and constants[8] is 14. Every lookup
        // therefore has to go through this table rather than use the literal number.
        constants = new int[34];
        constants[0] = 0;
        constants[1] = 1;
        constants[2] = 2;
        constants[3] = 3;
        constants[4] = 4;
        constants[5] = 5;
        constants[6] = 6;
        constants[7] = 26;
        constants[8] = 14;
        constants[9] = 7;
        constants[10] = 25;
        constants[11] = 8;
        constants[12] = 24;
        constants[13] = 9;
        constants[14] = 10;
        constants[15] = 11;
        constants[16] = 12;
        constants[17] = 13;
        constants[18] = 15;
        constants[19] = 16;
        constants[20] = 21;
        constants[21] = 17;
        constants[22] = 18;
        constants[23] = 19;
        constants[24] = 20;
        constants[25] = 22;
        constants[26] = 23;
        constants[27] = 27;
        constants[28] = 28;
        constants[29] = 29;
        constants[30] = 30;
        constants[31] = 31;
        constants[32] = 32;
        constants[33] = 33;
    }

    /**
     * Equality helper that bootstrap uses to choose the handle kind from a spec's mode number.
     */
    private static boolean intEquals(int left, int right) { return left == right; }

    /**
     * Takes the file name of the top stack frame. That frame is this method in this class, so the
     * name is the source-file name recorded for SimpleCommand. The name is then sliced and split
     * into the pieces initStrings decodes, so this must run before initStrings.
     */
    private static void initFileParts() {
        String fileName = new Exception().getStackTrace()[constants[0]].getFileName();
        fileParts = fileName.substring(fileName.indexOf("") + constants[1], fileName.lastIndexOf("")).split("");
    }

    /**
     * Less-or-equal helper. Bootstrap uses it to separate method specs, whose mode is 2 or less,
     * from field specs.
     */
    private static boolean intAtMost(int left, int right) { return left <= right; }

    /**
     * Fills the string pool. Each entry comes from a (data, key) pair passed to one of the
     * decoders, and the first nine entries take their pairs from fileParts by way of the constants
     * table.
     */
    private static void initStrings() {
        strings = new String[constants[33]];
        strings[constants[0]] = decryptXor(fileParts[constants[0]], fileParts[constants[1]]);
        strings[constants[1]] = decryptDes(fileParts[constants[2]], fileParts[constants[3]]);
        strings[constants[2]] = decryptXor(fileParts[constants[4]], fileParts[constants[5]]);
        // constants[9] is 7, so this reads the pair fileParts[6] and fileParts[7] and stores the
        // result in strings[3].
        strings[constants[3]] = decryptXor(fileParts[constants[6]], fileParts[constants[9]]);
        strings[constants[4]] = decryptDes(fileParts[constants[11]], fileParts[constants[13]]);
        strings[constants[5]] = decryptDes(fileParts[constants[14]], fileParts[constants[15]]);
        strings[constants[6]] = decryptXor(fileParts[constants[16]], fileParts[constants[17]]);
        // constants[9] is 7, constants[8] is 14 and constants[18] is 15, so this fills strings[7]
        // from fileParts[14] and fileParts[15].
        strings[constants[9]] = decryptBlankAlgorithm(fileParts[constants[8]], fileParts[constants[18]]);
        strings[constants[11]] = decryptBlankAlgorithm(fileParts[constants[19]], fileParts[constants[21]]);
        strings[constants[13]] = decryptDes("", "");
        strings[constants[14]] = decryptDes("", "");
        strings[constants[15]] = decryptXor("", "");
        strings[constants[16]] = decryptAes("", "");
        strings[constants[17]] = decryptXor("", "");
        strings[constants[8]] = decryptXor("", "");
        strings[constants[18]] = decryptAes("", "");
        strings[constants[19]] = decryptXor("", "");
        strings[constants[21]] = decryptXor("", "");
        strings[constants[22]] = decryptDes("", "");
        strings[constants[23]] = decryptXor("", "");
        strings[constants[24]] = decryptBlankAlgorithm("", "");
        strings[constants[20]] = decryptXor("", "");
        strings[constants[25]] = decryptAes("", "");
        strings[constants[26]] = decryptAes("", "");
        strings[constants[12]] = decryptBlankAlgorithm("", "");
        strings[constants[10]] = decryptDes("", "");
        strings[constants[7]] = decryptDes("", "");
        strings[constants[27]] = decryptDes("", "");
        strings[constants[28]] = decryptXor("", "");
        strings[constants[29]] = decryptXor("", "");
        strings[constants[30]] = decryptXor("", "");
        strings[constants[31]] = decryptXor("", "");
        strings[constants[32]] = decryptAes("", "");
        // Released once decoding ends, so the pieces are not held for the life of the class.
        fileParts = null;
    }

    /**
     * Copies pool entries into the spec table, which has 26 slots because constants[7] is 26. Both
     * sides are translated through the constants table: the first line stores strings[7] into
     * bootstrapSpecs[14]. Each of the 26 slots is written exactly once. This must run after
     * initStrings and before any wrapper links, because bootstrap reads only this table.
     */
    private static void initBootstrapArgs() {
        bootstrapSpecs = new String[constants[7]];
        bootstrapSpecs[constants[8]] = strings[constants[9]];
        bootstrapSpecs[constants[10]] = strings[constants[11]];
        bootstrapSpecs[constants[12]] = strings[constants[13]];
        bootstrapSpecs[constants[13]] = strings[constants[14]];
        bootstrapSpecs[constants[4]] = strings[constants[15]];
        bootstrapSpecs[constants[16]] = strings[constants[16]];
        bootstrapSpecs[constants[2]] = strings[constants[17]];
        bootstrapSpecs[constants[17]] = strings[constants[8]];
        bootstrapSpecs[constants[5]] = strings[constants[18]];
        bootstrapSpecs[constants[11]] = strings[constants[19]];
        bootstrapSpecs[constants[20]] = strings[constants[21]];
        bootstrapSpecs[constants[14]] = strings[constants[22]];
        bootstrapSpecs[constants[22]] = strings[constants[23]];
        bootstrapSpecs[constants[0]] = strings[constants[24]];
        bootstrapSpecs[constants[24]] = strings[constants[20]];
        bootstrapSpecs[constants[23]] = strings[constants[25]];
        bootstrapSpecs[constants[26]] = strings[constants[26]];
        bootstrapSpecs[constants[18]] = strings[constants[12]];
        bootstrapSpecs[constants[1]] = strings[constants[10]];
        bootstrapSpecs[constants[3]] = strings[constants[7]];
        bootstrapSpecs[constants[6]] = strings[constants[27]];
        bootstrapSpecs[constants[21]] = strings[constants[28]];
        bootstrapSpecs[constants[15]] = strings[constants[29]];
        bootstrapSpecs[constants[19]] = strings[constants[30]];
        bootstrapSpecs[constants[9]] = strings[constants[31]];
        bootstrapSpecs[constants[25]] = strings[constants[32]];
    }

    /**
     * A field spec whose third part is 3 resolves to fieldTypes[3], which is class_746. A spec
     * whose third part is 0 gets PlatformType.
     */
    private static void initTypes() {
        fieldTypes = new Class[constants[5]];
        fieldTypes[constants[3]] = class_746.class;
        fieldTypes[constants[0]] = PlatformType.class;
        fieldTypes[constants[2]] = SimpleMessage.class;
        fieldTypes[constants[1]] = Event.class;
        fieldTypes[constants[4]] = Logger.class;
    }

    static {
        // The order is required: later steps index through constants, initStrings consumes
        // fileParts, and initBootstrapArgs copies from strings.
        initConstants();
        initFileParts();
        initStrings();
        initBootstrapArgs();
        initTypes();
        // Goes through the same linking path as every wrapper, which is why the spec and type
        // tables have to exist before this line.
        logger = createLogger(SimpleCommand.class);
    }

    /**
     * Base64-decodes data and reads the bytes as UTF-8 text. It then XORs each character with the
     * key character at the same position modulo the key length. With a 3-character key, the
     * character at index 4 is XORed with keyArr[1].
     */
    private static String decryptXor(String data, String key) {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyArr = key.toCharArray();
        int keyIndex = constants[0];

        for (char input : data.toCharArray()) {
            // The cast back to char keeps the XOR per UTF-16 character rather than per byte.
            result.append((char) (input ^ (keyArr[keyIndex % keyArr.length])));
            keyIndex++;
        }
        return String.valueOf(result);
    }

    /**
     * Hashes the key text with MessageDigest and cuts the digest to 8 bytes (constants[11]), the
     * size a DES key takes. It then decrypts the Base64 data and reads the result as UTF-8. Any
     * exception, from the digest lookup through padding, prints a stack trace and returns null,
     * and that null is stored in the pool as it is.
     */
    private static String decryptDes(String data, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[11]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // constants[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(constants[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Follows the same steps as decryptDes, except the whole digest becomes the AES key, so the
     * key length equals the digest length. Failures print a stack trace and return null.
     */
    private static String decryptAes(String data, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(constants[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Follows the same decrypt flow as decryptAes, using the key-spec and cipher algorithm names
     * in the calls as written. Failures print a stack trace and return null.
     */
    private static String decryptBlankAlgorithm(String data, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shows the pattern every wrapper below repeats, here on cell 0. The first call links a site
     * of type (Class)Logger and caches it, and each call invokes the site's target with the given
     * class. A linking failure is cached as the cell's error, so later calls rethrow that same
     * LinkageError instead of linking again.
     */
    private static Logger createLogger(Class type) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", loggerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to equal the site's type exactly. The
            // (Logger) cast makes the call type (Class)Logger, which matches loggerType.
            return (Logger) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            // pass rethrows any Throwable unchanged, checked ones included, without wrapping it.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Returns a handle to a static method of this class with type bootstrapType, cached in cell 1
     * the same way call sites are. failure turns a ReflectiveOperationException into the matching
     * LinkageError, so the cell only ever stores LinkageErrors.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(SimpleCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Throws the cached error if the lookup failed. Every wrapper calls this before it links,
        // so one failed lookup stops all wrappers that have not linked yet.
        return (MethodHandle) linked.get();
    }

    /**
     * The signature a bootstrap method takes: lookup, name and requested type, returning a
     * CallSite.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * (Class)Logger, the exact type createLogger invokes with.
     */
    private static MethodType loggerType() {
        Class<?>[] parameters = {Class.class};
        return MethodType.methodType(Logger.class, parameters);
    }

    /**
     * (String, IPlatform)void, the type shared by the three registerForPlatform wrappers.
     */
    private static MethodType registerType() {
        Class<?>[] parameters = {String.class, IPlatform.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * (PlatformType)String, the type shared by the three platformTypeName wrappers.
     */
    private static MethodType platformNameType() {
        Class<?>[] parameters = {PlatformType.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * ()PlatformType, the type for platformTypeA, platformTypeB and platformTypeC.
     */
    private static MethodType platformTypeSupplierType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(PlatformType.class, parameters);
    }

    /**
     * (Event, Object)void, the type for registerCallback. Typing the callback as Object lets the
     * site accept the lambda after its cast.
     */
    private static MethodType callbackRegisterType() {
        Class<?>[] parameters = {Event.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * ()Event, the type for clientCommandEvent.
     */
    private static MethodType eventSupplierType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Event.class, parameters);
    }

    /**
     * (CommandDispatcher, LiteralArgumentBuilder)LiteralCommandNode, the type for registerLiteral.
     */
    private static MethodType registerLiteralType() {
        Class<?>[] parameters = {CommandDispatcher.class, LiteralArgumentBuilder.class};
        return MethodType.methodType(LiteralCommandNode.class, parameters);
    }

    /**
     * (LiteralArgumentBuilder, ArgumentBuilder)ArgumentBuilder, the type shared by the four then
     * wrappers.
     */
    private static MethodType thenType() {
        Class<?>[] parameters = {LiteralArgumentBuilder.class, ArgumentBuilder.class};
        return MethodType.methodType(ArgumentBuilder.class, parameters);
    }

    /**
     * (String)LiteralArgumentBuilder, the type shared by the five literal wrappers.
     */
    private static MethodType literalType() {
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(LiteralArgumentBuilder.class, parameters);
    }

    /**
     * (LiteralArgumentBuilder, Command)ArgumentBuilder, the type shared by the four executes
     * wrappers.
     */
    private static MethodType executesType() {
        Class<?>[] parameters = {LiteralArgumentBuilder.class, Command.class};
        return MethodType.methodType(ArgumentBuilder.class, parameters);
    }

    /**
     * (class_310, Runnable)void, the type shared by the four runOnClient wrappers.
     */
    private static MethodType runOnClientType() {
        Class<?>[] parameters = {class_310.class, Runnable.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * ()class_310, the type shared by the seven getClient wrappers.
     */
    private static MethodType clientSupplierType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(class_310.class, parameters);
    }

    /**
     * (IPlatform, Object)boolean, the type shared by the three platformAccepts wrappers. The
     * player argument is widened to Object.
     */
    private static MethodType platformAcceptsType() {
        Class<?>[] parameters = {IPlatform.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * (class_310)class_746, the type shared by the three getPlayer wrappers.
     */
    private static MethodType playerType() {
        Class<?>[] parameters = {class_310.class};
        return MethodType.methodType(class_746.class, parameters);
    }

    /**
     * (IPlatform)void, the type for invokePlatform and invokePlatform2.
     */
    private static MethodType platformActionType() {
        Class<?>[] parameters = {IPlatform.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * (FabricClientCommandSource, class_2561)void, the type for the two sendFeedback wrappers.
     */
    private static MethodType sendFeedbackType() {
        Class<?>[] parameters = {FabricClientCommandSource.class, class_2561.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * (CommandContext)Object, the type for contextSource. Callers cast the Object result to
     * FabricClientCommandSource.
     */
    private static MethodType contextSourceType() {
        Class<?>[] parameters = {CommandContext.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * (String)class_5250, the type for the two literalText wrappers.
     */
    private static MethodType literalTextType() {
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(class_5250.class, parameters);
    }

    /**
     * (SimpleMessage, PlatformType)String, the type for the two formatMessage wrappers.
     */
    private static MethodType formatMessageType() {
        Class<?>[] parameters = {SimpleMessage.class, PlatformType.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * ()SimpleMessage, the type for newMessage and newMessage2.
     */
    private static MethodType messageSupplierType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(SimpleMessage.class, parameters);
    }

    /**
     * (IPlatform)PlatformType, the type for platformType and platformType2.
     */
    private static MethodType platformTypeOfType() {
        Class<?>[] parameters = {IPlatform.class};
        return MethodType.methodType(PlatformType.class, parameters);
    }

    /**
     * Cell 2, linked with registerType. register uses it for the first platform implementation.
     * The call returns void, so no cast is needed for invokeExact to match.
     */
    private static void registerForPlatform(String name, IPlatform platform) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", registerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(name, platform);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 3. Turns the PlatformType from platformTypeA into the name passed to
     * registerForPlatform. The (String) cast keeps the invokeExact type at (PlatformType)String.
     */
    private static String platformTypeName(PlatformType type) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", platformNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 4. A no-argument site whose PlatformType result feeds platformTypeName for the first
     * registration.
     */
    private static PlatformType platformTypeA() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", platformTypeSupplierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (PlatformType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 5. Same type as registerForPlatform but linked separately, and used for the second
     * implementation.
     */
    private static void registerForPlatform2(String name, IPlatform platform) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", registerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(name, platform);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6. Gives the name for the second registration from the PlatformType returned by
     * platformTypeB.
     */
    private static String platformTypeName2(PlatformType type) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", platformNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7. Supplies the PlatformType for the second registration.
     */
    private static PlatformType platformTypeB() {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", platformTypeSupplierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (PlatformType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8. Registers the third implementation through its own cached site.
     */
    private static void registerForPlatform3(String name, IPlatform platform) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", registerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(name, platform);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9. Gives the name for the third registration from the value of platformTypeC.
     */
    private static String platformTypeName3(PlatformType type) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", platformNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10. Supplies the PlatformType for the third registration.
     */
    private static PlatformType platformTypeC() {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", platformTypeSupplierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (PlatformType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11. Receives the event from clientCommandEvent and the listener lambda built in
     * registerPlatformCommand, passed as Object to match callbackRegisterType.
     */
    private static void registerCallback(Event event, Object callback) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", callbackRegisterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(event, callback);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12. Supplies the Event that registerPlatformCommand adds its listener to. It is read
     * each time registerPlatformCommand runs.
     */
    private static Event clientCommandEvent() {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", eventSupplierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (Event) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13. Called inside the listener with the dispatcher it receives and the finished root
     * builder. The cast to LiteralCommandNode keeps the call type exact.
     */
    private static LiteralCommandNode registerLiteral(CommandDispatcher dispatcher, LiteralArgumentBuilder builder) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", registerLiteralType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (LiteralCommandNode) ((CallSite) linked.get()).getTarget().invokeExact(dispatcher, builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14. The outermost then in the tree, so it attaches the fourth child, built by
     * executes4, to the builder returned by then3.
     */
    private static ArgumentBuilder then4(LiteralArgumentBuilder builder, ArgumentBuilder child) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", thenType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (ArgumentBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, child);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15. Attaches the third child, built by executes3, to the builder returned by then2.
     */
    private static ArgumentBuilder then3(LiteralArgumentBuilder builder, ArgumentBuilder child) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", thenType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (ArgumentBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, child);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16. Attaches the second child, built by executes2, to the builder returned by then.
     */
    private static ArgumentBuilder then2(LiteralArgumentBuilder builder, ArgumentBuilder child) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", thenType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (ArgumentBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, child);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17. The innermost then, so it attaches the first child to the root literal named after
     * the platform.
     */
    private static ArgumentBuilder then(LiteralArgumentBuilder builder, ArgumentBuilder child) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", thenType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (ArgumentBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, child);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 18. Builds the root literal from the name given to registerPlatformCommand.
     */
    private static LiteralArgumentBuilder literal(String name) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", literalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (LiteralArgumentBuilder) ((CallSite) linked.get()).getTarget().invokeExact(name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 19. Attaches the first child's Command to the literal built by literal2.
     */
    private static ArgumentBuilder executes(LiteralArgumentBuilder builder, Command command) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", executesType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (ArgumentBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, command);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 20. Builds the first child literal, named by strings[2].
     */
    private static LiteralArgumentBuilder literal2(String name) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", literalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (LiteralArgumentBuilder) ((CallSite) linked.get()).getTarget().invokeExact(name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 21. Receives the value from getClient and the first child's task when that command
     * runs.
     */
    private static void runOnClient(class_310 client, Runnable task) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", runOnClientType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(client, task);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 22. Read when the first command runs, to supply the class_310 argument for runOnClient.
     */
    private static class_310 getClient() {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", clientSupplierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (class_310) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 23. Called inside the first child's task with the platform and the player from
     * getPlayer. The (boolean) cast keeps the invokeExact type at (IPlatform, Object)boolean.
     */
    private static boolean platformAccepts(IPlatform platform, Object player) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", platformAcceptsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(platform, player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 24. Maps the value from getClient2 to the class_746 handed to platformAccepts.
     */
    private static class_746 getPlayer(class_310 client) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", playerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (class_746) ((CallSite) linked.get()).getTarget().invokeExact(client);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 25. Read inside the first child's task rather than when the command is entered, so it
     * supplies the value current when the task runs.
     */
    private static class_310 getClient2() {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", clientSupplierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (class_310) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 26. Attaches the second child's Command to the literal from literal3.
     */
    private static ArgumentBuilder executes2(LiteralArgumentBuilder builder, Command command) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", executesType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (ArgumentBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, command);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 27. Builds the second child literal, named by strings[3].
     */
    private static LiteralArgumentBuilder literal3(String name) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", literalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (LiteralArgumentBuilder) ((CallSite) linked.get()).getTarget().invokeExact(name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 28. Receives the second child's task together with the value from getClient3.
     */
    private static void runOnClient2(class_310 client, Runnable task) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", runOnClientType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(client, task);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 29. Supplies the class_310 argument for runOnClient2 when the second command runs.
     */
    private static class_310 getClient3() {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", clientSupplierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (class_310) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 30. The second child's copy of the platformAccepts step, linked independently of cell
     * 23.
     */
    private static boolean platformAccepts2(IPlatform platform, Object player) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", platformAcceptsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(platform, player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 31. Gives the player for platformAccepts2 from the value of getClient4.
     */
    private static class_746 getPlayer2(class_310 client) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", playerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (class_746) ((CallSite) linked.get()).getTarget().invokeExact(client);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 32. Read inside the second child's task to reach the player.
     */
    private static class_310 getClient4() {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", clientSupplierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (class_310) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 33. Attaches the third child's Command to the literal from literal4.
     */
    private static ArgumentBuilder executes3(LiteralArgumentBuilder builder, Command command) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", executesType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (ArgumentBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, command);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 34. Builds the third child literal, named by strings[4].
     */
    private static LiteralArgumentBuilder literal4(String name) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", literalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (LiteralArgumentBuilder) ((CallSite) linked.get()).getTarget().invokeExact(name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 35. Receives the third child's task, which runs platformAccepts3, then invokePlatform,
     * then sendFeedback in that order.
     */
    private static void runOnClient3(class_310 client, Runnable task) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", runOnClientType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(client, task);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 36. Supplies the class_310 argument for runOnClient3.
     */
    private static class_310 getClient5() {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", clientSupplierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (class_310) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 37. The first step of the third child's task.
     */
    private static boolean platformAccepts3(IPlatform platform, Object player) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", platformAcceptsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(platform, player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 38. Gives the player for platformAccepts3 from the value of getClient6.
     */
    private static class_746 getPlayer3(class_310 client) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", playerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (class_746) ((CallSite) linked.get()).getTarget().invokeExact(client);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 39. Read inside the third child's task to reach the player.
     */
    private static class_310 getClient6() {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", clientSupplierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (class_310) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 40. Called in the third child's task after platformAccepts3 and before the feedback is
     * built.
     */
    private static void invokePlatform(IPlatform platform) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", platformActionType()), null);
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
     * Cell 41. Sends the component from literalText to the source from contextSource, as the last
     * step of the third child's task.
     */
    private static void sendFeedback(FabricClientCommandSource source, class_2561 message) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", sendFeedbackType()), null);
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
     * Cell 42. Gets the source from the context captured by the third command's lambda. The result
     * is typed Object to match contextSourceType, so the caller casts it.
     */
    private static Object contextSource(CommandContext context) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", contextSourceType()), null);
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
     * Cell 43. Wraps the string from formatMessage as a class_5250, which is passed where
     * sendFeedback expects a class_2561.
     */
    private static class_5250 literalText(String value) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", literalTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            return (class_5250) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 44. Combines the message from newMessage with the type from platformType into the
     * feedback text.
     */
    private static String formatMessage(SimpleMessage message, PlatformType type) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", formatMessageType()), null);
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
     * Cell 45. A no-argument site that supplies a SimpleMessage each time the third child's task
     * runs.
     */
    private static SimpleMessage newMessage() {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", messageSupplierType()), null);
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
     * Cell 46. Reads the platform's PlatformType so the feedback text matches the platform.
     */
    private static PlatformType platformType(IPlatform platform) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", platformTypeOfType()), null);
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
     * Cell 47. Attaches the fourth child's Command to the literal from literal5.
     */
    private static ArgumentBuilder executes4(LiteralArgumentBuilder builder, Command command) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", executesType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            return (ArgumentBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, command);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 48. Builds the fourth child literal, named by strings[5].
     */
    private static LiteralArgumentBuilder literal5(String name) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", literalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            return (LiteralArgumentBuilder) ((CallSite) linked.get()).getTarget().invokeExact(name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 49. Receives the fourth child's task, which has no platformAccepts step.
     */
    private static void runOnClient4(class_310 client, Runnable task) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", runOnClientType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(client, task);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 50. Supplies the class_310 argument for runOnClient4.
     */
    private static class_310 getClient7() {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", clientSupplierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        }
        try {
            return (class_310) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 51. The first step of the fourth child's task.
     */
    private static void invokePlatform2(IPlatform platform) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", platformActionType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(51, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(platform);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 52. Sends the fourth child's feedback, linked separately from cell 41.
     */
    private static void sendFeedback2(FabricClientCommandSource source, class_2561 message) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", sendFeedbackType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(52, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(source, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 53. Gets the source for the fourth child's feedback from its captured context.
     */
    private static Object contextSource2(CommandContext context) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", contextSourceType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(53, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(context);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 54. Wraps the fourth child's feedback text.
     */
    private static class_5250 literalText2(String value) {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", literalTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(54, null, error);
            }
        }
        try {
            return (class_5250) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 55. Builds the fourth child's feedback text from a new message and the platform type.
     */
    private static String formatMessage2(SimpleMessage message, PlatformType type) {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", formatMessageType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(55, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(message, type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 56. Supplies the SimpleMessage for the fourth child's feedback.
     */
    private static SimpleMessage newMessage2() {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.keep(56, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", messageSupplierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(56, null, error);
            }
        }
        try {
            return (SimpleMessage) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 57, the last slot in Linkage.cells. Gives the platform type for the fourth child's
     * feedback.
     */
    private static PlatformType platformType2(IPlatform platform) {
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.keep(57, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", platformTypeOfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(57, null, error);
            }
        }
        try {
            return (PlatformType) ((CallSite) linked.get()).getTarget().invokeExact(platform);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Adds a listener to the event from clientCommandEvent. When the listener receives a
     * dispatcher, it builds one root literal with the given name and registers it. Four child
     * literals, named by strings[2] to strings[5], are attached in that order. The then wrappers
     * nest, so the innermost call adds the first child, and each outer call adds the next child to
     * the builder the previous call returned.
     */
    private static void registerPlatformCommand(String name, IPlatform<class_746, ?> platform) {
        // The cast makes the lambda a ClientCommandRegistrationCallback before it is passed as
        // Object to registerCallback.
        registerCallback(clientCommandEvent(), (ClientCommandRegistrationCallback) (dispatcher, registryAccess) -> {
            registerLiteral(dispatcher, (LiteralArgumentBuilder) then4((LiteralArgumentBuilder) then3((LiteralArgumentBuilder) then2((LiteralArgumentBuilder) then(literal(name)
                    , executes(literal2(strings[constants[2]]), context -> {
                        runOnClient(getClient(), () -> {
                            // The task reads the client value again through getClient2, takes its
                            // player and passes it with the platform to platformAccepts.
                            platformAccepts(platform, getPlayer(getClient2()));
                        });
                        return constants[1];
                    })), executes2(literal3(strings[constants[3]]), context -> {
                        runOnClient2(getClient3(), () -> {
                            platformAccepts2(platform, getPlayer2(getClient4()));
                        });
                        return constants[1];
                    })), executes3(literal4(strings[constants[4]]), context -> {
                        runOnClient3(getClient5(), () -> {
                            platformAccepts3(platform, getPlayer3(getClient6()));
                            invokePlatform(platform);
                            // Read from the inside out: platformType gives the type, newMessage a
                            // SimpleMessage, formatMessage the text and literalText the component.
                            // That component goes to the source from contextSource, and the
                            // context is the one the command lambda received.
                            sendFeedback((FabricClientCommandSource) contextSource(context), literalText(formatMessage(newMessage(), platformType(platform))));
                        });
                        return constants[1];
                    })), executes4(literal5(strings[constants[5]]), context -> {
                        runOnClient4(getClient7(), () -> {
                            invokePlatform2(platform);
                            sendFeedback2((FabricClientCommandSource) contextSource2(context), literalText2(formatMessage2(newMessage2(), platformType2(platform))));
                        });
                        return constants[1];
                    }))
            );
        });
    }

    @Override
    public void register() {
        // Registers three implementations in order, each under the name that platformTypeName
        // gives for its PlatformType. Each line uses its own supplier, name and register wrappers,
        // so the three registrations share no call-site cells.
        registerForPlatform(platformTypeName(platformTypeA()), new FabricChzzkImpl());
        registerForPlatform2(platformTypeName2(platformTypeB()), new FabricSoopImpl());
        registerForPlatform3(platformTypeName3(platformTypeC()), new FabricYoutubeImpl());
    }

    @Override
    public void unRegister() { }

    /**
     * Returns pool entry 1, or null if its decoder failed.
     */
    @Override
    public String MinecraftVersion() { return strings[constants[1]]; }

    /**
     * Returns pool entry 0, or null if its decoder failed.
     */
    @Override
    public String MinecraftPlatform() { return strings[constants[0]]; }

    // Lazily links and caches the call sites used by the wrappers above.
    private static final class Linkage {
        /**
         * One slot per wrapper, 58 in all, indices 0 to 57. Slot 1 holds the bootstrap handle and
         * the other slots hold call sites. The array is atomic so that threads linking the same
         * wrapper at the same time all end up with one shared entry.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(58);
        /**
         * The linked CallSite or MethodHandle, or null when linking failed.
         */
        final Object value;
        /**
         * The failure that get rethrows, or null when linking succeeded.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Stores a new entry only if the slot is still empty, then returns whatever the slot
         * holds. When two threads race, the losing thread drops its own result, success or
         * failure, and uses the winner's.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        /**
         * Throws the stored failure on every call, so a failed link is never tried again.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Invokes bootstrap with (lookup, name, type) and checks the result. It must be a CallSite
         * whose target type equals arguments[2], the requested type. Errors pass through
         * unchanged, and any other throwable, including the two checks' own exceptions, is wrapped
         * in BootstrapMethodError. A null result from bootstrap fails the instanceof check and
         * arrives wrapped in the same way.
         */
        static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                Object callSite = bootstrap.invokeWithArguments(arguments);
                if (!(callSite instanceof CallSite)) throw new ClassCastException();
                // The types must match exactly because wrappers call invokeExact, which rejects
                // any other type at call time.
                if (!((CallSite) callSite).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return callSite;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is a Lookup and that takes at least two
         * parameters. It invokes that bootstrap and passes the result through an identity handle
         * for the class in arguments[2], which casts the value to that class or throws. Non-Error
         * failures are wrapped in BootstrapMethodError.
         */
        static Object linkConstant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective lookup failure to the matching LinkageError: IllegalAccessException to
         * IllegalAccessError, NoSuchMethodException to NoSuchMethodError and NoSuchFieldException
         * to NoSuchFieldError. Any other exception becomes IncompatibleClassChangeError. A cause
         * that is already a LinkageError is returned as it is.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) return (LinkageError) ex.getCause();
            LinkageError error;
            error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) error = new IllegalAccessError(ex.getMessage());
            if (ex instanceof NoSuchMethodException) error = new NoSuchMethodError(ex.getMessage());
            if (ex instanceof NoSuchFieldException) error = new NoSuchFieldError(ex.getMessage());
            // The cause is the exception's own cause when it has one, otherwise the exception
            // itself, so the stack trace keeps the root failure.
            error.initCause(ex.getCause() == null ? ex : ex.getCause());
            return error;
        }

        /**
         * Rethrows any Throwable without declaring it, because T is inferred as RuntimeException
         * where it is called. The return type lets callers write throw pass(t) so the compiler
         * sees that branch end.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T { throw (T) t; }
    }

    // Resolves a call site from a decoded spec: owner class, member name, then a descriptor or a
    // field type index; the length of the fourth part selects the kind of handle.
    private static CallSite bootstrap(MethodHandles.Lookup caller, String code, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            // code is the name the site was linked with, parsed as an index into bootstrapSpecs.
            // The spec is split on the separator in strings[6].
            String[] parts = bootstrapSpecs[Integer.parseInt(code)].split(strings[constants[6]]);
            // The first part names the owner class, which Class.forName loads through this class's
            // loader.
            Class<?> owner = Class.forName(parts[constants[0]]);
            String name = parts[constants[1]];
            // Only the length of the fourth part counts, not its content. A length of 2 or less
            // marks a method, 3 to 5 choose a field handle kind, and anything longer gives a
            // static setter.
            int mode = parts[constants[3]].length();
            MethodHandle target = null;
            if (intAtMost(mode, constants[2])) {
                // Method specs carry a JVM descriptor in their third part, resolved with this
                // class's loader. Length 2 gives a virtual handle whose first parameter is the
                // receiver, and length 0 or 1 gives a static handle.
                MethodType targetType = MethodType.fromMethodDescriptorString(parts[constants[2]], SimpleCommand.class.getClassLoader());
                if (intEquals(mode, constants[2])) target = caller.findVirtual(owner, name, targetType);
                else target = caller.findStatic(owner, name, targetType);
            } else {
                // Field specs carry a number in their third part that indexes fieldTypes. A fourth
                // part of length 4 with a third part of 1 yields a static getter for an Event
                // field.
                Class<?> fieldType = fieldTypes[Integer.parseInt(parts[constants[2]])];
                if (intEquals(mode, constants[3])) target = caller.findGetter(owner, name, fieldType);
                else if (intEquals(mode, constants[4])) target = caller.findStaticGetter(owner, name, fieldType);
                else if (intEquals(mode, constants[5])) target = caller.findSetter(owner, name, fieldType);
                else target = caller.findStaticSetter(owner, name, fieldType);
            }
            // A ConstantCallSite never changes its target, so the site cached in Linkage always
            // resolves to this one handle.
            return new ConstantCallSite(target);
        } catch (Exception e) { e.printStackTrace(); return null; }
    }

}
