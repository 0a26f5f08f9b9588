/*
 * Maps each supported Forge game version, one enum constant each, to the fully qualified names of
 * that version's command class and player listener class, kept as plain strings.
 */
package net.calmeren.sjdonation.common.multiloader;

public enum SJForgeLoader {
    /**
     * Each constant name writes the version with underscores, and the same segment appears in both
     * class paths, as v1_16_5 sits under versions.v1_16_5.
     */
    v1_16_5("net.calmeren.sjdonation.forge.client.adapter.versions.v1_16_5.commands.SimpleCommand",
            "net.calmeren.sjdonation.forge.client.adapter.versions.v1_16_5.listeners.PlayerListener"),
    v1_20_1(
            "net.calmeren.sjdonation.forge.client.adapter.versions.v1_20_1.commands.SimpleCommand",
            "net.calmeren.sjdonation.forge.client.adapter.versions.v1_20_1.listeners.PlayerListener")
    ;

    private final String commandManagerClass;
    private final String eventManagerClass;

    SJForgeLoader(String commandManagerClass, String eventManagerClass){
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
