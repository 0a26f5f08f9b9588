/*
 * Maps each supported Fabric game version, one enum constant per version, to the fully qualified
 * names of its command class and player listener class, held as plain strings. Nothing here loads
 * the classes, so a name that matches no real class is not caught by this enum.
 */
package net.calmeren.sjdonation.common.multiloader;

public enum SJFabricLoader {
    v1_21_4("net.calmeren.sjdonation.fabric.client.adapter.versions.v1_21_4.commands.SimpleCommand",
            "net.calmeren.sjdonation.fabric.client.adapter.versions.v1_21_4.listeners.PlayerListener"),
    v1_21_1("net.calmeren.sjdonation.fabric.client.adapter.versions.v1_21_1.commands.SimpleCommand",
            "net.calmeren.sjdonation.fabric.client.adapter.versions.v1_21_1.listeners.PlayerListener"),
    v1_20_1(
            "net.calmeren.sjdonation.fabric.client.adapter.versions.v1_20_1.commands.SimpleCommand",
            "net.calmeren.sjdonation.fabric.client.adapter.versions.v1_20_1.listeners.PlayerListener"),
    /**
     * Declared after v1_20_1, so values() and ordinal() do not follow version order: v1_20_1 has
     * ordinal 2 and v1_20_6 has ordinal 3.
     */
    v1_20_6(
            "net.calmeren.sjdonation.fabric.client.adapter.versions.v1_20_6.commands.SimpleCommand",
            "net.calmeren.sjdonation.fabric.client.adapter.versions.v1_20_6.listeners.PlayerListener"),
    ;

    private final String commandManagerClass;
    private final String eventManagerClass;

    SJFabricLoader(String commandManagerClass, String eventManagerClass){
        this.commandManagerClass = commandManagerClass;
        this.eventManagerClass = eventManagerClass;
    }

    public String getCommandManagerClass() {
        return commandManagerClass;
    }

    public String getEventManagerClass() {
        return eventManagerClass;
    }
}
