package vallaria;

import appeng.api.stacks.GenericStack;

/**
 * 识别 GTM「虚拟资源」相关的 ID；{@link #resolve} 目前原样返回。
 *
 * 本类只按 ID 字符串判断。
 */
public final class VirtualProviders {

    private VirtualProviders() {
    }

    /** ID 是否属于虚拟物品提供器。 */
    public static boolean isVirtualProvider(String id) {
        return id != null && (id.contains("virtual_item_provider")
                || id.contains("gtmthings:virtual"));
    }

    /** 更宽的「虚拟类」ID 判断：包括虚拟提供器、nanites 以及含 {@code :virtual} 的 ID。 */
    public static boolean isVirtualLike(String id) {
        return isVirtualProvider(id)
                || id != null && (id.contains("nanites") || id.contains(":virtual"));
    }

    /**
     * 解析虚拟提供器对应的栈；目前原样返回。
     * @return 解析后的栈
     */
    public static GenericStack resolve(GenericStack item) {
        return item;
    }

    /** 栈所含键的 ID。 */
    public static String resolvedId(GenericStack item) {
        return KeyIds.id(item.what());
    }
}
