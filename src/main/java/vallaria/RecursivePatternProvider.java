/*
 * Runs a grid-connected block entity that takes up to sixteen processing patterns, checks that
 * together they form one closed crafting cycle, and offers the solved cycle's steps to the ME
 * crafting system as its own patterns. Pattern changes go through checkPatternInsert and
 * setPattern into recomputePatterns. That method solves the cycle off-thread and hands the result
 * to applySolution on the server thread, guarded by a generation counter. Patterns are offered
 * only while the block is formed inside its casing structure and the seed pool holds every seed
 * the solution requires. Each pushed craft is paid in AE or FE at once or booked as debt, and its
 * outputs are queued and flushed into network storage on every server tick.
 */
package vallaria;

import vallaria.CraftingStatuses.PatternStep;
import vallaria.CraftingStatuses.SolveResult;
import vallaria.CraftingStatuses.SolveStatus;
import vallaria.PatternDecoder.DecodedPattern;

import appeng.api.config.AccessRestriction;
import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.implementations.blockentities.PatternContainerGroup;
import appeng.api.inventories.InternalInventory;
import appeng.api.networking.GridFlags;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.blockentity.grid.AENetworkedPoweredBlockEntity;
import appeng.helpers.patternprovider.PatternContainer;

import com.vallaria.VallaRia;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.extensions.IMenuProviderExtension;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

/**
 * Acts at once as grid crafting provider, terminal pattern container and menu provider. Its state
 * is changed on the server thread, apart from the solve that recomputePatterns hands to
 * AsyncExecutor, whose result comes back through applySolution.
 */
public class RecursivePatternProvider extends AENetworkedPoweredBlockEntity implements ICraftingProvider, PatternContainer, MenuProvider, IMenuProviderExtension {
    /**
     * Upper bound for the configured slot count; the constructor clamps the config value into
     * 1..MAX_PATTERN_SLOTS.
     */
    public static final int MAX_PATTERN_SLOTS = 16;
    public static final int SEED_CAPACITY = 64;
    public static final long NO_LIMIT = Long.MAX_VALUE;
    /**
     * The cap checked in pushPattern and logged by serverTick. Pushes past it within one tick are
     * refused until serverTick resets the counter.
     */
    private static final int MAX_PUSHES_PER_TICK = 1024;
    /**
     * NBT keys read back by loadTag. A missing list reads as empty, so renaming a key makes
     * previously saved blocks load with empty slots, seeds or queue.
     */
    private static final String PATTERNS_TAG = "vallaria_patterns";
    private static final String SEED_ITEMS_TAG = "vallaria_seed_items";
    private static final String SEED_FLUIDS_TAG = "vallaria_seed_fluids";
    private static final String PENDING_OUTS_TAG = "vallaria_pending_outs";
    private static final String FORMED_TAG = "vallaria_formed";
    final int patternSlots;
    /**
     * Index-aligned with cachedDecodes. Empty slots hold ItemStack.EMPTY, never null, which
     * countFilledPatterns and saveAdditional rely on.
     */
    final ItemStack[] patterns;
    private final InternalInventory terminalInventory = new PatternInventory();
    /**
     * Per-slot decode cache. Null means not decoded yet, an empty slot, or a decode that returned
     * null, so decodeSlot decodes such slots again on every call.
     */
    private final DecodedPattern[] cachedDecodes;
    private final SeedPool seeds;
    /**
     * Maps each seed id to the key it was deposited or loaded with, so seedsToTag can write the
     * full key. Ids without an entry here are left out when saving.
     */
    private final Map<String, AEKey> seedKeys;
    private final IActionSource actionSource;
    /**
     * Never null. It is replaced as a whole by recomputePatterns (SOLVING) and applySolution, and
     * almost every query and push reads it.
     */
    private SolveResult solution;
    private boolean formed;
    /**
     * Set by ProxyCrafterBlock.recheckAt when a repeat in the same tick was not rechecked;
     * serverTick rechecks formation then.
     */
    boolean formationRecheckPending;
    private boolean seedsReady;
    /**
     * Outputs of accepted pushes, already scaled by the craft count, waiting for deliverPending to
     * insert them into ME storage. The LinkedHashMap keeps insertion order for delivery.
     */
    private final Map<AEKey, Long> pendingOutputs;
    /**
     * Holds the list last handed to the grid. getAvailablePatterns compares it by identity with
     * patternCache to decide whether the cache is still current.
     */
    private List<IPatternDetails> availablePatterns;
    /**
     * Set when a push was accepted without payment. It is cleared by tickPowerDebt once both debts
     * reach zero, or by serverTick on a tick with no pushes and no debt.
     */
    private boolean powerWaiting;
    /**
     * Cost of the latest unpaid push only, rechecked by isPowerWaiting. This differs from
     * pendingDebtAe/Fe, which add up every unpaid push.
     */
    private double pendingCraftAe;
    private long pendingCraftFe;
    private boolean pushedThisTick;
    private int pushesThisTick;
    private int lastLoggedPushes;
    /**
     * 0 after a paid push, 1 after hitting the per-tick cap, 2 after an unpaid push; logRefusal
     * logs only when this value changes.
     */
    private int refusalState;
    private boolean powerWaitLogged;
    private double bulkDeniedAe;
    private double pendingDebtAe;
    private long pendingDebtFe;
    /**
     * Incremented by each recomputePatterns. applySolution drops any async result that carries an
     * older value, so only the newest solve is applied.
     */
    private int solveGeneration;
    private List<GenericStack> netInputs;
    private List<GenericStack> netOutputs;
    private List<IPatternDetails> patternCache;
    private List<GenericStack> lastExtraCosts;
    /**
     * Sky mode used when patternCache was built; a change in the config setting forces a rebuild
     * in getAvailablePatterns.
     */
    private boolean lastSkyMode;
    /**
     * Set whenever the solution changes. refreshNet rebuilds netInputs and netOutputs only when
     * this is set or the extra costs changed.
     */
    private boolean netDirty;
    private RejectReason lastReject;
    /**
     * Game time at which serverTick clears lastReject; Long.MIN_VALUE while no reject is shown.
     */
    private long rejectExpiry;
    private static final long REJECT_TICKS = 70L;
    /**
     * Lazy reflection state for parallelClass. The volatile flag is written after the class and
     * the getter, so a reader that sees it true also sees both.
     */
    private static volatile boolean reflectionLoaded;
    private static volatile Class<?> parallelClassCache;
    private static volatile Method parallelGetter;
    /**
     * Catalyst index version seen by the latest server-side decodePattern. decodePattern and
     * serverTick compare it with the current version to spot a rebuilt index.
     */
    private int indexVersion;
    /**
     * Tick of the last real affordability check in canAffordCachedCost; powerCached holds that
     * check's result.
     */
    private long powerCheckTick;
    private boolean powerCached;
    /**
     * False until the first serverTick has run the formation check and the first recompute.
     */
    private boolean initialized;
    /**
     * Set when a decode could not attach catalysts because the recipe index was cold, was rebuilt
     * meanwhile, or threw. While this holds, serverTick keeps retrying the recompute.
     */
    private boolean catalystsStale;

    public boolean isFormed() {
        return this.formed;
    }

    public RecursivePatternProvider(BlockPos pos, BlockState state) {
        super(ModRegistries.RECURSIVE_PROXY_CRAFTER_BE.get(), pos, state);
        // The pool has an input side for item seeds and an output side for all other key types;
        // see depositSeed and the two seed tags.
        this.seeds = new SeedPool(SEED_CAPACITY, NO_LIMIT, SEED_CAPACITY, NO_LIMIT);
        this.seedKeys = new LinkedHashMap<String, AEKey>();
        this.actionSource = IActionSource.ofMachine(this);
        // Starts as an empty solution so that solution is never null before the first recompute.
        this.solution = SolveResult.empty(SolveStatus.EMPTY, "\u65e0\u6837\u677f");
        this.formed = false;
        this.seedsReady = false;
        this.pendingOutputs = new LinkedHashMap<AEKey, Long>();
        this.availablePatterns = List.of();
        this.powerWaiting = false;
        this.pendingCraftAe = 0.0;
        this.pendingCraftFe = 0L;
        this.pushedThisTick = false;
        this.pushesThisTick = 0;
        this.lastLoggedPushes = 0;
        this.refusalState = 0;
        this.powerWaitLogged = false;
        this.bulkDeniedAe = -1.0;
        this.pendingDebtAe = 0.0;
        this.pendingDebtFe = 0L;
        this.solveGeneration = 0;
        this.netInputs = List.of();
        this.netOutputs = List.of();
        this.patternCache = List.of();
        this.lastExtraCosts = List.of();
        this.netDirty = true;
        this.lastReject = RejectReason.NONE;
        this.rejectExpiry = Long.MIN_VALUE;
        // Placeholder until decodePattern records a real catalyst index version.
        this.indexVersion = Integer.MIN_VALUE;
        this.powerCheckTick = Long.MIN_VALUE;
        this.catalystsStale = false;
        // Clamps the configured slot count into 1..16: a config of 20 gives 16 slots, and 0 or a
        // negative value gives 1.
        this.patternSlots = Math.max(1, Math.min(MAX_PATTERN_SLOTS, ProxyCrafterConfig.patternSlots()));
        this.patterns = new ItemStack[this.patternSlots];
        this.cachedDecodes = new DecodedPattern[this.patternSlots];
        // Fill every slot with EMPTY so that no slot is ever null.
        for (int i = 0; i < this.patternSlots; ++i) {
            this.patterns[i] = ItemStack.EMPTY;
        }
        double idlePow = ProxyCrafterConfig.idlePowerAe();
        double craftPow = ProxyCrafterConfig.craftPowerAe();
        // The internal buffer holds at least 256 AE or eight crafts' worth, whichever is larger,
        // scaled by the config multiplier. A craft cost of 50 AE gives max(256, 400) = 400 before
        // scaling.
        this.setInternalMaxPower(PowerMultiplier.CONFIG.multiply(Math.max(256.0, craftPow * 8.0)));
        // Registers this as a crafting provider on the node. The node needs a channel and draws
        // the configured idle power.
        this.getMainNode().addService(ICraftingProvider.class, this).setFlags(new GridFlags[]{GridFlags.REQUIRE_CHANNEL}).setIdlePowerUsage(idlePow);
        this.setInternalPublicPowerStorage(true);
        // Power may only be written into this buffer from outside; the block takes from it itself
        // through extractAEPower.
        this.setInternalPowerFlow(AccessRestriction.WRITE);
    }

    public int patternSlotCount() {
        return this.patternSlots;
    }

    /**
     * Counts non-empty slots, relying on slots never being null.
     */
    public int countFilledPatterns() {
        int count = 0;
        for (ItemStack p : this.patterns) {
            if (p.isEmpty()) continue;
            ++count;
        }
        return count;
    }

