/*
 * Fills a raw list with one host name, then anchored regular expressions that each accept an
 * eleven-digit string whose seventh digit falls in a fixed range.
 */
package com.lorleza.wlan.sdk.portal;

import java.util.ArrayList;

final class MacauAccountList extends ArrayList {

	private PortalRuleList helper;

    MacauAccountList() {
    	
    	add("wlan.am.chntel.com");
    	add("^189486[8-9][0-9]{4}$");
    	add("^153381[5-7][0-9]{4}$");
    	add("^153448[0-9][0-9]{4}$");
    	add("^153635[0-9][0-9]{4}$");
    	add("^153843[4-6][0-9]{4}$");
    	add("^180638[0-9][0-9]{4}$");
    	add("^180639[0-1][0-9]{4}$");
    	add("^153637[0-9][0-9]{4}$");
    	add("^180636[0-9][0-9]{4}$");
    }
}
