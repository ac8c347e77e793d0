// Stand-in for Minecraft's block face direction (only passed as null to capability lookups).
package net.minecraft.core;

public enum Direction {
}
