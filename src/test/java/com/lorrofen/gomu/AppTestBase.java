package com.lorrofen.gomu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import backend.ApiServer;

import com.android.volley.RequestQueue;
import com.lorrofen.gomu.service.Api;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Every test talks to a fresh stand-in server on a free loopback port, signed in as Ali.
 */
public abstract class AppTestBase {
    protected ApiServer server;
    protected PreferenceManager prefs;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(0, Path.of(ApiServer.DATA));
        prefs = new PreferenceManager(RuntimeEnvironment.getApplication());
        prefs.setUrl(server.getUrl());
        prefs.setAuthToken("token-ali");
        // The app's queue is a singleton; each test's application gets its own.
        Field instance = Api.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper, where Volley delivers its replies, until the condition holds.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Runs the main looper until every request in the app's queue is answered or cancelled.
     */
    protected static void waitForReplies() throws Exception {
        Field field = Api.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        RequestQueue queue = (RequestQueue) field.get(Api.getInstance(RuntimeEnvironment.getApplication()));
        AtomicInteger open = new AtomicInteger();
        waitFor(() -> {
            // The filter is shown each request still under way, and cancels none.
            open.set(0);
            queue.cancelAll(request -> open.incrementAndGet() < 0);
            return open.get() == 0;
        });
    }

    /**
     * The row at a position of a list, made and bound by its own adapter.
     */
    @SuppressWarnings("unchecked")
    protected static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * One row of a list bound at a position, then recycled and bound again at another.
     */
    @SuppressWarnings("unchecked")
    protected static View recycled(RecyclerView list, int first, int then) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(first));
        adapter.bindViewHolder(holder, first);
        adapter.bindViewHolder(holder, then);
        return holder.itemView;
    }

    /**
     * The text of one view in every row of a list.
     */
    protected static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return out;
    }

    /**
     * Starts, as the system would, the activity that the given one asked for last.
     */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
