/*
 * Sends two signed JSON requests. loadData fetches the daily upload limit and hint text, and
 * uploadArticle submits an article URL. Each request is signed, serialised and posted to HOST plus
 * its endpoint. uploadLimit and message change only on a successful limit query. uploadResult
 * receives a value for every upload attempt, whether it succeeds, is rejected or fails on the
 * network, so an observer can always close its progress state.
 */
package cn.obmerex.jdw.fragment.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import cn.obmerex.jdw.net.AppUrl;
import cn.obmerex.jdw.net.request.BaseRequestData;
import cn.obmerex.jdw.net.request.UploadArticleRequest;
import cn.obmerex.jdw.net.response.BaseResponseData;
import cn.obmerex.jdw.net.response.UploadArticleLimitResponse;

import com.zenreren.libcommon.utils.JkToastUtils;
import com.zenreren.libnetwork.callback.JkHttpCallback;
import com.zenreren.libnetwork.convert.impl.JsonConvertImpl;
import com.zenreren.libnetwork.processor.impl.JkHttpProcessor;

import app.base.common.utils.RequestSigner;

import java.util.WeakHashMap;

/**
 * 上传文章: 每日上限和提交
 */
public class UploadArticleViewModel extends ViewModel {

    private final MutableLiveData<Integer> uploadLimit = new MutableLiveData<>();
    private final MutableLiveData<String> message = new MutableLiveData<>();
    private final MutableLiveData<UploadArticleResult> uploadResult = new MutableLiveData<>();

    public LiveData<Integer> getUploadLimit() {
        return uploadLimit;
    }

    public LiveData<String> getMessage() {
        return message;
    }

    public LiveData<UploadArticleResult> getUploadResult() {
        return uploadResult;
    }

    /**
     * 获取每天上传的上限和提示
     */
    public void loadData() {
        // The limit query carries only the base request fields, but it is still signed like every
        // other request.
        BaseRequestData request = new BaseRequestData();
        String content = new JsonConvertImpl<BaseRequestData>().toJson(request);
        WeakHashMap<String, String> headerParams = new WeakHashMap<>();
        headerParams.put("sppid", RequestSigner.sign(request));
        WeakHashMap<String, String> bodyParam = new WeakHashMap<>();
        bodyParam.put("", content);
        JkHttpProcessor.getInstance().post(AppUrl.getHOST() + AppUrl.UPLOAD_ARTICLE_LIMIT, headerParams, bodyParam, new JkHttpCallback<UploadArticleLimitResponse>() {
            @Override
            public void onReqSuc(UploadArticleLimitResponse response) {
                // A null response is ignored silently. A non-"1" code shows a toast and leaves
                // both LiveData unchanged, so observers keep their earlier values.
                if (response != null) {
                    if ("1".equals(response.getRet_code())) {
                        // The limit and the hint are posted separately, so an observer may see one
                        // update before the other.
                        uploadLimit.postValue(response.getLimit());
                        message.postValue(response.getUpdesc());
                    } else {
                        JkToastUtils.showCenterToast("" + response.getMsg_desc());
                    }
                }
            }

            @Override
            public void onReqFail(String errMsg) {
            }
        });
    }

    /**
     * 提交公众号文章地址
     */
    public void uploadArticle(String url) {
        // The URL goes into the request exactly as given, with no checks here.
        UploadArticleRequest request = new UploadArticleRequest(url);
        String content = new JsonConvertImpl<UploadArticleRequest>().toJson(request);
        WeakHashMap<String, String> headerParams = new WeakHashMap<>();
        headerParams.put("sppid", RequestSigner.sign(request));
        WeakHashMap<String, String> bodyParam = new WeakHashMap<>();
        bodyParam.put("", content);
        JkHttpProcessor.getInstance().post(AppUrl.getHOST() + AppUrl.UPLOAD_ARTICLE, headerParams, bodyParam, new JkHttpCallback<BaseResponseData>() {
            @Override
            public void onReqSuc(BaseResponseData response) {
                // Success carries the server's msg_desc with status 1, matching the rule that 1
                // means success.
                if (response != null && "1".equals(response.getRet_code())) {
                    uploadResult.postValue(new UploadArticleResult(1, response.getMsg_desc()));
                } else {
                    // A null response gets a fixed failure text. A rejection passes on the
                    // server's message instead.
                    uploadResult.postValue(new UploadArticleResult(0, response == null ? "上传失败" : response.getMsg_desc()));
                }
            }

            @Override
            public void onReqFail(String errMsg) {
                // A transport failure still posts status 0 with a fixed retry message, so every
                // call ends with a result.
                uploadResult.postValue(new UploadArticleResult(0, "网络异常，请稍后重试"));
            }
        });
    }
}
