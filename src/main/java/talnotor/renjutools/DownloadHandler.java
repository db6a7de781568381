/*
 * Relays download progress and downloaded content from worker threads to a GameLayout on this
 * handler's thread. connect and count wrap a jsoup connection or a raw stream so that reads post
 * messages: what 0 carries the expected total length (-1 when unknown) and what 1 carries the
 * bytes just read. handleMessage dispatches by message code. It updates the owner's progress
 * dialog, toasts errors (99) or a new key (20), and loads fetched board (50, 51), form (2),
 * control (10) or list (11) content into the owner's views. The owner is held weakly, so messages
 * that arrive after it is collected are dropped.
 */
package talnotor.renjutools;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

class DownloadHandler extends Handler {
    /**
     * Running byte total, summed from what-1 messages; nothing in this class resets it, so it
     * keeps growing across downloads unless set back from outside.
     */
    public int progress;
    /**
     * Held weakly so a queued message does not keep the layout alive.
     */
    WeakReference<GameLayout> ownerRef;
    
    public DownloadHandler(GameLayout owner) {
        super();
        ownerRef = new WeakReference<GameLayout>(owner);
    }

    /**
     * A connection that reports here the response's full length (what 0) and each read (what 1).
     */
    org.jsoup.Connection connect(String url) {
        // Last cumulative processed count seen, with -1 meaning no callback yet so the total is
        // posted only once; a one-element array because the lambda cannot reassign a captured
        // local.
        final int[] done = {-1};
        return org.jsoup.Jsoup.connect(url).onResponseProgress((processed, total, percent, response) -> {
            if (done[0] < 0)
                obtainMessage(0, total, 0).sendToTarget();
            // jsoup reports a cumulative count, so only the delta is posted: callbacks at 4096
            // then 10240 post 4096 then 6144, and Math.max turns the -1 start into 0.
            obtainMessage(1, processed - Math.max(done[0], 0), 0).sendToTarget();
            done[0] = processed;
        });
    }

