/*
 * Stand-in for Fabric loader's class loader (host not available here): a child-first loader over
 * the class path (with the Class-Path of its jars, as the JVM reads them) that defines the game,
 * mod and test classes itself and passes each through the real Mixin transformer, which it starts
 * on its first class. The JDK, the libraries the host shares (Mixin, ASM, MixinExtras, gson,
 * guava, slf4j, fastutil, LWJGL, JUnit, surefire) and the loader itself come from the
 * application class loader. The tests install it as the system class loader
 * (-Djava.system.class.loader), so surefire loads the test classes through it.
 */
package net.fabricmc.loader.impl.launch;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class StubClassLoader extends URLClassLoader {
    private static final List<String> SHARED = List.of("net.fabricmc.api.", "net.fabricmc.loader.",
        "org.spongepowered.", "org.objectweb.asm.", "com.llamalad7.mixinextras.", "com.google.",
        "org.slf4j.", "it.unimi.dsi.fastutil.", "org.lwjgl.", "org.junit.", "org.opentest4j.",
        "org.apiguardian.", "org.apache.maven.");

    static StubClassLoader instance;

    private final ClassLoader app;
    private IMixinTransformer transformer;

    /** Also the constructor the JVM calls for -Djava.system.class.loader (app: the JVM's own). */
    public StubClassLoader(ClassLoader app) {
        super("stub-launcher", classPath(), ClassLoader.getPlatformClassLoader());
        this.app = app;
        instance = this;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                boolean shared = SHARED.stream().anyMatch(name::startsWith);
                URL url = shared ? null : findResource(name.replace('.', '/') + ".class");
                c = url == null ? app.loadClass(name) : define(name, url);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    private Class<?> define(String name, URL url) throws ClassNotFoundException {
        byte[] bytes;
        try (InputStream in = url.openStream()) {
            bytes = in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        bytes = transformer().transformClassBytes(name, name, bytes);
        return defineClass(name, bytes, 0, bytes.length);
    }

    /** Mixin's transformer, started on the first call (the launcher's, or the first class's). */
    synchronized IMixinTransformer transformer() {
        if (transformer == null) {
            transformer = StubLauncher.startMixin();
        }
        return transformer;
    }

    /** java.class.path with the Class-Path entries of its jars (surefire passes a manifest-only jar). */
    private static URL[] classPath() {
        Set<URL> urls = new LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            addEntry(urls, Path.of(entry).toAbsolutePath().toUri());
        }
        return urls.toArray(URL[]::new);
    }

    private static void addEntry(Set<URL> urls, URI uri) {
        try {
            if (!urls.add(uri.toURL()) || !uri.getPath().endsWith(".jar") || !Files.isRegularFile(Path.of(uri))) {
                return;
            }
            try (JarFile jar = new JarFile(Path.of(uri).toFile())) {
                Manifest manifest = jar.getManifest();
                String classPath = manifest == null ? null : manifest.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
                if (classPath != null) {
                    for (String relative : classPath.trim().split("\\s+")) {
                        addEntry(urls, uri.resolve(relative));
                    }
                }
            }
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
