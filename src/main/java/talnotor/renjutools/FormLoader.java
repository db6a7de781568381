/*
 * Fetches the tournaments page on a worker thread and keeps its first form, both as a jsoup
 * element and as HTML text on the owner, then always sends handler message 2.
 */
package talnotor.renjutools;

class FormLoader implements Runnable {
    final GameLayout owner;

    FormLoader(GameLayout owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        try {
            owner.formElement = (org.jsoup.nodes.FormElement) owner.handler.connect(owner.tournamentsUrl)
                    .get().select(owner.getContext().getString(R.string.form)).first();
            // The HTML copy is what GameLayout.saveState stores, so restoreState can parse the
            // form again without a network call.
            owner.formHtml = owner.formElement.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // end of progress
        owner.handler.sendEmptyMessage(2);
    }
}
