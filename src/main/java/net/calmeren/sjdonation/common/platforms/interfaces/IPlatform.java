/*
 * Contract for a platform connection. T is the player type and P is the platform chat type. Login
 * state and token storage go through the implementation's AccessTokenManager. The event hooks
 * default to no-ops, and the player-scoped overloads throw unless an implementation overrides
 * them.
 */
package net.calmeren.sjdonation.common.platforms.interfaces;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.calmeren.sjdonation.common.platforms.AccessTokenManager;
import net.calmeren.sjdonation.common.platforms.PlatformType;

public interface IPlatform<T, P> {
  boolean login();

  boolean isLogined();

  boolean logOut();

  PlatformType getPlatformType();

  AccessTokenManager getAccessTokenManager();

  default void onLogin(P platformChat, String message) {}

  default void onLogout(P platformChat, String message) {}

  default void onLoginUrlGenerated(String authUrl) {}

  default void onChat(P platformChat, String bjId, String sjId, String sjNickname, String message) {}

  default void onDonation(P platformChat, String bjId, String sjId, String sjNickname, int donationValue, String donationMessage, String donationType) {}

  /**
   * Stores an empty token with expiresIn -1, so isExpired reports true straight away.
   */
  default void clearAccessToken() {
    getAccessTokenManager().saveToken("", -1, "");
  }

  /**
   * Creates the directory under the user's home directory as a side effect. PlatformType does not
   * override toString, so the file name is the constant name, for example SOOP.json.
   */
  default Path getAccessTokenPath() {
    String userHome = System.getProperty("user.home");
    new File(userHome, ".SJ-Donation").mkdirs();
    return Paths.get(userHome, ".SJ-Donation", getPlatformType() + ".json");
  }

  /**
   * Binds the port and closes it at once. Any exception, not only a bind failure, is reported as
   * in use.
   */
  default boolean isPortInUse(int port) {
    try (ServerSocket ss = new ServerSocket(port)) {
      return false;
    } catch (Exception ignored) {
      return true;
    }
  }

  default boolean login(T player) {
    throw new RuntimeException("not implemented!");
  }

  default void autoLogin(T player) {
    throw new RuntimeException("not implemented!");
  }

  default boolean isLogined(T player) {
    throw new RuntimeException("not implemented!");
  }

  default boolean logOut(T player) {
    throw new RuntimeException("not implemented!");
  }

  default void shutDownHttp() {
    throw new RuntimeException("not implemented!");
  }
}
