// Stand-in for Minecraft 1.20.1: net.minecraft.client.gui.components.AbstractWidget (a rectangle on a screen with a message)
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    // stand-in fields: bounds, message and state
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean active = true;
    public boolean visible = true;
    protected Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    // stand-in helper
    public boolean isInside(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /** render */
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (visible) renderWidget(g, mouseX, mouseY);
    }

    // stand-in helper
    protected abstract void renderWidget(GuiGraphics g, int mouseX, int mouseY);

    /** mouseClicked: true when the click was used */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!active || !visible || button != 0 || !isInside(mouseX, mouseY)) return false;
        onClick(mouseX, mouseY);
        return true;
    }

    // stand-in helper
    protected void onClick(double mouseX, double mouseY) {}
}
