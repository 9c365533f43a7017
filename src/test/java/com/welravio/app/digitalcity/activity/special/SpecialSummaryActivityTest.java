/*
 * Opens topic s1, waits for its title to load, then checks the tag grid and the last tag section.
 * It also checks that tapping that section's first item opens news article n2, and that the
 * loading view is hidden once the data has arrived.
 */
package com.welravio.app.digitalcity.activity.special;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welravio.app.digitalcity.DetailsTest;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.news.SummaryNewsActivity1;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SpecialSummaryActivityTest extends DetailsTest {
    @Test
    public void topicShowsTagSectionsAndOpensTheirItems() throws Exception {
        SpecialSummaryActivity a = Robolectric.buildActivity(SpecialSummaryActivity.class, intent(SpecialSummaryActivity.class, "intent_key_param_id", "s1")).setup().get();
        TextView title = (TextView) a.findViewById(R.id.tv_title);
        waitFor(() -> title.getText().length() > 0);
        assertEquals("城市更新专题", title.getText().toString());
        assertEquals(2, ((GridView) a.findViewById(R.id.gv_tags)).getAdapter().getCount());
        LinearLayout container = (LinearLayout) a.findViewById(R.id.ll_container);
        // The last child of the container is taken as the last tag section.
        View section = container.getChildAt(container.getChildCount() - 1);
        assertEquals("交通出行", ((TextView) section.findViewById(R.id.tv_title)).getText().toString());
        // The total label shows only "/" and the section's item count, here 2.
        assertEquals("/2", ((TextView) section.findViewById(R.id.tv_tagTotal)).getText().toString());
        ListView items = (ListView) section.findViewById(R.id.lv_special_content);
        assertEquals(2, items.getAdapter().getCount());
        // Position 0 opens the news screen with id n2 under "intent_key_param_id".
        items.performItemClick(null, 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SummaryNewsActivity1.class.getName(), next.getComponent().getClassName());
        assertEquals("n2", next.getStringExtra("intent_key_param_id"));
        assertEquals(View.GONE, a.findViewById(R.id.loading_view).getVisibility());
    }
}
