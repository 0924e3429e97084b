/*
 * A paged article list for one artType/classifyType pair, fed by ArticleContentViewModel LiveData
 * and shown in a RecyclerView inside a SpringView. The lifecycle methods build the list in a fixed
 * order: newInstance stores both types as arguments, onCreate reads them, onCreateView builds the
 * view model and binding from them, onViewCreated wires the adapter and widgets, and
 * onLazyLoadData subscribes to the model. Pull-to-refresh and load-more share loadDirection and
 * pageNumber: the direction decides whether results are prepended or appended, and the page
 * advances only when the loading LiveData reports true. A guide overlay is triggered by EventBus
 * events or the visibility hint, runs 600 ms later through GuideShowTask, and is tracked with
 * guideCancelled and guideShowing.
 */
package cn.obmerex.jdw.ui.content

import android.Manifest
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.core.listener.OnItemClickListener
import app.common.core.listener.OnLoadMoreListener
import app.common.core.log.AppLogger
import app.base.common.utils.ArticleRouter
import app.common.core.share.ShareHelper
import cn.obmerex.jdw.R
import cn.obmerex.jdw.base.BaseFragment
import cn.obmerex.jdw.base.MyApplication
import cn.obmerex.jdw.databinding.FragmentArticleContentBinding
import cn.obmerex.jdw.model.ArtListUploadTipsModel
import cn.obmerex.jdw.model.ArticleModel
import cn.obmerex.jdw.model.event.EventCancelGuideShow
import cn.obmerex.jdw.model.event.EventChooseZfTab
import cn.obmerex.jdw.model.event.EventGuideShow
import cn.obmerex.jdw.ui.content.adapter.ArtListAdapter
import cn.obmerex.jdw.ui.zhuanfa.ZhuanFaFragment
import cn.obmerex.jdw.widget.MyRelativeGuide
import com.liaoinstan.springview.widget.SpringView
import com.zenreren.libcommon.permission.JkCheckPermissionUtil
import com.zenreren.libcommon.permission.callback.IJkPermissionCallback
import com.zenreren.libcommon.utils.JkEventBus
import java.util.concurrent.atomic.AtomicBoolean
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import refresh.widget.style.container.RefreshFooter
import refresh.widget.style.container.RefreshHeader

/**
 * Acts as the row click listener for ArtListAdapter and as the refresh/load-more listener for
 * SpringView.
 */
class ArticleFragmentContent : BaseFragment(), OnItemClickListener, SpringView.OnFreshListener {

    /**
     * Reads the binding on every access, so it must not be used before onCreateView assigns
     * dataBinding.
     */
    private val progressBar: ProgressBar? get() = dataBinding.articleContentProgressBar
    lateinit var viewModel: ArticleContentViewModel
    /**
     * The same list instance is handed to ArtListAdapter, so rows appear by mutating it and
     * calling notifyDataSetChanged; assigning a new list here without a new adapter would leave
     * the adapter showing the old one.
     */
    lateinit var listData: MutableList<Any>
    lateinit var adapter: ArtListAdapter
    lateinit var dataBinding: FragmentArticleContentBinding
    lateinit var springView: SpringView
    lateinit var recyclerView: RecyclerView
    lateinit var uploadTipsLayout: LinearLayout
    lateinit var uploadTipsText: TextView
    lateinit var uploadTipsButton: TextView
    lateinit var goTopView: ImageView

    // 新手引导相关设置
    private var guide: g.a.a.a.b.b? = null
    /**
     * Adapter position the guide points at, written only by GuideShowTask and passed on to
     * showGuideAt.
     */
    private var visiblePosition = 0
    /**
     * Set by EventCancelGuideShow and cleared by EventGuideShow type 2; while true,
     * setUserVisibleHint does not schedule the guide and GuideShowTask does not show it.
     */
    private var guideCancelled = false
    // 已经显示引导弹框
    private var guideShowing = AtomicBoolean(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogger.log(this, TAG, "onCreate==> type = $artType")

        // Arguments come from newInstance; if a key is absent the value stays -1.
        val args = arguments
        if (args != null) {
            artType = args.getInt(KEY_ART_TYPE, -1)
            classifyType = args.getInt(KEY_CLASSIFY_TYPE, -1)
        }
    }

