// Stand-in for Fabric's Version: a version as written, e.g. 1.21.4.
package net.fabricmc.loader.api;

public interface Version {
    String getFriendlyString();
}
