// Stand-in for Minecraft's 3D vector.
package net.minecraft.world.phys;

public record Vec3(double x, double y, double z) {
}
