/*
 * Hooks the client's login and logout events. On login over an IP socket it hands the remote host
 * address and the player name to sendJoin, then schedules a task that passes the joined player to
 * three platform implementations through handleJoin; logout calls disposeSession. Every outside
 * call goes through a private static wrapper that links a CallSite on first use and caches it, or
 * the linkage error, in its own Linkage cell. The static initializer fills the shared tables in a
 * fixed order: integer constants, then parts taken from the source file name, then decoded
 * strings, then methodTable and classTable, which bootstrap reads to resolve members.
 */
package net.calmeren.sjdonation.forge.client.adapter.versions.v1_18_2.listeners;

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
import net.calmeren.sjdonation.forge.client.adapter.versions.v1_18_2.platforms.ForgeChzzkImpl;
import net.calmeren.sjdonation.forge.client.adapter.versions.v1_18_2.platforms.ForgeSoopImpl;
import net.calmeren.sjdonation.forge.client.adapter.versions.v1_18_2.platforms.ForgeYoutubeImpl;

/**
 * EventManager implementation whose only effect comes from register; until it is called, neither
 * handler is attached to any bus.
 */
public class PlayerListener implements EventManager {
  @Override
  public void register() {
    // The join and quit handlers are passed as Consumers, so each bus calls them with the typed
    // login or logout event; the two buses are fetched through separate cells and may be different
    // objects.
    addJoinListener(eventBus(), this::onPlayerJoin);
    addQuitListener(eventBusForQuit(), this::onPlayerQuit);
  }

  /**
   * Does nothing, so the listeners added in register stay attached for the life of their buses.
   */
  @Override
  public void unRegister() { }

  /**
   * The event's contents are ignored; every logout triggers the same linked call through cell 0.
   */
  private void onPlayerQuit(ClientPlayerNetworkEvent.LoggedOutEvent event) {
    disposeSession();
  }

  /**
   * Runs per login: reads the connection, filters on the address type, sends the join data at
   * once, and defers platform notification to a scheduled task.
   */
  private void onPlayerJoin(ClientPlayerNetworkEvent.LoggedInEvent event) {
    Connection connection = connectionOf(event);
    // asAddress takes and returns Object, so the cast back to SocketAddress happens here rather
    // than inside the linked call.
    SocketAddress address = (SocketAddress) asAddress(remoteAddress(connection));
    // The ternary turns the instanceof test into 1 or 0 and isNonZero turns it back into a
    // boolean; a remote address that is not an InetSocketAddress skips both sendJoin and the
    // scheduled platform loop.
    if (isNonZero(address instanceof InetSocketAddress ? 1 : 0)) {
      InetSocketAddress inetSocket = (InetSocketAddress) address;
      InetAddress inetAddress = getAddress(inetSocket);
      String hostAddress = hostAddress(inetAddress);
      // The player is read from the event through playerOf, passed through the Object-to-Object
      // call asPlayer, and cast back to LocalPlayer before its name is read.
      sendJoin(hostAddress, playerName((LocalPlayer) asPlayer(playerOf(event))));

      // The task captures the event, and joinedPlayer reads the player from it again when the task
      // runs, not at login time; the delay is the primitive long 4, and the unit comes from the
      // linked call timeUnit.
      schedule(
        4L,
        timeUnit(),
        () -> {
          // Each run builds fresh platform instances, so no platform state carries over from an
          // earlier login.
          List<IPlatform<LocalPlayer, ?>> platforms =
            listOf(
              new ForgeChzzkImpl(),
              new ForgeSoopImpl(),
              new ForgeYoutubeImpl()
            );
          Iterator iterator = iteratorOf(platforms);

          // The iterator is driven by the linked hasNext and next calls; an empty list means
          // handleJoin is never called.
          while (isNonZero(hasNext(iterator) ? 1 : 0)) {
            // Unchecked cast: next returns Object, and each element is assumed to accept a
            // LocalPlayer.
            IPlatform<LocalPlayer, ?> platform = (IPlatform<LocalPlayer, ?>) next(iterator);
            handleJoin(platform, joinedPlayer(event));
          }
        });
    }
  }

