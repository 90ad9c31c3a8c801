/*
 * Static entry points for the app's HTTP traffic: file downloads into the cache directory through
 * OkHttp, and account, quiz, exam, sync, device-token and voice calls through Retrofit. Every
 * method is asynchronous and reports only through the listener interface declared just above it.
 * Much of it shares persistent state held by DBManager and SyncHelper, mainly the session token
 * and the revision id. Login and signup reset that revision id to -1, later submissions replace it
 * with the server's positive rev_id, and sync sends it back. A "not synced" or "token_expired"
 * reply starts sync or sign-in again, so these methods call each other.
 */
package com.dormerio.util;

import android.content.Context;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.dormerio.HaamimApplication;
import com.dormerio.R;
import com.dormerio.custom.CustomLoading;
import com.dormerio.response.CancelPendingModel;
import com.dormerio.response.ForgotPasswordModel;
import com.dormerio.response.LoginResponseModel;
import com.dormerio.response.QuizResponseMode;
import com.dormerio.response.SignupResponseModel;
import com.dormerio.response.SumbitExamModel;
import com.dormerio.response.SyncResponseModel;
import com.dormerio.structure.GCMUsername;
import com.dormerio.structure.Recorded;
import com.dormerio.structure.Sync;
import com.dormerio.structure.quiz.Quiz;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import retrofit2.GsonConverterFactory;
import retrofit2.Retrofit;

public class NetworkManager {

    /**
     * Log tag used by the download methods for progress and state lines.
     */
    static String TAG = "download_progress";

    private static Retrofit retrofit ;
    private static RequestInterface requestInterface;

    /**
     * Builds the Retrofit service once and then returns the cached instance. The other methods in
     * this class ignore it and build their own Retrofit per call, one of them with custom
     * timeouts.
     */
    public static RequestInterface getRetrofitInterface() {
        if (requestInterface != null) return requestInterface;
        retrofit = new Retrofit.Builder()
                .baseUrl(Servers.api())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        requestInterface = retrofit.create(RequestInterface.class);
        return requestInterface;
    }

    /**
     * Listener for downloadFile and downloadFiles; onProgress carries per-file byte counts and the
     * URL, or, for the batch form, only an aggregate percent.
     */
    public interface OnDownloadFileDone{
        void onSuccess();
        void onError();
        void onProgress(long bytesRead,long contentLength,int percent , String url);
    }


    /**
     * Copies the array into a list and delegates, so both forms behave the same.
     */
    public static void downloadFiles (final Context context , final String[] urls , final String extension , final OnDownloadFileDone callback){
        List<String> list = new LinkedList<>();
        for(String item : urls)list.add(item);
        downloadFiles(context , list , extension , callback);
    }

    /**
     * Starts every download at once and merges their callbacks into one. callback.onSuccess fires
     * when as many successes have arrived as there are URLs, and onError fires at most once, on
     * the first failure. If the list is empty, no download starts and callback is never invoked.
     */
    public static void downloadFiles (final Context context , final List<String> urls , final String extension , final OnDownloadFileDone callback){

        Log.d(TAG, "download files started");

        // Shared by all the per-file listeners, which may run on different threads, so every
        // access below locks on it.
        final Count count = new Count();

        // Tracks bytes per URL so an overall percentage can be worked out from the latest report
        // of each file.
        final ProgressList progressList = new ProgressList(urls);

        for (final String url : urls)
            downloadFile(context, url, extension, new OnDownloadFileDone() {
                @Override
                public void onSuccess() {
                    // A file found in FileCacheMap reports success at once, inside the
                    // downloadFile call, so this counter can be bumped from the calling thread and
                    // from network threads.
                    synchronized (count) {
                        count.count++;
                        if (count.count == urls.size()){
                            count.success = true;
                            callback.onSuccess();
                        }
                    }
                }

                @Override
                public void onError() {
                    synchronized (count) {
                        // Only the first error is passed on; later failures return here without
                        // calling callback.
                        if (count.failed) return;
                        count.failed = true;
                    }
                    callback.onError();
                }

                @Override
                public void onProgress(long bytesRead, long contentLength, int percent, String url) {
                    // Progress is matched to its file by URL, so two equal URLs in the list share
                    // one entry.
                    progressList.add(url, bytesRead , contentLength);
                    Log.d(TAG, url + bytesRead + contentLength);
                    // The batch listener gets zeros for the byte counts and a null URL; only the
                    // averaged percent is meaningful.
                    callback.onProgress(0,0, progressList.getPercent() , null);
                }
            });

    }

