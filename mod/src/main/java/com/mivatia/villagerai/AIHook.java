/*
 * Connects the mod to the AI runtime. register keeps the given AIContext, declares the seven
 * extensions whose endpoints the villager script calls, and registers a downloadable model
 * archive. The archive is placed under extensions/rvc/models, and its folder and two files are
 * renamed to villager, model.pth and model.index.
 */
package com.mivatia.villagerai;

import com.mivatia.locrowai.api.AIContext;
import com.mivatia.locrowai.api.registration.AIPlugin;
import com.mivatia.locrowai.api.registration.LocrowAIPlugin;
import com.mivatia.locrowai.api.registration.PackageManifest;

import java.util.Map;

@LocrowAIPlugin
public class AIHook implements AIPlugin {
    static AIContext context;

    @Override
    public void register(AIContext context) {
        // Later script runs go through this static field, so it stays null until register has been
        // called.
        AIHook.context = context;
        context.declareExtension("base64");
        context.declareExtension("audio");
        context.declareExtension("whisper");
        context.declareExtension("utils");
        context.declareExtension("llm");
        context.declareExtension("tts");
        context.declareExtension("rvc");

        context.registerModel(PackageManifest.ModelCard.of("Linkario/The-AI-Bakery-Collection")
                .revision("main").filename("Villager (Minecraft).zip")
                .modelFolder("extensions/rvc/models")
                .rename("villager.zip")
                .extract(Map.of("Villager (Minecraft)", "villager",
                        "Villager (Minecraft)/villagerminecraft.pth", "model.pth",
                        "Villager (Minecraft)/added_IVF99_Flat_nprobe_1_villagerminecraft_v2.index", "model.index")));
    }
}
