package com.obvenix.vipfakecall;

import android.app.Activity;

/**
 * The base of the app's screens. The call screen needs only what {@link Activity} offers.
 */
//---------------------------------------------------------------------------------------------------
public class VIP_ActionBarActivity extends Activity
//===================================================================================================
{
}
