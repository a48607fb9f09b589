/*
 * Routes events to handler objects by the event's class name. Registration scans a handler's
 * methods, including inherited ones, for the Handle annotation and queues the handler under each
 * event class it names. Dispatch looks up the queue for the event's runtime class and reflectively
 * calls every method on each queued handler whose annotation names that class. Handlers
 * implementing OnceEventHandler are dropped from that queue after their first matching call.
 */
package com.galvolin.engine.manager.impl;

import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.engine.manager.EventManager;
import com.galvolin.event.Event;
import com.galvolin.event.Handle;
import com.galvolin.event.handler.EventHandler;
import com.galvolin.event.handler.OnceEventHandler;
import com.galvolin.utils.Debug;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 事件管理器的实现类
 * 平台调度各事件均由该方法实现调用
 * 
 */
public class EventManagerImpl implements EventManager {

	/**
	 * Keys are fully qualified class names, and dispatch looks up only the event's exact runtime
	 * class: an event of class B that extends A reaches handlers whose annotation names B, not
	 * those naming A.
	 */
	private Map<String, Collection<EventHandler>> handlersByEvent = new HashMap<String, Collection<EventHandler>>();

	private void addHandler(String className, EventHandler handler) {
		Collection<EventHandler> coll = handlersByEvent.get(className);
		if (coll == null) {
			coll = new ConcurrentLinkedQueue<EventHandler>();
			handlersByEvent.put(className, coll);
		}
		synchronized (coll) {
			coll.add(handler);
		}
	}

	/**
	 * Returns every method declared on the class and each superclass up to Object, of any
	 * visibility and without filtering; callers check for the annotation themselves.
	 */
	private Method[] getAnnotatedMethods(Class<?> clz) {
		List<Method> list = new ArrayList<Method>();

		Class<?> c = clz;
		while (c != null) {
			Method[] methods = c.getDeclaredMethods();
			for (Method item : methods) {
				list.add(item);
			}
			c = c.getSuperclass();
		}

		return list.toArray(new Method[list.size()]);
	}

	/**
	 * No-op when the event class has no queue or the handler is not in it; an emptied queue stays
	 * in the map.
	 */
	private void removeHandler(String className, EventHandler handler) {
		Collection<EventHandler> coll = handlersByEvent.get(className);
		if (coll == null) {
			return;
		}
		synchronized (coll) {
			if (coll.contains(handler)) {
				coll.remove(handler);
			}
		}
	}

	@Override
	public <T extends Event> void dispatchEvent(T event) {
		String name = event.getClass().getName();
		Collection<EventHandler> handlers = handlersByEvent.get(name);
		if (handlers == null) {
			return;
		}
		synchronized (handlers) {
			// Some state changes can cause a handler to cancel its registration
			for (EventHandler handler : handlers) {
				// Inspect all annotated methods on the handler class
				Method[] methods = getAnnotatedMethods(handler.getClass());
				for (Method method : methods) {
					Handle handle = method.getAnnotation(Handle.class);
					if (handle != null
							&& name.equals(handle.value().getName())) {
						try {
							// Allow annotated handlers to be private
							method.setAccessible(true);
							method.invoke(handler, event);
						} catch (Exception ex) {
							Debug.w("EventManager", "Cannot invoke this method : "
									+ method.getName());
							Debug.w(ex);
						}
						// Removal follows each matching method, so a once-handler with two methods
						// for the same event still runs both, and the second removal finds
						// nothing. It is removed even when the call threw. The queue's iterator
						// tolerates removal during this loop.
						if (handler instanceof OnceEventHandler) {
							removeHandler(handle.value().getName(), handler);
						}
					}
				}
			}
		}
	}

	@Override
	public void unregisterEventHandler(EventHandler handler) {
		// Inspect all annotated methods on the handler class
		Method[] methods = getAnnotatedMethods(handler.getClass());
		for (Method method : methods) {
			Handle handle = method.getAnnotation(Handle.class);
			if (handle != null) {
				removeHandler(handle.value().getName(), handler);
			}
		}
	}

	@Override
	public void init(GalvolinRunConfig runConfig) {
		// do nothing
	}

	@Override
	public void registerEventHandler(EventHandler handler) {
		// Inspect all annotated methods on the handler class; the handler is queued once per event
		// class, as dispatch runs all of its methods for that class.
		Method[] methods = getAnnotatedMethods(handler.getClass());
		// The set lives for one call only, so registering the same handler object twice queues it
		// twice, and each dispatch then calls it twice.
		Set<String> queued = new HashSet<String>();
		for (Method method : methods) {
			Handle handle = method.getAnnotation(Handle.class);
			if (handle != null && queued.add(handle.value().getName())) {
				addHandler(handle.value().getName(), handler);
			}
		}
	}

	@Override
	public void release() {
		if (handlersByEvent == null) {
			return;
		}
		handlersByEvent.clear();
		handlersByEvent = null;
	}

}
