/*
 * Declares callbacks for reading and setting the playback position, handling key events and
 * reacting to audio focus changes; it is restricted to API level 18 (Jelly Bean MR2) and up.
 */
package com.obvenix.vipfakecall;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;

//---------------------------------------------------------------------------------------------------
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
interface VIP_TransportMediatorCallback
//===================================================================================================
{

    long getPlaybackPosition();

    /**
     * The new position is given in milliseconds.
     */
    void playbackPositionUpdate(long newPositionMs);

    void handleKey(KeyEvent keyEvent);

    /**
     * The focus change arrives as a plain int code.
     */
    void handleAudioFocusChange(int focusChange);
}
