// Stand-in for Minecraft 1.20.1: net.minecraft.client.Minecraft (the client: player, level, screen, options, font)
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** player (both names kept in sync by setPlayer) */
    public LocalPlayer f_91074_;
    public LocalPlayer player;
    /** level (both names kept in sync by setLevel) */
    public ClientLevel f_91073_;
    public ClientLevel level;
    /** screen */
    public Screen f_91080_;
    /** options */
    public final Options f_91066_ = new Options();
    /** font */
    public final Font f_91062_ = new Font();

    // stand-in helper: scaled GUI size handed to screens
    public int guiWidth = 480;
    public int guiHeight = 270;

    /** getInstance */
    public static Minecraft m_91087_() { return INSTANCE; }

    public static Minecraft getInstance() { return INSTANCE; }

    /** setScreen: the new screen is initialised with the GUI size */
    public void m_91152_(Screen screen) {
        this.f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, guiWidth, guiHeight);
    }

    // stand-in helper
    public void setPlayer(LocalPlayer p) {
        this.f_91074_ = p;
        this.player = p;
    }

    // stand-in helper
    public void setLevel(ClientLevel l) {
        this.f_91073_ = l;
        this.level = l;
    }
}
