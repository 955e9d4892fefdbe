// Stand-in for Fabric API's WorldRenderEvents: BLOCK_OUTLINE (false if any listener says the game
// must not draw its outline) and LAST.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;

public final class WorldRenderEvents {
    private WorldRenderEvents() {}

    public static final Event<BlockOutline> BLOCK_OUTLINE = new Event<>(listeners -> (ctx, outline) -> {
        boolean draw = true;
        for (BlockOutline l : listeners) draw &= l.onBlockOutline(ctx, outline);
        return draw;
    });

    public static final Event<Last> LAST = new Event<>(listeners -> ctx -> {
        for (Last l : listeners) l.onLast(ctx);
    });

    @FunctionalInterface
    public interface BlockOutline {
        boolean onBlockOutline(WorldRenderContext ctx, WorldRenderContext.BlockOutlineContext outline);
    }

    @FunctionalInterface
    public interface Last {
        void onLast(WorldRenderContext ctx);
    }
}
