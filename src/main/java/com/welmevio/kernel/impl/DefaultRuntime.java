/*
 * Moves one module through its lifecycle states, with run() acting on state changes. startModule
 * sets STARTING and notifies the monitor; run wakes, switches to RUNNING and calls module.start
 * inside a ModuleContextExecute so module code sees its context attributes. stopModule and
 * shutdownModule call the module's stop and shutdown through the kernel's ThreadedExecutor with a
 * timeout. On timeout they cancel the stored future and settle on STOPPED, UNLOADED or
 * IS_IN_ERROR. shutdownModule also sets the shutdown flag and wakes run so its loop ends, and
 * Errors from module start are passed to registered listeners.
 */
package com.welmevio.kernel.impl;

import com.welmevio.kernel.context.ModuleContextExecute;
import com.welmevio.kernel.spec.Module;
import com.welmevio.kernel.spec.ModuleRuntime;
import com.welmevio.kernel.spec.ModuleRuntimeListener;
import com.welmevio.kernel.spec.ModuleSpec;
import com.welmevio.mutil.ReflectionUtil;
import com.welmevio.mutil.concurrent.ThreadedExecutor;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Future;

import net.dramerio.mutil.log.Log;

/**
 * This runtime object is used as a bridge between Kernel and any Module. It allows control over module
 */
public class DefaultRuntime implements ModuleRuntime, Runnable {

	/**
	 * Timeout passed to the executor for the module's stop call; GRACEFUL_PERIOD_SHUTDOWN is the
	 * one used for shutdown.
	 */
	private static final long GRACEFUL_PERIOD = 2000000;
	private static final long GRACEFUL_PERIOD_SHUTDOWN = 20000000;
	/**
	 * Lifecycle state, which starts at LOADED and is changed by startModule, stopModule,
	 * shutdownModule and run.
	 */
	private State state;
	private Module module;//The real instance
	/**
	 * Set through setFuture; cancelled with interruption when the module misses a stop or shutdown
	 * timeout.
	 */
	private Future<?> future;
	private DefaultKernel kernel;
	private ModuleSpec info;
	/**
	 * Once true, run's loop ends after its current pass; only shutdownModule sets it.
	 */
	private boolean shutdown = false;
	private Set<ModuleRuntimeListener> listeners = new HashSet<ModuleRuntimeListener>();
	
	public DefaultRuntime(Module module, ModuleSpec info, DefaultKernel kernel) {
		this.module = module;
		this.info = info;
		this.kernel = kernel;
		state = State.LOADED;
	}
	
	/**
	 * Only LOADED or STOPPED can start. module.start itself runs later inside run, so SUCCESS here
	 * means the request was accepted.
	 */
	public synchronized RuntimeState startModule() {
		if (State.LOADED.equals(state) || State.STOPPED.equals(state)) {
			state = State.STARTING;
			if (Log.isDebugEnabled()) {
				Log.debug("Module "+info.getId()+" in state: "+state);
			}
			synchronized(this) {
				// Wakes run from its wait so it sees STARTING.
				notify();
			}
			return new DummyRuntimeState(OperationState.SUCCESS);
		}
		else {
			Log.warn("Trying to start a module in state: "+state+". Ignored request.");
			return new DummyRuntimeState(OperationState.INVALID_STATE);
		}
	}

