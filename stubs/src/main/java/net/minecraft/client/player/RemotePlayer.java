/*
 * Stand-in for Minecraft's RemotePlayer (host not available here): another player in the level,
 * with the offline profile id of its name.
 */
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class RemotePlayer extends Player {
    public RemotePlayer(ClientLevel level, String name) {
        super(level, name, null);
    }
}
