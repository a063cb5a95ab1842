package com.lorleza.wlan.sdk.portal;

import java.util.ArrayList;

// 账号域名匹配规则，按顺序匹配
final class PortalRuleList extends ArrayList {

	PortalRuleList() {
		add(new PortalRule01());
		add(new PortalRule02());
		add(new HebeiAccountList());
		add(new PortalRule04());
		add(new PortalRule05());
		add(new PortalRule06());
		add(new PortalRule07());
		add(new PortalRule08());
		add(new PortalRule09());
		add(new PortalRule10());
		add(new PortalRule11());
		add(new PortalRule12());
		add(new PortalRule13());

		add(new PortalRule14()); 
		add(new PortalRule15()); 
		add(new PortalRule16());
		add(new PortalRule17());
		add(new PortalRule18());
		add(new PortalRule19());
		add(new PortalRule20());
		add(new PortalRule21());
		add(new PortalRule22());
		add(new PortalRule23());
		add(new PortalRule24());
		add(new PortalRule25());
		add(new PortalRule26());
		add(new PortalRule27());

		add(new GansuAccountList());
		add(new QinghaiAccountList());
		add(new NingxiaAccountList());
		add(new XinjiangAccountList());
		add(new MacauAccountList());
		add(new ShanghaiAccountList());
	}
	
}
