/*
 * Shows a swipeable set of invitation images, each made of a background picture, a colored invite
 * code and a 90dp QR code for its share URL, and shares the visible one as a screenshot. initViews
 * binds the views, registers for events and calls fetchShareQrCode. That signed POST returns the
 * image list, which is appended to mBgList and passed to populateTabs, which builds thumbnail tabs
 * and the InvCodePagerAdapter. Pages are built on demand and cached by position. shareCurrentImage
 * captures the current page, reports the share through uploadShareRecord and sends the image to
 * WeChat, Moments or a chooser dialog, while QR failures post an EventCreateQrCodeResult that
 * disables the share button.
 */
package cn.obmerex.jdw.ui.inv;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click listener, so the two arrows and the share button are told apart by view id
 * in onClick. It also receives EventCreateQrCodeResult while registered, from initViews until
 * onDestroy.
 */
public final class InvImageCodeWXFragment extends BaseFragment implements View.OnClickListener {
    public ImageView mLeftArrowImage;
    public ImageView mRightArrowImage;
    public ViewPager mViewPager;
    public MaterialButton mShareButton;

    public ProgressBar mLoadingBar;
    public TabLayout mTabLayout;
    public TextView mTipsView;

    /**
     * Created only in populateTabs, so it is null until the image request succeeds with at least
     * one image; shareCurrentImage dereferences it and relies on the share button staying disabled
     * until then.
     */
    public InvCodePagerAdapter mAdapter;
    /**
     * Data source for every page, tab and share. The adapter keeps this same list object, the
     * arrows limit navigation by its size, and shares and uploads read the entry at the
     * ViewPager's current index.
     */
    public List<InvCodeModel> mBgList;



    /**
     * Builds each page once and keeps it: views are cached by position in mContentMap and never
     * removed, so swiping back returns the same inflated view with its already generated QR code.
     */
    public static final class InvCodePagerAdapter extends PagerAdapter {
        public List<InvCodeModel> items;
        /**
         * Set in setPrimaryItem to the page the ViewPager treats as current; this whole view is
         * what gets captured as the share bitmap.
         */
        public View currentView;
        public Map<Integer, View> mContentMap;
        /**
         * Gets an entry only when a page's setup finished without an exception, so a missing entry
         * tells shareCurrentImage that the page never rendered properly.
         */
        public Map<Integer, View> mContentLayoutMap;

        public InvCodePagerAdapter(List<InvCodeModel> codeList) {
            items = codeList;
            mContentMap = new LinkedHashMap<>();
            mContentLayoutMap = new LinkedHashMap<>();
            // 协程异常处理器，创建后未被使用
            new QrCodeExceptionHandler(CoroutineExceptionHandler.Key);
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.setPrimaryItem(container, position, object);
            JkLogUtils.i("TAG", "setPrimaryItem = "+position);
            // The object is the page view itself, because instantiateItem returns the view, which
            // is also what isViewFromObject compares against.
            currentView = (View) object;
        }

        public final View getCurrentView() {
            return currentView;
        }

