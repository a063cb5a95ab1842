/*
 * Holds one host name, then two patterns: letter-prefixed strings of eleven or twelve characters.
 */
package com.lorleza.wlan.sdk.portal;

import java.util.ArrayList;

final class ShanghaiAccountList extends ArrayList {

	private PortalRuleList helper;

    ShanghaiAccountList() {

    	add("wlan.sh.chntel.com");
    	add("^(C|c)(H|h)[0-9]{9}$");
    	add("^(W|w)(1|2|9)[0-9]{10}$");
    }
}
