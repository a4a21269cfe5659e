// Stand-in for Minecraft 1.20.1: net.minecraft.client.gui.GuiGraphics (paints fills and text into a BufferedImage)
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    private final BufferedImage image;
    private final Graphics2D g;
    private final List<String> texts = new ArrayList<>();

    public GuiGraphics(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.setColor(new Color(0xFF808080, true));   // plain grey where the world would be
        g.fillRect(0, 0, width, height);
        g.setFont(new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, 9));
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }

    /** fill(x1, y1, x2, y2, argb) */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** drawString(Font, String, x, y, color, shadow) -> end x */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        return draw(font, text, x, y, color);
    }

    /** drawString(Font, Component, x, y, color, shadow) -> end x; the component's own colour wins */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return draw(font, text.getString(), x, y, colorOf(text, color));
    }

    /** drawString(Font, FormattedCharSequence, x, y, color, shadow) -> end x */
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return draw(font, text.text(), x, y, color);
    }

    /** drawCenteredString(Font, Component, centerX, y, color) */
    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        String s = text.getString();
        draw(font, s, centerX - font.m_92895_(s) / 2, y, colorOf(text, color));
    }

    private static int colorOf(Component text, int color) {
        ChatFormatting c = text.color();
        return c == null ? color : (color & 0xFF000000) | c.getColor();
    }

    private int draw(Font font, String text, int x, int y, int color) {
        texts.add(text);
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;   // alpha 0 counts as opaque
        g.setColor(new Color(color, true));
        g.drawString(text, x, y + g.getFontMetrics().getAscent());
        return x + font.m_92895_(text);
    }

    // stand-in helper: the painted picture
    public BufferedImage image() { return image; }

    // stand-in helper: every string drawn, in order
    public List<String> texts() { return List.copyOf(texts); }
}
