package com.welmevio.kernel.spec;

/**
 * Listener interface on state changes of a ModuleRuntime instance.
 *
 */
public interface ModuleRuntimeListener {
    /**
     * Module specific error method.
     * @param spec Spec object for which this error is being sent.
     * @param e The error which occurred during module run time operation
     */
    public void onModuleError(ModuleSpec spec, Error e);
}
