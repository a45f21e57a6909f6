package com.zalnolio.c2c.utils.imageloader.core.assist;

/**
 * Sets type of queue processing for tasks for loading and displaying images.
 */
public enum QueueProcessingType {
	/**
	 * FIFO takes tasks in the order they were queued, and LIFO takes the newest first.
	 */
	FIFO,
	LIFO
}
