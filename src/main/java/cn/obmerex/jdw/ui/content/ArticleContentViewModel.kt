/*
 * Loads pages of articles for one classify and typeId pair and publishes the outcome through three
 * LiveData streams: the article list, the upload tips and a loading flag. The first page is
 * requested with the "up" action as soon as the model is built, and callers of loadArticles fetch
 * later pages. Each request is turned into JSON, signed and posted, and results are published with
 * postValue, which may be called from any thread. The nested factory lets ViewModelProvider build
 * the model with its activity and ids.
 */
package cn.obmerex.jdw.ui.content

import android.app.Activity
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.common.core.log.AppLogger
import app.base.common.utils.RequestSigner
import cn.obmerex.jdw.model.ArtListUploadTipsModel
import cn.obmerex.jdw.net.AppUrl
import cn.obmerex.jdw.net.NetActionHelper
import cn.obmerex.jdw.net.request.ArtListRequest
import cn.obmerex.jdw.net.response.ArtListResponse
import com.zenreren.libnetwork.callback.JkHttpCallback
import com.zenreren.libnetwork.convert.impl.JsonConvertImpl
import com.zenreren.libnetwork.processor.impl.JkHttpProcessor
import java.util.WeakHashMap

/**
 * 只负责数据的维护，请求，以及刷新
 */
class ArticleContentViewModel(
    var activity: Activity,
    private val classify: Int,
    private val typeId: Int
) : ViewModel() {
    /**
     * Set to true after a page that carried articles, and to false after an empty page, an error
     * code or a failed request.
     */
    private val loadingLiveData: MutableLiveData<Boolean> = MutableLiveData()
    private val uploadTipsLiveData: MutableLiveData<ArtListUploadTipsModel>
    private val articleListLiveData: MutableLiveData<List<Any>>

    /**
     * 包装，不让外部改动
     */
    fun getUploadTips(): LiveData<ArtListUploadTipsModel> {
        return uploadTipsLiveData
    }

    fun getArticleList(): MutableLiveData<List<Any>> {
        return articleListLiveData
    }

    fun getLoading(): MutableLiveData<Boolean> {
        return loadingLiveData
    }

    init {
        Log.i("TAG","ArticleContentViewModel 构造..")
        articleListLiveData = MutableLiveData()
        loadArticles(1,"up")


        uploadTipsLiveData = MutableLiveData()

    }

    fun loadArticles(pageNo: Int, pullAction: String) {
        val artListRequest = ArtListRequest()

        artListRequest.setClassify(classify)
        artListRequest.setPageNo(pageNo)
        artListRequest.setTypeid(typeId)
        artListRequest.setPullAction(pullAction)

        artListRequest.setSceneType("list")

        val content  = JsonConvertImpl<ArtListRequest>().toJson(artListRequest)


        // The request object is signed, and the signature goes out in the sppid header next to the
        // JSON body.
        val spid = RequestSigner.sign(artListRequest)


        val mapHead = WeakHashMap<String, String>()
        mapHead["sppid"] = spid


        val map = WeakHashMap<String, String>()
        map[""] = content
        JkHttpProcessor.getInstance().post(
            AppUrl.getHOST()+AppUrl.ARTICLE_LIST_GET,
            mapHead,
            map,
            object : JkHttpCallback<ArtListResponse>() {
                override fun onReqSuc(artListResponse: ArtListResponse?) {
                    AppLogger.log(this@ArticleContentViewModel, "TAG", "文章列表请求成功:$artListResponse")

                    if (artListResponse!=null) {
                        // A ret_code of "1" marks success, and upload tips are posted for every
                        // successful page, even one with no articles.
                        if ("1" == artListResponse.getRet_code()) {
                            uploadTipsLiveData.postValue(
                                ArtListUploadTipsModel(
                                    artListResponse.getShowup(),
                                    artListResponse.getShowupMsg()
                                )
                            )
                            // A null or empty article list posts nothing to the list stream, so
                            // observers keep the last list, and only the loading flag changes to
                            // false.
                            if (artListResponse.getArtlist() != null && artListResponse.getArtlist().size > 0) {
                                articleListLiveData.postValue(artListResponse.getArtlist())
                                loadingLiveData.postValue(true)
                            } else {
                                loadingLiveData.postValue(false)
                            }
                        } //以下是错误处理;
                        else {
                            // Other codes go to NetActionHelper together with the activity this
                            // model holds.
                            NetActionHelper.getInstance().action(activity, artListResponse)
                            loadingLiveData.postValue(false)

                        }

                    } else {

                        loadingLiveData.postValue(true)
                    }
                }

                override fun onReqFail(msg: String?) {
                    AppLogger.log(this@ArticleContentViewModel, "TAG", "文章列表请求失败:$msg")
                    loadingLiveData.postValue(false)
                }
            })
    }

    class ArticleContentViewModelFactory(
        private val activity: Activity,
        private val classify: Int,
        private val typeId: Int
    ) : ViewModelProvider.Factory {

        /**
         * The cast is unchecked: whatever class is requested, an ArticleContentViewModel is
         * returned, so this factory must only be asked for that class.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T  {
            return ArticleContentViewModel(activity, classify, typeId) as T
        }
    }

}
