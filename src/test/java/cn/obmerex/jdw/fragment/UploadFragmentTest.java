/*
 * Tests the upload child tab. It covers the daily quota texts loaded on open, the empty-address
 * check, pasting from the clipboard, and submitting with its result dialog, including refusal of
 * an article already uploaded. The second test opens the search help screen from the tab and feeds
 * its web view a search page and then an article page through the chrome client's title callback.
 * It checks the logged search, and that collecting hands the article address back to the tab's
 * input and closes the screen. openUpload returns only once the quota text is filled, so each test
 * starts after the limit answer has arrived.
 */
package cn.obmerex.jdw.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonParser;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import cn.obmerex.jdw.R;
import cn.obmerex.jdw.ui.web.UploadSGArticleActivity;

public class UploadFragmentTest extends ZfTest {

    private UploadFragment openUpload() {
        openZf();
        UploadFragment upload = tab(R.id.rl_tab_zhuanfa_upload, 5);
        await(() -> upload.quotaText.getText().length() > 0);
        return upload;
    }

    /**
     * Reads a text view from the result dialog, found in the fragment's child manager by its tag.
     * It throws if the dialog is not attached yet, so callers await the dialog first.
     */
    private static String dialogText(UploadFragment upload, int id) {
        Fragment dialog = upload.getChildFragmentManager().findFragmentByTag("uploadArticleResultDialog");
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void quotaPasteSubmitAndResult() {
        UploadFragment upload = openUpload();
        assertEquals("③.每天最多上传5篇文章。", upload.quotaText.getText().toString());
        assertEquals("每天最多上传5篇文章，今日还可上传5篇", upload.messageText.getText().toString());

        // The input is still empty, so submit only shows a toast.
        upload.submitButton.performClick();
        assertEquals("文章地址不能是空,请重新粘贴要上传的文章地址", ShadowToast.getTextOfLatestToast());

        String url = "https://mp.weixin.qq.com/s/upload1";
        ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", url));
        upload.pasteHint.performClick();
        assertEquals(url, upload.urlInput.getText().toString());
        upload.submitButton.performClick();
        await(() -> upload.getChildFragmentManager().findFragmentByTag("uploadArticleResultDialog") != null);
        assertEquals("上传成功", dialogText(upload, R.id.upload_result_title));
        assertEquals("上传成功，审核通过后即可转发", dialogText(upload, R.id.upload_result_msg));
        // A successful upload clears the input.
        assertEquals("", upload.urlInput.getText().toString());
        assertTrue(server.lastRequest("/article/upload").contains(url));
        // After one upload, the remaining count drops from 5 to 4 while both texts keep the
        // maximum of 5.
        upload.viewModel.loadData(); // the limit answer after an upload: the daily maximum stays
        await(() -> upload.messageText.getText().toString().equals("每天最多上传5篇文章，今日还可上传4篇"));
        assertEquals("③.每天最多上传5篇文章。", upload.quotaText.getText().toString());

        upload.urlInput.setText(url); // the same article again: the server refuses it
        upload.submitButton.performClick();
        // The result dialog from the first upload stays attached, so the await rereads its title
        // until it changes to the failure text.
        await(() -> dialogText(upload, R.id.upload_result_title).equals("上传失败"));
        assertEquals("该文章已经被上传过了", dialogText(upload, R.id.upload_result_msg));
    }

    @Test
    public void sogouPageReportsSearchesAndHandsBackTheArticle() {
        UploadFragment upload = openUpload();
        upload.helpButton.performClick();
        Intent intent = started(UploadSGArticleActivity.class);
        UploadSGArticleActivity sogou = Robolectric.buildActivity(UploadSGArticleActivity.class, intent).setup().get();
        WebView web = sogou.mWebView;
        android.webkit.WebView page = (android.webkit.WebView) web.getView();
        ShadowWebView shadow = shadowOf(page); // X5 runs on the system web view here
        // The help screen loads the search home page on start.
        assertEquals("https://weixin.sogou.com/", shadow.getLastLoadedUrl());

        String search = "https://weixin.sogou.com/weixinwap?query=%E5%A5%BD%E6%96%87";
        web.loadUrl(search);
        // The shadowed web view loads nothing itself, so the title callback is fired by hand to
        // make the screen react to the page just loaded.
        shadow.getWebChromeClient().onReceivedTitle(page, "好文 - 搜狗微信搜索");
        await(() -> server.lastRequest("/event/log") != null);
        String sent = JsonParser.parseString(server.lastRequest("/event/log")).getAsJsonObject().get("search_url").getAsString();
        Base64.Decoder b64 = Base64.getDecoder();
        // The logged search_url is Base64 applied twice to the search address, so decoding twice
        // must give the address back.
        assertEquals(search, new String(b64.decode(b64.decode(sent)), StandardCharsets.UTF_8));
        // A search page keeps the collect button hidden; the article page below shows it.
        assertEquals(View.GONE, sogou.collectButton.getVisibility());

        String article = "https://mp.weixin.qq.com/s/found1";
        web.loadUrl(article);
        shadow.getWebChromeClient().onReceivedTitle(page, "找到的文章");
        assertEquals(View.VISIBLE, sogou.collectButton.getVisibility());
        sogou.collectButton.performClick();
        // Collecting writes the article address into the upload tab's input and finishes the help
        // screen.
        await(() -> article.equals(upload.urlInput.getText().toString()));
        assertTrue(sogou.isFinishing());
    }
}
