package com.obvenix.vipfakecall;

/**
 * Controls media transport: its play state and its transport controls, whose changes a
 * {@link VIP_TransportStateListener} is told of.
 */
@Deprecated
//---------------------------------------------------------------------------------------------------
public abstract class VIP_TransportController
//===================================================================================================
{
}
