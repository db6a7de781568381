/*
 * Downloads and formats the board for one selected form entry on a worker thread. The form's field
 * data is posted to the entry's page URL. The response is kept on the owner and turned into HTML
 * by TableFormatter. The result goes back to the owner's handler as messages: 99 with an error
 * text on failure, then 2, and then 10 carrying the HTML.
 */
package talnotor.renjutools;

import android.os.Message;

import java.net.SocketTimeoutException;

class BoardLoader implements Runnable {
    final GameLayout owner;
    final FormTable sourceEntry;

    /**
     * The owner supplies the handler, context and move indexes, and sourceEntry supplies the URL
     * and form data to post.
     */
    BoardLoader(GameLayout owner, FormTable sourceEntry) {
        this.owner = owner;
        this.sourceEntry = sourceEntry;
    }
    @Override
    public void run() {
        String html = null;

        try {
            owner.boardDoc = owner.handler.connect(sourceEntry.pageUrl)
                    .data(sourceEntry.getFormData()).post();
            // html stays null if either the request or the formatting throws, and that null is
            // what stops the message with code 10 below.
            html = new TableFormatter(owner.getContext(), owner.boardDoc,
                    4, 1, owner.moveIndexes).table.toString();
        } catch (SocketTimeoutException e) {
            Message.obtain(owner.handler, 99,
                    owner.getContext().getString(R.string.download_error)).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            Message.obtain(owner.handler, 99, e.toString()).sendToTarget();
        }

        // Code 2 is sent on every path, including after an error, so the progress shown for this
        // request always ends.
        owner.handler.sendEmptyMessage(2);
        if (html != null)
            Message.obtain(owner.handler, 10, html).sendToTarget();
    }
}
