package info.velrenex.android.card.freecell;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher: one full-screen view that plays the game.
 */
public class FreeCellActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(new FreeCellView(this));
    }
}
