// Stand-in for Forge 47: FML's mod loading (construct the @Mod class, register @Mod.EventBusSubscriber classes, fire the mod-bus lifecycle events)
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.MutableHashedLinkedMap;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StandInModLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger("StandIn|FML");
    /** A mod's registries and static state exist once per JVM, so each location is loaded once. */
    private static final Map<Path, StandInModLoader> LOADED = new ConcurrentHashMap<>();

    private final IEventBus modBus = new EventBus("mod");
    private final List<String> modIds = new ArrayList<>();
    private List<KeyMapping> keyMappings = List.of();
    private Map<ResourceLocation, IGuiOverlay> overlays = Map.of();

    private StandInModLoader() { }

    /** Loads the mod whose classes (already on the class path) are in this jar or classes directory. */
    public static synchronized StandInModLoader load(Path modJarOrClassesDir, Dist dist) {
        Path key = modJarOrClassesDir.toAbsolutePath().normalize();
        StandInModLoader loader = LOADED.get(key);
        if (loader != null) {
            LOGGER.info("{} already loaded", key);
            return loader;
        }
        loader = new StandInModLoader();
        loader.run(key, dist);
        LOADED.put(key, loader);
        return loader;
    }

    public Map<ResourceLocation, IGuiOverlay> overlays() { return overlays; }

    /** Fires BuildCreativeModeTabContentsEvent on the mod bus for a tab holding these stacks; returns what is left, in order. */
    public List<ItemStack> buildCreativeTab(List<ItemStack> stacks) {
        MutableHashedLinkedMap<ItemStack, CreativeModeTab.TabVisibility> entries = new MutableHashedLinkedMap<>();
        for (ItemStack s : stacks) entries.put(s, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        modBus.post(new BuildCreativeModeTabContentsEvent(entries));
        List<ItemStack> out = new ArrayList<>();
        for (Map.Entry<ItemStack, CreativeModeTab.TabVisibility> e : entries) out.add(e.getKey());
        return out;
    }

    private void run(Path path, Dist dist) {
        FMLEnvironment.dist = dist;
        List<Class<?>> classes = scan(path);
        List<Class<?>> mods = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class)).toList();
        if (mods.isEmpty()) throw new IllegalStateException("No @Mod class found in " + path);

        // Every @Mod class found under the path shares this one mod bus and loading context; FML
        // gives each mod its own.
        FMLJavaModLoadingContext.setCurrent(new FMLJavaModLoadingContext(modBus));
        for (Class<?> modClass : mods) {
            String id = modClass.getAnnotation(Mod.class).value();
            modIds.add(id);
            ModList.get().setLoaded(id, true);
        }
        for (Class<?> modClass : mods) construct(modClass);

        int subscribers = 0;
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null || !Arrays.asList(sub.value()).contains(dist)) continue;
            if (!sub.modid().isEmpty() && !modIds.contains(sub.modid())) continue;
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
            subscribers++;
        }
        LOGGER.info("Loaded {} ({}) from {}: {} event subscriber classes", modIds, dist, path, subscribers);

        // Only registry, capability, common-setup and, on the client, key-mapping and overlay
        // events are posted; FML also fires events such as client or server setup, inter-mod
        // messaging and load-complete.
        for (IForgeRegistry<?> registry : ForgeRegistries.all()) modBus.post(new RegisterEvent(registry));
        modBus.post(new RegisterCapabilitiesEvent());
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        modBus.post(setup);
        setup.runEnqueuedWork();
        if (dist.isClient()) {
            RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
            modBus.post(keys);
            keyMappings = keys.mappings();
            RegisterGuiOverlaysEvent gui = new RegisterGuiOverlaysEvent(modIds.get(0));
            modBus.post(gui);
            overlays = gui.overlays();
        }
        LOGGER.info("Mod loading done: {} key mappings, {} overlays", keyMappings.size(), overlays.size());
    }

    private static void construct(Class<?> modClass) {
        try {
            modClass.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) throw re;
            if (cause instanceof Error err) throw err;
            throw new IllegalStateException("Constructing " + modClass.getName() + " failed", cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass.getName(), e);
        }
    }

    private static List<Class<?>> scan(Path path) {
        List<String> names = new ArrayList<>();
        try {
            if (Files.isDirectory(path)) {
                try (Stream<Path> files = Files.walk(path)) {
                    files.map(p -> path.relativize(p).toString().replace('\\', '/')).filter(n -> n.endsWith(".class")).forEach(names::add);
                }
            } else {
                try (JarFile jar = new JarFile(path.toFile())) {
                    jar.stream().map(JarEntry::getName).filter(n -> n.endsWith(".class") && !n.startsWith("META-INF/")).forEach(names::add);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + path, e);
        }
        names.sort(null);

        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = StandInModLoader.class.getClassLoader();
        List<Class<?>> classes = new ArrayList<>();
        for (String n : names) {
            String name = n.substring(0, n.length() - ".class".length()).replace('/', '.');
            if (name.endsWith("module-info") || name.endsWith("package-info")) continue;
            try {
                // FML reads annotations from scan data without loading classes; here each class is
                // loaded uninitialized, and one that is not on the class path is skipped with a
                // debug log.
                classes.add(Class.forName(name, false, cl));
            } catch (ClassNotFoundException | LinkageError e) {
                LOGGER.debug("Skipping {}: {}", name, e.toString());
            }
        }
        if (classes.isEmpty() && !names.isEmpty()) LOGGER.error("None of the classes in {} are on the class path", path);
        return classes;
    }
}
