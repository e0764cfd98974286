// Stand-in for Fabric Loader's Person: an author or contributor of a mod.
package net.fabricmc.loader.api.metadata;

public final class Person {
    private final String name;

    public Person(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
