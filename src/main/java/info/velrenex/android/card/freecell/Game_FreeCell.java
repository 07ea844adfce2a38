/*
 * Runs a free-cell solitaire table: getPoint lays out four free-cell slots and four foundation
 * piles in one row above eight columns, Shuffle deals all 52 cards out from a deck point, and
 * touch, move and release drag one card at a time. A state field orders everything: start() sets
 * START while execLoopEvent animates the deal card by card, PLAY accepts drags, a drop sets MOVE
 * until the card's animation ends, and four full foundations set CLEAR. The arrays _keep, _put and
 * _array hold the same Card objects as _card. A moved card is removed from its old slot by
 * identity before it is stored in its new one. draw renders according to the same state.
 */
package info.velrenex.android.card.freecell;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import info.velrenex.android.doran.ImageApp;
import info.velrenex.android.doran.util.Util;
import info.velrenex.android.doran.util.UtilDraw;

import java.util.ArrayList;
import java.util.List;

public class Game_FreeCell implements Game 
{
    /**
     * Divisor for the vertical overlap of stacked cards: each card in a column sits _cardHeight /
     * GAP below the one above, e.g. 30 px for a 105 px card.
     */
    private final float GAP = 3.5f;
    
    /**
     * start() moves NONE to START, the end of the deal gives PLAY, each drop gives MOVE until the
     * card's animation ends, and full foundations give CLEAR.
     */
    private final int NONE = 0x00;
    private final int START = 0x01;
    private final int PLAY = 0x02;
    private final int MOVE = 0x03;
    private final int CLEAR = 0x04;
    private int _state = NONE;
    
    private ImageApp _image = null;
    private float _cardWidth = 0.0f;
    private float _cardHeight = 0.0f;

    /**
     * Filled by Shuffle; index 51 is dealt first, and startMove and drawCard walk the array by
     * that same index order.
     */
    private Card[] _card = new Card[52];      // すべてのカード
    /**
     * A card's index is its height in the pile, so a non-null entry at index 12 means the pile is
     * complete.
     */
    private Card[][] _put = new Card[4][13];    // 並べるカード置き場4×13カード
    /**
     * The deal uses at most 7 rows, and a drop adds one card just below the last non-null entry,
     * so non-null entries stay packed from index 0.
     */
    private Card[][] _array = new Card[8][19];  // カードを持つコラム8×19カード
    private Card[] _keep = new Card[4];         // カードを一時的に待避するカード置き場4カード
    /**
     * The card being dragged, or after a drop the card animating to its target or back; null when
     * nothing is held.
     */
    private Card _move = null;
    
    /**
     * Index into _card of the card currently animating in the deal, or -1; drawCard draws that
     * card on top.
     */
    private int _startIndex = -1;
    /**
     * Deck position where every card starts before the deal and where the deck image is drawn in
     * NONE and START.
     */
    private PointF _start = null;
    private PointF[] _pointPut = new PointF[_put.length];
    private PointF[] _pointArray = new PointF[_array.length];
    private PointF[] _pointKeep = new PointF[_keep.length];
    private RectF _rectPut = null;
    private RectF _rectArray = null;
    private RectF _rectKeep = null;
    
    /**
     * Count of accepted drops, returned by getStep.
     */
    private int _step = 0;

    /**
     * Offset from the touch point to the held card's top-left corner, set on touch so the card
     * keeps its place under the finger while dragged and when dropped.
     */
    float _gapX = 0.0f;
    float _gapY = 0.0f;
    
    /**
     * Passed to every setAfterPoint and setMove call as the animation length.
     */
    public static final int CARD_MOVE = 6;
    
    //====================================================================================================
    // コンストラクタ
    //----------------------------------------------------------------------------------------------------
    /**
     * コンストラクタ
     */
    public Game_FreeCell(ImageApp image)
    {
        _image = image;
        
        // The card size comes from the front bitmap, and getPoint needs it, so getPoint has to run
        // after these reads.
        Bitmap bmp = image.getImg_Card_Front();
        _cardWidth = bmp.getWidth();
        _cardHeight = bmp.getHeight();

        getPoint();
    }
    
