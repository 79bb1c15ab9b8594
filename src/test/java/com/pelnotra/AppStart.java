/*
 * Starts MainActivity under Robolectric on a 360x640dp xhdpi screen with native graphics.
 * PlayerState.apiUrl is taken from the api.url system property when one is given. The window's
 * decor view is then drawn into a bitmap, saved as target/start.png. Every shown, non-empty text
 * is printed, walking the view tree depth first in child order.
 */
package com.pelnotra;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotra.mp3download.MainActivity;
import com.pelnotra.utils.PlayerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The app's start here: MainActivity built by Robolectric against the backend named by -Dapi.url;
 * saves target/start.png and prints the texts the screen shows. Run by the README's start command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        // The current apiUrl is the fallback, so the property only overrides it; it is set before
        // the activity is built so startup already reads it.
        PlayerState.apiUrl = System.getProperty("api.url", PlayerState.apiUrl);
        TestHelpers.host();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHelpers.settle();
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
        // zero, so this relies on setup() having laid the window out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; opening the stream fails if target does not exist.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== the screen shows (saved target/start.png):");
        print(root);
    }

    private static void print(View view) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
