/*
 * Builds ThirdPlatform instances by reflection from the configs given to init and keeps them in a
 * list for lookup by name. init loads the configured platforms in list order through loadPlatform,
 * and the first failure aborts init with a RuntimeException. Lookups scan the list linearly and
 * return the first platform whose name matches.
 */
package com.galvolin.engine.thirdplatform;

import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.engine.manager.ComponentLifecycle;
import com.galvolin.utils.Debug;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ThirdPlatformManager implements ComponentLifecycle {
    private final List<ThirdPlatform> platforms = new ArrayList<ThirdPlatform>() ;
    public ThirdPlatform findPlatform(String name){
        for (ThirdPlatform platform : platforms) {
            if(platform.getName().equals(name)){
                return platform;
            }
        }
        // Returns null when no loaded platform has this name, and hasPlatform relies on that.
        return null;
    }

    public List<String> getPlatformNames() {
        List<String> names = new ArrayList<String>();
        for (ThirdPlatform platform : platforms) {
            names.add(platform.getName());
        }
        return names;
    }

    public void loadPlatform(ThirdPlatformConfig config){
        try {
            // The config name must be a simple class name in this package, so a name X resolves to
            // com.galvolin.engine.thirdplatform.X.
            Class<?> clazz = Class.forName("com.galvolin.engine.thirdplatform."+config.getName());
            Class[] collSig = {Map.class};
            // The class must declare a constructor that takes exactly one Map; otherwise
            // NoSuchMethodException lands in the catch below.
            Constructor constructor = clazz.getDeclaredConstructor(collSig);
            ThirdPlatform newPlatform = (ThirdPlatform) constructor.newInstance(config.getParams());
            platforms.add(newPlatform);
        } catch (Exception e) {
            Debug.e(e);
            throw new RuntimeException("Cannot init this Platform : "+config.getName());
        }
    }

    public boolean hasPlatform(String name){
        return findPlatform(name) != null ;
    }


    @Override
    public void init(GalvolinRunConfig galvolinRunConfig) {
        // load platform
        for (ThirdPlatformConfig config : galvolinRunConfig.getThirdPlatformList()) {
            loadPlatform(config);
        }
    }

    @Override
    public void release() {

    }
}
