// The README's start command (not a test; surefire runs it only when named with -Dtest=AppStart).
// It starts the backend stand-in, launches the app's launcher activity in Robolectric, runs the
// main looper until the app settles, prints the activity reached and writes a PNG of its window
// under target/. It then taps the guide's enter button, as a person would, and starts the app a
// second time, which now goes to MainActivity.
package stub;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.activity.LoadingActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        Backend.start();
        Activity reached = launch(1);
        if (reached != null && reached.findViewById(R.id.sp_vp) != null) {
            // The second page keeps the third (with the enter button) laid out beside it. The third
            // page's endless view animations are left unstarted: Robolectric's simulation of them
            // never lets the main looper idle.
            ((ViewPager) reached.findViewById(R.id.sp_vp)).setCurrentItem(1);
            Run.settle(500);
            reached.findViewById(R.id.tv_main).performClick();
            Run.settle(500);
            launch(2);
        }
    }

    private static Activity launch(int run) throws Exception {
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Activity reached = Run.next(loading, 5000);
        Run.settle(1500);
        if (reached == null) {
            System.out.println("START " + run + ": stayed on " + loading.getClass().getSimpleName());
            return null;
        }
        File png = Run.png(reached, new File(System.getProperty("png.dir", "target"), "start-" + run + ".png"));
        System.out.println("START " + run + ": reached " + reached.getClass().getSimpleName() + ", screen in " + png);
        return reached;
    }
}
