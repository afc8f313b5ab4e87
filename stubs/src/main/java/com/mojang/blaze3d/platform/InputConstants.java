/*
 * Stand-in for Minecraft's InputConstants (host not available here): only the members macecore
 * calls. Keys by type and code, and the set of keyboard keys physically held (kept up to date by
 * KeyMapping.set), which isKeyDown reads.
 */
package com.mojang.blaze3d.platform;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public final class InputConstants {
    private static final Set<Integer> heldKeys = ConcurrentHashMap.newKeySet();
    public static final Key UNKNOWN = Type.KEYBOARD.getOrCreate(-1);

    private InputConstants() {
    }

    public static Key getKey(KeyEvent event) {
        return Type.KEYBOARD.getOrCreate(event.key());
    }

    /** Whether the keyboard key with this code is held down. */
    public static boolean isKeyDown(int key) {
        return heldKeys.contains(key);
    }

    /** Records a keyboard key being pressed or let go. */
    public static void setKeyDown(int key, boolean down) {
        if (down) heldKeys.add(key);
        else heldKeys.remove(key);
    }

    public enum Type {
        KEYBOARD("key.keyboard"),
        MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new ConcurrentHashMap<>();

        Type(String prefix) {
            this.prefix = prefix;
        }

        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, code -> new Key(this, code, prefix + "." + keyName(code)));
        }

        private String keyName(int code) {
            if (this == MOUSE) {
                return switch (code) {
                    case 0 -> "left";
                    case 1 -> "right";
                    case 2 -> "middle";
                    default -> String.valueOf(code + 1);
                };
            }
            if (code >= 'A' && code <= 'Z' || code >= '0' && code <= '9') return String.valueOf((char) Character.toLowerCase(code));
            return switch (code) {
                case -1 -> "unknown";
                case 32 -> "space";
                case 44 -> "comma";
                case 256 -> "escape";
                default -> String.valueOf(code);
            };
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;
        private final String name;

        private Key(Type type, int value, String name) {
            this.type = type;
            this.value = value;
            this.name = name;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        /** The translation key naming the key, e.g. "key.mouse.left". */
        public String getName() {
            return name;
        }

        public Component getDisplayName() {
            return Component.translatable(name);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
