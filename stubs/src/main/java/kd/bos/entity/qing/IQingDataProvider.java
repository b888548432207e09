/*
 * Stand-in for the platform (kd.bos): data provider of a Qing analysis page (layout and paged rows).
 *
 * Host entry for Qing pages: open a kd.bos.mvc.form.FormView of the page with the provider as its plug-in (the
 * view registers its page id with SessionManager), let the page store its filter, then call
 * getMeta(view.getPageId()) for the columns and getData(view.getPageId(), start, limit) for a page of rows;
 * start counts from 1, and a start of 1 is the first page.
 */
package kd.bos.entity.qing;

public interface IQingDataProvider {
    QingMeta getMeta(String qingPageId);

    QingData getData(String qingPageId, int start, int limit);
}