    /**
     * Going online may reconnect seed and power sources, so readiness is recomputed and the grid
     * is asked to query getAvailablePatterns again. Going offline changes nothing here.
     */
    public void onMainNodeStateChanged(IGridNodeListener.State reason) {
        if (this.getMainNode().isOnline()) {
            this.updateSeedsReady();
            ICraftingProvider.requestUpdate(this.getMainNode());
        }
    }

    @Override
    public void setRemoved() {
        // Last attempt to flush queued outputs into network storage before the block entity is
        // removed; it only runs while the node is online.
        if (!this.pendingOutputs.isEmpty() && this.getLevel() != null && this.getMainNode().isOnline()) {
            IGrid grid = this.getMainNode().getGrid();
            if (grid != null) {
                MEStorage inv = grid.getStorageService().getInventory();
                // Iterates a copy of the entries because matching entries are removed from
                // pendingOutputs inside the loop.
                for (Map.Entry<AEKey, Long> e : new ArrayList<Map.Entry<AEKey, Long>>(this.pendingOutputs.entrySet())) {
                    // An entry is removed only when storage accepted its whole amount; all other
                    // entries stay in the map.
                    if (inv.insert(e.getKey(), e.getValue(), Actionable.MODULATE, this.actionSource) < e.getValue()) continue;
                    this.pendingOutputs.remove(e.getKey());
                }
            }
        }
        super.setRemoved();
    }

    public RejectReason lastReject() {
        return this.lastReject;
    }

    /**
     * Immutable copy for menus and display, so callers cannot change the live queue.
     */
    public Map<AEKey, Long> pendingOutputsSnapshot() {
        return Map.copyOf(this.pendingOutputs);
    }

    public double pendingCraftDebtAe() {
        return this.pendingDebtAe;
    }

    public long pendingCraftDebtFe() {
        return this.pendingDebtFe;
    }

    /**
     * Records a reject for display. Menus are synced only when the shown reason changes, but the
     * expiry is pushed back on every call with a non-NONE reason.
     */
    private void setReject(RejectReason reason) {
        if (reason == RejectReason.NONE) {
            if (this.lastReject != RejectReason.NONE) {
                this.lastReject = RejectReason.NONE;
                this.rejectExpiry = Long.MIN_VALUE;
                this.syncOpenMenus();
            }
            return;
        }
        boolean changed = this.lastReject != reason;
        this.lastReject = reason;
        // A reject shows for REJECT_TICKS (70) ticks: one set at game time 1000 is cleared by
        // serverTick at 1070. Without a level the expiry is Long.MAX_VALUE, so serverTick never
        // clears it.
        this.rejectExpiry = this.level != null ? this.level.getGameTime() + REJECT_TICKS : Long.MAX_VALUE;
        if (changed) {
            this.syncOpenMenus();
        }
    }

    public RejectReason checkPatternInsert(int slot, ItemStack stack) {
        return this.checkPatternInsert(slot, stack, true);
    }

    /**
     * Checks run roughly cheapest first, and the first failure wins. The order is slot range,
     * formation, cycle lock, pattern type, decodable I/O, recipe verification (server only) and,
     * when strict, the multiple-cycle simulation. Every path also updates lastReject through
     * setReject.
     */
    public RejectReason checkPatternInsert(int slot, ItemStack stack, boolean strict) {
        // An out-of-range slot is reported as NOT_PATTERN, since the enum has no separate reason
        // for it.
        if (slot < 0 || slot >= this.patternSlots) {
            this.setReject(RejectReason.NOT_PATTERN);
            return RejectReason.NOT_PATTERN;
        }
        if (!this.formed) {
            this.setReject(RejectReason.NOT_FORMED);
            return RejectReason.NOT_FORMED;
        }
        // Once a solve is running or has found a cycle, no further patterns may be added. Removal
        // is not gated by this check.
        if (this.cycleLocked()) {
            this.setReject(RejectReason.CYCLE_LOCKED);
            return RejectReason.CYCLE_LOCKED;
        }
        if (!PatternDecoder.isAcceptedPattern(stack)) {
            this.setReject(RejectReason.NOT_PATTERN);
            return RejectReason.NOT_PATTERN;
        }
        DecodedPattern step = this.decodePattern(stack);
        // Read before setReject changes lastReject. An INVALID_IO is therefore logged only when
        // the previous reason differs, so repeated invalid inserts within the reject window log
        // once.
        boolean needReport = this.lastReject != RejectReason.INVALID_IO;
        if (step == null || step.isEmpty()) {
            this.reportInvalidIo(step, needReport, "\u6837\u677f\u89e3\u4e0d\u51fa I/O\uff08step=" + (step == null ? "null" : "empty") + "\uff09");
            this.setReject(RejectReason.INVALID_IO);
            return RejectReason.INVALID_IO;
        }
        Level level = this.getLevel();
        // Clients skip verification; only the server consults the recipe index.
        if (level != null && !level.isClientSide && !this.isVerified(step)) {
            this.reportInvalidIo(step, needReport, null);
            this.setReject(RejectReason.INVALID_IO);
            return RejectReason.INVALID_IO;
        }
        // Non-strict callers such as mayPlacePattern skip this solve. A stack can therefore pass
        // slot validation and still be refused by setPattern.
        if (strict && this.wouldCreateMultipleCycles(slot, step)) {
            this.setReject(RejectReason.MULTIPLE_CYCLES);
            return RejectReason.MULTIPLE_CYCLES;
        }
        this.setReject(RejectReason.NONE);
        return RejectReason.NONE;
    }

    /**
     * Logs only on the server and only when needReport is set. When a non-empty decoded step
     * exists and no fallback is given, the text comes from RecipeIndex.diagnose for the step's
     * inputs and primary outputs, with a note appended while the index is not yet warm.
     */
    private void reportInvalidIo(@Nullable DecodedPattern step, boolean needReport, @Nullable String fallback) {
        if (!needReport) {
            return;
        }
        Level level = this.getLevel();
        if (level == null || level.isClientSide) {
            return;
        }
        try {
            String reason;
            if (fallback != null || step == null || step.isEmpty()) {
                reason = fallback != null ? fallback : "\u6837\u677f\u89e3\u4e0d\u51fa I/O";
            } else {
                reason = RecipeIndex.diagnose(RecipeIndex.of(step.inputs(), step.primaryOutputs()), level);
                if (!RecipeIndex.isIndexWarm()) {
                    reason = reason + " [\u914d\u65b9\u7d22\u5f15\u672a\u5c31\u7eea\uff0c\u53ef\u80fd\u662f\u521a\u8fdb\u4e16\u754c\u5c31\u88ab\u62d2]";
                }
            }
            // Any failure while building the diagnosis is swallowed, so logging never affects the
            // insert decision.
            VallaRia.LOGGER.warn("[VallaRia][verify] reject pattern INVALID_IO {}", reason);
        }
        catch (Throwable ignored) {
        }
    }

    /**
     * True for every status other than EMPTY and NO_CYCLE, including SOLVING. Inserts are
     * therefore refused while recomputePatterns waits for the async solve.
     */
    public boolean cycleLocked() {
        SolveResult s = this.solution;
        return s != null && s.status != SolveStatus.EMPTY && s.status != SolveStatus.NO_CYCLE;
    }

    /**
     * Decodes a pattern stack. On the server it also attaches catalyst amounts from the catalyst
     * index for the recipe whose inputs and primary outputs match the step. Client-side and null
     * decodes are returned as they are. The returned step may lack catalysts; catalystsStale then
     * tells serverTick to try again later.
     */
    @Nullable
    private DecodedPattern decodePattern(ItemStack stack) {
        DecodedPattern step = PatternDecoder.decode(stack, this.getLevel());
        if (step == null) {
            return null;
        }
        Level level = this.getLevel();
        if (level == null || level.isClientSide) {
            return step;
        }
        try {
            // The version is recorded before the lookup, so the check below can tell whether the
            // index was rebuilt while this decode ran.
            this.indexVersion = CatalystIndex.indexVersion();
            String id = RecipeIndex.findMatchingRecipeId(RecipeIndex.of(step.inputs(), step.primaryOutputs()), level);
            if (id != null) {
                Map<AEKey, Long> cats = CatalystIndex.catalystAmounts(id, level);
                if (cats != null && !cats.isEmpty()) {
                    // Only a non-empty catalyst map produces a new step; otherwise the plain
                    // decode is kept.
                    return step.withCatalysts(cats);
                }
            }
            // Index not ready yet or rebuilt meanwhile: catalysts must be looked up again later
            if (!RecipeIndex.isIndexWarm() || CatalystIndex.indexVersion() != this.indexVersion) {
                this.catalystsStale = true;
            }
        }
        catch (Throwable ignored) {
            // Any failure in the recipe or catalyst lookup leaves the step without catalysts and
            // schedules a retry.
            this.catalystsStale = true;
        }
        return step;
    }

    /**
     * Menu-facing acceptance test covering the cycle lock, pattern type, a non-empty decode and
     * recipe verification. It has no multiple-cycle check and no reject bookkeeping.
     */
    public boolean isPatternAccepted(ItemStack stack) {
        if (this.cycleLocked() || !this.acceptsPattern(stack)) {
            return false;
        }
        DecodedPattern step = this.decodePattern(stack);
        return step != null && !step.isEmpty() && this.isVerified(step);
    }

    private boolean acceptsPattern(ItemStack stack) {
        return PatternDecoder.isAcceptedPattern(stack);
    }

    /**
     * Without a level, or on the client, every step counts as verified; only the server checks the
     * step against the recipe index.
     */
    private boolean isVerified(DecodedPattern step) {
        Level level = this.getLevel();
        if (level == null || level.isClientSide) {
            return true;
        }
        return RecipeIndex.isStepVerified(RecipeIndex.of(step.inputs(), step.primaryOutputs()), level);
    }

    /**
     * Returns the cached decode of a slot, decoding and caching it on a miss. Out-of-range, empty
     * or unaccepted slots give null without touching the cache.
     */
    @Nullable
    private DecodedPattern decodeSlot(int slot) {
        if (slot < 0 || slot >= this.patternSlots) {
            return null;
        }
        DecodedPattern cached = this.cachedDecodes[slot];
        if (cached != null) {
            return cached;
        }
        ItemStack stack = this.patterns[slot];
        if (stack.isEmpty() || !this.acceptsPattern(stack)) {
            return null;
        }
        DecodedPattern step = this.decodePattern(stack);
        this.cachedDecodes[slot] = step;
        return step;
    }

    /**
     * Runs the strict insert check, stores a copy of the stack so that later changes to the
     * caller's stack cannot reach the slot, and then triggers a full recompute. When refused, it
     * returns false and changes nothing.
     */
    public boolean setPattern(int slot, ItemStack stack) {
        if (this.checkPatternInsert(slot, stack, true) != RejectReason.NONE) {
            return false;
        }
        DecodedPattern step = null;
        if (PatternDecoder.isAcceptedPattern(stack)) {
            step = this.decodePattern(stack);
        }
        this.patterns[slot] = stack.copy();
        this.cachedDecodes[slot] = step;
        this.lastReject = RejectReason.NONE;
        this.rejectExpiry = Long.MIN_VALUE;
        this.recomputePatterns();
        return true;
    }

