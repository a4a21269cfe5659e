// Stand-in for Minecraft 1.20.1: net.minecraft.util.FormattedCharSequence (one line of laid-out text)
package net.minecraft.util;

public interface FormattedCharSequence {
    // stand-in helper: the plain text of the line
    String text();

    // stand-in helper
    static FormattedCharSequence of(String text) { return () -> text; }
}
