package info.velrenex.android.card.freecell;

import android.graphics.Canvas;
import android.graphics.PointF;

/**
 * A card game as the host view drives it: touches in, one loop event and one draw a frame.
 */
public interface Game
{
    int getStep();

    /** Empties every slot, sets the steps to 0 and the state to NONE. */
    void init();

    /** Deals a new game. */
    void start();

    boolean isClear();

    boolean isPlay();

    void touch(PointF point);

    void move(PointF point);

    void release(PointF point);

    /** Called once a frame before draw. */
    void execLoopEvent();

    void draw(Canvas canvas);
}
