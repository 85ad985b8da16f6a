package com.galtedex.nibbles;

//----------------------------------------------------------------------------
/**
 * Marker is implemented without methods to designate an Item that does not
 * count as food: when the Snake consumes a cell holding a Marker, it does
 * not grow.
 */
interface Marker {
}

//----------------------------------------------------------------------------
