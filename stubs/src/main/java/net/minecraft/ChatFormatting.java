// Stand-in for Minecraft 1.20.1: net.minecraft.ChatFormatting (colours and text styles)
package net.minecraft;

public enum ChatFormatting {
    DARK_RED('4', 0xAA0000), GOLD('6', 0xFFAA00), GRAY('7', 0xAAAAAA),
    DARK_GRAY('8', 0x555555), GREEN('a', 0x55FF55), AQUA('b', 0x55FFFF),
    RED('c', 0xFF5555), LIGHT_PURPLE('d', 0xFF55FF), YELLOW('e', 0xFFFF55), WHITE('f', 0xFFFFFF),
    BOLD('l', null), ITALIC('o', null);

    private final char code;
    private final Integer color;

    ChatFormatting(char code, Integer color) {
        this.code = code;
        this.color = color;
    }

    /** RGB of a colour, null for a style. */
    public Integer getColor() { return color; }

    public boolean isColor() { return color != null; }

    @Override
    public String toString() { return "\u00a7" + code; }
}
