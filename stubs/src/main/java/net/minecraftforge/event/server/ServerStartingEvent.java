// Stand-in for Forge 47: event.server.ServerStartingEvent
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

public class ServerStartingEvent extends Event {
}
