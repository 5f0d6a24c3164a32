package com.welmevio.kernel.spec;

/**
 * Contains runtime information, particularly about an already running task/feature.
 * <br>It also acts a medium through which a task/feature is started and stopped.
 *
 */
public interface ModuleRuntime {
    /**
     * Contants describing current state of the task.
     */
    public enum State {
        /**
         * Denotes that the feature has not been loaded
         */
        NOT_LOADED,
        /**
         * Denotes that the feature has been loaded
         */
        LOADED,
        /**
         * Denotes that the feature is being started.
         * This is a transition stage to RUNNING.
         */
        STARTING,
        /**
         * Denotes that the feature has been started
         */
        RUNNING,
        /**
         * Denotes that the feature is being stopped.
         * This is a transition stage to STOPPED.
         */
        STOPPING,
        /**
         * Denotes that the feature is being put to stopped state
         * A stopped feature is as good as it is not running.
         */
        STOPPED,
        /**
         * Denotes that the feature is UNLOADED
         * Any usage on this Runtime makes no sense anymore!
         * Create another instance.
         */
        UNLOADED,
        /**
         * Denotes that the module is in error state CANNOT BE USED
         */
        IS_IN_ERROR,
        SHUTTING_DOWN
    }

    /**
     * Outcome of a start, stop or shutdown request, reported through RuntimeState. Only SUCCESS
     * means the request was accepted. The others separate a cancelled thread, a call made in a
     * state that does not allow it, and an error.
     */
    public enum OperationState {
        SUCCESS,
        CANCELED_THREAD,
        INVALID_STATE,
        CANCELED_ERROR
    }

    /**
     * Returned at once by startModule, stopModule and shutdownModule. The transition may still be
     * running in the background, so use getState or a registered listener to learn how it ends.
     */
    public interface RuntimeState {
        OperationState getState();
    }
    /**
     * The module instance that this runtime drives.
     */
    public Module getModule();
    /**
     * Returns info about the related feature.
     * @return ModuleInfo instance
     */
    public ModuleSpec getModuleInfo();
    /**
     * Loads and starts the feature.
     *
     * THREAD SAFE:
     * Multiple threads may attempt to change state, but exactly one thread will succeed;
     * all other threads will get an exception.
     *
     * <br>This operation may be performed only if the feature is in the not running state.
     * Implementations should return immediately, leaving the operation to be finished in background.
     * @return TaskState state of transition.
     */
    public RuntimeState startModule();
    /**
     * Stops the feature.
     *
     * THREAD SAFE:
     * Multiple threads may attempt to change state, but exactly one thread will succeed;
     * all other threads will get an exception.
     *
     * <br>This operation may be performed only if the feature is in the running state.
     * Implementations should return immediately, leaving the operation to be finished in background.
     * @return TaskState state of transition.
     */
    public RuntimeState stopModule();

    /**
     * Synchronously shuts down the task and sets up the ModuleRuntime to be used later.
     * The caller may need to set up a new TaskRuntime if this feature needs to be used again.
     *
     * THREAD SAFE:
     * Multiple threads may attempt to change state, but exactly one thread will succeed;
     * all other threads will get an exception.
     *
     * <br>This operation may be performed only if the feature is in the running state.
     * Implementations should return immediately, leaving the operation to be finished in background.
     * @return TaskState state of transition.
     */
    public RuntimeState shutdownModule();

    /**
     * Is the feature work in a running state
     * @return True if feature is running
     */
    public boolean isRunning();

    /**
     * Is the feature in an error state
     * @return True if feature is in Error
     */
    public boolean isInError();

    /**
     * Returns the current state of the task
     * @return State of the task
     */
    public State getState();
    /**
     * Registers a listener that will be triggered on different state changes.
     * The listener is most probably the one who initiated task start and waiting for transition state to be executed.
     *
     * @param listener Listener that will be called
     */
    public void registerListener(ModuleRuntimeListener listener);
    /**
     * Removes the given listener so that it will be listening to the feature anymore.
     * Typically, a listener is removed after it has completed its purpose.
     *
     * @param listener Listener that needs to be removed
     */
    public void removeListener(ModuleRuntimeListener listener);
    /**
     * Version as known to the runtime. Compare it with getModuleInfo().getVersion() to check that
     * what is loaded matches the spec.
     */
    public String getRuntimeVersion();
}
