// Stand-in for Minecraft 1.20.1: net.minecraft.client.gui.components.Button (clickable button built with Button.builder)
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    /** builder */
    public static Builder m_253074_(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        onPress.onPress(this);
    }

    /**
     * Paints flat rectangles, a black border around a grey fill that is darker when inactive and
     * bluish on hover, with the message centred (6 px down for the default height of 20), where
     * Minecraft draws its button texture.
     */
    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY) {
        boolean hover = isInside(mouseX, mouseY);
        g.m_280509_(x, y, x + width, y + height, 0xFF000000);
        g.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1,
                !active ? 0xFF2A2A2A : hover ? 0xFF7080A0 : 0xFF5A5A5A);
        Font font = Minecraft.m_91087_().f_91062_;
        g.m_280653_(font, message, x + width / 2, y + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** bounds */
        public Builder m_252987_(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        /** build */
        public Button m_253136_() {
            return new Button(x, y, width, height, message, onPress);
        }
    }
}
