/*
 * Stand-in for Minecraft's Resource (host not available here): only the members macecore calls. One
 * resource file, opened from where it was found; toString is that location.
 */
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class Resource {
    private final URL location;

    public Resource(URL location) {
        this.location = location;
    }

    public InputStream open() throws IOException {
        return location.openStream();
    }

    @Override
    public String toString() {
        return location.toString();
    }
}
