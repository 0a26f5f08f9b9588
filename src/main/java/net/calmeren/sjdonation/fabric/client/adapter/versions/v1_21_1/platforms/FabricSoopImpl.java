/*
 * Adds nothing to FabricSoopPlatform; it only places it under 1.21.1.
 */
package net.calmeren.sjdonation.fabric.client.adapter.versions.v1_21_1.platforms;

import net.calmeren.sjdonation.fabric.client.adapter.platforms.FabricSoopPlatform;

public class FabricSoopImpl extends FabricSoopPlatform {
}
