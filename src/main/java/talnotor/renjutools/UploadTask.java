/*
 * Uploads the current game on a worker thread and then checks it. It sends the key, game id and
 * move string to updateGameUrl, then reads the game back from showGameUrl and compares the page
 * text with the same move string. The result is reported as message 99 with one of three texts:
 * not uploaded, uploaded, or uploaded but the check failed.
 */
package talnotor.renjutools;

import android.os.Message;

class UploadTask implements Runnable {
    final GameLayout owner;

    UploadTask(GameLayout owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        // doc stays null only when the upload request itself throws, and that selects the
        // not-uploaded message at the end.
        org.jsoup.nodes.Document doc = null;

        try {
            doc = org.jsoup.Jsoup.connect(owner.updateGameUrl)
                    .data(owner.getContext().getString(R.string.currentkey), owner.currentKey,
                            owner.getContext().getString(R.string.gameid), owner.gameId,
                            owner.getContext().getString(R.string.text), owner.boardView.game.toMoveString())
                    .get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (doc != null) {
            try {
                // read the game back to verify the upload
                doc = org.jsoup.Jsoup.connect(owner.showGameUrl).data(owner.getContext()
                        .getString(R.string.gameid), owner.gameId).get();
                // A mismatch is thrown as a Throwable so it takes the same path as a failed
                // read-back: the upload counts as sent but not confirmed.
                if (!doc.text().equals(owner.boardView.game.toMoveString()))
                    throw new Throwable();
                // Success is reported on code 99 too, so the handler shows it the same way it
                // shows the error texts.
                Message.obtain(owner.handler, 99,
                        owner.getContext().getString(R.string.pluss) + " "
                                + owner.getContext().getString(R.string.game) + " " + owner.gameId + " "
                                + owner.getContext().getString(R.string.was_uploaded_successfully) + " "
                                + owner.getContext().getString(R.string.pluss)).sendToTarget();
            } catch (Throwable t) {
                Message.obtain(owner.handler, 99,
                        owner.getContext().getString(R.string.pluss) + " "
                                + owner.getContext().getString(R.string.game) + " " + owner.gameId + " "
                                + owner.getContext().getString(R.string.was_uploaded_but_check_failed) + " "
                                + owner.getContext().getString(R.string.minuss)).sendToTarget();
            }
        } else
            Message.obtain(owner.handler, 99,
                    owner.getContext().getString(R.string.pluss) + " "
                            + owner.getContext().getString(R.string.game) + " " + owner.gameId + " "
                            + owner.getContext().getString(R.string.was_not_uploaded) + " "
                            + owner.getContext().getString(R.string.minuss)).sendToTarget();
    }
}
