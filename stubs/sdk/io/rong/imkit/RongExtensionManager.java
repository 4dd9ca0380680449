// Stand-in for the Rong Cloud IM SDK, in-process.
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

/**
 * The registered extension modules, starting with one {@link DefaultExtensionModule}.
 */
public class RongExtensionManager {
    private static final RongExtensionManager instance = new RongExtensionManager();

    private final List<IExtensionModule> modules = new ArrayList<IExtensionModule>();

    private RongExtensionManager() {
        modules.add(new DefaultExtensionModule());
    }

    public static RongExtensionManager getInstance() {
        return instance;
    }

    public List<IExtensionModule> getExtensionModules() {
        return new ArrayList<IExtensionModule>(modules);
    }

    public void registerExtensionModule(IExtensionModule module) {
        // In this stub, null and repeated modules are added as given, while the kit's manager
        // rejects both.
        modules.add(module);
    }

    public void unregisterExtensionModule(IExtensionModule module) {
        modules.remove(module);
    }
}
