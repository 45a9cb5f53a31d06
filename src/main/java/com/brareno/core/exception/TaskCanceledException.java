package com.brareno.core.exception;

/**
 * The task was cancelled, or there was nothing to run it with.
 */
public class TaskCanceledException extends PPException {

	private static final long serialVersionUID = 2319876236506622934L;

	public TaskCanceledException() {
		super();
	}

	public TaskCanceledException(String message) {
		super(message);
	}
}
