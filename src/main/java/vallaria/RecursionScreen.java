/*
 * Draws the menu as a flat panel with text and one button. The text is rebuilt on every label pass
 * from the menu's current snapshot, so a payload the network applies to the menu shows on the next
 * frame with no call into the screen. Status and reject values arrive as ordinals and are turned
 * back into enum constants here, so the enum order must be the same on client and server. The
 * button only sends an id; the server does the pulling, and its next snapshot is what changes the
 * text.
 */
package vallaria;

import vallaria.CraftingStatuses.SolveStatus;
import vallaria.RecursivePatternProvider.RejectReason;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * The crafter's screen, on the client only. It draws the title and what the menu's last snapshot holds: the status, the
 * wait for power, the last reject, the net pattern's inputs and outputs and the seed pool. Its one button asks the server's
 * menu to pull the missing seeds.
 */
public class RecursionScreen extends AbstractContainerScreen<RecursionMenu> {
    private static final int TEXT_COLOR = 0x404040;
    /**
     * Pixel step between text lines: line i of the list is drawn at titleLabelY + (i + 1) * 10, so
     * the first line sits one step below the title.
     */
    private static final int LINE_HEIGHT = 10;

    public RecursionScreen(RecursionMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    /** Listener for the client's mod bus. */
    public static void registerScreen(RegisterMenuScreensEvent event) {
        // The factory is registered under the same menu type that RecursionMenu hands to its super
        // constructor.
        event.register(ModRegistries.RECURSIVE_PROXY_CRAFTER_MENU.get(), RecursionScreen::new);
    }

    @Override
    protected void init() {
        super.init();
        // A click sends only the container id and button id 0 to the server, where
        // RecursionMenu.clickMenuButton pulls the seeds and forces a fresh snapshot back. The
        // button spans the panel width less 8 pixels on each side and is 20 high, so its bottom
        // edge sits 8 pixels above the panel's bottom (imageHeight - 28 + 20).
        addRenderableWidget(Button.builder(Component.translatable("gui.vallaria.proxy.replenish_seeds"),
                        button -> Minecraft.getInstance().gameMode.handleInventoryButtonClick(menu.containerId,
                                RecursionMenu.BUTTON_REPLENISH_SEEDS))
                .bounds(leftPos + 8, topPos + imageHeight - 28, imageWidth - 16, 20)
                .build());
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Instead of a texture, an opaque ARGB fill covers the panel's whole area.
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, titleLabelX, titleLabelY, TEXT_COLOR, false);
        List<Component> lines = lines(menu.snapshot());
        for (int i = 0; i < lines.size(); i++) {
            graphics.drawString(font, lines.get(i), titleLabelX, titleLabelY + (i + 1) * LINE_HEIGHT, TEXT_COLOR, false);
        }
    }

    private static List<Component> lines(SnapshotPayload snapshot) {
        List<Component> lines = new ArrayList<>();
        // The ordinal indexes SolveStatus.values() directly, so it must be one the server wrote
        // from displayStatus().ordinal(). READY splits on seedsReady, so a solved loop keeps
        // asking for seeds until the pool is filled.
        lines.add(Component.translatable(switch (SolveStatus.values()[snapshot.statusOrdinal()]) {
            case EMPTY -> "gui.vallaria.proxy.status.empty";
            case SOLVING -> "gui.vallaria.proxy.status.solving";
            case FORMING -> "gui.vallaria.proxy.status.forming";
            case NO_CYCLE -> "gui.vallaria.proxy.status.no_cycle";
            case MULTIPLE_CYCLES -> "gui.vallaria.proxy.status.multiple";
            case NOT_PRODUCTIVE -> "gui.vallaria.proxy.status.not_productive";
            case READY -> snapshot.seedsReady() ? "gui.vallaria.proxy.status.ready" : "gui.vallaria.proxy.status.need_seeds";
        }));
        if (snapshot.powerWaiting()) {
            lines.add(Component.translatable("gui.vallaria.proxy.status.low_power").withStyle(ChatFormatting.GOLD));
        }
        // The server writes lastReject().ordinalSafe() and fromOrdinal maps it back. NONE gives
        // null and adds no line, while MULTIPLE_CYCLES and NOT_FORMED reuse the status keys.
        String reject = switch (RejectReason.fromOrdinal(snapshot.rejectOrdinal())) {
            case NONE -> null;
            case NOT_PATTERN -> "gui.vallaria.proxy.reject.not_pattern";
            case INVALID_IO -> "gui.vallaria.proxy.reject.invalid_io";
            case MULTIPLE_CYCLES -> "gui.vallaria.proxy.status.multiple";
            case CYCLE_LOCKED -> "gui.vallaria.proxy.reject.cycle_locked";
            case NOT_FORMED -> "gui.vallaria.proxy.status.forming";
        };
        if (reject != null) {
            // The reason's own translation is nested as the argument of the shared reject
            // template.
            lines.add(Component.translatable("gui.vallaria.proxy.reject", Component.translatable(reject)).withStyle(ChatFormatting.RED));
        }
        // Uses the recursive pattern item's helper, so the screen lists net inputs and outputs the
        // same way the item does.
        ModRegistry.RecursivePatternItem.addIoLines(lines, "item.vallaria.recursive_pattern.io_in", snapshot.netInputs(), ChatFormatting.RED);
        ModRegistry.RecursivePatternItem.addIoLines(lines, "item.vallaria.recursive_pattern.io_out", snapshot.netOutputs(), ChatFormatting.GREEN);
        lines.add(Component.translatable("gui.vallaria.proxy.seeds"));
        if (snapshot.seeds().isEmpty()) {
            lines.add(Component.translatable("item.vallaria.recursive_pattern.io_none").withStyle(ChatFormatting.DARK_GRAY));
        }
        // Seeds keep the order the payload read them in. Ids without the item: prefix pass true to
        // AmountFormat.format, so non-item resources get its other format.
        snapshot.seeds().forEach((id, amount) -> lines.add(Component.literal("  " + id + " " + AmountFormat.format(!id.startsWith("item:"), amount))));
        return lines;
    }
}
