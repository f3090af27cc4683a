/*
 * Receives the domain fetch outcome after SDK session setup finishes.
 */
package com.v2.clsdk;

import com.v2.clsdk.model.DnsDomain;

import java.util.List;

public interface DomainsCallback {
    void onDomainsReady(boolean success, List<DnsDomain> domains);
}
