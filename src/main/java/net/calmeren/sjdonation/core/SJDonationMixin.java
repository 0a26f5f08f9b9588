/*
 * Acts as a Mixin config plugin that builds its mixin list at run time from a platform name and a
 * version string, both obtained through dynamically linked calls. A static initializer fills an
 * int table, reads encoded parts from the source-file name recorded for this class, and turns them
 * into a string table using an XOR routine and three cipher routines. Part of that string table
 * becomes per-call-site member specs. Every external call goes through a private siteN helper that
 * links once through bootstrap, caches the CallSite or its LinkageError in Linkage.cells, then
 * calls the target with invokeExact. getMixins uses these helpers to log the platform and version,
 * pick one of six version branches and at most one mixin name, then print and return the list.
 */
package net.calmeren.sjdonation.core;

import java.io.PrintStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Holds only static state, so one set of tables serves every instance. The static block must run
 * in the order shown: initEncoded, initStrings and initBootstrapSpecs all index through constants,
 * initStrings reads encodedParts, and initBootstrapSpecs copies entries out of strings.
 */
public class SJDonationMixin implements IMixinConfigPlugin {
   /**
    * Thirteen member specs (constants[22] is 13), indexed by the call-site number that bootstrap
    * parses. Each entry is split by strings[15] into owner class, member name, a descriptor or
    * field-type number, and a kind marker whose length picks the lookup.
    */
   private static String[] bootstrapSpecs;
   /**
    * Filled by initConstants; most code indexes arrays through it rather than through literals.
    * Entries 0 to 6 evaluate to 0 to 6, entry 7 to -1, entries 8 to 13 to the six version switch
    * labels, entries 14 and 15 to the two platform comparison values, and entries 16 to 38 to 7 to
    * 29.
    */
   private static int[] constants;
   /**
    * Holds 29 texts (constants[38]) produced by initStrings. Slots 0 to 6 feed platform detection
    * and the log format, 7 to 13 are the candidate mixin names, 14 is the refmap name, 15 is the
    * spec separator, and 16 to 28 are the raw specs.
    */
   private static String[] strings;
   /**
    * Pieces cut from this class's source-file name. initStrings consumes them as encoded value and
    * key pairs, then sets the field to null at its end, so no later code can read them.
    */
   private static String[] encodedParts;
   /**
    * Field types for getter and setter specs, selected by the number in a spec's third part: 0
    * gives String and 1 gives PrintStream.
    */
   private static Class[] fieldTypes;

   static {
      // Runs first because every later step takes its indexes and array sizes from constants;
      // moved down, those steps would read a null array.
      initConstants();
      // Must come before initStrings, which reads the parts and then clears them.
      initEncoded();
      initStrings();
      // Runs last because its specs are copies of strings entries; bootstrap reads them only when
      // a siteN helper first links.
      initBootstrapSpecs();
   }

