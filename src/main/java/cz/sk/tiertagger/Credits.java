package cz.sk.tiertagger;

import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.metadata.Person;

/**
 * Jména přispěvatelů z metadat modu (fabric.mod.json).
 */
public final class Credits {

    /** Nadpis seznamu poděkování. */
    public static final String TITLE = "Pomohli s modem";

    /** Přispěvatelé z metadat, načtení jednou při načtení třídy. */
    public static final List<String> THANKS = loadThanks();

    private Credits() {}

    /**
     * The id must match fabric.mod.json. If no such mod is loaded, the list is empty.
     */
    private static List<String> loadThanks() {
        return FabricLoader.getInstance().getModContainer("czsk_tier_tagger")
            .map(mod -> mod.getMetadata().getContributors().stream()
                .map(Person::getName).toList())
            .orElse(List.of());
    }
}
