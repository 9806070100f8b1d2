/*
 * Lets a plain pattern be presented as the optional parallel-pattern interface by building a
 * dynamic proxy whose handler keeps a parallel factor and scales the pattern's amounts by it. The
 * interface class is looked up once by name and the result, found or not, is cached; when it is
 * absent, wrap returns its argument unchanged. Each proxy owns its handler state: the factor,
 * lazily built per-slot input holders and caches of scaled inputs and outputs. unwrap and
 * isWrapped recognise proxies by their handler type, and multiplyClamped is the shared saturating
 * multiply used for outputs and input multipliers.
 */
package vallaria;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.Level;

/**
 * 把样板封装进 gtolib 的 {@code IParallelPatternDetails} 代理。
 *
 * 该接口只在运行时通过反射加载（可选依赖）；加载失败时 {@link #wrap} 原样返回样板。
 * 代理自行处理：
 *  - {@code getParallel()} / {@code parallel(long)}：并行因子（至少为 1）；
 *  - {@code getCopy()}：重新封装底层样板；
 *  - {@code copy(long)}：返回设定了并行因子的新代理；
 *  - {@code getRecipe()}：返回 {@code null}；
 *  - {@code gtolib$getInputHolder()}：按输入槽的 {@code KeyCounter[]}；
 *  - {@code getInputs()} / {@code getOutputs()} / {@code getPrimaryOutput()}：按并行因子放大；
 *  - {@code equals} / {@code hashCode} / {@code toString}：基于底层样板。
 * 其余方法全部委托给底层样板；{@link #unwrap} 可取回它。
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public final class ParallelPatterns {

    private static final String CLASS_NAME = "com.gtolib.api.ae2.pattern.IParallelPatternDetails";

    // Volatile flag for double-checked locking: parallelClass is written before the flag, so a
    // thread that sees true also sees the class or null.
    private static volatile boolean lookupDone;
    private static Class<?> parallelClass;

    private ParallelPatterns() {
    }

    /** 若当前环境有 {@code IParallelPatternDetails}，则返回它，否则返回 null（内部缓存）。 */
    static Class<?> loadParallelClass() {
        if (!lookupDone) {
            synchronized (ParallelPatterns.class) {
                if (!lookupDone) {
                    // Any failure, including linkage errors, counts as absent, and the lookup is
                    // never retried.
                    try {
                        parallelClass = Class.forName(CLASS_NAME);
                    } catch (Throwable t) {
                        parallelClass = null;
                    }
                    lookupDone = true;
                }
            }
        }
        return parallelClass;
    }

    /** 是否成功加载到 {@code IParallelPatternDetails}（使封装成为可能）。 */
    public static boolean isAvailable() {
        return loadParallelClass() != null;
    }

    /**
     * 把 {@link IPatternDetails} 包装成 {@code IParallelPatternDetails} 的代理。
     *
     * 若没有 {@code IParallelPatternDetails} 或构造失败，返回 {@code pd} 本身（不封装）。
     */
    public static IPatternDetails wrap(IPatternDetails pd) {
        if (pd == null) {
            return null;
        }
        Class<?> ppd = loadParallelClass();
        if (ppd == null) {
            return pd;
        }
        try {
            // If the loaded interface is not an IPatternDetails subtype the cast throws and the
            // catch returns pd without a wrapper.
            return (IPatternDetails) Proxy.newProxyInstance(
                    ParallelPatterns.class.getClassLoader(),
                    new Class<?>[] { ppd },
                    new ParallelInvocationHandler(pd));
        } catch (Throwable t) {
            return pd;
        }
    }

    /**
     * 若 {@code pattern} 是 {@link #wrap} 生成的代理，则返回其底层样板；
     * 若是其它 {@link IPatternDetails} 则返回它本身；否则返回 null。
     */
    public static IPatternDetails unwrap(Object pattern) {
        if (pattern == null)
            return null;
        if (!(pattern instanceof IPatternDetails pd))
            return null;
        // Only one level is removed; a proxy built with another handler type is returned as
        // itself.
        if (Proxy.isProxyClass(pd.getClass()) && Proxy.getInvocationHandler(pd) instanceof ParallelInvocationHandler h) {
            return h.target;
        }
        return pd;
    }

    /** {@code pattern} 是否为 {@link #wrap} 生成的代理。 */
    public static boolean isWrapped(Object pattern) {
        return pattern instanceof IPatternDetails pd
                && Proxy.isProxyClass(pd.getClass())
                && Proxy.getInvocationHandler(pd) instanceof ParallelInvocationHandler;
    }

    static final class ParallelInvocationHandler implements InvocationHandler {

        final IPatternDetails target;
        /**
         * Kept at 1 or more, since both the setter and copy clamp their argument. Example:
         * parallel(0) stores 1.
         */
        private long parallel = 1;

        /** 按输入槽的 KeyCounter，延迟分配，由 {@code gtolib$getInputHolder()} 返回。 */
        private KeyCounter[] inputHolders;

        // getInputs()/getOutputs() 的按并行因子缓存，仅当并行因子变化时才重算。

        private long cachedInputParallel = Long.MIN_VALUE;
        private IPatternDetails.IInput[] cachedInputs;
        /**
         * The MIN_VALUE starting values can never equal a factor of at least 1, so the first
         * scaled call always builds its cache.
         */
        private long cachedOutputParallel = Long.MIN_VALUE;
        private List<GenericStack> cachedOutputs;

        ParallelInvocationHandler(IPatternDetails target) {
            this.target = target;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Dispatch is by method name only, so any overload sharing one of these names is
            // intercepted too.
            switch (method.getName()) {
                case "getParallel":
                    return Long.valueOf(parallel);
                case "parallel": // void setter：更新并行因子并返回 null（void）
                    // Changes only this proxy's factor; copies made through copy have their own
                    // handler.
                    parallel = Math.max(1, ((Number) args[0]).longValue());
                    return null;
                case "getCopy":
                    // The fresh wrapper starts at factor 1; the current factor is not carried
                    // over.
                    return wrap(target);
                case "copy": // 返回已设定并行因子的另一个代理
                    return makeParallelCopy(Math.max(1, ((Number) args[0]).longValue()));
                // 按输入槽的 KeyCounter 保持器
                case "gtolib$getInputHolder":
                    return inputHolder();

                case "getRecipe": // 我们不是 Recipe<?>
                    return null;
                case "getInputs":
                    return scaledInputs();
                case "getOutputs":
                    return scaledOutputs();
                // 放大后的第一个输出
                case "getPrimaryOutput":
                    List<GenericStack> outs = scaledOutputs();
                    return outs.isEmpty() ? null : outs.get(0);
                // 与底层样板比较；参数若为代理则先解包
                case "equals":
                    if (args == null || args.length == 0)
                        return proxy == null;
                    Object other0 = args[0];
                    if (other0 == proxy)
                        return true;
                    // Comparing against the unwrapped target makes a proxy equal to another proxy
                    // of an equal pattern, which agrees with hashCode below returning the target's
                    // hash.
                    Object otherPd = unwrap(other0);
                    return target.equals(otherPd != null ? otherPd : other0);
                case "hashCode":
                    return target.hashCode();
                case "toString":
                    // Example: a target printing as P with factor 4 gives P(x4).
                    return target + "(x" + parallel + ")";
                default:
                    try {
                        // Every other method reaches the target reflectively; the target's own
                        // exception is rethrown in place of the reflection wrapper.
                        return method.invoke(target, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause() != null ? e.getCause() : e;
                    }
            }
        }

        /**
         * Builds a fresh handler with empty caches and sets its factor by calling parallel through
         * the new proxy, which re-enters invoke and clamps it; if anything fails the bare target
         * is returned.
         */
        private IPatternDetails makeParallelCopy(long p) {
            try {
                Object copy = Proxy.newProxyInstance(
                        ParallelPatterns.class.getClassLoader(),
                        new Class<?>[] { loadParallelClass() },
                        new ParallelInvocationHandler(target));
                loadParallelClass().getMethod("parallel", long.class).invoke(copy, p);
                return (IPatternDetails) copy;
            } catch (Throwable t) {
                return target;
            }
        }

        /**
         * 延迟分配的按输入槽保持器：第 i 个元素对应 {@code getInputs()[i]}。
         */
        private KeyCounter[] inputHolder() {
            if (inputHolders == null) {
                // Sized from the target's input count on first use and not resized afterwards.
                int n = target.getInputs().length;
                inputHolders = new KeyCounter[n];
                for (int i = 0; i < n; i++) {
                    inputHolders[i] = new KeyCounter();
                }
            }
            return inputHolders;
        }

        private IPatternDetails.IInput[] scaledInputs() {
            // Factor 1 returns the target's own array without wrapping or caching.
            if (parallel <= 1L) {
                return target.getInputs();
            }
            if (cachedInputs != null && cachedInputParallel == parallel) {
                return cachedInputs;
            }
            IPatternDetails.IInput[] ins = target.getInputs();
            IPatternDetails.IInput[] scaled = new IPatternDetails.IInput[ins.length];
            // Example: a slot with multiplier 2 at factor 3 reports 6 through ScaledInput; null
            // slots stay null.
            for (int i = 0; i < ins.length; i++) {
                scaled[i] = ins[i] == null ? null : new ScaledInput(ins[i], parallel);
            }
            cachedInputParallel = parallel;
            cachedInputs = scaled;
            return scaled;
        }

        /**
         * 并行因子大于 1 时返回数量乘以并行因子的输出副本（不可变，带缓存）。
         */
        private List<GenericStack> scaledOutputs() {
            if (parallel <= 1L) {
                return target.getOutputs();
            }
            if (cachedOutputs != null && cachedOutputParallel == parallel) {
                return cachedOutputs;
            }
            List<GenericStack> outs = target.getOutputs();
            List<GenericStack> scaled = new ArrayList<>(outs.size());
            for (GenericStack g : outs) {
                // Example: 1000 mB at factor 4 becomes 4000; amounts saturate rather than wrap on
                // overflow.
                scaled.add(g == null || g.what() == null ? null : new GenericStack(g.what(), multiplyClamped(g.amount(), parallel)));
            }
            cachedOutputParallel = parallel;
            // Stored as an unmodifiable copy, so callers cannot alter the cached list.
            cachedOutputs = List.copyOf(scaled);
            return cachedOutputs;
        }
    }

    /**
     * 并行输入：委托底层 {@link IPatternDetails.IInput}，但 {@link #getMultiplier()}
     * 乘以并行因子（溢出时饱和）。
     */
    static final class ScaledInput implements IPatternDetails.IInput {

        private final IPatternDetails.IInput delegate;
        private final long multiplier;

        ScaledInput(IPatternDetails.IInput delegate, long multiplier) {
            this.delegate = delegate;
            this.multiplier = multiplier;
        }

        @Override
        public GenericStack[] getPossibleInputs() {
            return delegate.getPossibleInputs();
        }

        @Override
        public long getMultiplier() {
            // Read from the delegate on each call and scaled with saturation.
            return multiplyClamped(delegate.getMultiplier(), multiplier);
        }

        @Override
        public boolean isValid(AEKey input, Level level) {
            return delegate.isValid(input, level);
        }

        @Override
        public AEKey getRemainingKey(AEKey template) {
            return delegate.getRemainingKey(template);
        }
    }

    /**
     * {@code a * b}：正向溢出时饱和到 {@link Long#MAX_VALUE}，负向溢出时饱和到
     * {@link Long#MIN_VALUE}；任一为 0 时返回 0。
     */
    static long multiplyClamped(long a, long b) {
        // The zero check comes first, so the overflow branch only ever sees non-zero operands.
        if (a == 0L || b == 0L) {
            return 0L;
        }
        try {
            return Math.multiplyExact(a, b);
        } catch (ArithmeticException e) {
            // (a > 0) == (b > 0) ⇒ positive overflow ⇒ MAX_VALUE; otherwise MIN_VALUE.
            boolean positive = (a > 0L) == (b > 0L);
            // Example: MAX_VALUE × 2 gives MAX_VALUE; MAX_VALUE × -2 gives MIN_VALUE.
            return positive ? Long.MAX_VALUE : Long.MIN_VALUE;
        }
    }
}
