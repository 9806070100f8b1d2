package vallaria;

import appeng.api.stacks.AEKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.api.ui.IElementHelper;

/**
 * Jade overlay for the ProxyCrafter. Reports two things, both cached in NBT by
 * {@link #appendServerData}:
 * <ul>
 *   <li>the <b>sky-mirror calculation mode</b>, shown as an animated-RGB row when enabled;</li>
 *   <li>the <b>top-8 stranded pending outputs</b>, their combined total, the number of distinct
 *       kinds and the pending craft debt (AE and FE).</li>
 * </ul>
 * Text rows are translated client-side from the cached item ids. Lookup failures fall back to the
 * raw key string.
 */
public final class StrandedBlockProvider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {

    // --- server-cached NBT keys ---
    private static final String ITEMS_KEY = "items"; // ListTag of {id,amt} for the top-N rows
    private static final String KINDS_KEY = "kinds"; // distinct stranded kinds
    private static final String TOTAL_KEY = "total"; // long - combined stranded amount
    private static final String DEBT_AE_KEY = "debtAe"; // double - pending craft debt (AE)
    private static final String DEBT_FE_KEY = "debtFe"; // long - pending craft debt (FE)
    private static final String ID_KEY = "id"; // per-row item id
    private static final String AMOUNT_KEY = "amt"; // per-row long amount
    private static final String SKY_KEY = "sky"; // boolean - sky-mirror calculation mode

    @Override
    public ResourceLocation getUid() {
        return RecursionJadePlugin.STRANDED_ID;
    }

    @Override
    public void appendServerData(CompoundTag data, BlockAccessor accessor) {
        if (!(accessor.getBlockEntity() instanceof RecursivePatternProvider provider)) {
            return;
        }

        // Cache the sky-mirror mode every sync so the animated-RGB row keys off it on the client.
        data.putBoolean(SKY_KEY, ProxyCrafterConfig.garbeTroCalculationMode());

        Map<AEKey, Long> pending = provider.pendingOutputsSnapshot();
        double debtAe = provider.pendingCraftDebtAe();
        long debtFe = provider.pendingCraftDebtFe();
        if (pending.isEmpty() && debtAe <= 0.0d && debtFe <= 0L) {
            // Nothing stranded and no debt: omit the stranded tags entirely so the client shows no row.
            return;
        }

        // Order by amount descending: unsigned compare so near-MAX values sort as the largest.
        List<Map.Entry<AEKey, Long>> sorted = new ArrayList<>(pending.entrySet());
        sorted.sort((a, b) -> Long.compareUnsigned(b.getValue(), a.getValue()));

        // Combined total, clamped to Long.MAX_VALUE on overflow.
        long combined = 0L;
        for (Map.Entry<AEKey, Long> e : sorted) {
            combined = saturatingAdd(combined, e.getValue());
        }

        ListTag rows = new ListTag();
        int n = Math.min(sorted.size(), RecursionJadePlugin.MAX_LINES);
        for (int i = 0; i < n; i++) {
            Map.Entry<AEKey, Long> e = sorted.get(i);
            CompoundTag row = new CompoundTag();
            row.putString(ID_KEY, KeyIds.id(e.getKey()));
            row.putLong(AMOUNT_KEY, e.getValue());
            rows.add(row);
        }

        data.put(ITEMS_KEY, rows);
        data.putInt(KINDS_KEY, sorted.size());
        data.putLong(TOTAL_KEY, combined);
        data.putDouble(DEBT_AE_KEY, debtAe);
        data.putLong(DEBT_FE_KEY, debtFe);
    }

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        // The animated sky-mirror row is shown whenever the cached `sky` flag is true, independent
        // of the stranded row's config toggle.
        CompoundTag skyTag = accessor.getServerData();
        if (skyTag != null && skyTag.getBoolean(SKY_KEY)) {
            tooltip.add(IElementHelper.get().text(RainbowComponent.create()));
        }

        if (!isTooltipEnabled(config)) {
            return;
        }

        CompoundTag tag = accessor.getServerData();
        if (tag == null || !tag.contains(KINDS_KEY)) {
            return; // nothing stranded -> no cached stranded key
        }

        // With nothing stranded the server still caches zero kinds when there is debt, so only the
        // debt row below is shown.
        int kinds = tag.getInt(KINDS_KEY);
        long total = tag.getLong(TOTAL_KEY);
        if (kinds > 0) {
            tooltip.add(Component.translatable("vallaria.jade.stranded", kinds, formatCount(total)));
        }

        ListTag rows = tag.getList(ITEMS_KEY, CompoundTag.TAG_COMPOUND);
        int n = Math.min(rows.size(), RecursionJadePlugin.MAX_LINES);
        for (int i = 0; i < n; i++) {
            CompoundTag row = rows.getCompound(i);
            String id = row.getString(ID_KEY);
            long amount = row.getLong(AMOUNT_KEY);
            tooltip.add(Component.translatable("vallaria.jade.stranded_line", describeKey(id), formatCount(amount)));
        }
        if (kinds > n) {
            tooltip.add(Component.translatable("vallaria.jade.stranded_more", kinds - n));
        }

        // Debt row: shown only when either the AE or the FE debt is positive.
        double debtAe = tag.getDouble(DEBT_AE_KEY);
        long debtFe = tag.getLong(DEBT_FE_KEY);
        if (debtAe > 0.0 || debtFe > 0L) {
            tooltip.add(Component.translatable("vallaria.jade.stranded_debt",
                    formatDebt(debtAe), formatCount(debtFe)));
        }
    }

    private static boolean isTooltipEnabled(IPluginConfig config) {
        // Defensive: if the config lookup fails, default to showing the row.
        try {
            return config.get(RecursionJadePlugin.STRANDED_ID);
        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * Translates a canonical item key ({@code item:<ns:path>}) to a display name: a real item
     * resolves to its stack display name, anything else falls back to the raw key string.
     */
    private static Component describeKey(String keyId) {
        int colon = keyId.indexOf(':');
        String prefix = colon < 0 ? "" : keyId.substring(0, colon);
        String body = colon < 0 ? keyId : keyId.substring(colon + 1);
        if ("item".equals(prefix)) {
            try {
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(body));
                if (item != null && item != Items.AIR) {
                    return new ItemStack(item).getDisplayName();
                }
            } catch (Throwable ignored) {
                // Fall through to the raw key string.
            }
        }
        return Component.literal(keyId);
    }

    /** Grouped count display: {@code 1,234,567}. */
    private static String formatCount(long count) {
        return String.format(Locale.ROOT, "%,d", count);
    }

    /** AE debt display, rounded to a whole grouped number (e.g. {@code 1,234,567} or {@code 0}). */
    private static String formatDebt(double debtAe) {
        return String.format(Locale.ROOT, "%,.0f", debtAe);
    }

    private static long saturatingAdd(long a, long b) {
        try {
            return Math.addExact(a, b);
        } catch (ArithmeticException e) {
            return Long.MAX_VALUE;
        }
    }
}
