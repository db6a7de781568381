/*
 * Hosts a board pane, a list pane and a control pane, and the mode decides which of them are
 * visible and how they split the screen. The control pane's two buttons switch between standalone
 * play and an online mode. The online mode embeds web views and starts background tasks
 * (FormLoader, PageLoader, BoardLoader, LoginTask, UploadTask). Those tasks write results into
 * this object's fields and report to its DownloadHandler. A cancelable progress dialog covers each
 * load, and cancelling it interrupts the current worker. saveState and restoreState persist the
 * fetched HTML and settings in a Bundle so the web views can be rebuilt without downloading again.
 */
package talnotor.renjutools;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

/**
 * Acts as the cancel listener for its own progress dialog and as the click listener for the two
 * mode buttons, ValueTextView labels and views inside FormRow rows.
 */
public class GameLayout extends ViewGroup implements DialogInterface.OnCancelListener, View.OnClickListener {
	// 0 board, 1 board and list, 2 list, 3 list and controls, 4 controls
	int mode;
	// -1 none, 0 form, 2 board, 4 games list, 6 single game
	int requestType = -1;
	/**
	 * canUpload requires both gameId and currentKey to be non-empty, and refreshMenuItem is
	 * enabled only when currentKey is non-empty.
	 */
	public String gameId, currentKey, userName, password;
    org.jsoup.nodes.Document gamesPage, boardDoc;
    org.jsoup.nodes.Element boardElement;
    org.jsoup.nodes.FormElement formElement;
    org.jsoup.nodes.Element boardPage;
	/**
	 * Each pane's HTML and base URL are kept as plain strings so restoreState can reload the web
	 * views from a Bundle.
	 */
	String formHtml, boardBaseUrl, boardHtml, listBaseUrl, listHtml, controlBaseUrl, controlHtml;
	/**
	 * hideBoardWeb decides whether boardWebView is shown each time it is (re)attached.
	 */
	boolean interactive = true, busy = false, hideBoardWeb = false;
	/**
	 * With compactLayout set, the web views skip the initial about:blank load and loadHtml
	 * collapses them before loading new content.
	 */
	public boolean preferAlt, compactLayout = false;
	/**
	 * Passed to TableFormatter when a board is loaded and saved and restored together with the
	 * other state.
	 */
	public int moveIndexes[];
    // 0 landscape, 1 portrait
    private int orientation;
	/**
	 * Worker threads report back through this handler and also use it to make their connections
	 * and read their streams.
	 */
	DownloadHandler handler = new DownloadHandler(this);

    private LinearLayout boardPane;
    public RenjuBoardView boardView;
    private ScrollView listScroll;
    LinearLayout listLayout;
    private ScrollView controlScroll;
    LinearLayout controlLayout;
    Button standaloneButton, renjuNetButton;
    FormTable formView;
    WebView boardWebView, listWebView, controlWebView;
    private GestureDetector gestureDetector;
    final ViewConfiguration viewConfig;
    /**
     * The fling threshold for SwipeListener, set to one third of the platform's maximum fling
     * velocity in the constructor.
     */
    public int minFlingVelocity;
    /**
     * Holds the most recently started cancelable task; each new request replaces it, and onCancel
     * interrupts whatever thread it holds at that moment.
     */
    private Thread worker;
	ProgressDialog progressDialog;
    public MenuItem uploadMenuItem, refreshMenuItem, pasteMenuItem;
    public ClipboardManager clipboard;
    /**
     * All of these are fixed in the constructor from string resources, so they stay constant for
     * the object's lifetime.
     */
    final String mediaUrl, tournamentsUrl, adminUrl, showGameUrl, indexUrl, updateGameUrl;

