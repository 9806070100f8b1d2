// Stand-in for Minecraft's ResourceLocation: a validated namespace:path id.
package net.minecraft.resources;

public record ResourceLocation(String getNamespace, String getPath) implements Comparable<ResourceLocation> {
    public ResourceLocation {
        if (!getNamespace.matches("[a-z0-9_.-]+") || !getPath.matches("[a-z0-9/._-]+")) {
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in location: " + getNamespace + ":" + getPath);
        }
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation("minecraft", path);
    }

    public static ResourceLocation parse(String id) {
        int colon = id.indexOf(':');
        // A leading colon leaves an empty namespace, which throws; Minecraft reads ":path" as
        // minecraft:path.
        return colon < 0 ? withDefaultNamespace(id) : new ResourceLocation(id.substring(0, colon), id.substring(colon + 1));
    }

    public static ResourceLocation tryParse(String id) {
        try {
            return parse(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public int compareTo(ResourceLocation o) {
        // Compares namespace first; Minecraft compares paths first.
        return toString().compareTo(o.toString());
    }

    @Override
    public String toString() {
        return getNamespace + ":" + getPath;
    }
}
