/*
 * Declares a queue type that adds nothing to the raw java.util.Queue contract.
 */
package com.h.queue;

import java.util.Queue;

public interface TaskQueue extends Queue {


}
