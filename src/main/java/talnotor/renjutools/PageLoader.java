/*
 * Fetches pages on a worker thread and hands the results to GameLayout's handler, choosing what to
 * do from the owner's requestType. For a games list (4), it follows the games link from the first
 * page and formats the linked page as a table, sending 11 with its HTML. For a single game, it
 * keeps an ancestor of the element with a pb-rawstring attribute from the first page and the body
 * of the second page, sending 50 and 51. Message 2 is always sent before those results.
 */
package talnotor.renjutools;

import android.os.Message;

import java.net.URL;

class PageLoader implements Runnable {
    final GameLayout owner;
    final String url, secondUrl;

    PageLoader(GameLayout owner, String url, String secondUrl) {
        this.owner = owner;
        this.url = url;
        this.secondUrl = secondUrl;
    }
    @Override
    public void run() {
        org.jsoup.nodes.Document page = null;
        try {
            // Pages are decoded as ISO-8859-1 and use their own URL as the base for resolving
            // links.
            page = org.jsoup.Jsoup.parse(owner.handler.count(new URL(url).openStream()), owner.getContext()
                    .getString(R.string.ISO_8859_1), url);
            if (page != null) {
                if (owner.requestType == 4) {
                    org.jsoup.nodes.Element element = page.select(owner.getContext().getString(R.string.a_href_games)).first();
                    if (element != null) {
                        // The link's href is resolved against mediaUrl by plain concatenation.
                        String pageUrl = owner.mediaUrl + element.attr(owner.getContext().getString(R.string.href));
                        owner.gamesPage = org.jsoup.Jsoup.parse(owner.handler.count(new URL(pageUrl).openStream()), owner.getContext()
                                .getString(R.string.ISO_8859_1), pageUrl);
                    }
                } else {
                    // If no element has the attribute, first() returns null and the resulting
                    // exception is caught below. In that case the second page is not fetched
                    // either.
                    owner.boardElement =
                            page.select("div[pb-rawstring]").first().parent().parent().parent();
                    page = org.jsoup.Jsoup.parse(owner.handler.count(new URL(secondUrl).openStream()), owner.getContext()
                            .getString(R.string.ISO_8859_1), secondUrl);
                    owner.boardPage = page.body();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sent even after a failure, so the progress display always ends before any result or
        // error message.
        owner.handler.sendEmptyMessage(2);

        if (owner.requestType == 4) {
            if (owner.gamesPage != null) {
                org.jsoup.nodes.Element element = new TableFormatter(owner.getContext(),
                        owner.gamesPage, 2, 0, null).table;
                if (element != null)
                    Message.obtain(owner.handler, 11,
                            element.toString()).sendToTarget();
                else
                    Message.obtain(owner.handler, 99,
                            owner.getContext().getString(R.string.games_not_found)).sendToTarget();
                // Cleared after use, so a later games-list request cannot reuse this page if its
                // own download fails.
                owner.gamesPage = null;
            } else
                Message.obtain(owner.handler, 99,
                        owner.getContext().getString(R.string.games_not_found)).sendToTarget();
        } else {
            if (owner.boardElement != null)
                Message.obtain(owner.handler, 50,
                        owner.boardElement).sendToTarget();
            if (owner.boardPage != null)
                Message.obtain(owner.handler, 51,
                        owner.boardPage).sendToTarget();
        }
    }
}
