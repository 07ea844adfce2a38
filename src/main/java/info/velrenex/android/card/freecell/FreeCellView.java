/*
 * Builds the image set and a Game_FreeCell the first time the view gets a nonzero size, deals,
 * then drives the game with a self-posting Runnable. Each run calls execLoopEvent, invalidates the
 * view and posts itself again after FRAME milliseconds, until the view is detached. Touch down,
 * move and up go to touch, move and release, except that a lift on a cleared board deals anew.
 * Each draw paints the background, then the info bar with the step count, then the game.
 */
package info.velrenex.android.card.freecell;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import info.velrenex.android.doran.ImageApp;

/**
 * Creates the game once its size is known, runs its frame loop, hands it the touches and draws it
 * under the info bar.
 */
public class FreeCellView extends View implements Runnable
{
    /**
     * About 30 frames a second.
     */
    private static final long FRAME = 33;

    /**
     * Both are null until onSizeChanged sets them together; the touch and draw paths check _game
     * first.
     */
    private ImageApp _image = null;
    private Game _game = null;
    private Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    //====================================================================================================
    // コンストラクタ
    //----------------------------------------------------------------------------------------------------
    public FreeCellView(Context context)
    {
        super(context);
        _paint.setColor(Color.WHITE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Later size changes keep the first game and its images. A zero size is skipped, because
        // ImageApp scales by width / 720 and would be asked for zero-size bitmaps.
        if(_game == null && w > 0 && h > 0)
        {
            _image = new ImageApp(getResources(), w, h);
            _game = new Game_FreeCell(_image);
            _game.start();
            // This single post starts the frame chain, and since it comes after _game is set, run
            // never sees a null game.
            post(this);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Drops the pending frame so that the chain ends with the view.
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }

    //====================================================================================================
    // ループ
    //----------------------------------------------------------------------------------------------------
    @Override
    public void run()
    {
        _game.execLoopEvent();
        invalidate();
        postDelayed(this, FRAME);
    }

    //====================================================================================================
    // タッチ
    //----------------------------------------------------------------------------------------------------
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Returning false refuses the gesture, so Android sends no more of its events here.
        if(_game == null)
        {
            return false;
        }

        PointF point = new PointF(event.getX(), event.getY());
        switch(event.getActionMasked())
        {
        case MotionEvent.ACTION_DOWN:
            _game.touch(point);
            break;
        case MotionEvent.ACTION_MOVE:
            _game.move(point);
            break;
        case MotionEvent.ACTION_UP:
            // On a cleared board any lift deals again instead of dropping a card.
            if(_game.isClear())
            {   // 次のゲーム
                _game.start();
            }
            else
            {
                _game.release(point);
            }
            break;
        default:
            break;
        }
        return true;
    }

    //====================================================================================================
    // 描画処理
    //----------------------------------------------------------------------------------------------------
    @Override
    protected void onDraw(Canvas canvas)
    {
        if(_game == null)
        {
            return;
        }

        canvas.drawColor(Color.rgb(32, 32, 32));

        Bitmap info = _image.getImg_Info();
        canvas.drawBitmap(info, 0, 0, null);

        String text = getContext().getString(R.string.step, _game.getStep());
        if(_game.isClear())
        {
            text += "  " + getContext().getString(R.string.clear);
        }
        // Size and margins follow the bar height: a 60 px bar gives 30 px text at x 15 on a
        // baseline at 40.8.
        _paint.setTextSize(info.getHeight() / 2f);
        canvas.drawText(text, info.getHeight() / 4f, info.getHeight() * 0.68f, _paint);

        _game.draw(canvas);
    }
}
