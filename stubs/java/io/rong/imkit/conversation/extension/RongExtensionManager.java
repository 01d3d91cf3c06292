// Stand-in for RongCloud IMKit's RongExtensionManager (not served by any registry): holds the extension (plugin panel) configuration.
package io.rong.imkit.conversation.extension;

public class RongExtensionManager {
    private static final RongExtensionManager INSTANCE = new RongExtensionManager();

    private volatile IExtensionConfig extensionConfig = new DefaultExtensionConfig();

    private RongExtensionManager() {
    }

    public static RongExtensionManager getInstance() {
        return INSTANCE;
    }

    public IExtensionConfig getExtensionConfig() {
        return extensionConfig;
    }

    public void setExtensionConfig(IExtensionConfig config) {
        extensionConfig = config == null ? new DefaultExtensionConfig() : config;
    }
}
