/*
 * Picks one table out of a jsoup element and rewrites it in place for display. It can unwrap every
 * link, delete listed columns, and in anchor mode 1 wrap each cell's first child in the row's link
 * when the row has exactly one. The result stays in table, which remains null when base is null or
 * the requested table cannot be selected.
 */
package talnotor.renjutools;

import android.content.Context;

public class TableFormatter {
    public org.jsoup.nodes.Element table = null;

    public TableFormatter(Context context, org.jsoup.nodes.Element base, int sourceTableIndex,
                          int anchorMode,
                          int[] deleteColumns) {
        if (base != null)
            try {
                // Any failure, such as an index past the number of tables found, is swallowed and
                // leaves table null.
                table = base.select(context.getString(R.string.table)).get(sourceTableIndex);
            } catch (Throwable ex) {
            }
        if (table != null) {
            if (anchorMode == 2) {
                table.select(context.getString(R.string.a_href)).unwrap();
            }
            // Rows are taken as the children of the table's first child element.
            org.jsoup.select.Elements rows = table.child(0).children();
            String singleHref;
            for (int i = 0; i < rows.size(); ++i) {
                org.jsoup.nodes.Element row = rows.get(i);
                org.jsoup.select.Elements rowLinks = row.select(context.getString(R.string.a_href));
                // A row's link is used only when the row has exactly one; with none or several, no
                // cell in that row is wrapped.
                if (rowLinks.size() == 1)
                    singleHref = rowLinks.attr(context.getString(R.string.href));
                else
                    singleHref = null;
                org.jsoup.select.Elements tds = row.children();

                cells:
                for (int j = tds.size(); --j >= 0; ) {
                    int colspan;
                    org.jsoup.nodes.Element td = tds.get(j);
                    org.jsoup.nodes.Element colspanAttr = td.select(context.getString(R.string.td_colspan)).first();
                    if (colspanAttr == null)
                        colspan = 1;
                    else
                        colspan = Integer.valueOf(colspanAttr.attr(context.getString(R.string.colspan)));
                    if (deleteColumns != null)
                        for (int k = deleteColumns.length; --k >= 0; )
                            if (deleteColumns[k] >= j && deleteColumns[k] < j + colspan) {
                                if (colspan <= 1) {
                                    td.remove();
                                    continue cells;
                                } else {
                                    colspan--;
                                    colspanAttr.attr(context.getString(R.string.colspan), Integer.toString(colspan));
                                }
                            }
                    // Mode 2 was applied to the whole table before the loop; only mode 1 acts per
                    // cell.
                    switch (anchorMode) {
                        case 1:
                            if (singleHref != null) {
                                org.jsoup.nodes.Node singleCell = td.select(context.getString(R.string.td)).first();
                                if (singleCell.childNodeSize() > 0)
                                    singleCell.childNode(0)
                                            .wrap(context.getString(R.string._a_href_) + singleHref + context.getString(R.string.___a));
                            }
                            break;

                        default:
                    }
                }
            }
        }
    }
}
