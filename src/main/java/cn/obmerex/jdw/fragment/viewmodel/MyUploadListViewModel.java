/*
 * Loads pages of the user's uploaded articles with scene type "upload". Each request is signed and
 * sent as JSON. Every outcome, success or failure, is posted as a MyUploadListModel on one
 * LiveData, tagged with the refresh flag. The page can use the tag to decide whether to replace or
 * append, and to stop its refresh indicator.
 */
package cn.obmerex.jdw.fragment.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import cn.obmerex.jdw.net.AppUrl;
import cn.obmerex.jdw.net.request.ArtListRequest;
import cn.obmerex.jdw.net.response.ArtListResponse;

import com.zenreren.libcommon.utils.JkToastUtils;
import com.zenreren.libnetwork.callback.JkHttpCallback;
import com.zenreren.libnetwork.convert.impl.JsonConvertImpl;
import com.zenreren.libnetwork.processor.impl.JkHttpProcessor;

import app.base.common.utils.RequestSigner;

import java.util.WeakHashMap;

/**
 * 我的上传列表
 */
public class MyUploadListViewModel extends ViewModel {

    private final MutableLiveData<MyUploadListModel> listLiveData = new MutableLiveData<>();

    public LiveData<MyUploadListModel> getListLiveData() {
        return listLiveData;
    }

    /**
     * 每次请求都会发出一个结果, 失败时列表为 null, 以便页面结束刷新
     */
    public void loadList(int pageNo, boolean refresh) {
        ArtListRequest request = new ArtListRequest();
        request.setPageNo(pageNo);
        // A refresh is sent as pullAction "up" and loading more as "down".
        request.setPullAction(refresh ? "up" : "down");
        request.setSceneType("upload");
        String content = new JsonConvertImpl<ArtListRequest>().toJson(request);
        WeakHashMap<String, String> headerParams = new WeakHashMap<>();
        // The signature is computed after every field is set, so the header matches the serialised
        // body. Signing before setPageNo would sign different content.
        headerParams.put("sppid", RequestSigner.sign(request));
        WeakHashMap<String, String> bodyParam = new WeakHashMap<>();
        // The JSON text is the only body entry.
        bodyParam.put("", content);
        JkHttpProcessor.getInstance().post(AppUrl.getHOST() + AppUrl.ARTICLE_LIST_GET, headerParams, bodyParam, new JkHttpCallback<ArtListResponse>() {
            @Override
            public void onReqSuc(ArtListResponse response) {
                // Only ret_code "1" counts as success. Any other code shows the server's msg_desc
                // as a toast, then posts a null list so the page still ends its refresh.
                if (response != null && "1".equals(response.getRet_code())) {
                    // postValue is used because the callback may not run on the main thread.
                    // LiveData keeps only the latest value, so two quick posts can reach observers
                    // as one.
                    listLiveData.postValue(new MyUploadListModel(response.getArtlist(), refresh));
                } else {
                    if (response != null) {
                        JkToastUtils.showCenterToast("" + response.getMsg_desc());
                    }
                    listLiveData.postValue(new MyUploadListModel(null, refresh));
                }
            }

            @Override
            public void onReqFail(String errMsg) {
                // A network failure shows no toast and only posts the null list.
                listLiveData.postValue(new MyUploadListModel(null, refresh));
            }
        });
    }
}
