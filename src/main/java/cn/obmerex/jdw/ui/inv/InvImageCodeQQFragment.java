/*
 * Shows invite QR code posters in a swipeable pager and shares the visible one as an image to QQ,
 * WeChat or Moments. onCreateView inflates the layout, and initViews registers the fragment on the
 * event bus, disables the share button and calls requestQrCodes. That method posts a signed JSON
 * request with share target "qq"; on ret_code "1" the returned images fill mBgList, and setupTabs
 * builds one icon tab per item plus the pager adapter. The adapter renders each page with a
 * background, colored code text and a QR bitmap of the share URL generated on the device, and it
 * tracks the primary page view. Failures post EventCreateQrCodeResult(false), which disables
 * sharing; shareQrCode snapshots the current page, reports the share through uploadShareData, then
 * hands the bitmap to ShareHelper.
 */
package cn.obmerex.jdw.ui.inv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.obmerex.jdw.R;
import cn.obmerex.jdw.base.BaseFragment;
import cn.obmerex.jdw.model.InvCodeModel;
import cn.obmerex.jdw.model.event.EventCreateQrCodeResult;
import cn.obmerex.jdw.net.AppUrl;
import cn.obmerex.jdw.net.NetActionHelper;
import cn.obmerex.jdw.net.request.ShareInfoRequest;
import cn.obmerex.jdw.net.request.ShareInvCodeUploadRequest;
import cn.obmerex.jdw.net.response.ShareSTCodeResponse;
import cn.obmerex.jdw.share.ui.ShareDialogWithCallback;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.zenreren.libcommon.image.JkImageLoader;
import com.zenreren.libcommon.utils.JkEventBus;
import com.zenreren.libcommon.utils.JkImageUtils;
import com.zenreren.libcommon.utils.JkLogUtils;
import com.zenreren.libcommon.utils.JkPixUtils;
import com.zenreren.libcommon.utils.JkQRCodeUtil;
import com.zenreren.libcommon.utils.JkToastUtils;
import com.zenreren.libnetwork.callback.JkHttpCallback;
import com.zenreren.libnetwork.convert.impl.JsonConvertImpl;
import com.zenreren.libnetwork.processor.impl.JkHttpProcessor;

import app.common.core.log.AppLogger;
import app.share.wx.ShareHelper;
import app.base.common.utils.PwdEncoder;
import app.base.common.utils.RequestSigner;
import app.base.common.utils.ServiceConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import kotlinx.coroutines.CoroutineExceptionHandler;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述: 生成邀请二维码的fragment-QQ使用
 */