	/**
	 * @see com.welmevio.kernel.spec.ModuleRuntime.stopModule
	 */
	public RuntimeState stopModule() {
		// Only a RUNNING module can be stopped; any other state gives INVALID_STATE and is left
		// unchanged.
		if (State.RUNNING.equals(state)) {
			state = State.STOPPING;
			if (Log.isDebugEnabled()) {
				Log.debug("Module "+info.getId()+" in state: "+state);
			}
			ThreadedExecutor.ExecutionResult er = 
				kernel.getThreadedExecutor().execute(module, "stop", null, GRACEFUL_PERIOD);
			// An error means stop did not finish within GRACEFUL_PERIOD, so the stored future is
			// cancelled with interruption.
			if (er.getError()) {
				Log.warn("Module has not responded in time to stop request. Forcing stop.");
				
				//forcing threads to stop
				future.cancel(true);
				
				//Waiting a few milliseconds to let the interrupt to take effect
				try {
					// Gives the interruption a moment to act before isStopped decides between
					// STOPPED and IS_IN_ERROR.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					//silencio
				}
				if (module.isStopped()) {
					Log.warn("Module is successfully stopped.");
					state = State.STOPPED;
					//lets see what can go wrong with a module stopped in this state
					return new DummyRuntimeState(OperationState.CANCELED_THREAD);
				}
				else {
					Log.warn("Module is at unstable state. Could not be used");
					state = State.IS_IN_ERROR;
					return new DummyRuntimeState(OperationState.CANCELED_ERROR);
				}
			}
			state = State.STOPPED;
			return new DummyRuntimeState(OperationState.SUCCESS);
		}
		else {
			Log.warn("Trying to stop a module in state: "+state+". Ignored request.");
			return new DummyRuntimeState(OperationState.INVALID_STATE);
		}
		
	}

	/**
	 * @see com.welmevio.kernel.spec.ModuleRuntime.shutdownModule
	 * It will call the module to call shutdown method. It will attempt to force thread stop and set state to UNLOADED.
	 * If the kernel finds the module is unreachable and it cannot force stop it, will set state to IS_IN_ERROR.
	 */
	public RuntimeState shutdownModule() {
		// The state change is tried first. The flag and notify then let run leave its loop even
		// when shutdown was refused.
		RuntimeState rs = shutdownModuleReal();
		shutdown = true;
		synchronized(this) {
			notify();
		}
		
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		System.runFinalization();
		
		return rs;
	}
	
	private RuntimeState shutdownModuleReal() {
		// Shutdown needs STOPPED or LOADED, so a RUNNING module must be stopped first.
		if (State.STOPPED.equals(state) || State.LOADED.equals(state)) {
			state = State.SHUTTING_DOWN;
			if (Log.isDebugEnabled()) {
				Log.debug("Module "+info.getId()+" in state: "+state);
			}
			ThreadedExecutor.ExecutionResult er = 
				kernel.getThreadedExecutor().execute(module, "shutdown", null, GRACEFUL_PERIOD_SHUTDOWN);
			if (er.getError()) {
				Log.warn("Module does not respond to shutting down request. Forcing shut down...");
				// Unlike stopModule, there is no pause between the cancel and the isStopped check.
				future.cancel(true);
				if (module.isStopped()) {
					Log.warn("Module is successfully shut down.");
					state = State.UNLOADED;
					return new DummyRuntimeState(OperationState.CANCELED_THREAD);
				}
				else {
					Log.warn("Module is at unstable state. Could not be used");
					state = State.IS_IN_ERROR;
					return new DummyRuntimeState(OperationState.CANCELED_ERROR);
				}
			}
			state = State.UNLOADED;
			return new DummyRuntimeState(OperationState.SUCCESS);
		}
		else {
			Log.warn("Trying to shutdown a module in state: "+state+". Ignored request.");
			return new DummyRuntimeState(OperationState.INVALID_STATE);
		}
	}


