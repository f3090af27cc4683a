package com.arcsoft.privarex.dhlive;

/**
 * Per-mode live connection counts, stored as public fields.
 */
public class LiveCountModel {

    public int P2P_live_count;// Single Live Connection Number under
    // P2P mode
    public int Relay_live_count;// Single Live Connection Number under Relay
    // mode
    public int Max_count;// Max Single Live Connection Number under
    // P2P/Relay mode

    public interface CountListener {
        /**
         * isRelay tells which mode count changed: relay when true, P2P when false.
         */
        void onCountChanged(boolean isRelay, int count);
    }
}
