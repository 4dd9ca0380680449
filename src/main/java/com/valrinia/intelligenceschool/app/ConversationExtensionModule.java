/*
 * Adds the video plugin to the chat library's default plugin list for private and group
 * conversations. Every other conversation type gets the default list from the superclass
 * unchanged.
 */
package com.valrinia.intelligenceschool.app;

import com.valrinia.intelligenceschool.module.communication.plugin.VideoPluginModule;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.List;

public class ConversationExtensionModule extends DefaultExtensionModule {

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType)
    {
        // The video plugin is added to the list the superclass returned, so it comes after the
        // default plugins.
        List<IPluginModule> pluginModules = super.getPluginModules(conversationType);

        if (conversationType.equals(Conversation.ConversationType.PRIVATE) || conversationType.equals(Conversation.ConversationType.GROUP)) {
            pluginModules.add(VideoPluginModule.getInstance());
        }

        return pluginModules;
    }
}
