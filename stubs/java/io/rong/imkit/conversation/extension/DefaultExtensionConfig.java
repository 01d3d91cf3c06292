// Stand-in for RongCloud IMKit's DefaultExtensionConfig (not served by any registry): the default plugin panel (the image plugin).
package io.rong.imkit.conversation.extension;

import io.rong.imkit.conversation.extension.component.plugin.IPluginModule;
import io.rong.imkit.conversation.extension.component.plugin.ImagePlugin;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class DefaultExtensionConfig implements IExtensionConfig {
    /** A new mutable list on every call. */
    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType, String targetId) {
        List<IPluginModule> modules = new ArrayList<>();
        // Only images here; IMKit's default panel also adds other plugins, such as the file
        // plugin.
        modules.add(new ImagePlugin());
        return modules;
    }
}
