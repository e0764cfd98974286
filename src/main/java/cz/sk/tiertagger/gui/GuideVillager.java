package cz.sk.tiertagger.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;

/**
 * Villager pruvodce vedle seznamu: stoji na dane spodni hrane a otaci se za mysi.
 * Kresli se vlastnim kreslenim entit hry; bez nactenoho sveta se nekresli nic.
 */
public final class GuideVillager {

    /** Villager je vysoky 1.95 bloku; ram ma 2 bloky, at se vejde i hlava. */
    private static final int FRAME_BLOCKS = 2;

    private Villager villager;

    /** Vyska ramu nad spodni hranou pro velikost {@code size} (pixely na blok). */
    public static int frameHeight(int size) {
        return size * FRAME_BLOCKS;
    }

    /** Nejvetsi velikost, jejiz ram se vejde do {@code height}. */
    public static int maxSize(int height) {
        return Math.max(0, height / FRAME_BLOCKS);
    }

    public void draw(GuiGraphicsExtractor g, int centerX, int bottom, int size, int mouseX, int mouseY) {
        Villager guide = villager();
        if (guide == null || size <= 0) {
            return;
        }
        // ram je blok siroky; hra v nem postavu vycentruje a otoci za mysi
        int half = size / 2;
        InventoryScreen.extractEntityInInventoryFollowsMouse(g, centerX - half, bottom - frameHeight(size),
                centerX + half, bottom, size, 0.0F, mouseX, mouseY, guide);
    }

    /** Zahodi villagera, napr. pri zavreni obrazovky. */
    public void forget() {
        villager = null;
    }

    private Villager villager() {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            villager = null;
            return null;
        }
        if (villager == null) {
            villager = EntityType.VILLAGER.create(level, EntitySpawnReason.LOAD);
        }
        return villager;
    }
}
