/*
 * Implemented by the entity aim mixin: reads and writes the last assisted yaw and pitch it keeps
 * per entity, so the tick handler can commit them or reseed them from the real rotation.
 */
package ralvavo.macecore;

public interface LastRotationAccess {
    void setMacecoreLastYaw(float yaw);

    float getMacecoreLastYaw();

    void setMacecoreLastPitch(float pitch);

    float getMacecoreLastPitch();
}