	/**
	 * Each pass waits for a notify from startModule or shutdownModule and then acts on the state.
	 * It returns on shutdown, on UNLOADED, on interruption, or on a Throwable that is not an
	 * Error.
	 */
	public void run() {
		while (!shutdown) {
			try {
								
				synchronized(this) {
					if (Log.isDebugEnabled()) {
						Log.debug("run. waiting...");
					}
					// Checked while holding the monitor that the notifiers also hold, so a notify
					// sent before the wait is not lost; STARTING or shutdown skips the wait.
					if (!State.STARTING.equals(state) && !shutdown) {
						wait();
					}
				}
			} catch (InterruptedException e) {
				Log.info("InterruptedException. Module or kernel being shut down?");

				
				// An interruption during shutdown or after unloading ends the thread quietly; in
				// any other state the module becomes IS_IN_ERROR.
				if (State.SHUTTING_DOWN.equals(state)
				   || State.UNLOADED.equals(state)) {
					//Shutting down state or unloading is classical scenario
					return;
				}
				else {
					state = State.IS_IN_ERROR;
					if (Log.isDebugEnabled()) {
						Log.debug("run() Module "+info.getId()+" in state: "+state);
					}
					return;
				}
				
			}
			
			
			
			try {
				
				// RUNNING is set before module.start, so a stop request made while start runs is
				// accepted.
				if (State.STARTING.equals(state)) {
					state = State.RUNNING;
					if (Log.isDebugEnabled()) {
						Log.debug("run() Module "+info.getId()+" in state: "+state);
					}
					
					// Pushes a context item with the module id (and baseDir for file-system specs)
					// so ModuleContextUtil calls inside module.start resolve. The item is popped
					// when start returns or throws.
					new ModuleContextExecute(info) {
						protected Object run(Object param) {
							module.start();
							return null;
						}
					}.start();
					if (Log.isDebugEnabled()) {
						Log.debug("run() Module start end");
					}
				}
				else if (State.UNLOADED.equals(state)) {
					//TERMINATE THREAD
					return;
				}
			} 
			catch(Error e) {
				// After an Error from module.start the state is still RUNNING, so stopModule and
				// then shutdownModule apply, and the latter sets the flag that ends the loop.
				if (Log.isDebugEnabled()) {
					Log.debug("run() Module "+info.getId()+" in state: "+state);
				}
				Log.error("Error while running module "+info.getId(), e);
				Log.error("Shuting down module "+info.getId());
				try {
					stopModule();
					shutdownModule();
				}
				catch(Throwable t) {
					Log.error("Module["+info.getId()+"] Error forcing module stop: "+t.getMessage(), t);
					state = State.IS_IN_ERROR;
				}
				// Listeners are told after the stop attempt, whatever its outcome.
				notifyListeners(info, e);
			}
			catch(Throwable t) {
				// Any other Throwable, including a RuntimeException rethrown by
				// ModuleContextExecute.start, marks IS_IN_ERROR and calls the module's shutdown
				// directly before the thread ends.
				state = State.IS_IN_ERROR;
				if (Log.isDebugEnabled()) {
					Log.debug("run() Module "+info.getId()+" in state: "+state);
				}
				Log.error("Error while running module "+info.getId(), t);
				Log.error("Shuting down module "+info.getId());
				module.shutdown();
				return;
			}
		}
	}
	
	private void notifyListeners(ModuleSpec module, Error error) {
		// Locks the set so registerListener and removeListener cannot change it during the loop.
		synchronized(listeners) {
			for(ModuleRuntimeListener l :listeners) {
				l.onModuleError(module, error);
			}
		}
	}

	public boolean isRunning() {
		return State.RUNNING.equals(state);
	}

	public boolean isInError() {
		return State.IS_IN_ERROR.equals(state);
	}

	public State getState() {
		return state;
	}

	public Module getModule() {
		return module;
	}

	protected void setFuture(Future<?> future) {
		this.future = future;
		
	}

	protected Future<?> getFuture() {
		return future;
	}

	public ModuleSpec getModuleInfo() {
		return info;
	}

	private static class DummyRuntimeState implements RuntimeState {

		private OperationState state;

		public DummyRuntimeState(OperationState state) {
			this.state = state;
		}
		
		public OperationState getState() {
			return state;
		}
		
	}

	public void registerListener(ModuleRuntimeListener listener) {
		synchronized(listeners) {
			// Null listeners are ignored.
			if (listener != null) {
				listeners.add(listener);
			}
		}
	}

	public void removeListener(ModuleRuntimeListener listener) {
		synchronized(listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Calls a version method on the module by reflection when one exists. It returns null when the
	 * module is null, lacks the method, or the call yields no result.
	 */
	public String getRuntimeVersion() {
		if (module != null) {
			if (ReflectionUtil.containsMethod(module, "version")) {
				ReflectionUtil.ReturnObject ro = ReflectionUtil.execute(module, "version", null);
				if (ro != null) {
					return (String)ro.obj;					
				}				
			}
		}
		return null;
	}
	
}
