/*
 * Five labels under which a reaction can be classified.
 */
package app.flux;

public enum ReactionKind {

    PRODUCTIVE,

    ZERO_NET,

    PURE_CONSUMPTION,

    SELF_DESTRUCTIVE,

    LOSSY
}
