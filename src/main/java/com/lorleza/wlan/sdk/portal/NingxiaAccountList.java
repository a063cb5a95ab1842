/*
 * Builds a raw list whose first element is a host name and whose other elements are anchored
 * patterns, each accepting exactly eleven digits after a fixed prefix. Bracketed classes widen
 * that prefix; for example ^18995[0-4] accepts strings beginning 189950 through 189954.
 */
package com.lorleza.wlan.sdk.portal;

import java.util.ArrayList;

final class NingxiaAccountList extends ArrayList {

	private PortalRuleList helper;

    NingxiaAccountList() {

    	add("wlan.nx.chntel.com");
    	add("^189095[0-9][0-9]{4}$");
    	add("^18995[0-4][0-9][0-9]{4}$");
    	add("^153095[0-9][0-9]{4}$");
    	add("^1533792[0-9]{4}$");
    	add("^153495[0-9][0-9]{4}$");
    	add("^153496[0-1][0-9]{4}$");
    	add("^153496[7-9][0-9]{4}$");
    	add("^153789[0-9][0-9]{4}$");
    	add("^15379[5-6][0-9][0-9]{4}$");
    	add("^180095[0-9][0-9]{4}$");
    	add("^18095[1-5][0-9][0-9]{4}$");
    	add("^133095[0-9][0-9]{4}$");
    	add("^133235[0-9][0-9]{4}$");
    	add("^133695[0-9][0-9]{4}$");
    	add("^133895[0-9][0-9]{4}$");
    	add("^181095[0-9][0-9]{4}$");
    	add("^18195[0-5][0-9][0-9]{4}$");
    }
}
