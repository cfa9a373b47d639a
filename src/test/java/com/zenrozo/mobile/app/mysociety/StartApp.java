package com.zenrozo.mobile.app.mysociety;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrozo.mobile.app.mysociety.authentication.SelectSocietyScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.BackendStandIn;

/**
 * The app's start under Robolectric, its host here: the backend stand-in (unless -Dmysociety.baseUrl names one
 * already running), then the launcher screen with its data, printed as text and saved as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // An already set property wins, so the same test can run against any backend.
        if (System.getProperty("mysociety.baseUrl") == null) {
            System.setProperty("mysociety.baseUrl", "http://127.0.0.1:" + BackendStandIn.start(0) + "/api/");
        }
        SelectSocietyScreen screen = Robolectric.buildActivity(SelectSocietyScreen.class).setup().get();
        Spinner societies = screen.findViewById(R.id.dropdownsocietySelect);
        // The society list arrives from the backend; an empty store leaves only the placeholder.
        for (long end = System.currentTimeMillis() + 5000; societies.getAdapter().getCount() < 2
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Idling the main looper runs the responses that network threads have posted. The loop
            // stops once the adapter holds two entries, the placeholder plus one society, or after
            // 5000 ms, and it does not fail on timeout.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle, so work posted by the last response runs before layout.
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        // Exact specs give the view tree a fixed phone-sized frame that matches the bitmap below.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("Backend: " + System.getProperty("mysociety.baseUrl"));
        print(root);
        // The bitmap is the same size as the layout, so the whole tree fits into it.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so a target folder must exist under the working directory or
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: target/start-screen.png");
    }

    /** The visible texts, and each drop-down's entries as a person sees them when opening it. */
    private static void print(View view) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The Spinner check comes before the ViewGroup check because a Spinner is itself a
        // ViewGroup, and its items come from the adapter rather than from child views.
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            StringBuilder entries = new StringBuilder();
            for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
                // Entries are joined with " | ", so three items A, B and C print as "A | B | C",
                // each through its toString.
                entries.append(i == 0 ? "" : " | ").append(spinner.getAdapter().getItem(i));
            }
            System.out.println("[drop-down] " + entries);
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Buttons and edit fields are TextViews and print here too. An empty TextView is not a
            // ViewGroup, so it prints nothing.
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            // Children are visited in order, which gives a depth-first listing that follows the
            // order of the layout.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
