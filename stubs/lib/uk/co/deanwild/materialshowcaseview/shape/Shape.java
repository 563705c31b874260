// A small replacement for MaterialShowcaseView's Shape (uk.co.deanwild.materialshowcaseview), only the members this app
// and the stand-in showcase use: the hole cut into the showcase mask around its target.
package uk.co.deanwild.materialshowcaseview.shape;

import android.graphics.Rect;
import android.view.View;

/**
 * The library's Shape takes a Target and draws the hole itself; this one takes a View and only
 * returns the hole's bounds.
 */
public interface Shape {

    /**
     * Sizes the shape for this target view.
     */
    void updateTarget(View target);

    /**
     * The hole, centred on (x, y), in the showcase view's coordinates.
     */
    Rect getBounds(int x, int y);
}
