/*
 * Runs HTTP requests through HttpURLConnection and turns each reply into a Response holding
 * status, server time, success flag, body text and an error message. Callers set up a request on
 * Builder, then either run it on the calling thread with buildAndRunSynchronously or queue a Task
 * on the shared fixed thread pool with buildAndExecute. A Task calls getResponse on a pool thread,
 * passes the result to onPostExecute on that same thread, then posts publishResults to the main
 * looper, so a PostExecuteTask finishes before the Callback starts. The single process-wide
 * instance is created lazily by getInstance and owns the pool; destroy shuts the pool down and
 * clears the instance, so the next getInstance builds a new client. While interceptors are queued,
 * getResponse returns their canned bodies instead of opening a connection.
 */
package com.qualadex.android.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.UserAsset;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

////////////////////////////////////////////////////////////////////////////////////////////////////
/// NetworkClient class
////////////////////////////////////////////////////////////////////////////////////////////////////
public class NetworkClient {
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Constants
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private static final int NETWORK_TIMEOUT = 30000;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Static
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private static NetworkClient sInstance = null;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Members
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private Context mContext;
    /**
     * Fixed pool sized to the processor count. Builder.buildAndExecute queues every asynchronous
     * Task here, and destroy shuts it down and sets it to null.
     */
    private ExecutorService mExecutor;
    /**
     * Canned replies that getResponse consumes front first; while the list holds any entry, no
     * real connection is opened. Null until setInterceptor is called.
     */
    private List<Interceptor> mInterceptors;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Enums
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public enum Method {
        /**
         * Each constant's name is passed unchanged to HttpURLConnection.setRequestMethod, so the
         * names must match the HTTP verbs exactly.
         */
        POST,
        GET,
        PUT,
        HEAD,
        PATCH,
        DELETE
    }

