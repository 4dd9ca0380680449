// Stand-in for the Rong Cloud IM SDK, in-process.
package io.rong.imkit;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * The kit's own module; it brings no plugins of its own. Subclasses add to the list it returns.
 */
public class DefaultExtensionModule implements IExtensionModule {

    public DefaultExtensionModule() {
    }

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        return new ArrayList<IPluginModule>();
    }
}
