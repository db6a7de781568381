/*
 * Logs in on a worker thread by posting the stored user name and password to indexUrl. It then
 * searches the returned HTML for the current key. The handler gets message 20 with the key, or
 * message 99 with an error text if none was found.
 */
package talnotor.renjutools;

import android.os.Message;

class LoginTask implements Runnable {
    final GameLayout owner;

    LoginTask(GameLayout owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        // Any failure of the request leaves doc null, and that ends in the error message below.
        org.jsoup.nodes.Document doc = null;

        try {
            doc = org.jsoup.Jsoup.connect(owner.indexUrl)
                    .data(owner.getContext().getString(R.string.userid), owner.userName,
                            owner.getContext().getString(R.string.userpassword), owner.password,
                            owner.getContext().getString(R.string.submit), owner.getContext().getString(R.string._login_))
                    .post();
        } catch (Exception e) {
        }
        String key = null;
        if (doc != null) {
            String html = doc.toString();
            // The key is cut from a fixed offset after the match up to, but not including, the
            // character just before the next '>'. If there is no match or no closing '>', key
            // stays null.
            int beg = html.indexOf(owner.getContext().getString(R.string.currentkey) + "=");
            if (beg >= 0) {
                int end = html.indexOf('>', beg + 11);
                if (end >= 0)
                    key = html.substring(beg + 11, end - 1);
            }
        }
        if (key == null)
            Message.obtain(owner.handler, 99,
                    owner.getContext().getString(R.string.currentkey_was_not_got)).sendToTarget();
        else
            Message.obtain(owner.handler, 20, key).sendToTarget();
    }
}
