/*
 * Holds the parameters of one article and fetches its detail from the server, publishing a
 * successful result through LiveData. loadArticleDetail builds an ArtDetailRequest from the final
 * fields, serialises it to JSON, signs it into the sppid header and posts it. A ret_code of "1"
 * stamps the signature onto the response and posts it to mArtDetail; any other code is passed with
 * the current activity to NetActionHelper, and a failed request is only logged. The nested factory
 * exists because the constructor takes arguments, which ViewModelProvider's default factory cannot
 * supply.
 */
package cn.obmerex.jdw.ui.web;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import cn.obmerex.jdw.net.AppUrl;
import cn.obmerex.jdw.net.NetActionHelper;
import cn.obmerex.jdw.net.request.ArtDetailRequest;
import cn.obmerex.jdw.net.response.ArtDetailResponse;

import com.zenreren.libnetwork.callback.JkHttpCallback;
import com.zenreren.libnetwork.convert.impl.JsonConvertImpl;
import com.zenreren.libnetwork.processor.impl.JkHttpProcessor;

import app.common.core.log.AppLogger;
import app.base.common.utils.RequestSigner;

import java.util.WeakHashMap;

public final class WebDetailViewModel extends ViewModel {

    public Activity mActivity; // the activity now shown: WebDetailActivity sets it again after a rotation
    public final String artId;
    public final int artTypeId;
    public final int artClassify;
    public final String requestId;
    public final String ctxData;

    /**
     * Set with postValue from the HTTP callback, which may run off the main thread; observers only
     * ever receive responses whose ret_code is "1".
     */
    public MutableLiveData<ArtDetailResponse> mArtDetail;

    public WebDetailViewModel(@NonNull Activity activity, @NonNull String artId, int artTypeId, int classify, String requestId, String ctxData) {
        this.mArtDetail = new MutableLiveData<>();
        this.mActivity = activity;
        this.artId = artId;
        this.artTypeId = artTypeId;
        this.artClassify = classify;
        this.requestId = requestId;
        this.ctxData = ctxData;
    }

    public final MutableLiveData<ArtDetailResponse> getArtDetail() {
        return mArtDetail;
    }

    public final Activity getActivity() {
        return mActivity;
    }

    /**
     * Each call sends a fresh request; overlapping calls are not prevented, and the last success
     * to arrive is the value left in mArtDetail.
     */
    public final void loadArticleDetail() {
        ArtDetailRequest artDetailRequest = new ArtDetailRequest();
        artDetailRequest.setArtId(this.artId);
        artDetailRequest.setArtTypeId(this.artTypeId);
        artDetailRequest.setArtClassify(this.artClassify);
        artDetailRequest.setRequestId(this.requestId);
        artDetailRequest.setCtxData(this.ctxData);
        String json = new JsonConvertImpl<ArtDetailRequest>().toJson(artDetailRequest);
        String sppId = RequestSigner.sign(artDetailRequest);
        WeakHashMap<String, String> headerParams = new WeakHashMap<>();
        headerParams.put("sppid", sppId);
        WeakHashMap<String, String> bodyParam = new WeakHashMap<>();
        bodyParam.put("", json);
        JkHttpProcessor.getInstance().post(AppUrl.getHOST() + AppUrl.ARTICLE_DETAIL_GET, headerParams, bodyParam, new JkHttpCallback<ArtDetailResponse>() {
            @Override
            public void onReqSuc(ArtDetailResponse response) {
                // A null response does nothing: no value is posted and nothing is logged.
                if (response != null) {
                    if ("1".equals(response.getRet_code())) {
                        // sppId is the header signature captured from the enclosing method,
                        // attached so observers of mArtDetail have the signature of the request
                        // that produced it.
                        response.setSppId(sppId);
                        getArtDetail().postValue(response);
                    } else {
                        // getActivity is read when the response arrives, so it uses whichever
                        // activity mActivity holds at that moment.
                        NetActionHelper.getInstance().action(getActivity(), response);
                    }
                }
            }

            @Override
            public void onReqFail(String errMsg) {
                AppLogger.log(WebDetailViewModel.this, "TAG", "文章详情获取失败: " + errMsg);
            }
        });
    }

    /**
     * Carries the same six values as the view model so that ViewModelProvider can construct it
     * with them.
     */
    public static final class WebDetailViewModelFactory implements ViewModelProvider.Factory {
        public final Activity activity;
        public final String artId;
        public final int artTypeId;
        public final int artClassify;
        public final String requestId;
        public final String ctxData;

        public WebDetailViewModelFactory(@NonNull Activity activity, @NonNull String artId, int artTypeId, int artClassify, String requestId, String ctxData) {
            this.activity = activity;
            this.artId = artId;
            this.artTypeId = artTypeId;
            this.artClassify = artClassify;
            this.requestId = requestId;
            this.ctxData = ctxData;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            //noinspection unchecked
            return (T) new WebDetailViewModel(activity, artId, artTypeId, artClassify, requestId, ctxData);
        }
    }
}
