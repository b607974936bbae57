/*
 * Callbacks a response handler invokes to hand a request's outcome back to its task.
 */
package com.brivito.task;

public interface HandlerTask {
	public void handleResult();
	public void handleErrorResult();
}
