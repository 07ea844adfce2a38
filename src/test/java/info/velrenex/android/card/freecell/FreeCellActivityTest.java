/*
 * Launches FreeCellActivity under Robolectric and plays it only through MotionEvents dispatched to
 * its view, so every touch passes through FreeCellView.onTouchEvent. The main looper's clock is
 * advanced by hand to run the posted frames, and the game is read by reflection with the static
 * helpers of Game_FreeCellTest. Screens are drawn into bitmaps, and single pixels or the cropped
 * info bar are compared.
 */
package info.velrenex.android.card.freecell;

import static info.velrenex.android.card.freecell.Game_FreeCellTest.field;
import static info.velrenex.android.card.freecell.Game_FreeCellTest.last;
import static info.velrenex.android.card.freecell.Game_FreeCellTest.lay;
import static info.velrenex.android.card.freecell.Game_FreeCellTest.suit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import info.velrenex.android.doran.ImageApp;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does, under Robolectric, and plays it through touches on its view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreeCellActivityTest
{
    private View _view;
    private Game _game;

    @Before
    public void setUp() throws Exception
    {
        // setup() takes the activity through create, start and resume until it is visible, so the
        // view is attached.
        FreeCellActivity activity = Robolectric.buildActivity(FreeCellActivity.class).setup().get();
        _view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Lets pending main-looper work run before _game is read, since the field stays null until
        // the view has a size.
        frames(100);
        _game = field(_view, "_game");
    }

    private void frames(long millis)
    {
        // Runs every task due in that time: with 33 ms frames, 100 ms runs about three.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void touch(int action, float x, float y)
    {
        long now = SystemClock.uptimeMillis();
        _view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Drags card a little inside the slot at to, by touches on the view. */
    private void drag(Card card, PointF to)
    {
        RectF rc = card.getRectF();
        // The card moves with the finger, so a finger taken from the card's centre to to + 1 +
        // half the card size leaves its top-left corner 1 px inside the slot.
        float x = to.x + 1 + rc.width() / 2;
        float y = to.y + 1 + rc.height() / 2;
        touch(MotionEvent.ACTION_DOWN, rc.centerX(), rc.centerY());
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // Gives the card about nine frames to finish landing before the next drag starts.
        frames(300);
    }

    private Bitmap screen()
    {
        Bitmap screen = Bitmap.createBitmap(_view.getWidth(), _view.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the view directly runs onDraw at once, without waiting for an invalidate.
        _view.draw(new Canvas(screen));
        return screen;
    }

    private Bitmap bar(Bitmap screen) throws Exception
    {
        ImageApp image = field(_view, "_image");
        // Crops a band as tall as the info image, which holds the step text and the clear text.
        return Bitmap.createBitmap(screen, 0, 0, screen.getWidth(), image.getImg_Info().getHeight());
    }

    @Test
    public void startShowsTheBoardAndDealsThroughTheFrameLoop() throws Exception
    {
        // The view takes the whole root height; the band for the ad lies inside it and is checked
        // at the end.
        assertEquals(_view.getRootView().getHeight(), _view.getHeight());
        assertFalse(_game.isPlay());
        // Twelve seconds of frames let the deal finish without a tap.
        frames(12000);
        assertTrue(_game.isPlay());

        Bitmap screen = screen();
        // FileOutputStream throws if the target directory does not exist.
        try(FileOutputStream out = new FileOutputStream("target/screen.png"))
        {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageApp image = field(_view, "_image");
        assertEquals(image.getImg_Info().getPixel(1, 1), screen.getPixel(1, 1));
        PointF[] keep = field(_game, "_pointKeep");
        PointF[] put = field(_game, "_pointPut");
        // The free cells lie to the left of the foundations, on the same row.
        assertTrue(keep[3].x < put[0].x && keep[0].y == put[0].y);
        assertEquals(image.getImg_Card_Put(1).getPixel(5, 5), screen.getPixel((int) keep[0].x + 5, (int) keep[0].y + 5));
        assertEquals(image.getImg_Card_Put(0).getPixel(5, 5), screen.getPixel((int) put[3].x + 5, (int) put[3].y + 5));
        // The pixel just below getScreenHeightAdSize must match the bottom-left pixel.
        assertEquals(screen.getPixel(1, screen.getHeight() - 1), screen.getPixel(screen.getWidth() / 2, image.getScreenHeightAdSize() + 1));
    }

    @Test
    public void tapSkipsTheDealDropsCountAndAClearDealsAgainOnTheNextTap() throws Exception
    {
        // A tap during the deal is expected to end it at once.
        touch(MotionEvent.ACTION_DOWN, 1, 1);
        touch(MotionEvent.ACTION_UP, 1, 1);
        assertTrue(_game.isPlay());
        frames(100);
        Bitmap bar = bar(screen());

        Card[][] array = field(_game, "_array");
        PointF[] keep = field(_game, "_pointKeep");
        drag(last(array[0]), keep[0]);
        assertEquals(1, _game.getStep());
        Bitmap step = bar(screen());
        assertFalse(bar.sameAs(step));

        PointF[] put = field(_game, "_pointPut");
        // lay also empties the free cells, so the card dropped at 639 returns to its suit's
        // column. Each column now ends in rank 0, and i / 13 pairs column and foundation: for
        // example, i = 13 takes column 1 to foundation 1.
        lay(_game, suit(_game, 1), suit(_game, 2), suit(_game, 3), suit(_game, 4));
        for(int i = 0; i < 52; i++)
        {
            drag(last(array[i / 13]), put[i / 13]);
        }
        assertTrue(_game.isClear());
        Bitmap clear = bar(screen());
        assertFalse(step.sameAs(clear));

        // This lift reaches the isClear branch of onTouchEvent, which starts a new deal.
        touch(MotionEvent.ACTION_DOWN, 1, 1);
        touch(MotionEvent.ACTION_UP, 1, 1);
        assertFalse(_game.isClear());
        assertEquals(0, _game.getStep());
        frames(12000);
        assertTrue(_game.isPlay());
        assertFalse(last(array[7]) == null);
    }
}
