/*
 * Stand-in for Minecraft's ResourceProvider (host not available here): only the members macecore
 * calls.
 */
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public interface ResourceProvider {
    /** The resource with the id, or empty when no pack has it. */
    Optional<Resource> getResource(Identifier id);

    default Resource getResourceOrThrow(Identifier id) throws FileNotFoundException {
        return getResource(id).orElseThrow(() -> new FileNotFoundException(id.toString()));
    }
}
