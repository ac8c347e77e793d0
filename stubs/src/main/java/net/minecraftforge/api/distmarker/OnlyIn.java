// Stand-in for Forge's side marker (the stand-in host plays both sides in one process).
package net.minecraftforge.api.distmarker;

public @interface OnlyIn {
    Dist value();
}
