/*
 * Stand-in for Fabric loader's EnvType (host not available here): the side an annotated element
 * belongs to.
 */
package net.fabricmc.api;

public enum EnvType {
    CLIENT
}
