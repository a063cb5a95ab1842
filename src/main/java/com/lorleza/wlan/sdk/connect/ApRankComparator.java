/*
 * Sorts scanned access points, each keyed by name, so that the ones with a higher rank from
 * ApListCache.getApRank come first. Among equal ranks, the stronger signal level comes first. The
 * rank is looked up through the manager held by the owning publisher's receiver.
 */
package com.lorleza.wlan.sdk.connect;

import android.net.wifi.ScanResult;

import java.util.Comparator;
import java.util.Map;

final class ApRankComparator implements Comparator<Map.Entry<String, ScanResult>> {
    private ScanResultPublisher owner;

    ApRankComparator(ScanResultPublisher scanResultPublisher) {
        owner = scanResultPublisher;
    }

    private int compareEntries(Map.Entry<String, ScanResult> o1, Map.Entry<String, ScanResult> o2) {
        int r1 = ApListCache.getApRank(owner.receiver.manager, o1.getKey());
        int r2 = ApListCache.getApRank(owner.receiver.manager, o2.getKey());
        if (r1 != r2) {
            // Subtracting in reverse gives descending order: ranks 3 and 1 return -2, so the
            // rank-3 entry sorts first.
            return r2 - r1;
        } else {
            return o2.getValue().level - o1.getValue().level;
        }
    }

    @Override
    public int compare(Map.Entry<String, ScanResult> o1, Map.Entry<String, ScanResult> o2) {

        return this.compareEntries(o1, o2);
    }
}