    /**
     * The observers touch listData, adapter, springView and the tips views assigned in
     * onViewCreated, so they must not fire before it. setFirstLoadData(true) here is paired with
     * setFirstLoadData(false) in onDestroyView.
     */
    override fun onLazyLoadData() {
        super.onLazyLoadData()

        setFirstLoadData(true)
        progressBar?.visibility = View.GONE

        viewModel.getUploadTips().observe(this, object : Observer<ArtListUploadTipsModel> {
            override fun onChanged(listUploadTips: ArtListUploadTipsModel?) {
                // Only show == 1 displays the tips bar with showDesc; any other value hides it.
                if (1 == listUploadTips!!.show) {
                    uploadTipsLayout.visibility = View.VISIBLE
                    uploadTipsText.text = listUploadTips.showDesc
                } else {
                    uploadTipsLayout.visibility = View.GONE
                }
            }

        })

        viewModel.getArticleList().observe(this, object : Observer<List<Any>> {
            override fun onChanged(articles: List<Any>?) {
                AppLogger.log(this@ArticleFragmentContent, TAG, "加载文章列表 观察: " + articles!!.size)
                // Example: with listData [A, B], a refresh that returns [X] gives [X, A, B], while
                // a load-more that returns [C] gives [A, B, C].
                if ("up" == loadDirection) {
                    listData.addAll(0, articles)
                } else {
                    listData.addAll(articles)
                }
                // A full rebind is used because new rows may have gone at either end of the list.
                adapter.notifyDataSetChanged()
            }
        })

        viewModel.getLoading().observe(this, object : Observer<Boolean> {
            override fun onChanged(pageLoaded: Boolean?) {
                // Both header and footer animations are stopped whether or not the page loaded.
                springView.onFinishFreshAndLoad()
                // pageNumber starts at 1 and is shared by both directions: after one successful
                // load it is 2, and the next onRefresh or onLoadmore both request page 2. On false
                // it stays put, so the same page is requested again.
                if (pageLoaded!!) {
                    AppLogger.log(this@ArticleFragmentContent, TAG, "it = true")
                    pageNumber++
                } else {
                    AppLogger.log(this@ArticleFragmentContent, TAG, "it = false")
                }
            }
        })

        // This fragment is registered on the bus, so the posted EventGuideShow(2) also reaches its
        // own eventGuideShow.
        if (1 == MyApplication.showArticleListGuide) {
            JkEventBus.get().postEvent(EventGuideShow(2))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registration is undone in onDestroy.
        JkEventBus.get().registerEvent(this)
        AppLogger.log(this, TAG, "onCreateView==> type = $artType")

        // The factory takes classifyType and artType read in onCreate, so onCreate must have run
        // first.
        val viewModelFactory = ArticleContentViewModel.ArticleContentViewModelFactory(
            activity!!, classifyType, artType
        )
        // Scoped to this fragment, so the same model instance comes back while the fragment's
        // ViewModelStore lives.
        viewModel = ViewModelProvider(this, viewModelFactory).get(ArticleContentViewModel::class.java)
        viewModel.activity = activity!! // a model kept over a rotation answers to the activity now shown

        dataBinding = FragmentArticleContentBinding.inflate(inflater)
        return dataBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppLogger.log(this, TAG, "onViewCreated==> type = $artType")
        try {
            // Only for artType 801: if the location permissions are not granted, they are
            // requested. PermissionCallback ignores both outcomes, and any exception is caught so
            // list setup still runs.
            if (801 == artType) {
                if (!JkCheckPermissionUtil.checkPermission(
                        arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ) )) {
                    JkCheckPermissionUtil.requestPermissions(
                        requireActivity(),
                        arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ),
                        PermissionCallback()
                    )
                }
            }
        } catch (ex: Exception) {
        }

