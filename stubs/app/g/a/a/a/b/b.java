// Stand-in for the newbie-guide library's controller, under the obfuscated names that
// ArticleFragmentContent calls: adds the overlay to the anchor view and removes it again.
package g.a.a.a.b;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * show stores the label as shown before adding the overlay, and skips when it is already stored
 * unless alwaysShow is set. b() clears layout first so a repeat call does nothing, then removes
 * the view after the exit animation's duration.
 */
public class b {

    private final a builder;
    private c layout;

    b(a builder) {
        this.builder = builder;
    }

    void show() {
        if (layout != null || builder.page == null || builder.activity.isFinishing()) return;
        SharedPreferences sp = builder.activity.getSharedPreferences("newbie_guide", Context.MODE_PRIVATE);
        if (!builder.alwaysShow && sp.getBoolean(builder.label, false)) return;
        sp.edit().putBoolean(builder.label, true).apply();

        ViewGroup anchor = builder.anchor instanceof ViewGroup
                ? (ViewGroup) builder.anchor : (ViewGroup) builder.activity.getWindow().getDecorView();
        layout = new c(builder.activity, builder.page, this);
        anchor.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Animation enter = builder.page.getEnterAnimation();
        if (enter != null) layout.startAnimation(enter);
        if (builder.listener != null) builder.listener.a(this);
    }

    /** Removes the guide (after its exit animation) and reports it to the listener. */
    public void b() {
        if (layout == null) return;
        final c removing = layout;
        layout = null;
        Runnable remove = () -> {
            removing.clearAnimation();
            ViewGroup parent = (ViewGroup) removing.getParent();
            if (parent != null) parent.removeView(removing);
            if (builder.listener != null) builder.listener.b(this);
        };
        Animation exit = builder.page.getExitAnimation();
        if (exit != null) {
            removing.startAnimation(exit);
            new Handler(Looper.getMainLooper()).postDelayed(remove, exit.getDuration());
        } else {
            remove.run();
        }
    }
}
