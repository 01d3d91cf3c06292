// Stand-in for RongCloud IMKit's FeatureConfig (not served by any registry): kit-wide features; here only the image engine matters.
package io.rong.imkit.config;

import io.rong.imkit.GlideKitImageEngine;
import io.rong.imkit.KitImageEngine;

public class FeatureConfig {
    private volatile KitImageEngine kitImageEngine = new GlideKitImageEngine();

    FeatureConfig() {
    }

    /** No effect: the stand-in's conversation screen has no message menu to quote from. */
    public void enableReference(boolean enable) {
    }

    public void setKitImageEngine(KitImageEngine engine) {
        if (engine != null) kitImageEngine = engine;
    }

    /** The engine set by the app, else a GlideKitImageEngine. */
    public KitImageEngine getKitImageEngine() {
        return kitImageEngine;
    }
}
