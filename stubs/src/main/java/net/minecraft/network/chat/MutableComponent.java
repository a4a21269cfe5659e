// Stand-in for Minecraft 1.20.1: net.minecraft.network.chat.MutableComponent (component with siblings and formatting)
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;   // literal text, or null when translatable
    private final String key;    // translation key, or null when literal
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final List<ChatFormatting> formats = new ArrayList<>();

    MutableComponent(String text, String key, Object... args) {
        this.text = text;
        this.key = key;
        this.args = args == null ? new Object[0] : args.clone();
    }

    /** append: mutates and returns this */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** withStyle */
    public MutableComponent m_130940_(ChatFormatting format) {
        // Formats are only collected in order, so RESET does not clear earlier ones here, unlike
        // the game's withStyle, which turns RESET into an empty style.
        formats.add(format);
        return this;
    }

    /** withStyle(ChatFormatting...) */
    public MutableComponent m_130944_(ChatFormatting... format) {
        formats.addAll(Arrays.asList(format));
        return this;
    }

    @Override
    public List<ChatFormatting> formatting() { return List.copyOf(formats); }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(key == null ? text : format(Language.m_128107_().m_6834_(key)));
        for (Component s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    /** Fills %s, %1$s and %% of a translated pattern. Unknown or out-of-range specifiers stay as written. */
    private String format(String pattern) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                i++;
                continue;
            }
            char d = pattern.charAt(i + 1);
            if (d == '%') {
                out.append('%');
                i += 2;
            } else if (d == 's') {
                out.append(next < args.length ? arg(next) : "%s");
                next++;
                i += 2;
            } else {
                int j = i + 1;
                while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
                if (j > i + 1 && pattern.startsWith("$s", j)) {
                    int idx = Integer.parseInt(pattern.substring(i + 1, j)) - 1;
                    out.append(idx >= 0 && idx < args.length ? arg(idx) : pattern.substring(i, j + 2));
                    i = j + 2;
                } else {
                    out.append(c);
                    i++;
                }
            }
        }
        return out.toString();
    }

    private String arg(int index) {
        Object a = args[index];
        return a instanceof Component comp ? comp.getString() : String.valueOf(a);
    }

    /**
     * Gives the resolved plain text, unlike the game's MutableComponent, whose toString describes
     * the contents, siblings and style.
     */
    @Override
    public String toString() { return getString(); }
}
