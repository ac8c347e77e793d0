// Stand-in for Forge's marker that registers a capability type (the stand-in registry needs no registration).
package net.minecraftforge.common.capabilities;

public @interface AutoRegisterCapability {
}
