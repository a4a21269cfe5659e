// Stand-in for Minecraft 1.20.1: net.minecraft.network.chat.Component (literal / translatable chat text)
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.ChatFormatting;

public interface Component extends FormattedText {

    /** literal */
    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null); }

    /** translatable */
    static MutableComponent m_237115_(String key) { return new MutableComponent(null, key); }

    /** translatable with %s / %1$s arguments */
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(null, key, args); }

    /** empty */
    static MutableComponent m_237119_() { return new MutableComponent("", null); }

    /** The text with translation keys resolved through Language. */
    String getString();

    // stand-in helper: the formatting applied to this component, in order
    List<ChatFormatting> formatting();

    // stand-in helper: the last colour applied to this component, or null
    default ChatFormatting color() {
        ChatFormatting c = null;
        for (ChatFormatting f : formatting()) if (f.isColor()) c = f;
        return c;
    }
}
