// Stand-in for Simple Voice Chat's API root.
package de.maxhenkel.voicechat.api;

public interface VoicechatApi {
}
