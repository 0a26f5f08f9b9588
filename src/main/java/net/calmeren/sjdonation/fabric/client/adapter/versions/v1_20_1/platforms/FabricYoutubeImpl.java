/*
 * Adds nothing to FabricYoutubePlatform; it only places it under version 1.20.1.
 */
package net.calmeren.sjdonation.fabric.client.adapter.versions.v1_20_1.platforms;

import net.calmeren.sjdonation.fabric.client.adapter.platforms.FabricYoutubePlatform;

public class FabricYoutubeImpl extends FabricYoutubePlatform {
}