    /**
     * Fetches one URL into a temp file in the app cache directory and records the mapping in
     * FileCacheMap. Later calls for the same URL then succeed at once without network access.
     */
    public static void downloadFile(final Context context, final String srcUrl, String extensionDefault, final OnDownloadFileDone callback){

        // getLocalAddress returning something other than the URL itself is taken to mean the file
        // is already stored locally.
        if (FileCacheMap.getLocalAddress(srcUrl).equals(srcUrl) == false) {
            callback.onSuccess();
        }else {
            String extension;
            String path = srcUrl.replaceAll("[?#].*", "");
            int lastIndex = path.lastIndexOf(".") > path.lastIndexOf("/") ? path.lastIndexOf(".") : -1;

            if (lastIndex > 0 && lastIndex < path.length()) {
                extension = path.substring(lastIndex);
            } else {
                extension = null;
            }
            // If extensionDefault is also null, File.createTempFile falls back to its own ".tmp"
            // suffix.
            if (extension == null || extension.equals("")) extension = extensionDefault;

            // A new client per download, whose network interceptor swaps the response body for a
            // ProgressDownloader. The listener therefore gets per-file byte progress with percent
            // -1 and the source URL, which downloadFiles uses to update its ProgressList.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .addNetworkInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Response originalResponse = chain.proceed(chain.request());
                            return originalResponse.newBuilder()
                                    .body(new ProgressDownloader(originalResponse.body(), new ProgressDownloader.DownloadProgressInterface() {
                                        @Override
                                        public void onProgress(long downloaded, long fullSize) {
                                            callback.onProgress(downloaded, fullSize , -1 , srcUrl);
                                            Log.d(TAG, "state " + downloaded + " : " + fullSize);
                                        }
                                    }))
                                    .build();
                        }
                    })
                    .build();

            Request request = new Request.Builder()
                    .url(srcUrl)
                    .build();

            // Effectively final copy, required to use the computed extension inside the anonymous
            // callback.
            final String finalExtension = extension;
            okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onError();

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    BufferedSink sink = null;
                    try {
                        // Non-2xx responses are turned into an exception so they go to the same
                        // onError path as write failures.
                        if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());

                        // createTempFile adds a unique part between the "download" prefix and the
                        // extension, so concurrent downloads never share a file.
                        File file = File.createTempFile("download", finalExtension, context.getCacheDir());
                        BufferedSource responseString = response.body().source();
                        sink = Okio.buffer(Okio.sink(file));
                        sink.writeAll(responseString);
                        sink.close();

                        // The mapping is stored before onSuccess is called, so a listener that
                        // looks up the URL already sees the local path.
                        FileCacheMap.setLocalAddress(srcUrl, file.getAbsolutePath());
                        callback.onSuccess();

                    } catch (Exception e) {
                        callback.onError();
                    } finally {
                        // The finally block closes the sink again even after the close on the
                        // success path, and it always closes the response body, because the catch
                        // can be reached before either close.
                        if (sink != null) try { sink.close(); } catch (IOException ignored) {}
                        response.body().close();
                    }
                }
            });
        }
    }





    /**
     * Listener for downloadQuiz; onSuccess receives the parsed quiz.
     */
    public interface OnQuizDownload{
        void onSuccess(Quiz quiz);
        void onError();
    }
    /**
     * Fetches one quiz by id, converted to the string path parameter. On a 2xx body it parses the
     * QuizResponseMode wrapper, stores its result through DBManager and then passes the same Quiz
     * to the listener. Transport failures and parse or storage exceptions call onError.
     */
    public static void downloadQuiz (final Context context , int quizId , final OnQuizDownload callback){

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Servers.api())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RequestInterface request = retrofit.create(RequestInterface.class);
        retrofit2.Call<ResponseBody> call = request.getQuiz(quizId+"");
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                try {
                    Gson gson = Tools.getGson() ;

                        if (response.body() != null) {
                            String res = response.body().string();
                            // Tools.getGson supplies the Gson used for all parsing here, rather
                            // than the converter registered on Retrofit, because every call
                            // returns a raw ResponseBody.
                            QuizResponseMode quiz = gson.fromJson(res, QuizResponseMode.class) ;

                            Quiz q = quiz.result ;
                            DBManager.saveDownloadedQuiz(q);

                            callback.onSuccess(q);

                        } else {
                            String errorRespo = response.errorBody().string();
                            QuizResponseMode error = gson.fromJson(response.body().string(), QuizResponseMode.class);

                        }
                } catch (Exception e) {
                    callback.onError();
                }
            }
            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                callback.onError();
            }
        });
    }






    /**
     * Listener for forgotPassword; both methods take the message to show.
     */
    public interface OnForgotPassword{
        void onSuccess(String message);
        void onError(String message);
    }
    /**
     * Asks the server to reset the password for a phone number, with 45-second connect and read
     * timeouts. Success and error bodies share one model. success equal to "true" yields its
     * result text, and anything else yields its error text.
     */
    public static void forgotPassword(final Context context , String phoneNumber , final OnForgotPassword callback){


        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(45, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Servers.api())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RequestInterface request = retrofit.create(RequestInterface.class);
        retrofit2.Call<ResponseBody> call = request.forgotPAssword(phoneNumber);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                try {

                    String respo;
                    // Retrofit sets errorBody only for non-2xx replies, so this picks whichever
                    // body holds the server's JSON.
                    if (response.errorBody() == null) {
                        // successful response
                        respo = response.body().string();
                    }else{
                        respo = response.errorBody().string();
                    }

                    Gson gson = Tools.getGson() ;
                    ForgotPasswordModel model = gson.fromJson(respo , ForgotPasswordModel.class);
                    // The flag is compared as the string "true". A missing field makes this throw,
                    // so it is reported through the catch block as the generic error string.
                    if(model.success.equals("true")){
                        callback.onSuccess(model.result);
                    }else{
                        callback.onError(model.error);
                    }

                } catch (Exception e) {
                    String errorText = context.getResources().getString(R.string.error);
                    callback.onError(errorText);

                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                String errorText = context.getResources().getString(R.string.error);
                // A failure whose message is exactly "timeout" produces an empty message instead
                // of the generic error text. A null throwable keeps the generic text.
                if (t != null){
                    if ("timeout".equals(t.getMessage()) ){//if timeout
                        errorText = "";
                    }
                }
                callback.onError(errorText);
            }
        });



    }





    /**
     * Listener for signUp; onSuccess receives the session token returned by the server.
     */
    public interface OnSignup {
        void onError (String error );
        void onSuccess (String token);
    }
    /**
     * Registers an account, then stores the user locally through DBManager. It registers the push
     * token, signals success and resets the local sync state. Any non-2xx reply is reported with
     * the server's error text. A 2xx reply without a result, or any exception, falls through to
     * the generic error string.
     */
    public static void signUp(final Context context, final String firstname, final String lastname, final String phone, final String pass, String gender, final OnSignup callback) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Servers.api())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RequestInterface request = retrofit.create(RequestInterface.class);

        // Category and course come from the static fields in HaamimApplication at the time of the
        // call, not from parameters.
        final int catID = HaamimApplication.categoryId ;
        final int courseID = HaamimApplication.courseId ;


        // The sync_able field is always sent as "yes".
        retrofit2.Call<ResponseBody> call = request.signup(firstname,lastname,phone,pass,gender,"yes",catID,courseID);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                try {
                    // Error bodies are parsed with LoginResponseModel, the same model signIn uses.
                    // If parsing yields null, getError throws and the catch leads to the generic
                    // error below.
                    if (response.errorBody() != null) {
                        String errorRespo = response.errorBody().string();
                        Gson gson = Tools.getGson() ;
                        LoginResponseModel error = gson.fromJson(errorRespo, LoginResponseModel.class);

                        callback.onError(error.getError());
                        return;

                    }else{

                        Gson gson = Tools.getGson() ;
                        String res = response.body().string();
                        SignupResponseModel signupResponse = gson.fromJson(res, SignupResponseModel.class);

                        // getResult is used as the session token passed to DBManager and the
                        // listener.
                        if (signupResponse != null && signupResponse.getResult() != null) {
                            DBManager.userSignedUp(context, signupResponse.getResult(), firstname, lastname, phone, pass);
                            sendFCMToken(context);
                            callback.onSuccess(signupResponse.getResult());
                            // These run after callback.onSuccess returns. They mark the account
                            // sync-able and set rev id -1 so the next sync starts from scratch,
                            // and they clear SyncHelper.sync.
                            SyncHelper.setSynAble(context , true);
                            SyncHelper.setRevId(context , -1);
                            SyncHelper.sync = false ;
                            return;
                        }

                    }
                } catch (Exception e) {
                }
                // Reached after any caught exception and after a 2xx reply without a usable
                // result.
                String errorText = context.getResources().getString(R.string.error);
                callback.onError(errorText);

            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                String errorText = context.getResources().getString(R.string.error);
                callback.onError(errorText);

            }
        });

    }



    /**
     * Listener for signIn; onSuccess receives the session token.
     */
    public interface OnSignin {
        void onSuccess(String token);
        void onError(String error);
    }

    /**
     * Logs in with phone and password for the current category and course, and stores the user. It
     * then registers the push token, reports success and resets the sync state as signUp does.
     * sync calls this with stored credentials when the server answers "token_expired".
     */
    public static void signIn(final Context context, final String phoneNumber, final String pass, final OnSignin callback) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Servers.api())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RequestInterface request = retrofit.create(RequestInterface.class);
        // The category and course ids are read from HaamimApplication when the call is made.
        retrofit2.Call<ResponseBody> call = request.login(phoneNumber,pass,HaamimApplication.categoryId,HaamimApplication.courseId);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                try {
                    if (response.errorBody() != null) {
                        String errorRespo = response.errorBody().string();
                        Gson gson = Tools.getGson() ;
                        LoginResponseModel error = gson.fromJson(errorRespo, LoginResponseModel.class);

                        callback.onError(error.getError());

                        // A 401 wipes all user-based local data, and this happens after the
                        // listener has already been given the error text.
                        if (response.code() == 401) {
                            DBManager.deleteAllUserBasedData(context);
                        }
                        return;
                    }else{


                        Gson gson = Tools.getGson() ;
                        String res = response.body().string();
                        LoginResponseModel loginResponse = gson.fromJson(res, LoginResponseModel.class);

                        if (loginResponse != null && loginResponse.getResult() != null) {
                            // The login reply may omit the user object. The names are then stored
                            // as null, while phone and password are stored either way.
                            if (loginResponse.user != null ){
                                DBManager.userSignedIn(context, loginResponse.getResult(), loginResponse.user.first_name, loginResponse.user.last_name, phoneNumber, pass);
                            }else {
                                DBManager.userSignedIn(context, loginResponse.getResult(), null, null, phoneNumber, pass);
                            }

                            sendFCMToken(context);
                            callback.onSuccess(loginResponse.getResult());
                            SyncHelper.setSynAble(context , true);
                            SyncHelper.setRevId(context , -1);
                            SyncHelper.sync = false ;
                            return;
                        }

                    }
                } catch (Exception e) {
                }
                String errorText = context.getResources().getString(R.string.error);
                callback.onError(errorText);

            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                String errorText = context.getResources().getString(R.string.error);
                callback.onError(errorText);
            }
        });

    }





    /**
     * Listener for sendExamResult; onSucces receives the rev_id returned by the server, which may
     * be zero or negative.
     */
    public interface OnExamResultSending {
        void onSucces(long revId);
        void onError();
    }
    /**
     * Submits one serialized exam result. sessionID goes in the Authorization header and the
     * current revision id goes with it as a string. A successful reply may move the stored
     * revision forward. A "not synced" error, in either body, starts a background sync with no
     * listener before onError is reported.
     */
    public static void sendExamResult(final Context context, String sessionID , final String result , final OnExamResultSending callback) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Servers.api())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RequestInterface request = retrofit.create(RequestInterface.class);
        // At first run after login the revision id is -1, as set by signIn or signUp, and it is
        // sent as "-1".
        retrofit2.Call<ResponseBody> call = request.sendExam(sessionID,result,SyncHelper.getRevId(context)+"");
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                if (response.errorBody() == null) {
                    //sent
                    try {
                        String responseStr = response.body().string();
                        SumbitExamModel sumbitExamModel = Tools.getGson().fromJson(responseStr , SumbitExamModel.class) ;
                        // success is compared as the string "true". A missing field, or a missing
                        // error field in the next branch, throws and is reported as onError.
                        if (sumbitExamModel.success.equals("true")) {
                            int rev_id = sumbitExamModel.rev_id;
                            // Only positive ids replace the stored revision, so a reply with
                            // rev_id 0 still reaches onSucces but leaves the stored value alone.
                            if (rev_id > 0) SyncHelper.setRevId(context , rev_id);
                            callback.onSucces(rev_id);
                        }else if(sumbitExamModel.error.equals("not synced")){
                            NetworkManager.sync(context , null);
                            callback.onError();
                        }else{
                            callback.onError();
                        }
                    }catch (Exception e ){
                        callback.onError();
                    }
                }else{

                    try{
                        String errorResponse = response.errorBody().string() ;
                        SumbitExamModel error = Tools.getGson().fromJson(errorResponse , SumbitExamModel.class);
                        // Error bodies use the same model. "not synced" starts the same background
                        // sync, and every path here ends in onError.
                        if (error.error.equals("not synced") ){
                            NetworkManager.sync(context , null);
                        }
                        callback.onError();

                    }catch (Exception e){
                        callback.onError();
                    }

                }
            }
            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                //not sent
                callback.onError();
            }
        });
    }
    /**
     * Resends every result that DBManager holds as not sent, all at once, using the current
     * session. An entry is removed only when its own request succeeds, so failures stay queued for
     * the next call. Iteration stops at the first null entry, which leaves any entries after it in
     * the set unsent this round.
     */
    public static void handleNotSents(final Context context ){

        Set<String> set = DBManager.getNotSent(context);
        for(final String item : set){
            if (item == null){
                break;
            }
            sendExamResult(context, DBManager.getSessionId(context), item, new OnExamResultSending() {
                @Override
                public void onSucces(long revId) {
                    // item is captured per iteration, so each listener removes exactly the result
                    // it sent.
                    DBManager.removeFromNotSent(context , item);

                }

                @Override
                public void onError() {

                }
            });
        }

    }





    /**
     * Runs DBManager.invalidateQuizCache only once, guarded by a flag stored through SyncHelper;
     * later calls do nothing.
     */
    private static void invalidateQuizChache(Context context){
        if (SyncHelper.isQuizCacheInvalidated(context) == false){
            SyncHelper.setQuizCacheInvalidated(context);
            DBManager.invalidateQuizCache();
        }
    }

    /**
     * Listener for sync; may be null, and every call site below checks for that.
     */
    public interface OnSyncDone {
        void onFailed();
        void onSuccess();
    }
    /**
     * Pulls server changes since the stored revision id and hands them to SyncHelper while a
     * loading dialog is shown on the given context. On a 2xx reply the dialog is closed and the
     * listener called from SyncHelper's callback. On a non-2xx reply the dialog is closed at once.
     * That branch re-signs in when the token has expired, disables sync when the server refuses it
     * and updates the pre-exam flag, without calling callback.
     */
    public static void sync (final Context context , final OnSyncDone callback ){



        final int cat_id = HaamimApplication.categoryId ;
        final int course_id = HaamimApplication.courseId ;
        // Fixed value sent as the version query parameter.
        final int version = 1330 ;

        // The one-time quiz cache invalidation happens before the request, even if the sync then
        // fails.
        invalidateQuizChache(context);
        final CustomLoading customLoading = new CustomLoading();
        customLoading.showLoading(context,"در حال همگام سازی");

        // Session token for the Authorization header and revision id for the query: -1 after
        // login, otherwise the last positive rev_id stored.
        String token = DBManager.getSessionId(context);
        int rev_id = SyncHelper.getRevId(context) ;

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Servers.api())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RequestInterface request = retrofit.create(RequestInterface.class);
        retrofit2.Call<ResponseBody> call = request.sync(token, rev_id, cat_id, course_id, version);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {

            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                try {

                    Gson gson = Tools.getGson() ;

                    if (response.errorBody() == null) {

                        String json = response.body().string();
                        Log.d("sync_respo" , json );
                        SyncResponseModel sync = gson.fromJson(json, SyncResponseModel.class);
                        Sync result =sync.getResult() ;

                        // SyncHelper now owns closing the dialog and reporting to the listener for
                        // this branch.
                        SyncHelper.handleSyncResponse(context, result, new SyncHelper.Callback() {
                            @Override
                            public void onSuccess() {
                                customLoading.hideLoading();
                                if (callback != null)callback.onSuccess();
                            }

                            @Override
                            public void onError() {
                                customLoading.hideLoading();
                                if (callback != null) callback.onFailed();
                            }
                        });

                        // This runs right after handleSyncResponse returns, without waiting for
                        // its callback. If result is null, the exception is caught below, which
                        // closes the dialog and reports onFailed.
                        DBManager.setIsPreExamEnalbed(context , result.pre_exam_enabled);

                    } else {
                        customLoading.hideLoading();
                        String res = response.errorBody().string();
                        Log.e("sync_respo" , res );
                        SyncResponseModel error = gson.fromJson(res, SyncResponseModel.class);
                        // The listener passed to signIn is empty; a successful re-login still
                        // stores the new session and resets the revision id to -1 inside signIn.
                        if (error != null && "token_expired".equals(error.error)){
                            String phone  = DBManager.getUsername(context) ;
                            String pass = DBManager.getPassword(context) ;
                            signIn(context, phone, pass, new OnSignin() {
                                @Override
                                public void onSuccess(String token) {

                                }

                                @Override
                                public void onError(String error) {

                                }
                            });


                        }else if (error != null && "not_sync_able".equals(error.error)){
                            // Marks the account as not sync-able when the server refuses to sync
                            // it.
                            SyncHelper.setSynAble(context , false );
                        }

                        // An error reply can still carry the pre-exam flag, so it is applied when
                        // present.
                        if ( error != null && error.result != null && error.result.pre_exam_enabled != null ){
                            DBManager.setIsPreExamEnalbed(context , error.result.pre_exam_enabled);
                        }

                    }
                } catch (Exception e) {
                    // Parse errors and any exception thrown in the 2xx branch end here; the dialog
                    // is closed and the listener told.
                    customLoading.hideLoading();
                    if (callback != null) callback.onFailed();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                customLoading.hideLoading();
                if (callback != null) callback.onFailed();
            }
        });


    }






    /**
     * Registers the push token with the devices server for the stored username, once per username.
     * The username is recorded only after a 2xx reply, so failed or non-2xx attempts are retried
     * on the next call. The token comes from FirebaseInstanceId and may be null before it is
     * issued, in which case nothing is sent.
     */
    public static void sendFCMToken(final Context context ){
        // One-time step guarded by a stored flag: on first run all recorded usernames are cleared
        // so every user registers again.
        if(DBManager.isRefreshTokenHandled(context)==false){
            DBManager.setRefreshTokenHandled(context);
            DBManager.removeGCMUsers();
        }

        final String username = DBManager.getUsername(context);
        String token = FirebaseInstanceId.getInstance().getToken();

        if (token!=null && DBManager.isGCMUsername(username)== false ) {

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Servers.devices())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            RequestInterface request = retrofit.create(RequestInterface.class);
            // The app name, a unique device id, the package and the version go in the form next to
            // the token and username.
            retrofit2.Call<ResponseBody> call = request.sendFCMToken(context.getResources().getString(R.string.app_name), Util.getUniqueId(), token, Util.getPackage(), Util.getVersion(), username);
            call.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    try {
                        String errorRespo = "";
                        if (response.errorBody() != null) {
                            String error = response.errorBody().string();
                            errorRespo += error;
                        } else {
                            String res = errorRespo + response.body().string();
                            GCMUsername gcmUsername = new GCMUsername(username);
                            // Recording the username is what makes later calls skip the request.
                            DBManager.saveGCMUsername(gcmUsername);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {

                }

            });
        }
    }







    /**
     * Listener for cancelPending.
     */
    public interface OnCancelPending {
        void onSuccess();
        void onError();
    }
    /**
     * Posts to the refresh endpoint with sessionId as the Authorization header. It reports success
     * when the body says success "true", and it stores a positive rev_id like the exam submission
     * does.
     */
    public static void cancelPending(final Context context, String sessionId, final OnCancelPending callback) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Servers.api())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RequestInterface request = retrofit.create(RequestInterface.class);
        retrofit2.Call<ResponseBody> call = request.cancelPending(sessionId);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                try {
                    String errorRespo = "";

                    // The error text is collected here but not used afterwards.
                    if (response.errorBody() != null) {
                        String error = response.errorBody().string();
                        errorRespo += error;
                    }

                    Gson gson = Tools.getGson() ;
                    // On a non-2xx reply body() is null, so this throws and the catch reports
                    // onError.
                    String responseRespo  = response.body().string();
                    CancelPendingModel cancelPendingModel = gson.fromJson(responseRespo,CancelPendingModel.class);
                    if(cancelPendingModel.success.equals("true")){
                        int rev_id = cancelPendingModel.rev_id;
                        // Only positive ids move the stored revision forward.
                        if (rev_id > 0) SyncHelper.setRevId(context , rev_id);
                        callback.onSuccess();

                    } else {
                        callback.onError();
                    }

                } catch (Exception e) {
                    callback.onError();
                }
            }
            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                callback.onError();
            }
        });
    }






    /**
     * Listener for sendVoice.
     */
    public interface OnVoiceSending {
        void onSuccess();
        void onError();
    }
    /**
     * Uploads a recorded answer as a multipart form with its level id and audio file. On success
     * the Recorded is updated with the returned submission token, marked sent and saved, and the
     * revision id is advanced. Any other outcome, including a thrown exception, ends in onError.
     */
    public static void sendVoice(final Context context, final Recorded recorded, final OnVoiceSending callback) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Servers.api())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RequestInterface request = retrofit.create(RequestInterface.class);
        // The level id goes as a plain-text part, its number turned into a string.
        RequestBody levelId = RequestBody.create(MediaType.parse("text/plain"), recorded.getLevelId() + "");
        // The file at the recorded path is streamed as the body when the request runs, labelled
        // audio/mp4.
        RequestBody voice = RequestBody.create(MediaType.parse("audio/mp4"), new File(recorded.getPath()));
        retrofit2.Call<ResponseBody> call = request.sendVoice(DBManager.getSessionId(context), levelId, voice);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                try {
                    SumbitExamModel model = Tools.getGson().fromJson(response.body().string(), SumbitExamModel.class);
                    // Non-2xx replies have a null body, so they throw here and end up in onError
                    // like any non-"true" reply.
                    if (model.success.equals("true")) {
                        recorded.setSubmissionToken(model.submission_token);
                        recorded.setSent(true);
                        DBManager.saveRecorded(recorded);
                        // Positive rev_id only, as in the other submissions.
                        if (model.rev_id > 0) SyncHelper.setRevId(context, model.rev_id);
                        callback.onSuccess();
                        return;
                    }
                } catch (Exception e) {
                }
                callback.onError();
            }
            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                callback.onError();
            }
        });
    }






    /**
     * Mutable state shared by the per-file listeners of one downloadFiles call: count of successes
     * so far and whether an error was already passed on. Always accessed under its own lock.
     */
    static class Count {
        public int count ;
        public boolean success ;
        public boolean failed ;
        public Count (){
        }
    }
    /**
     * One progress entry per URL of a downloadFiles call, kept in the order given; getPercent
     * averages them.
     */
    static class ProgressList{
        public List<Item> list ;
        public ProgressList( List<String> links ) {
            list = new LinkedList<>();
            for (String item : links)list.add(new Item(item));
        }
        /**
         * Updates the first entry whose URL matches and ignores unknown URLs.
         */
        public void add (String url , long bytesRead , long conteLength ){
            for (Item item : list){
                if (item.url.equals(url)){
                    item.current = bytesRead ;
                    item.total = conteLength ;
                    break;
                }
            }
        }
        /**
         * Averages the integer percent of each file, for example files at 50 of 100 bytes and 0 of
         * 200 give (50 + 0) / 2 = 25. Any exception yields 0.
         */
        public int getPercent (){
            try {
                int currentPercent = 0 ;
                for(Item item :list ){
                    // 100 * current is computed in long before the conversion to double, and each
                    // per-file value is truncated before summing.
                    double percent = (double) (100 * item.current) / item.total;
                    currentPercent += (int)(percent);
                }
                double avaragePrecent = (double) currentPercent / list.size();
                return (int)avaragePrecent;
            }catch (Exception e ){
                return 0;
            }

        }

        public static class Item{
            public String url ;
            public long current;
            public long total ;
            public Item (String url){
                this.url = url ;
                // total starts at Integer.MAX_VALUE so an entry with no report yet counts as 0
                // percent instead of dividing by zero.
                this.total = Integer.MAX_VALUE ;
                this.current = 0 ;
            }
        }

    }

}
