/*
 * Adds AE2 in-world tooltip lines for RecursivePatternProvider block entities of the proxy crafter
 * block. On the server two data providers write a grid node state byte and the solve status, seed
 * and power flags into the synced tag. On the client two body providers, keyed by the same ids,
 * read those tags back and each add at most one translated, colored line. The byte codes and tag
 * names are the contract between both sides, so they must change together.
 */
package com.vallaria.compat;

import vallaria.CraftingStatuses;
import vallaria.ProxyCrafterBlock;
import vallaria.RecursivePatternProvider;

import appeng.api.integrations.igtooltip.BaseClassRegistration;
import appeng.api.integrations.igtooltip.ClientRegistration;
import appeng.api.integrations.igtooltip.CommonRegistration;
import appeng.api.integrations.igtooltip.TooltipBuilder;
import appeng.api.integrations.igtooltip.TooltipContext;
import appeng.api.integrations.igtooltip.TooltipProvider;
import appeng.api.integrations.igtooltip.providers.ServerDataProvider;
import appeng.api.networking.IGridNode;

import com.vallaria.VallaRia;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * WAILA/Jade entry: show proxy grid state and solve status without opening the GUI.
 */
public class RecursionTooltipProvider implements TooltipProvider {

    /**
     * Shared by the server data provider and the client body so the status line finds the tag
     * written for it.
     */
    private static final ResourceLocation STATUS_ID =
            ResourceLocation.fromNamespaceAndPath(VallaRia.MOD_ID, "status");

    /**
     * Encoded by gridNodeState on the server and decoded by addGridNodeLine on the client; bytes
     * outside 0 to 3 display as online.
     */
    private static final byte NODE_OFFLINE = 0;
    private static final byte NODE_BOOTING = 1;
    private static final byte NODE_MISSING_CHANNEL = 2;
    private static final byte NODE_ONLINE = 3;

    @Override
    public void registerBlockEntityBaseClasses(BaseClassRegistration registration) {
        // Registers the provider class under the proxy crafter block so these tooltips attach to
        // its block entities.
        registration.addBaseBlockEntity(RecursivePatternProvider.class, ProxyCrafterBlock.class);
    }

    @Override
    public void registerCommon(CommonRegistration registration) {
        // 导出网格节点状态 byte
        registration.addBlockEntityData(
                ResourceLocation.fromNamespaceAndPath("ae2", "grid_node"),
                RecursivePatternProvider.class,
                new ServerDataProvider<RecursivePatternProvider>() {
                    @Override
                    public void provideServerData(Player player,
                            RecursivePatternProvider object, CompoundTag data) {
                        // A null actionable node is reported by gridNodeState as offline.
                        data.putByte("gridNodeState", gridNodeState(object.getActionableNode()));
                    }
                });
        // 导出求解状态、种子与电量状态
        registration.addBlockEntityData(
                STATUS_ID,
                RecursivePatternProvider.class,
                new ServerDataProvider<RecursivePatternProvider>() {
                    @Override
                    public void provideServerData(Player player,
                            RecursivePatternProvider object, CompoundTag data) {
                        final CraftingStatuses.SolveStatus st = object.displayStatus();
                        // The status travels as its enum ordinal, with a null status sent as
                        // EMPTY; the client indexes values() with it, so both sides rely on the
                        // same constant order.
                        data.putInt("craftStatus", st == null ? CraftingStatuses.SolveStatus.EMPTY.ordinal() : st.ordinal());
                        data.putBoolean("seedsReady", object.seedsReady());
                        data.putBoolean("lowPower", object.isPowerWaiting());
                    }
                });
    }

    @Override
    public void registerClient(ClientRegistration registration) {
        registration.addBlockEntityBody(
                RecursivePatternProvider.class,
                ProxyCrafterBlock.class,
                ResourceLocation.fromNamespaceAndPath("ae2", "grid_node"),
                (object, context, builder) -> addGridNodeLine(builder, context));
        registration.addBlockEntityBody(
                RecursivePatternProvider.class,
                ProxyCrafterBlock.class,
                STATUS_ID,
                (object, context, builder) -> addStatusLine(builder, context));
    }

