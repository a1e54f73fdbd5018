/*
 * Click listener that calls onMultiClick once the set number of clicks arrive within a window
 * measured from the first click.
 */
package com.welvodex.incrowd.android.framework.utils;

import android.view.View;

public abstract class MultiClickListener implements View.OnClickListener
{
    private long interval = 1000;

    private int noOfClicks = 2;

    private int counter = 0;

    private long timeOfFirstClick = 0;

    public MultiClickListener(int noOfClicks, long interval)
    {
        this.interval = interval;
        this.noOfClicks = noOfClicks;
    }

    @Override
    public void onClick(View v)
    {
        long thisClick = System.currentTimeMillis();

        if (counter == 0)
            timeOfFirstClick = thisClick;
        counter++;
        // A late click resets the count and is not counted. With 2 clicks in 1000 ms, clicks at 0
        // and 1200 ms fire nothing, and the next click starts a new sequence.
        if (interval > (thisClick - timeOfFirstClick))
        {
            if (counter >= noOfClicks)
            {
                onMultiClick(v);
                counter = 0;
            }
        }
        else
        {
            counter = 0;
        }
    }

    public abstract void onMultiClick(View v);
}
