// Stand-in for Forge 47: fml.loading.FMLPaths (only the config folder)
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    private static volatile Path configDir = Path.of(System.getProperty("fml.configDir", "run/config"));

    public Path get() { return configDir; }

    // stand-in helper
    public static void setConfigDir(Path dir) { configDir = dir; }
}
