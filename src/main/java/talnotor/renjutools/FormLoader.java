package talnotor.renjutools;

class FormLoader implements Runnable {
    final GameLayout owner;

    FormLoader(GameLayout owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        try {
            owner.formElement = (org.jsoup.nodes.p) org.jsoup.h.a(owner.tournamentsUrl, owner.handler)
                    .a().a(owner.getContext().getString(R.string.form)).d();
            owner.formHtml = owner.formElement.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // end of progress
        owner.handler.sendEmptyMessage(2);
    }
}
