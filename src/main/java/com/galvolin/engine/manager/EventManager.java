/*
 * Handlers are registered and unregistered here, and dispatchEvent takes any Event subtype.
 */
package com.galvolin.engine.manager;

import com.galvolin.event.Event;
import com.galvolin.event.handler.EventHandler;

public interface EventManager extends ComponentLifecycle {

  public void registerEventHandler(EventHandler eventHandler);
  public void unregisterEventHandler(EventHandler eventHandler);
  public <T extends Event> void dispatchEvent(T event);
    
}
