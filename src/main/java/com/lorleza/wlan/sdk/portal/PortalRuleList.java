/*
 * Lists the account rule lists that AkazamPortalLogin.findProviderDomain scans in insertion order,
 * so the earliest list with a matching regex decides the domain.
 */
package com.lorleza.wlan.sdk.portal;

import java.util.ArrayList;

// 账号域名匹配规则，按顺序匹配
final class PortalRuleList extends ArrayList {

	PortalRuleList() {
		add(new HebeiAccountList());
		add(new GansuAccountList());
		add(new QinghaiAccountList());
		add(new NingxiaAccountList());
		add(new XinjiangAccountList());
		add(new MacauAccountList());
		add(new ShanghaiAccountList());
	}
	
}
