package com.pelnotra;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.pelnotra.utils.PlayerState;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the backend stand-in on a free port of 127.0.0.1, and waiting for the app's async tasks. */
public final class TestHelpers {
    private static int port;

    /** Starts stubs/backend/Server.java once and points the app at it. */
    public static void backend() throws Exception {
        // 0 means not started; one server serves every later test in the JVM.
        if (port == 0) {
            // Server sits in the unnamed package, which cannot be imported, hence reflection; port
            // 0 takes a free port.
            Object server = Class.forName("Server").getMethod("start", int.class).invoke(null, 0);
            port = ((com.sun.net.httpserver.HttpServer) server).getAddress().getPort();
        }
        PlayerState.apiUrl = "http://127.0.0.1:" + port + "/api.php";
    }

    /** What Android itself does at start and Robolectric leaves out: creates the providers of the merged manifest. */
    public static void host() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Runs the main looper until the condition holds (async tasks run on real threads). */
    public static void until(BooleanSupplier done) throws InterruptedException {
        // Fails after 200 rounds, at least 5 s of sleeping.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /** Lets pending background work and its results run. */
    public static void settle() throws InterruptedException {
        // No condition: always about 1 s (40 × 25 ms) plus looper work.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** A finger tap on the window, at the centre of a row of a screen that another one was opened over. */
    public static void tapOver(Activity activity, RecyclerView beneath, int position) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        // Lays the window out again so row coordinates are current.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        // Throws if no row is bound at that position.
        View row = beneath.findViewHolderForAdapterPosition(position).itemView;
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // Sent to the top window's root, so the view on top there receives it.
        touch(root, at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f);
        settle();
    }

    /** A finger down and up at a point of the view (RecyclerItemClickListener reacts to touch events). */
    public static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private TestHelpers() {
    }
}
