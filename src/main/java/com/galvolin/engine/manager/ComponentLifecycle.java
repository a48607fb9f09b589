/*
 * Components are set up from the run config by init and torn down by release.
 */
package com.galvolin.engine.manager;

import com.galvolin.engine.GalvolinRunConfig;

public interface ComponentLifecycle {

  void init(GalvolinRunConfig runConfig);

  void release();

}