    /**
     * Non-strict variant used by the terminal inventory's isItemValid; it still records the reject
     * reason.
     */
    public boolean mayPlacePattern(int slot, ItemStack stack) {
        return this.checkPatternInsert(slot, stack, false) == RejectReason.NONE;
    }

    /**
     * Builds the step list as it would look with the candidate in the given slot, replacing
     * whatever that slot holds now, and solves it synchronously on the calling thread. Empty or
     * undecodable slots are left out.
     */
    private boolean wouldCreateMultipleCycles(int slot, @Nullable DecodedPattern step) {
        ArrayList<PatternStep> steps = new ArrayList<PatternStep>(this.patternSlots);
        for (int i = 0; i < this.patternSlots; ++i) {
            if (i == slot) {
                if (step == null || step.isEmpty()) continue;
                steps.add(step.toStep());
                continue;
            }
            DecodedPattern existing = this.decodeSlot(i);
            if (existing == null || existing.isEmpty()) continue;
            steps.add(existing.toStep());
        }
        SolveResult res = CraftingStatuses.solve(steps);
        return res.status == SolveStatus.MULTIPLE_CYCLES;
    }

    /**
     * Removal is never refused, even while the cycle is locked. It returns the old stack for the
     * caller to hand back and triggers a recompute.
     */
    public ItemStack removePattern(int slot) {
        if (slot < 0 || slot >= this.patternSlots) {
            return ItemStack.EMPTY;
        }
        ItemStack old = this.patterns[slot];
        this.patterns[slot] = ItemStack.EMPTY;
        this.cachedDecodes[slot] = null;
        this.recomputePatterns();
        return old;
    }

    public ItemStack patternAt(int slot) {
        return slot >= 0 && slot < this.patternSlots ? this.patterns[slot] : ItemStack.EMPTY;
    }

    public IGrid getGrid() {
        return this.getMainNode().getGrid();
    }

    /**
     * Hidden from pattern terminals until the structure is formed.
     */
    public boolean isVisibleInTerminal() {
        return this.formed;
    }

    public InternalInventory getTerminalPatternInventory() {
        return this.terminalInventory;
    }

    /**
     * Sort key that mixes the block coordinates. At (1, 2, 3) it is 3<<24 ^ 1<<8 ^ 2 = 50331906,
     * computed in int and then widened to long. It is 0 before a level is set.
     */
    public long getTerminalSortOrder() {
        if (this.level == null) {
            return 0L;
        }
        BlockPos p = this.getBlockPos();
        return p.getZ() << 24 ^ p.getX() << 8 ^ p.getY();
    }

    /**
     * Terminal group for this container: the block item as icon, the custom name or translated
     * block name, and the position as the only detail line.
     */
    public PatternContainerGroup getTerminalGroup() {
        AEItemKey icon = AEItemKey.of(new ItemStack(ModRegistries.RECURSIVE_PROXY_CRAFTER_ITEM.get()));
        Component name = this.hasCustomName() ? this.getCustomName() : Component.translatable("block.vallaria.recursive_proxy_crafter");
        MutableComponent line = Component.literal("@" + this.getBlockPos().toShortString());
        return new PatternContainerGroup(icon, name, List.of(line));
    }

    /**
     * Decodes every slot again, invalidates all derived caches, puts the solution into SOLVING and
     * starts a new solve under a fresh generation number. Callers see SOLVING, with seedsReady
     * false, until applySolution accepts the result.
     */
    private void recomputePatterns() {
        DebugThrottle.activity();
        ArrayList<PatternStep> steps = new ArrayList<PatternStep>(this.patternSlots);
        // Cleared before decoding, so only decodes in this pass can set it again.
        this.catalystsStale = false;
        for (int i = 0; i < this.patternSlots; ++i) {
            ItemStack stack = this.patterns[i];
            if (stack.isEmpty() || !this.acceptsPattern(stack)) {
                this.cachedDecodes[i] = null;
                continue;
            }
            DecodedPattern step = this.decodePattern(stack);
            this.cachedDecodes[i] = step;
            if (step == null || step.isEmpty()) continue;
            steps.add(step.toStep());
        }
        // Net stacks and the offered pattern list both depend on the solution, so both are dropped
        // now and rebuilt on demand.
        this.netDirty = true;
        this.patternCache = List.of();
        this.availablePatterns = List.of();
        // The generation number travels with the async job; applySolution ignores an older job
        // that finishes later.
        int gen = ++this.solveGeneration;
        this.solution = SolveResult.empty(SolveStatus.SOLVING, "calculating");
        // With the status now SOLVING this always yields false, so the grid gets no patterns until
        // the new solve is applied.
        this.updateSeedsReady();
        this.setChanged();
        this.syncOpenMenus();
        // With no steps, or no level yet to hand the result back to (a block entity loaded before
        // it is placed), the solve runs inline, without the thread hop.
        if (steps.isEmpty() || this.level == null) {
            this.applySolution(CraftingStatuses.solve(steps), gen);
            return;
        }
        // Captured on the calling thread; the worker uses it to decide how to hand the result
        // back.
        Level lvl = this.level;
        // Solve off-thread, then hand the result back to the server thread
        AsyncExecutor.run(() -> {
            SolveResult result = CraftingStatuses.solve(steps);
            // On a server level the result is queued onto the server thread; otherwise (a client
            // level) applySolution runs directly on the worker thread and ignores it.
            if (lvl instanceof ServerLevel sl && sl.getServer() != null) {
                sl.getServer().execute(() -> this.applySolution(result, gen));
            } else {
                this.applySolution(result, gen);
            }
        });
    }

    /**
     * Accepts a solve result only if it belongs to the newest generation, is non-null, and this
     * block entity is still live on the server side. It then replaces the solution, drops derived
     * caches, recomputes seed readiness and asks the grid to query patterns again. Menu sync is
     * tried separately, so a failure there cannot undo the applied state.
     */
    private void applySolution(SolveResult result, int gen) {
        if (gen != this.solveGeneration || result == null || this.isRemoved()) {
            return;
        }
        if (this.level != null && this.level.isClientSide) {
            return;
        }
        try {
            this.solution = result;
            this.netDirty = true;
            this.patternCache = List.of();
            this.availablePatterns = List.of();
            this.updateSeedsReady();
            this.setChanged();
            ICraftingProvider.requestUpdate(this.getMainNode());
        }
        catch (Throwable th) {
            VallaRia.LOGGER.debug("[VallaRia][proxy] applySolution failed", th);
            return;
        }
        try {
            this.syncOpenMenus();
        }
        catch (Throwable th) {
            VallaRia.LOGGER.debug("[VallaRia][proxy] syncOpenMenus failed", th);
        }
        VallaRia.LOGGER.debug("[AE2Recursion][proxy] \u6837\u677f\u96c6\u53d8\u5316 \u2192 {}\uff08{}\uff09", this.solution.status, this.solution.detail);
    }

    /**
     * Pushes a fresh snapshot to every connected player whose open menu is a RecursionMenu
     * belonging to this block. A failing menu is logged and the remaining menus still refresh.
     */
    private void syncOpenMenus() {
        if (this.level == null || this.level.isClientSide) {
            return;
        }
        if (!(this.level instanceof ServerLevel sl)) {
            return;
        }
        for (ServerPlayer player : sl.players()) {
            if (player == null || player.hasDisconnected() || !(player.containerMenu instanceof RecursionMenu m)) continue;
            if (!m.belongsTo(this)) continue;
            try {
                m.forceRefreshAndSync();
                continue;
            }
            catch (Throwable th) {
                VallaRia.LOGGER.debug("[VallaRia][proxy] forceRefresh failed", th);
            }
        }
    }

    /**
     * Decodes without a level, so no catalysts are attached. A failed decode yields a step whose
     * lists and set are all empty.
     */
    private static PatternStep stepOf(ItemStack stack) {
        DecodedPattern step = PatternDecoder.decode(stack, null);
        if (step == null) {
            return new PatternStep(List.of(), List.of(), Set.of());
        }
        return step.toStep();
    }

    public SolveResult solution() {
        return this.solution;
    }

    /**
     * Seed ids mapped to the stack the current solution needs in the pool.
     */
    public Map<String, GenericStack> requiredSeeds() {
        return this.solution.requiredSeeds;
    }

    /**
     * Both net lists are rebuilt lazily by refreshNet on the first read after the solution or the
     * extra costs change.
     */
    public List<GenericStack> netInputs() {
        this.refreshNet();
        return this.netInputs;
    }

    public List<GenericStack> netOutputs() {
        this.refreshNet();
        return this.netOutputs;
    }

    /**
     * For each key, net inputs take the largest amount that any single step consumes, and net
     * outputs the largest amount any step produces. Configured extra costs, applied only while
     * READY, are then added on top. Example: one step takes 2 iron and another takes 5, and the
     * extra cost is 1 iron, giving 5 + 1 = 6 iron.
     */
    private void refreshNet() {
        List<GenericStack> extra = this.solution.status == SolveStatus.READY ? ProxyCrafterConfig.extraCosts() : List.of();
        // Reuses the cached lists when nothing changed. lastExtraCosts is shared with
        // getAvailablePatterns, which also writes it.
        if (!this.netDirty && extra.equals(this.lastExtraCosts) && this.netOutputs != null) {
            return;
        }
        this.lastExtraCosts = extra;
        LinkedHashMap<AEKey, Long> netIn = new LinkedHashMap<AEKey, Long>();
        LinkedHashMap<AEKey, Long> netOut = new LinkedHashMap<AEKey, Long>();
        for (RecursivePatternDetails step : this.solution.steps) {
            for (GenericStack in : step.data().inputs()) {
                netIn.merge(in.what(), in.amount(), Math::max);
            }
            for (GenericStack out : step.data().outputs()) {
                netOut.merge(out.what(), out.amount(), Math::max);
            }
        }
        for (GenericStack extraIn : extra) {
            netIn.merge(extraIn.what(), extraIn.amount(), Long::sum);
        }
        this.netInputs = RecursivePatternProvider.toStacks(netIn);
        this.netOutputs = RecursivePatternProvider.toStacks(netOut);
        this.netDirty = false;
    }

    /**
     * Converts a key-to-amount map into an immutable stack list in the map's order; an empty map
     * gives the shared empty list.
     */
    private static List<GenericStack> toStacks(Map<AEKey, Long> map) {
        if (map.isEmpty()) {
            return List.of();
        }
        ArrayList<GenericStack> stacks = new ArrayList<GenericStack>(map.size());
        for (Map.Entry<AEKey, Long> e : map.entrySet()) {
            stacks.add(new GenericStack(e.getKey(), e.getValue()));
        }
        return List.copyOf(stacks);
    }