    public GameLayout(Context context) {
        super(context);

        // joinStrings puts "/" between the resources but not after the last one, so the trailing
        // slash is added here. For example, resources "a" and "b" give "a/b/".
        String renjuNetUrl = joinStrings(R.string.http, R.string.renju_net) + "/";
        mediaUrl = renjuNetUrl + getContext().getString(R.string.media) + "/";
        tournamentsUrl = mediaUrl + getContext().getString(R.string.tournaments_php);
        adminUrl = renjuNetUrl + getContext().getString(R.string.admin) + "/";
        showGameUrl = adminUrl + getContext().getString(R.string.show_game_php);
        indexUrl = adminUrl + getContext().getString(R.string.index_url);
        updateGameUrl = adminUrl + getContext().getString(R.string.update_game_url);

        this.boardPane = new LinearLayout(context);
        boardPane.setOrientation(LinearLayout.VERTICAL);
        addView(boardPane);
        this.boardView = new RenjuBoardView(context);
        boardPane.addView(boardView);
        // The board view fills the board pane; this pane is also where boardWebView is later
        // inserted above it at index 0.
        ViewGroup.LayoutParams vlp = boardView.getLayoutParams();
        vlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        vlp.height = ViewGroup.LayoutParams.MATCH_PARENT;

        listScroll = new ScrollView(context);
        addView(listScroll);
        this.listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listScroll.addView(listLayout);

        this.controlScroll = new ScrollView(context);
        addView(controlScroll);
        this.controlLayout = new LinearLayout(context);
        controlLayout.setOrientation(LinearLayout.VERTICAL);
        controlScroll.addView(controlLayout);
        LinearLayout controlRow1 = new LinearLayout(context);
        controlLayout.addView(controlRow1);
        this.standaloneButton = new Button(context);
        standaloneButton.setText(R.string.standalone);
        standaloneButton.setAllCaps(false);
        controlRow1.addView(standaloneButton);
        // The cast holds because addView on a LinearLayout gives the child
        // LinearLayout.LayoutParams.
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) standaloneButton.getLayoutParams();
        llp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        llp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        standaloneButton.setOnClickListener(this);
        this.renjuNetButton = new Button(context);
        renjuNetButton.setText(R.string.renju_net);
        renjuNetButton.setAllCaps(false);
        controlRow1.addView(renjuNetButton);
        llp = (LinearLayout.LayoutParams) renjuNetButton.getLayoutParams();
        llp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        llp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        renjuNetButton.setOnClickListener(this);

        // mode starts at 0, so calling setMode(4) differs from the current value and actually
        // applies the visibilities. A setMode(0) here would do nothing, because setMode only acts
        // when the mode changes.
        setMode(4);
        this.gestureDetector = new GestureDetector(context, new SwipeListener(this));

