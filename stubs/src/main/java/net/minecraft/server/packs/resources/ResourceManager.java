/*
 * Stand-in for Minecraft's ResourceManager (host not available here): only the members macecore
 * calls, plus the directory listing sprite sources run.
 */
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;

public interface ResourceManager extends ResourceProvider {
    /** Every resource under the directory (in any namespace) whose id passes the filter. */
    Map<Identifier, Resource> listResources(String directory, Predicate<Identifier> filter);
}