    //====================================================================================================
    // 手数を得る
    //----------------------------------------------------------------------------------------------------
    @Override
    public int getStep()
    {
        return _step;
    }
    
    //====================================================================================================
    // 各点を得る
    //----------------------------------------------------------------------------------------------------
    private void getPoint()
    {
        // The usable height is the value from getScreenHeightAdSize minus the info bitmap height.
        Bitmap info = _image.getImg_Info();

        float width = _image.getScreenWidth();
        float height = _image.getScreenHeightAdSize() - info.getHeight();
        // gaph splits what is left after a full column (one card plus 18 offsets) into three
        // vertical gaps; gapw gives nine gaps around eight card widths. Example: card height 105
        // gives offsets of 30 and a column span of 645, so a usable height of 1000 gives gaph ≈
        // 118.3; width 720 with card width 80 gives gapw ≈ 8.9.
        float gaph = (height - (_cardHeight + (_cardHeight / GAP) * 18f)) / 3f;
        float gapw = (width - (_cardWidth * 8f)) / 9f;
        
        // The deck is centred horizontally and sits one gap above the bottom of the usable height.
        float x = (width - _cardWidth) / 2.0f;
        float y = height - (_cardHeight + gaph);
        _start = new PointF(x, y);
        
        x = gapw;
        y = info.getHeight() + gaph;

        // Free-cell slots start one gap from the left; x is not reset afterwards, so the
        // foundation slots continue the same row to the right.
        for(int i = 0; i < _pointKeep.length; i++)
        {
            _pointKeep[i] = new PointF(x, y);
            x += _cardWidth + gapw;
        }
        // Each area rectangle spans from the first slot's corner to the last slot's far corner;
        // touch and release test against these.
        _rectKeep = new RectF(_pointKeep[0].x, 
                                _pointKeep[0].y,
                                _pointKeep[(_pointKeep.length - 1)].x + _cardWidth,
                                _pointKeep[(_pointKeep.length - 1)].y + _cardHeight);
        
        for(int i = 0; i < _pointPut.length; i++)
        {
            _pointPut[i] = new PointF(x, y);
            x += _cardWidth + gapw;
        }
        _rectPut = new RectF(_pointPut[0].x, 
                                _pointPut[0].y,
                                _pointPut[(_pointPut.length - 1)].x + _cardWidth,
                                _pointPut[(_pointPut.length - 1)].y + _cardHeight);
        
        // The columns start on a new row, one card height and one gap below the top row.
        x = gapw;
        y = y + _cardHeight + gaph;
        
        for(int i = 0; i < _pointArray.length; i++)
        {
            _pointArray[i] = new PointF(x, y);
            x += _cardWidth + gapw;
        }
        _rectArray = new RectF(_pointArray[0].x, 
                                _pointArray[0].y,
                                _pointArray[(_pointArray.length - 1)].x + _cardWidth,
                                _pointArray[(_pointArray.length - 1)].y + (_cardHeight / GAP) * 18f);
    }

    //====================================================================================================
    // 配列の初期化
    //----------------------------------------------------------------------------------------------------
    @Override
    public void init()
    {
        // start() calls this before dealing; it clears every slot and resets the step count and
        // the state.
        initArray();
        
        _step = 0;
        _state = NONE;
    }
    private void initArray()
    {
        // Only the references are dropped here; Shuffle creates new Card objects.
        for(int i = 0; i < _card.length; i++)
        {
            _card[i] = null;
        }
        
        for(int i = 0; i < _put.length; i++)
        {
            if(_put[i] == null)
            {
                _put[i] = new Card[13];
            }
            for(int j = 0; j < _put[i].length; j++)
            {
                _put[i][j] = null;
            }
        }

        for(int i = 0; i < _array.length; i++)
        {
            // A column is only allocated when it is null, so the columns created by the field
            // initializer keep their length and are just cleared here.
            if(_array[i] == null)
            {
                _array[i] = new Card[18];
            }
            for(int j = 0; j < _array[i].length; j++)
            {
                _array[i][j] = null;
            }
        }

        for(int i = 0; i < _keep.length; i++)
        {
            _keep[i] = null;
        }
    }

