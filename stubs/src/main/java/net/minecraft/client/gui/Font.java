// Stand-in for Minecraft 1.20.1: net.minecraft.client.gui.Font (text measuring and word wrap; fixed 6 px per character)
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    // stand-in helper: width of every character
    public static final int CHAR_WIDTH = 6;

    /** width(String) */
    public int m_92895_(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    /** width(FormattedText) */
    public int m_92852_(FormattedText text) {
        return m_92895_(text.getString());
    }

    /** split: lines no wider than maxWidth, broken at the last space that fits (a word longer than a line is cut) */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        int maxChars = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String rest : text.getString().split("\n", -1)) {
            while (rest.codePointCount(0, rest.length()) > maxChars) {
                int limit = rest.offsetByCodePoints(0, maxChars);
                int cut = rest.lastIndexOf(' ', limit);
                if (cut <= 0) {
                    lines.add(FormattedCharSequence.of(rest.substring(0, limit)));
                    rest = rest.substring(limit);
                } else {
                    lines.add(FormattedCharSequence.of(rest.substring(0, cut)));
                    rest = rest.substring(cut + 1);
                }
            }
            lines.add(FormattedCharSequence.of(rest));
        }
        return lines;
    }
}
