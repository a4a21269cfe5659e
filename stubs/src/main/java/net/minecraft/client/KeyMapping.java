// Stand-in for Minecraft 1.20.1: net.minecraft.client.KeyMapping (a named key with held state and queued clicks)
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
    }

    /** isDown */
    public boolean m_90857_() { return down; }

    /** setDown */
    public void m_7249_(boolean down) { this.down = down; }

    /** consumeClick */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    // stand-in helper: one press of the key, consumed by consumeClick
    public void click() { clickCount++; }
}
