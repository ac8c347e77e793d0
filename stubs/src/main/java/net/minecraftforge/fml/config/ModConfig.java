// Stand-in for Forge's mod configs: <modid>-<type>.toml, read on load and reload, each time with a ModConfigEvent.
package net.minecraftforge.fml.config;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.config.ModConfigEvent;

public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER
    }

    private static final List<ModConfig> CONFIGS = new CopyOnWriteArrayList<>();

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String fileName;
    private final IEventBus modBus;
    private Path file;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId, IEventBus modBus) {
        this.type = type;
        this.spec = spec;
        this.fileName = modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
        this.modBus = modBus;
        CONFIGS.add(this);
    }

    /** Reads the configs of that type from dir, or when dir is null again from where they were read. */
    public static void loadConfigs(Type type, Path dir) throws IOException {
        for (ModConfig config : CONFIGS) {
            if (config.type != type) continue;
            if (dir != null) config.file = dir.resolve(config.fileName);
            config.spec.load(config.file);
            config.modBus.post(dir == null ? new ModConfigEvent.Reloading() : new ModConfigEvent.Loading());
        }
    }
}
