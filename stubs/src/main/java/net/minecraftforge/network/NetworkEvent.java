// Stand-in for Forge 47: network.NetworkEvent (only its Context)
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    public static class Context {
        private final ServerPlayer sender;
        private final List<Runnable> work = new ArrayList<>();
        private final List<CompletableFuture<Void>> futures = new ArrayList<>();

        // stand-in helper: made by SimpleChannel for each delivered message
        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        /** The sending player for messages to the server; null on the client. */
        public ServerPlayer getSender() { return sender; }

        public CompletableFuture<Void> enqueueWork(Runnable runnable) {
            CompletableFuture<Void> f = new CompletableFuture<>();
            work.add(runnable);
            futures.add(f);
            return f;
        }

        public void setPacketHandled(boolean packetHandled) { }

        // stand-in helper: SimpleChannel runs the queue right after the handler returns
        public void runEnqueuedWork() {
            for (int i = 0; i < work.size(); i++) {
                try {
                    work.get(i).run();
                    futures.get(i).complete(null);
                } catch (RuntimeException | Error e) {
                    futures.get(i).completeExceptionally(e);
                    throw e;
                }
            }
            work.clear();
            futures.clear();
        }
    }
}