public final class InvImageCodeQQFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Runs on the main thread, so it may touch the button. Every event posted in the shown code
     * carries false, so here it only disables sharing; setupTabs enables the button directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void createQrCodeResult(EventCreateQrCodeResult event) {
        if (event != null) {
            mShareButton.setEnabled(event.isCreateCodeSuccess());
        }
    }

    //提示标签
    public TextView mTipsView;

    //二维码显示区域
    public ViewPager mViewPager;

    //左箭头
    public ImageView mLeftArrowImage;

    //右箭头
    public ImageView mRightArrowImage;

    //加载进度
    public ProgressBar mLoadingBar;

    /**
     * Poster models in pager order: the list index equals both the pager position and the tab
     * index. initViews creates it empty, and requestQrCodes appends the server images to it.
     */
    public List<InvCodeModel> mBgList;

    //左右切换数据
    public InvCodePagerAdapter mAdapter;

    //提示tabs
    public TabLayout mTabLayout;

    //分享按钮
    public MaterialButton mShareButton;

    /**
     * A null view maps to id 0, which matches no resource id, so the click is ignored.
     */
    @Override
    public void onClick(View v) {
        int viewId = v != null ? v.getId() : 0;
        if ((viewId == R.id.inv_code_arrow_left)) {
            if (mBgList != null && mBgList.size() > 0) {
                int currentItem = mViewPager.getCurrentItem();
                // The left arrow stops at the first page: from page 0 nothing happens, and from
                // page 2 it animates to page 1.
                if (currentItem - 1 >= 0) {
                    mViewPager.setCurrentItem(currentItem - 1, true);
                }
            }
        } else if (viewId == R.id.inv_code_arrow_right) {
            if (mBgList != null && mBgList.size() > 0) {
                int currentItem = mViewPager.getCurrentItem();
                int nextItem = currentItem + 1;
                // The right arrow stops at the last page: with 3 items, from page 2 nextItem is 3,
                // which is not below 3, so the pager stays.
                if (nextItem < mBgList.size()) {
                    mViewPager.setCurrentItem(nextItem, true);
                }
            }
        } else if (viewId == R.id.inv_code_share_btn) {
            shareQrCode();
        }
    }

    /**
     * Proceeds only when the current page has a registered layout (set by instantiateItem) and the
     * primary view renders to a bitmap. Each failing check shows its own numbered toast.
     */
    public final void shareQrCode() {
        if (mAdapter.getContentLayout(mViewPager.getCurrentItem()) != null) {
            // Renders currentView, the page last marked primary by setPrimaryItem, rather than the
            // layout looked up by index just above.
            final Bitmap bitmap = JkImageUtils.getViewBitmap(mAdapter.getCurrentView());
            if (bitmap != null) {
                int currentItem = mViewPager.getCurrentItem();
                if (mBgList != null && mBgList.size() > currentItem) {
                    // String.valueOf turns a null value into the text "null", so neither string is
                    // ever null here.
                    String shareWxId = String.valueOf(mBgList.get(currentItem).getShareWxId());
                    String shareWxPkgName = String.valueOf(mBgList.get(currentItem).getShareWxPkgName());
                    // wxPkgName is decoded from the package field when the id field is non-empty,
                    // and wxId from the id field when the package field is non-empty; otherwise
                    // each is empty. Both values are decoded with ServiceConfig's AES key and are
                    // only used on the WeChat and Moments paths.
                    final String wxPkgName = !TextUtils.isEmpty(shareWxId)
                            ? PwdEncoder.decodeData(
                                    shareWxPkgName,
                                    ServiceConfig.getAesKey())
                            : "";
                    final String wxId = !TextUtils.isEmpty(shareWxPkgName)
                            ? PwdEncoder.decodeData(
                                    shareWxId,
                                    ServiceConfig.getAesKey())
                            : "";
                    // The item's target picks the path. The QQ target and the WeChat target share
                    // directly; any other value opens a dialog that lets the user choose WeChat,
                    // Moments or QQ.
                    String shareTarget = mBgList.get(currentItem).getShareTarget();
                    if (TextUtils.equals(shareTarget, ShareHelper.INSTANCE.getQqTarget())) {
                        // The report is posted asynchronously before the share starts, and its
                        // outcome does not affect the share.
                        uploadShareData(ShareHelper.INSTANCE.getQqTarget(), mBgList.get(mViewPager.getCurrentItem()).getCtxData());
                        FragmentActivity it = getActivity();
                        if (it != null) {
                            ShareHelper.INSTANCE.shareImageToQq(it, bitmap);
                        }
                    } else if (TextUtils.equals(shareTarget, ShareHelper.INSTANCE.getWechatTarget())) {
                        uploadShareData(ShareHelper.INSTANCE.getWechatTarget(), mBgList.get(mViewPager.getCurrentItem()).getCtxData());
                        FragmentActivity it = getActivity();
                        if (it != null) {
                            ShareHelper.INSTANCE.shareImageToWechat(it, wxId, wxPkgName, bitmap);
                        }
                    } else {
                        //弹出分享方式选择
                        try {
                            FragmentActivity it = getActivity();
                            if (it != null) {
                                // The dialog is skipped when the activity is finishing. Any
                                // exception from building or showing it is caught and ignored, so
                                // the tap then does nothing.
                                if (!it.isFinishing()) {

                                    ShareDialogWithCallback dialog = new ShareDialogWithCallback(it, true, new ShareDialogWithCallback.ShareCallback() {
                                        @Override
                                        public void onWechatShare() {
                                            // The callbacks reread the pager position when the
                                            // user makes a choice, so the reported ctxData is for
                                            // the page shown then. The bitmap and WeChat values
                                            // were captured when the share button was pressed.
                                            uploadShareData(ShareHelper.INSTANCE.getWechatTarget(), mBgList.get(mViewPager.getCurrentItem()).getCtxData());
                                            FragmentActivity it = getActivity();
                                            if (it != null) {
                                                ShareHelper.INSTANCE.shareImageToWechat(it, wxId, wxPkgName, bitmap);
                                            }
                                        }

                                        @Override
                                        public void onMomentsShare() {
                                            uploadShareData(ShareHelper.INSTANCE.getMomentsTarget(), mBgList.get(mViewPager.getCurrentItem()).getCtxData());
                                            FragmentActivity it = getActivity();
                                            if (it != null) {
                                                ShareHelper.INSTANCE.shareImageToMoments(it, wxId, wxPkgName, bitmap);
                                            }
                                        }

                                        @Override
                                        public void onQqShare() {
                                            uploadShareData(ShareHelper.INSTANCE.getQqTarget(), mBgList.get(mViewPager.getCurrentItem()).getCtxData());
                                            FragmentActivity it = getActivity();
                                            if (it != null) {
                                                ShareHelper.INSTANCE.shareImageToQq(it, bitmap);
                                            }
                                        }
                                    });
                                    dialog.show();
                                }
                            }
                        } catch (Exception ex) {
                        }
                    }
                } else {
                    JkToastUtils.showCenterToast("分享失败:获取图片失败1");
                }
            } else {
                JkToastUtils.showCenterToast("分享失败:生成图片失败2");
            }
        } else {
            JkToastUtils.showCenterToast("分享失败:获取图片失败3");
        }
    }

    /**
     * 上报分享数据
     */
    public final void uploadShareData(String shareTarget, String ctxData) {
        // Takes the model from the pager's current position, so shareUrl and bgImgName describe
        // the page shown at call time, while target and ctxData come from the caller. If the
        // position is out of range, nothing is sent.
        int currentItem = mViewPager.getCurrentItem();
        if (mBgList != null && mBgList.size() > currentItem) {
            InvCodeModel invCodeModel = mBgList.get(currentItem);
            String shareUrl = invCodeModel.getShareUrl();
            String bgImgName = invCodeModel.getBgImgName();
            //开始网络上报
            ShareInvCodeUploadRequest request = new ShareInvCodeUploadRequest();
            request.setBgImgName(bgImgName);
            request.setShareUrl(shareUrl);
            request.setShareTarget(shareTarget);
            request.setCtxData(ctxData);
            //开始请求头部
            String sign = RequestSigner.sign(request);
            /*********************开始传递所有请求数据********************/
            WeakHashMap<String, Object> headers = new WeakHashMap<>();
            // The signature computed over the request object travels in the sppid header, as in
            // requestQrCodes.
            headers.put("sppid", sign);
            //开始jsonParam
            String jsonData = new JsonConvertImpl<ShareInvCodeUploadRequest>().toJson(request);
            WeakHashMap<String, String> params = new WeakHashMap<>();
            // The whole JSON body goes under an empty parameter key, the same layout
            // requestQrCodes uses.
            params.put("", jsonData);
            JkLogUtils.i("TAG", "jsonData = " + jsonData);
            // Both outcomes are only logged; nothing in the UI changes and nothing is retried.
            JkHttpProcessor.getInstance().post(AppUrl.getHOST() + AppUrl.SHARE_STCODE_UPLOAD_URL, headers, params, new JkHttpCallback<String>() {
                @Override
                public void onReqSuc(String result) {
                    AppLogger.log(InvImageCodeQQFragment.this, "TAG", "上报成功:" + result);
                }

                @Override
                public void onReqFail(String msg) {
                    AppLogger.log(InvImageCodeQQFragment.this, "TAG", "上报失败:" + msg);
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Passing false inflates the layout without attaching it to the container; the returned
        // view is what the fragment shows.
        View inflate = inflater.inflate(R.layout.new_fragment_inv_code_layout, container, false);
        //设置view
        initViews(inflate);
        return inflate;
    }

    /**
     * Binds views and starts loading. The fragment stays registered on the bus until onDestroy,
     * and mBgList is reset to a new empty list. The share button starts disabled until setupTabs
     * enables it.
     */
    public final void initViews(View inflate) {
        JkEventBus.get().registerEvent(this);
        mBgList = new ArrayList<>();
        mTipsView = inflate.findViewById(R.id.inv_code_top_tips);
        mViewPager = inflate.findViewById(R.id.inv_code_view_pager);
        mLeftArrowImage = inflate.findViewById(R.id.inv_code_arrow_left);
        mRightArrowImage = inflate.findViewById(R.id.inv_code_arrow_right);
        mLoadingBar = inflate.findViewById(R.id.inv_code_progress_bar);
        mTabLayout = inflate.findViewById(R.id.inv_code_tab_layout);
        mShareButton = inflate.findViewById(R.id.inv_code_share_btn);
        //设置监听
        mLeftArrowImage.setOnClickListener(this);
        mRightArrowImage.setOnClickListener(this);
        mShareButton.setOnClickListener(this);
        mTipsView.setText("微信QQ可识别二维码,但微信朋友圈易被屏蔽");
        //禁用分享
        mShareButton.setEnabled(false);
        //默认显示加载状态
        mLoadingBar.setVisibility(View.VISIBLE);
        //请求二维码
        requestQrCodes();
    }

    /**
     * 获取二维码
     */
    public final void requestQrCodes() {
        // Builds a ShareInfoRequest with the encrypted share package and target "qq", signs it
        // into the sppid header and posts it as JSON. The loader is hidden in both outcomes.
        ShareInfoRequest request = new ShareInfoRequest();
        //分享渠道进行AES加密
        String sharePackage = ServiceConfig.getSharePackageName();
        // A non-empty package name is encrypted with ServiceConfig's AES key before sending;
        // otherwise the field is set to empty.
        if (!"".equals(sharePackage)) {
            sharePackage =
                    PwdEncoder.encodeData(
                            sharePackage,
                            ServiceConfig.getAesKey());
            request.setSharePackage(sharePackage);
        } else {
            request.setSharePackage("");
        }
        //qq
        request.setShareTarget("qq");
        String sign = RequestSigner.sign(request);
        WeakHashMap<String, Object> headers = new WeakHashMap<>();
        headers.put("sppid", sign);
        JsonConvertImpl<ShareInfoRequest> jsonConvert = new JsonConvertImpl<>();
        String jsonData = jsonConvert.toJson(request);
        WeakHashMap<String, String> params = new WeakHashMap<>();
        params.put("", jsonData);
        JkLogUtils.i("TAG", "jsonData = " + jsonData);
        JkHttpProcessor.getInstance().post(AppUrl.getHOST() + AppUrl.SHARE_STCODE_URL, headers, params, new JkHttpCallback<ShareSTCodeResponse>() {
            @Override
            public void onReqSuc(ShareSTCodeResponse data) {
                //请求成功
                JkLogUtils.i("TAG", "收徒二维码成功:" + data);
                mLoadingBar.setVisibility(View.GONE);
                if (data != null) {
                        // Only ret_code "1" counts as success. Any other code is handed to
                        // NetActionHelper with the activity, and an empty or missing image list is
                        // treated as a failure with a toast.
                        if ("1".equals(data.getRet_code())) {
                            if (data.getImages() != null && data.getImages().size() > 0) {
                                if (mBgList == null) {
                                    mBgList = new ArrayList<>();
                                }
                                // The images are appended to mBgList rather than replacing it, and
                                // setupTabs then builds tabs from the whole list.
                                mBgList.addAll(data.getImages());
                                setupTabs();

                            } else {
                                JkToastUtils.showCenterToast("获取二维码失败:");
                                JkEventBus.get().postEvent(new EventCreateQrCodeResult(false));
                            }
                        } else {
                            NetActionHelper.getInstance().action(getActivity(), data);
                        }
                    } else {
                        JkToastUtils.showCenterToast("获取二维码失败:" + "null");
                        JkEventBus.get().postEvent(new EventCreateQrCodeResult(false));
                    }


            }

            @Override
            public void onReqFail(String msg) {
                // A network failure is logged and disables sharing, with no toast, unlike the
                // null-response and empty-list cases.
                JkLogUtils.i("TAG", "收徒二维码生成失败:" + msg);
                //请求失败
                mLoadingBar.setVisibility(View.GONE);
                JkEventBus.get().postEvent(new EventCreateQrCodeResult(false));
            }
        });
    }

    /**
     * 启用tabs
     */
    public final void setupTabs() {
        // With an empty list nothing happens. Each model gets a custom tab whose icon is its
        // background image, in list order, so tab index equals pager position.
        if (mBgList != null && mBgList.size() > 0) {
            //启用
            mShareButton.setEnabled(true);
            for (InvCodeModel model : mBgList) {
                View view = getLayoutInflater().inflate(R.layout.new_layout_inv_code_icon_item, mTabLayout, false);

                //获得图标
                ImageView iconView = view.findViewById(R.id.inv_code_tab_iv);
                JkImageLoader.getInstance().loadImageNet(iconView, model.getBgImgUrl());
                mTabLayout.addTab(mTabLayout.newTab().setCustomView(view));
            }
            // The adapter keeps the mBgList reference itself, so getCount reflects the list's
            // current size.
            mAdapter = new InvCodePagerAdapter(mBgList);
            mViewPager.setAdapter(mAdapter);
            //需要联动切换tablayout里面的tabs,viewpager里面是类似切换数据
            mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout) {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                }
            });
            // Besides moving the pager, selecting a tab shows its underline view and unselecting
            // hides it, so the line follows the selection.
            mTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {
                @Override
                public void onTabSelected(@NonNull TabLayout.Tab tab) {
                    super.onTabSelected(tab);
                    //改变显示情况
                    View customView = tab.getCustomView();
                    if (customView != null) {
                        LinearLayout tabLine = customView.findViewById(R.id.inv_code_tab_line);
                        if (tabLine != null) {
                            tabLine.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    super.onTabUnselected(tab);
                    if (tab != null) {
                        View customView = tab.getCustomView();
                        if (customView != null) {
                            LinearLayout tabLine = customView.findViewById(R.id.inv_code_tab_line);
                            if (tabLine != null) {
                                tabLine.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
            // Selects the second tab (index 1) at start, which moves the pager to page 1 through
            // the listener and shows that tab's underline. With a single item, getTabAt(1) returns
            // null and nothing is selected here.
            TabLayout.Tab item = mTabLayout.getTabAt(1);
            if (item != null) {
                item.select();
            }
        }
    }

    /**
     * 二维码页面适配器
     */
    public static final class InvCodePagerAdapter extends PagerAdapter {
        //存储主页面的数据集合
        public Map<Integer, View> mContentMap;

        /**
         * Inner layout per position, stored only for pages whose data step ran without throwing;
         * shareQrCode treats its presence as the page being ready.
         */
        public Map<Integer, View> mContentLayoutMap;

        public List<InvCodeModel> codes;


        /**
         * The page view last passed to setPrimaryItem; it is null until the pager first sets a
         * primary item.
         */
        public View currentView;

        /**
         * Keeps the given list by reference and starts with empty page caches.
         */
        public InvCodePagerAdapter(List<InvCodeModel> codeList) {
            this.codes = codeList;
            mContentMap = new LinkedHashMap<>();
            mContentLayoutMap = new LinkedHashMap<>();
            //协程异常处理
            new CoroutineExceptionLogger(CoroutineExceptionHandler.Key);
        }

        @Override
        public int getCount() {
            //数据条数
            return codes == null ? 0 : codes.size();
        }

        /**
         * The default PagerAdapter result is POSITION_UNCHANGED, so notifyDataSetChanged keeps
         * existing pages in place.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return super.getItemPosition(object);

        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page object is the view itself, because instantiateItem returns the view it
            // added.
            return view == object;
        }

        /**
         * Because the view stays in the container and in mContentMap, every visited page remains
         * attached, and instantiateItem later returns it from the cache.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            //页面缓存在mContentMap中，不做移除
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.setPrimaryItem(container, position, object);
            //标记选中项目的是哪一个
            JkLogUtils.i("TAG", "setPrimaryItem = " + position);
            //对象此刻的实例对象是VIEW
            currentView = (View) object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Builds each position once. A cached view is returned without being added again. A
            // new view is inflated, cached and added before its data is filled, so an exception
            // while filling still leaves an attached blank page.
            Context context = container.getContext();
            View contentView = mContentMap.get(position);
            if (contentView == null) {
                JkLogUtils.i("TAG", "contentView = null-->new:" + position);
                contentView = View.inflate(context, R.layout.new_layout_inv_code_item, null);
                mContentMap.put(position, contentView);
                container.addView(contentView);
                try {
                    // A position past the end of codes gets an empty page, a failure event and a
                    // toast.
                    if (codes != null && codes.size() > position) {
                        //刷新对应的数据
                        ConstraintLayout llLayout = contentView.findViewById(R.id.inv_llLayout);
                        ImageView bgImage = contentView.findViewById(R.id.inv_ivBg);
                        ImageView qrImage = contentView.findViewById(R.id.inv_ivQrCode);
                        TextView invCodeText = contentView.findViewById(R.id.inv_xybm);
                        // Color.parseColor throws on a null or malformed color. The outer catch
                        // then skips the rest, so the page has no QR code and never enters
                        // mContentLayoutMap, and shareQrCode shows failure toast 3 for it.
                        invCodeText.setTextColor(Color.parseColor(codes.get(position).getCodeColor()));
                        invCodeText.setText(codes.get(position).getCodeString());
                        JkLogUtils.i("TAG", " bgImg = " + bgImage);
                        JkLogUtils.i("TAG", " loadUrl = " + codes.get(position).getBgImgUrl());
                        JkImageLoader.getInstance().loadImageNet(bgImage, String.valueOf(codes.get(position).getBgImgUrl()));
                        try {
                            // Encodes the item's share URL as a 90dp square, converted to pixels
                            // for the screen density. A null result or an exception posts the
                            // failure event, but the layout is still registered below.
                            Bitmap qrCodeBitmap = JkQRCodeUtil.createQRCodeBitmap(codes.get(position).getShareUrl(), JkPixUtils.dp2px(90), JkPixUtils.dp2px(90));
                            if (qrCodeBitmap != null) {
                                JkImageLoader.getInstance().loadImageBitmap(qrImage, qrCodeBitmap);
                            } else {
                                JkEventBus.get().postEvent(new EventCreateQrCodeResult(false));
                                JkToastUtils.showCenterToast("生成二维码失败:请联系客服...");
                            }
                        } catch (Exception ex) {
                            JkEventBus.get().postEvent(new EventCreateQrCodeResult(false));
                            JkToastUtils.showCenterToast("生成二维码失败:请联系客服...");
                        }
                        // Registered even when QR generation failed, so a non-null
                        // getContentLayout only means the text and background step completed.
                        mContentLayoutMap.put(position, llLayout);
                    } else {
                        JkEventBus.get().postEvent(new EventCreateQrCodeResult(false));
                        JkToastUtils.showCenterToast("获取二维码失败..");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return contentView;
        }

        /**
         * 获取当前view
         */
        public final View getCurrentView() {
            return currentView;
        }

        /**
         * Returns null for positions that were never instantiated or whose fill threw before
         * registration.
         */
        public final View getContentLayout(int index) {
            return mContentLayoutMap.get(index);
        }
    }

    @Override
    public void onDestroy() {
        // Ends the bus registration made in initViews, so the destroyed fragment no longer
        // receives result events.
        super.onDestroy();
        JkEventBus.get().unRegisterEvent(this);
    }
}
