/*
 * Part of the shop-server stand-in: tablet-dynamic-page.aspx, the shop's own settings.
 */
package shopserver;

public class DynamicPage extends Page {
	/** phone. {"ztname","ztphone","ztaddress","zturl","settleaccountid","supplement"} */
	public String get_system_setting(Request r) throws Exception {
		return r.row("select ztname,ztphone,ztaddress,zturl,settleaccountid,supplement from subject")
				.toString();
	}
}