    /**
     * Selects how getResponse consumes the body: String reads it as text into content, while
     * Bitmap decodes it, saves it to the image directory and leaves content unset.
     */
    public enum Type {
        String,
        Bitmap
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Constructors
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private NetworkClient(Context context) {
        // Keeping the application context means the long-lived singleton does not hold on to an
        // Activity passed in by a caller.
        mContext = context.getApplicationContext();

        // Initialize executor service
        int numberOfThreads = Runtime.getRuntime().availableProcessors();

        Debug.v("numberOfThreads: %d", numberOfThreads);

        // With 4 cores, up to 4 requests run at once and further tasks wait in the pool's queue in
        // submission order.
        mExecutor = Executors.newFixedThreadPool(numberOfThreads);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Destructors
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void destroy() {
        mInterceptors = null;

        // shutdown lets tasks that are already queued finish but makes the pool reject new ones.
        mExecutor.shutdown();
        mExecutor = null;

        // Clearing the instance lets the next getInstance create a fresh client with a new pool.
        sInstance = null;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Private Methods
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private HttpURLConnection createUrlConnection(@NonNull String url, @Nullable UserAsset userAsset, @Nullable Long lastUpdatedAt) throws IOException {
        // Opens, but does not connect, a connection carrying the fixed API headers; header names
        // and most values come from string resources. Optional headers are added only when their
        // source is non-null: the device identifier from Analytics, user email and token from
        // userAsset, and the last-updated value from lastUpdatedAt.
        Debug.v(url);

        URL urlObject = new URL(url);
        HttpURLConnection urlConnection = (HttpURLConnection) urlObject.openConnection();

        // NETWORK_TIMEOUT is in milliseconds, so connecting and each read may each take up to 30
        // seconds; a timeout is an IOException that getResponse reports as a 400.
        urlConnection.setConnectTimeout(NETWORK_TIMEOUT);
        urlConnection.setReadTimeout(NETWORK_TIMEOUT);
        urlConnection.setRequestProperty(mContext.getString(R.string.api_header_connection), mContext.getString(R.string.api_header_connection_keep_alive));
        urlConnection.setRequestProperty(mContext.getString(R.string.api_header_connection), mContext.getString(R.string.api_header_connection_close));
        urlConnection.setRequestProperty(mContext.getString(R.string.api_header_accept), mContext.getString(R.string.api_header_accept_application_json));
        // Because the request asks for gzip itself, readInputStream checks Content-Encoding and
        // unwraps gzip bodies on its own.
        urlConnection.setRequestProperty(mContext.getString(R.string.api_header_accept_encoding), mContext.getString(R.string.api_header_accept_encoding_gzip));
        urlConnection.setRequestProperty(mContext.getString(R.string.api_header_content_type), mContext.getString(R.string.api_header_accept_application_json));
        urlConnection.setRequestProperty(mContext.getString(R.string.api_header_hlt_app_id), String.valueOf(965029791));
        urlConnection.setRequestProperty(mContext.getString(R.string.api_header_platform), mContext.getString(R.string.api_header_platform_android));
        urlConnection.setRequestProperty(mContext.getString(R.string.api_header_build_type), "production");
        urlConnection.setRequestProperty(mContext.getString(R.string.api_header_app_version), Utils.getAppVersionString());
        urlConnection.setRequestProperty(mContext.getString(R.string.api_header_hlt_paging), mContext.getString(R.string.api_header_hlt_paging_true));

        Analytics analytics = Analytics.getInstance();

        if (analytics.mAdInfo != null) {
            urlConnection.setRequestProperty(mContext.getString(R.string.api_header_device_identifier), analytics.mAdInfo.id);
        }

        if (userAsset != null) {
            urlConnection.setRequestProperty(mContext.getString(R.string.api_header_x_user_email), userAsset.getEmail());
            urlConnection.setRequestProperty(mContext.getString(R.string.api_header_x_user_token), userAsset.getAuthenticationToken());
        }

        if (lastUpdatedAt != null) {
            // Sent as the decimal text of the Long, so 1500 becomes "1500".
            urlConnection.setRequestProperty(mContext.getString(R.string.api_header_hlt_last_updated_at), lastUpdatedAt.toString());
        }

        return urlConnection;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Synchronized Methods
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public synchronized static NetworkClient getInstance(Context context) {
        // The class-level lock ensures concurrent first calls create only one client; the context
        // argument of any later call is ignored.
        if (sInstance == null) {
            sInstance = new NetworkClient(context);
        }

        return sInstance;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Private Methods
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @NonNull
    @WorkerThread
    private Response getResponse(@NonNull String url, @NonNull Method method, @NonNull String requestBody, @NonNull Type type, @Nullable UserAsset userAsset, @Nullable Long lastUpdatedAt) {
        // Runs one request to completion on the calling thread and reports failures through the
        // Response rather than by throwing. An unknown host becomes status 999, any other
        // exception a 400, and the connection is disconnected in every case.
        Debug.v("url: %s", url);

        Response response = new Response();
        HttpURLConnection urlConnection = null;

        try {
            // CollectionUtils.isEmpty is true for both null and empty lists, so only a queued
            // interceptor diverts the call away from the network.
            if (CollectionUtils.isEmpty(mInterceptors)) {
                urlConnection = createUrlConnection(url, userAsset, lastUpdatedAt);
                urlConnection.setRequestMethod(method.toString());

                // Write request body if available
                if (!TextUtils.isEmpty(requestBody)) {
                    // setDoOutput has to be set before writeOutputStream calls getOutputStream; a
                    // null or empty body skips both steps, so nothing is written.
                    urlConnection.setDoOutput(true);

                    writeOutputStream(requestBody, urlConnection);
                }

                // Connect to the web service
                urlConnection.connect();

                // Process the response status
                int statusCode = urlConnection.getResponseCode();

                Debug.v("Response Code: %d", statusCode);

                // status is stored before the switch, so error branches also report the server's
                // code.
                response.status = statusCode;

                // Codes 200, 201, 202, 204 and 410 set successful; 401 and every other code leave
                // it untouched.
                switch (statusCode) {
                    case HttpURLConnection.HTTP_ACCEPTED:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_OK: {
                        // time is the Date header converted to seconds: a header worth
                        // 1,700,000,000,000 ms becomes 1,700,000,000, and a missing header gives
                        // 0.
                        response.time = (urlConnection.getHeaderFieldDate(mContext.getString(R.string.api_header_date), 0)) / 1000;
                        response.successful = true;

                        Debug.v("Success");

                        break;
                    }

                    case HttpURLConnection.HTTP_NO_CONTENT: {
                        response.time = (urlConnection.getHeaderFieldDate(mContext.getString(R.string.api_header_date), 0)) / 1000;
                        response.successful = true;

                        Debug.v("Success");

                        break;
                    }

                    // A 410 is treated as success, so callers' success paths also run for an
                    // object that no longer exists.
                    case HttpURLConnection.HTTP_GONE: {
                        Debug.v("Object does not exist.");

                        response.time = (urlConnection.getHeaderFieldDate(mContext.getString(R.string.api_header_date), 0)) / 1000;
                        response.successful = true;

                        Debug.v("Success");

                        break;
                    }

                    case HttpURLConnection.HTTP_UNAUTHORIZED: {
                        Debug.v("Unauthorized");

                        break;
                    }

                    default: {
                        Debug.v("Error");

                        break;
                    }
                }

                // The body is read whatever the status, so error replies also end up in content;
                // readInputStream switches to the error stream for codes 300 and above.
                switch (type) {
                    case String: {
                        response.content = readInputStream(urlConnection);

                        break;
                    }

                    // The image is stored under the SHA1 of the URL in the external image
                    // directory. successful is ANDed with the save result, so a 200 whose image
                    // cannot be decoded or saved ends unsuccessful, while a failed status stays
                    // failed.
                    case Bitmap: {
                        Bitmap bitmap = readInputStreamAsBitmap(urlConnection);

                        Debug.v("Image downloaded: %s", (bitmap == null ? "null" : ("w: " + bitmap.getWidth() + ", h: " + bitmap.getHeight())));

                        boolean saved = false;
                        if (bitmap != null) {
                            File storageFolderDirectory = Utils.getExternalStorageImageDirectory(mContext);

                            if (storageFolderDirectory != null) {
                                saved = Utils.saveImage(bitmap, (storageFolderDirectory.getAbsolutePath() + "/" + Utils.SHA1(url)));
                            }
                        }
                        response.successful &= saved;

                        break;
                    }
                }
            } else {
                // Only the first interceptor is checked; a null request URL matches any URL,
                // otherwise only an equal one. A match is removed so the next call sees the next
                // interceptor, while a mismatch leaves the queue intact and sets neither content
                // nor success.
                Interceptor interceptor = mInterceptors.get(0);

                if (interceptor.mRequestUrl == null || interceptor.mRequestUrl.equals(url)) {
                    response.content = interceptor.getMockedResponse();
                    response.successful = true;

                    mInterceptors.remove(interceptor);
                }
            }
        } catch (UnknownHostException e) {
            Debug.v("No internet connection. %s", e);

            // 999 lies outside the HTTP status range and marks a host that could not be resolved;
            // content gets a localized hint to check the connection.
            response.status = 999;
            response.content = mContext.getString(R.string.check_your_internet_connection);
        } catch (Exception e) {
            Debug.e(e);

            // Every other failure, including timeouts and malformed URLs, is reported as 400 with
            // localized text and overwrites any status already stored.
            response.successful = false;
            response.status = HttpURLConnection.HTTP_BAD_REQUEST;
            response.content = mContext.getString(R.string.api_bad_request);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // A failed response carries the server's message, or the text above
        if (!response.successful && response.message == null) {
            response.message = readErrorMessage(response.content);
        }

        return response;
    }

    /**
     * Returns the string value of a top-level "error" field, otherwise the content unchanged.
     * Non-JSON, non-object or null content falls back to content through the catch. For example,
     * {"error":"Invalid token"} gives Invalid token, and Not found gives Not found.
     */
    private static String readErrorMessage(String content) {
        try {
            JsonObject json = JsonParser.parseString(content).getAsJsonObject();

            return json.has("error") ? json.get("error").getAsString() : content;
        } catch (Exception e) {
            return content;
        }
    }

    /**
     * Returns the whole body as one string with the line breaks removed, because readLine drops
     * terminators, so a body of a\nb becomes ab. A RuntimeException, such as a null error stream
     * for a bodiless reply, is printed and yields null. IOExceptions propagate to getResponse's
     * catch.
     */
    private String readInputStream(HttpURLConnection urlConnection) throws IOException {
        Debug.v();

        InputStream inputStream = null;
        InputStream compressedStream = null;

        BufferedReader bufferedReader = null;
        String content = null;

        try {
            String contentEncoding = urlConnection.getHeaderField(mContext.getString(R.string.api_header_content_encoding));

            // Bodies of codes 300 and above are read from the error stream, because getInputStream
            // throws for error statuses.
            if (urlConnection.getResponseCode() >= HttpURLConnection.HTTP_MULT_CHOICE) {
                inputStream = urlConnection.getErrorStream();
            } else {
                inputStream = urlConnection.getInputStream();
            }

            // equalsIgnoreCase makes GZIP and gzip both unwrap, and a missing header (null) simply
            // does not match.
            if (mContext.getString(R.string.api_header_accept_encoding_gzip).equalsIgnoreCase(contentEncoding)) {
                // The raw stream is kept separately so the finally block closes it as well as the
                // GZIP wrapper.
                compressedStream = inputStream;
                inputStream = new GZIPInputStream(inputStream);
            }

            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            StringBuilder stringBuilder = new StringBuilder();
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }

            content = stringBuilder.toString();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }

                if (inputStream != null) {
                    inputStream.close();
                }

                if (compressedStream != null) {
                    compressedStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return content;
    }

    /**
     * Decodes the success stream into a Bitmap. Any exception, including getInputStream throwing
     * on an error status, is printed and yields null, and BitmapFactory also returns null for data
     * it cannot decode.
     */
    private Bitmap readInputStreamAsBitmap(HttpURLConnection urlConnection) {
        Debug.v();

        BufferedInputStream bufferedInputStream = null;
        Bitmap bitmap = null;

        try {
            bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());
            bitmap = BitmapFactory.decodeStream(bufferedInputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /**
     * Sends the body as UTF-8 bytes. Exceptions are printed and not rethrown, so getResponse goes
     * on to connect and read the status.
     */
    private void writeOutputStream(String string, HttpURLConnection urlConnection) {
        Debug.v("string: %s, connection: %s", string, urlConnection);

        OutputStream outputStream = null;
        BufferedWriter bufferedWriter = null;

        try {
            outputStream = urlConnection.getOutputStream();
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));

            outputStream.write(string.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedWriter != null) {
                    bufferedWriter.flush();
                    bufferedWriter.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @VisibleForTesting
    public void setInterceptor(Interceptor... interceptors) {
        // Copies the varargs into a mutable ArrayList, since getResponse removes consumed entries
        // and an Arrays.asList view cannot shrink. Calling it with no arguments leaves an empty
        // list, which restores real requests.
        mInterceptors = new ArrayList<>(Arrays.asList(interceptors));
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Interfaces
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public interface Callback {
        /**
         * Delivered on the main thread by publishResults, after any PostExecuteTask;
         * Response.successful decides whether success or failed is called.
         */
        void success(Response response);
        void failed(Response response);
    }

    /**
     * Runs on the pool thread right after getResponse returns and before the Callback is posted,
     * so slow work here delays the main-thread callback.
     */
    public interface PostExecuteTask {
        void success(Response response);
        void failed(Response response);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Builder
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static class Builder {
        /**
         * The defaults give a GET with an empty body read as text, no user headers and no
         * listeners. The empty default URL makes new URL throw MalformedURLException, which
         * getResponse reports as a 400.
         */
        private Callback mCallback;
        private Context mContext;
        private Long mLastUpdatedAt;
        private Method mMethod = Method.GET;
        private PostExecuteTask mPostExecuteTask;
        private String mRequestBody = "";
        private Type mType = Type.String;
        private UserAsset mUserAsset;
        private String mUrl = "";

        ////////////////////////////////////////////////////////////////////////////////////////////
        /// Initializers and Constructors
        ////////////////////////////////////////////////////////////////////////////////////////////
        {
            mCallback = null;
            mPostExecuteTask = null;
        }

        public Builder(Context context) {
            mContext = context;
        }

        ////////////////////////////////////////////////////////////////////////////////////////////
        /// Public Methods
        ////////////////////////////////////////////////////////////////////////////////////////////
        public NetworkClient buildAndExecute() {
            NetworkClient networkClient = NetworkClient.getInstance(mContext.getApplicationContext());

            // Request fields are copied into the Task now, but the two listeners are read from
            // this Builder only when the request completes.
            networkClient.mExecutor.execute(new Task(networkClient, mUrl, mMethod, mRequestBody, mType, mUserAsset, mLastUpdatedAt) {
                @Override
                protected void onPostExecute(Response response) {
                    if (mPostExecuteTask != null) {
                        if (response.successful) {
                            mPostExecuteTask.success(response);
                        } else {
                            mPostExecuteTask.failed(response);
                        }
                    }
                }

                @Override
                protected void publishResults(Response response) {
                    if (mCallback != null) {
                        if (response.successful) {
                            mCallback.success(response);
                        } else {
                            mCallback.failed(response);
                        }
                    }
                }
            });

            // Returns the shared client, not a response; the result arrives only through the
            // listeners.
            return networkClient;
        }

        public Response buildAndRunSynchronously() {
            NetworkClient networkClient = NetworkClient.getInstance(mContext.getApplicationContext());

            return networkClient.getResponse(mUrl, mMethod, mRequestBody, mType, mUserAsset, mLastUpdatedAt);
        }

        ////////////////////////////////////////////////////////////////////////////////////////////
        /// Setters
        ////////////////////////////////////////////////////////////////////////////////////////////
        public Builder setCallback(Callback callback) {
            mCallback = callback;

            return this;
        }

        public Builder setLastUpdatedAt(Long lastUpdatedAt) {
            mLastUpdatedAt = lastUpdatedAt;

            return this;
        }

        public Builder setMethod(Method method) {
            mMethod = method;

            return this;
        }

        public Builder setPostExecuteTask(PostExecuteTask postExecuteTask) {
            mPostExecuteTask = postExecuteTask;

            return this;
        }

        /**
         * TextUtils.isEmpty treats null and "" alike, so either value sends no body.
         */
        public Builder setRequestBody(String requestBody) {
            mRequestBody = requestBody;

            return this;
        }

        public Builder setType(Type type) {
            mType = type;

            return this;
        }

        public Builder setUrl(String url) {
            mUrl = url;

            return this;
        }

        public Builder setUserAsset(UserAsset userAsset) {
            mUserAsset = userAsset;

            return this;
        }
    }

    /**
     * Interceptor used for testing
     */
    public static class Interceptor {
        /**
         * A null mRequestUrl matches every request, and a null mMockedResponse makes a matching
         * request succeed with null content.
         */
        private String mMockedResponse;
        private String mRequestUrl;

        public Interceptor() {
        }

        public Interceptor(String mockedResponse) {
            mMockedResponse = mockedResponse;
        }

        public Interceptor(String mockedResponse, String requestUrl) {
            mMockedResponse = mockedResponse;
            mRequestUrl = requestUrl;
        }

        public String getMockedResponse() {
            return mMockedResponse;
        }

        public String getRequestUrl() {
            return mRequestUrl;
        }

        public void setMockedResponse(String mockedResponse) {
            mMockedResponse = mockedResponse;
        }

        public void setRequestUrl(String requestUrl) {
            mRequestUrl = requestUrl;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Task
    ////////////////////////////////////////////////////////////////////////////////////////////////
    protected static class Task implements Runnable {
        /**
         * mHandler is bound to the main looper, so publishResults runs on the UI thread no matter
         * which thread built the Task.
         */
        private Handler mHandler;
        private Long mLastUpdatedAt;
        private Method mMethod;
        private NetworkClient mNetworkClient;
        private String mRequestBody;
        private String mUrl;
        private Type mType;
        private UserAsset mUserAsset;

        Task(NetworkClient networkClient, String url, Method method, String requestBody, Type type, UserAsset userAsset, Long lastUpdatedAt) {
            mHandler = new Handler(Looper.getMainLooper());
            mNetworkClient = networkClient;
            mUrl = url;
            mMethod = method;
            mRequestBody = requestBody;
            mType = type;
            mUserAsset = userAsset;
            mLastUpdatedAt = lastUpdatedAt;
        }

        @Override
        public void run() {
            Debug.v();

            Response response = mNetworkClient.getResponse(mUrl, mMethod, mRequestBody, mType, mUserAsset, mLastUpdatedAt);

            // onPostExecute runs synchronously on the pool thread before the post, so it always
            // finishes before publishResults starts.
            onPostExecute(response);

            // The lambda captures the same Response object, so publishResults sees any changes
            // onPostExecute made to it.
            mHandler.post(() -> publishResults(response));
        }

        /////////////////////////////////////////////////////////////////////////////////////////////
        /// Protected Methods
        /////////////////////////////////////////////////////////////////////////////////////////////
        @WorkerThread
        protected void onPostExecute(Response response) {
        }

        /**
         * Both hooks do nothing here; buildAndExecute overrides them to dispatch to
         * PostExecuteTask and Callback.
         */
        @MainThread
        protected void publishResults(Response response) {
        }
    }
}
