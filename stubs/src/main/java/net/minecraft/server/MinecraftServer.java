// Stand-in for the Minecraft server: start loads the SERVER configs, tick ticks each level.
package net.minecraft.server;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final Path serverDir;
    private final PlayerList playerList = new PlayerList();
    private final List<Level> levels = new CopyOnWriteArrayList<>();

    public MinecraftServer(Path serverDir) {
        this.serverDir = serverDir;
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    public void addLevel(Level level) {
        levels.add(level);
    }

    public void start() throws IOException {
        ServerLifecycleHooks.setCurrentServer(this);
        ModConfig.loadConfigs(ModConfig.Type.SERVER, serverDir.resolve("serverconfig"));
    }

    /** What Forge's file watcher does when a config file changes. */
    public void reloadConfigs() throws IOException {
        ModConfig.loadConfigs(ModConfig.Type.SERVER, null);
    }

    public void tick() {
        for (Level level : levels) {
            // One event per level per tick here; Forge posts a START and an END LevelTickEvent for
            // each level.
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, level));
        }
    }
}
