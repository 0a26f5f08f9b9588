/*
 * Adds nothing to FabricChzzkPlatform; it only places it under 1.20.1.
 */
package net.calmeren.sjdonation.fabric.client.adapter.versions.v1_20_1.platforms;

import net.calmeren.sjdonation.fabric.client.adapter.platforms.FabricChzzkPlatform;

public class FabricChzzkImpl extends FabricChzzkPlatform {
}
