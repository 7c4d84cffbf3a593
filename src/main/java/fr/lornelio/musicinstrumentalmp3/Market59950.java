/*
 * Opens a store page for a link stored in string resources. It checks for Amazon first, then
 * Samsung, and otherwise uses Google Play. Each branch builds a URL and a web fallback and passes
 * them to MarketLauncher.openLink.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.Context;
import android.widget.Toast;

public class Market59950 {
	public void runIntent (Context context) {
		String link = context.getApplicationContext().getResources().getString(R.string.Market59950_sublink);
		if(MarketLauncher.isAmazon())
		{
			String id = MarketLauncher.getIdFromLink(link);
			// An empty id means no Amazon id was found, so a toast is shown instead.
			if(id.length() > 0)
			{
				String url = "amzn://apps/" + id;
				String browser_link = "http://www.amazon.com/gp/mas/dl/" + id;
				MarketLauncher.openLink(context,url,browser_link);
			}
			else
			{
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			}
		}
		else if(MarketLauncher.isSamsung())
		{
			String id = MarketLauncher.getSamsungId(context, link);
			// A null or empty Samsung id opens nothing, with no message.
			if(id != null && !id.equals("")){
				MarketLauncher.openLink(context, id, id);
			}
		}
		else
		{
			String url = "market://" + link;
			String browser_link;
			// For example, "details?id=x" becomes play.google.com/store/apps/details?id=x.
			if(!link.startsWith("details?") && !link.startsWith("developer?") )browser_link = "http://play.google.com/store/" + link;
			else browser_link = "http://play.google.com/store/apps/" + link;
			MarketLauncher.openLink(context, url, browser_link);
		}
	}
}
