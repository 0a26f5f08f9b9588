/*
 * Registers client-side Brigadier commands for two donation platforms on the Minecraft client and
 * reports a platform name and a version string. A static initializer first fills a table of index
 * constants. It then splits the source file name into pieces, decodes those pieces into a string
 * table, and maps those strings into member specifications and a class table that bootstrap turns
 * into method or field handles. At runtime, register starts a once-per-second timer that hops onto
 * the client thread, and check re-registers the platform commands whenever the player's command
 * dispatcher object changes. Command names and reported values come from the decoded string table.
 */
package net.calmeren.sjdonation.forge.client.adapter.versions.v1_16_5.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.client.network.play.ClientPlayNetHandler;
import net.minecraft.command.ISuggestionProvider;
import net.calmeren.sjcore.common.manager.CommandManager;
import net.calmeren.sjdonation.common.platforms.PlatformType;
import net.calmeren.sjdonation.common.platforms.interfaces.IPlatform;
import net.calmeren.sjdonation.forge.client.adapter.versions.v1_16_5.platforms.ForgeChzzkImpl;
import net.calmeren.sjdonation.forge.client.adapter.versions.v1_16_5.platforms.ForgeSoopImpl;

/**
 * The static initializer's order is required. initInts must run first because every other step
 * indexes through ints. initFileParts must precede initStrings, which consumes and then clears
 * fileParts, and initMethodSpecs reads the strings table.
 */
public class SimpleCommand implements CommandManager {
    static {
        // 1. ints 배열 초기화
        initInts();
        
        // 2. 키 문자열 파싱 및 배열 초기화	
        initFileParts();
        
        // 3. 문자열 난독화 해제
        initStrings();
        
        // 4. 메서드 서명 및 클래스 배열 초기화
        initMethodSpecs();
    }
    
    /**
     * Last dispatcher that received the platform commands; it is compared by reference so that a
     * different dispatcher object triggers registration again.
     */
    private CommandDispatcher<ISuggestionProvider> dispatcher;
    /**
     * Timer created by register and stopped by unRegister; null until register is first called.
     */
    private ScheduledExecutorService scheduler;