    //====================================================================================================
    // ゲームを始める
    //----------------------------------------------------------------------------------------------------
    @Override
    public void start()
    {
        init();
        
        Shuffle();
        
        _state = START;
    }
    
    //====================================================================================================
    // カードをシャッフルする
    //----------------------------------------------------------------------------------------------------
    private void Shuffle()
    {
        _move = null;

        List<Integer> list = new ArrayList<Integer>(52);
        // Each code holds the rank 0 to 12 in the high nibble and the suit 1 to 4 in the low
        // nibble, and type rises at each multiple of 13. Example: i = 14 gives type 2 and rank 1,
        // so the code 0x12.
        for(int i = 0, type = 0; i < 52; i++)
        {
            if(i%13 == 0)
            {
                type++;
            }
            list.add(((i%13 << 4) & 0xF0) + type);
        }
        
        for(int i = 0, index = 0, num = 0, type = 0; list.size() > 0; i++)
        {
            // An index is picked from what is left and then removed below, so every code is dealt
            // exactly once and the loop fills _card[0..51].
            index = Util.getRandom(list.size() - 1, 0);
            type = list.get(index);
            // Splits the code back into rank and suit.
            num = (type >> 4) & 0xF;
            type = type & 0xF;
            
            _card[i] = new Card(_image, type, num);
            // Every card starts at the deck point; setAfterPoint below gives each card its column
            // target, so the deal animates out from the deck.
            _card[i].setPoint(_start);
            _card[i].setDisplay(true);
            
            list.remove(index);
        }
        
        // Dealing runs backwards from _card[51]; columns 0 to 3 take 7 cards and columns 4 to 7
        // take 6, which uses exactly 52, each card one offset below the previous one.
        int pos = _card.length - 1;
        for(int i = 0; i < _array.length; i++)
        {
            float x = _pointArray[i].x;
            float y = _pointArray[i].y;

            int max = 7;
            if(i >= 4)
            {
                max = 6;
            }
            
            for(int j = 0; j < max; j++)
            {
                _array[i][j] = _card[pos];
                _array[i][j].setAfterPoint(new PointF(x, y), CARD_MOVE);
                _array[i][j].setFront(true);
                _array[i][j].setSelectable(true);
                y += _cardHeight / GAP;
                pos--;
            }
        }
    }

    @Override
    public boolean isClear()
    {
        return _state == CLEAR;
    }
    
    @Override
    public boolean isPlay()
    {
        return _state == PLAY; 
    }
    
    //====================================================================================================
    // 画面タッチ時の位置を得る
    //----------------------------------------------------------------------------------------------------
    @Override
    public void touch(PointF point)
    {
        // Acts only in PLAY. Clearing _move first means a touch that finds no movable card leaves
        // nothing held. The foundation area is not tested, so foundation cards are never picked
        // up.
        if(_state == PLAY)
        {   // プレイ状態
            _move = null;
            
            if(UtilDraw.inRect(_rectKeep, point))
            {   // KEPPエリア
                touchKeep(point);
            }
            else if(UtilDraw.inRect(_rectArray, point)) 
            {   // ARRAYエリア
                touchArray(point);
            }
        }
    }
    
    /**
     * KEEPエリアをタッチした場合の処理
     */
    private void touchKeep(PointF point)
    {
        // Takes the slot containing the point; an empty slot picks nothing but still ends the
        // search.
        for(int i = 0; i < _pointKeep.length; i++)
        {
            PointF p = _pointKeep[i];
            if(UtilDraw.inRect(p.x, p.y, 
                                p.x + _cardWidth, 
                                p.y + _cardHeight, 
                                point.x, 
                                point.y))
            {
                if(_keep[i] != null)
                {
                    _gapX = p.x - point.x;
                    _gapY = p.y - point.y;
                    // The card is marked before dragging begins; a refused drop calls setMove on
                    // it in release.
                    _keep[i].markPoint();
                    _move = _keep[i];
                }
                break;
            }
        }
    }
    