   @Override
   public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
      // constants[1] evaluates to 1, so this returns true for every target and mixin pair.
      return constants[1] != 0;
   }

   /**
    * Mixin calls this for extra mixin class names. The list starts empty, and by the branches
    * below it ends with at most one name, chosen by both the version branch and which of two
    * platform values matched.
    */
   @Override
   public List<String> getMixins() {
      List<String> list = new ArrayList<>();
      // The int this linked call returns is ignored.
      site0(strings[constants[0]]);
      String detected;
      // Detection tries two probes in order. If the first, given strings[1], returns true, the
      // platform text is strings[2]; otherwise a true result from the second probe, given
      // strings[3], chooses strings[4]; if both fail, the no-argument site3 supplies the text.
      // isNonZero(b ? 1 : 0) is simply b.
      if (isNonZero(site1(strings[constants[1]]) ? 1 : 0)) {
         detected = strings[constants[2]];
      } else if (isNonZero(site2(strings[constants[3]]) ? 1 : 0)) {
         detected = strings[constants[4]];
      } else {
         detected = site3();
      }

      // Another call whose int result is dropped, made after detection and before the version
      // lookup.
      site4(strings[constants[5]]);
      String platform = detected;
      // The version string is derived from the chosen platform text, so it depends on which
      // detection branch was taken.
      String version = site5(platform);
      PrintStream stream = site6();
      String format = strings[constants[6]];
      // Length constants[2] is 2: slot 0 takes the platform and slot 1 the version, the two values
      // passed to the formatter together with strings[6].
      Object[] formatArgs = new Object[constants[2]];
      formatArgs[constants[0]] = platform;
      formatArgs[constants[1]] = version;
      // The formatted line is written before any branch work, so it appears even when no mixin is
      // chosen.
      site7(stream, site8(format, formatArgs));
      // branch starts at -1 (constants[7]) and stays -1 when the version value matches no case;
      // the second switch then adds nothing.
      int branch = constants[7];
      // The six labels equal constants[8] to constants[13] exactly, for example constants[8] =
      // 1205752618 + 799055438 - 607212248 + 49227689 = 1446823497. Inside a matched case the
      // label is wrapped as an Integer and compared with a second value derived from version. Only
      // a true result assigns branch 0 to 5.
      switch(site9(version)) {
      case 1446823497:
         // First label: a true comparison sets branch to constants[0], which is 0.
         if (isNonZero(site10(site11(constants[8]), site12(site13(version))) ? 1 : 0)) {
            branch = constants[0];
         }
         break;
      case 1446825416:
         // constants[9] is (126482854 + 53383522 - 11664352 + 12651153) << 3 = 180853177 << 3 =
         // 1446825416, the label above; a match sets branch 1.
         if (isNonZero(site14(site15(constants[9]), site16(site17(version))) ? 1 : 0)) {
            branch = constants[1];
         }
         break;
      case 1446847518:
         // constants[10] sums to 723423759 and is shifted left once to 1446847518, the label
         // above; a match sets branch 2.
         if (isNonZero(site18(site19(constants[10]), site20(site21(version))) ? 1 : 0)) {
            branch = constants[2];
         }
         break;
      case 1446847523:
         // constants[11] sums to 620665695 + 813200978 - 208753648 + 221734498 = 1446847523; a
         // match sets branch 3.
         if (isNonZero(site22(site23(constants[11]), site24(site25(version))) ? 1 : 0)) {
            branch = constants[3];
         }
         break;
      case 1446848479:
         // constants[12] sums to 983611803 + 116673834 - 88779447 + 435342289 = 1446848479; a
         // match sets branch 4.
         if (isNonZero(site26(site27(constants[12]), site28(site29(version))) ? 1 : 0)) {
            branch = constants[4];
         }
         break;
      case 1446848482:
         // constants[13] sums to 723424241 and is shifted left once to 1446848482; a match sets
         // branch 5.
         if (isNonZero(site30(site31(constants[13]), site32(site33(version))) ? 1 : 0)) {
            branch = constants[5];
         }
         break;
      default:
         break;
      }

      // Picks at most one mixin name. Each case compares constants[14] (-1282179931) and then
      // constants[15] (97618791) against a value derived from the platform text. The break after
      // any add keeps a second name out.
      switch(branch) {
      case 0:
         // Branch 0: a match on the first platform value adds nothing; only the second value adds
         // strings[7] (constants[16] is 7).
         if (isNonZero(site34(site35(constants[14]), site36(site37(platform))) ? 1 : 0)) {
            break;
         }

         if (isNonZero(site38(site39(constants[15]), site40(site41(platform))) ? 1 : 0)) {
            site42(list, strings[constants[16]]);
         }
         break;
      case 1:
         // Branch 1 follows branch 0, but the second platform value adds strings[8] (constants[17]
         // is 8).
         if (isNonZero(site43(site44(constants[14]), site45(site46(platform))) ? 1 : 0)) {
            break;
         }

         if (isNonZero(site47(site48(constants[15]), site49(site50(platform))) ? 1 : 0)) {
            site51(list, strings[constants[17]]);
         }
         break;
      case 2:
         // Branch 2 has a name for each platform value: strings[9] for the first and strings[10]
         // for the second. The early break skips the second test once the first has matched.
         if (isNonZero(site52(site53(constants[14]), site54(site55(platform))) ? 1 : 0)) {
            site56(list, strings[constants[18]]);
            break;
         }

         if (isNonZero(site57(site58(constants[15]), site59(site60(platform))) ? 1 : 0)) {
            site61(list, strings[constants[19]]);
         }
         break;
      case 3:
         // Branch 3 adds strings[11] (constants[20] is 11) only for the first platform value; when
         // the second value matches, the list stays empty.
         if (isNonZero(site62(site63(constants[14]), site64(site65(platform))) ? 1 : 0)) {
            site66(list, strings[constants[20]]);
            break;
         }

         if (isNonZero(site67(site68(constants[15]), site69(site70(platform))) ? 1 : 0)) {
         }
         break;
      case 4:
         // Branch 4 adds strings[12] only for the first platform value; constants[21] is 3 << 2 =
         // 12.
         if (isNonZero(site71(site72(constants[14]), site73(site74(platform))) ? 1 : 0)) {
            site75(list, strings[constants[21]]);
            break;
         }

         if (isNonZero(site76(site77(constants[15]), site78(site79(platform))) ? 1 : 0)) {
         }
         break;
      case 5:
         // Branch 5 adds strings[13] only for the first platform value; constants[22] is 0x28 ^
         // 0x25 = 13.
         if (isNonZero(site80(site81(constants[14]), site82(site83(platform))) ? 1 : 0)) {
            site84(list, strings[constants[22]]);
            break;
         }

         if (isNonZero(site85(site86(constants[15]), site87(site88(platform))) ? 1 : 0)) {
         }
         break;
      default:
         break;
      }

      // Turns the list into an array, then into text, and writes it to a second stream, logging
      // the final choice even when the list is empty.
      site89(site90(), "" + site91(site92(list)));
      // The same list object is returned to Mixin, so the caller receives exactly what was logged.
      return list;
   }

   @Override
   public String getRefMapperConfig() {
      // constants[23] works out to (12 ^ 11) << 1 = 7 << 1 = 14, so the refmap name is
      // strings[14].
      return strings[constants[23]];
   }

   /**
    * Empty: no setup is done when Mixin loads the package.
    */
   @Override
   public void onLoad(String mixinPackage) {
   }

   /**
    * The target classes are not touched before or after a mixin applies.
    */
   @Override
   public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
   }

   @Override
   public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
   }

   /**
    * Target sets from this and other configs are ignored.
    */
   @Override
   public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
   }

   // Base64-decodes the value and XORs it with the repeating key.
   private static String decodeXor(String text, String keyText) {
      // The input must be Base64 text that decodes to UTF-8. The XOR then runs over chars, not
      // bytes.
      text = new String(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder result = new StringBuilder();
      char[] key = keyText.toCharArray();
      // keyIndex starts at constants[0], which is 0, and grows with i, so it always equals i. The
      // modulo wraps the key: with a 3-char key the fifth char (index 4) uses key[1].
      int keyIndex = constants[0];
      char[] value = text.toCharArray();
      int len = value.length;

      for(int i = constants[0]; lessThan(i, len); i++) {
         char c = value[i];
         // For example, 'a' (0x61) XOR 'b' (0x62) gives 0x03, and XOR with the same key char again
         // restores 'a'.
         result.append((char)(c ^ key[keyIndex % key.length]));
         keyIndex++;
      }

      return String.valueOf(result);
   }

   private static String decryptDes(String encrypted, String key) {
      try {
         // Arrays.copyOf truncates or pads the digest of the UTF-8 key text to constants[17],
         // which is 8 bytes, the DES key length.
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[17]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         // Mode constants[2] is 2, the value of Cipher.DECRYPT_MODE.
         cipher.init(constants[2], keySpec);
         // The Base64 input is deciphered, and the resulting bytes are read as UTF-8.
         return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         // Any failure here (algorithm lookup, key, padding or Base64) is printed and returns
         // null. The matching strings slot is then null, and class initialization does not stop.
         e.printStackTrace();
         return null;
      }
   }

   private static String decryptAes(String encrypted, String key) {
      try {
         // Unlike decryptDes, the whole digest becomes the AES key. Its length must be one AES
         // accepts (16, 24 or 32 bytes), or init fails and null is returned.
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
         Cipher cipher = Cipher.getInstance("AES");
         // Decrypt mode again (constants[2] is 2); failures follow the same print-and-return-null
         // path.
         cipher.init(constants[2], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   private static String decryptDefault(String encrypted, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         // Decrypt mode 2 with the untruncated digest as key; the result handling matches the
         // other two cipher routines.
         cipher.init(constants[2], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Fills 39 slots from literal arithmetic and string lengths only, so the values are the same on
    * every run.
    */
   private static void initConstants() {
      constants = new int[39];
      // (0x2e ^ 0x67) and (0x4b ^ 2) are both 0x49, and x & ~x is 0, so slot 0 holds 0.
      constants[0] = (0x2e ^ 0x67) & ~(0x4b ^ 2);
      constants[1] = " ".length();
      constants[2] = " ".length() << " ".length();
      constants[3] = "   ".length();
      constants[4] = " ".length() << (" ".length() << " ".length());
      // Addition binds before the shift, and the shift before XOR: 165 ^ (5 << 5) = 165 ^ 160 = 5.
      constants[5] = 156 + 36 - 93 + 66 ^ (0x7f ^ 0x7a) << (0xc ^ 9);
      constants[6] = "   ".length() << " ".length();
      // -1 serves as the "no version branch" value in getMixins.
      constants[7] = -" ".length();
      // Folds to 1446823497, the first version switch label in getMixins; slots 9 to 13 likewise
      // equal the other five labels.
      constants[8] = 1205752618 + 799055438 - 607212248 + 49227689;
      constants[9] = 126482854 + 53383522 - 11664352 + 12651153 << "   ".length();
      // The whole sum is shifted because + binds tighter than <<: 660489529 + 467435023 -
      // 809989155 + 405488362 = 723423759, and << 1 gives 1446847518.
      constants[10] = 372498302 + 489389011 - 833996461 + 632598677 + (320217808 + 100504538 - 296684927 + 343397604) - (490979349 + 532514381 - 533215935 + 319711360) + (45447091 + 33010462 - -106812175 + 17474453 << " ".length()) << " ".length();
      constants[11] = 425708857 + 388800288 - 537696721 + 343853271 + (340904531 + 187654720 - 228570634 + 106611872 << " ".length()) - (1009031 + 6859750 - -2895450 + 2282872 << (" ".length() << (" ".length() << " ".length()))) + (73556725 + 76901683 - 150345834 + 110754675 << " ".length());
      constants[12] = 298222364 + 154854022 - -361271463 + 169263954 + (29388770 + 47018353 - 73132732 + 55062526 << " ".length()) - (14193848 + 36184985 - 20273152 + 58673766) + (188572378 + 371137711 - 335259633 + 210891833);
      // The inner groups give 257613632, 424701458, 339470480 and 380579631; their signed sum
      // 723424241, shifted left once, is 1446848482.
      constants[13] = (287761 + 1343521 - -311559 + 2082372 << ("   ".length() << " ".length())) + (16889778 + 169776640 - -7264920 + 18419391 << " ".length()) - (9805440 + 2745525 - 8990398 + 17656338 << (" ".length() << (" ".length() << " ".length()))) + (321183517 + 115006923 - 204622260 + 149011451) << " ".length();
      // -(1668006665 - 530958602 + 145131868) = -1282179931, the first platform comparison value.
      constants[14] = -(528679122 + 1139327543 - 530958602 + 145131868);
      // Folds to 97618791, the second platform comparison value.
      constants[15] = 40974859 + 2653767 - 628756 + 54618921;
      // From here each slot i holds i - 9: 0xa2 ^ 0xa5 = 7 for slot 16, up to 0xa2 ^ 0xbf = 29 for
      // slot 38.
      constants[16] = 0xa2 ^ 0xa5;
      constants[17] = " ".length() << "   ".length();
      constants[18] = 0x89 ^ 0x80;
      // 96 + 67 - 134 + 100 = 129, and (0x9d ^ 0xbc) << 2 = 33 << 2 = 132. Then 129 ^ 132 = 5, and
      // 5 << 1 = 10.
      constants[19] = (96 + 67 - 134 + 100 ^ (0x9d ^ 0xbc) << (" ".length() << " ".length())) << " ".length();
      constants[20] = 90 + 60 - 28 + 55 ^ (0x1d ^ 0x40) << " ".length();
      constants[21] = "   ".length() << (" ".length() << " ".length());
      constants[22] = 0x28 ^ 0x25;
      constants[23] = ("   ".length() << (" ".length() << " ".length()) ^ (0xac ^ 0xa7)) << " ".length();
      constants[24] = 0xf ^ 0;
      constants[25] = " ".length() << (" ".length() << (" ".length() << " ".length()));
      constants[26] = 0xfc ^ 0xbd ^ (0x59 ^ 0x5c) << (" ".length() << (" ".length() << " ".length()));
      constants[27] = (0x7d ^ 0x58 ^ (0xbe ^ 0xb5) << (" ".length() << " ".length())) << " ".length();
      constants[28] = (0x94 ^ 0xb7) << " ".length() ^ (0x20 ^ 0x75);
      constants[29] = (0x2c ^ 0x29) << (" ".length() << " ".length());
      constants[30] = 0x55 ^ 0x40;
      constants[31] = (0x2d ^ 0x26) << " ".length();
      constants[32] = (0x64 ^ 0x75) << (" ".length() << " ".length()) ^ (0x20 ^ 0x73);
      constants[33] = "   ".length() << "   ".length();
      constants[34] = 0x37 ^ 0x2e;
      constants[35] = ((0x86 ^ 0x9d) << " ".length() ^ (4 ^ 0x3f)) << " ".length();
      constants[36] = 8 ^ 0x4d ^ (0x7f ^ 0x50) << " ".length();
      constants[37] = (0xc7 ^ 0xc0) << (" ".length() << " ".length());
      constants[38] = 0xa2 ^ 0xbf;
   }

   /**
    * lessOrEqual and intEquals are used by bootstrap to classify specs; lessThan drives the
    * decodeXor loop.
    */
   private static boolean lessOrEqual(int a, int b) {
      return a <= b;
   }

   /**
    * getMixins passes a boolean here as 1 or 0, so this only restores the boolean.
    */
   private static boolean isNonZero(int value) {
      return value != 0;
   }

   private static boolean intEquals(int a, int b) {
      return a == b;
   }

   private static boolean lessThan(int a, int b) {
      return a < b;
   }

   private static void initEncoded() {
      // A new exception's stack trace starts at the frame that created it. Index constants[0] = 0
      // is therefore initEncoded's own frame, and getFileName returns the source-file name stored
      // for this class.
      StackTraceElement[] stackTrace = new Exception().getStackTrace();
      String fileName = stackTrace[constants[0]].getFileName();
      // The slice between two markers is split into parts. initStrings reads 16 of them (indices 0
      // to 15), so fewer parts, or a null file name, would fail class initialization here or
      // there.
      encodedParts = fileName.substring(fileName.indexOf("") + constants[1], fileName.lastIndexOf("")).split("");
   }

   private static void initStrings() {
      // Length constants[38] is 29. Entries go to constants[k], so slots 0 to 6 and 7 to 28 are
      // all filled.
      strings = new String[constants[38]];
      // Each call pairs an encoded value with the next part as its key: parts 0 and 1 for slot 0,
      // parts 2 and 3 for slot 1, and so on.
      strings[constants[0]] = decryptDefault(encodedParts[constants[0]], encodedParts[constants[1]]);
      strings[constants[1]] = decodeXor(encodedParts[constants[2]], encodedParts[constants[3]]);
      strings[constants[2]] = decryptDes(encodedParts[constants[4]], encodedParts[constants[5]]);
      // Slot 3 uses parts 6 and 7 (constants[16] is 7), so the part indexes stay consecutive
      // across the jump in constants.
      strings[constants[3]] = decryptDes(encodedParts[constants[6]], encodedParts[constants[16]]);
      strings[constants[4]] = decryptDes(encodedParts[constants[17]], encodedParts[constants[18]]);
      strings[constants[5]] = decodeXor(encodedParts[constants[19]], encodedParts[constants[20]]);
      strings[constants[6]] = decodeXor(encodedParts[constants[21]], encodedParts[constants[22]]);
      // Slot 7, the first candidate mixin name, uses parts 14 and 15. Slots from 8 on take
      // arguments written into this method rather than parts.
      strings[constants[16]] = decryptDefault(encodedParts[constants[23]], encodedParts[constants[24]]);
      strings[constants[17]] = decryptDefault("", "");
      strings[constants[18]] = decryptDes("", "");
      strings[constants[19]] = decryptDes("", "");
      strings[constants[20]] = decodeXor("", "");
      strings[constants[21]] = decryptDes("", "");
      strings[constants[22]] = decryptDes("", "");
      strings[constants[23]] = decryptDes("", "");
      strings[constants[24]] = decryptAes("", "");
      strings[constants[25]] = decodeXor("", "");
      strings[constants[26]] = decryptDefault("", "");
      strings[constants[27]] = decryptDefault("", "");
      strings[constants[28]] = decryptDes("", "");
      strings[constants[29]] = decryptDefault("", "");
      strings[constants[30]] = decryptDes("", "");
      strings[constants[31]] = decryptDes("", "");
      strings[constants[32]] = decryptDes("", "");
      strings[constants[33]] = decryptDes("", "");
      strings[constants[34]] = decryptDefault("", "");
      strings[constants[35]] = decryptAes("", "");
      strings[constants[36]] = decryptDes("", "");
      strings[constants[37]] = decryptDefault("", "");
      // Drops the class's reference to the parts. The static block runs this method exactly once,
      // before anything else could need them.
      encodedParts = null;
   }

   // Bootstrap for the call sites: resolves a method or field handle from an encoded spec.
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type)
         throws IllegalAccessException, NoSuchMethodException {
      try {
         // The call-site name is parsed as an index into bootstrapSpecs (0 to 12), and that spec
         // is split on strings[15].
         String[] parts = bootstrapSpecs[Integer.parseInt(name)].split(strings[constants[24]]);
         // Class.forName(String) loads the owner through this class's loader and initializes it.
         Class<?> owner = Class.forName(parts[constants[0]]);
         String memberName = parts[constants[1]];
         MethodHandle handle = null;
         // Only the length of the fourth part matters. Up to 2 means a method (exactly 2 virtual,
         // 0 or 1 static); 3 means getter, 4 static getter, 5 setter, and anything longer static
         // setter.
         int kind = parts[constants[3]].length();
         if (lessOrEqual(kind, constants[2])) {
            // The descriptor is resolved with this class's loader, so every type it names must be
            // visible from there.
            MethodType methodType = MethodType.fromMethodDescriptorString(parts[constants[2]],
                  SJDonationMixin.class.getClassLoader());
            if (intEquals(kind, constants[2])) {
               handle = lookup.findVirtual(owner, memberName, methodType);
            } else {
               handle = lookup.findStatic(owner, memberName, methodType);
            }
         } else {
            // For fields the third part is a number into fieldTypes; for example "1" selects
            // PrintStream.
            Class fieldType = fieldTypes[Integer.parseInt(parts[constants[2]])];
            if (intEquals(kind, constants[3])) {
               handle = lookup.findGetter(owner, memberName, fieldType);
            } else if (intEquals(kind, constants[4])) {
               handle = lookup.findStaticGetter(owner, memberName, fieldType);
            } else if (intEquals(kind, constants[5])) {
               handle = lookup.findSetter(owner, memberName, fieldType);
            } else {
               handle = lookup.findStaticSetter(owner, memberName, fieldType);
            }
         }
         // ConstantCallSite fixes the target. Linkage.site then checks that its type equals the
         // one the calling siteN helper requested.
         return new ConstantCallSite(handle);
      } catch (Exception e) {
         // On any exception the trace is printed and null returned. Linkage.site turns that null
         // into a ClassCastException wrapped in BootstrapMethodError, which the calling helper
         // caches for good.
         e.printStackTrace();
         return null;
      }
   }

   private static void initBootstrapSpecs() {
      // Sets 13 slots (constants[22]) in mixed order, all of 0 to 12. For example, slot 1 takes
      // strings[16], slot 8 strings[17] and slot 0 strings[18].
      bootstrapSpecs = new String[constants[22]];
      bootstrapSpecs[constants[1]] = strings[constants[25]];
      bootstrapSpecs[constants[17]] = strings[constants[26]];
      bootstrapSpecs[constants[0]] = strings[constants[27]];
      bootstrapSpecs[constants[18]] = strings[constants[28]];
      bootstrapSpecs[constants[2]] = strings[constants[29]];
      bootstrapSpecs[constants[5]] = strings[constants[30]];
      bootstrapSpecs[constants[3]] = strings[constants[31]];
      bootstrapSpecs[constants[16]] = strings[constants[32]];
      bootstrapSpecs[constants[4]] = strings[constants[33]];
      bootstrapSpecs[constants[19]] = strings[constants[34]];
      bootstrapSpecs[constants[20]] = strings[constants[35]];
      bootstrapSpecs[constants[21]] = strings[constants[36]];
      bootstrapSpecs[constants[6]] = strings[constants[37]];
      // Only two field types exist, so a field spec's type number must be 0 or 1.
      fieldTypes = new Class[constants[2]];
      fieldTypes[constants[0]] = String.class;
      fieldTypes[constants[1]] = PrintStream.class;
   }

   /**
    * Pattern shared by every siteN helper. Read cell 0; if it is empty, run bootstrap through
    * handle0 with a new lookup of this class and type1 (String to int), and store the CallSite or
    * the LinkageError. Then call invokeExact, which needs the argument and return types to match
    * type1 exactly.
    */
   private static int site0(String text) {
      Linkage linked = (Linkage)Linkage.cells.get(0);
      if (linked == null) {
         try {
            // keep uses compare-and-set, so if two threads link at once, both continue with the
            // one Linkage stored first.
            linked = Linkage.keep(0, Linkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            // A linkage failure is stored too, so every later call rethrows the same error from
            // get without retrying.
            linked = Linkage.keep(0, null, error);
         }
      }

      try {
         return (int)((CallSite)linked.get()).getTarget().invokeExact(text);
      } catch (Throwable thrown) {
         // pass rethrows the original throwable unchanged, checked or not; the throw keyword is
         // there only for the compiler, since pass never returns.
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 1 caches the handle to bootstrap, looked up as a static of this class with type0. A
    * reflective failure is mapped to a LinkageError by Linkage.failure and cached like any other.
    */
   private static MethodHandle handle0() {
      Linkage linked = (Linkage)Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(SJDonationMixin.class, "", type0()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }

      // get rethrows a cached failure, so once this lookup has failed, every helper's linking step
      // fails the same way.
      return (MethodHandle)linked.get();
   }

   private static MethodType type0() {
      // Matches bootstrap's parameters (Lookup, name, MethodType) and its CallSite return type.
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType type1() {
      // String to primitive int, shared by site0, site4, site9 and every helper that reduces
      // version or platform text to an int.
      Class[] parameters = new Class[]{String.class};
      return MethodType.methodType(Integer.TYPE, parameters);
   }

   /**
    * Cell 2, String to boolean: the first platform probe in getMixins, called with strings[1].
    */
   private static boolean site1(String text) {
      Linkage linked = (Linkage)Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(handle0(), MethodHandles.lookup(), "", type2()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * String to primitive boolean, used by the two probes site1 and site2.
    */
   private static MethodType type2() {
      Class[] parameters = new Class[]{String.class};
      return MethodType.methodType(Boolean.TYPE, parameters);
   }

   /**
    * Cell 3: the second probe, reached only when site1 returned false, called with strings[3].
    */
   private static boolean site2(String text) {
      Linkage linked = (Linkage)Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(handle0(), MethodHandles.lookup(), "", type2()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 4, no arguments, returns a String: supplies the platform text when both probes fail.
    */
   private static String site3() {
      Linkage linked = (Linkage)Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(handle0(), MethodHandles.lookup(), "", type3()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * No parameters, String result.
    */
   private static MethodType type3() {
      Class[] parameters = new Class[0];
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Cell 5: same String-to-int shape as site0, called with strings[5] after detection; the result
    * is ignored.
    */
   private static int site4(String text) {
      Linkage linked = (Linkage)Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }

      try {
         return (int)((CallSite)linked.get()).getTarget().invokeExact(text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 6: maps the platform text to the version string used by the log line and the version
    * switch.
    */
   private static String site5(String text) {
      Linkage linked = (Linkage)Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(handle0(), MethodHandles.lookup(), "", type4()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * String to String.
    */
   private static MethodType type4() {
      Class[] parameters = new Class[]{String.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Cell 7: a no-argument call that yields the PrintStream the detection line is written to.
    */
   private static PrintStream site6() {
      Linkage linked = (Linkage)Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(handle0(), MethodHandles.lookup(), "", type5()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }

      try {
         return (PrintStream)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * No parameters, PrintStream result; also used by site90.
    */
   private static MethodType type5() {
      Class[] parameters = new Class[0];
      return MethodType.methodType(PrintStream.class, parameters);
   }

   /**
    * Cell 8: a void call taking the stream and the formatted message. With a void type,
    * invokeExact is used as a plain statement, with no cast.
    */
   private static void site7(PrintStream stream, String message) {
      Linkage linked = (Linkage)Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.site(handle0(), MethodHandles.lookup(), "", type6()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(stream, message);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (PrintStream, String) with a void result; also used by site89.
    */
   private static MethodType type6() {
      Class[] parameters = new Class[]{PrintStream.class, String.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * Cell 9: takes the format text and the two-element argument array and returns the formatted
    * String.
    */
   private static String site8(String format, Object[] args) {
      Linkage linked = (Linkage)Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.site(handle0(), MethodHandles.lookup(), "", type7()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(format, args);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Object[] is passed as one array argument, not spread as varargs, because invokeExact keeps
    * the exact type.
    */
   private static MethodType type7() {
      Class[] parameters = new Class[]{String.class, Object[].class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Cell 10: turns the version string into the int the first switch in getMixins dispatches on.
    */
   private static int site9(String text) {
      Linkage linked = (Linkage)Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.keep(10, Linkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
         }
      }

      try {
         return (int)((CallSite)linked.get()).getTarget().invokeExact(text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 11: compares the Integer from site11 with the one from site12 for the first version
    * case; true sets branch 0.
    */
   private static boolean site10(Integer boxed, Object other) {
      Linkage linked = (Linkage)Linkage.cells.get(11);
      if (linked == null) {
         try {
            linked = Linkage.keep(11, Linkage.site(handle0(), MethodHandles.lookup(), "", type8()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(11, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(boxed, other);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Integer and Object in, primitive boolean out: the shape of all eighteen comparison helpers.
    */
   private static MethodType type8() {
      Class[] parameters = new Class[]{Integer.class, Object.class};
      return MethodType.methodType(Boolean.TYPE, parameters);
   }

   /**
    * Cell 12: turns constants[8] into the Integer for the first version comparison.
    */
   private static Integer site11(int number) {
      Linkage linked = (Linkage)Linkage.cells.get(12);
      if (linked == null) {
         try {
            linked = Linkage.keep(12, Linkage.site(handle0(), MethodHandles.lookup(), "", type9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(12, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(number);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Primitive int to Integer, shared by every helper that supplies a comparison operand.
    */
   private static MethodType type9() {
      Class[] parameters = new Class[]{Integer.TYPE};
      return MethodType.methodType(Integer.class, parameters);
   }

   /**
    * Cell 13: wraps site13's int as the second operand of the first version comparison.
    */
   private static Integer site12(int number) {
      Linkage linked = (Linkage)Linkage.cells.get(13);
      if (linked == null) {
         try {
            linked = Linkage.keep(13, Linkage.site(handle0(), MethodHandles.lookup(), "", type9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(13, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(number);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 14: derives an int from the version string for the first case's check.
    */
   private static int site13(String text) {
      Linkage linked = (Linkage)Linkage.cells.get(14);
      if (linked == null) {
         try {
            linked = Linkage.keep(14, Linkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(14, null, error);
         }
      }

      try {
         return (int)((CallSite)linked.get()).getTarget().invokeExact(text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 15: version comparison for the second case; true sets branch 1.
    */
   private static boolean site14(Integer boxed, Object other) {
      Linkage linked = (Linkage)Linkage.cells.get(15);
      if (linked == null) {
         try {
            linked = Linkage.keep(15, Linkage.site(handle0(), MethodHandles.lookup(), "", type8()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(15, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(boxed, other);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 16: turns constants[9] into the Integer for the second version comparison.
    */
   private static Integer site15(int number) {
      Linkage linked = (Linkage)Linkage.cells.get(16);
      if (linked == null) {
         try {
            linked = Linkage.keep(16, Linkage.site(handle0(), MethodHandles.lookup(), "", type9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(16, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(number);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 17: wraps site17's int as the second operand of the second version comparison.
    */
   private static Integer site16(int number) {
      Linkage linked = (Linkage)Linkage.cells.get(17);
      if (linked == null) {
         try {
            linked = Linkage.keep(17, Linkage.site(handle0(), MethodHandles.lookup(), "", type9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(17, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(number);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 18: derives an int from the version string for the second case.
    */
   private static int site17(String text) {
      Linkage linked = (Linkage)Linkage.cells.get(18);
      if (linked == null) {
         try {
            linked = Linkage.keep(18, Linkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(18, null, error);
         }
      }

      try {
         return (int)((CallSite)linked.get()).getTarget().invokeExact(text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 19: version comparison for the third case; true sets branch 2.
    */
   private static boolean site18(Integer boxed, Object other) {
      Linkage linked = (Linkage)Linkage.cells.get(19);
      if (linked == null) {
         try {
            linked = Linkage.keep(19, Linkage.site(handle0(), MethodHandles.lookup(), "", type8()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(19, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(boxed, other);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 20: turns constants[10] into the Integer for the third version comparison.
    */
   private static Integer site19(int number) {
      Linkage linked = (Linkage)Linkage.cells.get(20);
      if (linked == null) {
         try {
            linked = Linkage.keep(20, Linkage.site(handle0(), MethodHandles.lookup(), "", type9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(20, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(number);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 21: wraps site21's int for the third version comparison.
    */
   private static Integer site20(int number) {
      Linkage linked = (Linkage)Linkage.cells.get(21);
      if (linked == null) {
         try {
            linked = Linkage.keep(21, Linkage.site(handle0(), MethodHandles.lookup(), "", type9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(21, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(number);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 22: derives an int from the version string for the third case.
    */
   private static int site21(String text) {
      Linkage linked = (Linkage)Linkage.cells.get(22);
      if (linked == null) {
         try {
            linked = Linkage.keep(22, Linkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(22, null, error);
         }
      }

      try {
         return (int)((CallSite)linked.get()).getTarget().invokeExact(text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 23: version comparison for the fourth case; true sets branch 3.
    */
   private static boolean site22(Integer boxed, Object other) {
      Linkage linked = (Linkage)Linkage.cells.get(23);
      if (linked == null) {
         try {
            linked = Linkage.keep(23, Linkage.site(handle0(), MethodHandles.lookup(), "", type8()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(23, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(boxed, other);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 24: turns constants[11] into the Integer for the fourth version comparison.
    */
   private static Integer site23(int number) {
      Linkage linked = (Linkage)Linkage.cells.get(24);
      if (linked == null) {
         try {
            linked = Linkage.keep(24, Linkage.site(handle0(), MethodHandles.lookup(), "", type9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(24, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(number);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 25: wraps site25's int for the fourth version comparison.
    */
   private static Integer site24(int number) {
      Linkage linked = (Linkage)Linkage.cells.get(25);
      if (linked == null) {
         try {
            linked = Linkage.keep(25, Linkage.site(handle0(), MethodHandles.lookup(), "", type9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(25, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(number);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 26: derives an int from the version string for the fourth case.
    */
   private static int site25(String text) {
      Linkage linked = (Linkage)Linkage.cells.get(26);
      if (linked == null) {
         try {
            linked = Linkage.keep(26, Linkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(26, null, error);
         }
      }

      try {
         return (int)((CallSite)linked.get()).getTarget().invokeExact(text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 27: version comparison for the fifth case; true sets branch 4.
    */
   private static boolean site26(Integer boxed, Object other) {
      Linkage linked = (Linkage)Linkage.cells.get(27);
      if (linked == null) {
         try {
            linked = Linkage.keep(27, Linkage.site(handle0(), MethodHandles.lookup(), "", type8()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(27, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(boxed, other);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 28: turns constants[12] into the Integer for the fifth version comparison.
    */
   private static Integer site27(int number) {
      Linkage linked = (Linkage)Linkage.cells.get(28);
      if (linked == null) {
         try {
            linked = Linkage.keep(28, Linkage.site(handle0(), MethodHandles.lookup(), "", type9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(28, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(number);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 29: wraps site29's int for the fifth version comparison.
    */
   private static Integer site28(int number) {
      Linkage linked = (Linkage)Linkage.cells.get(29);
      if (linked == null) {
         try {
            linked = Linkage.keep(29, Linkage.site(handle0(), MethodHandles.lookup(), "", type9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(29, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(number);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 30: derives an int from the version string for the fifth case.
    */
   private static int site29(String text) {
      Linkage linked = (Linkage)Linkage.cells.get(30);
      if (linked == null) {
         try {
            linked = Linkage.keep(30, Linkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(30, null, error);
         }
      }

      try {
         return (int)((CallSite)linked.get()).getTarget().invokeExact(text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 31: version comparison for the sixth case; true sets branch 5.
    */
   private static boolean site30(Integer boxed, Object other) {
      Linkage linked = (Linkage)Linkage.cells.get(31);
      if (linked == null) {
         try {
            linked = Linkage.keep(31, Linkage.site(handle0(), MethodHandles.lookup(), "", type8()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(31, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(boxed, other);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 32: turns constants[13] into the Integer for the sixth version comparison.
    */
   private static Integer site31(int number) {
      Linkage linked = (Linkage)Linkage.cells.get(32);
      if (linked == null) {
         try {
            linked = Linkage.keep(32, Linkage.site(handle0(), MethodHandles.lookup(), "", type9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(32, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(number);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 33: wraps site33's int for the sixth version comparison.
    */
   private static Integer site32(int number) {
      Linkage linked = (Linkage)Linkage.cells.get(33);
      if (linked == null) {
         try {
            linked = Linkage.keep(33, Linkage.site(handle0(), MethodHandles.lookup(), "", type9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(33, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(number);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 34: derives an int from the version string for the sixth case.
    */
   private static int site33(String text) {
      Linkage linked = (Linkage)Linkage.cells.get(34);
      if (linked == null) {
         try {
            linked = Linkage.keep(34, Linkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(34, null, error);
         }
      }

      try {
         return (int)((CallSite)linked.get()).getTarget().invokeExact(text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 35: branch 0's test against the first platform value; true ends the branch with nothing
    * added.
    */
   private static boolean site34(Integer boxed, Object other) {
      Linkage linked = (Linkage)Linkage.cells.get(35);
      if (linked == null) {
         try {
            linked = Linkage.keep(35, Linkage.site(handle0(), MethodHandles.lookup(), "", type8()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(35, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(boxed, other);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 36: turns constants[14] into an Integer for branch 0.
    */
   private static Integer site35(int number) {
      Linkage linked = (Linkage)Linkage.cells.get(36);
      if (linked == null) {
         try {
            linked = Linkage.keep(36, Linkage.site(handle0(), MethodHandles.lookup(), "", type9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(36, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(number);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 37: wraps the int site37 derives from the platform text.
    */
   private static Integer site36(int number) {
      Linkage linked = (Linkage)Linkage.cells.get(37);
      if (linked == null) {
         try {
            linked = Linkage.keep(37, Linkage.site(handle0(), MethodHandles.lookup(), "", type9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(37, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(number);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 38: derives an int from the platform text for branch 0's first test.
    */
   private static int site37(String text) {
      Linkage linked = (Linkage)Linkage.cells.get(38);
      if (linked == null) {
         try {
            linked = Linkage.keep(38, Linkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(38, null, error);
         }
      }

      try {
         return (int)((CallSite)linked.get()).getTarget().invokeExact(text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 39: branch 0's test against the second platform value; true leads to site42.
    */
   private static boolean site38(Integer boxed, Object other) {
      Linkage linked = (Linkage)Linkage.cells.get(39);
      if (linked == null) {
         try {
            linked = Linkage.keep(39, Linkage.site(handle0(), MethodHandles.lookup(), "", type8()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(39, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(boxed, other);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 40: turns constants[15] into an Integer for branch 0.
    */
   private static Integer site39(int number) {
      Linkage linked = (Linkage)Linkage.cells.get(40);
      if (linked == null) {
         try {
            linked = Linkage.keep(40, Linkage.site(handle0(), MethodHandles.lookup(), "", type9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(40, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(number);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 41: wraps site41's int from the platform text.
    */
   private static Integer site40(int number) {
      Linkage linked = (Linkage)Linkage.cells.get(41);
      if (linked == null) {
         try {
            linked = Linkage.keep(41, Linkage.site(handle0(), MethodHandles.lookup(), "", type9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(41, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(number);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 42: derives an int from the platform text for branch 0's second test.
    */
   private static int site41(String text) {
      Linkage linked = (Linkage)Linkage.cells.get(42);
      if (linked == null) {
         try {
            linked = Linkage.keep(42, Linkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(42, null, error);
         }
      }

      try {
         return (int)((CallSite)linked.get()).getTarget().invokeExact(text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 43, (List, Object) to boolean: adds strings[7] to the result list in branch 0; getMixins
    * ignores the boolean.
    */
   private static boolean site42(List list, Object element) {
      Linkage linked = (Linkage)Linkage.cells.get(43);
      if (linked == null) {
         try {
            linked = Linkage.keep(43, Linkage.site(handle0(), MethodHandles.lookup(), "", type10()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(43, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(list, element);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * List and Object in, boolean out: the shape of the seven list-add helpers.
    */
   private static MethodType type10() {
      Class[] parameters = new Class[]{List.class, Object.class};
      return MethodType.methodType(Boolean.TYPE, parameters);
   }

   /**
    * Cell 44: branch 1's test against the first platform value; true adds nothing.
    */
   private static boolean site43(Integer boxed, Object other) {
      Linkage linked = (Linkage)Linkage.cells.get(44);
      if (linked == null) {
         try {
            linked = Linkage.keep(44, Linkage.site(handle0(), MethodHandles.lookup(), "", type8()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(44, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(boxed, other);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 45: turns constants[14] into an Integer for branch 1.
    */
   private static Integer site44(int number) {
      Linkage linked = (Linkage)Linkage.cells.get(45);
      if (linked == null) {
         try {
            linked = Linkage.keep(45, Linkage.site(handle0(), MethodHandles.lookup(), "", type9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(45, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(number);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 46: wraps site46's int from the platform text.
    */
   private static Integer site45(int number) {
      Linkage linked = (Linkage)Linkage.cells.get(46);
      if (linked == null) {
         try {
            linked = Linkage.keep(46, Linkage.site(handle0(), MethodHandles.lookup(), "", type9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(46, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(number);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 47: derives an int from the platform text for branch 1's first test.
    */
   private static int site46(String text) {
      Linkage linked = (Linkage)Linkage.cells.get(47);
      if (linked == null) {
         try {
            linked = Linkage.keep(47, Linkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(47, null, error);
         }
      }

      try {
         return (int)((CallSite)linked.get()).getTarget().invokeExact(text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 48: branch 1's test against the second platform value; true leads to site51.
    */
   private static boolean site47(Integer boxed, Object other) {
      Linkage linked = (Linkage)Linkage.cells.get(48);
      if (linked == null) {
         try {
            linked = Linkage.keep(48, Linkage.site(handle0(), MethodHandles.lookup(), "", type8()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(48, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(boxed, other);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 49: turns constants[15] into an Integer for branch 1.
    */
   private static Integer site48(int number) {
      Linkage linked = (Linkage)Linkage.cells.get(49);
      if (linked == null) {
         try {
            linked = Linkage.keep(49, Linkage.site(handle0(), MethodHandles.lookup(), "", type9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(49, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(number);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 50: wraps site50's int from the platform text.
    */
   private static Integer site49(int number) {
      Linkage linked = (Linkage)Linkage.cells.get(50);
      if (linked == null) {
         try {
            linked = Linkage.keep(50, Linkage.site(handle0(), MethodHandles.lookup(), "", type9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(50, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(number);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 51: derives an int from the platform text for branch 1's second test.
    */
   private static int site50(String text) {
      Linkage linked = (Linkage)Linkage.cells.get(51);
      if (linked == null) {
         try {
            linked = Linkage.keep(51, Linkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(51, null, error);
         }
      }

      try {
         return (int)((CallSite)linked.get()).getTarget().invokeExact(text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 52: adds strings[8] in branch 1.
    */
   private static boolean site51(List list, Object element) {
      Linkage linked = (Linkage)Linkage.cells.get(52);
      if (linked == null) {
         try {
            linked = Linkage.keep(52, Linkage.site(handle0(), MethodHandles.lookup(), "", type10()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(52, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(list, element);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 53: branch 2's test against the first platform value; true leads to site56.
    */
   private static boolean site52(Integer boxed, Object other) {
      Linkage linked = (Linkage)Linkage.cells.get(53);
      if (linked == null) {
         try {
            linked = Linkage.keep(53, Linkage.site(handle0(), MethodHandles.lookup(), "", type8()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(53, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(boxed, other);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 54: turns constants[14] into an Integer for branch 2.
    */
   private static Integer site53(int number) {
      Linkage linked = (Linkage)Linkage.cells.get(54);
      if (linked == null) {
         try {
            linked = Linkage.keep(54, Linkage.site(handle0(), MethodHandles.lookup(), "", type9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(54, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(number);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 55: wraps site55's int from the platform text.
    */
   private static Integer site54(int number) {
      Linkage linked = (Linkage)Linkage.cells.get(55);
      if (linked == null) {
         try {
            linked = Linkage.keep(55, Linkage.site(handle0(), MethodHandles.lookup(), "", type9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(55, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(number);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 56: derives an int from the platform text for branch 2's first test.
    */
   private static int site55(String text) {
      Linkage linked = (Linkage)Linkage.cells.get(56);
      if (linked == null) {
         try {
            linked = Linkage.keep(56, Linkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(56, null, error);
         }
      }

      try {
         return (int)((CallSite)linked.get()).getTarget().invokeExact(text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 57: adds strings[9] in branch 2.
    */
   private static boolean site56(List list, Object element) {
      Linkage linked = (Linkage)Linkage.cells.get(57);
      if (linked == null) {
         try {
            linked = Linkage.keep(57, Linkage.site(handle0(), MethodHandles.lookup(), "", type10()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(57, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(list, element);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 58: branch 2's test against the second platform value; true leads to site61.
    */
   private static boolean site57(Integer boxed, Object other) {
      Linkage linked = (Linkage)Linkage.cells.get(58);
      if (linked == null) {
         try {
            linked = Linkage.keep(58, Linkage.site(handle0(), MethodHandles.lookup(), "", type8()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(58, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(boxed, other);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 59: turns constants[15] into an Integer for branch 2.
    */
   private static Integer site58(int number) {
      Linkage linked = (Linkage)Linkage.cells.get(59);
      if (linked == null) {
         try {
            linked = Linkage.keep(59, Linkage.site(handle0(), MethodHandles.lookup(), "", type9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(59, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(number);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 60: wraps site60's int from the platform text.
    */
   private static Integer site59(int number) {
      Linkage linked = (Linkage)Linkage.cells.get(60);
      if (linked == null) {
         try {
            linked = Linkage.keep(60, Linkage.site(handle0(), MethodHandles.lookup(), "", type9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(60, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(number);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 61: derives an int from the platform text for branch 2's second test.
    */
   private static int site60(String text) {
      Linkage linked = (Linkage)Linkage.cells.get(61);
      if (linked == null) {
         try {
            linked = Linkage.keep(61, Linkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(61, null, error);
         }
      }

      try {
         return (int)((CallSite)linked.get()).getTarget().invokeExact(text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 62: adds strings[10] in branch 2.
    */
   private static boolean site61(List list, Object element) {
      Linkage linked = (Linkage)Linkage.cells.get(62);
      if (linked == null) {
         try {
            linked = Linkage.keep(62, Linkage.site(handle0(), MethodHandles.lookup(), "", type10()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(62, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(list, element);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 63: branch 3's test against the first platform value; true leads to site66.
    */
   private static boolean site62(Integer boxed, Object other) {
      Linkage linked = (Linkage)Linkage.cells.get(63);
      if (linked == null) {
         try {
            linked = Linkage.keep(63, Linkage.site(handle0(), MethodHandles.lookup(), "", type8()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(63, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(boxed, other);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 64: turns constants[14] into an Integer for branch 3.
    */
   private static Integer site63(int number) {
      Linkage linked = (Linkage)Linkage.cells.get(64);
      if (linked == null) {
         try {
            linked = Linkage.keep(64, Linkage.site(handle0(), MethodHandles.lookup(), "", type9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(64, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(number);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 65: wraps site65's int from the platform text.
    */
   private static Integer site64(int number) {
      Linkage linked = (Linkage)Linkage.cells.get(65);
      if (linked == null) {
         try {
            linked = Linkage.keep(65, Linkage.site(handle0(), MethodHandles.lookup(), "", type9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(65, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(number);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 66: derives an int from the platform text for branch 3's first test.
    */
   private static int site65(String text) {
      Linkage linked = (Linkage)Linkage.cells.get(66);
      if (linked == null) {
         try {
            linked = Linkage.keep(66, Linkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(66, null, error);
         }
      }

      try {
         return (int)((CallSite)linked.get()).getTarget().invokeExact(text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 67: adds strings[11] in branch 3.
    */
   private static boolean site66(List list, Object element) {
      Linkage linked = (Linkage)Linkage.cells.get(67);
      if (linked == null) {
         try {
            linked = Linkage.keep(67, Linkage.site(handle0(), MethodHandles.lookup(), "", type10()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(67, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(list, element);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 68: branch 3's second-value test, whose result adds nothing.
    */
   private static boolean site67(Integer boxed, Object other) {
      Linkage linked = (Linkage)Linkage.cells.get(68);
      if (linked == null) {
         try {
            linked = Linkage.keep(68, Linkage.site(handle0(), MethodHandles.lookup(), "", type8()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(68, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(boxed, other);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 69: turns constants[15] into an Integer for branch 3.
    */
   private static Integer site68(int number) {
      Linkage linked = (Linkage)Linkage.cells.get(69);
      if (linked == null) {
         try {
            linked = Linkage.keep(69, Linkage.site(handle0(), MethodHandles.lookup(), "", type9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(69, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(number);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 70: wraps site70's int from the platform text.
    */
   private static Integer site69(int number) {
      Linkage linked = (Linkage)Linkage.cells.get(70);
      if (linked == null) {
         try {
            linked = Linkage.keep(70, Linkage.site(handle0(), MethodHandles.lookup(), "", type9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(70, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(number);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 71: derives an int from the platform text for branch 3's second test.
    */
   private static int site70(String text) {
      Linkage linked = (Linkage)Linkage.cells.get(71);
      if (linked == null) {
         try {
            linked = Linkage.keep(71, Linkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(71, null, error);
         }
      }

      try {
         return (int)((CallSite)linked.get()).getTarget().invokeExact(text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 72: branch 4's test against the first platform value; true leads to site75.
    */
   private static boolean site71(Integer boxed, Object other) {
      Linkage linked = (Linkage)Linkage.cells.get(72);
      if (linked == null) {
         try {
            linked = Linkage.keep(72, Linkage.site(handle0(), MethodHandles.lookup(), "", type8()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(72, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(boxed, other);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 73: turns constants[14] into an Integer for branch 4.
    */
   private static Integer site72(int number) {
      Linkage linked = (Linkage)Linkage.cells.get(73);
      if (linked == null) {
         try {
            linked = Linkage.keep(73, Linkage.site(handle0(), MethodHandles.lookup(), "", type9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(73, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(number);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 74: wraps site74's int from the platform text.
    */
   private static Integer site73(int number) {
      Linkage linked = (Linkage)Linkage.cells.get(74);
      if (linked == null) {
         try {
            linked = Linkage.keep(74, Linkage.site(handle0(), MethodHandles.lookup(), "", type9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(74, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(number);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 75: derives an int from the platform text for branch 4's first test.
    */
   private static int site74(String text) {
      Linkage linked = (Linkage)Linkage.cells.get(75);
      if (linked == null) {
         try {
            linked = Linkage.keep(75, Linkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(75, null, error);
         }
      }

      try {
         return (int)((CallSite)linked.get()).getTarget().invokeExact(text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 76: adds strings[12] in branch 4.
    */
   private static boolean site75(List list, Object element) {
      Linkage linked = (Linkage)Linkage.cells.get(76);
      if (linked == null) {
         try {
            linked = Linkage.keep(76, Linkage.site(handle0(), MethodHandles.lookup(), "", type10()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(76, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(list, element);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 77: branch 4's second-value test, whose result adds nothing.
    */
   private static boolean site76(Integer boxed, Object other) {
      Linkage linked = (Linkage)Linkage.cells.get(77);
      if (linked == null) {
         try {
            linked = Linkage.keep(77, Linkage.site(handle0(), MethodHandles.lookup(), "", type8()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(77, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(boxed, other);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 78: turns constants[15] into an Integer for branch 4.
    */
   private static Integer site77(int number) {
      Linkage linked = (Linkage)Linkage.cells.get(78);
      if (linked == null) {
         try {
            linked = Linkage.keep(78, Linkage.site(handle0(), MethodHandles.lookup(), "", type9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(78, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(number);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 79: wraps site79's int from the platform text.
    */
   private static Integer site78(int number) {
      Linkage linked = (Linkage)Linkage.cells.get(79);
      if (linked == null) {
         try {
            linked = Linkage.keep(79, Linkage.site(handle0(), MethodHandles.lookup(), "", type9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(79, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(number);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 80: derives an int from the platform text for branch 4's second test.
    */
   private static int site79(String text) {
      Linkage linked = (Linkage)Linkage.cells.get(80);
      if (linked == null) {
         try {
            linked = Linkage.keep(80, Linkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(80, null, error);
         }
      }

      try {
         return (int)((CallSite)linked.get()).getTarget().invokeExact(text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 81: branch 5's test against the first platform value; true leads to site84.
    */
   private static boolean site80(Integer boxed, Object other) {
      Linkage linked = (Linkage)Linkage.cells.get(81);
      if (linked == null) {
         try {
            linked = Linkage.keep(81, Linkage.site(handle0(), MethodHandles.lookup(), "", type8()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(81, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(boxed, other);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 82: turns constants[14] into an Integer for branch 5.
    */
   private static Integer site81(int number) {
      Linkage linked = (Linkage)Linkage.cells.get(82);
      if (linked == null) {
         try {
            linked = Linkage.keep(82, Linkage.site(handle0(), MethodHandles.lookup(), "", type9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(82, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(number);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 83: wraps site83's int from the platform text.
    */
   private static Integer site82(int number) {
      Linkage linked = (Linkage)Linkage.cells.get(83);
      if (linked == null) {
         try {
            linked = Linkage.keep(83, Linkage.site(handle0(), MethodHandles.lookup(), "", type9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(83, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(number);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 84: derives an int from the platform text for branch 5's first test.
    */
   private static int site83(String text) {
      Linkage linked = (Linkage)Linkage.cells.get(84);
      if (linked == null) {
         try {
            linked = Linkage.keep(84, Linkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(84, null, error);
         }
      }

      try {
         return (int)((CallSite)linked.get()).getTarget().invokeExact(text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 85: adds strings[13] in branch 5.
    */
   private static boolean site84(List list, Object element) {
      Linkage linked = (Linkage)Linkage.cells.get(85);
      if (linked == null) {
         try {
            linked = Linkage.keep(85, Linkage.site(handle0(), MethodHandles.lookup(), "", type10()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(85, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(list, element);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 86: branch 5's second-value test, whose result adds nothing.
    */
   private static boolean site85(Integer boxed, Object other) {
      Linkage linked = (Linkage)Linkage.cells.get(86);
      if (linked == null) {
         try {
            linked = Linkage.keep(86, Linkage.site(handle0(), MethodHandles.lookup(), "", type8()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(86, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(boxed, other);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 87: turns constants[15] into an Integer for branch 5.
    */
   private static Integer site86(int number) {
      Linkage linked = (Linkage)Linkage.cells.get(87);
      if (linked == null) {
         try {
            linked = Linkage.keep(87, Linkage.site(handle0(), MethodHandles.lookup(), "", type9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(87, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(number);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 88: wraps site88's int from the platform text.
    */
   private static Integer site87(int number) {
      Linkage linked = (Linkage)Linkage.cells.get(88);
      if (linked == null) {
         try {
            linked = Linkage.keep(88, Linkage.site(handle0(), MethodHandles.lookup(), "", type9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(88, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(number);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 89: derives an int from the platform text for branch 5's second test.
    */
   private static int site88(String text) {
      Linkage linked = (Linkage)Linkage.cells.get(89);
      if (linked == null) {
         try {
            linked = Linkage.keep(89, Linkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(89, null, error);
         }
      }

      try {
         return (int)((CallSite)linked.get()).getTarget().invokeExact(text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 90: writes the final list text to the stream from site90, after all branches.
    */
   private static void site89(PrintStream stream, String message) {
      Linkage linked = (Linkage)Linkage.cells.get(90);
      if (linked == null) {
         try {
            linked = Linkage.keep(90, Linkage.site(handle0(), MethodHandles.lookup(), "", type6()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(90, null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(stream, message);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 91: a second no-argument stream lookup, cached separately from site6 although both use
    * type5.
    */
   private static PrintStream site90() {
      Linkage linked = (Linkage)Linkage.cells.get(91);
      if (linked == null) {
         try {
            linked = Linkage.keep(91, Linkage.site(handle0(), MethodHandles.lookup(), "", type5()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(91, null, error);
         }
      }

      try {
         return (PrintStream)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 92: turns the array from site92 into the String that is logged.
    */
   private static String site91(Object[] values) {
      Linkage linked = (Linkage)Linkage.cells.get(92);
      if (linked == null) {
         try {
            linked = Linkage.keep(92, Linkage.site(handle0(), MethodHandles.lookup(), "", type11()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(92, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(values);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * A single Object[] parameter, passed as the array itself.
    */
   private static MethodType type11() {
      Class[] parameters = new Class[]{Object[].class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Cell 93, the last of the 94 cells: converts the mixin list into an Object[] for site91.
    */
   private static Object[] site92(List list) {
      Linkage linked = (Linkage)Linkage.cells.get(93);
      if (linked == null) {
         try {
            linked = Linkage.keep(93, Linkage.site(handle0(), MethodHandles.lookup(), "", type12()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(93, null, error);
         }
      }

      try {
         return (Object[])((CallSite)linked.get()).getTarget().invokeExact(list);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * List in, Object[] out, matching site92's exact call.
    */
   private static MethodType type12() {
      Class[] parameters = new Class[]{List.class};
      return MethodType.methodType(Object[].class, parameters);
   }

   // Caches each lazily linked call site (or its linkage failure) in a fixed cell.
   private static final class Linkage {
      /**
       * Size 94 covers cells 0 to 93: cell 1 holds the bootstrap handle and the rest serve site0
       * to site92. Each helper hard-codes its own index, so a new helper needs an unused cell and
       * a larger array.
       */
      static final AtomicReferenceArray cells = new AtomicReferenceArray(94);
      /**
       * Holds the CallSite or MethodHandle on success, with error null. Every keep call in this
       * class sets exactly one of the two.
       */
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * Stores only if the cell is still empty, then returns whatever the cell holds. A thread
       * that loses the race drops its own result and uses the winner's, including a cached error.
       */
      static Linkage keep(int i, Object value, LinkageError error) {
         cells.compareAndSet(i, null, new Linkage(value, error));
         return (Linkage)cells.get(i);
      }

      /**
       * Rethrows a stored error on every call, so a failed link is never retried while the class
       * stays loaded.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Runs a bootstrap handle with (lookup, name, type) and checks the result. A non-CallSite,
       * including null, gives ClassCastException, and a target whose type differs from
       * arguments[2] gives WrongMethodTypeException.
       */
      static Object site(MethodHandle bootstrapMethod, Object... arguments) {
         try {
            Object callSite = bootstrapMethod.invokeWithArguments(arguments);
            if (!(callSite instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)callSite).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return callSite;
            }
         } catch (Error error) {
            // Errors pass through unchanged; any other throwable, including those two checks, is
            // wrapped in BootstrapMethodError, so callers only need to catch LinkageError.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Accepts only a bootstrap whose first of at least two parameters is a Lookup. The result
       * goes through an identity handle for the class in arguments[2], which converts it to that
       * type as invoke allows; any other shape yields BootstrapMethodError.
       */
      static Object constant(MethodHandle bootstrapMethod, Object... arguments) {
         try {
            if (bootstrapMethod.type().parameterCount() >= 2) {
               if (bootstrapMethod.type().parameterType(0) == MethodHandles.Lookup.class) {
                  return MethodHandles.identity((Class)arguments[2]).invoke(bootstrapMethod.invokeWithArguments(arguments));
               }
            }

            throw new BootstrapMethodError();
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * A LinkageError cause is returned as is. Otherwise IllegalAccessException becomes
       * IllegalAccessError, NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException
       * becomes NoSuchFieldError, and anything else becomes IncompatibleClassChangeError.
       */
      static LinkageError failure(ReflectiveOperationException cause) {
         if (cause.getCause() instanceof LinkageError) {
            return (LinkageError)cause.getCause();
         } else {
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
               error = new IllegalAccessError(cause.getMessage());
            }

            if (cause instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(cause.getMessage());
            }

            if (cause instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(cause.getMessage());
            }

            // The new error's cause is the inner cause when there is one, else the reflective
            // exception itself, so the trace still shows the lookup that failed.
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
         }
      }

      /**
       * T is inferred as RuntimeException at each call, so checked throwables leave siteN helpers
       * without a throws clause. The RuntimeException return type lets callers write throw
       * pass(...) to end the method.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
