/*
 * Boots the mod: the constructor wires config, registries, the AE2 pattern decoder and the guide,
 * then attaches mod-bus listeners and registers this instance on the NeoForge game bus. Mod-bus
 * handlers expose the proxy crafter block entity as an AE2 grid node host and log setup. Game-bus
 * handlers start a catalyst prewarm on the overworld when the server starts and greet each
 * server-side player on login.
 */
package com.vallaria;

import vallaria.AsyncExecutor;
import vallaria.CatalystIndex;
import vallaria.GuideIntegration;
import vallaria.ModRegistries;
import vallaria.PlanningWatchdog;
import vallaria.ProxyCrafterConfig;
import vallaria.RecursionScreen;
import vallaria.RecursivePatternDecoder;

import appeng.api.AECapabilities;
import appeng.api.crafting.PatternDetailsHelper;

import com.mojang.logging.LogUtils;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.slf4j.Logger;

/**
 * 模组主入口。{@link ModRegistries} 持有注册表；本类只是组装胶水。
 *
 * <p>注册顺序:
 * <ol>
 *   <li>{@link ProxyCrafterConfig#register} — 注册配置</li>
 *   <li>{@link ModRegistries#register} — 注册表绑定事件总线</li>
 *   <li>{@code PatternDetailsHelper.registerDecoder} — 向 AE2 注册递归解码器</li>
 *   <li>{@link GuideIntegration#registerGuide} — 注册向导</li>
 *   <li>普通监听器（payload/setup/capabilities，客户端另有菜单界面）+ 通过 {@code @SubscribeEvent}
 *       监听器订阅 NeoForge.EVENT_BUS</li>
 * </ol>
 */
@Mod(VallaRia.MOD_ID)
public class VallaRia {
    /**
     * Also the resource namespace for ids built in the compat classes, such as the JEI plugin uid
     * and the tooltip status id.
     */
    public static final String MOD_ID = "vallaria";
    public static final Logger LOGGER = LogUtils.getLogger();

    public VallaRia(IEventBus bus, ModContainer container) {
        ProxyCrafterConfig.register(container);
        // Watchdog reports go to this mod's logger at warn level.
        PlanningWatchdog.setReporter(LOGGER::warn);
        ModRegistries.register(bus);
        PatternDetailsHelper.registerDecoder(RecursivePatternDecoder.INSTANCE);
        GuideIntegration.registerGuide();

        bus.addListener(ModRegistries::registerPayloads);
        bus.addListener(this::onCommonSetup);
        bus.addListener(this::onRegisterCapabilities);
        // The screen listener is only added outside a dedicated server, so a dedicated server
        // never registers the menu screen.
        if (!FMLEnvironment.dist.isDedicatedServer()) {
            bus.addListener(RecursionScreen::registerScreen);
        }
        // Registering the instance, not the class, is what lets the non-static @SubscribeEvent
        // methods below receive game events.
        NeoForge.EVENT_BUS.register(this);

        LOGGER.info("[VallaRia] 模组已构造（mod id = {}）", MOD_ID);
    }

    @SuppressWarnings("null")
    private void onCommonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("[VallaRia] common setup 完成 —— 模组已被 NeoForge 正常加载。");
    }

    /**
     * 以 {@code IInWorldGridNodeHost} capability 形式暴露代理合成器方块实体。
     */
    private void onRegisterCapabilities(RegisterCapabilitiesEvent event) {
        // The lambda hands back the block entity itself as the host and ignores the context, so
        // every block entity of this type answers the capability.
        event.registerBlockEntity(
                AECapabilities.IN_WORLD_GRID_NODE_HOST,
                ModRegistries.RECURSIVE_PROXY_CRAFTER_BE.get(),
                (host, context) -> host);
    }

    @SuppressWarnings("null")
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("[VallaRia] ServerStarting —— 递归代理合成器已就绪。");
        // Returns without prewarming when there is no server or no overworld level.
        if (event.getServer() == null) return;
        final ServerLevel level = event.getServer().overworld();
        if (level == null) return;
        // Any Throwable from prewarm is caught and dropped inside the task, so a failed prewarm is
        // not logged.
        AsyncExecutor.run(() -> {
            try { CatalystIndex.prewarm(level); } catch (Throwable ignored) { }
        });
    }

    @SuppressWarnings("null")
    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Passing false puts the message in chat rather than the action bar.
            sp.displayClientMessage(
                    Component.translatable("message.vallaria.welcome")
                            .withStyle(ChatFormatting.YELLOW),
                    false);
        }
    }
}