        // A fresh list on every view creation, so a recreated view starts empty and observers
        // append to the new list.
        listData = ArrayList()
        adapter = ArtListAdapter(context!!, listData)
        // The adapter's own load-more trigger does the same as SpringView's onLoadmore.
        adapter.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                loadDirection = "down"
                viewModel.loadArticles(pageNumber, loadDirection)
            }
        })
        adapter.setOnItemClickListener(this)

        recyclerView = dataBinding.articleContentListView
        springView = dataBinding.springRefreshView
        uploadTipsLayout = dataBinding.articleContentUploadTipsLayout
        uploadTipsText = dataBinding.articleContentUploadTipsDescText
        uploadTipsButton = dataBinding.articleContentUploadTipsButton

        goTopView = dataBinding.articleContentGoTop
        goTopView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                recyclerView.scrollToPosition(0)
            }
        })

        // The button only posts EventChooseZfTab(6) and keeps no reference to this fragment.
        uploadTipsButton.setOnClickListener(OpenZfTabListener)

        // The spinner stays visible until onLazyLoadData hides it.
        progressBar!!.visibility = View.VISIBLE
        springView.setFooter(RefreshFooter(springView.getContext()))
        springView.setHeader(RefreshHeader(springView.getContext()))
        springView.setType(SpringView.Type.FOLLOW)
        // Give.BOTH enables both header and footer, so onRefresh and onLoadmore can both fire.
        springView.setGive(SpringView.Give.BOTH)
        springView.setListener(this)
        recyclerView.layoutManager = LinearLayoutManager(context)

        val itemDecoration = DividerItemDecoration(context,
            DividerItemDecoration.VERTICAL)
        itemDecoration.setDrawable(resources.getDrawable(R.drawable.divider))
        recyclerView.addItemDecoration(itemDecoration)
        recyclerView.adapter = adapter

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the flag that onLazyLoadData set.
        setFirstLoadData(false)
        AppLogger.log(this, TAG, "onDestroyView==> type = $artType")
    }

    override fun onDetach() {
        super.onDetach()
        AppLogger.log(this, TAG, "onDetach==> type = $artType")
    }

    override fun onDestroy() {
        super.onDestroy()
        JkEventBus.get().unRegisterEvent(this)
        AppLogger.log(this, TAG, "onDestroy==> type = $artType")
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        AppLogger.log(this, TAG, "onHiddenChanged---> $hidden")
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // For example, an empty bottom mask picture string makes isShowBottomGuide false, and
            // no guide is scheduled.
            val isShowTopGuide = MyApplication.showArticleListGuideMaskTopPic.length > 0
            val isShowBottomGuide = MyApplication.showArticleListGuideMaskBottomPic.length > 0
            // The guide is scheduled only when the page becomes visible, it is not cancelled, the
            // global flag is 1, and both mask picture strings are non-empty.
            if (!guideCancelled && 1 == MyApplication.showArticleListGuide && isShowTopGuide && isShowBottomGuide) {
                AppLogger.log(this, TAG, "setUserVisibleHint--》 显示 --> " +
                        isVisible + " ,, parent : " + parentFragment?.isVisible + " ,, " + isVisibleToUser)
                scheduleGuideShow()
            }
        }
    }

    /**
     * A singleton that holds no reference to any fragment instance, so one object serves every
     * instance.
     */
    object OpenZfTabListener : View.OnClickListener {
        override fun onClick(v: View?) {
            JkEventBus.get().postEvent(EventChooseZfTab(6))
        }
    }

    /**
     * Delivered on the main thread, so it does not race with GuideShowTask, which also runs there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventCancelGuideShow(event: EventCancelGuideShow) {
        AppLogger.log(this, TAG, "EventBus-1-》收到取消消息")
        guideCancelled = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventGuideShow(event: EventGuideShow) {
        // Only type 2 is handled. It resets guideCancelled, so later visibility hints can schedule
        // the guide again.
        if (2 == event.type) {
            guideCancelled = false

            val isShowTopGuide = MyApplication.showArticleListGuideMaskTopPic.length > 0
            val isShowBottomGuide = MyApplication.showArticleListGuideMaskBottomPic.length > 0

            AppLogger.log(this, TAG, "EventBus-1-》$guideCancelled")
            if (1 == MyApplication.showArticleListGuide && isShowTopGuide && isShowBottomGuide) {
                scheduleGuideShow()
            }
        }
    }

    private fun scheduleGuideShow() {
        // With no parent fragment, nothing is scheduled. Each call posts a separate task, and
        // GuideShowTask re-checks guideShowing and guideCancelled when it runs.
        parentFragment?.let {
            Handler().postDelayed(GuideShowTask(it, this), 600)
        }
    }

    override fun onRefresh() {
        // "up" makes the list observer insert the results at the front.
        loadDirection = "up"
        viewModel.loadArticles(pageNumber, loadDirection)
    }

    override fun onLoadmore() {
        loadDirection = "down"
        viewModel.loadArticles(pageNumber, loadDirection)
    }

    /**
     * Stays -1 until onCreate reads the arguments; GuideShowTask compares it with the parent's
     * selected typeId.
     */
    var artType = -1
    var classifyType = -1

    // 加载数据的方向
    private var loadDirection = "up"
    // 页码
    private var pageNumber = 1

    override fun onItemChildClick(viewHolder: RecyclerView.ViewHolder?, v: View?, pos: Int) {
    }

    /**
     * Dispatches on the clicked child's id. Each branch first checks pos against listData.size and
     * ignores rows that are not ArticleModel.
     */
    override fun onItemClick(viewHolder: RecyclerView.ViewHolder?, v: View?, pos: Int) {
        AppLogger.log(this, TAG, "onItemClick:pos = $pos, id = ${v?.id}")
        when (v?.id) {
            R.id.ivIconShare -> {
                if (listData.size > pos) {
                    val obj = listData[pos]
                    if (obj is ArticleModel && activity != null && !activity!!.isFinishing) {
                        // Choice of share target: a shareTarget equal to wechatTarget() goes to
                        // WeChat, any other non-empty value goes to moments, and a null or empty
                        // value falls back to WeChat.
                        if (null != obj.shareTarget && "" != obj.shareTarget) {
                            if (ShareHelper.wechatTarget() == obj.shareTarget) {
                                ShareHelper.share(
                                    activity!!, ShareHelper.articleShareType(), ShareHelper.wechatTarget(),
                                    null, obj.ctxData, obj.artId
                                )
                            } else {
                                ShareHelper.share(
                                    activity!!, ShareHelper.articleShareType(), ShareHelper.momentsTarget(),
                                    null, obj.ctxData, obj.artId
                                )
                            }
                        } else {
                            ShareHelper.share(
                                activity!!, ShareHelper.articleShareType(), ShareHelper.wechatTarget(),
                                null, obj.ctxData, obj.artId
                            )
                        }
                    }
                }
            }

            // A click on the row container opens the article with the same fields the guide
            // overlay uses.
            R.id.rlItemContainer -> {
                if (listData.size > pos) {
                    val obj = listData[pos]
                    if (obj is ArticleModel) {
                        ArticleRouter.getInstance().openArticle(
                            activity!!,
                            obj.artId, obj.artTypeId, obj.artClassify,
                            obj.requestId, obj.ctxData
                        )
                    } else {
                        AppLogger.log(this, TAG, "未知类型")
                    }
                } else {
                    AppLogger.log(this, TAG, "安全点击 不正确")
                }
            }
        }
    }

    /**
     * Both callbacks are empty, so the permission result does not change the list.
     */
    class PermissionCallback : IJkPermissionCallback {
        override fun onReqDenied() {
        }

        override fun onReqGranted() {
        }

    }

    companion object {
        private const val TAG = "TAG"
        private const val KEY_ART_TYPE = "KEY_ART_TYPE"
        private const val KEY_CLASSIFY_TYPE = "KEY_CLASSIFY_TYPE"

        /**
         * The only place the arguments read in onCreate are written.
         */
        fun newInstance(artType: Int, classifyType: Int): ArticleFragmentContent {
            val args = Bundle()
            args.putInt(KEY_ART_TYPE, artType)
            args.putInt(KEY_CLASSIFY_TYPE, classifyType)
            val fragment = ArticleFragmentContent()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Holds strong references to both fragments until the delayed run fires.
     */
    class GuideShowTask(private val parent: Fragment, private val content: ArticleFragmentContent): Runnable {

        override fun run() {
            // Only a ZhuanFaFragment parent is handled. Comparing artType with its currentTypeId
            // limits the guide to the tab the parent has selected.
            if (parent is ZhuanFaFragment) {
                val currentTypeId = parent.currentTypeId // 当前选中的typeId

                AppLogger.log(
                    content, TAG, "当前的--> " + content.artType + " , 选中的--> " +
                            currentTypeId + " , userVisibleHint = " + content.userVisibleHint
                )

                if (content.artType == currentTypeId) {
                    val layoutManager = content.recyclerView.layoutManager as LinearLayoutManager
                    if (null != layoutManager) {
                        // Example: a last visible position of 7 gives 5. A last visible position
                        // of 2 gives 0, and an empty layout gives NO_POSITION (-1) minus 2, or -3;
                        // both fail the check below.
                        content.visiblePosition = layoutManager.findLastVisibleItemPosition() - 2
                        AppLogger.log(content, TAG, "it = " + content.visiblePosition)
                    }

                    if (content.visiblePosition > 0 && content.listData.size > content.visiblePosition) {
                        try {
                            // The holder is null if that position is not laid out, and showGuideAt
                            // then returns at once.
                            val viewHolder = content.recyclerView.findViewHolderForLayoutPosition(content.visiblePosition)
                            if (!content.guideCancelled) {
                                // 父fragment当前正在显示，并且当前没有新手引导提示出现
                                if (parent.isVisible && !content.guideShowing.get()) {
                                    content.showGuideAt(viewHolder?.itemView, content.visiblePosition)
                                }
                            }
                        } catch (t: Exception) {}
                    }
                }
            }
        }

    }

    /**
     * Builds fade-in and fade-out animations and the overlay options around the row's view.
     * Clicking the overlay opens that row's article and calls b() on the controller saved in
     * guide. The listener callbacks keep guide and guideShowing up to date.
     */
    private fun showGuideAt(view: View?, position: Int) {
        if (null == view) return
        // 淡入淡出效果
        val showAnimation = AlphaAnimation(0f, 1f)
        showAnimation.duration = 600
        showAnimation.fillAfter = true
        val hideAnimation = AlphaAnimation(1f, 0f)
        hideAnimation.duration = 600
        hideAnimation.fillAfter = true

        val optionsBuilder = g.a.a.a.e.c.a()
        optionsBuilder.a(MyRelativeGuide(
            R.layout.layout_guide_content_view,
            Gravity.TOP, 10
        ))

        optionsBuilder.a(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The position is checked again at click time because listData may have changed
                // since the overlay was shown.
                if (listData != null && listData.size > position) {
                    if (listData.size > position) {
                        val obj = listData[position]
                        if (obj is ArticleModel) {
                            ArticleRouter.getInstance().openArticle(
                                activity!!,
                                obj.artId, obj.artTypeId, obj.artClassify,
                                obj.requestId, obj.ctxData
                            )
                        } else {
                            AppLogger.log(this@ArticleFragmentContent, TAG, "未知类型")
                        }
                    } else {
                        AppLogger.log(this@ArticleFragmentContent, TAG, "安全点击 不正确")
                    }
                }
                if (null != guide) {
                    guide!!.b()
                }
            }

        })

        val highlightOptions = optionsBuilder.a()

        val guidePage = g.a.a.a.e.a.j()
        guidePage!!.a(view, highlightOptions) //用于设置目标控件
            .a(Color.parseColor("#90000000"))     //设置背景色
            .a(showAnimation)    //进入动画
            .b(hideAnimation)    //退出动画
            .a(true)
        // Without an attached activity, no overlay is built.
        if (null != activity) {
            val builder = g.a.a.a.a.a(this)
            builder
                .a("123")   //设置Tag，用以标记并获取Controller
                .a(activity!!.window.decorView)  //添加到activity的根视图。
                .a(object : g.a.a.a.d.b {
                    // This first callback stores the controller that the overlay click later uses
                    // and marks the guide as showing.
                    override fun a(controller: g.a.a.a.b.b?) {
                        guideShowing.set(true)
                        guide = controller
                    }

                    // This second callback clears the flag so GuideShowTask may show the guide
                    // again; guide keeps the old controller.
                    override fun b(controller: g.a.a.a.b.b?) {
                        guideShowing.set(false)
                    }
                })
                .a(guidePage)  //添加引导界面
                .a(true)
                .b()  //显示引导层
        }
    }
}
