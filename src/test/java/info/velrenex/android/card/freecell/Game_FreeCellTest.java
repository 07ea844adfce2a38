/*
 * Tests Game_FreeCell directly on a 320 x 470 ImageApp, calling touch, move, release and
 * execLoopEvent by hand instead of through a view. The static helpers field, last, suit and lay
 * read and rewrite the game's private arrays and are also used by FreeCellActivityTest. Most tests
 * first release at 0,0 to skip the deal, then use lay to set up a chosen layout before dragging
 * cards and checking slots, steps and positions.
 */
package info.velrenex.android.card.freecell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import info.velrenex.android.doran.ImageApp;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Game_FreeCellTest
{
    /**
     * These hold the game's own arrays, not copies, so they show the game's later changes.
     */
    private ImageApp _image;
    private Game_FreeCell _game;
    private Card[][] _array;
    private Card[] _keep;
    private PointF[] _pointKeep;
    private PointF[] _pointPut;

    @Before
    public void setUp() throws Exception
    {
        // A width of 320 gives the images a scale of 320 / 720, about 0.44.
        _image = new ImageApp(RuntimeEnvironment.getApplication().getResources(), 320, 470);
        _game = new Game_FreeCell(_image);
        _game.start();
        _array = field(_game, "_array");
        _keep = field(_game, "_keep");
        _pointKeep = field(_game, "_pointKeep");
        _pointPut = field(_game, "_pointPut");
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception
    {
        // getDeclaredField searches only the owner's own class, so the field must be declared
        // there and not in a superclass.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    static Card last(Card[] column)
    {
        // Columns are arrays padded with nulls, so this returns the last non-null entry, or null
        // for an empty column.
        Card ret = null;
        for(Card card : column)
        {
            ret = card != null ? card : ret;
        }
        return ret;
    }

    /** Drags card so that its top-left lands at x, y, then runs the loop until it has landed. */
    private void drag(Card card, float x, float y)
    {
        RectF rc = card.getRectF();
        _game.touch(new PointF(rc.centerX(), rc.centerY()));
        // Keeps the grab offset: a grab at the centre of a 36 x 50 card, moved to x + 18, y + 25,
        // brings its top-left to x, y.
        PointF to = new PointF(x + rc.width() / 2, y + rc.height() / 2);
        _game.move(to);
        _game.release(to);
        // Loops until the drop has landed or been sent back; if neither state is ever reached, the
        // loop never ends.
        while(!_game.isPlay() && !_game.isClear())
        {
            _game.execLoopEvent();
        }
    }

    /** Drags card a little inside the slot at to. */
    private void drag(Card card, PointF to)
    {
        // The 1 px inset puts the drop point inside the slot rather than on its corner.
        drag(card, to.x + 1, to.y + 1);
    }

    /** The 13 cards of one suit, the highest rank first. */
    static Card[] suit(Game game, int type) throws Exception
    {
        Card[] ret = new Card[13];
        for(Card card : (Card[]) field(game, "_card"))
        {
            if(card.getType() == type)
            {
                // Index 12 - rank puts rank 12 first and rank 0 last, so a column laid from this
                // array ends in rank 0.
                ret[12 - card.getNumber()] = card;
            }
        }
        return ret;
    }

    /**
     * Empties the columns and free cells, then lays the cards out in the columns as dealt, each
     * from the top down.
     */
    static void lay(Game game, Card[]... columns) throws Exception
    {
        Card[][] array = field(game, "_array");
        PointF[] points = field(game, "_pointArray");
        // The free cells are emptied but the foundations are left untouched.
        Arrays.fill((Card[]) field(game, "_keep"), null);
        for(int i = 0; i < array.length; i++)
        {
            Arrays.fill(array[i], null);
            // Columns past the given ones are left empty, because the i bound stops the inner
            // loop.
            for(int j = 0; i < columns.length && j < columns[i].length; j++)
            {
                array[i][j] = columns[i][j];
                // Row j sits j card heights / 3.5 below the column point, the same spacing that
                // the deal test expects.
                array[i][j].setPoint(points[i].x, points[i].y + j * array[i][j].getRectF().height() / 3.5f);
            }
        }
    }

    private int pixel(Bitmap bmp, RectF rc)
    {
        // The centre pixel keeps the check away from the edges of the image.
        return bmp.getPixel((int) rc.centerX(), (int) rc.centerY());
    }

    @Test
    public void dealsAllCardsOneByOneIntoTheColumns() throws Exception
    {
        Card[] cards = field(_game, "_card");
        PointF start = field(_game, "_start");
        Set<Integer> faces = new HashSet<>();
        for(Card card : cards)
        {
            assertTrue(card.getType() >= 1 && card.getType() <= 4);
            assertTrue(card.getNumber() >= 0 && card.getNumber() <= 12);
            // For types 1..4 and ranks 0..12, type * 13 + rank is unique, for example 1,12 gives
            // 25 and 2,0 gives 26, so 52 keys means a full deck with no duplicates.
            faces.add(card.getType() * 13 + card.getNumber());
        }
        assertEquals(52, faces.size());

        // After one event only the last card has left the start point, so the deal is expected to
        // take cards one at a time from the end of _card.
        _game.execLoopEvent();
        assertNotEquals(start.x, cards[51].getRectF().left, 0f);
        assertEquals(start.x, cards[50].getRectF().left, 0f);

        while(!_game.isPlay())
        {
            _game.execLoopEvent();
        }
        PointF[] points = field(_game, "_pointArray");
        float step = cards[0].getRectF().height() / 3.5f;
        for(int i = 0; i < 8; i++)
        {
            int count = 0;
            for(Card card : _array[i])
            {
                if(card != null)
                {
                    assertEquals(points[i].x, card.getRectF().left, 0.01f);
                    assertEquals(points[i].y + count * step, card.getRectF().top, 0.01f);
                    count++;
                }
            }
            // 52 cards fill four columns of 7 and four of 6.
            assertEquals(i < 4 ? 7 : 6, count);
        }
    }

    @Test
    public void touchPicksOnlyTheLastCardOfAColumnOrAFreeCell() throws Exception
    {
        _game.release(new PointF(0, 0));
        Card card = last(_array[0]);
        RectF rc = card.getRectF();

        // The covered top card and an empty spot are both expected to pick nothing.
        _game.touch(new PointF(_array[0][0].getRectF().centerX(), _array[0][0].getRectF().top + 1));
        assertNull(field(_game, "_move"));
        _game.touch(new PointF(1, 1));
        assertNull(field(_game, "_move"));

        _game.touch(new PointF(rc.left + 5, rc.top + 7));
        // The finger moves by 30, 40 and the card moves by the same amount.
        _game.move(new PointF(rc.left + 35, rc.top + 47));
        assertSame(card, field(_game, "_move"));
        assertEquals(new RectF(rc.left + 30, rc.top + 40, rc.right + 30, rc.bottom + 40), card.getRectF());
        _game.release(new PointF(rc.left + 35, rc.top + 47));
        while(!_game.isPlay())
        {
            _game.execLoopEvent();
        }

        drag(last(_array[1]), _pointKeep[2]);
        _game.touch(new PointF(_pointKeep[2].x + 1, _pointKeep[2].y + 1));
        assertSame(_keep[2], field(_game, "_move"));

        // The foundation slot is expected to yield no card when touched, whether or not the drop
        // was taken.
        drag(last(_array[2]), _pointPut[0]);
        _game.touch(new PointF(_pointPut[0].x + 1, _pointPut[0].y + 1));
        assertNull(field(_game, "_move"));
    }

    @Test
    public void freeCellTakesAnyCardWhenEmptyAndARefusedCardGoesBack()
    {
        _game.release(new PointF(0, 0));
        Card first = last(_array[0]);
        Card second = last(_array[1]);
        RectF from = second.getRectF();

        drag(first, _pointKeep[0]);
        assertEquals(1, _game.getStep());
        assertSame(first, _keep[0]);
        assertEquals(_pointKeep[0].x, first.getRectF().left, 0f);
        assertEquals(_pointKeep[0].y, first.getRectF().top, 0f);

        // The refused drag costs no step and leaves the card exactly where it was.
        drag(second, _pointKeep[0]);
        assertEquals(1, _game.getStep());
        assertSame(first, _keep[0]);
        assertSame(second, last(_array[1]));
        assertEquals(from, second.getRectF());
    }

    @Test
    public void foundationTakesOneSuitFromRankZeroUpThenRefuses() throws Exception
    {
        _game.release(new PointF(0, 0));
        Card[][] put = field(_game, "_put");
        Card[] suit = suit(_game, 1);
        Card other = suit(_game, 3)[11];
        // suit[k] has rank 12 - k: column 0 gets ranks 12 to 3, columns 1 to 3 get ranks 2, 1 and
        // 0, and column 4 gets rank 1 of type 3. Trace: rank 1 is refused on an empty foundation,
        // rank 0 is taken (step 1), the other suit is refused, and rank 2 is refused because it
        // skips a rank.
        lay(_game, Arrays.copyOf(suit, 10), new Card[] {suit[10]}, new Card[] {suit[11]}, new Card[] {suit[12]}, new Card[] {other});

        drag(suit[11], _pointPut[0]);
        assertNull(put[0][0]);
        drag(suit[12], _pointPut[0]);
        drag(other, _pointPut[0]);
        drag(suit[10], _pointPut[0]);
        assertNull(put[0][1]);
        assertSame(other, last(_array[4]));
        assertEquals(1, _game.getStep());

        // The remaining twelve ranks go up in order, giving 1 + 12 = 13 steps.
        for(int i = 1; i < 13; i++)
        {
            drag(suit[12 - i], _pointPut[0]);
            assertSame(suit[12 - i], put[0][i]);
        }
        assertEquals(13, _game.getStep());

        // A full foundation refuses the card.
        drag(other, _pointPut[0]);
        assertEquals(13, _game.getStep());
        assertSame(other, last(_array[4]));
    }

    @Test
    public void columnTakesOneRankLowerInTheOtherColourOrAnyCardWhenEmpty() throws Exception
    {
        _game.release(new PointF(0, 0));
        // By rank 12 - k: higher is rank 5 of type 1, same is rank 4 of type 3, other is rank 3 of
        // type 2, and lower is rank 4 of type 4.
        Card higher = suit(_game, 1)[7];
        Card same = suit(_game, 3)[8];
        Card other = suit(_game, 2)[9];
        Card lower = suit(_game, 4)[8];
        lay(_game, new Card[] {higher}, new Card[] {same}, new Card[] {other}, new Card[] {lower});

        PointF[] points = field(_game, "_pointArray");
        drag(higher, points[7]);
        assertSame(higher, _array[7][0]);
        RectF rc = higher.getRectF();
        drag(same, rc.left, rc.top + 10);
        drag(other, rc.left, rc.top + 10);
        // rc.bottom + 1 lies outside the card, so this drop misses it.
        drag(lower, rc.left, rc.bottom + 1);
        assertNull(_array[7][1]);
        assertEquals(1, _game.getStep());

        drag(lower, rc.left, rc.top + 10);
        assertSame(lower, _array[7][1]);
        assertEquals(rc.top + rc.height() / 3.5f, lower.getRectF().top, 0.01f);
        assertEquals(2, _game.getStep());
    }

    @Test
    public void drawShowsTheFramesTheCardsAndTheDraggedCardOnTop() throws Exception
    {
        Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        // Serves only as a card-sized probe rectangle to move to points; it is never added to the
        // game.
        Card back = new Card(_image, 1, 0);
        back.setPoint((PointF) field(_game, "_start"));
        // After init, with no cards dealt, the card-back image is still expected at _start.
        _game.init();
        _game.draw(new Canvas(screen));
        assertEquals(_image.getImg_Card_Front().getPixel(5, 5), pixel(screen, back.getRectF()));

        _game.start();
        _game.release(new PointF(0, 0));
        Card dragged = last(_array[0]);
        RectF under = last(_array[1]).getRectF();
        RectF rc = dragged.getRectF();
        _game.touch(new PointF(rc.centerX(), rc.centerY()));
        _game.move(new PointF(under.centerX(), under.centerY()));
        // Clearing to transparent keeps pixels from the first draw from passing the checks.
        screen.eraseColor(0);
        _game.draw(new Canvas(screen));

        Bitmap face = _image.getImg_Card(dragged.getType(), dragged.getNumber());
        // The dragged card is drawn over the card beneath it.
        assertEquals(face.getPixel(5, 5), pixel(screen, under));
        Card card = last(_array[5]);
        face = _image.getImg_Card(card.getType(), card.getNumber());
        assertEquals(face.getPixel(5, 5), pixel(screen, card.getRectF()));
        // The empty foundation and free-cell slots still show their frame images.
        back.setPoint(_pointPut[2]);
        assertEquals(_image.getImg_Card_Put(0).getPixel(5, 5), pixel(screen, back.getRectF()));
        back.setPoint(_pointKeep[1]);
        assertEquals(_image.getImg_Card_Put(1).getPixel(5, 5), pixel(screen, back.getRectF()));
    }

    @Test
    public void initEmptiesEverySlot() throws Exception
    {
        _game.release(new PointF(0, 0));
        Card[] suit = suit(_game, 2);
        // Column 0 gets rank 12 of type 2 and column 1 gets rank 0, which goes to foundation 0.
        lay(_game, new Card[] {suit[0]}, new Card[] {suit[12]});
        drag(suit[0], _pointKeep[0]);
        drag(suit[12], _pointPut[0]);
        assertSame(suit[12], ((Card[][]) field(_game, "_put"))[0][0]);

        _game.init();

        assertEquals(0, _game.getStep());
        assertFalse(_game.isPlay());
        assertNull(_keep[0]);
        assertNull(((Card[][]) field(_game, "_put"))[0][0]);
        for(Card[] column : _array)
        {
            assertNull(last(column));
        }
        // init also clears the deck array itself.
        assertNull(((Card[]) field(_game, "_card"))[0]);
    }
}
