package info.velrenex.android.card.freecell;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import info.velrenex.android.doran.ImageApp;

public class Card
{
    private ImageApp _image = null;
    private int _type = 0;
    private int _num = 0;

    private PointF _point = new PointF();
    private PointF _after = new PointF();
    private PointF _mark = new PointF();
    private int _count = 0;

    private boolean _front = false;
    private boolean _display = false;
    private boolean _selectable = false;

    //====================================================================================================
    // コンストラクタ
    //----------------------------------------------------------------------------------------------------
    /**
     * @param type suit 1..4
     * @param num rank 0..12
     */
    public Card(ImageApp image, int type, int num)
    {
        _image = image;
        _type = type;
        _num = num;
    }

    public int getType()
    {
        return _type;
    }

    public int getNumber()
    {
        return _num;
    }

    //====================================================================================================
    // 位置
    //----------------------------------------------------------------------------------------------------
    /**
     * Places the card at once. The point is copied, as one PointF is handed to many cards.
     */
    public void setPoint(PointF point)
    {
        setPoint(point.x, point.y);
    }

    public void setPoint(float x, float y)
    {
        _point.set(x, y);
    }

    /**
     * Sets where the card goes: it gets there in count calls of move().
     */
    public void setAfterPoint(PointF to, int count)
    {
        _after.set(to);
        _count = count;
    }

    /**
     * Takes one step towards the after-point.
     * @return true once the card stands there
     */
    public boolean move()
    {
        if(_count <= 1 || _point.equals(_after.x, _after.y))
        {
            moveEnd();
            return true;
        }

        _point.offset((_after.x - _point.x) / _count, (_after.y - _point.y) / _count);
        _count--;
        return false;
    }

    public void moveEnd()
    {
        _point.set(_after);
        _count = 0;
    }

    /**
     * Remembers where the card stands now, for setMove to send it back.
     */
    public void markPoint()
    {
        _mark.set(_point);
    }

    public void setMove(int count)
    {
        setAfterPoint(_mark, count);
    }

    public RectF getRectF()
    {
        Bitmap bmp = getBitmap();
        return new RectF(_point.x, _point.y, _point.x + bmp.getWidth(), _point.y + bmp.getHeight());
    }

    //====================================================================================================
    // 状態
    //----------------------------------------------------------------------------------------------------
    public void setFront(boolean front)
    {
        _front = front;
    }

    public void setDisplay(boolean display)
    {
        _display = display;
    }

    public void setSelectable(boolean selectable)
    {
        _selectable = selectable;
    }

    //====================================================================================================
    // 描画処理
    //----------------------------------------------------------------------------------------------------
    public void draw(Canvas canvas)
    {
        if(_display)
        {
            canvas.drawBitmap(getBitmap(), _point.x, _point.y, null);
        }
    }

    private Bitmap getBitmap()
    {
        if(_front)
        {
            return _image.getImg_Card(_type, _num);
        }
        // Face down shows the deck.
        return _image.getImg_Card_Front();
    }
}
