/*
 * Stand-in for Minecraft's ReloadableResourceManager (host not available here): the resource packs
 * are the class path, where the resource with id namespace:path is assets/<namespace>/<path>.
 * Directory roots and jars on the class path are both listed.
 */
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

public class ReloadableResourceManager implements ResourceManager {
    private final ClassLoader classLoader;

    public ReloadableResourceManager(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    @Override
    public Optional<Resource> getResource(Identifier id) {
        URL url = classLoader.getResource("assets/" + id.getNamespace() + "/" + id.getPath());
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    }

    @Override
    public Map<Identifier, Resource> listResources(String directory, Predicate<Identifier> filter) {
        Map<Identifier, Resource> found = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        try {
            for (URL root : Collections.list(classLoader.getResources("assets/"))) {
                Path assets = pathOf(root);
                try (Stream<Path> namespaces = Files.list(assets)) {
                    for (Path namespace : namespaces.toList()) {
                        Path dir = namespace.resolve(directory);
                        if (!Files.isDirectory(dir)) continue;
                        try (Stream<Path> files = Files.walk(dir)) {
                            for (Path file : files.filter(Files::isRegularFile).toList()) {
                                String path = namespace.relativize(file).toString().replace('\\', '/');
                                Identifier id = Identifier.fromNamespaceAndPath(namespace.getFileName().toString().replace("/", ""), path);
                                // The first class path root holding an id keeps it (putIfAbsent),
                                // whereas in Minecraft the copy from the later, higher-priority
                                // pack is the one listed.
                                if (filter.test(id)) found.putIfAbsent(id, new Resource(file.toUri().toURL()));
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }

    /** The assets directory a class path URL names, inside its jar for a jar URL. */
    private static Path pathOf(URL url) throws IOException {
        try {
            if (!"jar".equals(url.getProtocol())) return Path.of(url.toURI());
            FileSystem jar;
            try {
                jar = FileSystems.newFileSystem(url.toURI(), Map.of());
            } catch (FileSystemAlreadyExistsException e) {
                jar = FileSystems.getFileSystem(url.toURI());
            }
            return jar.getPath("/assets/");
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }
}
