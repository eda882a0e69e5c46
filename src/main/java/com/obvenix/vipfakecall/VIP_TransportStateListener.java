package com.obvenix.vipfakecall;

/**
 * Listener for changes in a {@link VIP_TransportController}.
 */
@Deprecated
//---------------------------------------------------------------------------------------------------
public class VIP_TransportStateListener
//===================================================================================================
{

    /**
     * Called when the play state of the transport controller changes.
     *
     * @param controller The controller whose state has changed.
     */
    @Deprecated
    public void onPlayingChanged(VIP_TransportController controller)
    {

    }

    /**
     * Called when the transport controls of this transport controller change.
     *
     * @param controller The controller whose transport controls have changed.
     */
    @Deprecated
    public void onTransportControlsChanged(VIP_TransportController controller)
    {

    }
}
