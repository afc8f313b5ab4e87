/*
 * Stand-in for the part of Fabric's launch that tests need (host not available here): a JUnit
 * launcher-session hook (META-INF/services) that runs the tests inside the stand-in loader as the
 * game would. The test JVM runs with -Djava.system.class.loader=<StubClassLoader> (surefire
 * argLine), so surefire loads the test classes, and through them the mod and game classes, from
 * that loader with the mixins applied; opening the session calls the client entry points once.
 */
package net.fabricmc.loader.impl.launch;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

public final class StubTestHook implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        if (!(ClassLoader.getSystemClassLoader() instanceof StubClassLoader loader)) {
            throw new IllegalStateException("run the tests with -Djava.system.class.loader=" + StubClassLoader.class.getName());
        }
        try {
            StubLauncher.start(loader);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot call the client entry points", e);
        }
    }
}
