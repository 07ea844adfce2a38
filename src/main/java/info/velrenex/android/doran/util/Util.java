package info.velrenex.android.doran.util;

import java.util.Random;

public class Util
{
    private static final Random _random = new Random();

    /**
     * @return a uniform random number from min to max, both included
     */
    public static int getRandom(int max, int min)
    {
        return _random.nextInt(max - min + 1) + min;
    }
}