    /**
     * ARRAYエリアをタッチした場合の処理
     */
    private void touchArray(PointF point)
    {
        // The column is chosen by x alone; y is matched against the cards themselves.
        int column = -1;
        for(int i = 0; i < _pointArray.length; i++)
        {
            PointF p = _pointArray[i];
            if(p.x <= point.x && point.x <= p.x + _cardWidth)
            {
                column = i;
                break;
            }
        }

        if(column < 0)
        {   // エリア外
            return;
        }
        
        int line = -1;
        int touch = -1;
        // Scanning upward from the bottom row finds the column's last card first. Later cards
        // overlap earlier ones, so the first rect that contains y belongs to the card drawn on top
        // at that point.
        for(int i = _array[column].length - 1; i >= 0; i--)
        {
            if(_array[column][i] != null)
            {
                if(line < 0)
                {
                    line = i;
                }

                RectF rc = _array[column][i].getRectF();
                if(rc.top <= point.y && point.y <= rc.bottom)
                {
                    touch = i;
                    break;
                }
            }
        }

        // Only a column's last card can be picked up. Example: cards with tops 200, 230 and 260
        // and height 105; y = 240 is first found in card 1 (230 to 335), so touch = 1, line = 2,
        // and nothing is picked.
        if(line >= 0 && touch >= 0 && line == touch)
        {
            RectF rc = _array[column][line].getRectF();
            _gapX = rc.left - point.x;
            _gapY = rc.top - point.y;
            _array[column][line].markPoint();
            _move = _array[column][line];
        }
    }

    //====================================================================================================
    // 移動
    //----------------------------------------------------------------------------------------------------
    @Override
    public void move(PointF point)
    {
        if(_state == PLAY)
        {   // プレイ状態
            // Applies the grab offset so the card's corner keeps the distance it had from the
            // finger at touch time.
            float x = point.x + _gapX;
            float y = point.y + _gapY;

            if(_move != null)
            {
                _move.setPoint(x, y);
            }
        }
    }
    
    //====================================================================================================
    // 画面タッチやめ
    //----------------------------------------------------------------------------------------------------
    @Override
    public void release(PointF point)
    {
        // A release during the deal skips its animation. startMoveAll sets PLAY, but Shuffle left
        // _move null, so the drop branch below does not run for this release.
        if(_state == START)
        {   // シャッフル処理終了
            startMoveAll();
        }
        
        if(_state == PLAY && _move != null)
        {
            boolean check = false;
            // x and y are the held card's top-left corner at the drop. Areas are tried in the
            // order free cells, foundations, columns, and only the first area that passes the test
            // is asked to take the card.
            float x = point.x + _gapX;
            float y = point.y + _gapY;
            
            if(UtilDraw.inRect(_rectKeep, x, y, _cardWidth, _cardHeight))
            {   // KEPPエリア
                check = releaseKeep(x, y);
            }
            else if(UtilDraw.inRect(_rectPut, x, y, _cardWidth, _cardHeight))
            {   // PUTエリア
                check = releasePut(x, y);
            }
            else if(UtilDraw.inRect(_rectArray, x, y, _cardWidth, _cardHeight)) 
            {   // ARRAYエリア
                check = releaseArray(x, y);
            }
            
            // A rejected drop does not count as a step, and the card glides back to where it was
            // picked up in CARD_MOVE steps.
            if(!check)
            {
                _move.setMove(CARD_MOVE);
            }
            else
            {
                _step++;
            }

            // MOVE is set on success and on failure alike, so execLoopEvent animates the card to
            // its new slot or back before PLAY resumes.
            _state = MOVE;
        }
    }
    
