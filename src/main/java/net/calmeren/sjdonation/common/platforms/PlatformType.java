/*
 * Lists the supported streaming platforms, each tied to a display name, a color code string and a
 * credentials singleton taken when the enum initializes.
 */
package net.calmeren.sjdonation.common.platforms;

import net.calmeren.sjdonation.common.credentials.impl.ChzzkCredentialsImpl;
import net.calmeren.sjdonation.common.credentials.impl.SoopCredentialsImpl;
import net.calmeren.sjdonation.common.credentials.impl.YoutubeCredentialsImpl;
import net.calmeren.sjdonation.common.credentials.interfaces.ICredentials;

public enum PlatformType {
  SOOP("숲", "§b", SoopCredentialsImpl.getInstance()),
  CHZZK("치지직", "§a", ChzzkCredentialsImpl.getInstance()),
  YOUTUBE("유튜브", "§c", YoutubeCredentialsImpl.getInstance());

  private final String name;
  private final String color;
  private final ICredentials credentials;

  PlatformType(String name, String color, ICredentials credentials) {
    this.name = name;
    this.color = color;
    this.credentials = credentials;
  }

  public String getName() {
    return name;
  }

  public String getColor() {
    return color;
  }

  public ICredentials getCredentials () {
    return credentials;
  }

  /**
   * True when either the client id or the client secret is empty. The second call runs only if the
   * first is non-empty.
   */
  public boolean isCredentialsEmpty() {
    return credentials.getClientId().isEmpty() || credentials.getClientSecret().isEmpty();
  }
}
