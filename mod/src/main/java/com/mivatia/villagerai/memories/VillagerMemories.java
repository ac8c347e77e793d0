/*
 * Keeps an ordered list of role/content message pairs for one entity and converts it to and from a
 * list tag, one compound per message with "role" and "content" keys. Saving appends to the tag it
 * is given, while loading replaces the whole list.
 */
package com.mivatia.villagerai.memories;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraftforge.common.capabilities.AutoRegisterCapability;

// Entity capability
@AutoRegisterCapability
public class VillagerMemories {
    public record Message (String role, String content){}

    private List<Message> messages = new ArrayList<>();

    public List<Message> getMessages() {
        // The result is an unmodifiable snapshot, so later changes to the memories do not show in
        // it, and List.copyOf throws if a null message was added.
        return List.copyOf(messages);
    }
    public void addMessage(Message message){
        this.messages.add(message);
    }
    /**
     * Throws if the index is out of range; the Message overload removes the first equal record,
     * comparing both fields, and does nothing if none matches.
     */
    public void removeMessage(int index){
        messages.remove(index);
    }
    public void removeMessage(Message msg){
        messages.remove(msg);
    }
    public void copyFrom(VillagerMemories source) {
        // Both objects now share one list, so later additions through either one show in both.
        this.messages = source.messages;
    }
    public void saveNBTData(ListTag nbt){
        for(Message message : messages){
            CompoundTag t = new CompoundTag();
            t.m_128359_("role", message.role);
            t.m_128359_("content", message.content);
            nbt.add(t);
        }
    }
    public void loadNBTData(ListTag nbt){
        // Starting from a new list means loading replaces the messages and leaves any list shared
        // through copyFrom untouched.
        this.messages = new ArrayList<>();
        for(int i=0; i<nbt.size(); i++){
            CompoundTag tag = nbt.m_128728_(i);
            messages.add(new Message(tag.m_128461_("role"), tag.m_128461_("content")));
        }
    }
}