    /**
     * KEEPエリアに押し戻す処理
     */
    private boolean releaseKeep(float x, float y)
    {
        boolean ret = false;
        
        // The slot is the one containing the card's top-left corner, and only an empty slot
        // accepts it; dropping a card back onto its own cell is refused.
        for(int i = 0; i < _pointKeep.length; i++)
        {
            float left = _pointKeep[i].x;
            float right = _pointKeep[i].x + _cardWidth;
            float top = _pointKeep[i].y;
            float bottom = _pointKeep[i].y + _cardHeight;
            
            if(UtilDraw.inRect(left, top, right, bottom, x, y))
            {   // KEEPエリア
                if(_keep[i] == null)
                {
                    // The card is removed before it is stored, so it does not stay in its old
                    // column or cell as well.
                    removeMoveCard();
                    
                    _keep[i] = _move;
                    _move.setAfterPoint(_pointKeep[i], CARD_MOVE);
                    _move.setSelectable(false);

                    ret = true;
                }
                break;
            }
        }

        return ret;
    }
    
    /**
     * PUTエリアに押し戻す処理
     */
    private boolean releasePut(float x, float y)
    {
        boolean ret = false;
        
        
        for(int i = 0; i < _pointPut.length; i++)
        {
            float left = _pointPut[i].x;
            float right = _pointPut[i].x + _cardWidth;
            float top = _pointPut[i].y;
            float bottom = _pointPut[i].y + _cardHeight;
            
            if(UtilDraw.inRect(left, top, right, bottom, x, y))
            {   // PUTエリア
                // A full pile takes nothing more; otherwise the inner loop finds the pile's
                // current top card.
                if(_put[i][(_put[i].length - 1)] == null)
                {
                    int last = -1;
                    for(int j = (_put[i].length - 1); j >= 0; j--)
                    {
                        if(_put[i][j] != null)
                        {
                            last = j;
                            break;
                        }
                    }
                    
                    if(last >= 0)
                    {
                        // Only the next rank of the top card's suit goes on top. Every card in a
                        // pile moves to the same point, and later ones are drawn over earlier ones.
                        if(_move.getNumber() == _put[i][last].getNumber() + 1 &&
                           _move.getType() == _put[i][last].getType())
                        {
                            removeMoveCard();
                            
                            _put[i][(last + 1)] = _move;

                            ret = true;
                        }
                    }
                    else if(_move.getNumber() == 0)
                    {   // 空: only a rank 0 card starts a pile
                        removeMoveCard();
                        
                        _put[i][0] = _move;
                        
                        ret = true;
                    }
                    
                    if(ret)
                    {
                        _move.setAfterPoint(_pointPut[i], CARD_MOVE);
                        _move.setSelectable(false);
                    }
                }
                break;
            }
        }

        return ret;
    }
    
