/*
 * Fetches a web page over OkHttp with a fixed cookie and browser user agent, cuts a music JSON
 * object out of the HTML, parses it with Gson and posts the result to a LiveData. The call is
 * asynchronous: _dos_loadMediaPage returns the MutableLiveData at once, and observers later
 * receive a _dos_PostData or null through postValue from an OkHttp thread. The retry counter
 * belongs to the instance and is never reset, so all calls on one worker share the same three
 * retries.
 */
package by.soldavel.downloader;

import androidx.lifecycle.MutableLiveData;

import by.soldavel.downloader._dos_resp._dos_BaseResp;
import by.soldavel.downloader._dos_resp._dos_PostData;
import by.soldavel.downloader.utils._dos_CommonUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InterruptedIOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class _dos_RestApiWorker {
    private static final String LOG_TAG = _dos_CommonUtils._dos_prepareString("NE_dos_TWORK_LOG");
    // Log messages from the interceptor are discarded.
    private final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new HttpLoggingInterceptor(s -> {}).setLevel(HttpLoggingInterceptor.Level.BODY)).build();
    /**
     * One LiveData serves every call, so results of overlapping requests reach the same observers.
     */
    private final MutableLiveData<_dos_PostData> liveData = new MutableLiveData<>();
    private static final int MAX_RETRIES = 3;
    private int retries = 0;

    public MutableLiveData<_dos_PostData> _dos_loadMediaPage(final String url) {
        Request request = new Request.Builder().url(url).addHeader("cookie", _dos_CommonUtils._dos_prepareString("store-co_dos_untry-code=ru; store-idc=alisg;")).addHeader(_dos_CommonUtils._dos_prepareString("_dos_user-agent"), _dos_CommonUtils._dos_prepareString("Moz_dos_illa/5.0 (Windows NT 10.0; Win64; x64) Appl_dos_eWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.92 Safari/537.36")).build();
        this.client.newCall(request).enqueue(new Callback() {

            // A network failure gives observers a null result, as a page without music does.
            @Override
            public void onFailure(Call call, IOException iOException) {
                liveData.postValue(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Redirected to the home page: request the page again, at most MAX_RETRIES
                    // times; after that the home page is parsed and gives a null result.
                    if (response.request().url().toString().equals(_dos_CommonUtils._dos_prepareString("https://www.tik_dos_tok.com/")) && retries++ < MAX_RETRIES) {
                        response.close();
                        // The repeated call posts to the same liveData, so the caller's observer
                        // still gets the final result.
                        _dos_loadMediaPage(url);
                        return;
                    }
                    // A null body throws into the catch, which posts null.
                    String musicJson = getMusicJson(response.body().string());
                    _dos_BaseResp baseResp = new _dos_BaseResp();
                    // Only the music field is filled, and the wrapper chain just supplies a fresh
                    // _dos_PostData. HTML that Gson cannot parse throws, and an empty string gives
                    // null music.
                    baseResp.props.pageProps.itemInfo.itemStruct.music = new Gson().fromJson(musicJson, _dos_PostData.Music.class);
                    liveData.postValue(baseResp.props.pageProps.itemInfo.itemStruct);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A page without the music object gives observers a null result.
                    liveData.postValue(null);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    // Also records the request description, so the failing URL shows up in crash
                    // reports.
                    FirebaseCrashlytics.getInstance().recordException(new InterruptedIOException(request.toString()));
                }
            }
        });
        return this.liveData;
    }

    // Cuts the music JSON object out of the page and closes it
    private String getMusicJson(String page) {
        String startMarker = _dos_CommonUtils._dos_prepareString("\"mus_dos_ic\":{\"id\"");
        try {
            // Takes the text from the start marker up to, but not including, the end marker. It
            // removes the literal "music": and appends a closing field with value 0 plus a brace,
            // so that Gson gets a single object.
            return page.substring(page.indexOf(startMarker), page.indexOf(_dos_CommonUtils._dos_prepareString("\"scheduleS_dos_earchTime\""))).replace("\"music\":", "") + _dos_CommonUtils._dos_prepareString("\"scheduleS_dos_earchTime\":0}");
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            // A missing marker makes indexOf return -1, and an end marker before the start also
            // makes substring throw. The whole page is then returned, which Gson fails to parse,
            // so the caller posts null; an empty page returns "".
            return page;
        }
    }
}
