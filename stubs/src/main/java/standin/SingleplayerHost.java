// Stand-in host: FML + Minecraft integrated server and client in one JVM (singleplayer). Not part of the mod.
package standin;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.locale.Language;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.StandInModLoader;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;

public final class SingleplayerHost {
    private final StandInModLoader loader;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final ServerLevel serverLevel = new ServerLevel();
    private final ClientLevel clientLevel = new ClientLevel();
    private ServerPlayer serverPlayer;
    private LocalPlayer localPlayer;

    private SingleplayerHost(StandInModLoader loader) {
        this.loader = loader;
    }

    public static SingleplayerHost boot(Path modJarOrClassesDir, Path configDir) {
        return boot(modJarOrClassesDir, configDir, "en_us", List.of());
    }

    /** Loads the mod as FML does on a client, then starts the integrated server. */
    public static SingleplayerHost boot(Path modJarOrClassesDir, Path configDir, String languageCode, List<String> extraLoadedMods) {
        FMLPaths.setConfigDir(configDir);
        FMLEnvironment.dist = Dist.CLIENT;
        for (String id : extraLoadedMods) ModList.get().setLoaded(id, true);
        Language.load(languageCode);
        StandInModLoader loader = StandInModLoader.load(modJarOrClassesDir, Dist.CLIENT);
        SingleplayerHost host = new SingleplayerHost(loader);
        // server start: commands are built while the server loads its resources, then the server starts
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(host.dispatcher));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent());
        Minecraft.getInstance().setLevel(host.clientLevel);
        return host;
    }

    /** A player joins: server player, the singleplayer connection, the client's player with the same id. */
    public ServerPlayer login(String name) {
        serverPlayer = new ServerPlayer(serverLevel, name);
        Connection.setSingleplayer(serverPlayer.connection.connection);
        localPlayer = new LocalPlayer(clientLevel, name);
        localPlayer.setId(serverPlayer.m_19879_());
        clientLevel.m_7967_(localPlayer);
        Minecraft mc = Minecraft.getInstance();
        mc.setLevel(clientLevel);
        mc.setPlayer(localPlayer);
        serverLevel.m_7967_(serverPlayer);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(serverPlayer));
        return serverPlayer;
    }

    public void logout() {
        if (serverPlayer == null) return;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(serverPlayer));
        serverPlayer.m_146870_();
        localPlayer.m_146870_();
        Minecraft.getInstance().m_91152_(null);
        Minecraft.getInstance().setPlayer(null);
        Connection.setSingleplayer(null);
        serverPlayer = null;
        localPlayer = null;
    }

    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        serverLevel.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        clientLevel.setGameTime(serverLevel.m_46467_());
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (localPlayer != null) localPlayer.m_8107_(); // the client level ticks its player
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) tick();
    }

    /** Runs a command line (a leading '/' is allowed) as the logged-in player; failures reach the player in red. */
    public void runCommand(String line) {
        CommandSourceStack source = new CommandSourceStack(serverPlayer);
        try {
            dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
        } catch (RuntimeException e) {
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command: " + e));
        }
    }

    /** The messages the server player received since the last call. */
    public List<Component> drainMessages() {
        if (serverPlayer == null) return List.of();
        List<Component> out = new ArrayList<>(serverPlayer.messages);
        serverPlayer.messages.clear();
        return out;
    }

    /** One press of a key mapping, seen by the client on the next tick. */
    public void pressKey(KeyMapping key) {
        key.click();
        tick();
    }

    /** The current screen painted at GUI size (blank when no screen is open). */
    public GuiGraphics renderScreen() {
        Minecraft mc = Minecraft.getInstance();
        GuiGraphics g = new GuiGraphics(mc.guiWidth, mc.guiHeight);
        if (mc.f_91080_ != null) mc.f_91080_.m_88315_(g, 0, 0, 0f);
        return g;
    }

    /** Every overlay registered through RegisterGuiOverlaysEvent, painted at GUI size. */
    public GuiGraphics renderHud() {
        Minecraft mc = Minecraft.getInstance();
        GuiGraphics g = new GuiGraphics(mc.guiWidth, mc.guiHeight);
        ForgeGui gui = new ForgeGui();
        for (IGuiOverlay o : loader.overlays().values()) o.render(gui, g, 0f, mc.guiWidth, mc.guiHeight);
        return g;
    }

    public ServerPlayer serverPlayer() { return serverPlayer; }
    public ServerLevel serverLevel() { return serverLevel; }
    public ClientLevel clientLevel() { return clientLevel; }
    public LocalPlayer localPlayer() { return localPlayer; }
    public StandInModLoader loader() { return loader; }
}
