/*
 * Adds nothing to FabricChzzkPlatform; it only places it under 1.21.4.
 */
package net.calmeren.sjdonation.fabric.client.adapter.versions.v1_21_4.platforms;

import net.calmeren.sjdonation.fabric.client.adapter.platforms.FabricChzzkPlatform;

public class FabricChzzkImpl extends FabricChzzkPlatform {
}
