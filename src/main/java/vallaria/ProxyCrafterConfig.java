/*
 * A static block builds a NeoForge common config spec under one section. It exposes typed values
 * for idle power, pattern slot count, per-craft extra item costs, per-craft AE and FE costs, and
 * two switches. The public accessors read these values inside try/catch and fall back to
 * hard-coded defaults equal to the spec defaults whenever reading throws, for example when the
 * config is not loaded. register attaches the spec to the mod container and clears the cached
 * extra-cost list. extraCosts parses the string list into AE2 item stacks once and caches the
 * result, so config edits take effect only after that cache is cleared.
 */
package vallaria;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;

import com.vallaria.VallaRia;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/** 递归代理合成器配置。 */
public final class ProxyCrafterConfig {
    /**
     * Assigned once, at the end of the static block, after every value has been defined on the
     * builder.
     */
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.DoubleValue idlePowerValue;
    public static final ModConfigSpec.IntValue patternSlotsValue;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> extraCostsValue;
    public static final ModConfigSpec.DoubleValue craftPowerAeValue;
    public static final ModConfigSpec.IntValue craftPowerFeValue;
    public static final ModConfigSpec.BooleanValue allowMeNetworkFeValue;
    public static final ModConfigSpec.BooleanValue garbeTroModeValue;

