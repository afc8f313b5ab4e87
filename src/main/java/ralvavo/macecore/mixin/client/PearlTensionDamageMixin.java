/*
 * Hooks the end of client-side damage-event handling on every living entity. When the level is the
 * client's and the damage source names a causing entity, it passes the entity that was hit to
 * PearlCatcher.recordTensionHit.
 */
package ralvavo.macecore.mixin.client;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ralvavo.macecore.PearlCatcher;

@Mixin(LivingEntity.class)
abstract class PearlTensionDamageMixin {
    @Inject(method = "handleDamageEvent", at = @At("TAIL"))
    private void macecore$rememberHit(DamageSource source, CallbackInfo info) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (self.level().isClientSide() && source.getEntity() != null) PearlCatcher.recordTensionHit(self);
    }
}
