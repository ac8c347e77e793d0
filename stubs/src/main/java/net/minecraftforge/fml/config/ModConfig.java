// Stand-in for Forge's mod config and its tracker: each config is bound to <modid>-<type>.toml,
// read on load and reload, and a ModConfigEvent is posted on its mod's bus each time.
package net.minecraftforge.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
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

    public static void loadConfigs(Type type, Path dir) {
        for (ModConfig config : CONFIGS) {
            if (config.type != type) continue;
            config.file = dir.resolve(config.fileName);
            config.read();
            config.modBus.post(new ModConfigEvent.Loading());
        }
    }

    public static void reloadConfigs(Type type) {
        for (ModConfig config : CONFIGS) {
            if (config.type != type || config.file == null) continue;
            config.read();
            config.modBus.post(new ModConfigEvent.Reloading());
        }
    }

    private void read() {
        try {
            spec.load(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
