package vallaria;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;

/**
 * Stable string ids of ME keys: {@code item:<ns:path>} for items, {@code fluid:<ns:path>} for fluids and
 * {@code type:<key type id>/<ns:path>} for every other key type.
 */
public final class KeyIds {

    private KeyIds() {
    }

    public static String id(AEKey key) {
        if (key == null) {
            return null;
        }
        AEKeyType type = key.getType();
        if (type.equals(AEKeyType.items())) {
            return "item:" + key.getId();
        }
        if (type.equals(AEKeyType.fluids())) {
            return "fluid:" + key.getId();
        }
        return "type:" + type.getId() + "/" + key.getId();
    }
}
