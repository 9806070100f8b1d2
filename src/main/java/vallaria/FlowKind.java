/*
 * Names five kinds of flow, with ordinals in declaration order.
 */
package vallaria;

public enum FlowKind {

    PRODUCTIVE,

    ZERO_NET,

    PURE_CONSUMPTION,

    SELF_DESTRUCTIVE,

    LOSSY
}