    /**
     * Checks run in order: an absent or unpowered node reads offline before boot or channels are
     * looked at, so a node both unbooted and short of channels reports booting.
     */
    static byte gridNodeState(IGridNode node) {
        if (node == null || !node.isPowered()) return NODE_OFFLINE;
        if (!node.hasGridBooted()) return NODE_BOOTING;
        if (!node.meetsChannelRequirements()) return NODE_MISSING_CHANNEL;
        return NODE_ONLINE;
    }

    private static void addGridNodeLine(TooltipBuilder builder, TooltipContext context) {
        final CompoundTag data = context.serverData();
        // No line appears unless the server data holds a byte under gridNodeState.
        if (data == null || !data.contains("gridNodeState", Tag.TAG_BYTE)) return;
        final String key = switch (data.getByte("gridNodeState")) {
            case NODE_OFFLINE -> "waila.ae2.DeviceOffline";
            case NODE_BOOTING -> "waila.ae2.NetworkBooting";
            case NODE_MISSING_CHANNEL -> "waila.ae2.DeviceMissingChannel";
            // Unknown codes fall through to the online text.
            default -> "waila.ae2.DeviceOnline";
        };
        builder.addLine(Component.translatable(key).withStyle(ChatFormatting.GRAY));
    }

    // 低电量优先；否则按求解状态显示一行
    private static void addStatusLine(TooltipBuilder builder, TooltipContext context) {
        final CompoundTag data = context.serverData();
        if (data == null) return;
        // Low power overrides every solve status; an absent flag reads as false.
        if (data.getBoolean("lowPower")) {
            builder.addLine(Component.translatable("gui.vallaria.proxy.status.low_power")
                    .withStyle(ChatFormatting.GOLD));
            return;
        }
        if (!data.contains("craftStatus", Tag.TAG_INT)) return;
        final int ord = data.getInt("craftStatus");
        final CraftingStatuses.SolveStatus[] values = CraftingStatuses.SolveStatus.values();
        // An ordinal outside the enum's range, for example -1 or values().length, falls back to
        // EMPTY rather than throwing.
        final CraftingStatuses.SolveStatus st = ord >= 0 && ord < values.length
                ? values[ord] : CraftingStatuses.SolveStatus.EMPTY;
        final String key;
        final ChatFormatting color;
        switch (st) {
            case FORMING, EMPTY -> {
                key = st == CraftingStatuses.SolveStatus.FORMING
                        ? "gui.vallaria.proxy.status.forming"
                        : "gui.vallaria.proxy.status.empty";
                color = st == CraftingStatuses.SolveStatus.FORMING
                        ? ChatFormatting.YELLOW
                        : ChatFormatting.DARK_GRAY;
            }
            // NO_CYCLE is shown in gold and the other two failure states in red.
            case NO_CYCLE, MULTIPLE_CYCLES, NOT_PRODUCTIVE -> {
                key = switch (st) {
                    case NO_CYCLE -> "gui.vallaria.proxy.status.no_cycle";
                    case MULTIPLE_CYCLES -> "gui.vallaria.proxy.status.multiple";
                    default -> "gui.vallaria.proxy.status.not_productive";
                };
                color = st == CraftingStatuses.SolveStatus.NO_CYCLE
                        ? ChatFormatting.GOLD
                        : ChatFormatting.RED;
            }
            case READY -> {
                // A ready plan still shows a gold need-seeds line until the server reports seeds
                // as ready.
                if (data.getBoolean("seedsReady")) {
                    key = "gui.vallaria.proxy.status.ready";
                    color = ChatFormatting.GREEN;
                } else {
                    key = "gui.vallaria.proxy.status.need_seeds";
                    color = ChatFormatting.GOLD;
                }
            }
            // Any status not named above gets the same dim empty line.
            default -> {
                key = "gui.vallaria.proxy.status.empty";
                color = ChatFormatting.DARK_GRAY;
            }
        }
        builder.addLine(Component.translatable(key).withStyle(color));
    }
}
