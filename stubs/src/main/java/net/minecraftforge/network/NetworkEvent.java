// Stand-in for Forge 47: network.NetworkEvent (only its Context)
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.StandInWorkQueue;

public class NetworkEvent extends Event {
    public static class Context {
        private final ServerPlayer sender;
        private final StandInWorkQueue work = new StandInWorkQueue();

        // stand-in helper: made by SimpleChannel for each delivered message
        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        /** The sending player for messages to the server; null on the client. */
        public ServerPlayer getSender() { return sender; }

        public CompletableFuture<Void> enqueueWork(Runnable runnable) { return work.enqueue(runnable); }

        public void setPacketHandled(boolean packetHandled) { }

        // stand-in helper: SimpleChannel runs the queue right after the handler returns
        public void runEnqueuedWork() { work.runAll(); }
    }
}