    /**
     * Reports reads from a stream of unknown length here, like connect.
     */
    InputStream count(InputStream in) {
        // The length is unknown, so -1 is posted first; handleMessage maps it to Integer.MAX_VALUE
        // as the dialog maximum.
        obtainMessage(0, -1, 0).sendToTarget();
        return new FilterInputStream(in) {
            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                int n = super.read(buffer, offset, length);
                // End of stream (-1) and empty reads post nothing; only this bulk read is counted,
                // single-byte read() calls pass through uncounted.
                if (n > 0)
                    obtainMessage(1, n, 0).sendToTarget();
                return n;
            }
        };
    }

    @Override
    public void handleMessage(Message msg) {
        // Once the layout has been collected every message is silently discarded.
        GameLayout owner = ownerRef == null ? null : ownerRef.get();
        if (owner != null) {
            if (msg.what == 99) {
                Toast.makeText(owner.getContext(), msg.obj.toString(),
                        Toast.LENGTH_SHORT).show();
                if (owner.progressDialog != null)
                    owner.progressDialog.dismiss();
            } else if (msg.what == 50) {
                org.jsoup.nodes.Element doc = (org.jsoup.nodes.Element) msg.obj;
                String href = doc.baseUri();
                // The game id is whatever follows the last '=' in the base URI, so a URI ending in
                // =1234 gives 1234; with no '=' lastIndexOf returns -1 and the whole URI is kept.
                owner.gameId = href.substring(href.lastIndexOf('=') + 1);
                // The move string comes from the pb-rawstring attribute of the play5board div and
                // replaces the current game through parseMoves.
                owner.boardView.game.parseMoves(doc.select("div[class=play5board]").attr("pb-rawstring"));
                owner.boardBaseUrl = owner.mediaUrl;
                // Takes the page's first table, unwraps its links (mode 2) and deletes no columns;
                // its HTML is then shown in the board web view.
                TableFormatter formatter = new TableFormatter(owner.getContext(), doc, 0, 2, null);
                owner.boardHtml = formatter.table.toString();
                owner.loadHtml(owner.boardWebView, owner.boardBaseUrl,
                        owner.boardHtml,
                        owner.getResources()
                                .getString(R.string.text_html),
                        owner.getContext().getString(
                                R.string.ISO_8859_1), null);
            } else if (msg.what == 51) {
                org.jsoup.nodes.Element doc = (org.jsoup.nodes.Element) msg.obj;
                // Here the element's whole text is the move string; invalidate redraws the board
                // with it.
                owner.boardView.game.parseMoves(doc.text());
                owner.boardView.invalidate();
                if (owner.progressDialog != null)
                    owner.progressDialog.dismiss();
            } else {
                // After recording, toasting and refreshing the menu for code 20, control continues
                // into the progress handling below, which has no case for 20.
                if (msg.what == 20) {
                    owner.currentKey = msg.obj.toString();
                    Toast.makeText(
                            owner.getContext(),
                            owner.getContext().getString(
                                    R.string.currentkey)
                                    + "=" + owner.currentKey,
                                    Toast.LENGTH_LONG).show();
                    owner.updateMenuItems();
                }
                switch (owner.requestType) {
                case 2:
                    owner.getContext().getString(
                            R.string.building_the_tounaments_list);
                    break;
                case 4:
                    owner.getContext().getString(
                            R.string.building_the_games_list);
                    break;
                }
                // Progress, form and page messages have no effect while no dialog is open.
                if (owner.progressDialog != null) {
                    switch (msg.what) {
                    case 0:
                        // Integer.MAX_VALUE stands in for an unknown length so the bar stays near
                        // empty instead of filling.
                        if (msg.arg1 == -1) {
                            owner.progressDialog
                                    .setMax(Integer.MAX_VALUE);
                        } else
                            owner.progressDialog.setMax(msg.arg1);
                        break;
                    case 1:
                        progress += msg.arg1;
                        // The maximum grows when more bytes arrive than announced, so progress
                        // never exceeds it.
                        if (owner.progressDialog.getMax() < progress)
                            owner.progressDialog.setMax(progress);
                        owner.progressDialog.setProgress(progress);
                        owner.progressDialog
                                .setMessage(owner.getContext().getString(
                                        R.string.downloading)
                                        + Integer.toString(progress));
                        break;
                    case 2:
                        owner.progressDialog.setMessage("");
                        // Only request type 0 builds a form; for other types code 2 just clears
                        // the message and leaves the dialog open.
                        switch (owner.requestType) {
                        case 0:
                            // owner.formElement must be set before code 2 is posted; when it is
                            // null a download error is toasted instead.
                            if (owner.formElement != null) {
                                owner.formView = new FormTable(
                                        owner.getContext(),
                                        owner.formElement, owner);
                                owner.controlLayout.addView(owner.formView, 1);
                            } else
                                Toast.makeText(
                                        owner.getContext(),
                                        owner.getContext().getString(
                                                R.string.download_error),
                                        Toast.LENGTH_SHORT).show();
                            owner.progressDialog.dismiss();
                            break;
                        }
                        break;
                    case 10:
                        // Relative links in the control HTML resolve against the media URL.
                        owner.controlBaseUrl = owner.mediaUrl;
                        owner.controlHtml = (String) msg.obj;
                        owner.loadHtml(owner.controlWebView, owner.controlBaseUrl, owner.controlHtml,
                                owner.getResources().getString(R.string.text_html),
                                owner.getResources().getString(R.string.ISO_8859_1), null);
                        owner.progressDialog.dismiss();
                        break;
                    case 11:
                        owner.listBaseUrl = owner.mediaUrl;
                        owner.listHtml = (String) msg.obj;
                        owner.loadHtml(owner.listWebView, owner.listBaseUrl,
                                owner.listHtml, owner.getResources()
                                        .getString(R.string.text_html),
                                        owner.getResources().getString(R.string.ISO_8859_1), null);
                        owner.progressDialog.dismiss();
                        break;
                    }
                }
            }
        }
    }
}