    /**
     * The field is volatile so the unlocked read in extraCosts sees a fully built list. Null means
     * the list has not been parsed yet.
     */
    private static volatile List<GenericStack> cachedExtraCosts;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // The push and pop calls place every key below inside the recursive_proxy_crafter section.
        builder.push("recursive_proxy_crafter");
        idlePowerValue = builder
                .comment(
                        "Idle power usage of the Recursive Proxy Crafter, in AE/t.",
                        "Default 1024 AE/t. Lower in config for small ME grids.",
                        "递归代理合成器被动耗能（AE/t）。",
                        "默认 1024 AE/t。小电网请自行下调。")
                .defineInRange("idlePowerAe", 1024.0, 0.0, 1_000_000.0);
        patternSlotsValue = builder
                .comment(
                        "Number of recursive-pattern slots on the crafter (1–16).",
                        "Applied when the BlockEntity is constructed. After changing this value,",
                        "reload the chunk or replace the block. Shrinking may drop extra patterns.",
                        "样板槽位数量（1–16）。",
                        "方块实体构造时读取；改配置后需重进区块或重新放置方块。",
                        "减小槽位时，超出部分的样板可能无法加载。")
                .defineInRange("patternSlots", 9, 1, 16);
        // The validator only checks that each entry is a String containing '='. Item lookup and
        // amount parsing happen later in parseExtraCost, which skips bad entries.
        extraCostsValue = builder
                .comment("Extra cost per black-box craft, added on top of net pattern inputs.",
                        "AE2 planning and extraction both include these amounts.",
                        "Format: \"namespace:item_id=amount\"  (items only, list)",
                        "Example: [\"minecraft:redstone=4\", \"minecraft:gold_ingot=1\"]",
                        "Requires game restart after editing (no hot-reload).",
                        "递归合成额外代价：每次黑盒合成在净消耗之上额外抽取。",
                        "AE2 计算与抽取都会计入这些数量。",
                        "格式: \"namespace:物品ID=数量\"（仅物品，列表）",
                        "示例: [\"minecraft:redstone=4\", \"minecraft:gold_ingot=1\"]",
                        "修改后需重启游戏生效（无热重载）。")
                .defineListAllowEmpty("extraCosts", List.of(),
                        value -> value instanceof String s && s.contains("="));
        craftPowerAeValue = builder
                .comment(
                        "AE consumed per accepted black-box craft (default×1000).",
                        "If insufficient, the craft still completes (materials first); energy is best-effort.",
                        "每次黑盒合成消耗的 AE。",
                        "能量不足时仍会交付产物（优先保材料），能量按尽力扣除。")
                .defineInRange("craftPowerAe", 256_000.0, 0.0, 1_000_000.0);
        craftPowerFeValue = builder
                .comment(
                        "FE consumed per craft when FE payment is allowed (default×1000).",
                        "每次允许 FE 支付时，一次合成扣除的 FE（默认×1000）。")
                .defineInRange("craftPowerFe", 512_000, 0, 10_000_000);
        allowMeNetworkFeValue = builder
                .comment(
                        "Allow paying craft cost with FE from the ME network (requires Applied Flux, modId=appflux).",
                        "Payment order when true and Applied Flux is installed:",
                        "  1) ME-network FE (FluxKey)  2) machine FE buffer  3) AE fallback",
                        "Without Applied Flux this flag has no ME-FE effect; AE path still works.",
                        "是否允许使用 ME 网络中的 FE（需 Applied Flux，modId=appflux）。",
                        "开启且已安装 Applied Flux 时扣费顺序：",
                        "  1) ME 网络 FE（FluxKey）  2) 机器 FE 仓  3) 回退 AE",
                        "未安装 Applied Flux 时该开关不影响 ME-FE，AE 路径照常。")
                .define("allowMeNetworkFe", false);
        garbeTroModeValue = builder
                .comment("GarbeTroCalculation mode (天玺演算模式). Disabled by default.",
                        "When enabled, the patterns in the Recursive Proxy Crafter are consumed",
                        "and produced for the entire order in one go! No more parallel dispatch!",
                        "The Lord has arrived.",
                        "天玺演算模式（默认关闭）。",
                        "开启后机器递归代理合成器里的样板：整个订单一次性输入并产出！不再按并行发配！主已然到来！")
                .define("GarbeTroCalculationMode", false);
        builder.pop();
        SPEC = builder.build();
    }

    private ProxyCrafterConfig() {
    }

    public static void register(ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, SPEC);
        // Clearing the cache makes the first extraCosts call after registration parse the list
        // again instead of reusing an older result.
        cachedExtraCosts = null;
    }

    public static double idlePowerAe() {
        return doubleOrDefault(idlePowerValue, 1024.0);
    }

    public static int patternSlots() {
        return intOrDefault(patternSlotsValue, 9);
    }

    public static double craftPowerAe() {
        return doubleOrDefault(craftPowerAeValue, 256_000.0);
    }

    /** 每次黑盒合成扣除的 FE（Applied Flux）。 */
    public static int craftPowerFe() {
        return intOrDefault(craftPowerFeValue, 512_000);
    }

    /** 是否允许从 ME 网络 FE 仓支付（需安装 Applied Flux）。 */
    public static boolean allowMeNetworkFe() {
        // Catching Throwable covers any failure while reading. Falling back to false keeps the
        // network FE payment path off.
        try {
            return allowMeNetworkFeValue.get();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** 配方校验常开。 */
    public static boolean verifyRecipes() {
        return true;
    }

    /** 天玺演算模式：整个订单一次性输入并产出（默认关闭）。 */
    public static boolean garbeTroCalculationMode() {
        try {
            return garbeTroModeValue.get();
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static double doubleOrDefault(ModConfigSpec.DoubleValue value, double fallback) {
        try {
            return value.get();
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    private static int intOrDefault(ModConfigSpec.IntValue value, int fallback) {
        try {
            return value.get();
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /** 解析自配置构建递归额外代价列表（线程安全懒缓存）。 */
    public static List<GenericStack> extraCosts() {
        // This is the fast path: once the list is published, callers return without taking the
        // lock.
        List<GenericStack> cached = cachedExtraCosts;
        if (cached != null) return cached;
        synchronized (ProxyCrafterConfig.class) {
            // Checking again inside the lock covers the case where another thread parsed the list
            // while this one waited.
            if (cachedExtraCosts != null) return cachedExtraCosts;
            List<GenericStack> parsed = new ArrayList<>();
            for (String entry : extraCostsValue.get()) {
                GenericStack stack = parseExtraCost(entry);
                if (stack != null) parsed.add(stack);
            }
            // The cached list is shared by all callers, so it is stored as an immutable copy.
            cachedExtraCosts = List.copyOf(parsed);
            return cachedExtraCosts;
        }
    }

    /** "namespace:id=amount" -> GenericStack(item, amount)；非法条目返回 null。 */
    private static GenericStack parseExtraCost(String raw) {
        if (raw == null) return null;
        String entry = raw.trim();
        // The last '=' splits the id from the amount. Example: "minecraft:redstone=4" has eq = 18,
        // giving the id "minecraft:redstone" and the amount 4.
        int eq = entry.lastIndexOf('=');
        // This rejects entries with no '=' (eq is -1), an empty id (leading '='), or an empty
        // amount (trailing '=').
        if (eq <= 0 || eq >= entry.length() - 1) return null;
        ResourceLocation id = ResourceLocation.tryParse(entry.substring(0, eq).trim()
                .toLowerCase(Locale.ROOT));
        if (id == null) return null;
        long amount;
        try {
            amount = Long.parseLong(entry.substring(eq + 1).trim());
        } catch (NumberFormatException ex) {
            return null;
        }
        // Zero and negative amounts are dropped without a warning, unlike unknown items.
        if (amount <= 0L) return null;
        Item item = BuiltInRegistries.ITEM.get(id);
        // The item registry returns air for an unknown id instead of null. An air result for any
        // id other than minecraft:air is therefore treated as an unknown item and logged.
        if (item == null || (item == Items.AIR && !ResourceLocation.withDefaultNamespace("air").equals(id))) {
            VallaRia.LOGGER.warn("[VallaRia][config] extraCosts 无效物品: {}", raw);
            return null;
        }
        // The key comes from a one-item stack. The configured amount is carried separately by the
        // GenericStack.
        return new GenericStack(AEItemKey.of(new ItemStack(item, 1)), amount);
    }
}
