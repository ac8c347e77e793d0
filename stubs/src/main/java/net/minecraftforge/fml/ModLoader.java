// Stand-in for the host's mod loading: what Forge, Simple Voice Chat and LocrowAI do with their
// annotations, over the classes of one mod file whose mods.toml declares the mod.
package net.minecraftforge.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mivatia.locrowai.api.AIContext;
import com.mivatia.locrowai.api.registration.AIPlugin;
import com.mivatia.locrowai.api.registration.LocrowAIPlugin;

import de.maxhenkel.voicechat.VoicechatServer;
import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatPlugin;

import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class ModLoader {
    private final IEventBus modBus = new EventBus();
    private final VoicechatServer voicechat = new VoicechatServer();
    private final AIContext aiContext = new AIContext();

    /** Loads the mod file (jar or class folder) that holds the given class. */
    public static ModLoader load(Class<?> anyModClass) throws Exception {
        Path location = Path.of(anyModClass.getProtectionDomain().getCodeSource().getLocation().toURI());
        try (FileSystem jar = Files.isDirectory(location) ? null : FileSystems.newFileSystem(location)) {
            Path root = jar == null ? location : jar.getPath("/");
            ModLoader loader = new ModLoader();
            loader.load(root, anyModClass.getClassLoader());
            return loader;
        }
    }

    private void load(Path root, ClassLoader classLoader) throws Exception {
        List<Config> mods = TomlFormat.instance().createParser().parse(Files.readString(root.resolve("META-INF/mods.toml"))).get("mods");
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                Class<?> type = Class.forName(root.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", ""), false, classLoader);
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && mods.stream().anyMatch(declared -> mod.value().equals(declared.get("modId")))) {
                    type.getConstructor(FMLJavaModLoadingContext.class).newInstance(new FMLJavaModLoadingContext(modBus, mod.value()));
                }
                Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                // Registers whatever sides the annotation names, unlike Forge, which skips classes
                // not meant for the running side.
                if (subscriber != null) (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
                if (type.isAnnotationPresent(ForgeVoicechatPlugin.class)) voicechat.addPlugin((VoicechatPlugin) type.getConstructor().newInstance());
                if (type.isAnnotationPresent(LocrowAIPlugin.class)) ((AIPlugin) type.getConstructor().newInstance()).register(aiContext);
            }
        }
        // Setup runs here on the calling thread right after construction, where Forge posts it on
        // parallel worker threads.
        modBus.post(new FMLCommonSetupEvent());
    }

    public VoicechatServer getVoicechat() {
        return voicechat;
    }

    public AIContext getAiContext() {
        return aiContext;
    }
}