    /**
     * Hashes the key with the digest and uses the whole hash as the secret key, then
     * Base64-decodes the input, decrypts it and reads the bytes as UTF-8. Any failure prints the
     * stack trace and yields null, so callers may store null.
     */
    private static String decrypt(String hash, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] keyBytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));

            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "");
            Cipher cipher = Cipher.getInstance("");
            // ints[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(ints[2], secretKey);

            byte[] decryptedBytes = cipher.doFinal(
                java.util.Base64.getDecoder().decode(hash.getBytes(StandardCharsets.UTF_8)));

            return new String(decryptedBytes, StandardCharsets.UTF_8);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    private static String decryptDes(String hash, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            
            byte[] keyBytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));
            // ints[9] is 8, so the digest is cut to its first eight bytes, the key length DES
            // requires.
            byte[] desKeyBytes = Arrays.copyOf(keyBytes, ints[9]);
            
            SecretKeySpec secretKey = new SecretKeySpec(desKeyBytes, "DES");
            Cipher desCipher = Cipher.getInstance("DES");
            desCipher.init(ints[2], secretKey);

    
            byte[] decodedHash = java.util.Base64.getDecoder().decode(hash.getBytes(StandardCharsets.UTF_8));

            // 복호화 수행
            byte[] decryptedBytes = desCipher.doFinal(decodedHash);
            
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same steps as decrypt but with AES; the full digest becomes the key, so its length must be
     * one AES accepts.
     */
    private static String decryptAes(String hash, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
    
            byte[] keyBytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));
            
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");
            Cipher aesCipher = Cipher.getInstance("AES");
            aesCipher.init(ints[2], secretKey);

            byte[] decodedHash = java.util.Base64.getDecoder().decode(hash.getBytes(StandardCharsets.UTF_8));

            byte[] decryptedBytes = aesCipher.doFinal(decodedHash);
    
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input to text, then XORs each character with the key character at the
     * same position modulo the key length, cycling the key. For key "ab", characters 0, 1 and 2
     * use 'a', 'b', 'a'. Unlike the other decoders this one has no catch, so malformed Base64
     * throws to the caller.
     */
    private static String xorDecode(String hash, String key) {
        // Base64 디코딩
        hash = new String(java.util.Base64.getDecoder().decode(hash.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        // 복호화 결과를 저장할 StringBuilder
        StringBuilder sb = new StringBuilder();

        char[] keyChars = key.toCharArray();
        int keyIndex = ints[0];  // 키의 현재 인덱스를 추적

        // 암호화된 문자열을 순회하며 키와 XOR 연산 수행
        for (char c : hash.toCharArray()) {
            // 키의 현재 문자와 암호화된 문자의 XOR 연산을 수행
            char decryptedChar = (char) (c ^ keyChars[keyIndex % keyChars.length]);
            sb.append(decryptedChar);
            keyIndex++;  // 키 인덱스 증가 (원 회전)
        }

        // 복호화된 문자열을 반환
        return String.valueOf(sb);
    }

    /**
     * Fills the index table that every other lookup goes through. Entries are not all equal to
     * their positions: ints[7] is 18, ints[8] is 7, ints[13] is 14 and ints[14] is 12, so an index
     * must be read through this table, not assumed.
     */
    private static void initInts() {
        ints = new int[26];
        
        ints[0] = 0;
        ints[1] = 1;
        ints[2] = 2;
        ints[3] = 3;
        ints[4] = 4;
        ints[5] = 5;
        ints[6] = 6;
        ints[7] = 18;
        ints[8] = 7;
        ints[9] = 8;
        ints[10] = 9;
        ints[11] = 10;
        ints[12] = 11;
        ints[13] = 14;
        ints[14] = 12;
        ints[15] = 15;
        ints[16] = 13;
        ints[17] = 16;
        ints[18] = 17;
        ints[19] = 19;
        ints[20] = 20;
        ints[21] = 21;
        ints[22] = 22;
        ints[23] = 23;
        ints[24] = 24;
        ints[25] = 25;
    }

    private static int[] ints;

    private static void initFileParts() {
        // Element 0 of a fresh exception's trace is the frame that created it, this method, so
        // getFileName returns the source file name recorded for this class.
        StackTraceElement caller = new Exception().getStackTrace()[ints[0]];
    
        String fullClassPath = caller.getFileName();
        // The name is trimmed between two markers and the remainder split into pieces; initStrings
        // reads pieces 0 through 15, so fewer than 16 pieces would throw
        // ArrayIndexOutOfBoundsException during class initialization.
        String trimmedClassPath = fullClassPath.substring(fullClassPath.indexOf("") + ints[1],
                fullClassPath.lastIndexOf(""));
        
        fileParts = trimmedClassPath.split("");
    }

    private static String[] fileParts;


    /**
     * Fills all 25 slots, 0 through 24, once the ints mapping is resolved. The first eight take
     * ciphertext and key pairs from fileParts, alternating DES and XOR decoding, and the rest
     * decode inline arguments. Slots 0 to 3 become subcommand names, 4 and 5 the values returned
     * by MinecraftPlatform and MinecraftVersion, 6 the separator bootstrap splits on, and 7 to 24
     * the member specifications.
     */
    private static void initStrings() {
        strings = new String[ints[25]];

        strings[ints[0]] = 
                decryptDes(fileParts[ints[0]], fileParts[ints[1]]);

        strings[ints[1]] = 
                xorDecode(fileParts[ints[2]], fileParts[ints[3]]);

        strings[ints[2]] = 
                decryptDes(fileParts[ints[4]], fileParts[ints[5]]);

        strings[ints[3]] = 
                xorDecode(fileParts[ints[6]], fileParts[ints[8]]);

        strings[ints[4]] = 
                decryptDes(fileParts[ints[9]], fileParts[ints[10]]);

        strings[ints[5]] = 
                xorDecode(fileParts[ints[11]], fileParts[ints[12]]);

        strings[ints[6]] = 
                decryptDes(fileParts[ints[14]], fileParts[ints[16]]);

        // ints[8] is 7, so this fills slot 7, and its pieces are fileParts 14 and 15 because
        // ints[13] is 14 and ints[15] is 15.
        strings[ints[8]] = 
                xorDecode(fileParts[ints[13]], fileParts[ints[15]]);

        strings[ints[9]] =
                decryptAes("", "");

        strings[ints[10]] =
                decryptAes("", "");

        strings[ints[11]] =
                xorDecode("", "");

        strings[ints[12]] =
                decrypt("", "");

        strings[ints[14]] =
                decrypt("", "");

        strings[ints[16]] =
                decrypt("", "");

        strings[ints[13]] =
                decryptDes("", "");

        strings[ints[15]] =
                decrypt("", "");

        strings[ints[17]] =
                xorDecode("", "");

        strings[ints[18]] =
                xorDecode("", "");

        strings[ints[7]] =
                decrypt("", "");

        strings[ints[19]] =
                decryptAes("", "");

        strings[ints[20]] =
                xorDecode("", "");

        strings[ints[21]] =
                decrypt("", "");

        strings[ints[22]] =
                decryptAes("", "");

        strings[ints[23]] =
                decryptAes("", "");

        strings[ints[24]] =
                decrypt("", "");

        // 복호화에 사용된 파일 이름 조각은 더 이상 필요하지 않으므로 null로 초기화
        fileParts = null;
    }

    private static String[] strings;


    /**
     * Copies strings 7 through 24 into all 18 specification slots in a permuted order, for example
     * slot 6 receives strings[7] and slot 0 receives strings[20], so the numeric name a call site
     * passes to bootstrap picks the slot, not the string index.
     */
    private static void initMethodSpecs() {
        // 메서드 서명을 저장할 문자열 배열 초기화
        methodSpecs = new String[ints[7]];
    
        // 각 메서드 서명을 설정
        methodSpecs[ints[6]] = strings[ints[8]];
        
        methodSpecs[ints[8]] = strings[ints[9]];
    
        methodSpecs[ints[1]] = strings[ints[10]];
    
        methodSpecs[ints[3]] = strings[ints[11]];
    
        methodSpecs[ints[10]] = strings[ints[12]];
    
        methodSpecs[ints[13]] = strings[ints[14]];
    
        methodSpecs[ints[15]] = strings[ints[16]];
    
        methodSpecs[ints[2]] = strings[ints[13]];
    
        methodSpecs[ints[17]] = strings[ints[15]];
    
        methodSpecs[ints[14]] = strings[ints[17]];
    
        methodSpecs[ints[11]] = strings[ints[18]];
    
        methodSpecs[ints[4]] = strings[ints[7]];
    
        methodSpecs[ints[16]] = strings[ints[19]];
    
        methodSpecs[ints[0]] = strings[ints[20]]; 
        
        methodSpecs[ints[18]] = strings[ints[21]];
    
        methodSpecs[ints[12]] = strings[ints[22]];
    
        methodSpecs[ints[5]] = strings[ints[23]];
    
        methodSpecs[ints[9]] = strings[ints[24]];

        // ints[5] is 5, so the class table has slots 0 to 4, all filled below and indexed by the
        // number a field specification carries.
        classes = new Class[ints[5]];
        classes[ints[4]] = ClientPlayNetHandler.class;
        classes[ints[3]] = ClientPlayerEntity.class;
        classes[ints[0]] = TimeUnit.class;
        classes[ints[1]] = CommandDispatcher.class;
        classes[ints[2]] = PlatformType.class;
    }
    
    // 클래스 멤버 변수로 메서드 서명을 저장할 배열
    private static String[] methodSpecs;
    private static Class[] classes;

    /**
     * Resolves a call site whose name is a decimal index into methodSpecs. The spec is split on
     * strings[6] into owner class name, member name, a descriptor or class-table index, and a
     * fourth part whose length alone selects the handle kind. Length 2 gives a virtual method,
     * under 2 a static method, 3 an instance getter, 4 a static getter, 5 an instance setter and
     * longer a static setter. For example, a fourth part of length 4 with third part "1" looks up
     * a static getter of type CommandDispatcher. Failures print a trace and return null.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws IllegalAccessException,NoSuchMethodException {
        try {
            String spec = methodSpecs[Integer.parseInt(name)];

            // 클래스 이름, 메서드/필드 이름, MethodType 또는 ClassRef를 추출
            String[] parts = spec.split(strings[ints[6]]);
            Class<?> ownerClass = Class.forName(parts[ints[0]]);
            String memberName = parts[ints[1]];

            MethodHandle methodHandle = null;

            int length = parts[ints[3]].length();
        
            // 메서드 또는 필드인지에 따라 처리
            if (lessOrEqual(length, ints[2])) {  // 메서드 핸들
                // The descriptor is resolved with this class's loader, so every type it names must
                // be visible to that loader.
                MethodType methodType = MethodType.fromMethodDescriptorString(parts[ints[2]], SimpleCommand.class.getClassLoader());
                
                if (equal(length, ints[2])) {  // 가상 메서드 핸들
                    methodHandle = lookup.findVirtual(ownerClass, memberName, methodType);
                } else {  // 정적 메서드 핸들
                    methodHandle = lookup.findStatic(ownerClass, memberName, methodType);
                }
            } else {
                Class<?> classRef = classes[Integer.parseInt(parts[ints[2]])];
        
                if (equal(length, ints[3])) {  // 인스턴스 필드 getter
                    methodHandle = lookup.findGetter(ownerClass, memberName, classRef);
                } else if (equal(length, ints[4])) {  // 정적 필드 getter
                    methodHandle = lookup.findStaticGetter(ownerClass, memberName, classRef);
                } else if (equal(length, ints[5])) {  // 인스턴스 필드 setter
                    methodHandle = lookup.findSetter(ownerClass, memberName, classRef);
                } else {  // 정적 필드 setter
                    methodHandle = lookup.findStaticSetter(ownerClass, memberName, classRef);
                }
            }
        
            return new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean equal(int left, int right) {
        return left == right;
    }

    private static boolean lessOrEqual(int left, int right) {
        return left <= right;
    }

    /**
     * Compares references, not equals, which is what check relies on to spot a new dispatcher
     * object.
     */
    private static boolean notSame(Object left, Object right) {
        return left != right;
    }

    private static boolean isNull(Object obj) {
        return obj == null;
    }

    public SimpleCommand() {
    }

    @Override
    public void register() {
        // Calling unRegister first stops any earlier timer, so repeated registration does not
        // leave two running.
        unRegister();
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // The task runs every second after a one-second delay on the scheduler thread but only
        // posts check to the client thread through execute, so check itself runs on the client
        // thread.
        scheduler.scheduleAtFixedRate(() -> Minecraft.getInstance().execute(this::check), 1, 1, TimeUnit.SECONDS);
    }

    @Override
    public void unRegister() {
        if (scheduler != null) {
            // shutdownNow interrupts the old thread and drops pending runs; the field keeps the
            // stopped executor until register replaces it.
            scheduler.shutdownNow();
        }
    }

    /**
     * Polled each second and does nothing without a player connection. Because of the reference
     * comparison, the commands are added once per dispatcher instance, and each new instance gets
     * them again.
     */
    private void check() {
        CommandDispatcher<ISuggestionProvider> dispatcher = getPlayerCommandDispatcher();
        if(isNull(dispatcher)) {
            return;
        }
        try {
            if(notSame(dispatcher, this.dispatcher)) {
                // The cache is updated before registration, so if registering throws, the
                // exception is swallowed below and that dispatcher is not tried again.
                this.dispatcher = dispatcher;
                registerPlatformCommand(this.dispatcher, PlatformType.CHZZK.name(), new ForgeChzzkImpl());
                registerPlatformCommand(this.dispatcher, PlatformType.SOOP.name(), new ForgeSoopImpl());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns null when there is no player or the player has no connection, because each empty
     * step short-circuits the Optional chain.
     */
    private static CommandDispatcher<ISuggestionProvider> getPlayerCommandDispatcher() {
        return Optional.ofNullable(Minecraft.getInstance().player)
                .map(player -> player.connection)
                .map(ClientPlayNetHandler::func_195515_i)
                .orElse(null);
    }

    /**
     * Builds a literal node named after the platform with four literal children taken from strings
     * 0 to 3; no executes or arguments are attached to them here.
     */
    public static <T> void registerPlatformCommand(CommandDispatcher<T> dispatcher, String platformName, IPlatform<ClientPlayerEntity, ?> platform) {
        LiteralArgumentBuilder<T> builder = LiteralArgumentBuilder.<T>literal(platformName)
                .then(LiteralArgumentBuilder.<T>literal(strings[ints[0]]))
                .then(LiteralArgumentBuilder.<T>literal(strings[ints[1]]))
                .then(LiteralArgumentBuilder.<T>literal(strings[ints[2]]))
                .then(LiteralArgumentBuilder.<T>literal(strings[ints[3]]));

        dispatcher.register(builder);
    }

    @Override
    public String MinecraftPlatform() {
        // Returns decoded slot 4, which is null if its decryption failed during class
        // initialization.
        return strings[ints[4]];
    }

    @Override
    public String MinecraftVersion() {
        // Returns decoded slot 5, which is null if its decryption failed during class
        // initialization.
        return strings[ints[5]];
   }

}
