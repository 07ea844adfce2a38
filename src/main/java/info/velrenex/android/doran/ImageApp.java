package info.velrenex.android.doran;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import info.velrenex.android.card.freecell.R;

/**
 * The app's images, loaded once and scaled by one factor taken from the screen width.
 */
public class ImageApp
{
    /**
     * The art is made for a screen this wide, where 8 cards of 80 px leave 80 px for the gaps.
     */
    private static final float BASE_WIDTH = 720f;

    /**
     * Height in dp kept free at the bottom of the screen for an ad banner.
     */
    private static final float AD_HEIGHT = 50f;

    private int _screenWidth = 0;
    private int _screenHeightAdSize = 0;

    private Bitmap _cardFront = null;
    private Bitmap _info = null;
    private Bitmap[] _cardPut = new Bitmap[2];
    private Bitmap[][] _card = new Bitmap[4][13];

    //====================================================================================================
    // コンストラクタ
    //----------------------------------------------------------------------------------------------------
    public ImageApp(Resources res, int screenWidth, int screenHeight)
    {
        _screenWidth = screenWidth;
        _screenHeightAdSize = screenHeight - (int)(AD_HEIGHT * res.getDisplayMetrics().density);

        float scale = screenWidth / BASE_WIDTH;

        _cardFront = load(res, R.drawable.card_back, scale);
        _info = load(res, R.drawable.info, scale);
        _cardPut[0] = load(res, R.drawable.put_foundation, scale);
        _cardPut[1] = load(res, R.drawable.put_keep, scale);

        // One sheet holds the faces: 13 ranks across, 4 suits down.
        Bitmap sheet = BitmapFactory.decodeResource(res, R.drawable.cards);
        int width = sheet.getWidth() / 13;
        int height = sheet.getHeight() / 4;
        for(int i = 0; i < _card.length; i++)
        {
            for(int j = 0; j < _card[i].length; j++)
            {
                _card[i][j] = scale(Bitmap.createBitmap(sheet, j * width, i * height, width, height), scale);
            }
        }
    }

    private Bitmap load(Resources res, int id, float scale)
    {
        return scale(BitmapFactory.decodeResource(res, id), scale);
    }

    private Bitmap scale(Bitmap bmp, float scale)
    {
        return Bitmap.createScaledBitmap(bmp,
                                        Math.round(bmp.getWidth() * scale),
                                        Math.round(bmp.getHeight() * scale),
                                        true);
    }

    //====================================================================================================
    // 画像を得る
    //----------------------------------------------------------------------------------------------------
    /**
     * The deck, also drawn for a card face down. Its size is the card size.
     */
    public Bitmap getImg_Card_Front()
    {
        return _cardFront;
    }

    public Bitmap getImg_Info()
    {
        return _info;
    }

    /**
     * @param index 0: foundation frame, 1: free-cell frame
     */
    public Bitmap getImg_Card_Put(int index)
    {
        return _cardPut[index];
    }

    /**
     * @param type suit 1..4
     * @param num rank 0..12
     */
    public Bitmap getImg_Card(int type, int num)
    {
        return _card[type - 1][num];
    }

    //====================================================================================================
    // 画面の大きさ
    //----------------------------------------------------------------------------------------------------
    public int getScreenWidth()
    {
        return _screenWidth;
    }

    /**
     * @return the screen height less the band kept for the ad banner
     */
    public int getScreenHeightAdSize()
    {
        return _screenHeightAdSize;
    }
}
