// Stand-in for Fabric Loader's ModMetadata: id, name, version, authors and contributors from fabric.mod.json.
package net.fabricmc.loader.api.metadata;

import java.util.List;

import net.fabricmc.loader.api.Version;

public final class ModMetadata {
    private final String id;
    private final String name;
    private final Version version;
    private final List<Person> authors;
    private final List<Person> contributors;

    public ModMetadata(String id, String name, Version version, List<Person> authors, List<Person> contributors) {
        this.id = id;
        this.name = name;
        this.version = version;
        this.authors = authors;
        this.contributors = contributors;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Version getVersion() {
        return version;
    }

    /**
     * A List here, where Fabric Loader's ModMetadata returns a Collection.
     */
    public List<Person> getAuthors() {
        return authors;
    }

    public List<Person> getContributors() {
        return contributors;
    }
}