  /**
   * Holds 18 member descriptor strings; bootstrap parses its name argument as a decimal index into
   * this array.
   */
  private static String[] methodTable;
  /**
   * Field types for the getter and setter kinds in bootstrap, picked by the number in a
   * descriptor's third field.
   */
  private static Class[] classTable;
  /**
   * Holds 21 entries: slots 0 and 1 are returned by MinecraftPlatform and MinecraftVersion, slot 2
   * is the separator bootstrap splits descriptors on, and slots 3 to 20 are copied into
   * methodTable.
   */
  private static String[] decodedStrings;
  /**
   * Holds 22 integers that every other initializer uses as array indexes and sizes; most of them
   * equal their own position.
   */
  private static int[] constants;
  /**
   * Exists only during class initialization: decodeStrings reads it and then sets it to null.
   */
  private static String[] parts;

  static {
    // The order matters: every later step indexes through constants, decodeStrings reads parts,
    // and buildTables reads decodedStrings, so swapping any two calls would fail with a
    // NullPointerException during class initialization.
    initConstants();
    initParts();
    decodeStrings();
    buildTables();
  }

  /**
   * Base64-decodes the input as UTF-8 text, then XORs each character with the key character at the
   * same position, wrapping around the key.
   */
  private static String xorDecode(String data, String key) {
    data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

    StringBuilder result = new StringBuilder();
    // constants[0] evaluates to 0, so decoding starts at the first key character; with a
    // three-character key, the fifth data character (index 4) uses keyChars[1].
    int index = constants[0];
    char[] keyChars = key.toCharArray();
    for (char c : data.toCharArray()) {
      result.append((char) (c ^ keyChars[index % keyChars.length]));
      index++;
    }
    return String.valueOf(result);
  }

