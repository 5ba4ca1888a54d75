/*
 * Builds StartActivity with Robolectric and runs the main looper until the order-type container
 * has buttons. It then prints the visible texts of the view tree and draws the decor view into a
 * PNG. The Config qualifiers fix the size: 411 by 891 dp at xxhdpi (density 3) gives 1233 by 2673
 * pixels.
 */
package com.garrevio.whitelabel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrevio.whitelabel.activities.startactivity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import uk.co.hungrrr.redcloakfishbar.R;

/**
 * The start command: opens the start screen against the stand-in server with its seed data,
 * prints the texts it shows and writes a picture of it to target/start-screen.png.
 * Not part of the test run; the README says how to start it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppLauncher extends ServerTestBase {

    @Test
    public void start() throws Exception {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor(() -> {
            ViewGroup buttons = activity.findViewById(R.id.llOrderTypesContainer);
            return buttons != null && buttons.getChildCount() > 0;
        });
        // The sleep lets work on other threads finish; the second waitFor idles the looper so
        // their posted results reach the views before capture.
        Thread.sleep(500);
        waitFor(() -> true);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Throws if the target directory is missing; PNG ignores the quality value.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the start screen: target/start-screen.png");
    }

    private static void printTexts(View view) {
        // Skips hidden, zero-scaled and off-screen views along with everything inside them.
        if (view.getVisibility() != View.VISIBLE || view.getScaleX() == 0 || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("screen: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
