/*
 * Defines the /tickstasis command tree and its handlers, which read and change state only through
 * PauseManager and reply to the sender with coloured text. The bare command shows status,
 * autopause true or false sets and saves the flag, and pause and resume act right away. Handlers
 * return 1 on success and 0 when the request is refused.
 */
package ax.arm32.minecraft.tickstasis;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

public final class TickStasisCommand {
    private TickStasisCommand() {}

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
            class_2170.method_9247("tickstasis")
                .requires(class_2170.method_71774(class_2170.field_31839))
                .executes(TickStasisCommand::showStatus)
                .then(class_2170.method_9247("autopause")
                    .then(class_2170.method_9247("true")
                        .executes(ctx -> setAutoPause(ctx, true)))
                    .then(class_2170.method_9247("false")
                        .executes(ctx -> setAutoPause(ctx, false))))
                .then(class_2170.method_9247("pause")
                    .executes(TickStasisCommand::pauseNow))
                .then(class_2170.method_9247("resume")
                    .executes(TickStasisCommand::resumeNow))
        );
    }

    private static int showStatus(CommandContext<class_2168> ctx) {
        boolean enabled = PauseManager.isAutoPauseEnabled();
        boolean paused = PauseManager.isPaused();

        // §a, §c, §6 and §7 are Minecraft formatting codes for green, red, gold and grey.
        String autoPauseStr = enabled ? "§aOn" : "§cOff";
        String serverStr = paused ? "§6Paused" : "§aRunning";

        ctx.getSource().method_9226(
            () -> class_2561.method_43470(
                "§7[TickStasis] Auto-Pause: " + autoPauseStr + " §7| Server: " + serverStr
            ),
            false
        );

        return 1;
    }

    private static int setAutoPause(CommandContext<class_2168> ctx, boolean enabled) {
        PauseManager.setAutoPauseEnabled(enabled);

        ctx.getSource().method_9226(
            () -> class_2561.method_43470(
                "§7[TickStasis] Auto-Pause: " + (enabled ? "§aOn" : "§cOff")
            ),
            true
        );

        return 1;
    }

    private static int pauseNow(CommandContext<class_2168> ctx) {
        // isPaused() is true only once the target tick is reached, so a pause scheduled but not
        // yet in effect passes this check, and pauseServer then keeps the earlier target.
        if (PauseManager.isPaused()) {
            ctx.getSource().method_9213(class_2561.method_43470("§cServer is already paused!"));
            return 0;
        }

        PauseManager.pauseServer("Manual pause via command");

        ctx.getSource().method_9226(
            () -> class_2561.method_43470("§7[TickStasis] §6Server paused"),
            true
        );

        return 1;
    }

    private static int resumeNow(CommandContext<class_2168> ctx) {
        // For the same reason, a pause that is scheduled but not yet reached is reported as not
        // paused and is left in place.
        if (!PauseManager.isPaused()) {
            ctx.getSource().method_9213(class_2561.method_43470("§cServer is not paused!"));
            return 0;
        }

        PauseManager.resumeServer("Manual resume via command");

        ctx.getSource().method_9226(
            () -> class_2561.method_43470("§7[TickStasis] §aServer resumed"),
            true
        );

        return 1;
    }
}