  /**
   * Derives an AES key from the digest of the salt's UTF-8 bytes, decrypts the Base64-decoded
   * data, and reads the result as UTF-8.
   */
  private static String decryptAes(String data, String salt) {
    try {
      SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(salt.getBytes(StandardCharsets.UTF_8)), "AES");
      Cipher cipher = Cipher.getInstance("AES");
      // constants[2] is 2, the value of Cipher.DECRYPT_MODE.
      cipher.init(constants[2], key);
      return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    } catch (Exception e) {
      // Any failure, from digest lookup through padding, is printed and turned into null, so the
      // matching decodedStrings slot, and any table entry copied from it, ends up null instead of
      // stopping initialization.
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Same shape as decryptAes, but the digest is cut to constants[14], which is 8 bytes, the key
   * length DES takes.
   */
  private static String decryptDes(String data, String salt) {
    try {
      SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
        .digest(salt.getBytes(StandardCharsets.UTF_8)), constants[14]), "DES");
      Cipher cipher = Cipher.getInstance("DES");
      cipher.init(constants[2], key);
      return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Same shape as decryptAes, with the key algorithm and cipher named by strings instead of AES;
   * failures likewise give null.
   */
  private static String decryptCipher(String data, String salt) {
    try {
      SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(salt.getBytes(StandardCharsets.UTF_8)), "");
      Cipher cipher = Cipher.getInstance("");
      cipher.init(constants[2], key);
      return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * The array size is constants[21], which is 21, and the writes below cover each index 0 to 20
   * exactly once; for example, slot constants[3] (3) is decrypted from parts[constants[8]] and
   * parts[constants[12]], which are parts[6] and parts[7].
   */
  private static void decodeStrings() {
    decodedStrings = new String[constants[21]];
    decodedStrings[constants[0]] = xorDecode(parts[constants[0]], parts[constants[1]]);
    decodedStrings[constants[1]] = decryptCipher(parts[constants[2]], parts[constants[3]]);
    decodedStrings[constants[2]] = decryptCipher(parts[constants[4]], parts[constants[5]]);
    decodedStrings[constants[3]] = decryptCipher(parts[constants[8]], parts[constants[12]]);
    decodedStrings[constants[4]] = decryptCipher(parts[constants[14]], parts[constants[16]]);
    decodedStrings[constants[5]] = decryptDes(parts[constants[17]], parts[constants[10]]);
    decodedStrings[constants[8]] = decryptDes("", "");
    decodedStrings[constants[12]] = decryptAes("", "");
    decodedStrings[constants[14]] = xorDecode("", "");
    decodedStrings[constants[16]] = decryptCipher("", "");
    decodedStrings[constants[17]] = decryptDes("", "");
    decodedStrings[constants[10]] = decryptDes("", "");
    decodedStrings[constants[9]] = decryptDes("", "");
    decodedStrings[constants[15]] = decryptCipher("", "");
    decodedStrings[constants[13]] = decryptDes("", "");
    decodedStrings[constants[11]] = decryptDes("", "");
    decodedStrings[constants[7]] = decryptDes("", "");
    decodedStrings[constants[18]] = decryptDes("", "");
    decodedStrings[constants[6]] = decryptCipher("", "");
    decodedStrings[constants[19]] = xorDecode("", "");
    decodedStrings[constants[20]] = decryptDes("", "");
    // Any later read of parts would throw a NullPointerException, so this method can run only
    // once, after initParts.
    parts = null;
  }

  /**
   * The size is constants[6]: (0x4d ^ 0x44) << 1 = 9 << 1 = 18, and the 18 writes below hit each
   * index 0 to 17 once; for example, methodTable[constants[7]] is methodTable[16] and receives
   * decodedStrings[3].
   */
  private static void buildTables() {
    methodTable = new String[constants[6]];
    methodTable[constants[7]] = decodedStrings[constants[3]];
    methodTable[constants[8]] = decodedStrings[constants[4]];
    methodTable[constants[9]] = decodedStrings[constants[5]];
    methodTable[constants[10]] = decodedStrings[constants[8]];
    methodTable[constants[11]] = decodedStrings[constants[12]];
    methodTable[constants[13]] = decodedStrings[constants[14]];
    methodTable[constants[15]] = decodedStrings[constants[16]];
    methodTable[constants[5]] = decodedStrings[constants[17]];
    methodTable[constants[18]] = decodedStrings[constants[10]];
    methodTable[constants[12]] = decodedStrings[constants[9]];
    methodTable[constants[1]] = decodedStrings[constants[15]];
    methodTable[constants[2]] = decodedStrings[constants[13]];
    methodTable[constants[0]] = decodedStrings[constants[11]];
    methodTable[constants[16]] = decodedStrings[constants[7]];
    methodTable[constants[3]] = decodedStrings[constants[18]];
    methodTable[constants[17]] = decodedStrings[constants[6]];
    methodTable[constants[14]] = decodedStrings[constants[19]];
    methodTable[constants[4]] = decodedStrings[constants[20]];

    // Two slots: index 0 holds IEventBus and index 1 holds TimeUnit, which a descriptor selects
    // through its third field.
    classTable = new Class[constants[2]];
    classTable[constants[0]] = IEventBus.class;
    classTable[constants[1]] = TimeUnit.class;
  }

  /**
   * Returns slot 1, filled by decryptCipher, so it is null if that decryption failed.
   */
  public String MinecraftVersion() {
    return decodedStrings[constants[1]];
  }

  /**
   * Returns slot 0, the only entry filled by xorDecode from parts, which is not wrapped in a try
   * and so throws during initialization instead of yielding null.
   */
  public String MinecraftPlatform() {
    return decodedStrings[constants[0]];
  }

  /**
   * Shift binds tighter than XOR in these expressions; for example, constants[0] = 6 & ~6 = 0, and
   * constants[13] = ((25 << 1) ^ 53) << 1 = (50 ^ 53) << 1 = 7 << 1 = 14.
   */
  private static void initConstants() {
    constants = new int[22];
    constants[0] = "   ".length() << " ".length() & ~("   ".length() << " ".length());
    constants[1] = " ".length();
    constants[2] = " ".length() << " ".length();
    constants[3] = "   ".length();
    constants[4] = " ".length() << (" ".length() << " ".length());
    constants[5] = 0x77 ^ 0x72;
    constants[6] = (0x4d ^ 0x44) << " ".length();
    constants[7] = " ".length() << (" ".length() << (" ".length() << " ".length()));
    constants[8] = "   ".length() << " ".length();
    constants[9] = "   ".length() << (" ".length() << " ".length());
    constants[10] = 0xa8 ^ 0xa3;
    constants[11] = 0x66 ^ 0x69;
    constants[12] = 0x1f ^ 0x18;
    constants[13] = ((0x37 ^ 0x2e) << " ".length() ^ (0x18 ^ 0x2d)) << " ".length();
    constants[14] = " ".length() << "   ".length();
    constants[15] = 181 + 138 - 257 + 125 ^ (0xc0 ^ 0x9b) << " ".length();
    constants[16] = 0x45 ^ 0x4c;
    constants[17] = ((0x32 ^ 0x1d) << (" ".length() << " ".length()) ^ 156 + 108 - 214 + 135) << " ".length();
    constants[18] = 40 + 131 - 105 + 75 ^ (0x76 ^ 0x51) << (" ".length() << " ".length());
    constants[19] = 0x18 ^ 0x7b ^ (0x5a ^ 0x5d) << (" ".length() << (" ".length() << " ".length()));
    constants[20] = ((0xe8 ^ 0xc5) << (" ".length() << " ".length()) ^ 64 + 93 - 7 + 27) << (" ".length() << " ".length());
    constants[21] = 0xd1 ^ 0xc4;
  }

  private static void initParts() {
    // Stack trace element 0 is this method's own frame, so the name read is the source file name
    // recorded for this class; if that name is absent, getFileName returns null and class
    // initialization fails.
    String fileName = new Exception().getStackTrace()[constants[0]].getFileName();
    // The name is cut between two positions and the middle is split into the parts that
    // decodeStrings indexes; parts[0] through parts[17] must exist.
    parts = fileName.substring(fileName.indexOf("") + constants[1], fileName.lastIndexOf("")).split("");
  }

  // Resolves an encoded member descriptor (owner, name, descriptor or field type, access kind) into a call site.
  private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
    try {
      // A descriptor splits into owner class name, member name, a method descriptor or a
      // classTable index, and a fourth field whose length alone selects the kind of lookup.
      String[] access = methodTable[Integer.parseInt(name)].split(decodedStrings[constants[2]]);
      Class<?> owner = Class.forName(access[constants[0]]);
      String methodName = access[constants[1]];
      MethodHandle handle = null;

      // Length 0 or 1 gives a static method, 2 a virtual method, 3 a getter, 4 a static getter, 5
      // a setter, and anything longer a static setter; for example, a fourth field of four
      // characters leads to findStaticGetter with classTable[parseInt(access[2])].
      int accessType = access[constants[3]].length();
      if (lessOrEqual(accessType, constants[2])) {
        // The descriptor is resolved with this class's loader, so game and Forge types named in it
        // load from the same loader that loaded PlayerListener.
        MethodType methodType = MethodType.fromMethodDescriptorString(access[constants[2]], PlayerListener.class.getClassLoader());
        if (equal(accessType, constants[2])) {
          handle = caller.findVirtual(owner, methodName, methodType);
        } else {
          handle = caller.findStatic(owner, methodName, methodType);
        }
      } else {
        Class<?> fieldType = classTable[Integer.parseInt(access[constants[2]])];
        if (equal(accessType, constants[3])) {
          handle = caller.findGetter(owner, methodName, fieldType);
        } else if (equal(accessType, constants[4])) {
          handle = caller.findStaticGetter(owner, methodName, fieldType);
        } else if (equal(accessType, constants[5])) {
          handle = caller.findSetter(owner, methodName, fieldType);
        } else {
          handle = caller.findStaticSetter(owner, methodName, fieldType);
        }
      }
      // ConstantCallSite fixes the target once, so each cell caches a handle that can never be
      // relinked.
      return new ConstantCallSite(handle);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  private static boolean isNonZero(int value) {
    return value != 0;
  }

  private static boolean equal(int a, int b) {
    return a == b;
  }

  private static boolean lessOrEqual(int a, int b) {
    return a <= b;
  }

  /**
   * Caches the one-time result of linking for each wrapper: either the linked value or the
   * LinkageError from the first attempt.
   */
  private static final class Linkage {
    /**
     * Holds 23 cells, indexes 0 to 22, one per wrapper; two wrappers sharing a cell would call
     * each other's target with the wrong type.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(23);
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * compareAndSet only fills an empty cell, so when two threads link at once the first write
     * wins and both return the same stored Linkage.
     */
    static Linkage keep(int cell, Object value, LinkageError error) {
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    /**
     * A cached error is thrown again on every call, so a failed link fails the same way each time
     * without another lookup.
     */
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * args are the lookup, the name and the expected MethodType, in the order bootstrap takes
     * them.
     */
    static Object site(MethodHandle bootstrap, Object... args) {
      try {
        Object result = bootstrap.invokeWithArguments(args);
        if (!(result instanceof CallSite)) {
          throw new ClassCastException();
        }
        // Checking the target type against args[2] here turns a mismatch into an error cached in
        // the cell, instead of a failure at every invokeExact.
        if (!((CallSite) result).getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }
        return result;
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    /**
     * Requires a bootstrap that takes at least two parameters, the first being a Lookup, then runs
     * it with args and converts the result to the class in args[2].
     */
    static Object constant(MethodHandle bootstrap, Object... args) {
      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        // Passing the result through identity for args[2] checks it against that class; a mismatch
        // becomes a ClassCastException and is then wrapped in BootstrapMethodError.
        return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    /**
     * A LinkageError cause is reused as is; otherwise the exception type picks the error, and the
     * later if-tests override the IncompatibleClassChangeError default, so a NoSuchMethodException
     * becomes a NoSuchMethodError.
     */
    static LinkageError failure(ReflectiveOperationException e) {
      if (e.getCause() instanceof LinkageError) {
        return (LinkageError) e.getCause();
      }
      LinkageError error = new IncompatibleClassChangeError(e.getMessage());
      if (e instanceof IllegalAccessException) {
        error = new IllegalAccessError(e.getMessage());
      }
      if (e instanceof NoSuchMethodException) {
        error = new NoSuchMethodError(e.getMessage());
      }
      if (e instanceof NoSuchFieldException) {
        error = new NoSuchFieldError(e.getMessage());
      }
      // The new error's cause is the original cause if there is one, and otherwise the exception
      // itself.
      error.initCause(e.getCause() == null ? e : e.getCause());
      return error;
    }

    /**
     * The cast to T is erased and checks nothing, so checked throwables leave undeclared; the
     * RuntimeException return type lets callers write throw pass(t) so the compiler sees the
     * branch end.
     */
    static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
      throw (T) t;
    }
  }

  /**
   * Typical wrapper: cell 0 is checked first, linked through bootstrapHandle on a miss, and the
   * stored CallSite's target is then called with exact types.
   */
  private static void disposeSession() {
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage.keep(
          0,
          Linkage.site(
            bootstrapHandle(),
            MethodHandles.lookup(),
            "",
            voidType()),
          null
        );
      } catch (LinkageError error) {
        // A linkage failure is stored in the cell, so get rethrows it now and on every later
        // logout.
        linked = Linkage.keep(0, null, error);
      }
    }
    // The target must have type ()void, which matches voidType; invokeExact fails on any other
    // type.
    try {
      ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable t) {
      // Whatever the target throws, checked or not, is rethrown unchanged through pass.
      throw Linkage.pass(t);
    }
  }

  /**
   * Cell 1 holds a handle to a static method of this class with bootstrapType's signature; every
   * other wrapper reuses it when linking, so a failure here is cached and then repeated by each of
   * them.
   */
  private static MethodHandle bootstrapHandle() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = Linkage.keep(
          1,
          MethodHandles.lookup().findStatic(
            PlayerListener.class,
            "",
            bootstrapType()),
          null
        );
      } catch (ReflectiveOperationException e) {
        // A reflective lookup failure becomes the matching LinkageError through failure before it
        // is cached.
        linked = Linkage.keep(1, null, Linkage.failure(e));
      } catch (LinkageError error) {
        linked = Linkage.keep(1, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  /**
   * Matches bootstrap's parameters (Lookup, String, MethodType) and its CallSite return type.
   */
  private static MethodType bootstrapType() {
    Class<?>[] params = {
      MethodHandles.Lookup.class, String.class, MethodType.class
    };
    return MethodType.methodType(CallSite.class, params);
  }

  private static MethodType voidType() {
    Class<?>[] params = {
    };
    return MethodType.methodType(void.class, params);
  }

  /**
   * Cell 2: because the call type is Object to Object, invokeExact needs no cast on its result.
   */
  private static Object asAddress(Object address) {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked = Linkage.keep(
          2,
          Linkage.site(
            bootstrapHandle(),
            MethodHandles.lookup(),
            "",
            objectFromObjectType()),
          null
        );
      } catch (LinkageError error) {
        linked = Linkage.keep(2, null, error);
      }
    }
    try {
      return ((CallSite) linked.get()).getTarget().invokeExact(address);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodType objectFromObjectType() {
    Class<?>[] params = {
      Object.class
    };
    return MethodType.methodType(Object.class, params);
  }

  /**
   * Cell 3: links a call from Connection to SocketAddress.
   */
  private static SocketAddress remoteAddress(Connection connection) {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(
          3,
          Linkage.site(
            bootstrapHandle(),
            MethodHandles.lookup(),
            "",
            socketAddressType()),
          null
        );
      } catch (LinkageError error) {
        linked = Linkage.keep(3, null, error);
      }
    }
    try {
      // The cast to SocketAddress is part of the exact call type; without it the call site would
      // expect an Object return and throw WrongMethodTypeException.
      return (SocketAddress) ((CallSite) linked.get()).getTarget().invokeExact(connection);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodType socketAddressType() {
    Class<?>[] params = {
      Connection.class
    };
    return MethodType.methodType(SocketAddress.class, params);
  }

  /**
   * Cell 4: links a call from the login event to its Connection.
   */
  private static Connection connectionOf(ClientPlayerNetworkEvent.LoggedInEvent event) {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        linked = Linkage.keep(
          4,
          Linkage.site(
            bootstrapHandle(),
            MethodHandles.lookup(),
            "",
            connectionType()),
          null
        );
      } catch (LinkageError error) {
        linked = Linkage.keep(4, null, error);
      }
    }
    try {
      return (Connection) ((CallSite) linked.get()).getTarget().invokeExact(event);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodType connectionType() {
    Class<?>[] params = {
      ClientPlayerNetworkEvent.LoggedInEvent.class
    };
    return MethodType.methodType(Connection.class, params);
  }

  /**
   * Cell 5: takes two Strings and returns nothing, so it is called as a statement with no cast.
   */
  private static void sendJoin(String hostAddress, String playerName) {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try {
        linked = Linkage.keep(
          5,
          Linkage.site(
            bootstrapHandle(),
            MethodHandles.lookup(),
            "",
            stringsToVoidType()),
          null
        );
      } catch (LinkageError error) {
        linked = Linkage.keep(5, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(hostAddress, playerName);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodType stringsToVoidType() {
    Class<?>[] params = {
      String.class, String.class
    };
    return MethodType.methodType(void.class, params);
  }

  /**
   * Cell 6: links a call from InetAddress to String.
   */
  private static String hostAddress(InetAddress address) {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = Linkage.keep(
          6,
          Linkage.site(
            bootstrapHandle(),
            MethodHandles.lookup(),
            "",
            stringFromInetAddressType()),
          null
        );
      } catch (LinkageError error) {
        linked = Linkage.keep(6, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(address);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodType stringFromInetAddressType() {
    Class<?>[] params = {
      InetAddress.class
    };
    return MethodType.methodType(String.class, params);
  }

  /**
   * Cell 7: links a call from InetSocketAddress to InetAddress.
   */
  private static InetAddress getAddress(InetSocketAddress inetSocket) {
    Linkage linked = Linkage.cells.get(7);
    if (linked == null) {
      try {
        linked = Linkage.keep(
          7,
          Linkage.site(
            bootstrapHandle(),
            MethodHandles.lookup(),
            "",
            inetAddressFromInetSocketType()),
          null
        );
      } catch (LinkageError error) {
        linked = Linkage.keep(7, null, error);
      }
    }
    try {
      return (InetAddress) ((CallSite) linked.get()).getTarget().invokeExact(inetSocket);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodType inetAddressFromInetSocketType() {
    Class<?>[] params = {
      InetSocketAddress.class
    };
    return MethodType.methodType(InetAddress.class, params);
  }

  /**
   * Cell 8: links a call from LocalPlayer to String.
   */
  private static String playerName(LocalPlayer player) {
    Linkage linked = Linkage.cells.get(8);
    if (linked == null) {
      try {
        linked = Linkage.keep(
          8,
          Linkage.site(
            bootstrapHandle(),
            MethodHandles.lookup(),
            "",
            stringFromLocalPlayerType()),
          null
        );
      } catch (LinkageError error) {
        linked = Linkage.keep(8, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodType stringFromLocalPlayerType() {
    Class<?>[] params = {
      LocalPlayer.class
    };
    return MethodType.methodType(String.class, params);
  }

  /**
   * Cell 9: uses the same Object-to-Object type as asAddress but its own cell, so the two can link
   * to different targets.
   */
  private static Object asPlayer(Object localPlayer) {
    Linkage linked = Linkage.cells.get(9);
    if (linked == null) {
      try {
        linked = Linkage.keep(
          9,
          Linkage.site(
            bootstrapHandle(),
            MethodHandles.lookup(),
            "",
            objectFromObjectType()),
          null
        );
      } catch (LinkageError error) {
        linked = Linkage.keep(9, null, error);
      }
    }
    try {
      return ((CallSite) linked.get()).getTarget().invokeExact(localPlayer);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  /**
   * Cell 10: links a call from the login event to LocalPlayer; joinedPlayer has the same type in
   * cell 18.
   */
  private static LocalPlayer playerOf(ClientPlayerNetworkEvent.LoggedInEvent event) {
    Linkage linked = Linkage.cells.get(10);
    if (linked == null) {
      try {
        linked = Linkage.keep(
          10,
          Linkage.site(
            bootstrapHandle(),
            MethodHandles.lookup(),
            "",
            localPlayerFromLoggedInType()),
          null
        );
      } catch (LinkageError error) {
        linked = Linkage.keep(10, null, error);
      }
    }
    try {
      return (LocalPlayer) ((CallSite) linked.get()).getTarget().invokeExact(event);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodType localPlayerFromLoggedInType() {
    Class<?>[] params = {
      ClientPlayerNetworkEvent.LoggedInEvent.class
    };
    return MethodType.methodType(LocalPlayer.class, params);
  }

  /**
   * Cell 11: takes a delay, a unit and a task and returns a ScheduledFuture, which onPlayerJoin
   * ignores.
   */
  private static ScheduledFuture schedule(long delay, TimeUnit unit, Runnable task) {
    Linkage linked = Linkage.cells.get(11);
    if (linked == null) {
      try {
        linked = Linkage.keep(
          11,
          Linkage.site(
            bootstrapHandle(),
            MethodHandles.lookup(),
            "",
            scheduleType()),
          null
        );
      } catch (LinkageError error) {
        linked = Linkage.keep(11, null, error);
      }
    }
    try {
      // The delay must be a primitive long for the exact type to match, which is why the caller
      // passes 4L.
      return (ScheduledFuture) ((CallSite) linked.get()).getTarget().invokeExact(delay, unit, task);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodType scheduleType() {
    Class<?>[] params = {
      long.class, TimeUnit.class, Runnable.class
    };
    return MethodType.methodType(ScheduledFuture.class, params);
  }

  /**
   * Cell 12: takes no arguments and returns the TimeUnit used for the join delay.
   */
  private static TimeUnit timeUnit() {
    Linkage linked = Linkage.cells.get(12);
    if (linked == null) {
      try {
        linked = Linkage.keep(
          12,
          Linkage.site(
            bootstrapHandle(),
            MethodHandles.lookup(),
            "",
            timeUnitType()),
          null
        );
      } catch (LinkageError error) {
        linked = Linkage.keep(12, null, error);
      }
    }
    try {
      return (TimeUnit) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodType timeUnitType() {
    Class<?>[] params = {
    };
    return MethodType.methodType(TimeUnit.class, params);
  }

  /**
   * Cell 13: takes its three arguments as Object, so the platform instances' own types do not
   * affect the call type.
   */
  private static List listOf(Object chzzk, Object soop, Object youtube) {
    Linkage linked = Linkage.cells.get(13);
    if (linked == null) {
      try {
        linked = Linkage.keep(
          13,
          Linkage.site(
            bootstrapHandle(),
            MethodHandles.lookup(),
            "",
            listOfType()),
          null
        );
      } catch (LinkageError error) {
        linked = Linkage.keep(13, null, error);
      }
    }
    try {
      return (List) ((CallSite) linked.get()).getTarget().invokeExact(chzzk, soop, youtube);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodType listOfType() {
    Class<?>[] params = {
      Object.class, Object.class, Object.class
    };
    return MethodType.methodType(List.class, params);
  }

  /**
   * Cell 14: links a call from List to Iterator.
   */
  private static Iterator iteratorOf(List platforms) {
    Linkage linked = Linkage.cells.get(14);
    if (linked == null) {
      try {
        linked = Linkage.keep(
          14,
          Linkage.site(
            bootstrapHandle(),
            MethodHandles.lookup(),
            "",
            iteratorFromListType()),
          null
        );
      } catch (LinkageError error) {
        linked = Linkage.keep(14, null, error);
      }
    }
    try {
      return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(platforms);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodType iteratorFromListType() {
    Class<?>[] params = {
      List.class
    };
    return MethodType.methodType(Iterator.class, params);
  }

  /**
   * Cell 15: the cast to primitive boolean sets the exact return type; casting to Boolean would
   * not match.
   */
  private static boolean hasNext(Iterator iterator) {
    Linkage linked = Linkage.cells.get(15);
    if (linked == null) {
      try {
        linked = Linkage.keep(
          15,
          Linkage.site(
            bootstrapHandle(),
            MethodHandles.lookup(),
            "",
            booleanFromIteratorType()),
          null
        );
      } catch (LinkageError error) {
        linked = Linkage.keep(15, null, error);
      }
    }
    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodType booleanFromIteratorType() {
    Class<?>[] params = {
      Iterator.class
    };
    return MethodType.methodType(boolean.class, params);
  }

  /**
   * Cell 16: returns Object, and the caller casts the result.
   */
  private static Object next(Iterator iterator) {
    Linkage linked = Linkage.cells.get(16);
    if (linked == null) {
      try {
        linked = Linkage.keep(
          16,
          Linkage.site(
            bootstrapHandle(),
            MethodHandles.lookup(),
            "",
            objectFromIteratorType()),
          null
        );
      } catch (LinkageError error) {
        linked = Linkage.keep(16, null, error);
      }
    }
    try {
      return ((CallSite) linked.get()).getTarget().invokeExact(iterator);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodType objectFromIteratorType() {
    Class<?>[] params = {
      Iterator.class
    };
    return MethodType.methodType(Object.class, params);
  }

  /**
   * Cell 17: declares raw IPlatform and Object, so any platform and player pass the exact-type
   * check.
   */
  private static void handleJoin(IPlatform platform, Object player) {
    Linkage linked = Linkage.cells.get(17);
    if (linked == null) {
      try {
        linked = Linkage.keep(
          17,
          Linkage.site(
            bootstrapHandle(),
            MethodHandles.lookup(),
            "",
            voidFromPlatformType()),
          null
        );
      } catch (LinkageError error) {
        linked = Linkage.keep(17, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(platform, player);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodType voidFromPlatformType() {
    Class<?>[] params = {
      IPlatform.class, Object.class
    };
    return MethodType.methodType(void.class, params);
  }

  /**
   * Cell 18: same type as playerOf but a separate cell, and it is called later from the scheduled
   * task.
   */
  private static LocalPlayer joinedPlayer(ClientPlayerNetworkEvent.LoggedInEvent event) {
    Linkage linked = Linkage.cells.get(18);
    if (linked == null) {
      try {
        linked = Linkage.keep(
          18,
          Linkage.site(
            bootstrapHandle(),
            MethodHandles.lookup(),
            "",
            localPlayerFromLoggedInType()),
          null
        );
      } catch (LinkageError error) {
        linked = Linkage.keep(18, null, error);
      }
    }
    try {
      return (LocalPlayer) ((CallSite) linked.get()).getTarget().invokeExact(event);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  /**
   * Cell 19: attaches the login Consumer to the given bus.
   */
  private static void addJoinListener(IEventBus clientBus, Consumer<ClientPlayerNetworkEvent.LoggedInEvent> listener) {
    Linkage linked = Linkage.cells.get(19);
    if (linked == null) {
      try {
        linked = Linkage.keep(
          19,
          Linkage.site(
            bootstrapHandle(),
            MethodHandles.lookup(),
            "",
            voidFromBusListenerType()),
          null
        );
      } catch (LinkageError error) {
        linked = Linkage.keep(19, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(clientBus, listener);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  /**
   * Consumer is raw here, so the login and logout registrations share this one call type.
   */
  private static MethodType voidFromBusListenerType() {
    Class<?>[] params = {
      IEventBus.class, Consumer.class
    };
    return MethodType.methodType(void.class, params);
  }

  /**
   * Cell 20: takes no arguments and returns the bus used for login registration.
   */
  private static IEventBus eventBus() {
    Linkage linked = Linkage.cells.get(20);
    if (linked == null) {
      try {
        linked = Linkage.keep(
          20,
          Linkage.site(
            bootstrapHandle(),
            MethodHandles.lookup(),
            "",
            eventBusType()),
          null
        );
      } catch (LinkageError error) {
        linked = Linkage.keep(20, null, error);
      }
    }
    try {
      return (IEventBus) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodType eventBusType() {
    Class<?>[] params = {
    };
    return MethodType.methodType(IEventBus.class, params);
  }

  /**
   * Cell 21: same call type as addJoinListener but linked separately, for the logout Consumer.
   */
  private static void addQuitListener(IEventBus clientBus, Consumer<ClientPlayerNetworkEvent.LoggedOutEvent> listener) {
    Linkage linked = Linkage.cells.get(21);
    if (linked == null) {
      try {
        linked = Linkage.keep(
          21,
          Linkage.site(
            bootstrapHandle(),
            MethodHandles.lookup(),
            "",
            voidFromBusListenerType()),
          null
        );
      } catch (LinkageError error) {
        linked = Linkage.keep(21, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(clientBus, listener);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  /**
   * Cell 22: linked separately from eventBus, so the logout bus comes from its own descriptor.
   */
  private static IEventBus eventBusForQuit() {
    Linkage linked = Linkage.cells.get(22);
    if (linked == null) {
      try {
        linked = Linkage.keep(
          22,
          Linkage.site(
            bootstrapHandle(),
            MethodHandles.lookup(),
            "",
            eventBusType()),
          null
        );
      } catch (LinkageError error) {
        linked = Linkage.keep(22, null, error);
      }
    }
    try {
      return (IEventBus) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }
}
