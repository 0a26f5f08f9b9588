/*
 * Builds the 1.21.1 listener with new Chzzk and Soop instances from this version's package. No
 * YouTube platform is listed, so only those two are passed to auto-login.
 */
package net.calmeren.sjdonation.fabric.client.adapter.versions.v1_21_1.listeners;

import java.util.List;

import net.calmeren.sjdonation.fabric.client.adapter.FabricPlayerListener;
import net.calmeren.sjdonation.fabric.client.adapter.versions.v1_21_1.platforms.FabricChzzkImpl;
import net.calmeren.sjdonation.fabric.client.adapter.versions.v1_21_1.platforms.FabricSoopImpl;

public class PlayerListener extends FabricPlayerListener {
    public PlayerListener() {
        super("1.21.1", List.of(new FabricChzzkImpl(), new FabricSoopImpl()));
    }
}
