// Stand-in for the host's mod loading: what Forge does with @Mod (for the ids that
// META-INF/mods.toml declares) and @Mod.EventBusSubscriber, what Simple Voice Chat does with
// @ForgeVoicechatPlugin and LocrowAI with @LocrowAIPlugin, over the classes of one mod file.
package net.minecraftforge.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mivatia.locrowai.api.AIContext;
import com.mivatia.locrowai.api.registration.AIPlugin;
import com.mivatia.locrowai.api.registration.LocrowAIPlugin;

import de.maxhenkel.voicechat.VoicechatServer;
import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatPlugin;

import java.io.Reader;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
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
        Set<String> modIds;
        try (Reader reader = Files.newBufferedReader(root.resolve("META-INF/mods.toml"))) {
            List<Config> mods = TomlFormat.instance().createParser().parse(reader).get("mods");
            modIds = mods.stream().map(mod -> (String) mod.get("modId")).collect(Collectors.toSet());
        }
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                classes.add(Class.forName(name, false, classLoader));
            }
        }
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod == null) continue;
            if (!modIds.contains(mod.value())) throw new IllegalStateException("Mod " + mod.value() + " is not declared in mods.toml");
            type.getConstructor(FMLJavaModLoadingContext.class).newInstance(new FMLJavaModLoadingContext(modBus, mod.value()));
        }
        for (Class<?> type : classes) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null) (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
        }
        modBus.post(new FMLCommonSetupEvent());
        for (Class<?> type : classes) {
            if (type.isAnnotationPresent(ForgeVoicechatPlugin.class)) {
                voicechat.addPlugin((VoicechatPlugin) type.getConstructor().newInstance());
            }
            if (type.isAnnotationPresent(LocrowAIPlugin.class)) {
                ((AIPlugin) type.getConstructor().newInstance()).register(aiContext);
            }
        }
    }

    public IEventBus getModBus() {
        return modBus;
    }

    public VoicechatServer getVoicechat() {
        return voicechat;
    }

    public AIContext getAiContext() {
        return aiContext;
    }
}
