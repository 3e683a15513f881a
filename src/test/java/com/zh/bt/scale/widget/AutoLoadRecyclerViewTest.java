/*
 * Checks that AutoLoadRecyclerView asks its listener for the next page once when the end of the
 * list is reached, ignores further trips to the end until loadFinish(false) is called, and then
 * asks again. The adapter has 30 rows of 100 px in a list 1000 px tall, so only about 10 rows show
 * at a time and only showing row 29 reaches the end.
 */
package com.zh.bt.scale.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoLoadRecyclerViewTest {

    /**
     * Counts calls to loadMore.
     */
    private int loads;

    @Test
    public void asksForNextPageOncePerFinish() {
        Context context = RuntimeEnvironment.getApplication();
        AutoLoadRecyclerView list = new AutoLoadRecyclerView(context, null);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemCount() {
                return 30;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }
        });
        list.setLoadMoreListener(new AutoLoadRecyclerView.onLoadMoreListener() {
            @Override
            public void loadMore() {
                loads++;
            }
        });

        // Two trips to the end with no loadFinish in between give a single load.
        showRow(list, 0);
        showRow(list, 29);
        showRow(list, 0);
        showRow(list, 29);
        assertEquals(1, loads);

        // After loadFinish(false), the next trip to the end asks again, making 2 in all.
        list.loadFinish(false);
        showRow(list, 0);
        showRow(list, 29);
        assertEquals(2, loads);
    }

    private static void showRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // The list is never drawn, so measure and layout are run by hand; the layout is what
        // applies the scroll and places the rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1000);
    }
}