        @Override
        public int getCount() {
            // Reads the list on every call, so entries appended to the shared list change the
            // count; a null list gives zero pages.
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Context context = container.getContext();
            // A cache hit returns early, because the view is still attached to the container
            // (destroyItem never detaches it), so adding it again is skipped.
            View contentView = mContentMap.get(position);
            if (contentView == null) {
                JkLogUtils.i("TAG", "contentView = null-->new:" + position);
                // The view is cached and attached before it is filled, so even when the setup
                // below fails the page exists, and the same half-filled view is returned on later
                // calls.
                contentView = View.inflate(context, R.layout.fragment_show_inv_code_wx_item, null);
                mContentMap.put(position, contentView);
                container.addView(contentView);
            } else {
                return contentView;
            }

            try {
                // A position past the list end posts a failure event and shows a toast instead of
                // building the page.
                if (items != null && items.size() > position) {
                    ConstraintLayout llLayout = contentView.findViewById(R.id.inv_code_image_layout);
                    ImageView bgImg = contentView.findViewById(R.id.inv_code_image_bg);
                    ImageView ivQr = contentView.findViewById(R.id.inv_code_image_iv);
                    TextView invCodeText = contentView.findViewById(R.id.inv_code_image_code);
                    // Color.parseColor throws on a malformed color string. The outer catch then
                    // skips everything after it, including the mContentLayoutMap entry, so sharing
                    // this page later stops at the "获取图片失败3" toast.
                    invCodeText.setTextColor(Color.parseColor(items.get(position).getCodeColor()));
                    invCodeText.setText(items.get(position).getCodeString());
                    JkLogUtils.i("TAG", " bgImg = " + bgImg);
                    JkLogUtils.i("TAG", " loadUrl = " + items.get(position).getBgImgUrl());
                    // Appending an empty string turns a null URL into the text "null" rather than
                    // passing null to the loader.
                    JkImageLoader.getInstance().loadImageNet(bgImg, items.get(position).getBgImgUrl() + "");
                    try {
                        // The QR code encodes the item's share URL into a square bitmap of 90dp by
                        // 90dp, converted to pixels for the device density.
                        Bitmap bitmapQr = JkQRCodeUtil.createQRCodeBitmap(items.get(position).getShareUrl(), JkPixUtils.dp2px(90), JkPixUtils.dp2px(90));
                        if (bitmapQr != null) {
                            JkImageLoader.getInstance().loadImageBitmap(ivQr, bitmapQr);
                        } else {
                            // 生成二维码失败
                            JkEventBus.get().postEvent(new EventCreateQrCodeResult(false));
                            JkToastUtils.showCenterToast("生成二维码失败:请联系客服...");
                        }
                    } catch (Exception e) {
                        // A null bitmap and a thrown exception end the same way: the event
                        // disables the share button and a toast appears. The layout is still
                        // recorded below, so the page itself stays shareable.
                        JkEventBus.get().postEvent(new EventCreateQrCodeResult(false));
                        JkToastUtils.showCenterToast("生成二维码失败:请联系客服...");
                    }
                    mContentLayoutMap.put(position, llLayout);
                } else {
                    JkEventBus.get().postEvent(new EventCreateQrCodeResult(false));
                    JkToastUtils.showCenterToast("获取二维码失败..");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return contentView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // 页面视图缓存在 mContentMap 中，不做移除
        }

        public final View getContentLayout(int position) {
            // Returns null for a position that was never instantiated, or whose setup threw before
            // its layout was stored.
            return mContentLayoutMap.get(position);
        }

        /**
         * Handles a coroutine failure by posting a failed EventCreateQrCodeResult, which disables
         * the share button through createQrCodeResult.
         */
        private static final class QrCodeExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
            QrCodeExceptionHandler(CoroutineContext.Key<?> key) {
                super(key);
            }

            @Override
            public void handleException(@NonNull CoroutineContext context, @NonNull Throwable exception) {
                Log.i("TAG", "Throws an exception with message: " + exception.getMessage());
                JkEventBus.get().postEvent(new EventCreateQrCodeResult(false));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A null view yields a null id and an early return; otherwise the boxed id is unboxed for
        // each comparison below.
        Integer viewId = v != null ? v.getId() : null;
        if (viewId == null) return;
        if (viewId == R.id.inv_code_arrow_left) {
            if (mBgList != null && mBgList.size() > 0) {
                int curPager = mViewPager.getCurrentItem();
                // Left stops at the first page and right at the last. For example, with 3 images
                // on page 2, right does nothing while left scrolls smoothly to page 1.
                if ((curPager - 1) >= 0) {
                    mViewPager.setCurrentItem(curPager - 1, true);
                }
            }
        } else if (viewId == R.id.inv_code_arrow_right) {
            if (mBgList != null && mBgList.size() > 0) {
                int curPager = mViewPager.getCurrentItem();
                if ((curPager + 1) < mBgList.size()) {
                    mViewPager.setCurrentItem(curPager + 1, true);
                }
            }
        } else if (viewId == R.id.inv_code_share_btn) {
            shareCurrentImage();
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_show_inv_code_wx, container, false);
        // Views are bound and the network request is started inside initViews before the root view
        // is returned.
        initViews(inflate);
        return inflate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews, so events stop reaching this fragment once it
        // is destroyed.
        JkEventBus.get().unRegisterEvent(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void createQrCodeResult(EventCreateQrCodeResult qrCodeResult) {
        if (qrCodeResult != null) {
            // The button state follows the event flag. The shown code only posts failures;
            // enabling happens directly in populateTabs.
            mShareButton.setEnabled(qrCodeResult.isCreateCodeSuccess());
        }
    }


    /**
     * 获取邀请码二维码图片 分享地址URL
     */
    public final void fetchShareQrCode() {
        ShareInfoRequest request = new ShareInfoRequest();
        String packId = ServiceConfig.getSharePackageName();
        // An empty package name is sent as an empty string. Any other value is encrypted with the
        // configured AES key before it goes into the request.
        if (!"".equals(packId)) {
            request.setSharePackage(PwdEncoder.encodeData(packId, ServiceConfig.getAesKey()));
        } else {
            request.setSharePackage("");
        }
        request.setShareTarget("weixin");
        // The signature is computed from the request after all its fields are set, and it is sent
        // in the sppid header.
        String signHeader = RequestSigner.sign(request);
        //请求头Mapheader类 用来封装请求头
        WeakHashMap<String, Object> headHashMap = new WeakHashMap<>();
        headHashMap.put("sppid", signHeader);
        JsonConvertImpl<ShareInfoRequest> jsonConvert = new JsonConvertImpl<>();
        String jsonData = jsonConvert.toJson(request);
//请求体Mapbody类   用来封装请求体
        WeakHashMap<String, Object> bodyHashMap = new WeakHashMap<>();
        // The whole JSON string is passed as one body entry under an empty key, not as separate
        // fields.
        bodyHashMap.put("", jsonData);
        JkLogUtils.i("TAG", "jsonData = " + jsonData);
        JkHttpProcessor.getInstance().post(AppUrl.getHOST() + AppUrl.SHARE_STCODE_URL, headHashMap, bodyHashMap,
                new JkHttpCallback<ShareSTCodeResponse>() {
                    @Override
                    public void onReqSuc(ShareSTCodeResponse data) {
                        JkLogUtils.i("TAG", "收徒二维码成功:" + data);
                        // The spinner is hidden on every response path, whether the result is a
                        // success or not.
                        mLoadingBar.setVisibility(View.GONE);
                        if (data != null) {
                            // A ret code of "1" means success. Any other code is handed, together
                            // with the response, to NetActionHelper with the current activity.
                            if ("1".equals(data.getRet_code())) {
                                if (data.getImages() != null && data.getImages().size() > 0) {
                                    // Images are appended rather than replacing the list, and
                                    // populateTabs then adds one tab for each entry in the list.
                                    if (mBgList == null) {
                                        mBgList = new ArrayList<>();
                                    }
                                    if (mBgList != null) {
                                        mBgList.addAll(data.getImages());
                                    }
                                    populateTabs();
                                } else {
                                    JkToastUtils.showCenterToast("获取二维码失败:");
                                    // 生成二维码失败
                                    JkEventBus.get().postEvent(new EventCreateQrCodeResult(false));
                                }
                            } else {
                                NetActionHelper.getInstance().action(getActivity(), data);
                            }
                        } else {
                            JkToastUtils.showCenterToast("获取二维码失败:" + null);
                            // 生成二维码失败
                            JkEventBus.get().postEvent(new EventCreateQrCodeResult(false));
                        }
                    }

                    @Override
                    public void onReqFail(String reason) {
                        JkLogUtils.i("TAG", "收徒二维码生成失败:" + reason);
                        // A transport failure only hides the spinner and disables sharing through
                        // the event; the user sees no toast on this path.
                        mLoadingBar.setVisibility(View.GONE);
                        // 生成二维码失败
                        JkEventBus.get().postEvent(new EventCreateQrCodeResult(false));
                    }
                });
    }


    /**
     * 分享截图
     */
    public final void shareCurrentImage() {
        // The checks run in order: the current page must have finished setup, the primary page
        // view must render to a bitmap, and the index must be inside mBgList. Each failure shows
        // its own numbered toast and returns.
        if (mAdapter.getContentLayout(mViewPager.getCurrentItem()) == null) {
            JkToastUtils.showCenterToast("分享失败:获取图片失败3");
            return;
        }
        // The bitmap comes from the adapter's primary view, which is the whole page, not only the
        // stored image layout.
        final Bitmap bitmap = JkImageUtils.getViewBitmap(mAdapter.getCurrentView());
        if (null == bitmap) {
            JkToastUtils.showCenterToast("分享失败:生成图片失败2");
            return;
        }
        int currPager = mViewPager.getCurrentItem();
        if (null == mBgList || mBgList.size() <= currPager) {
            JkToastUtils.showCenterToast("分享失败:获取图片失败1");
            return;
        }
        // Each value is decrypted with the configured AES key, but each test reads the other
        // field: wxPkgName is decoded only when shareWxId's text is non-empty, and wxId only when
        // shareWxPkgName's text is non-empty. Otherwise the value is an empty string.
        String shareWxId = String.valueOf(mBgList.get(currPager).getShareWxId());
        String shareWxPkgName = String.valueOf(mBgList.get(currPager).getShareWxPkgName());
        // 已加密
        final String wxPkgName = !TextUtils.isEmpty(shareWxId)
                ? PwdEncoder.decodeData(shareWxPkgName, ServiceConfig.getAesKey()) : "";
        final String wxId = !TextUtils.isEmpty(shareWxPkgName)
                ? PwdEncoder.decodeData(shareWxId, ServiceConfig.getAesKey()) : "";
        // The item's share target picks the route. WeChat or Moments shares right away with the
        // decoded id and package; any other target opens the chooser dialog. In every route the
        // record upload is started before the share.
        if (ShareHelper.INSTANCE.getWechatTarget().equals(mBgList.get(currPager).getShareTarget())) {
            uploadShareRecord(ShareHelper.INSTANCE.getWechatTarget(), mBgList.get(currPager).getCtxData());
            // No share is launched when the fragment has no activity, although the upload has
            // already been sent.
            FragmentActivity context = getActivity();
            if (context != null) {
                ShareHelper.INSTANCE.shareImageToWechat(context, wxId, wxPkgName, bitmap);
            }
            return;
        } else if (ShareHelper.INSTANCE.getMomentsTarget().equals(mBgList.get(currPager).getShareTarget())) {
            uploadShareRecord(ShareHelper.INSTANCE.getMomentsTarget(), mBgList.get(currPager).getCtxData());
            FragmentActivity context = getActivity();
            if (context != null) {
                ShareHelper.INSTANCE.shareImageToMoments(context, wxId, wxPkgName, bitmap);
            }
            return;
        }
        // 分享弹窗
        try {
            Activity context = getActivity();
            // The dialog is shown only for an activity that is not finishing, and any exception
            // while building or showing it is swallowed.
            if (context != null && !context.isFinishing()) {
                //选择弹窗
                ShareDialogWithCallback
                        shareDialog = new ShareDialogWithCallback(context, false, new ShareDialogWithCallback.ShareCallback() {
                    @Override
                    public void onQqShare() {
                        // Dialog callbacks look up the current page at tap time, not when the
                        // dialog opened. The bitmap and the decoded WeChat values were captured
                        // earlier; the QQ share uses only the bitmap.
                        uploadShareRecord(ShareHelper.INSTANCE.getQqTarget(), mBgList.get(mViewPager.getCurrentItem()).getCtxData());
                        FragmentActivity context = getActivity();
                        if (context != null) {
                            ShareHelper.INSTANCE.shareImageToQq(context, bitmap);
                        }
                    }

                    @Override
                    public void onMomentsShare() {
                        uploadShareRecord(ShareHelper.INSTANCE.getMomentsTarget(), mBgList.get(mViewPager.getCurrentItem()).getCtxData());
                        FragmentActivity context = getActivity();
                        if (context != null) {
                            ShareHelper.INSTANCE.shareImageToMoments(context, wxId, wxPkgName, bitmap);
                        }
                    }

                    @Override
                    public void onWechatShare() {
                        uploadShareRecord(ShareHelper.INSTANCE.getWechatTarget(), mBgList.get(mViewPager.getCurrentItem()).getCtxData());
                        FragmentActivity context = getActivity();
                        if (context != null) {
                            ShareHelper.INSTANCE.shareImageToWechat(context, wxId, wxPkgName, bitmap);
                        }
                    }
                });
                shareDialog.show();
            }
        } catch (Exception e) {
        }
    }


    public final void populateTabs() {
        // An empty or null list does nothing here, so no tabs are built and the share button stays
        // disabled.
        if (mBgList != null && mBgList.size() > 0) {
            mShareButton.setEnabled(true);
            for (InvCodeModel model : mBgList) {
                // Each tab shows its item's background image as a thumbnail, added in list order,
                // so a tab's index matches its page index.
                View customTab = LayoutInflater.from(mTabLayout.getContext()).inflate(R.layout.fragment_show_inv_code_wx_custom_tab, mTabLayout, false);
                ImageView ivThumbnail = customTab.findViewById(R.id.inv_code_tab_image);
                JkImageLoader.getInstance().loadImageNet(ivThumbnail, model.getBgImgUrl());
                TabLayout.Tab tab = mTabLayout.newTab().setCustomView(customTab);
                mTabLayout.addTab(tab);
            }
            // The adapter is created after the tabs exist and receives the same list object the
            // tabs were built from.
            mAdapter = new InvCodePagerAdapter(mBgList);
            mViewPager.setAdapter(mAdapter);
            // The two listeners keep pager and tabs in step: swiping selects the matching tab, and
            // selecting a tab moves the pager.
            mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout) {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                }
            });
            mTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {
                @Override
                public void onTabSelected(@NonNull TabLayout.Tab tab) {
                    super.onTabSelected(tab);
                    View customView = tab.getCustomView();
                    if (customView != null) {
                        // Only the selected tab shows its indicator layout; onTabUnselected hides
                        // it again.
                        LinearLayout llRound = customView.findViewById(R.id.inv_code_tab_show_ll);
                        if (llRound != null) {
                            llRound.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    super.onTabUnselected(tab);
                    if (tab != null) {
                        View customView = tab.getCustomView();
                        if (customView != null) {
                            LinearLayout llRound = customView.findViewById(R.id.inv_code_tab_show_ll);
                            if (llRound != null) {
                                llRound.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
            // select tab
            TabLayout.Tab clickTab = mTabLayout.getTabAt(1);
            // Selects the second tab, which through the tab listener moves the pager to page 1 and
            // shows that tab's indicator. With a single image, getTabAt(1) is null and no
            // selection is made here.
            if (clickTab != null) {
                clickTab.select();
            }
        }
    }

    public final void initViews(View inflate) {
        // Registration happens on each view creation and is undone only in onDestroy.
        JkEventBus.get().registerEvent(this);
        mBgList = new ArrayList<>();
        mTipsView = inflate.findViewById(R.id.inv_code_top_tips);
        mViewPager = inflate.findViewById(R.id.inv_code_view_pager);
        mLeftArrowImage = inflate.findViewById(R.id.inv_code_arrow_left);
        mRightArrowImage = inflate.findViewById(R.id.inv_code_arrow_right);
        mLoadingBar = inflate.findViewById(R.id.inv_code_progress_bar);
        mTabLayout = inflate.findViewById(R.id.inv_code_tab_layout);
        mShareButton = inflate.findViewById(R.id.inv_code_share_btn);
        mLeftArrowImage.setOnClickListener(this);
        mRightArrowImage.setOnClickListener(this);
        mShareButton.setOnClickListener(this);
        mTipsView.setText("朋友圈防屏蔽效果更好,但QQ无法识别");
        // The share button starts disabled and the spinner visible. The request's callbacks hide
        // the spinner and populateTabs enables the button, so both must be set before
        // fetchShareQrCode runs.
        mShareButton.setEnabled(false);
        mLoadingBar.setVisibility(View.VISIBLE);

        fetchShareQrCode();
    }


    /**
     * 上报分享记录
     *
     * @param target 分享目标
     * @param ctxData 上报的上下文数据
     */
    public final void uploadShareRecord(String target,String ctxData) {
        // Uses the page that is current at call time, and silently skips the upload when that
        // index is outside mBgList.
        int currPager = mViewPager.getCurrentItem();
        if (null == mBgList || mBgList.size() <= currPager) {
            return;
        }
        // The report combines the current page's share URL and background image name with the
        // target and context data passed in.
        String shareUrl = mBgList.get(currPager).getShareUrl();
        String bgImgName = mBgList.get(currPager).getBgImgName();
        ShareInvCodeUploadRequest request = new ShareInvCodeUploadRequest();
        request.setBgImgName(bgImgName);
        request.setShareUrl(shareUrl);
        request.setShareTarget(target);
        request.setCtxData(ctxData);
        // Signed and sent like fetchShareQrCode: the signature goes in the sppid header and the
        // JSON under an empty body key.
        String signHeader = RequestSigner.sign(request);
        //请求头Mapheader类 用来封装请求头
        WeakHashMap<String, Object> headHashMap = new WeakHashMap<>();
        headHashMap.put("sppid", signHeader);
        JsonConvertImpl<ShareInvCodeUploadRequest> jsonConvert = new JsonConvertImpl<>();
        String jsonData = jsonConvert.toJson(request);
        //请求体Mapbody类   用来封装请求体
        WeakHashMap<String, Object> bodyHashMap = new WeakHashMap<>();
        bodyHashMap.put("", jsonData);
        JkLogUtils.i("TAG", "jsonData = " + jsonData);
        JkHttpProcessor.getInstance().post(AppUrl.getHOST() + AppUrl.SHARE_STCODE_UPLOAD_URL, headHashMap, bodyHashMap,
                new JkHttpCallback<String>() {
                    // The upload runs without waiting: both outcomes are only logged, and the
                    // share goes ahead regardless.
                    @Override
                    public void onReqSuc(String data) {
                        AppLogger.log(InvImageCodeWXFragment.this, "TAG", "上报成功:" + data);
                    }

                    @Override
                    public void onReqFail(String reason) {
                        AppLogger.log(InvImageCodeWXFragment.this, "TAG", "上报失败:" + reason);
                    }
                });
    }
}
