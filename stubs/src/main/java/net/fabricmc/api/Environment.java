/*
 * Stand-in for Fabric loader's Environment annotation (host not available here): marks an element
 * as belonging to one side. The stand-in launcher only runs the client, so it strips nothing.
 */
package net.fabricmc.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Environment {
    EnvType value();
}
