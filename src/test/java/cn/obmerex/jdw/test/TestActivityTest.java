/*
 * Starts TestActivity through its full lifecycle and checks the text of the first view in its
 * layout.
 */
package cn.obmerex.jdw.test;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.obmerex.jdw.AppTest;

public class TestActivityTest extends AppTest {

    /** TestActivity shows its layout. */
    @Test
    public void showsItsLayout() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The inflated layout is the content frame's first child, and the asserted text sits in
        // that layout's first child.
        ViewGroup root = (ViewGroup) content.getChildAt(0);
        assertEquals("测试页面", ((TextView) root.getChildAt(0)).getText().toString());
    }
}
