/*
 * Stand-in for Blaze3D (host not available here): only the members macecore calls. There is no
 * browser to open a link in, so openUri records the link (openedUris).
 */
package com.mojang.blaze3d;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Blaze3D {
    public static final List<URI> openedUris = new CopyOnWriteArrayList<>();

    private Blaze3D() {
    }

    public static void openUri(URI uri) {
        openedUris.add(uri);
    }
}
