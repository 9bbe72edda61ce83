/*
 * Single-method contract: implementers return their hint text each time it is asked for.
 */
package app.ui.animation;

/**
 * A parent view that supplies the hint of the editors inside it.
 */
public interface HintProvider {
    CharSequence getHint();
}