    /**
     * Both pool sides combined under their ids for display. If an id were present on both sides,
     * the output side's amount would replace the input side's.
     */
    public Map<String, Long> seedAmounts() {
        LinkedHashMap<String, Long> merged = new LinkedHashMap<String, Long>();
        for (Map.Entry<String, Long> e : this.seeds.getInputs().entrySet()) {
            merged.put(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, Long> e : this.seeds.getOutputs().entrySet()) {
            merged.put(e.getKey(), e.getValue());
        }
        return merged;
    }

    public boolean seedsReady() {
        return this.seedsReady;
    }

    /**
     * Seeds count as ready only while the block is formed and the current solution is READY with
     * every required seed covered. It is called after every event that can change one of these.
     */
    private void updateSeedsReady() {
        this.seedsReady = this.formed && this.seedsCovered();
    }

    /**
     * An id is covered by the sum of both pool sides. Example: a need of 4 is met by 3 on the
     * input side plus 1 on the output side.
     */
    private boolean seedsCovered() {
        if (this.solution.status != SolveStatus.READY) {
            return false;
        }
        for (Map.Entry<String, GenericStack> e : this.solution.requiredSeeds.entrySet()) {
            String id = e.getKey();
            long need = e.getValue().amount();
            long have = this.seeds.getInputs().getOrDefault(id, 0L) + this.seeds.getOutputs().getOrDefault(id, 0L);
            if (have >= need) continue;
            return false;
        }
        return true;
    }

    /**
     * For each required seed, pulls only the missing amount from network storage into the pool,
     * and returns the total pulled. Example: need 8 and have 5, so 3 is requested; if storage
     * gives 2, the pool holds 7 and seeds stay not ready. Runs only while READY and online.
     */
    public long replenishSeedsFromNetwork() {
        if (this.solution.status != SolveStatus.READY || !this.getMainNode().isOnline()) {
            return 0L;
        }
        IGrid grid = this.getMainNode().getGrid();
        if (grid == null) {
            return 0L;
        }
        MEStorage inv = grid.getStorageService().getInventory();
        long filled = 0L;
        for (Map.Entry<String, GenericStack> e : this.solution.requiredSeeds.entrySet()) {
            String id = e.getKey();
            GenericStack need = e.getValue();
            AEKey what = need.what();
            long have = this.seeds.getInputs().getOrDefault(id, 0L) + this.seeds.getOutputs().getOrDefault(id, 0L);
            long deficit = need.amount() - have;
            if (deficit <= 0L) continue;
            // A real extraction, not a simulation; whatever comes out goes straight into the pool.
            long got = inv.extract(what, deficit, Actionable.MODULATE, this.actionSource);
            if (got <= 0L) continue;
            this.depositSeed(id, what, got);
            filled += got;
        }
        // State updates and the grid re-query happen only when something was actually pulled.
        if (filled > 0L) {
            DebugThrottle.activity();
            this.updateSeedsReady();
            this.setChanged();
            ICraftingProvider.requestUpdate(this.getMainNode());
            DebugThrottle.debug("seeds", "[VallaRia][proxy] \u79cd\u5b50\u8865\u5145\u5165\u6c60 total={} seedsReady={}", filled, this.seedsReady);
        }
        return filled;
    }

    /**
     * Item keys go to the input side and every other key type to the output side, which is how
     * saveAdditional splits them into the item and fluid seed tags. The first key seen for an id
     * is kept.
     */
    private void depositSeed(String id, AEKey what, long amount) {
        this.seedKeys.putIfAbsent(id, what);
        if (what.getType().equals(AEKeyType.items())) {
            this.seeds.insertInput(id, amount, false);
        } else {
            this.seeds.insertOutput(id, amount, false);
        }
    }

    /**
     * Hands the grid the solved steps as patterns, but only when the block is formed, the solution
     * is READY and seeds are covered; otherwise it returns an empty list. The built list is cached
     * and reused while extra costs and sky mode are unchanged and availablePatterns still points
     * at that same cached list.
     */
    public List<IPatternDetails> getAvailablePatterns() {
        if (!this.formed || this.solution.status != SolveStatus.READY) {
            this.availablePatterns = List.of();
            return this.availablePatterns;
        }
        if (!this.seedsReady) {
            this.availablePatterns = List.of();
            return this.availablePatterns;
        }
        List<GenericStack> extra = ProxyCrafterConfig.extraCosts();
        boolean sky = ProxyCrafterConfig.garbeTroCalculationMode();
        // Any reset of availablePatterns to an empty list breaks the identity test and forces a
        // rebuild.
        if (!this.patternCache.isEmpty() && extra.equals(this.lastExtraCosts) && sky == this.lastSkyMode && this.availablePatterns == this.patternCache) {
            return this.patternCache;
        }
        this.lastExtraCosts = extra;
        this.lastSkyMode = sky;
        this.patternCache = this.buildPatternDetails(extra, sky);
        this.availablePatterns = this.patternCache;
        return this.patternCache;
    }

    /**
     * Turns each solution step into pattern details whose inputs are the step's inputs plus the
     * extra costs. A normal processing pattern is tried first; if encoding fails, a net pattern
     * built from the same stacks is used. In sky mode each result is wrapped by ParallelPatterns.
     */
    private List<IPatternDetails> buildPatternDetails(List<GenericStack> extra, boolean sky) {
        if (this.solution.steps.isEmpty()) {
            return List.of();
        }
        ArrayList<IPatternDetails> out = new ArrayList<IPatternDetails>(this.solution.steps.size());
        for (RecursivePatternDetails step : this.solution.steps) {
            ArrayList<GenericStack> effIn = new ArrayList<GenericStack>(step.data().inputs().size() + extra.size());
            effIn.addAll(step.data().inputs());
            effIn.addAll(extra);
            List<GenericStack> effOut = step.data().outputs();
            IPatternDetails details = RecursivePatternProvider.encodeDetails(effIn, effOut);
            if (details == null) {
                details = RecursivePatternDetails.of(NetPatternFactory.netOf(effIn, effOut));
            }
            out.add(sky ? ParallelPatterns.wrap(details) : details);
        }
        return List.copyOf(out);
    }

    /**
     * Round-trips the stacks through an encoded processing-pattern item and decodes it without a
     * level. It returns null on an empty encode or any exception, which buildPatternDetails takes
     * as the signal to fall back.
     */
    @Nullable
    private static IPatternDetails encodeDetails(List<GenericStack> in, List<GenericStack> out) {
        try {
            ItemStack stack = PatternDetailsHelper.encodeProcessingPattern(in, out);
            if (stack == null || stack.isEmpty()) {
                return null;
            }
            return PatternDetailsHelper.decodePattern(stack, null);
        }
        catch (Throwable t) {
            VallaRia.LOGGER.debug("[VallaRia] encodeProcessingPattern failed, fallback RecursivePatternDetails", t);
            return null;
        }
    }

    /**
     * All patterns from this provider share priority 0.
     */
    public int getPatternPriority() {
        return 0;
    }

    /**
     * Reports power waiting only while the provider could otherwise work. During a debt it checks
     * whether the last unpaid push could now be paid, logging the shortfall once per waiting
     * stretch. Otherwise it checks one craft's cost through the four-tick cache.
     */
    public boolean isPowerWaiting() {
        if (this.solution.status != SolveStatus.READY || !this.seedsReady) {
            return false;
        }
        if (this.powerWaiting) {
            boolean stillWaiting = !this.canAffordCraft(this.pendingCraftAe, this.pendingCraftFe);
            if (stillWaiting) {
                if (!this.powerWaitLogged) {
                    this.powerWaitLogged = true;
                    this.logPowerShortfall(this.pendingCraftAe, this.pendingCraftFe);
                }
            } else {
                this.powerWaitLogged = false;
            }
            return stillWaiting;
        }
        this.powerWaitLogged = false;
        return !this.canAffordCachedCost();
    }

    /**
     * Caches the affordability of one craft for four game ticks: a check at tick 100 is reused for
     * ticks 100 to 103 and redone at 104. A clock that moves backwards or a missing level forces a
     * fresh check, the latter because MIN_VALUE marks the cache as empty.
     */
    private boolean canAffordCachedCost() {
        long now = this.level != null ? this.level.getGameTime() : Long.MIN_VALUE;
        if (this.powerCheckTick != Long.MIN_VALUE && now - this.powerCheckTick >= 0L && now - this.powerCheckTick < 4L) {
            return this.powerCached;
        }
        boolean ok;
        try {
            ok = this.canAffordCraftCost();
        }
        catch (Throwable th) {
            VallaRia.LOGGER.debug("[VallaRia][proxy] canAffordCraftCost failed", th);
            ok = false;
        }
        this.powerCached = ok;
        this.powerCheckTick = now;
        return ok;
    }

    /**
     * Simulates one craft's cost in this order: FE from the ME network, FE in local storage, AE
     * from the internal buffer, then AE from the grid at multiplier ONE, then at CONFIG, and
     * finally any network stored power at least as large as the need. No energy is taken.
     */
    private boolean canAffordCraftCost() {
        double needAe = ProxyCrafterConfig.craftPowerAe();
        long needFe = RecursivePatternProvider.craftFeCost(1L);
        if (ProxyCrafterConfig.allowMeNetworkFe() && needFe > 0L) {
            IGrid grid = this.getMainNode().getGrid();
            if (grid != null && FluxBridge.isLoaded() && FluxBridge.extractNetworkFe(grid, this.actionSource, needFe, true) >= needFe) {
                return true;
            }
            if (this.hasFeStored(needFe)) {
                return true;
            }
            // FE is required but unavailable, and there is no AE cost to fall back to, so the
            // craft cannot be paid.
            if (needAe <= 0.0) {
                return false;
            }
        }
        if (needAe <= 0.0) {
            return true;
        }
        // The 1e-6 slack absorbs floating-point rounding in the simulated extraction.
        if (this.extractAEPower(needAe, Actionable.SIMULATE, PowerMultiplier.ONE) + 1.0E-6 >= needAe) {
            return true;
        }
        IGrid grid = this.getMainNode().getGrid();
        if (grid == null) {
            return false;
        }
        IEnergyService es = grid.getEnergyService();
        if (es.extractAEPower(needAe, Actionable.SIMULATE, PowerMultiplier.ONE) + 1.0E-6 >= needAe) {
            return true;
        }
        if (es.extractAEPower(needAe, Actionable.SIMULATE, PowerMultiplier.CONFIG) + 1.0E-6 >= needAe) {
            return true;
        }
        return es.isNetworkPowered() && es.getStoredPower() >= needAe;
    }

    /**
     * Busy whenever pushes would be refused, that is when the solution is not READY or seeds are
     * not covered.
     */
    public boolean isBusy() {
        return this.solution.status != SolveStatus.READY || !this.seedsReady;
    }

    /**
     * Accepts a crafting job for one of this provider's patterns. No machine produces the outputs:
     * they are queued in pendingOutputs, scaled by the craft count, and inserted into storage on
     * later ticks. Energy is paid now if possible; otherwise the push is still accepted and its
     * cost becomes debt for tickPowerDebt.
     */
    public boolean pushPattern(IPatternDetails patternDetails, KeyCounter[] inputs) {
        // Unwraps sky-mode wrappers so that outputs and identity checks use the underlying
        // pattern; when unwrap yields null, the original pattern is used.
        IPatternDetails proxied = ParallelPatterns.unwrap(patternDetails);
        if (proxied == null) {
            proxied = patternDetails;
        }
        if (!this.seedsReady || this.solution.status != SolveStatus.READY) {
            return false;
        }
        if (!this.isKnownPattern(proxied, patternDetails)) {
            return false;
        }
        DebugThrottle.activity();
        this.pushedThisTick = true;
        // Pushes beyond the per-tick cap are refused; serverTick resets the counter every tick.
        if (this.pushesThisTick >= MAX_PUSHES_PER_TICK) {
            this.logRefusal(1);
            return false;
        }
        // When the planner returns a plan, a single push can cover all remaining crafts of the job
        // at once.
        BulkPlanner.BulkPlan plan = BulkPlanner.resolve(this.getMainNode().getGrid(), patternDetails);
        // Default count: a parallel value from the pattern, or the dosage the supplied inputs
        // allow, never below 1.
        long n = this.computeBulkCount(patternDetails, inputs);
        double needAe = ProxyCrafterConfig.craftPowerAe() * n;
        long needFe = RecursivePatternProvider.craftFeCost(n);
        if (plan != null) {
            double planAe = ProxyCrafterConfig.craftPowerAe() * plan.remaining();
            long planFe = RecursivePatternProvider.craftFeCost(plan.remaining());
            // The bulk plan is used only when its whole cost looks affordable and its inputs can
            // be extracted; otherwise the push falls back to the per-push count.
            if (!this.canAffordCraft(planAe, planFe)) {
                this.logBulkDenied(planAe, planFe);
                plan = null;
            } else if (plan.extract(this.level)) {
                n = plan.remaining();
                needAe = planAe;
                needFe = planFe;
            } else {
                this.logBulkLeftover(plan.remaining());
                plan = null;
            }
        }
        // Actual payment for n crafts; the result may differ from the simulations above if energy
        // changed in between.
        boolean affordable = this.tryPayCraftCost(n);
        if (!affordable) {
            // Accept the push anyway and pay the cost later in tickPowerDebt
            if (needAe > 0.0) {
                // Debt adds up across unpaid pushes, while pendingCraftAe/Fe hold only the latest
                // push's cost. FE debt is booked only when network FE is enabled.
                this.pendingDebtAe += needAe;
            }
            if (ProxyCrafterConfig.allowMeNetworkFe() && needFe > 0L) {
                this.pendingDebtFe += needFe;
            }
            this.powerWaiting = true;
            this.pendingCraftAe = needAe;
            this.pendingCraftFe = needFe;
            this.logRefusal(2);
            VallaRia.LOGGER.debug("[VallaRia][proxy] \u80fd\u91cf\u4e0d\u8db3\uff0c\u6302\u8d77\u7b49\u5f85 craftAe={} craftFe={}", needAe, needFe);
        } else if (!this.powerWaiting) {
            this.pendingCraftAe = 0.0;
            this.pendingCraftFe = 0L;
        }
        // The plan is committed after payment was attempted, whether or not the payment succeeded.
        if (plan != null) {
            plan.commit();
            DebugThrottle.debug("bulk", "[VallaRia][GarbeTroCalculation] \u6574\u5355\u4e00\u6b21\u53d1\u914d {} \u6b21", plan.remaining());
        }
        ++this.pushesThisTick;
        if (affordable) {
            this.refusalState = 0;
        }
        // Each output is scaled by the craft count: 3 per craft over 4 crafts queues 12, added to
        // anything already queued for that key.
        for (GenericStack out : proxied.getOutputs()) {
            this.pendingOutputs.merge(out.what(), this.scaleAmount(out, n), Long::sum);
        }
        this.setChanged();
        return true;
    }

    /**
     * FE for a number of crafts, saturating at Long.MAX_VALUE. At 200 FE per craft, 5 crafts cost
     * 1000, and any count above Long.MAX_VALUE / 200 gives Long.MAX_VALUE. A zero or negative
     * count or per-craft cost gives 0.
     */
    private static long craftFeCost(long crafts) {
        long perCraft = ProxyCrafterConfig.craftPowerFe();
        if (perCraft <= 0L || crafts <= 0L) {
            return 0L;
        }
        if (crafts > Long.MAX_VALUE / perCraft) {
            return Long.MAX_VALUE;
        }
        return perCraft * crafts;
    }

    /**
     * Simulates only by reading the stored amount. The energy storage API counts in int, so for a
     * need above Integer.MAX_VALUE the store must hold Integer.MAX_VALUE to pass.
     */
    private boolean hasFeStored(long needFe) {
        if (needFe <= 0L) {
            return true;
        }
        IEnergyStorage es = this.getEnergyStorage(null);
        if (es == null || !es.canExtract()) {
            return false;
        }
        long stored = es.getEnergyStored();
        return needFe <= Integer.MAX_VALUE ? stored >= needFe : stored >= Integer.MAX_VALUE;
    }

    /**
     * Takes FE from local storage, all or nothing. A need that fits in an int is checked and taken
     * in one call. Larger needs are drained in int-sized batches, at most 64 of them, and the loop
     * also stops when a batch yields nothing.
     */
    private boolean drainFe(long needFe) {
        if (needFe <= 0L) {
            return true;
        }
        IEnergyStorage es = this.getEnergyStorage(null);
        if (es == null || !es.canExtract()) {
            return false;
        }
        if (needFe <= Integer.MAX_VALUE) {
            int amount = (int)needFe;
            if (es.getEnergyStored() < amount) {
                return false;
            }
            int ext = es.extractEnergy(amount, false);
            return ext >= amount;
        }
        long extracted = 0L;
        int guard = 0;
        while (guard < 64 && extracted < needFe) {
            int batch = (int)Math.min(Integer.MAX_VALUE, needFe - extracted);
            int got = es.extractEnergy(batch, false);
            if (got <= 0) break;
            extracted += got;
            ++guard;
        }
        if (extracted >= needFe) {
            return true;
        }
        // Not enough: give back what was already drained
        long refund = extracted;
        // The refund stops early once the storage accepts no more.
        while (refund > 0L) {
            int give = (int)Math.min(Integer.MAX_VALUE, refund);
            int back = es.receiveEnergy(give, false);
            if (back <= 0) break;
            refund -= back;
        }
        return false;
    }

    /**
     * Same source order and tolerance as canAffordCraftCost, but for any AE and FE amount and
     * without the final stored-power fallback. It is used for bulk plans and for the pending-debt
     * check.
     */
    private boolean canAffordCraft(double needAe, long needFe) {
        if (needFe > 0L && ProxyCrafterConfig.allowMeNetworkFe()) {
            IGrid grid = this.getMainNode().getGrid();
            if (grid != null && FluxBridge.isLoaded() && FluxBridge.extractNetworkFe(grid, this.actionSource, needFe, true) >= needFe) {
                return true;
            }
            if (this.hasFeStored(needFe)) {
                return true;
            }
            if (needAe <= 0.0) {
                return false;
            }
        }
        if (needAe <= 0.0) {
            return true;
        }
        if (this.extractAEPower(needAe, Actionable.SIMULATE, PowerMultiplier.ONE) + 1.0E-6 >= needAe) {
            return true;
        }
        IGrid grid = this.getMainNode().getGrid();
        if (grid == null) {
            return false;
        }
        IEnergyService es = grid.getEnergyService();
        if (es.extractAEPower(needAe, Actionable.SIMULATE, PowerMultiplier.ONE) + 1.0E-6 >= needAe) {
            return true;
        }
        return es.extractAEPower(needAe, Actionable.SIMULATE, PowerMultiplier.CONFIG) + 1.0E-6 >= needAe;
    }

    /**
     * Gathers a debug snapshot of every energy source for the shortfall log. Network figures stay
     * at -1 when there is no grid, and a simulation that throws keeps its starting value of 0 or
     * -1.
     */
    private void logPowerShortfall(double needAe, long needFe) {
        IEnergyStorage fe = this.getEnergyStorage(null);
        double localSim = 0.0;
        try {
            localSim = this.extractAEPower(needAe, Actionable.SIMULATE, PowerMultiplier.ONE);
        }
        catch (Throwable throwable) {
        }
        double netStored = -1.0;
        double netSim = -1.0;
        IGrid grid = this.getMainNode().getGrid();
        if (grid != null) {
            IEnergyService es = grid.getEnergyService();
            netStored = es.getStoredPower();
            try {
                netSim = es.extractAEPower(needAe, Actionable.SIMULATE, PowerMultiplier.ONE);
            }
            catch (Throwable throwable) {
            }
        }
        DebugThrottle.debug("power", "[VallaRia][proxy] \u5224\u5b9a\u80fd\u91cf\u4e0d\u8db3\uff1aneedAe={} needFe={} | FE\u4ed3\u5b58\u5728={} canExtract={} getEnergyStored={} | \u673a\u5668\u5185\u90e8AE\u672c\u6b21\u53ef\u62bd={} | ME\u5feb\u7167={} \u53ef\u6a21\u62df\u62bd\u53d6={}", needAe, needFe, fe != null, fe != null && fe.canExtract(), fe != null ? fe.getEnergyStored() : -1, localSim, netStored, netSim);
    }

    /**
     * Logs a refusal only when its kind changes: 1 for the per-tick push cap, 2 for missing
     * energy. A paid push resets the state to 0, so the next refusal logs again.
     */
    private void logRefusal(int state) {
        if (this.refusalState == state) {
            return;
        }
        this.refusalState = state;
        if (state == 1) {
            DebugThrottle.debug("refusal", "[VallaRia][GarbeTroCalculation] \u672c tick \u63a8\u9001\u5df2\u8fbe\u4e0a\u9650 {}\uff0c\u4e0b tick \u7eed\u63a8", MAX_PUSHES_PER_TICK);
        } else {
            DebugThrottle.debug("refusal", "[VallaRia][GarbeTroCalculation] \u80fd\u91cf\u4e0d\u8db3\uff0c\u6302\u8d77\u7b49\u5f85 needAe={} needFe={}", this.pendingCraftAe, this.pendingCraftFe);
        }
    }

    /**
     * Records the denied bulk cost, then logs network power figures only when the throttle grants
     * the bulk-denied slot.
     */
    private void logBulkDenied(double needAe, long needFe) {
        this.bulkDeniedAe = needAe;
        if (!DebugThrottle.claim("bulk-denied")) {
            return;
        }
        double netStored = -1.0;
        double netMax = -1.0;
        double netSim = -1.0;
        IGrid grid = this.getMainNode().getGrid();
        if (grid != null) {
            IEnergyService es = grid.getEnergyService();
            netStored = es.getStoredPower();
            netMax = es.getMaxStoredPower();
            try {
                netSim = es.extractAEPower(needAe, Actionable.SIMULATE, PowerMultiplier.ONE);
            }
            catch (Throwable throwable) {
            }
        }
        VallaRia.LOGGER.debug("[VallaRia][GarbeTroCalculation] \u6574\u5355\u4e00\u6b21\u53d1\u914d\u9700\u4e00\u6b21\u6027\u652f\u4ed8 needAe={} needFe={}\uff0c\u80fd\u91cf\u4e0d\u8db3\uff0c\u6539\u4e3a\u5206\u6279\u53d1\u914d | ME\u5feb\u7167={} ME\u4e0a\u9650={} \u53ef\u6a21\u62df\u62bd\u53d6={}", needAe, needFe, netStored, netMax, netSim);
    }

    private void logBulkLeftover(long remaining) {
        DebugThrottle.debug("bulk-extract", "[VallaRia][GarbeTroCalculation] \u6574\u5355\u4e00\u6b21\u53d1\u914d\u62bd\u4e0d\u9f50\u5269\u4f59 {} \u5957\u8f93\u5165\uff0c\u9000\u56de\u5206\u6279\u53d1\u914d", remaining);
    }

    /**
     * A push is accepted when its pattern is one this provider currently offers, matched by
     * identity with either form or by equals with the unwrapped one; an empty list is built first.
     * Failing that, a recursive net pattern must equal a solution step, and any other pattern must
     * have all its outputs within one step's outputs.
     */
    private boolean isKnownPattern(IPatternDetails effective, IPatternDetails raw) {
        List<IPatternDetails> patterns = this.availablePatterns;
        if (patterns.isEmpty()) {
            patterns = this.getAvailablePatterns();
        }
        for (IPatternDetails p : patterns) {
            if (p != effective && p != raw && !p.equals(effective)) continue;
            return true;
        }
        if (effective instanceof RecursivePatternDetails decoded) {
            if (!decoded.isNet()) {
                return false;
            }
            for (RecursivePatternDetails s : this.solution.steps) {
                if (!s.equals(decoded)) continue;
                return true;
            }
            return false;
        }
        return this.matchesOutputs(effective);
    }

    /**
     * Matches by output ids. With a step producing A and B, a pattern producing only A matches,
     * while one producing A and C does not. Null entries are skipped, and any exception counts as
     * no match.
     */
    private boolean matchesOutputs(IPatternDetails details) {
        try {
            List<GenericStack> outs = details.getOutputs();
            if (outs == null || outs.isEmpty() || this.solution == null) {
                return false;
            }
            for (RecursivePatternDetails step : this.solution.steps) {
                HashSet<String> ids = new HashSet<String>();
                for (GenericStack o : step.data().outputs()) {
                    if (o == null || o.what() == null) continue;
                    ids.add(KeyIds.id(o.what()));
                }
                if (ids.isEmpty()) continue;
                boolean all = true;
                for (GenericStack o2 : outs) {
                    if (o2 == null || o2.what() == null || ids.contains(KeyIds.id(o2.what()))) continue;
                    all = false;
                    break;
                }
                if (!all) continue;
                return true;
            }
        }
        catch (Throwable throwable) {
        }
        return false;
    }

    /**
     * Chooses how many crafts one push stands for. A parallel value above 1, read from the
     * optional interface, wins. Otherwise DosageCalculator sizes each input slot from its
     * multiplier, the candidate amounts and the total held in the supplied counter, and the
     * largest result is used. The result is never below 1, and any exception gives 1.
     */
    private long computeBulkCount(IPatternDetails details, KeyCounter[] inputs) {
        Class<?> cls = RecursivePatternProvider.parallelClass();
        if (cls != null && cls.isInstance(details)) {
            try {
                Object parallelObj = parallelGetter.invoke(details);
                if (parallelObj instanceof Number n) {
                    long parallel = n.longValue();
                    if (parallel > 1L) {
                        return parallel;
                    }
                }
            }
            catch (Throwable throwable) {
            }
        }
        try {
            IPatternDetails.IInput[] pis = details.getInputs();
            if (pis == null || inputs == null) {
                return 1L;
            }
            long best = 1L;
            // Pattern inputs and supplied counters are paired by index; extra entries on either
            // side are ignored.
            for (int i = 0; i < pis.length && i < inputs.length; ++i) {
                if (pis[i] == null || inputs[i] == null) continue;
                GenericStack[] possible = pis[i].getPossibleInputs();
                long[] amounts = new long[possible == null ? 0 : possible.length];
                for (int s = 0; s < amounts.length; ++s) {
                    GenericStack gs = possible[s];
                    // A null candidate counts as amount 0, so the array stays index-aligned with
                    // the possible inputs.
                    amounts[s] = gs == null || gs.what() == null ? 0L : gs.amount();
                }
                long held = 0L;
                for (Object2LongMap.Entry<AEKey> entry : inputs[i]) {
                    if (entry != null) {
                        held += entry.getLongValue();
                    }
                }
                best = Math.max(best, DosageCalculator.of(pis[i].getMultiplier(), amounts, held));
            }
            return Math.max(1L, best);
        }
        catch (Throwable t) {
            return 1L;
        }
    }

    // Optional integration: looked up once by reflection, null when the library is absent
    private static Class<?> parallelClass() {
        // Fast path without locking once the lookup has run, whatever its outcome.
        if (reflectionLoaded) {
            return parallelClassCache;
        }
        Class<?> result;
        synchronized (RecursivePatternProvider.class) {
            // Checked again under the lock so that only one thread performs the lookup.
            if (!reflectionLoaded) {
                try {
                    Class<?> cls = Class.forName("com.gtolib.api.ae2.pattern.IParallelPatternDetails");
                    parallelGetter = cls.getMethod("getParallel");
                    parallelClassCache = cls;
                }
                catch (Throwable t) {
                    // Any failure, such as the class being absent, leaves both null; the lookup is
                    // not tried again.
                    parallelClassCache = null;
                    parallelGetter = null;
                }
                reflectionLoaded = true;
            }
            result = parallelClassCache;
        }
        return result;
    }

    /**
     * Output amount for several crafts. One craft or fewer uses the single amount, and an
     * overflowing product saturates at Long.MAX_VALUE.
     */
    private long scaleAmount(GenericStack stack, long crafts) {
        if (crafts <= 1L) {
            return stack.amount();
        }
        try {
            return Math.multiplyExact(stack.amount(), crafts);
        }
        catch (ArithmeticException overflow) {
            return Long.MAX_VALUE;
        }
    }

    /**
     * Pays down booked debt on each tick while waiting, taking partial amounts from wherever
     * energy is available. The order is FE from the ME network, local FE storage, AE from the
     * internal buffer, then the grid at ONE and at CONFIG. Example: with 100 AE owed, 30 from the
     * buffer and 50 from the grid leave 20 for the next tick.
     */
    private void tickPowerDebt() {
        if (!this.powerWaiting) {
            return;
        }
        boolean allowMeFe = ProxyCrafterConfig.allowMeNetworkFe();
        int craftFePerOp = ProxyCrafterConfig.craftPowerFe();
        double craftAePerOp = ProxyCrafterConfig.craftPowerAe();
        // A zero configured cost clears that debt, so a later config change cannot leave the
        // provider waiting forever.
        if (craftAePerOp <= 0.0) {
            this.pendingDebtAe = 0.0;
        }
        // FE debt is likewise dropped when the FE cost is zero or network FE is disabled.
        if (craftFePerOp <= 0 || !allowMeFe) {
            this.pendingDebtFe = 0L;
        }
        try {
            if (this.pendingDebtFe > 0L && allowMeFe && craftFePerOp > 0) {
                IGrid grid = this.getMainNode().getGrid();
                // The simulation only checks that some FE is available; the real extraction then
                // takes as much of the debt as it can.
                if (grid != null && FluxBridge.isLoaded() && FluxBridge.extractNetworkFe(grid, this.actionSource, this.pendingDebtFe, true) > 0L) {
                    long got = FluxBridge.extractNetworkFe(grid, this.actionSource, this.pendingDebtFe, false);
                    this.pendingDebtFe = Math.max(0L, this.pendingDebtFe - got);
                }
                if (this.pendingDebtFe > 0L) {
                    IEnergyStorage es = this.getEnergyStorage(null);
                    if (es != null && es.canExtract()) {
                        int canExtractLocal = (int)Math.min(Integer.MAX_VALUE, this.pendingDebtFe);
                        int pulledLocal = es.extractEnergy(canExtractLocal, false);
                        this.pendingDebtFe = Math.max(0L, this.pendingDebtFe - pulledLocal);
                    }
                }
            }
            if (this.pendingDebtAe > 0.0 && craftAePerOp > 0.0) {
                double pulled = this.extractAEPower(this.pendingDebtAe, Actionable.MODULATE, PowerMultiplier.ONE);
                this.pendingDebtAe = Math.max(0.0, this.pendingDebtAe - pulled);
                if (this.pendingDebtAe > 0.0) {
                    IGrid grid = this.getMainNode().getGrid();
                    if (grid != null) {
                        IEnergyService es = grid.getEnergyService();
                        double pulledNet = es.extractAEPower(this.pendingDebtAe, Actionable.MODULATE, PowerMultiplier.ONE);
                        this.pendingDebtAe = Math.max(0.0, this.pendingDebtAe - pulledNet);
                        if (this.pendingDebtAe > 0.0) {
                            double pulledCfg = es.extractAEPower(this.pendingDebtAe, Actionable.MODULATE, PowerMultiplier.CONFIG);
                            this.pendingDebtAe = Math.max(0.0, this.pendingDebtAe - pulledCfg);
                        }
                    }
                }
            }
        }
        catch (Throwable th) {
            VallaRia.LOGGER.debug("[VallaRia][proxy] tickPowerWaiting failed", th);
        }
        // Reached even after an exception above, so debts that are already zero still end the
        // wait.
        if (this.pendingDebtAe <= 0.0 && this.pendingDebtFe <= 0L) {
            this.pendingDebtAe = 0.0;
            this.pendingDebtFe = 0L;
            this.powerWaiting = false;
            this.setChanged();
            VallaRia.LOGGER.debug("[VallaRia][proxy] \u80fd\u91cf\u5df2\u8865\u9f50\uff0c\u6062\u590d\u4ea4\u4ed8");
            this.syncOpenMenus();
        }
    }

    private boolean tryPayOneCraft() {
        return this.tryPayCraftCost(1L);
    }

    /**
     * Payment wrapper in which any exception counts as unpaid, which turns the push into debt.
     */
    private boolean tryPayCraftCost(long crafts) {
        try {
            return this.payCraftCost(crafts);
        }
        catch (Throwable th) {
            VallaRia.LOGGER.debug("[VallaRia][proxy] tryPayCraftCost failed", th);
            return false;
        }
    }

    /**
     * Pays for at least one craft, all or nothing. When FE is enabled it is tried first: the ME
     * network only if it can cover the full amount, then local storage. AE then comes from the
     * internal buffer alone if that suffices, or is split between buffer and grid. Example: 100 AE
     * needed with 40 in the buffer leaves 60 for the grid, at ONE or else CONFIG; nothing is
     * extracted unless both parts simulate in full.
     */
    private boolean payCraftCost(long crafts) {
        long n = Math.max(1L, crafts);
        double needAe = ProxyCrafterConfig.craftPowerAe() * n;
        long needFe = RecursivePatternProvider.craftFeCost(n);
        if (ProxyCrafterConfig.allowMeNetworkFe() && needFe > 0L) {
            IGrid grid = this.getMainNode().getGrid();
            if (grid != null && FluxBridge.isLoaded() && FluxBridge.extractNetworkFe(grid, this.actionSource, needFe, true) >= needFe) {
                FluxBridge.extractNetworkFe(grid, this.actionSource, needFe, false);
                return true;
            }
            if (this.drainFe(needFe)) {
                return true;
            }
            if (needAe <= 0.0) {
                return false;
            }
        }
        if (needAe <= 0.0) {
            return true;
        }
        double fromLocal = this.extractAEPower(needAe, Actionable.SIMULATE, PowerMultiplier.ONE);
        if (fromLocal + 1.0E-6 >= needAe) {
            this.extractAEPower(needAe, Actionable.MODULATE, PowerMultiplier.ONE);
            return true;
        }
        IGrid grid = this.getMainNode().getGrid();
        if (grid == null) {
            return false;
        }
        IEnergyService es = grid.getEnergyService();
        double rest = needAe - fromLocal;
        double fromNet = es.extractAEPower(rest, Actionable.SIMULATE, PowerMultiplier.ONE);
        boolean useCfg = false;
        if (fromNet + 1.0E-6 < rest) {
            fromNet = es.extractAEPower(rest, Actionable.SIMULATE, PowerMultiplier.CONFIG);
            useCfg = true;
        }
        if (fromNet + 1.0E-6 < rest) {
            return false;
        }
        if (fromLocal > 0.0) {
            this.extractAEPower(fromLocal, Actionable.MODULATE, PowerMultiplier.ONE);
        }
        es.extractAEPower(rest, Actionable.MODULATE, useCfg ? PowerMultiplier.CONFIG : PowerMultiplier.ONE);
        return true;
    }

    /**
     * After the base class is ready, the catalyst index is warmed off-thread, and a formation
     * check and recompute run. Failures of the base call and of the prewarm are ignored.
     */
    @Override
    public void onReady() {
        try {
            super.onReady();
        }
        catch (Throwable ignored) {
        }
        Level lvl = this.level;
        if (lvl != null && !lvl.isClientSide) {
            AsyncExecutor.run(() -> {
                try {
                    CatalystIndex.prewarm(lvl);
                }
                catch (Throwable throwable) {
                }
            });
        }
        this.recomputeFor("onReady");
    }

    /**
     * Server-only. It re-evaluates the structure, and only when the result changes does it store
     * the flag, update seed readiness, ask the grid to query patterns again and refresh menus.
     */
    public void recheckFormation() {
        Level l = this.level;
        if (l == null || l.isClientSide) {
            return;
        }
        boolean now = this.isFormationSupported(l);
        if (now == this.formed) {
            return;
        }
        this.formed = now;
        this.setChanged();
        this.updateSeedsReady();
        try {
            ICraftingProvider.requestUpdate(this.getMainNode());
        }
        catch (Throwable th) {
            VallaRia.LOGGER.debug("[VallaRia][proxy] requestUpdate after formation failed", th);
        }
        this.syncOpenMenus();
        VallaRia.LOGGER.debug("[VallaRia][proxy] formation \u2192 {}", now);
    }

    /**
     * The block counts as formed if, for any face offset, the position one offset in the opposite
     * direction is a valid formation center; this block then sits at that offset from the center.
     */
    private boolean isFormationSupported(Level level) {
        BlockPos me = this.worldPosition;
        for (int[] dir : CenterPattern.faceOffsets()) {
            BlockPos air = me.offset(-dir[0], -dir[1], -dir[2]);
            if (!RecursivePatternProvider.isFormationCenter(level, air)) continue;
            return true;
        }
        return false;
    }

    // The air block must be surrounded by casings with exactly one crafter, sitting on a face center
    private static boolean isFormationCenter(Level level, BlockPos air) {
        if (!level.getBlockState(air).isAir()) {
            return false;
        }
        int crafterCount = 0;
        // Any neighbour among the 26 that is neither a crafter nor a casing fails the check
        // immediately, as does a second crafter.
        for (int dx = -1; dx <= 1; ++dx) {
            for (int dy = -1; dy <= 1; ++dy) {
                for (int dz = -1; dz <= 1; ++dz) {
                    if (dx == 0 && dy == 0 && dz == 0) continue;
                    Block neighbor = level.getBlockState(air.offset(dx, dy, dz)).getBlock();
                    if (neighbor instanceof ProxyCrafterBlock) {
                        if (!CenterPattern.isFaceCenter(dx, dy, dz)) {
                            return false;
                        }
                        ++crafterCount;
                        if (crafterCount <= 1) continue;
                        return false;
                    }
                    if (neighbor instanceof ProxyCasingBlock) continue;
                    return false;
                }
            }
        }
        return crafterCount == 1;
    }

    /**
     * An unformed block shows FORMING regardless of the stored solution.
     */
    public SolveStatus displayStatus() {
        return this.formed ? this.solution.status : SolveStatus.FORMING;
    }

    /**
     * Server-only recompute entry point that rechecks formation first. An empty provider whose
     * solution is already EMPTY or NO_CYCLE is left alone, so idle blocks are not solved again on
     * every call. In every other case the patterns are recomputed.
     */
    private void recomputeFor(String reason) {
        Level l = this.level;
        if (l == null || l.isClientSide) {
            return;
        }
        this.recheckFormation();
        boolean hasAnyPattern = false;
        for (ItemStack p : this.patterns) {
            if (p == null || p.isEmpty()) continue;
            hasAnyPattern = true;
            break;
        }
        if (!hasAnyPattern && this.solution != null && (this.solution.status == SolveStatus.EMPTY || this.solution.status == SolveStatus.NO_CYCLE)) {
            return;
        }
        if (this.catalystsStale && RecipeIndex.isIndexWarm()) {
            VallaRia.LOGGER.debug("[VallaRia][proxy] recompute patterns why={}", reason);
            this.recomputePatterns();
            return;
        }
        VallaRia.LOGGER.debug("[VallaRia][proxy] recompute patterns why={}", reason);
        this.recomputePatterns();
    }

    /**
     * Per-tick driver on the server. It runs first-tick initialisation, retries stale catalyst
     * lookups, expires rejects and resets the per-tick push counters. While formed it then runs
     * the optional bulk planner and debt collection, and finally it delivers queued outputs.
     */
    public void serverTick() {
        if (this.level == null || this.level.isClientSide) {
            return;
        }
        if (this.formationRecheckPending) {
            this.formationRecheckPending = false;
            this.recheckFormation();
        }
        if (!this.initialized) {
            this.initialized = true;
            this.recheckFormation();
            this.recomputeFor("serverTick");
        } else if (this.catalystsStale) {
            int curVersion = CatalystIndex.indexVersion();
            if (RecipeIndex.isIndexWarm() || curVersion != this.indexVersion) {
                this.recomputeFor("index-warm-catalysts");
            }
        }
        if (this.lastReject != RejectReason.NONE && this.level.getGameTime() >= this.rejectExpiry) {
            this.lastReject = RejectReason.NONE;
            this.rejectExpiry = Long.MIN_VALUE;
            this.syncOpenMenus();
        }
        // Captured before the reset below, so the bulk planner still learns whether this tick saw
        // pushes.
        boolean wasPushing = this.pushedThisTick;
        if (this.pushesThisTick > 0 && this.pushesThisTick != this.lastLoggedPushes) {
            this.lastLoggedPushes = this.pushesThisTick;
            DebugThrottle.debug("pushes", "[VallaRia][GarbeTroCalculation] \u672c tick \u63a5\u5355 {} \u6b21\uff08\u4e0a\u9650 {}\uff09", this.pushesThisTick, MAX_PUSHES_PER_TICK);
        }
        // A tick without pushes and without debt ends any waiting state left over from an earlier
        // unpaid push.
        if (!this.pushedThisTick && this.pendingDebtAe <= 0.0 && this.pendingDebtFe <= 0L) {
            this.powerWaiting = false;
            this.pendingCraftAe = 0.0;
            this.pendingCraftFe = 0L;
        }
        // These counters must reset every tick; otherwise the 1024-push cap in pushPattern would
        // keep refusing once reached.
        this.pushedThisTick = false;
        this.pushesThisTick = 0;
        if (!this.initialized) {
            this.initialized = true;
            this.recheckFormation();
            this.recomputeFor("serverTick");
        } else if (this.catalystsStale) {
            int curVersion = CatalystIndex.indexVersion();
            if (RecipeIndex.isIndexWarm() || curVersion != this.indexVersion) {
                this.recomputeFor("index-warm-catalysts");
            }
        }
        if (this.lastReject != RejectReason.NONE && this.level.getGameTime() >= this.rejectExpiry) {
            this.lastReject = RejectReason.NONE;
            this.rejectExpiry = Long.MIN_VALUE;
            this.syncOpenMenus();
        }
        // Unformed blocks still flush queued outputs but neither run the bulk planner nor collect
        // debt.
        if (!this.formed) {
            this.deliverPending();
            return;
        }
        // In sky mode the bulk planner receives the grid, whether this tick saw pushes, and the
        // currently offered patterns.
        if (ProxyCrafterConfig.garbeTroCalculationMode()) {
            BulkPlanner.force(this.getMainNode().getGrid(), wasPushing, this.getAvailablePatterns());
        }
        this.tickPowerDebt();
        this.deliverPending();
    }

    /**
     * Inserts each queued output into network storage. A full insert removes the entry, a partial
     * one keeps the remainder, and a refused one stays untouched for the next tick. Example: 100
     * queued and 60 accepted leaves 40.
     */
    private void deliverPending() {
        if (this.level == null || this.level.isClientSide || this.pendingOutputs.isEmpty()) {
            return;
        }
        IGrid grid = this.getMainNode().getGrid();
        if (grid == null) {
            return;
        }
        MEStorage inv = grid.getStorageService().getInventory();
        long delivered = 0L;
        Iterator<Map.Entry<AEKey, Long>> it = this.pendingOutputs.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<AEKey, Long> e = it.next();
            long got = inv.insert(e.getKey(), e.getValue(), Actionable.MODULATE, this.actionSource);
            if (got >= e.getValue()) {
                it.remove();
                delivered += got;
                continue;
            }
            if (got <= 0L) continue;
            e.setValue(e.getValue() - got);
            delivered += got;
        }
        if (delivered > 0L) {
            DebugThrottle.activity();
            this.setChanged();
            VallaRia.LOGGER.debug("[VallaRia][proxy] \u5f85\u4ea4\u4ed8\u4ea7\u7269\u51b2\u5237 delivered={} remaining={}", delivered, this.pendingOutputs.size());
        }
    }

