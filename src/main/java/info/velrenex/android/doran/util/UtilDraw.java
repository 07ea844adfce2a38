package info.velrenex.android.doran.util;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Hit tests. Edges count as inside.
 */
public class UtilDraw
{
    public static boolean inRect(RectF rect, PointF point)
    {
        return inRect(rect.left, rect.top, rect.right, rect.bottom, point.x, point.y);
    }

    public static boolean inRect(float left, float top, float right, float bottom, float x, float y)
    {
        return left <= x && x <= right && top <= y && y <= bottom;
    }

    /**
     * @return whether the two rectangles overlap
     */
    public static boolean inRect(RectF rect, RectF rect2)
    {
        return rect.left <= rect2.right && rect2.left <= rect.right
            && rect.top <= rect2.bottom && rect2.top <= rect.bottom;
    }

    /**
     * @return whether the rectangle at x, y of that size overlaps rect
     */
    public static boolean inRect(RectF rect, float x, float y, float width, float height)
    {
        return inRect(rect, new RectF(x, y, x + width, y + height));
    }
}
