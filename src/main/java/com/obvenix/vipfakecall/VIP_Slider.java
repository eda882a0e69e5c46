package com.obvenix.vipfakecall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The answer/decline slider of the call screen, inflated from the layout.
 */
//---------------------------------------------------------------------------------------------------
public class VIP_Slider extends SeekBar
//===================================================================================================
{
    public VIP_Slider(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
