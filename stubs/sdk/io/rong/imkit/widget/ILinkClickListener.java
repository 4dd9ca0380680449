// Stand-in for the Rong Cloud IM SDK, in-process.
package io.rong.imkit.widget;

/**
 * Told about a tapped link; true means it was handled.
 */
public interface ILinkClickListener {
    boolean onLinkClick(String link);
}
