/*
 * Single callback with no arguments; implementers receive no data with it.
 */
package com.jalvazo.storiesstock;

public interface InteractionListener {
    void onFragmentInteraction();
}