    /**
     * ARRAYエリアに押し戻す処理
     */
    private boolean releaseArray(float x, float y)
    {
        boolean ret = false;
        
        int column = -1;
        // The column is chosen by the x of the card's left edge only.
        for(int i = 0; i < _pointArray.length; i++)
        {
            if(_pointArray[i].x <= x && x <= _pointArray[i].x + _cardWidth)
            {
                column = i;
                break;
            }
        }
        
        if(column >= 0)
        {   // ARRAYエリア
            int last = -1;
            for(int i = (_array[column].length - 1); i >= 0; i--)
            {
                if(_array[column][i] != null)
                {
                    last = i;
                    break;
                }
            }
            
            if(last >= 0)
            {
                // The held card's rect must pass UtilDraw.inRect against the column's last card.
                // When the card came from this same column, that last card is the card itself, and
                // the rank rule below then fails.
                if(UtilDraw.inRect(_move.getRectF(), _array[column][last].getRectF()))
                {
                    // Colour is compared by suit-code parity, so an odd code goes only on an even
                    // one and the reverse. Example: rank 4 of suit 1 goes on rank 5 of suit 2 but
                    // not on rank 5 of suit 3.
                    int number = _move.getNumber();
                    int type = _move.getType();
                    int number2 = _array[column][last].getNumber();
                    int type2 = _array[column][last].getType();
                    
                    // 1つ小さい数で、色違いのカードのみ重ねられる
                    if(number + 1 == number2 &&
                       (type % 2 == 0 && type2 % 2 != 0 ||
                       type % 2 != 0 && type2 % 2 == 0))
                    {
                        removeMoveCard();
                        
                        // The card lands one offset below the last card's current rect.
                        float afterX = _array[column][last].getRectF().left;
                        float afterY = _array[column][last].getRectF().top + (_cardHeight / GAP);
                        
                        _array[column][(last+1)] = _move;
                        _array[column][(last+1)].setAfterPoint(new PointF(
                                                                        afterX,
                                                                        afterY), CARD_MOVE);
                    
                        ret = true;
                    }                       
                }
            }
            else
            {   //ARRAYエリア 空
                // An empty column accepts any card.
                removeMoveCard();

                float afterX = _pointArray[column].x;
                float afterY = _pointArray[column].y;

                _array[column][0] = _move;
                _array[column][0].setAfterPoint(new PointF(
                                                        afterX, 
                                                        afterY), CARD_MOVE);
                
                ret = true;
            }
        }
        
        return ret;
    }
    
    /**
     * Clears every reference to the held card in the columns and free cells. Foundations are not
     * scanned, since touch never picks a card from them.
     */
    private void removeMoveCard()
    {
        for(int i = 0; i < _array.length; i++)
        {
            for(int j = 0; j < _array[i].length; j++)
            {
                if(isMoveCard(_array[i][j]))
                {
                    _array[i][j] = null;
                }
            }
        }
        
        for(int i = 0; i < _keep.length; i++)
        {
            if(isMoveCard(_keep[i]))
            {
                _keep[i] = null;
            }
        }
    }
    
    private boolean isMoveCard(Card card)
    {
        // Compares by identity; null never matches.
        boolean ret = false;

        if(card != null)
        {
            if(card == _move)
            {
                ret = true;
            }
            else
            {
                ret = false;
            }
        }
        
        return ret;
    }
    
    //====================================================================================================
    // ループ中で実行
    //----------------------------------------------------------------------------------------------------
    @Override
    public void execLoopEvent()
    {
        // Advances the animation that the state calls for. In MOVE, the held card's move() returns
        // true once the card arrives; that releases the card and checks for a win.
        switch(_state)
        {
        case MOVE:
            if(move())
            {   // 移動終わり
                _move = null;
                
                if(checkClear())
                {   // クリア
                    _state = CLEAR;
                }
                else
                {   // クリアできていない
                    _state = PLAY;
                }
            }
            break;
        case START:
            if(startMove())
            {   // シャッフル処理終わり
                _state = PLAY;
            }
            break;
        default:
            break;
        }
    }

    private boolean checkClear()
    {
        // The game is won when every foundation has its index 12 filled, that is 13 cards each.
        boolean ret = true;
        
        for(int i = 0; i < _put.length; i++)
        {
            if(_put[i][(_put[i].length - 1)] == null)
            {
                ret = false;
                break;
            }
        }
        
        return ret;
    }
    
    /**
     * シャッフル処理
     */
    private boolean startMove()
    {
        // Also records the index of the card still moving, which drawCard uses.
        boolean ret = true;

        // The loop stops at the first card still moving, so cards with lower indexes wait. The
        // deal therefore animates one card at a time, starting from _card[51], in the same order
        // as the deal in Shuffle.
        for(int i = (_card.length - 1); i >= 0; i--)
        {
            if(!_card[i].move())
            {   // まだ移動中
                _startIndex = i;
                ret = false;
                break;
            }
        }
        
        if(ret)
        {   // 移動終わり
            _startIndex = -1;
        }
        
        return ret;
    }

