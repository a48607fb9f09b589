/*
 * Adds no methods of its own; its whole contract comes from ComponentLifecycle.
 */
package com.galvolin.manager;

import com.galvolin.engine.manager.ComponentLifecycle;

public interface ExceptionManager extends ComponentLifecycle {
}
