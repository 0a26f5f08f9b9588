// Stand-in for Forge's Event: the base of the events on the bus.
package net.minecraftforge.eventbus.api;

public class Event {
}
