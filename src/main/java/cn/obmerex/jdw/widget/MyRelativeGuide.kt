/*
 * Passes the layout, gravity and padding to g.a.a.a.e.b. Once the layout is inflated, it loads the
 * top and bottom guide pictures from the URLs kept in MyApplication, such as those set after
 * WeChat login. An empty URL leaves that image unloaded.
 */
package cn.obmerex.jdw.widget

import android.view.View
import android.widget.ImageView
import cn.obmerex.jdw.R
import cn.obmerex.jdw.base.MyApplication
import com.zenreren.libcommon.image.JkImageLoader

/**
 * 文章列表新手引导的提示布局，显示在高亮条目的 gravity 一侧
 */
class MyRelativeGuide(layoutRes: Int, gravity: Int, padding: Int) :
    g.a.a.a.e.b(layoutRes, gravity, padding) {

    override fun onLayoutInflated(view: View) {
        JkImageLoader.getInstance().loadImageNet(
            view.findViewById<ImageView>(R.id.guide_top_image), MyApplication.showArticleListGuideMaskTopPic
        )
        JkImageLoader.getInstance().loadImageNet(
            view.findViewById<ImageView>(R.id.guide_bottom_image), MyApplication.showArticleListGuideMaskBottomPic
        )
    }
}
