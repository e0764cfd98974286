// Stand-in for Fabric Loader's Version: the version string as written in fabric.mod.json.
package net.fabricmc.loader.api;

public final class Version {
    private final String friendly;

    public Version(String friendly) {
        this.friendly = friendly;
    }

    public String getFriendlyString() {
        return friendly;
    }
}
