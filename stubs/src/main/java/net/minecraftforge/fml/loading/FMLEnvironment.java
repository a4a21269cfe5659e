// Stand-in for Forge 47: fml.loading.FMLEnvironment (StandInModLoader sets dist)
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}