    private void startMoveAll()
    {
        // Ends every card's motion at once, so all cards jump to their dealt targets.
        for(int i = (_card.length - 1); i >= 0; i--)
        {
            _card[i].moveEnd();
        }

        _startIndex = -1;
        _state = PLAY;
    }
    /**
     * 移動処理
     */
    private boolean move()
    {
        // Needs _move to be non-null; this is reached only in MOVE, and release sets MOVE only
        // while a card is held.
        return _move.move();
    }
    
    //====================================================================================================
    // 描画処理
    //----------------------------------------------------------------------------------------------------
    @Override
    public void draw(Canvas canvas)
    {
        switch(_state)
        {
        // Before a game starts, only the deck image and the empty slot images are drawn.
        case NONE:
            canvas.drawBitmap(_image.getImg_Card_Front(),
                                _start.x,
                                _start.y,
                                null);
            
            drawPut(canvas);
            break;
        case START:
            canvas.drawBitmap(_image.getImg_Card_Front(),
                                _start.x,
                                _start.y,
                                null);

            // There is no break here, so START falls into the PLAY case, which draws the slot
            // images again and then every card.
            drawPut(canvas);

        case PLAY:
        case MOVE:
            drawPut(canvas);
            drawCard(canvas);
            break;
        default:
            break;
        }
    }
    
    private void drawCard(Canvas canvas)
    {
        // Cards not yet dealt still sit in _array at the deck point and are drawn in column order.
        // The card in motion is skipped in the loops and drawn after them. The next card to go,
        // _card[_startIndex - 1], is drawn again just before it, so the deck top shows the deal
        // order.
        Card move = null;
        if(_startIndex >= 0)
        {   // 最後に移動するカード
            move = _card[_startIndex];
        }

        // The drawing order sets the layering: foundation piles from the bottom up, then columns
        // from the top row down, then free cells from right to left.
        for(int i = 0; i < _put.length; i++)
        {
            for(int j = 0; j < _put[i].length; j++)
            {
                if(_put[i][j] != move)
                {
                    if(_put[i][j] != null)
                    {
                        _put[i][j].draw(canvas);
                    }
                }
            }
        }

        for(int i = 0; i < _array.length; i++)
        {
            for(int j = 0; j < _array[i].length; j++)
            {
                if(_array[i][j] != move)
                {
                    if(_array[i][j] != null)
                    {
                        _array[i][j].draw(canvas);
                    }
                }
            }
        }

        for(int i = (_keep.length - 1); i >= 0; i--)
        {
            if(_keep[i] != move)
            {
                if(_keep[i] != null)
                {
                    _keep[i].draw(canvas);
                }
            }
        }
        
        if(move != null)
        {
            if((_startIndex - 1) >= 0)
            {
                _card[(_startIndex - 1)].draw(canvas);
            }
            
            move.draw(canvas);
        }

        // The held card is drawn last so that it stays above everything while it is dragged or
        // animating.
        if(_move != null)
        {
            _move.draw(canvas);
        }
    }
    
    private void drawPut(Canvas canvas)
    {
        // Image 0 marks foundations and image 1 marks free cells. Each is centred on its slot by
        // half the size difference. Example: a 90 px wide image over an 80 px card is drawn 5 px
        // left of the slot.
        Bitmap bmp = _image.getImg_Card_Put(0);
        float gapX = (bmp.getWidth() - _cardWidth) / 2f;
        float gapY = (bmp.getHeight() - _cardHeight) / 2f;

        for(int i = 0; i < _pointPut.length; i++)
        {
            float x = _pointPut[i].x - gapX;
            float y = _pointPut[i].y - gapY;
            canvas.drawBitmap(bmp, x, y, null);
        }

        bmp = _image.getImg_Card_Put(1);
        gapX = (bmp.getWidth() - _cardWidth) / 2f;
        gapY = (bmp.getHeight() - _cardHeight) / 2f;

        for(int i = 0; i < _pointKeep.length; i++) {
            float x = _pointKeep[i].x - gapX;
            float y = _pointKeep[i].y - gapY;
            canvas.drawBitmap(bmp, x, y, null);
        }
    }
}
