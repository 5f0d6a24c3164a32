package com.welmevio.kernel.spec;

import com.welmevio.mutil.spec.transaction.SimpleTransaction;

import java.io.IOException;

/**
 * Provides operations to manage WelmevioModule's.
 * <br>This operations also provide support for putting modules into a DROPEDIN module folder.
 * When a drop in module is put for the first time, all kernel modules get upgraded including the real version of the one installed drop-in style.
 * This feature allows drop-in installations to be for future modules that do not exist yet!
 *
 *
 */
public interface ModuleManagement extends SimpleTransaction {
    /**
     * Get patched up version of the current spec.
     * ONLY produces a valid output immediately after install/upgrade.
     *
     * @return spec
     */
    public ModuleSpec getUpgradedSpec();

    /**
     * Clear a module to the original state. This would leave base, library and extension directories.
     * @param spec File system spec of the module
     */
    public void clear(ModuleSpec spec) throws Exception;
    /**
     * Post upgrade handling of the module. Typically used to delete spurious files.
     * @param spec Module that was upgraded
     * @param runtime runtime info
     * @param upgrade Actual upgrades
     */
    public void postUpgrade(ModuleSpec spec, ModuleRuntime runtime, ModuleUpgrade upgrade) throws IOException;
    /**
     * Patch an existing directory system module with the provided upgrade.
     * @param spec File system info of existing module
     * @param upgrade Image of the upgraded files
     */
    public ModuleSpec patch(ModuleSpec spec, ModuleUpgrade upgrade) throws Exception;
    /**
     * Provides management operations to control an MODULE defined by ModuleSpec.
     * At some point in the future, the MODULE defined by it is transformed from 'old' to 'new'
     * state.
     * @param spec File system info of existing module
     * @param runtime Module runtime object of the spec
     */
    public ModuleSpec install(ModuleSpec spec, ModuleRuntime runtime, ModuleUpgrade upgrade) throws Exception;
}
