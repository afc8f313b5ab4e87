/*
 * Hooks Minecraft's input and frame loop. The two use-item calls in handleKeybinds are routed
 * through PearlCatcher and MaceSpearSwapper, and handleKeybinds is bracketed by calls that begin
 * and end the attack input phase. Each tick's end calls finishAttackInputTick, and each render
 * frame updates pearl catch aim before the frame and shield drain after it. startAttack can be
 * cancelled and given a routed result.
 */
package ralvavo.macecore.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ralvavo.macecore.MaceSpearSwapper;
import ralvavo.macecore.MacecoreClient;
import ralvavo.macecore.PearlCatcher;

@Mixin(Minecraft.class)
public class rawAttack {

    @WrapOperation(
        method = "handleKeybinds",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Minecraft;startUseItem()V", ordinal = 0))
    private void macecore$routePearlTighteningClick(Minecraft mc, Operation<Void> original) {
        // PearlCatcher gets the vanilla call as a callback and returns true once it has handled
        // the click. The wind boost is tried next, and vanilla runs only if neither claimed the
        // click.
        if (PearlCatcher.onTighteningUseClick(mc, () -> original.call(mc))) return;
        if (MaceSpearSwapper.tryWindBoost(mc)) return;
        original.call(mc);
    }

    @WrapOperation(
        method = "handleKeybinds",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Minecraft;startUseItem()V", ordinal = 1))
    private void macecore$routeHeldBoost(Minecraft mc, Operation<Void> original) {
        // The second startUseItem call in handleKeybinds gets only the wind-boost check, not pearl
        // tightening.
        if (MaceSpearSwapper.tryWindBoost(mc)) return;
        original.call(mc);
    }

    @Inject(method = "renderFrame(Z)V", at = @At("HEAD"))
    private void macecore$pearlCatchAimFrame(boolean advanceGameTime, CallbackInfo ci) {
        PearlCatcher.updateCatchAim((Minecraft) (Object) this);
    }

    @Inject(method = "renderFrame(Z)V", at = @At("RETURN"))
    private void macecore$shieldDrainFrame(boolean advanceGameTime, CallbackInfo ci) {
        MacecoreClient.handleShieldDrainFrame((Minecraft) (Object) this);
    }

    /**
     * HEAD and RETURN injections bracket handleKeybinds, so a startAttack reached from keybind
     * handling runs between beginAttackInputPhase and endAttackInputPhase.
     */
    @Inject(method = "handleKeybinds", at = @At("HEAD"))
    private void macecore$beginInputPhase(CallbackInfo ci) {
        MacecoreClient.beginAttackInputPhase((Minecraft) (Object) this);
    }

    @Inject(method = "handleKeybinds", at = @At("RETURN"))
    private void macecore$endInputPhase(CallbackInfo ci) {
        MacecoreClient.endAttackInputPhase();
    }

    @Inject(method = "tick", at = @At("RETURN"))
    private void macecore$discardSkippedInput(CallbackInfo ci) {
        MacecoreClient.finishAttackInputTick();
    }


    /**
     * When onRawAttackClick returns true, the vanilla startAttack body is skipped and its boolean
     * result comes from getRoutedAttackResult; otherwise vanilla runs.
     */
    @Inject(method = "startAttack", at = @At("HEAD"), cancellable = true)
    private void macecore$routeRawAttackClick(CallbackInfoReturnable<Boolean> cir) {
        if (MacecoreClient.onRawAttackClick((Minecraft) (Object) this)) {
            cir.setReturnValue(MacecoreClient.getRoutedAttackResult());
        }
    }

}
