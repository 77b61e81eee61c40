package eldefen.cryptowin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import eldefen.cryptowin.Activities.LogoActivity;

/**
 * The README's start command: the host's part. Starts the local backend, launches the launcher
 * activity, follows it to the screen it opens, prints that screen's texts and saves it as
 * target/start.png. Kept out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Runs only the backend from AppTestSupport; the instance fixtures of the other tests are not
     * used here.
     */
    @Test
    public void start() throws Exception {
        AppTestSupport.startBackend();
        Activity screen = AppTestSupport.follow(Robolectric.buildActivity(LogoActivity.class).setup().get());
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(root);
        // The decor view must already be laid out. A zero width or height makes createBitmap
        // throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, and target/ must exist or
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // A view that is not visible is skipped along with its whole subtree. Empty texts are left
        // out.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
