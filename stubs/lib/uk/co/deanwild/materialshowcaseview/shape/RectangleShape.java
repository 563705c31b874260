// A small replacement for MaterialShowcaseView's RectangleShape (uk.co.deanwild.materialshowcaseview), only the members
// this app uses: a rectangular hole of the given size (a size of 0 or less, such as a layout parameter MATCH_PARENT or
// WRAP_CONTENT, takes the target view's own size).
package uk.co.deanwild.materialshowcaseview.shape;

import android.graphics.Rect;
import android.view.View;

public class RectangleShape implements Shape {

    private final int requestedWidth;
    private final int requestedHeight;
    private int width;
    private int height;

    public RectangleShape(int width, int height) {
        this.requestedWidth = width;
        this.requestedHeight = height;
        this.width = Math.max(0, width);
        this.height = Math.max(0, height);
    }

    @Override
    public void updateTarget(View target) {
        width = requestedWidth > 0 ? requestedWidth : target.getWidth();
        height = requestedHeight > 0 ? requestedHeight : target.getHeight();
    }

    @Override
    public Rect getBounds(int x, int y) {
        return new Rect(x - width / 2, y - height / 2, x + width - width / 2, y + height - height / 2);
    }
}