        this.viewConfig = ViewConfiguration.get(context);
        this.minFlingVelocity = viewConfig.getScaledMaximumFlingVelocity() / 3;
        this.progressDialog = new ProgressDialog(context);
        this.clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }
    public int getOrientation() {
        return orientation;
    }
    int getMode() {
        return mode;
    }
    /**
     * Does nothing when the mode is unchanged. Otherwise it shows only the panes the new mode uses
     * and refreshes the menu items, because canUpload depends on the mode. Values outside 0 to 4
     * are stored but leave the visibilities unchanged.
     */
    void setMode(int mode) {
        if (this.mode != mode) {
            this.mode = mode;
            switch (mode) {
                case 0:
                    boardPane.setVisibility(View.VISIBLE);
                    listScroll.setVisibility(View.GONE);
                    controlScroll.setVisibility(View.GONE);
                    break;
                case 1:
                    boardPane.setVisibility(View.VISIBLE);
                    listScroll.setVisibility(View.VISIBLE);
                    controlScroll.setVisibility(View.GONE);
                    break;
                case 2:
                    boardPane.setVisibility(View.GONE);
                    listScroll.setVisibility(View.VISIBLE);
                    controlScroll.setVisibility(View.GONE);
                    break;
                case 3:
                    boardPane.setVisibility(View.GONE);
                    listScroll.setVisibility(View.VISIBLE);
                    controlScroll.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    boardPane.setVisibility(View.GONE);
                    listScroll.setVisibility(View.GONE);
                    controlScroll.setVisibility(View.VISIBLE);
                    break;
                default: break;
            }

	        updateMenuItems();
        }
    }
	/**
	 * Orientation is taken from this view's own measured size, and SwipeListener and onLayout both
	 * read it. Only the visible panes are measured, all with the same exact size. For example, a
	 * 1080x1920 view in mode 1 is portrait, so the height is halved and the board and list are
	 * each measured at 1080x960.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        orientation = w > h ? 0 : 1;
        switch (mode) {
            case 1:
            case 3:
                // two panes share the screen
                switch (orientation) {
                    case 0: w /= 2; break;
                    case 1: h /= 2; break;
                    default: break;
                }
                break;
            default: break;
        }
        int ws = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        int hs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);

        switch (mode) {
            case 0:
            case 1:
                boardPane.measure(ws, hs);
                break;
            default: break;
        }

        switch (mode) {
            case 1:
            case 2:
            case 3:
                listScroll.measure(ws, hs);
                break;
            default: break;
        }

        switch (mode) {
            case 3:
            case 4:
                controlScroll.measure(ws, hs);
                break;
            default: break;
        }
	}
	/**
	 * Must agree with onMeasure's split. In landscape the first-named pane of the mode goes on the
	 * right and the other on the left; in portrait it goes in the bottom half and the other in the
	 * top half. In mode 3, for example, the controls sit left or top and the list sits right or
	 * bottom.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		switch (mode) {
		case 0:
			boardPane.layout(left, top, right, bottom);
			break;
		case 1:
			switch (orientation) {
			case 0:
				boardPane.layout((left + right) / 2, top, right, bottom);
				listScroll.layout(left, top, (left + right) / 2, bottom);
				break;
			case 1:
				boardPane.layout(left, (top + bottom) / 2, right, bottom);
				listScroll.layout(left, top, right, (top + bottom) / 2);
				break;
			default: break;
			}
			break;
		case 2:
			listScroll.layout(left, top, right, bottom);
			break;
		case 3:
			switch (orientation) {
			case 0:
				listScroll.layout((left + right) / 2, top, right, bottom);
				controlScroll.layout(left, top, (left + right) / 2, bottom);
				break;
			case 1:
				listScroll.layout(left, (top + bottom) / 2, right, bottom);
				controlScroll.layout(left, top, right, (top + bottom) / 2);
				break;
			default: break;
			}
			break;
		case 4:
			controlScroll.layout(left, top, right, bottom);
			break;
		default: break;
		}
	}
	/**
	 * Lets the gesture detector see events on their way to the children but returns false, so the
	 * children still receive and handle them.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		return false;
	}
	/**
	 * Returning true claims every event, so the detector keeps receiving the rest of a gesture
	 * even when no child consumed the down event.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		super.dispatchTouchEvent(ev);
        return true;
	}
	/**
	 * Returns false only in controls mode, so the caller can handle Back itself. In every other
	 * mode Back is consumed: the first press clears the board selection if there is one, and
	 * otherwise it returns to controls mode.
	 */
	public boolean handleBack() {
		if (mode == 4) {
			return false;
		} else {
			if (!boardView.clearSelection())
				setMode(4);
            return true;
		}
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		synchronized (worker) {
			if (worker != null)
				worker.interrupt();
		}
	}
	@Override
	public void onClick(View view) {
		// Standalone play keeps all moves, which also makes canUpload false. The web views are
		// detached and their references dropped so a later online click builds fresh ones. The
		// form table is only detached, so its reference remains.
		if (view == standaloneButton) {
			boardView.game.keepAllMoves = true;
			setMode(0);
			if (formView != null) {
				controlLayout.removeView(formView);
			}
			if (controlWebView != null) {
				controlLayout.removeView(controlWebView);
				controlWebView = null;
			}
			if (listWebView != null) {
				listLayout.removeView(listWebView);
				listWebView = null;
			}
			if (boardWebView != null) {
				boardPane.removeView(boardWebView);
				boardWebView = null;
			}
			requestType = -1;
			gameId = null;
		} else if (view == renjuNetButton) {
			// Online mode builds each web view only if it is missing. The board web view goes in
			// at index 0 so it sits above the board view. The load then starts with FormLoader
			// under the progress dialog.
			boardView.game.keepAllMoves = false;
			boardView.setHintsEnabled(preferAlt);
			requestType = 0;
			if (formView != null) {
				controlLayout.removeView(formView);
			}
			if (controlWebView == null) {
				controlWebView = new WebView(getContext());
				controlWebView.setWebViewClient(new OverrideUrlClient(this, 1));
				if (!compactLayout)
					controlWebView.loadUrl("about:blank");
				controlLayout.addView(controlWebView);
			}
			if (listWebView == null) {
				listWebView = new WebView(getContext());
				listWebView.setWebViewClient(new OverrideUrlClient(this, 2));
				if (!compactLayout)
					listWebView.loadUrl("about:blank");
				listLayout.addView(listWebView);
			}
			if (boardWebView == null) {
				boardWebView = new WebView(getContext());
				boardWebView.setWebViewClient(new OverrideUrlClient(this, 0));
				if (!compactLayout)
					boardWebView.loadUrl("about:blank");
				boardPane.addView(boardWebView, 0);
			}
			boardWebView.setVisibility(hideBoardWeb ? View.GONE : View.VISIBLE);

			handler.progress = 0;
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(this);
			progressDialog.setMessage(null);
			progressDialog.show();
			worker = new Thread(new FormLoader(this));
			worker.start();
		} else if (view instanceof ValueTextView) {
            openPage(((ValueTextView) view).label, ((ValueTextView) view).value);
        } else {
			// Any other clicked view counts only if its direct parent is a FormRow.
			ViewParent parent = view.getParent();
			if (parent instanceof FormRow)
				openEntry((FormRow) parent);
		}
	}
    /**
     * A value of 1 opens the games list in mode 3 with no second URL. Any other value opens a
     * single game in mode 1, with the second URL made by replacing the path segment in the label.
     * For example, a label ending in media/games/x becomes one ending in admin/show_game/x.
     */
    void openPage(String label, int value) {
        String gameUrl;
        if (value == 1) {
            requestType = 4;
            setMode(3);
            gameUrl = null;
        } else {
            requestType = 6;
            setMode(1);
            gameUrl = label.replace("media/games", "admin/show_game");
        }
        handler.progress = 0;
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(this);
        progressDialog.setMessage(null);
        progressDialog.show();
        worker = new Thread(new PageLoader(this, label, gameUrl));
        worker.start();
    }
	/**
	 * Only rows with inputType 0 start a board load. Such a row's parent must be a FormTable,
	 * because the cast throws otherwise.
	 */
	private void openEntry(FormRow entry) {
        if (entry.inputType == 0) {
            requestType = 2;
            FormTable source = (FormTable) entry.getParent();
            handler.progress = 0;
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(this);
            progressDialog.setMessage(null);
            progressDialog.show();
            worker = new Thread(new BoardLoader(this, source));
            worker.start();
        }
	}

    /**
     * The login thread is not stored in worker, so cancelling the progress dialog does not
     * interrupt it.
     */
    public void startLogin() {
        new Thread(new LoginTask(this)).start();
    }
	/**
	 * Uploading needs the board to be visible (mode 0 or 1), a non-empty key and game id, a game
	 * that truncates on rewind, and a game that is not in keep-all-moves mode.
	 */
	public boolean canUpload() {
		return ((mode == 0) || (mode == 1))
				&& (currentKey != null) && (currentKey.length() > 0)
				&& (gameId != null) && (gameId.length() > 0) && boardView.game.truncateOnRewind && !boardView.game.keepAllMoves;
	}
    public void updateMenuItems() {
	    if (uploadMenuItem != null)
	        uploadMenuItem.setEnabled(canUpload());
	    if (refreshMenuItem != null)
	        refreshMenuItem.setEnabled((currentKey != null) && (currentKey.length() > 0));
	    if (pasteMenuItem != null)
		    pasteMenuItem.setEnabled(clipboard.hasText());
    }
	/**
	 * Returns true as soon as the upload thread is started; the actual outcome is reported later
	 * by UploadTask through the handler.
	 */
	public boolean uploadGame() {
		boolean uploaded = false;

		if (canUpload()) {
			Toast.makeText(getContext(), getContext().getString(R.string.try_to_upload_as_game)
					+ " " + gameId, Toast.LENGTH_SHORT).show();
			worker = new Thread(new UploadTask(this));
			worker.start();
			uploaded = true;
		} else
			Toast.makeText(getContext(), getContext().getString(R.string.pluss) + " "
					+ getContext().getString(R.string.game) + " "
					+ gameId + " " + getContext().getString(R.string.was_not_uploaded) + " "
					+ getContext().getString(R.string.minuss), Toast.LENGTH_SHORT).show();

		return uploaded;
	}
    /**
     * Returns an empty string when called with no ids.
     */
    public String joinStrings(int... resourceIds) {
        String s = "";

        for (int i = 0; i < resourceIds.length; i++) {
            s += getContext().getString(resourceIds[i]);
            if (i + 1 < resourceIds.length)
                s += "/";
        }

        return s;
    }

    /**
     * In compact layout the view is first given zero height, so the new content is measured from
     * scratch. The requestLayout that follows lets it grow to the loaded content.
     */
    public void loadHtml(WebView webView, String baseUrl, String data,
                         String mimeType, String encoding, String historyUrl) {
        if (compactLayout)
            webView.layout(webView.getLeft(), webView.getTop(), webView.getRight(), webView.getTop());
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        if (compactLayout)
            webView.requestLayout();
    }
	/**
	 * The single-letter keys must match the ones restoreState reads, and they share the bundle
	 * with boardView.saveState, so they must not collide with its keys.
	 */
	public void saveState(Bundle bundle) {
		bundle.putInt("A", getMode());
		bundle.putString("B", userName);
		bundle.putString("C", password);
		bundle.putString("D", gameId);
		bundle.putString("E", currentKey);
		bundle.putIntArray("F", moveIndexes);
		bundle.putBoolean("G", preferAlt);
		bundle.putBoolean("H", compactLayout);
		bundle.putBoolean("I", hideBoardWeb);
		bundle.putString("J", boardBaseUrl);
		bundle.putString("K", boardHtml);
		bundle.putString("L", listBaseUrl);
		bundle.putString("M", listHtml);
		bundle.putString("N", controlBaseUrl);
		bundle.putString("O", controlHtml);
		bundle.putString("P", formHtml);
        boardView.saveState(bundle);
	}
	/**
	 * formElement is parsed again from the saved HTML with tournamentsUrl as its base URL. The web
	 * views are rebuilt only when the restored game is not in keep-all-moves mode, which is why
	 * boardView.restoreState must run first. The form table is inserted at index 1, just after the
	 * button row.
	 */
	public void restoreState(Bundle bundle) {
		setMode(bundle.getInt("A"));
        userName = bundle.getString("B");
        password = bundle.getString("C");
        gameId = bundle.getString("D");
		currentKey = bundle.getString("E");
		moveIndexes = bundle.getIntArray("F");
		preferAlt = bundle.getBoolean("G");
		compactLayout = bundle.getBoolean("H");
		hideBoardWeb = bundle.getBoolean("I");
		boardBaseUrl = bundle.getString("J");
        boardHtml = bundle.getString("K");
		listBaseUrl = bundle.getString("L");
        listHtml = bundle.getString("M");
		controlBaseUrl = bundle.getString("N");
        controlHtml = bundle.getString("O");
		formHtml = bundle.getString("P");
        if (formHtml != null)
            formElement = (org.jsoup.nodes.FormElement) org.jsoup.Jsoup.parse(formHtml, tournamentsUrl).select(getContext().getString(R.string.form)).first();
        boardView.restoreState(bundle);
		if (!boardView.game.keepAllMoves) {
			if (formElement != null) {
				formView = new FormTable(getContext(), formElement, this);
				controlLayout.addView(formView, 1);
			}
			boardWebView = new WebView(getContext());
			boardWebView.setWebViewClient(new OverrideUrlClient(this, 0));
			loadHtml(boardWebView, boardBaseUrl, boardHtml, getResources().getString(R.string.text_html),
					getContext().getString(R.string.ISO_8859_1), null);
			boardWebView.setVisibility(hideBoardWeb ? View.GONE : View.VISIBLE);
			boardPane.addView(boardWebView, 0);
			listWebView = new WebView(getContext());
			listWebView.setWebViewClient(new OverrideUrlClient(this, 2));
			loadHtml(listWebView, listBaseUrl, listHtml, getResources().getString(R.string.text_html),
					getContext().getString(R.string.ISO_8859_1), null);
			listLayout.addView(listWebView);
			controlWebView = new WebView(getContext());
			controlWebView.setWebViewClient(new OverrideUrlClient(this, 1));
			loadHtml(controlWebView, controlBaseUrl, controlHtml, getResources().getString(R.string.text_html),
					getContext().getString(R.string.ISO_8859_1), null);
			controlLayout.addView(controlWebView);
		}
	}
}
