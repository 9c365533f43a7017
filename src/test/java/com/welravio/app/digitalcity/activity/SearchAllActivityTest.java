/*
 * Tests the search-all screen against the server's details_articles. The screen first lists 15
 * results with a load-more footer and pages to the end. It then narrows the results by keyword,
 * content type and day range, and opens a result as an article.
 */
package com.welravio.app.digitalcity.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravio.app.digitalcity.DetailsTest;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.news.SummaryNewsActivity1;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SearchAllActivityTest extends DetailsTest {
    /**
     * Counts result rows only, leaving out the load-more footer that is shown while more pages
     * remain.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    @Test
    public void searchPagesFiltersByKeywordTypeAndDayAndOpensResult() throws Exception {
        SearchAllActivity a = Robolectric.buildActivity(SearchAllActivity.class).setup().get();
        PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.lv_ptr);
        ListView list = ptr.getRefreshableView();
        waitFor(() -> rows(list) == 15);
        assertEquals(1, list.getFooterViewsCount());
        // Drives the pull-to-refresh scroll callback by hand. First near the top, then with 12
        // rows visible from row 4, so 4 + 12 reaches the total of 16 (15 results plus the footer),
        // which asks for the next page.
        ptr.onScroll(list, 0, 1, 16);
        ptr.onScroll(list, 4, 12, 16);
        waitFor(() -> rows(list) == server.store.getAsJsonArray("details_articles").size());
        // After the last page the footer is gone.
        assertEquals(0, list.getFooterViewsCount());

        ((EditText) a.findViewById(R.id.et_search)).setText("公园");
        a.findViewById(R.id.iv_search).performClick();
        // The keyword matches two articles; choosing the diagram type keeps one of them.
        waitFor(() -> rows(list) == 2);
        a.findViewById(R.id.rb_type_diagram).performClick();
        waitFor(() -> rows(list) == 1);

        ((EditText) a.findViewById(R.id.et_search)).setText("");
        // With the keyword cleared and all types chosen, the list returns to a first page of 15.
        a.findViewById(R.id.rb_type_all).performClick();
        waitFor(() -> rows(list) == 15);
        a.findViewById(R.id.tv_filter).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rg_search_date).getVisibility());
        a.findViewById(R.id.rb_date_three).performClick();
        // The three-day range keeps 4 articles and today keeps 1.
        waitFor(() -> rows(list) == 4);
        a.findViewById(R.id.rb_date_today).performClick();
        waitFor(() -> rows(list) == 1);

        // The first remaining row opens SummaryNewsActivity1 with its id, n1, as
        // intent_key_param_id.
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SummaryNewsActivity1.class.getName(), next.getComponent().getClassName());
        assertEquals("n1", next.getStringExtra("intent_key_param_id"));
    }
}
