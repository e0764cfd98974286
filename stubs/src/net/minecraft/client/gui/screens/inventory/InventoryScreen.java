// Stand-in for Minecraft's InventoryScreen: only the game's drawing of an entity in a GUI, which here
// records "entity <Class> size <size>" at the top left of the box the entity is drawn in.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.LivingEntity;

public class InventoryScreen {
    private InventoryScreen() {
    }

    public static void extractEntityInInventoryFollowsMouse(GuiGraphicsExtractor extractor, int x0, int y0, int x1,
            int y1, int size, float yOffset, float mouseX, float mouseY, LivingEntity entity) {
        extractor.record("entity " + entity.getClass().getSimpleName() + " size " + size, x0, y0);
    }
}
