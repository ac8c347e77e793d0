// Stand-in for Simple Voice Chat's plugin annotation on Forge.
package de.maxhenkel.voicechat.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ForgeVoicechatPlugin {
}
