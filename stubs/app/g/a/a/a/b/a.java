// Stand-in for the newbie-guide library's builder, under the obfuscated names that
// ArticleFragmentContent calls.
package g.a.a.a.b;

import android.app.Activity;
import android.view.View;

public class a {

    final Activity activity;
    String label = "";
    View anchor;
    g.a.a.a.d.b listener;
    g.a.a.a.e.a page;
    boolean alwaysShow;

    public a(Activity activity) {
        this.activity = activity;
    }

    /** The label under which "already shown" is remembered. */
    public a a(String label) {
        this.label = label;
        return this;
    }

    /** The view group the overlay is added to (the decor view when not set). */
    public a a(View anchor) {
        this.anchor = anchor;
        return this;
    }

    public a a(g.a.a.a.d.b listener) {
        this.listener = listener;
        return this;
    }

    public a a(g.a.a.a.e.a page) {
        this.page = page;
        return this;
    }

    /** true shows the guide every time, false only the first time for the label. */
    public a a(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
        return this;
    }

    /** Shows the guide. */
    public b b() {
        b controller = new b(this);
        controller.show();
        return controller;
    }
}
