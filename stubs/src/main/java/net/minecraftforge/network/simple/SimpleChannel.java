// Stand-in for Forge 47: network.simple.SimpleChannel (encode -> bytes -> decode -> handler, both sides in one JVM)
package net.minecraftforge.network.simple;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleChannel {
    private static final Logger LOGGER = LoggerFactory.getLogger("StandIn|Network");

    private final ResourceLocation name;
    private final Map<Integer, Message<?>> byIndex = new ConcurrentHashMap<>();
    private final Map<Class<?>, Message<?>> byClass = new ConcurrentHashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer,
                                    Optional<NetworkDirection> networkDirection) {
        if (index < 0 || index > 255) throw new IllegalArgumentException("Message index out of range: " + index);
        Message<M> m = new Message<>(index, encoder, decoder, messageConsumer, networkDirection);
        if (byIndex.putIfAbsent(index, m) != null) throw new IllegalArgumentException("Duplicate message index " + index + " on " + name);
        byClass.put(messageType, m);
    }

    /** stand-in helper: the message classes registered so far */
    public java.util.Set<Class<?>> messageTypes() { return java.util.Set.copyOf(byClass.keySet()); }

    /** Handled on the client, only when the connection is the local player's. */
    public <M> void sendTo(M message, Connection manager, NetworkDirection direction) {
        // Forge sends to any connection; here a message for any connection but the single-player
        // one is logged and dropped.
        if (manager == null || manager != Connection.getSingleplayer()) {
            LOGGER.warn("[{}] {} dropped: connection is not the local player's", name, message.getClass().getSimpleName());
            return;
        }
        deliver(message, direction, null);
    }

    /** Handled on the server with the local player as sender. */
    public <M> void sendToServer(M message) {
        Connection connection = Connection.getSingleplayer();
        if (connection == null) {
            LOGGER.warn("[{}] {} dropped: no server connection", name, message.getClass().getSimpleName());
            return;
        }
        // Delivered in-process with the single-player connection's player as sender, not sent over
        // a network as in Forge.
        deliver(message, NetworkDirection.PLAY_TO_SERVER, connection.player);
    }

    private void deliver(Object message, NetworkDirection direction, ServerPlayer sender) {
        Message<?> m = byClass.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        if (m.direction.isPresent() && m.direction.get() != direction) {
            LOGGER.error("[{}] {} is registered for {} but was sent {}", name, message.getClass().getSimpleName(), m.direction.get(), direction);
            return;
        }
        ByteBuf out = Unpooled.buffer();
        out.writeByte(m.index);
        m.encode(message, new FriendlyByteBuf(out));
        byte[] bytes = ByteBufUtil.getBytes(out);
        out.release();

        ByteBuf in = Unpooled.wrappedBuffer(bytes);
        Message<?> target = byIndex.get((int) in.readUnsignedByte());
        // The handler and its enqueued work run at once on the sending thread; Forge runs handlers
        // on the network thread and enqueued work later on the main thread.
        target.handle(new FriendlyByteBuf(in), new NetworkEvent.Context(sender));
        if (in.isReadable()) {
            LOGGER.warn("[{}] {} left {} unread bytes", name, message.getClass().getSimpleName(), in.readableBytes());
        }
    }

    private record Message<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> consumer, Optional<NetworkDirection> direction) {
        @SuppressWarnings("unchecked")
        void encode(Object message, FriendlyByteBuf buf) { encoder.accept((M) message, buf); }

        void handle(FriendlyByteBuf buf, NetworkEvent.Context ctx) {
            M decoded = decoder.apply(buf);
            consumer.accept(decoded, () -> ctx);
            ctx.runEnqueuedWork();
        }
    }
}