    /**
     * Each slot is written as a compound, empty for an empty slot, so that list index equals slot
     * index on load. Seeds are saved in two lists by pool side, followed by the output queue and
     * the formed flag.
     */
    @Override
    public void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag list = new ListTag();
        for (ItemStack p : this.patterns) {
            CompoundTag slotTag = new CompoundTag();
            if (!p.isEmpty()) {
                slotTag.put("stack", p.save(registries));
            }
            list.add(slotTag);
        }
        tag.put(PATTERNS_TAG, list);
        tag.put(SEED_ITEMS_TAG, this.seedsToTag(this.seeds.getInputs(), registries));
        tag.put(SEED_FLUIDS_TAG, this.seedsToTag(this.seeds.getOutputs(), registries));
        tag.put(PENDING_OUTS_TAG, this.pendingToTag(registries));
        tag.putBoolean(FORMED_TAG, this.formed);
    }

    /**
     * Accepted patterns load unchanged. Ghost or recursive pattern items are swapped back to their
     * stored source pattern when that source can be restored and is accepted; anything else loads
     * as saved.
     */
    private static ItemStack restorePattern(ItemStack stack) {
        if (PatternDecoder.isAcceptedPattern(stack)) {
            return stack;
        }
        if (ModRegistry.isRuntimeGhost(stack) || stack.getItem() == ModRegistry.RECURSIVE_PATTERN.get()) {
            NetPatternFactory data = ItemDataHelper.get(stack);
            if (data != null && data.canRestoreSource() && PatternDecoder.isAcceptedPattern(data.source())) {
                return data.source().copy();
            }
            return stack;
        }
        return stack;
    }

    /**
     * Replaces all state from the tag. Slots are cleared first, and both seed pools are emptied
     * because reading inserts on top of existing amounts; readPending clears the queue itself. A
     * full recompute and a formation recheck follow.
     */
    @Override
    public void loadTag(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadTag(tag, registries);
        for (int i = 0; i < this.patternSlots; ++i) {
            this.patterns[i] = ItemStack.EMPTY;
            this.cachedDecodes[i] = null;
        }
        // TAG_COMPOUND selects compound tags; a list stored with another element type reads as empty.
        ListTag list = tag.getList(PATTERNS_TAG, Tag.TAG_COMPOUND);
        // Saved entries beyond the current slot count are ignored, so a smaller configured slot
        // count does not restore the extra patterns.
        for (int i = 0; i < list.size() && i < this.patternSlots; ++i) {
            CompoundTag slotTag = list.getCompound(i);
            if (!slotTag.contains("stack", Tag.TAG_COMPOUND)) continue;
            ItemStack stack = ItemStack.parse(registries, slotTag.getCompound("stack")).orElse(ItemStack.EMPTY);
            if (stack.isEmpty()) continue;
            this.patterns[i] = RecursivePatternProvider.restorePattern(stack);
        }
        for (String id : new ArrayList<String>(this.seeds.getInputs().keySet())) {
            this.seeds.extractInput(id, Long.MAX_VALUE, false);
        }
        for (String id : new ArrayList<String>(this.seeds.getOutputs().keySet())) {
            this.seeds.extractOutput(id, Long.MAX_VALUE, false);
        }
        this.readSeeds(tag.getList(SEED_ITEMS_TAG, Tag.TAG_COMPOUND), true, registries);
        this.readSeeds(tag.getList(SEED_FLUIDS_TAG, Tag.TAG_COMPOUND), false, registries);
        this.readPending(tag.getList(PENDING_OUTS_TAG, Tag.TAG_COMPOUND), registries);
        this.formed = tag.getBoolean(FORMED_TAG);
        this.recomputePatterns();
        this.recheckFormation();
    }

    /**
     * Item-side copy holding only the slots, tagged with the block entity type id; seeds, the
     * queue and the formed flag are not included.
     */
    private CompoundTag savePatternsTag(HolderLookup.Provider registries) {
        CompoundTag nbt = new CompoundTag();
        ResourceLocation id = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(this.getType());
        if (id != null) {
            nbt.putString("id", id.toString());
        }
        ListTag list = new ListTag();
        for (ItemStack p : this.patterns) {
            CompoundTag slotTag = new CompoundTag();
            if (!p.isEmpty()) {
                slotTag.put("stack", p.save(registries));
            }
            list.add(slotTag);
        }
        nbt.put(PATTERNS_TAG, list);
        return nbt;
    }

    /**
     * Puts the pattern tag into the block-entity data component of the block's item form.
     */
    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        Level level = this.getLevel();
        if (level != null) {
            components.set(DataComponents.BLOCK_ENTITY_DATA, CustomData.of(this.savePatternsTag(level.registryAccess())));
        }
    }

    /**
     * Writes one entry per seed id with its remembered key and amount; ids without a key in
     * seedKeys are left out.
     */
    private ListTag seedsToTag(Map<String, Long> seedMap, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Map.Entry<String, Long> e : seedMap.entrySet()) {
            AEKey key = this.seedKeys.get(e.getKey());
            if (key == null) continue;
            CompoundTag entry = new CompoundTag();
            entry.put("key", key.toTagGeneric(registries));
            entry.putLong("amount", e.getValue());
            list.add(entry);
        }
        return list;
    }

    /**
     * Rebuilds seed ids from the stored keys with KeyIds.id, remembers the first key per id, and
     * adds each amount to the chosen pool side. Unreadable keys are skipped.
     */
    private void readSeeds(ListTag list, boolean inputs, HolderLookup.Provider registries) {
        for (int i = 0; i < list.size(); ++i) {
            CompoundTag entry = list.getCompound(i);
            AEKey key = AEKey.fromTagGeneric(registries, entry.getCompound("key"));
            if (key == null) continue;
            String id = KeyIds.id(key);
            this.seedKeys.putIfAbsent(id, key);
            long amount = entry.getLong("amount");
            if (inputs) {
                this.seeds.insertInput(id, amount, false);
                continue;
            }
            this.seeds.insertOutput(id, amount, false);
        }
    }

    /**
     * Skips null keys or amounts and non-positive amounts, so only real queued outputs are saved.
     */
    private ListTag pendingToTag(HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Map.Entry<AEKey, Long> e : this.pendingOutputs.entrySet()) {
            if (e.getKey() == null || e.getValue() == null || e.getValue() <= 0L) continue;
            CompoundTag entry = new CompoundTag();
            entry.put("key", e.getKey().toTagGeneric(registries));
            entry.putLong("amount", e.getValue());
            list.add(entry);
        }
        return list;
    }

    /**
     * Clears the queue, then merges entries so that duplicate keys add up. Unreadable keys and
     * non-positive amounts are skipped.
     */
    private void readPending(ListTag list, HolderLookup.Provider registries) {
        this.pendingOutputs.clear();
        for (int i = 0; i < list.size(); ++i) {
            CompoundTag entry = list.getCompound(i);
            AEKey key = AEKey.fromTagGeneric(registries, entry.getCompound("key"));
            long amount = entry.getLong("amount");
            if (key == null || amount <= 0L) continue;
            this.pendingOutputs.merge(key, amount, Long::sum);
        }
    }

    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new RecursionMenu(containerId, inventory, this);
    }

    public Component getDisplayName() {
        return this.hasCustomName() ? this.getCustomName() : Component.translatable("block.vallaria.recursive_proxy_crafter");
    }

    /**
     * The slot count is written first and the menu snapshot after it, so the client must read them
     * in this order.
     */
    public void writeClientSideData(AbstractContainerMenu menu, RegistryFriendlyByteBuf buffer) {
        buffer.writeVarInt(this.patternSlots);
        if (menu instanceof RecursionMenu m) {
            m.writeSnapshot(buffer);
        }
    }

    /**
     * No internal inventory is exposed; the pattern slots are reached only through the terminal
     * inventory.
     */
    public InternalInventory getInternalInventory() {
        return InternalInventory.empty();
    }

    protected Item getItemFromBlockEntity() {
        return this.getBlockState().getBlock().asItem();
    }

    /**
     * Terminal-facing view of the pattern slots. Every write goes through setPattern and
     * removePattern, so terminal edits get the same checks and recomputes as direct calls.
     */
    final class PatternInventory
    implements InternalInventory {
        PatternInventory() {
        }

        public int size() {
            return RecursivePatternProvider.this.patternSlots;
        }

        public ItemStack getStackInSlot(int slot) {
            return RecursivePatternProvider.this.patternAt(slot);
        }

        /**
         * Clearing a filled slot removes its pattern, and an identical stack is ignored, which
         * avoids a needless recompute. Any other stack goes through setPattern; if that refuses,
         * the slot stays unchanged and the caller gets no signal.
         */
        public void setItemDirect(int slot, ItemStack stack) {
            if (slot < 0 || slot >= RecursivePatternProvider.this.patternSlots) {
                return;
            }
            ItemStack current = RecursivePatternProvider.this.patterns[slot];
            if (stack == null || stack.isEmpty()) {
                if (!current.isEmpty()) {
                    RecursivePatternProvider.this.removePattern(slot);
                }
                return;
            }
            if (!ItemStack.matches(current, stack)) {
                RecursivePatternProvider.this.setPattern(slot, stack);
            }
        }

        /**
         * Uses the non-strict check, so this can accept a stack that setItemDirect later refuses
         * for creating multiple cycles.
         */
        public boolean isItemValid(int slot, ItemStack stack) {
            return stack != null && !stack.isEmpty() && RecursivePatternProvider.this.mayPlacePattern(slot, stack);
        }
    }

    /**
     * Reasons a pattern insert can be refused. Declaration order matters to anything converting
     * them through ordinalSafe and fromOrdinal.
     */
    public static enum RejectReason {
        NONE,
        NOT_PATTERN,
        INVALID_IO,
        MULTIPLE_CYCLES,
        CYCLE_LOCKED,
        NOT_FORMED;


        public int ordinalSafe() {
            return this.ordinal();
        }

        /**
         * Out-of-range ordinals map to NONE instead of throwing.
         */
        public static RejectReason fromOrdinal(int o) {
            RejectReason[] values = RejectReason.values();
            return o >= 0 && o < values.length ? values[o] : NONE;
        }
    }
}
