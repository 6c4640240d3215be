/*
 * Turns method calls into signed SOAP requests against one web service and hands each parsed
 * result back through a single listener. Most request builders fill a param object with the app
 * key and device id, wrap it in a Request with an API name, result type and callback Bundle, and
 * append it to a FIFO queue. One low-priority worker thread (ScheduleThread → schedule) takes one
 * request at a time, POSTs it, extracts the JSON from the SOAP reply, and decodes it with Gson. It
 * reports the outcome through onResponse. Avatar and album uploads skip the queue: each runs on
 * its own thread with its own HttpClient and sends the file as Base64 chunks of 4096 bytes. init
 * must run before any request is built, and uninit stops the worker and shuts down connections.
 */
package com.arcsoft.snsalbum.engine;

import android.content.Context;
import android.net.Proxy;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.arcsoft.snsalbum.engine.param.ActionParam;
import com.arcsoft.snsalbum.engine.param.ActivityParam;
import com.arcsoft.snsalbum.engine.param.AddDelFriendParam;
import com.arcsoft.snsalbum.engine.param.CheckWordParam;
import com.arcsoft.snsalbum.engine.param.CommentParam;
import com.arcsoft.snsalbum.engine.param.DeleteCommentParam;
import com.arcsoft.snsalbum.engine.param.FeedBackParam;
import com.arcsoft.snsalbum.engine.param.FindByEmailParam;
import com.arcsoft.snsalbum.engine.param.FindByNameParam;
import com.arcsoft.snsalbum.engine.param.FindWhipsParam;
import com.arcsoft.snsalbum.engine.param.FollowParam;
import com.arcsoft.snsalbum.engine.param.ForgetPasswordParam;
import com.arcsoft.snsalbum.engine.param.ForwardParam;
import com.arcsoft.snsalbum.engine.param.GetCommentsParam;
import com.arcsoft.snsalbum.engine.param.GetFbFriendsParam;
import com.arcsoft.snsalbum.engine.param.GetFollowerParam;
import com.arcsoft.snsalbum.engine.param.GetFriendsParam;
import com.arcsoft.snsalbum.engine.param.GetHotShareListParam;
import com.arcsoft.snsalbum.engine.param.GetLatestVersionInfoParam;
import com.arcsoft.snsalbum.engine.param.GetMusicByIDParam;
import com.arcsoft.snsalbum.engine.param.GetMyTagListParam;
import com.arcsoft.snsalbum.engine.param.GetProfileParam;
import com.arcsoft.snsalbum.engine.param.GetQQFriendsParam;
import com.arcsoft.snsalbum.engine.param.GetSNSAlbumInfo4SizeParam;
import com.arcsoft.snsalbum.engine.param.GetSNSAlbumInfoParam;
import com.arcsoft.snsalbum.engine.param.GetSNSMusicInfoParam;
import com.arcsoft.snsalbum.engine.param.GetShareListParam;
import com.arcsoft.snsalbum.engine.param.GetSinaFriendsParam;
import com.arcsoft.snsalbum.engine.param.GetStreamListParam;
import com.arcsoft.snsalbum.engine.param.GetSuggestListParam;
import com.arcsoft.snsalbum.engine.param.GetTagWhipsParam;
import com.arcsoft.snsalbum.engine.param.GetTagsParam;
import com.arcsoft.snsalbum.engine.param.GetTemplateListParam;
import com.arcsoft.snsalbum.engine.param.GetThemesListParam;
import com.arcsoft.snsalbum.engine.param.GetTrendingTagsParam;
import com.arcsoft.snsalbum.engine.param.GetUserInfoParam;
import com.arcsoft.snsalbum.engine.param.GetUserShareListParam;
import com.arcsoft.snsalbum.engine.param.InviteFriendsParam;
import com.arcsoft.snsalbum.engine.param.LoginParam;
import com.arcsoft.snsalbum.engine.param.QueryTagsParam;
import com.arcsoft.snsalbum.engine.param.ReActiveEmailParam;
import com.arcsoft.snsalbum.engine.param.RegisterParam;
import com.arcsoft.snsalbum.engine.param.ReportParam;
import com.arcsoft.snsalbum.engine.param.SNSLoginParam;
import com.arcsoft.snsalbum.engine.param.SaveTagsParam;
import com.arcsoft.snsalbum.engine.param.SearchTagsParam;
import com.arcsoft.snsalbum.engine.param.ShareAllParam;
import com.arcsoft.snsalbum.engine.param.ShareCancelParam;
import com.arcsoft.snsalbum.engine.param.ShareSmsParam;
import com.arcsoft.snsalbum.engine.param.SubscribeTagsParam;
import com.arcsoft.snsalbum.engine.param.UpdateFileNotifyParam;
import com.arcsoft.snsalbum.engine.param.UpdateFileParam;
import com.arcsoft.snsalbum.engine.param.UpdateUserProfileParam;
import com.arcsoft.snsalbum.engine.param.UploadAvatarParam;
import com.arcsoft.snsalbum.engine.res.ActionRes;
import com.arcsoft.snsalbum.engine.res.ActivityRes;
import com.arcsoft.snsalbum.engine.res.CommentRes;
import com.arcsoft.snsalbum.engine.res.CommonRes;
import com.arcsoft.snsalbum.engine.res.FilteredTagsRes;
import com.arcsoft.snsalbum.engine.res.FindFBRes;
import com.arcsoft.snsalbum.engine.res.FindQQRes;
import com.arcsoft.snsalbum.engine.res.FindRes;
import com.arcsoft.snsalbum.engine.res.FindSinaRes;
import com.arcsoft.snsalbum.engine.res.FindWhipsRes;
import com.arcsoft.snsalbum.engine.res.FollowRes;
import com.arcsoft.snsalbum.engine.res.ForgetPasswordRes;
import com.arcsoft.snsalbum.engine.res.ForwardRes;
import com.arcsoft.snsalbum.engine.res.GetCommentsRes;
import com.arcsoft.snsalbum.engine.res.GetFollowerRes;
import com.arcsoft.snsalbum.engine.res.GetFriendsListRes;
import com.arcsoft.snsalbum.engine.res.GetLatestVersionInfoRes;
import com.arcsoft.snsalbum.engine.res.GetMusicByIDRes;
import com.arcsoft.snsalbum.engine.res.GetMyTagListRes;
import com.arcsoft.snsalbum.engine.res.GetProfileRes;
import com.arcsoft.snsalbum.engine.res.GetSNSAlbumInfo4SizeRes;
import com.arcsoft.snsalbum.engine.res.GetSNSAlbumInfoRes;
import com.arcsoft.snsalbum.engine.res.GetSNSMusicInfoRes;
import com.arcsoft.snsalbum.engine.res.GetTagsRes;
import com.arcsoft.snsalbum.engine.res.GetTemplateListRes;
import com.arcsoft.snsalbum.engine.res.GetThemesListRes;
import com.arcsoft.snsalbum.engine.res.GetUserInfoRes;
import com.arcsoft.snsalbum.engine.res.LoginRes;
import com.arcsoft.snsalbum.engine.res.NewActivityResV2;
import com.arcsoft.snsalbum.engine.res.RegisterRes;
import com.arcsoft.snsalbum.engine.res.ReportRes;
import com.arcsoft.snsalbum.engine.res.SNSLoginRes;
import com.arcsoft.snsalbum.engine.res.SaveTagsRes;
import com.arcsoft.snsalbum.engine.res.ShareAllRes;
import com.arcsoft.snsalbum.engine.res.ShareCancelRes;
import com.arcsoft.snsalbum.engine.res.TagWhipsRes;
import com.arcsoft.snsalbum.engine.res.UpdateFileRes;
import com.arcsoft.snsalbum.engine.res.UpdateUserProfileRes;
import com.arcsoft.snsalbum.engine.res.UploadAvatarRes;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

import javax.net.ssl.SSLContext;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Request builders may be called from any thread and return at once with a request id; the network
 * work happens later on the worker thread. The id returned to the caller is the same one the
 * listener later finds under "id" in its Bundle.
 */
class RPCClient {
    /**
     * Called once per finished request, on the worker or upload thread that ran it, never on the
     * caller's thread. code is an ErrorCode value or the server's own code from
     * CommonRes.getCode(). msgCode is the Request's messageCode. data is the request's customData
     * with "id" added. res is the decoded result, or null when nothing could be parsed.
     */
    interface OnResponseListener {
        void onResponse(int code, int msgCode, Bundle data, Object res);
    }

    /**
     * One queued call: what to send (api, requestBody), how to decode the reply (resClass), and
     * what to hand back to the listener (messageCode, customData, id). Builders fill the fields
     * directly after construction.
     */
    private static class Request {
        /**
         * Only the upload threads look at this flag to choose GET over POST; schedule always sends
         * a POST whatever it holds.
         */
        boolean isGet;
        String api;
        /**
         * Gson target type for the reply JSON. schedule casts the decoded object to CommonRes, so
         * every type set here must extend CommonRes.
         */
        Type resClass;
        Object requestBody;
        /**
         * Set by cancel() while the request is in flight, under mCurRequestLock. schedule reads it
         * in its finally block to report ErrorCode.CANCEL and to discard both HTTP clients.
         */
        boolean canceled;
        /**
         * Returned to the listener as-is. It may be null, in which case onResponse supplies an
         * empty Bundle. Builders use keys such as "preId", "count", "userId" and "shareId" so the
         * callback can tell which page or item the reply belongs to.
         */
        Bundle customData;
        int id;
        /**
         * A MessageCode constant passed back untouched as msgCode. Builders that share one api,
         * such as like and unlike, tell their replies apart only through this value.
         */
        int messageCode;

        Request(int id) {
            isGet = false;
            requestBody = null;
            canceled = false;
            customData = null;

            this.id = id;
        }
    }

    /**
     * SAX handler that keeps the text content of the single element named after the API plus
     * "Result". That text is the JSON payload in the SOAP reply. Everything outside that element
     * is ignored.
     */
    private static class SAXShareHandler extends DefaultHandler {
        private StringBuilder mBuilder;
        private String mResponse;
        private String mTag;
        private boolean mInTag = false;

        public SAXShareHandler(final String api) {
            // For api "GetUserInfo" the element looked for is "GetUserInfoResult". Both
            // startElement and endElement match it case-insensitively.
            mTag = api + "Result";
            mResponse = null;
            mBuilder = null;
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            try {
                super.characters(ch, start, length);
            } catch (SAXException ex) {
                ex.printStackTrace();
            }
            // mBuilder exists only between the start and end of the result element, so this guard
            // keeps text from elsewhere in the envelope from reaching a null builder.
            if (mInTag) {
                mBuilder.append(ch, start, length);
            }
        }

        @Override
        public void endDocument() throws SAXException {
        }

        @Override
        public void endElement(final String uri, final String localName, final String qName)
                throws SAXException {
            // The match uses localName, which is only filled reliably because getResponse makes
            // the parser namespace-aware. Without that, the result element would never be found
            // and getResponse would return null.
            if (localName.equalsIgnoreCase(mTag)) {
                mInTag = false;
                // The collected text becomes the response. The builder is dropped so that any
                // later text is not appended to it.
                mResponse = mBuilder.toString();
                mBuilder = null;
            }
        }

        public String getResponse() {
            return mResponse;
        }

        @Override
        public void startDocument() throws SAXException {

        }

        @Override
        public void startElement(final String uri, final String localName,
                final String qName, final Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            // Starting a fresh builder on each match means that a second result element with the
            // same name replaces the first.
            if (localName.equalsIgnoreCase(mTag)) {
                mBuilder = new StringBuilder();
                mInTag = true;
            }
        }

    }

    /**
     * Runs schedule() over and over until asked to stop. Each call blocks until a request is
     * queued, then processes exactly one request.
     */
    private static final class ScheduleThread extends Thread {
        RPCClient mRPCClient;

        /**
         * Volatile so that the write from uninit's thread is seen by the loop without extra
         * locking.
         */
        private volatile boolean mstopRequested;

        public ScheduleThread(RPCClient rpcClient) {
            mRPCClient = rpcClient;
            mstopRequested = false;
        }

        @Override
        public void run() {
            // The flag is checked only between schedule() calls. A thread blocked in wait() inside
            // schedule leaves that wait only through the interrupt that uninit sends after
            // stopRequest.
            while (!mstopRequested) {
                mRPCClient.schedule();
            }
        }

        /**
         * Setting the flag alone does not wake a worker waiting on an empty queue; uninit pairs it
         * with interrupt() and join().
         */
        public void stopRequest() {
            mstopRequested = true;
        }

    }

    /**
     * SSL socket factory for the https scheme of mSSLHttpClient. Both socket-creating overrides
     * hand off to a TLS SSLContext initialised with the platform's default key and trust managers.
     * Because it is a non-static inner class, it can only be built from an RPCClient instance, as
     * initSSLHttpClient does.
     */
    public class EasySSLSocketFactory extends SSLSocketFactory {
        /**
         * Created when the factory is constructed. SSLContext.getInstance can throw
         * NoSuchAlgorithmException, which is one reason the constructor declares it.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");


        public EasySSLSocketFactory(KeyStore truststore)
                throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // default trust managers of the platform
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port,
                boolean autoClose) throws IOException, UnknownHostException {
            // Layered form, used when a TLS connection is built on an existing socket, for example
            // through a proxy tunnel. host and port are passed on so the TLS layer knows the peer.
            return sslContext.getSocketFactory().createSocket(socket, host,
                    port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            // Unconnected socket that the connection manager connects later.
            return sslContext.getSocketFactory().createSocket();
        }
    }

    /**
     * Passed to HttpConnectionParams as the socket buffer size, 8 KiB.
     */
    private static final int SOCKET_BUFFER_SIZE = 8192;
    /**
     * Connect timeout in milliseconds, 20 seconds. Running past it raises ConnectTimeoutException,
     * which is reported as ErrorCode.NETWORK_TIMEOUT.
     */
    private static final int TIMEOUT_CONNECTION = 20000;
    /**
     * Read timeout in milliseconds, 30 seconds, between packets of the response.
     */
    private static final int TIMEOUT_SOCKET = 30000;
    private static final String TAG = "RPCClient";
    /**
     * Used both as the xmlns of the operation element in the request body and as the prefix of the
     * SOAPAction header. The two must agree with the service for the call to be dispatched.
     */
    private final static String NAMESPACE = "http://www.arcsoft.com/UserService/";
    /**
     * Client used by schedule for queued requests. Null means "rebuild before the next request";
     * schedule sets it to null after a cancel or a network-type failure.
     */
    private HttpClient mHttpClient = null;
    /**
     * Built lazily by schedule next to mHttpClient and discarded under the same conditions.
     */
    private HttpClient mSSLHttpClient = null;
    private HttpParams mHttpParameters = null;

    /**
     * Created in init. Its own monitor guards every access and also serves as the wait/notify
     * channel between builders and the worker thread.
     */
    private Queue<Request> mRequestQueue;
    private ScheduleThread mWorkThread;
    private Gson mGson = GsonUtil.createGson();
    /**
     * The request the worker is running now, or null between requests. cancel() reads it to decide
     * whether an in-flight call must be aborted.
     */
    private Request mCurrentRequest = null;
    /**
     * When both locks are held, this one is always taken first: schedule's finally block and
     * cancel, through connectShutDown, both nest mHttpClientLock inside it. Keeping that order
     * avoids a deadlock between the two paths.
     */
    private final Object mCurRequestLock = new Object();
    /**
     * Guards creating, shutting down and nulling mHttpClient and mSSLHttpClient.
     */
    private final Object mHttpClientLock = new Object();
    /**
     * Next id to hand out. It is shared by queued requests and both upload threads, so an id
     * identifies a call whichever path runs it.
     */
    private int mRequestID = 0;
    /**
     * May be null, in which case onResponse drops every result.
     */
    private OnResponseListener mOnResponseListener = null;
    /**
     * Id of the running avatar upload, or 0 when none runs. uploadAvatar refuses a new upload
     * while it is positive, and cancel(int) checks it before searching the queue.
     */
    private int mUploadAvatarID = 0;

    /**
     * Thread of the running avatar upload. Both this client and the thread itself clear it when
     * the upload ends or is cancelled.
     */
    private UploadAvatarThread mUAThread = null;
    /**
     * Same role as mUploadAvatarID, for the album record upload started by updateAlbumRecord.
     */
    private int mUploadAlbumID = 0;
    private UpdateAlbumThread mRecThread = null;

    /**
     * Prefix of every request URL, set in init. getConnectUrl appends the service path to it with
     * no separator handling, so it must include the scheme and must not end in a slash.
     */
    private String mHost;
    private Context mContext;

    /**
     * Copied into every param object so the server can identify the app.
     */
    private String mAppKey;
    /**
     * Never put into a request. It is only appended to the JSON before hashing in getRequestBody,
     * so the server can check the "sign" field.
     */
    private String mAppSecret;
    /**
     * Sent as UDID in most requests.
     */
    private String mDeviceID;

    /**
     * Only stores the Context, which the proxy lookups need. The queue, HTTP client and worker
     * thread do not exist until init runs.
     */
    RPCClient(Context ctx) {
        mContext = ctx;
    }

    /**
     * Adds to the tail and wakes the worker if it waits on an empty queue. Requests therefore run
     * strictly in the order they were enqueued. It throws NullPointerException if init has not
     * created the queue yet.
     */
    private void addRequestQueue(Request request) {
        synchronized (mRequestQueue) {
            mRequestQueue.add(request);
            mRequestQueue.notifyAll();
        }
    }

    /**
     * Shutting down a connection manager closes its open connections. A request blocked in execute
     * on the worker thread then fails with an IOException, which lets cancel() abort a call in
     * progress. The clients stay non-null here; schedule discards them afterwards.
     */
    private void connectShutDown() {
        synchronized (mHttpClientLock) {
            if (mHttpClient != null) {
                mHttpClient.getConnectionManager().shutdown();
            }
            if (mSSLHttpClient != null) {
                mSSLHttpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Post-increment: the caller gets the old value. Once the counter passes Integer.MAX_VALUE -
     * 15 it restarts at 0. Example: with the counter at MAX_VALUE - 15, that value is returned and
     * the counter becomes MAX_VALUE - 14, which is above the limit, so it is reset and the next id
     * is 0. The counter therefore never overflows.
     */
    private int generateRequestID() {
        int result = mRequestID++;
        if (mRequestID > Integer.MAX_VALUE - 15) {
            mRequestID = 0;
        }

        return result;
    }

    /**
     * The same URL is used for every API. Which operation runs is chosen by the SOAPAction header
     * and the body's element name.
     */
    private String getConnectUrl() {
        StringBuilder url = new StringBuilder();

        url.append(mHost);

        url.append("/userservice/webservice.asmx");

        return url.toString();
    }

    /**
     * Builds a client that knows only plain http on port 80, with a thread-safe connection
     * manager. The upload threads call this too, so each upload gets its own client that it can
     * shut down without touching the queue's client.
     */
    private HttpClient getHttpClient(final HttpParams params) {
        final SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry
                .register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        ClientConnectionManager httpConnectionManager = new ThreadSafeClientConnManager(
                params, schemeRegistry);

        final HttpClient httpClient = new DefaultHttpClient(httpConnectionManager,
                params);

        ArrayList<Header> headers = new ArrayList<Header>();
        // Asking the server to close the connection after each reply means no socket is reused
        // between requests. That keeps connectShutDown and the per-request rebuild in schedule
        // simple.
        headers.add(new BasicHeader("Connection", "Close"));
        httpClient.getParams().setParameter("http.default-headers", headers);

        // The platform proxy settings are read once, when the client is built. A proxy change
        // takes effect only after the client is discarded and rebuilt.
        String proxyHost = Proxy.getHost(mContext);
        if (proxyHost != null) {
            int proxyPort = Proxy.getPort(mContext);
            HttpHost proxy = new HttpHost(proxyHost, proxyPort);
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }

        return httpClient;
    }

    /**
     * A fresh parameter set each call. Timeouts are 20 s to connect and 30 s to read, with an 8
     * KiB socket buffer.
     */
    private HttpParams getHttpParams() {
        final HttpParams httpParams = new BasicHttpParams();

        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET);
        HttpConnectionParams.setSocketBufferSize(httpParams, SOCKET_BUFFER_SIZE);

        return httpParams;
    }

    /**
     * Builds the full SOAP 1.1 envelope. The operation element is named after request.api, and
     * inside it the JSON of requestBody is sent with a "sign" field added. additionalData, when
     * non-null, is placed in a <bytes> element for the upload threads.
     */
    private String getRequestBody(Request request, String additionalData) {
        StringBuilder result = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");

        result.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
        result.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"");
        result.append(" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\r\n");

        result.append("<soap:Body>\r\n");
        result.append("<").append(request.api).append(" xmlns=\"")
                .append(NAMESPACE).append("\">\r\n");

        // Gson output is one JSON object, so cutting off the first and last character leaves only
        // its members. Example: {"userid":5,"appkey":"k"} becomes "userid":5,"appkey":"k", and the
        // sign field is then appended before the closing brace.
        String json = mGson.toJson(request.requestBody);
        String body = json.substring(1, json.length() - 1);

        // the signature covers the whole JSON object plus the app secret
        String sign = null;
        // The MD5 is taken over the original JSON text with the secret appended, before the sign
        // field exists. The server therefore has to remove "sign" and re-serialise the same
        // members in the same order to verify it. If UTF-8 were unsupported, sign would stay null
        // and be sent as the text null.
        try {
            sign = FileMD5.getMD5((json + mAppSecret).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // With the example above the element reads {"userid":5,"appkey":"k","sign":"<md5 hex>"}.
        // The JSON is placed raw inside the XML, so any markup characters in the values must
        // already be encoded by the param's URLEncode.
        result.append("<RequestJson>{").append(body).append(",\"sign\":\"").append(sign)
                .append("\"}</RequestJson>\r\n");

        // Used only by the upload threads, which pass one Base64-encoded file chunk here. Queued
        // requests always pass null.
        if (additionalData != null) {
            result.append("<bytes>").append(additionalData).append("</bytes>");
        }

        result.append("</").append(request.api).append(">\r\n");

        result.append("</soap:Body>\r\n");
        result.append("</soap:Envelope>\r\n");

        return result.toString();
    }

    /**
     * Pulls the JSON text out of a SOAP reply with SAXShareHandler. The result is null when the
     * reply has no closed api+"Result" element or cannot be parsed. schedule and the upload
     * threads treat null as "no result".
     */
    private String getResponse(Request request, String content) {
        SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
        saxParserFactory.setNamespaceAware(true);
        SAXShareHandler handler = new SAXShareHandler(request.api);
        try {
            SAXParser saxParser = saxParserFactory.newSAXParser();

            XMLReader xmlReader = saxParser.getXMLReader();
            try {
                // Turning off external general and parameter entities keeps the parser from
                // loading other resources named in the reply. Parsers that lack these features
                // throw, and that is tolerated.
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ex) {
                // the parser may not support these features
            }
            xmlReader.setContentHandler(handler);
            StringReader sr = new StringReader(content);
            InputSource is = new InputSource(sr);

            // A parse error part-way through is logged and swallowed. If the result element had
            // already closed, its text is still returned.
            xmlReader.parse(is);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
            ex.printStackTrace();
        }

        return handler.getResponse();
    }

    /**
     * Example: api "DoLike" gives NAMESPACE followed by "DoLike". That matches the xmlns and
     * element name that getRequestBody writes.
     */
    private String getSOAPAction(Request request) {
        StringBuilder action = new StringBuilder(NAMESPACE);
        return action.append(request.api).toString();
    }

    /**
     * Rebuilds both the shared parameter set and the plain client. schedule calls it whenever
     * mHttpClient was discarded.
     */
    private void initHttpClient() {
        mHttpParameters = getHttpParams();
        mHttpClient = getHttpClient(mHttpParameters);
    }

    /**
     * Builds the https-capable client: an empty KeyStore is handed to EasySSLSocketFactory, and
     * both http on 80 and https on 443 are registered on a thread-safe connection manager. The
     * proxy and protocol settings go into the params here, not into the client as in
     * getHttpClient.
     */
    private void initSSLHttpClient() {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream and password gives an empty, usable KeyStore; the
            // SSLSocketFactory constructor needs an initialised one.
            trustStore.load(null, null);

            SSLSocketFactory sf = new EasySSLSocketFactory(trustStore);
            // Hosts are checked by the browser-compatible rule, which lets a wildcard certificate
            // name cover any number of subdomain levels.
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = getHttpParams();

            String proxyHost = Proxy.getHost(mContext);
            if (proxyHost != null) {
                int proxyPort = Proxy.getPort(mContext);

                params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyHost,
                        proxyPort));
            }

            // HTTP/1.1 with UTF-8 as the content charset, matching the UTF-8 entities that the
            // request code builds.
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            mSSLHttpClient = new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            // Any failure while building the TLS setup leaves a default client, so mSSLHttpClient
            // is never left null by this method.
            mSSLHttpClient = new DefaultHttpClient();
        }
    }

    /**
     * Creates and starts the only consumer of mRequestQueue. It must run after the queue exists,
     * which is why init creates the queue first.
     */
    private void initWorkThread() {
        mWorkThread = new ScheduleThread(this);

        mWorkThread.setName("RPC thread");
        // Just above minimum priority, so request processing yields to UI work. uninit raises it
        // by 3 before joining so the shutdown finishes sooner.
        mWorkThread.setPriority(Thread.MIN_PRIORITY + 1);
        mWorkThread.start();
    }

    /**
     * Single delivery point for every result, queued or uploaded. It adds "id" to the request's
     * Bundle and calls the listener on the current thread; no lock is held during the call.
     */
    private void onResponse(int state, Request request, Object response) {
        Bundle data = request.customData;
        if (data == null) {
            data = new Bundle();
        }
        // Overwrites any "id" a builder stored, so the listener always finds the request id there,
        // even for builders that only stored "shareId" or nothing at all.
        data.putInt("id", request.id);

        if (mOnResponseListener != null) {
            mOnResponseListener.onResponse(state, request.messageCode, data, response);
        }

    }

    /**
     * Processes one request: wait for the queue, take the head as mCurrentRequest, make sure the
     * clients exist, POST the SOAP body, extract and decode the JSON, then report. Every request
     * taken off the queue gets exactly one onResponse call from the finally block, including the
     * early returns inside the try.
     */
    private void schedule() {
        int netState = ErrorCode.UNKNOWN_ERROR;

        Object res = null;
        try {
            synchronized (mRequestQueue) {
                // A loop rather than a single wait, so that a wake-up with nothing queued, for
                // example after cancel() cleared the queue, simply waits again.
                while (mRequestQueue.isEmpty()) {
                    mRequestQueue.wait();
                }
                synchronized (mCurRequestLock) {
                    // Taken while holding the queue lock, so cancel(int) never finds a request in
                    // neither place: it is either still queued or already current.
                    mCurrentRequest = null;
                    mCurrentRequest = mRequestQueue.poll();

                    // Cannot happen after the wait loop, but it still leads to the finally block,
                    // which returns early because mCurrentRequest is null.
                    if (mCurrentRequest == null) {
                        return;
                    }
                }
            }

            // Clients discarded after a cancel or a network error are rebuilt here, so each
            // request after a failure starts with fresh connection managers and freshly read proxy
            // settings.
            synchronized (mHttpClientLock) {
                if (mHttpClient == null) {
                    initHttpClient();
                }
                if (mSSLHttpClient == null) {
                    initSSLHttpClient();
                }
            }

            // This path always sends through mHttpClient; the URL from getConnectUrl decides the
            // scheme, and that client registers only http.
            HttpClient httpClient = mHttpClient;
            String url = getConnectUrl();

            // The entity type is set twice, once on the entity and again through the Content-type
            // header below, which adds the UTF-8 charset.
            final HttpRequestBase httpRequest = new HttpPost(url);
            String requestBody = getRequestBody(mCurrentRequest, null);

            StringEntity urlEntity = new StringEntity(requestBody, HTTP.UTF_8);
            urlEntity.setContentType("text/xml");
            ((HttpPost) httpRequest).setEntity(urlEntity);

            Log.d(mCurrentRequest.api, "executing request " + httpRequest.getURI());

            // SOAP 1.1 requires both the text/xml content type and a SOAPAction header; the header
            // names the operation.
            httpRequest.setHeader("Content-type", "text/xml; charset=utf-8");
            httpRequest.setHeader("SOAPAction", getSOAPAction(mCurrentRequest));

            BasicResponseHandler handler = new BasicResponseHandler();
            // BasicResponseHandler returns the body as a String and throws HttpResponseException
            // for a status of 300 or above. That exception becomes ErrorCode.SERVER_EXCEPTION
            // below.
            String response = httpClient.execute(httpRequest, handler);

            Log.d(mCurrentRequest.api, response);

            // This return, and the two below, still run the finally block. The listener then gets
            // ErrorCode.UNKNOWN_ERROR with a null result.
            if (response == null) {
                return;
            }

            String json = getResponse(mCurrentRequest, response);
            if (json == null) {
                return;
            }

            // Decodes into the request's own resClass, for example GetUserInfoRes for GetUserInfo,
            // so the listener can cast res by msgCode.
            res = mGson.fromJson(json, mCurrentRequest.resClass);
            if (res == null) {
                return;
            }

            ((CommonRes) res).URLDecode();
            netState = ((CommonRes) res).getCode();
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            netState = ErrorCode.NETWORK_TIMEOUT;
        } catch (HttpResponseException e) {
            e.printStackTrace();
            netState = ErrorCode.SERVER_EXCEPTION;
        } catch (IOException e) {
            e.printStackTrace();
            netState = ErrorCode.NETWORK_ERROR;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            netState = ErrorCode.SYSTEM_ERROR;
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            netState = ErrorCode.SYSTEM_ERROR;
        } finally {
            // Null when no request was taken, that is after an interrupt during wait. There is
            // nothing to report then.
            if (mCurrentRequest == null) {
                return;
            }
            synchronized (mHttpClientLock) {
                // A cancel overrides whatever happened. Even a successful reply that arrived just
                // before cancel() is reported as ErrorCode.CANCEL, with the decoded res still
                // attached.
                if (mCurrentRequest.canceled) {
                    mHttpClient = null;
                    mSSLHttpClient = null;

                    netState = ErrorCode.CANCEL;
                }
            }

            // Called before mCurrentRequest is cleared, so a cancel(id) made from inside the
            // listener for this same id can still match it.
            onResponse(netState, mCurrentRequest, res);

            synchronized (mCurRequestLock) {
                synchronized (mHttpClientLock) {
                    // These outcomes may have left the connection managers shut down or broken.
                    // Nulling both clients makes the next schedule call build new ones; a request
                    // that got a server code, or one with a JSON error, keeps them.
                    if (mCurrentRequest.canceled ||
                            netState == ErrorCode.NETWORK_ERROR ||
                            netState == ErrorCode.NETWORK_TIMEOUT ||
                            netState == ErrorCode.SERVER_EXCEPTION ||
                            netState == ErrorCode.SYSTEM_ERROR) {
                        mHttpClient = null;
                        mSSLHttpClient = null;

                    }
                }
                // From here cancel() sees no request in flight and will not shut down connections
                // for a request that has already completed.
                mCurrentRequest = null;
            }
        }

    }

    /**
     * Queues an add-friends call. The user id goes out as a String and lists is sent as given, not
     * URL-encoded.
     */
    int AddFriends(int userID, String lists, String clientVersion, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);

        AddDelFriendParam arg = new AddDelFriendParam();
        arg.setUserid(Integer.toString(userID));
        arg.setLists(lists);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);

        req.messageCode = MessageCode.ADD_FRIEND;
        req.api = "AddFriends";
        req.resClass = CommonRes.class;
        req.isGet = false;
        req.requestBody = arg;
        // Storing "id" here matches what onResponse adds anyway; the Bundle is created so the
        // callback's data has this request's own Bundle.
        req.customData = new Bundle();
        req.customData.putInt("id", id);

        addRequestQueue(req);

        return id;
    }

    /**
     * The param is URL-encoded now, but it is serialised only later on the worker thread, which
     * keeps a reference to it. A caller must not change a param object after handing it to any
     * builder.
     */
    int CheckWord(int userID, String word, String clientVersion, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);

        CheckWordParam arg = new CheckWordParam();
        arg.setUserid(userID);
        arg.setWord(word);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);
        arg.URLEncode();
        req.messageCode = MessageCode.CHECK_WORD;
        req.api = "CheckWord";
        req.resClass = CommonRes.class;
        req.isGet = false;
        req.requestBody = arg;

        addRequestQueue(req);

        return id;
    }

    /**
     * Same param type and fields as AddFriends; only the api name and the messageCode differ, so
     * the listener tells the two apart by msgCode.
     */
    int DelFriends(int userID, String lists, String clientVersion, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);

        AddDelFriendParam arg = new AddDelFriendParam();
        arg.setUserid(Integer.toString(userID));
        arg.setLists(lists);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);

        req.messageCode = MessageCode.DEL_FRIEND;
        req.api = "DelFriends";
        req.resClass = CommonRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("id", id);

        addRequestQueue(req);

        return id;
    }

    /**
     * preXh and nextNum page through the list. They are also put in the Bundle as "preId" and
     * "count" so the callback knows which page the reply fills.
     */
    public int GetFriendsList(int userID, int preXh, int nextNum, String clientVersion, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);

        GetFriendsParam arg = new GetFriendsParam();
        arg.setUserid(Integer.toString(userID));
        arg.setPrexh(preXh);
        arg.setNextnum(nextNum);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);

        req.messageCode = MessageCode.GET_FRIEND;
        req.api = "GetFriendsList";
        req.resClass = GetFriendsListRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("id", id);
        req.customData.putInt("preId", preXh);
        req.customData.putInt("count", nextNum);
        req.customData.putInt("userId",userID);

        addRequestQueue(req);

        return id;
    }

    /*
     * add a request of GetMusicByID;
     *
     * @param userID: the user id.
     * @param musicID: the music id.
     * @param clientVersion: the client version.
     * @param gmid: the unique id of the device.
     * @return the unique id of the request.
     * **/
    int GetMusicByID(int userID, int musicID, String clientVersion, String gmid) {
        // Queues a fetch of one music item by id. The reply decodes to GetMusicByIDRes.
        int id = generateRequestID();
        Request req = new Request(id);

        GetMusicByIDParam arg = new GetMusicByIDParam();
        arg.setUserid(userID);
        arg.setMusicID(musicID);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);

        req.messageCode = MessageCode.GET_MUSIC_BY_ID;
        req.api = "GetMusicByID";
        req.resClass = GetMusicByIDRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("id", id);

        addRequestQueue(req);

        return id;
    }

    /*
     * add a request of GetMusicList;
     *
     * @param userID: the user id.
     * @param custVersionID: the custom version id.
     * @param preXh: the number of the last music which have updated last time.
     * @param catalogID: the type of the music catalogs.
     * @param nextNum: the number of music you need.
     * @param clientVersion: the client version.
     * @param gmid: the unique id of the device.
     * @return the unique id of the request.
     * **/
    int GetMusicList(int userID, int custVersionID, int preXh,
            int catalogID, int nextNum,
            String clientVersion, String gmid) {
        // Paged like the other lists: preXh is the paging position sent to the server and nextNum
        // the number of items to return. Neither is copied into the Bundle, so the callback sees
        // only "id".
        int id = generateRequestID();
        Request req = new Request(id);

        GetSNSMusicInfoParam arg = new GetSNSMusicInfoParam();
        arg.setUserid(userID);
        arg.setCustversionID(custVersionID);
        arg.setPreXH(preXh);
        arg.setCatalogID(catalogID);
        arg.setNextNum(nextNum);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);

        req.messageCode = MessageCode.GET_MUSIC_LIST;
        req.api = "GetMusicList";
        req.resClass = GetSNSMusicInfoRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("id", id);

        addRequestQueue(req);

        return id;
    }

    /*
     * add a request of GetTemplateList;
     *
     * @param userID: the user id.
     * @param country: the user's country.
     * @param clientVersion: the client version.
     * @param gmid: the unique id of the device.
     * @return the unique id of the request.
     * **/
    int GetTemplateList(int userID, String country, String clientVersion, String gmid) {
        // Queues the template list for the given country. Nothing is URL-encoded, so country is
        // sent as given.
        int id = generateRequestID();
        Request req = new Request(id);

        GetTemplateListParam arg = new GetTemplateListParam();
        arg.setUserid(userID);
        arg.setCountry(country);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);

        req.messageCode = MessageCode.GET_TEMPLATE_LIST;
        req.api = "GetTemplateList";
        req.resClass = GetTemplateListRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("id", id);

        addRequestQueue(req);

        return id;
    }

    /**
     * Unlike most builders, gmid comes before clientVersion in the parameters, so callers must
     * pass them in this order.
     */
    int GetThemesList(int userID, String gmid, String clientVersion, int size) {
        int id = generateRequestID();
        Request req = new Request(id);

        GetThemesListParam arg = new GetThemesListParam();
        arg.setUserid(userID);
        arg.setGmid(gmid);
        arg.setClientversion(clientVersion);
        arg.setSize(size);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);

        req.messageCode = MessageCode.GET_THEMES_LIST;
        req.api = "GetThemesList";
        req.resClass = GetThemesListRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("id", id);

        addRequestQueue(req);

        return id;
    }

    /**
     * Takes a caller-built param and fills in the common fields on that same object, then
     * URL-encodes it in place. A second call with the same object would encode already-encoded
     * values again.
     */
    int SNSLogin(SNSLoginParam arg, String clientVersion, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);
        arg.URLEncode();
        req.messageCode = MessageCode.USER_SNS_LOGIN;
        req.api = "AccountSyncToArcSoft";
        req.resClass = SNSLoginRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("id", id);
        addRequestQueue(req);

        return id;
    }

    /*
     * add a request of addComment;
     *
     * @param arg: the request information.
     * @param clientVersion: the client version.
     * @param gmid: the unique id of the device.
     * @return the unique id of the request.
     * **/
    int addComment(CommentParam arg, String clientVersion, String gmid) {
        // Like SNSLogin, it modifies and URL-encodes the caller's CommentParam before queueing it.
        int id = generateRequestID();
        Request req = new Request(id);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);
        arg.URLEncode();
        req.messageCode = MessageCode.ADD_COMMENT;
        req.api = "DoComment";
        req.resClass = CommentRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("id", id);
        addRequestQueue(req);

        return id;
    }

    /*
     * add a request of addFavorite;
     *
     * @param userId: the user id.
     * @param shareId: the share id.
     * @param clientVersion: the client version.
     * @param gmid: the unique id of the device.
     * @return the unique id of the request.
     * **/
    int addFavorite(int userId, int shareId, String clientVersion, String gmid) {
        // Flag 1 marks adding; removeFavorite sends the same api with flag 0. Only "shareId" is
        // stored; "id" is added by onResponse.
        int id = generateRequestID();
        Request req = new Request(id);
        ActionParam arg = new ActionParam();
        arg.setUserid(userId);
        arg.setShareid(shareId);
        arg.setFlag(1);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);

        req.messageCode = MessageCode.ADD_FAVORITE;
        req.api = "DoFavorite";
        req.resClass = ActionRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("shareId", shareId);
        addRequestQueue(req);

        return id;
    }

    /*
     * add a request of addFollow;
     *
     * @param userId: the user id.
     * @param friendId: the friend id.
     * @param clientVersion: the client version.
     * @param gmid: the unique id of the device.
     * @return the unique id of the request.
     * **/
    int addFollow(int userId, int friendId, String clientVersion, String gmid) {
        // Flag 1 follows; removeFollow sends the same "SetFollowing" api with flag 0. The Bundle
        // carries "friendId" so the callback knows whose state changed.
        int id = generateRequestID();
        Request req = new Request(id);

        FollowParam arg = new FollowParam();
        arg.setUserid(userId);
        arg.setFriendid(friendId);
        arg.setFlag(1);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);

        req.messageCode = MessageCode.ADD_FOLLOW;
        req.api = "SetFollowing";
        req.resClass = FollowRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("friendId", friendId);
        addRequestQueue(req);

        return id;
    }

    /**
     * Here the flag is set as the String "1", while filteredTags sets the int form. Both go into
     * the same SubscribeTagsParam.
     */
    int addTags(int userId, String lists, String clientVersion, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);

        SubscribeTagsParam arg = new SubscribeTagsParam();
        arg.setUserid(userId);
        arg.setFlag("1");// 0 unfollow, 1 follow
        arg.setLists(lists);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);

        req.messageCode = MessageCode.ADD_TAGS;
        req.api = "SubscribeTags";
        req.resClass = CommonRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("id", id);
        addRequestQueue(req);

        return id;
    }

    /**
     * Drops every queued request without a callback, then, if one is in flight, shuts down the
     * connections and marks it cancelled. The in-flight request then fails in execute and schedule
     * reports ErrorCode.CANCEL for it. The upload threads are not affected.
     */
    void cancel() {
        synchronized (mRequestQueue) {
            mRequestQueue.clear();
        }
        synchronized (mCurRequestLock) {
            if (mCurrentRequest != null) {
                connectShutDown();
                mCurrentRequest.canceled = true;
            }
        }
    }

    /**
     * Looks for the id in a fixed order: the running avatar upload, the running album upload, the
     * queue, and finally the in-flight request. The first match ends the search.
     */
    void cancel(int id) {
        if (id == mUploadAvatarID) {
            if (mUAThread != null) {
                mUAThread.cancel();
            }
            mUAThread = null;
            mUploadAvatarID = 0;
            return;
        }

        // The mUploadAlbumID > 0 check keeps this branch from matching while no album upload is
        // running.
        if (mUploadAlbumID > 0 && id == mUploadAlbumID) {
            if (mRecThread != null) {
                mRecThread.cancel();
            }
            mRecThread = null;
            mUploadAlbumID = 0;
            return;
        }

        // A request removed from the queue is never reported to the listener; only the in-flight
        // request gets a CANCEL callback.
        synchronized (mRequestQueue) {
            Iterator<Request> iter = mRequestQueue.iterator();

            while (iter.hasNext()) {
                Request req = iter.next();

                if (req == null) {
                    continue;
                }
                if (req.id == id) {
                    iter.remove();
                    return;
                }
            }
        }

        // Reached only when the id was not queued. If it belongs to the request now running, the
        // connections are shut down so execute fails at once instead of running to the 30 s read
        // timeout.
        synchronized (mCurRequestLock) {
            if (mCurrentRequest != null && mCurrentRequest.id == id) {
                connectShutDown();

                mCurrentRequest.canceled = true;
            }
        }
    }

    /**
     * The first parameter is a comment id, not a request id. The request id is stored in the
     * Bundle under "reportId" as well as under the "id" that onResponse adds.
     */
    int deleteComment(int id, int userId) {
        int reportId = generateRequestID();
        Request req = new Request(reportId);
        DeleteCommentParam arg = new DeleteCommentParam();
        arg.setCommentid(id);
        arg.setUserid(userId);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);
        req.messageCode = MessageCode.DELETE_COMMENT;
        req.api = "DeleteComment";
        req.resClass = CommentRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("reportId", reportId);
        addRequestQueue(req);

        return reportId;
    }

    /**
     * No Bundle is created, so onResponse makes an empty one with only "id". Text fields are
     * URL-encoded before queueing.
     */
    int feedBack(int userId, String email, String version, String subject,
            String contents, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);
        FeedBackParam arg = new FeedBackParam();
        arg.setUserid(userId);
        arg.setEmail(email);
        arg.setVersion(version);
        arg.setSubject(subject);
        arg.setContents(contents);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);
        arg.URLEncode();
        req.messageCode = MessageCode.FEEDBACK;
        req.api = "ArcSoftFeedBack";
        req.resClass = CommonRes.class;
        req.isGet = false;
        req.requestBody = arg;
        addRequestQueue(req);

        return id;
    }

    /**
     * Note the parameter order: gmid before clientVersion. The int flag uses the same 0/1 meaning
     * as addTags and removeTags.
     */
    int filteredTags(int userId, int flag, String lists, String gmid,
                     String clientVersion) {
        int id = generateRequestID();
        Request req = new Request(id);

        SubscribeTagsParam arg = new SubscribeTagsParam();

        arg.setUserid(userId);
        arg.setFlag(flag); // 0 unfollow, 1 Follow
        arg.setLists(lists);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);
        req.messageCode = MessageCode.FILTER_TAGS;
        req.api = "FilteredTags";
        req.resClass = FilteredTagsRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("id", id);

        addRequestQueue(req);

        return id;
    }

    /**
     * The reply decodes to FindRes, the same type as findFriendsByName and getSuggestList, so the
     * callback needs msgCode to know which search it answers.
     */
    int findFriendsByEmail(int userId, String email, String clientVersion,
            String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);
        FindByEmailParam arg = new FindByEmailParam();
        arg.setUserid(userId);
        arg.setEmail(email);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);

        req.messageCode = MessageCode.FIND_FRIENDS_BY_EMAIL;
        req.api = "FindFriendsByEmails";
        req.resClass = FindRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("userId", userId);
        req.customData.putInt("id", id);
        addRequestQueue(req);

        return id;
    }

    /**
     * The name is URL-encoded; preXh and nextNum also go into the Bundle as "preId" and "count"
     * for paging in the callback.
     */
    int findFriendsByName(int userId, String name, int preXh, int nextNum,
            String clientVersion, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);
        FindByNameParam arg = new FindByNameParam();
        arg.setUserid(userId);
        arg.setName(name);
        arg.setPrexh(preXh);
        arg.setNextnum(nextNum);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);
        arg.URLEncode();
        req.messageCode = MessageCode.FIND_FRIENDS_BY_NAME;
        req.api = "FindFriendsByName";
        req.resClass = FindRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("preId", preXh);
        req.customData.putInt("count", nextNum);
        req.customData.putInt("userId", userId);
        req.customData.putInt("id", id);
        addRequestQueue(req);

        return id;
    }

    /**
     * The email is URL-encoded. The reply decodes to ForgetPasswordRes.
     */
    int forgetPassword(int userId, String email, String clientVersion, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);
        ForgetPasswordParam arg = new ForgetPasswordParam();
        arg.setUserid(userId);
        arg.setEmail(email);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);
        arg.URLEncode();
        req.messageCode = MessageCode.FORGET_PASSWORD;
        req.api = "ForgetPassword";
        req.resClass = ForgetPasswordRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("id", id);
        addRequestQueue(req);

        return id;
    }

    /**
     * Paged by preAid, which the callback finds as "preId". size is passed through to the server
     * unchanged.
     */
    int getActivitiyList(int userId, int size, int preAid, int nextNum, String clientVersion,
            String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);

        ActivityParam arg = new ActivityParam();
        arg.setUserid(userId);
        arg.setSize(size);
        arg.setPreaid(preAid);
        arg.setNextnum(nextNum);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);

        req.messageCode = MessageCode.GET_ACTIVITY;
        req.api = "GetActivityList";
        req.resClass = ActivityRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("preId", preAid);
        req.customData.putInt("id", id);
        addRequestQueue(req);

        return id;
    }

    /*
     * add a request of GetAlbumList;
     *
     * @param userId: the user id.
     * @param size: the size of the album.
     * @param name: the name.
     * @param preXh: the number of last album you've updated last time.
     * @param nextNum: the number of album you need.
     * @param clientVersion: the client version.
     * @param gmid: the unique id of the device.
     * @return the unique id of the request.
     * **/
    int getAlbumList(int userId, int size, String name, int preXh,
            int nextNum, String clientVersion, String gmid) {
        // Always asks for author details with moreAuthorInfo "1", and URL-encodes the name. The
        // reply uses the same FindWhipsRes as the other share lists.
        int id = generateRequestID();
        Request req = new Request(id);
        FindWhipsParam arg = new FindWhipsParam();
        arg.setUserid(userId);
        arg.setSize(size);
        arg.setName(name);
        arg.setPrexh(preXh);
        arg.setNextnum(nextNum);
        arg.setMoreAuthorInfo("1");
        arg.setGmid(gmid);
        arg.setClientversion(clientVersion);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);
        arg.URLEncode();

        req.messageCode = MessageCode.FIND_WHIPS;
        req.api = "FindWhips";
        req.resClass = FindWhipsRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("preId", preXh);
        req.customData.putInt("id", id);
        addRequestQueue(req);

        return id;
    }

    /**
     * The Bundle carries shareId, preId and count, so the callback can append the page to the
     * right share's comments.
     */
    int getComments(int userId, int shareId, int preId, int count,
            String clientVersion, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);

        GetCommentsParam arg = new GetCommentsParam();
        arg.setUserid(userId);
        arg.setShareid(shareId);
        arg.setPrecommentid(preId);
        arg.setNextnum(count);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);

        req.messageCode = MessageCode.GET_COMMENTS;
        req.api = "GetWhipComment";
        req.resClass = GetCommentsRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("preId", preId);
        req.customData.putInt("count", count);
        req.customData.putInt("shareId", shareId);
        req.customData.putInt("id", id);
        addRequestQueue(req);

        return id;
    }

    /**
     * onlyWhipUser is fixed at "0". The token and the external id are sent as given, without
     * URL-encoding.
     */
    int getFacebookFriends(int userId, String fbid, String token, int preXh,
            int nextNum, String clientVersion, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);
        GetFbFriendsParam arg = new GetFbFriendsParam();
        arg.setUserid(userId);
        arg.setAuthid(fbid);
        arg.setOnlyWhipUser("0");
        arg.setToken(token);
        arg.setPrexh(preXh);
        arg.setNextnum(nextNum);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);

        req.messageCode = MessageCode.GET_FACEBOOK_FRIENDS;
        req.api = "GetFBFriends";
        req.resClass = FindFBRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("preId", preXh);
        req.customData.putInt("count", nextNum);
        req.customData.putInt("userId", userId);
        req.customData.putInt("id", id);
        addRequestQueue(req);

        return id;
    }

    /**
     * This param takes every value as a String, so each int is converted here. There is no "id" in
     * the Bundle until onResponse adds it.
     */
    int getHotShareList(int userId, int moreAuthorInfo, int size, int preShareId, int nextNum,
            String clientVersion, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);

        GetHotShareListParam arg = new GetHotShareListParam();
        arg.setUserid(Integer.toString(userId));
        arg.setMoreAuthorInfo(Integer.toString(moreAuthorInfo));
        arg.setSize(Integer.toString(size));
        arg.setPreshareid(Integer.toString(preShareId));
        arg.setNextnum(Integer.toString(nextNum));
        arg.setGmid(gmid);
        arg.setClientversion(clientVersion);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);

        req.messageCode = MessageCode.GET_HOT_SHARE_LIST;
        req.api = "GetHotShareList_V2";
        req.resClass = FindWhipsRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("preId", preShareId);
        req.customData.putInt("count", nextNum);
        req.customData.putInt("userId", userId);
        addRequestQueue(req);

        return id;
    }

    /**
     * Sends the current version so the server can decide whether a newer one exists. The reply
     * decodes to GetLatestVersionInfoRes.
     */
    int getLatestVersionInfo(int userId, String gmid, String currentVersion) {
        int id = generateRequestID();
        Request req = new Request(id);

        GetLatestVersionInfoParam arg = new GetLatestVersionInfoParam();
        arg.setUserid(userId);
        arg.setGmid(gmid);
        arg.setCurrentVersion(currentVersion);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);

        req.messageCode = MessageCode.GET_LATEST_VERSION_INFO;
        req.api = "GetUpgradeInfo";
        req.resClass = GetLatestVersionInfoRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("id", id);
        addRequestQueue(req);

        return id;
    }

    /**
     * Same paging keys as the other share lists. The reply shares FindWhipsRes with them.
     */
    int getLikedShareList(int userId, int size, int preShareId, int nextNum,
            String clientVersion, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);

        GetShareListParam arg = new GetShareListParam();
        arg.setUserid(userId);
        arg.setPreshareid(preShareId);
        arg.setNextnum(nextNum);
        arg.setSize(size);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);

        req.messageCode = MessageCode.GET_LIKED_SHARE_LIST;
        req.api = "GetMyLikedList";
        req.resClass = FindWhipsRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("preId", preShareId);
        req.customData.putInt("count", nextNum);
        req.customData.putInt("userId", userId);
        addRequestQueue(req);

        return id;
    }

    /**
     * Like getThemesList, gmid comes before clientVersion in the parameters.
     */
    int getMyTagList(int userId, String gmid, String clientVersion) {
        int id = generateRequestID();
        Request req = new Request(id);

        GetMyTagListParam arg = new GetMyTagListParam();
        arg.setUserid(userId);
        arg.setGmid(gmid);
        arg.setClientversion(clientVersion);
        arg.setAppkey(mAppKey);

        req.messageCode = MessageCode.GET_MY_TAGS;
        req.api = "GetMyTagList";
        req.resClass = GetMyTagListRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("id", id);
        addRequestQueue(req);

        return id;
    }

    /**
     * A qDate of 0 or below leaves the query date unset, so the param's own default is serialised
     * instead.
     */
    int getNewActivitiy(int userId, int qDate, String clientVersion, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);

        ActivityParam arg = new ActivityParam();
        arg.setUserid(userId);
        if (qDate > 0) {
            arg.setQuerydate(qDate);
        }
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);

        req.messageCode = MessageCode.GET_NEWACTIVITY;
        req.api = "GetNewActivity_V2";
        req.resClass = NewActivityResV2.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("id", id);
        addRequestQueue(req);

        return id;
    }

    /**
     * Reuses GetStreamListParam but sets only the paging fields. friends, following and interests
     * stay at the param's defaults, unlike getWhipStreamList.
     */
    int getPopularList(int userId, int size, int preShareId, int nextNum,
            String clientVersion, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);

        GetStreamListParam arg = new GetStreamListParam();
        arg.setUserid(Integer.toString(userId));
        arg.setSize(Integer.toString(size));
        arg.setPreshareid(Integer.toString(preShareId));
        arg.setNextnum(Integer.toString(nextNum));
        arg.setGmid(gmid);
        arg.setClientversion(clientVersion);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);

        req.messageCode = MessageCode.GET_POPULAR_LIST;
        req.api = "GetPopularList";
        req.resClass = FindWhipsRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("preId", preShareId);
        req.customData.putInt("count", nextNum);
        req.customData.putInt("userId", userId);
        addRequestQueue(req);

        return id;
    }

    /**
     * Only user id, app key and UDID are put into the param. No Bundle is created, so the callback
     * sees only "id".
     */
    int getProfile(int userId, String gmid, String clientVersion) {
        int id = generateRequestID();
        Request req = new Request(id);

        GetProfileParam arg = new GetProfileParam();
        arg.setUserid(userId);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);

        req.messageCode = MessageCode.USER_GET_PROFILE;
        req.api = "GetProfile";
        req.resClass = GetProfileRes.class;
        req.isGet = false;
        req.requestBody = arg;
        addRequestQueue(req);

        return id;
    }

    /**
     * Fetches one share's details; getShareInfo4Size does the same with an extra size String.
     */
    int getShareInfo(int userId, int shareId, String clientVersion, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);

        GetSNSAlbumInfoParam arg = new GetSNSAlbumInfoParam();
        arg.setUserid(userId);
        arg.setShareid(shareId);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);

        req.messageCode = MessageCode.GET_ALBUM_SHARE_INFO;
        req.api = "GetShareInfo";
        req.resClass = GetSNSAlbumInfoRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("id", id);
        addRequestQueue(req);

        return id;
    }

    /**
     * size is a String here, passed through as given.
     */
    int getShareInfo4Size(int userId, String size, int shareId, String clientVersion, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);

        GetSNSAlbumInfo4SizeParam arg = new GetSNSAlbumInfo4SizeParam();
        arg.setUserid(userId);
        arg.setSize(size);
        arg.setShareid(shareId);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);

        req.messageCode = MessageCode.GET_ALBUM_SHARE_INFO_SIZE;
        req.api = "GetShareInfo4Size";
        req.resClass = GetSNSAlbumInfo4SizeRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("id", id);
        addRequestQueue(req);

        return id;
    }

    /**
     * onlyWhipUser is fixed at "0", as in the other friend imports. The partner user id and token
     * come from the caller.
     */
    int getSinaFriends(int userId, String token, String sinaId, int preXh, int nextNum,
            String clientVersion, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);
        GetSinaFriendsParam arg = new GetSinaFriendsParam();
        arg.setUserid(userId);
        arg.setToken(token);
        arg.setPartnerUserid(sinaId);
        arg.setOnlyWhipUser("0");
        arg.setPrexh(preXh);
        arg.setNextnum(nextNum);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);
        req.messageCode = MessageCode.GET_SINA_FRIENDS;
        req.api = "GetSinaWeiboFriends";
        req.resClass = FindSinaRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("preId", preXh);
        req.customData.putInt("count", nextNum);
        req.customData.putInt("userId", userId);
        req.customData.putInt("id", id);
        addRequestQueue(req);

        return id;
    }

    /**
     * The reply uses FindRes, as the other user searches do.
     */
    int getSuggestList(int userId, int preXh, int nextNum, String clientVersion,
            String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);
        GetSuggestListParam arg = new GetSuggestListParam();
        arg.setUserid(userId);
        arg.setPrexh(preXh);
        arg.setNextnum(nextNum);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);

        req.messageCode = MessageCode.GET_SUGGUESTED_LIST;
        req.api = "GetSuggestedList";
        req.resClass = FindRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("preId", preXh);
        req.customData.putInt("count", nextNum);
        req.customData.putInt("userId", userId);
        req.customData.putInt("id", id);
        addRequestQueue(req);

        return id;
    }

    /**
     * Note the parameter order: clientVersion sits between size and preShareId, and gmid comes
     * last.
     */
    int getTagWhipsList(int userId, int tagsId, int size, String clientVersion,
                        int preShareId, int nextNum, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);

        GetTagWhipsParam arg = new GetTagWhipsParam();

        arg.setUserid(userId);
        arg.setTagsid(tagsId);
        arg.setSize(size);
        arg.setPreShareid(preShareId);
        arg.setNextnum(nextNum);
        arg.setClientVersion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);
        req.messageCode = MessageCode.GET_TAG_WHIP_LIST;
        req.api = "GetTag2WhipsList";
        req.resClass = TagWhipsRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("preId", preShareId);
        req.customData.putInt("id", id);
        addRequestQueue(req);

        return id;
    }

    /**
     * packageType is sent as the recommended-tag value and tagsType as the hot-tag value. Callers
     * pass the server's fields under these names.
     */
    int getTagsList(int userId, int packageType, int tagsType, int size, String clientVersion,
            int preXh, int nextNum, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);

        GetTagsParam arg = new GetTagsParam();
        arg.setUserid(userId);
        arg.setRecommendedTag(packageType);
        arg.setHotTag(tagsType);
        arg.setSize(size);
        arg.setPrexh(preXh);
        arg.setNextnum(nextNum);
        arg.setClientVersion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);
        req.messageCode = MessageCode.GET_TAG_LIST;
        req.api = "GetTagsList";
        req.resClass = GetTagsRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("preId", preXh);
        req.customData.putInt("id", id);
        addRequestQueue(req);

        return id;
    }

    /**
     * Sends both token and secret with onlyWhipUser "0". The paging keys match the other friend
     * lists.
     */
    int getTencentFriends(int userId, String token, String secret, int preXh,
            int nextNum, String clientVersion, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);
        GetQQFriendsParam arg = new GetQQFriendsParam();
        arg.setUserid(userId);
        arg.setToken(token);
        arg.setSecret(secret);
        arg.setOnlyWhipUser("0");
        arg.setPrexh(preXh);
        arg.setNextnum(nextNum);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);

        req.messageCode = MessageCode.GET_TENCENT_FRIENDS;
        req.api = "GetTXWeiboFriends";
        req.resClass = FindQQRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("preId", preXh);
        req.customData.putInt("count", nextNum);
        req.customData.putInt("userId", userId);
        req.customData.putInt("id", id);
        addRequestQueue(req);

        return id;
    }

    /**
     * Returns GetTagsRes, the same type as getTagsList, queryTagsInfo and searchTags.
     */
    int getTrendingTagsList(int userId, int preXh, int nextNum, String clientVersion,
            String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);

        GetTrendingTagsParam arg = new GetTrendingTagsParam();
        arg.setUserid(userId);
        arg.setPrexh(preXh);
        arg.setNextnum(nextNum);
        arg.setClientVersion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);

        req.messageCode = MessageCode.GET_TRENDING_TAG_LIST;
        req.api = "GetTrendingTags";
        req.resClass = GetTagsRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("preId", preXh);
        req.customData.putInt("id", id);
        addRequestQueue(req);

        return id;
    }

    /**
     * Type 1 asks for followers; getUserFollowing sends the same "GetFollowing" api with type 0.
     * Here client version and gmid are not copied into the param.
     */
    int getUserFollower(int userId, int targetId, int preId, int nextNum,
            String clientVersion, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);

        GetFollowerParam arg = new GetFollowerParam();
        arg.setUserid(userId);
        arg.setAppkey(mAppKey);
        arg.setTargetid(targetId);
        arg.setType(1);
        arg.setPrexh(preId);
        arg.setNextnum(nextNum);
        arg.setUDID(mDeviceID);

        req.messageCode = MessageCode.GET_FOLLOWER;
        req.api = "GetFollowing";
        req.resClass = GetFollowerRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("preId", preId);
        req.customData.putInt("count", nextNum);
        req.customData.putInt("userId", userId);
        req.customData.putInt("id", id);
        addRequestQueue(req);

        return id;
    }

    /**
     * Type 0 selects the following list. The reply decodes to the same GetFollowerRes as
     * getUserFollower.
     */
    int getUserFollowing(int userId, int targetId, int preId, int nextNum,
            String clientVersion, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);

        GetFollowerParam arg = new GetFollowerParam();
        arg.setUserid(userId);
        arg.setAppkey(mAppKey);
        arg.setTargetid(targetId);
        arg.setType(0);
        arg.setPrexh(preId);
        arg.setNextnum(nextNum);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setUDID(mDeviceID);

        req.messageCode = MessageCode.GET_FOLLOWING;
        req.api = "GetFollowing";
        req.resClass = GetFollowerRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("preId", preId);
        req.customData.putInt("count", nextNum);
        req.customData.putInt("userId", userId);
        req.customData.putInt("id", id);
        addRequestQueue(req);

        return id;
    }

    /**
     * readServer never reaches the server. It travels only in the Bundle as "refresh", for the
     * callback to use.
     */
    int getUserInfo(int userId, int targetId, boolean readServer, String clientVersion,
            String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);

        GetUserInfoParam arg = new GetUserInfoParam();
        arg.setUserid(userId);
        arg.setTargetid(targetId);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);

        req.messageCode = MessageCode.USER_GET_INFO;
        req.api = "GetUserInfo";
        req.resClass = GetUserInfoRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("id", id);
        req.customData.putBoolean("refresh", readServer);
        addRequestQueue(req);

        return id;
    }

    /**
     * The Bundle's "userId" holds targetId, the owner of the list, not the requesting user.
     */
    int getUserShareList(int targetId, int userId, int moreAuthorInfo, int size,
            int preShareId, int nextNum, String clientVersion, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);

        GetUserShareListParam arg = new GetUserShareListParam();

        arg.setTargetid(targetId);
        arg.setUserid(Integer.toString(userId));
        arg.setMoreAuthorInfo(Integer.toString(moreAuthorInfo));
        arg.setSize(Integer.toString(size));
        arg.setPreshareid(Integer.toString(preShareId));
        arg.setNextnum(Integer.toString(nextNum));
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);

        req.messageCode = MessageCode.GET_USER_SHARE_LIST;
        req.api = "GetMyShareList_V2";
        req.resClass = FindWhipsRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("preId", preShareId);
        req.customData.putInt("count", nextNum);
        req.customData.putInt("userId", targetId);
        req.customData.putInt("id", id);
        addRequestQueue(req);

        return id;
    }

    /**
     * friends, following and interests are sent as Strings; they choose what the stream includes.
     */
    int getWhipStreamList(int userId, int friends, int following, int interests,
            int size, int preShareId, int nextNum, String clientVersion, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);

        GetStreamListParam arg = new GetStreamListParam();
        arg.setUserid(Integer.toString(userId));
        arg.setFriends(Integer.toString(friends));
        arg.setFollowing(Integer.toString(following));
        arg.setInterests(Integer.toString(interests));
        arg.setSize(Integer.toString(size));
        arg.setPreshareid(Integer.toString(preShareId));
        arg.setNextnum(Integer.toString(nextNum));
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);

        req.messageCode = MessageCode.GET_WHIP_STREAM_LIST;
        req.api = "GetWhipStream";
        req.resClass = FindWhipsRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("preId", preShareId);
        req.customData.putInt("count", nextNum);
        req.customData.putInt("userId", userId);
        addRequestQueue(req);

        return id;
    }

    /**
     * Must run once before any builder: it stores the endpoint and credentials, builds the plain
     * client, creates the queue and only then starts the worker. Starting the worker before the
     * queue exists would make schedule fail on a null queue.
     */
    void init(String host, String appkey, String appsecret, String deviceID) {
        mAppKey = appkey;
        mAppSecret = appsecret;
        mHost = host;
        mDeviceID = deviceID;

        initHttpClient();

        mRequestQueue = new LinkedList<Request>();

        initWorkThread();
    }

    /**
     * fbid is an int here, sent as the auth id and echoed in the Bundle as "friendId". friends and
     * type are passed through unencoded.
     */
    int inviteFriends(int userId, int fbid, String token, String friends, String type,
            String clientVersion, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);

        InviteFriendsParam arg = new InviteFriendsParam();
        arg.setUserid(userId);
        arg.setAuthid(fbid);
        arg.setToken(token);
        arg.setType(type);
        arg.setFriends(friends);

        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);

        req.messageCode = MessageCode.INVITE_FRIENDS;
        req.api = "InviteFriends";
        req.resClass = CommonRes.class;
        req.isGet = false;
        req.requestBody = arg;

        req.customData = new Bundle();
        req.customData.putInt("userId", userId);
        req.customData.putInt("friendId", fbid);
        req.customData.putInt("id", id);
        addRequestQueue(req);

        return id;
    }

    /**
     * Flag 1 likes; unlike sends the same "DoLike" api with flag 0, told apart by msgCode.
     */
    int like(int userId, int shareId, String clientVersion, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);

        ActionParam arg = new ActionParam();
        arg.setUserid(userId);
        arg.setShareid(shareId);
        arg.setFlag(1);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);
        req.messageCode = MessageCode.LIKE;
        req.api = "DoLike";
        req.resClass = ActionRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("shareId", shareId);
        req.customData.putInt("id", id);
        addRequestQueue(req);

        return id;
    }

    /**
     * Sets verify to "0" on every login and URL-encodes the caller's LoginParam in place. The
     * Bundle has only "id".
     */
    int login(int userId, LoginParam arg, String clientVersion, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);

        arg.setUserid(userId);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setVerify("0");
        arg.setUDID(mDeviceID);

        arg.URLEncode();

        req.messageCode = MessageCode.USER_LOGIN;
        req.api = "ArcSoftLogin";
        req.resClass = LoginRes.class;
        req.isGet = false;
        req.requestBody = arg;

        addRequestQueue(req);

        return id;
    }

    /**
     * lists is sent as given. The reply decodes to GetTagsRes.
     */
    int queryTagsInfo(int userId, String lists, String clientVersion, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);
        QueryTagsParam arg = new QueryTagsParam();
        arg.setUserid(userId);
        arg.setLists(lists);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);

        req.messageCode = MessageCode.QUERY_TAGS;
        req.api = "QueryTagsInfo";
        req.resClass = GetTagsRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("id", id);
        addRequestQueue(req);

        return id;
    }

    /**
     * The reply decodes to CommentRes. The caller's param is URL-encoded in place.
     */
    int reActiveEmail(int userId, ReActiveEmailParam arg, String clientVersion, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);
        arg.setUserid(userId);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);
        arg.URLEncode();

        req.messageCode = MessageCode.USER_REACTIVE_EMAIL;
        req.api = "ReActiveEmail";
        req.resClass = CommentRes.class;
        req.isGet = false;
        req.requestBody = arg;
        addRequestQueue(req);

        return id;
    }

    /**
     * Same pattern as login: common fields filled on the caller's RegisterParam, which is then
     * URL-encoded.
     */
    int register(int userId, RegisterParam arg, String clientVersion, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);
        arg.setUserid(userId);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);
        arg.URLEncode();
        req.messageCode = MessageCode.USER_REGISTER;
        req.api = "ArcSoftRegister";
        req.resClass = RegisterRes.class;
        req.isGet = false;
        req.requestBody = arg;
        addRequestQueue(req);

        return id;
    }

    /**
     * Flag 0 is the removal form of the "DoFavorite" api that addFavorite calls with flag 1.
     */
    int removeFavorite(int userId, int shareId, String clientVersion, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);
        ActionParam arg = new ActionParam();
        arg.setUserid(userId);
        arg.setShareid(shareId);
        arg.setFlag(0);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);
        req.messageCode = MessageCode.REMOVE_FAVORITE;
        req.api = "DoFavorite";
        req.resClass = ActionRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("shareId", shareId);
        addRequestQueue(req);

        return id;
    }

    /**
     * Flag 0 is the removal form of "SetFollowing".
     */
    int removeFollow(int userId, int friendId, String clientVersion, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);
        FollowParam arg = new FollowParam();
        arg.setUserid(userId);
        arg.setFriendid(friendId);
        arg.setFlag(0);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);

        req.messageCode = MessageCode.REMOVE_FOLLOW;
        req.api = "SetFollowing";
        req.resClass = FollowRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("friendId", friendId);
        addRequestQueue(req);

        return id;
    }

    /**
     * The String "0" selects unsubscribing on "SubscribeTags"; addTags sends "1".
     */
    int removeTags(int userId, String lists, String clientVersion, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);
        SubscribeTagsParam arg = new SubscribeTagsParam();
        arg.setUserid(userId);
        arg.setFlag("0"); // 0 unfollow, 1 follow
        arg.setLists(lists);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);

        req.messageCode = MessageCode.REMOVE_TAGS;
        req.api = "SubscribeTags";
        req.resClass = CommonRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("id", id);
        addRequestQueue(req);

        return id;
    }

    /**
     * nickname, email and contents are URL-encoded before queueing. No Bundle is created, so the
     * callback sees only "id".
     */
    int report(int userId, int shareId, String nickName, String email,
            String contents, String clientVersion, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);
        ReportParam arg = new ReportParam();
        arg.setUserid(userId);
        arg.setShareid(shareId);
        arg.setEmail(email);
        arg.setNickname(nickName);
        arg.setContents(contents);

        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);

        arg.URLEncode();

        req.messageCode = MessageCode.REPORT;
        req.api = "DoFlag";
        req.resClass = ReportRes.class;
        req.isGet = false;
        req.requestBody = arg;
        addRequestQueue(req);

        return id;
    }

    /**
     * Both toWhere and comment are URL-encoded. The Bundle carries "shareId", and onResponse adds
     * "id".
     */
    int repost(int userId, int shareId, String toWhere, String comment,
            String clientVersion, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);

        ForwardParam arg = new ForwardParam();
        arg.setUserid(userId);
        arg.setShareid(shareId);
        arg.setTowhere(toWhere);
        arg.setComment(comment);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);

        arg.URLEncode();

        req.messageCode = MessageCode.REPOST;
        req.api = "DoRepost";
        req.resClass = ForwardRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("shareId", shareId);
        addRequestQueue(req);

        return id;
    }

    /**
     * Sends the whole tag list as one String. The reply decodes to SaveTagsRes.
     */
    int saveMyTags(int userId, String lists, String clientVersion, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);

        SaveTagsParam arg = new SaveTagsParam();
        arg.setUserid(userId);
        arg.setLists(lists);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);

        req.messageCode = MessageCode.SAVE_MY_TAGS;
        req.api = "SaveMyTags";
        req.resClass = SaveTagsRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("id", id);
        addRequestQueue(req);

        return id;
    }

    /**
     * Paged by preXh, which the callback finds as "preId". The search text is not URL-encoded.
     */
    int searchTags(int userId, String lists, int preXh, int nextNum,
            String clientVersion, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);

        SearchTagsParam arg = new SearchTagsParam();
        arg.setUserid(userId);
        arg.setLists(lists);
        arg.setPrexh(preXh);
        arg.setNextnum(nextNum);
        arg.setClientVersion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);
        req.messageCode = MessageCode.SEARCH_TAGS;
        req.api = "SearchTags";
        req.resClass = GetTagsRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("preId", preXh);
        req.customData.putInt("id", id);
        addRequestQueue(req);

        return id;
    }

    /**
     * The field is read on the worker and upload threads at each delivery, so a new listener
     * applies from the next result on.
     */
    void setOnResponseListener(OnResponseListener listener) {
        mOnResponseListener = listener;
    }

    /**
     * Reuses the "Share_All" api with only share, user and whip set. whip is echoed in the Bundle
     * as "public" so the callback can update the visibility it shows.
     */
    int setPrivate(int shareID, int userID, int whip, String clientVersion,
            String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);

        ShareAllParam arg = new ShareAllParam();
        arg.setShareid(shareID);
        arg.setUserid(userID);
        arg.setWhip(whip);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);
        arg.URLEncode();

        req.messageCode = MessageCode.SET_PRIVATE;
        req.api = "Share_All";
        req.resClass = ShareAllRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("shareId", shareID);
        req.customData.putInt("public", whip);
        req.customData.putInt("id", id);
        addRequestQueue(req);

        return id;
    }

    /**
     * mockAlbumId is never sent. It travels only in the Bundle so the callback can link the
     * server's reply to a local album. All other text fields are URL-encoded.
     */
    int shareAll(int shareID, int mockAlbumId, int userID, String title,
            String content, String sns, int sendFf, int privacy, String fb, String twitter,
            String qq, String txweibo, String sinaweibo, String receiver, String clientVersion,
            String gmid, String tag) {
        int id = generateRequestID();
        Request req = new Request(id);

        ShareAllParam arg = new ShareAllParam();
        arg.setShareid(shareID);
        arg.setUserid(userID);
        arg.setTitle(title);
        arg.setContent(content);
        arg.setSns(sns);

        arg.setWhip(privacy);
        arg.setToFriend(sendFf);
        arg.setFacebook(fb);
        arg.setTwitter(twitter);
        arg.setQq(qq);
        arg.setTxweibo(txweibo);
        arg.setSinaweibo(sinaweibo);
        arg.setTags(tag);
        arg.setReceiver(receiver);

        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);
        arg.URLEncode();

        req.messageCode = MessageCode.SHARE_ALL;
        req.api = "Share_All";
        req.resClass = ShareAllRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("shareId", shareID);
        req.customData.putInt("mockAlbumId", mockAlbumId);
        req.customData.putInt("id", id);

        addRequestQueue(req);

        return id;
    }

    /**
     * optor is sent as the user id of whoever cancels the share.
     */
    int shareCancel(int shareID, int optor, String clientVersion, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);
        ShareCancelParam arg = new ShareCancelParam();
        arg.setShareid(shareID);
        arg.setUserid(optor);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);
        req.messageCode = MessageCode.SHARE_CANCEL;
        req.api = "Share_Cancel";
        req.resClass = ShareCancelRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("shareId", shareID);
        req.customData.putInt("id", id);
        addRequestQueue(req);

        return id;
    }

    /**
     * No Bundle is created; content and receiver are URL-encoded.
     */
    int shareSmsLog(int userId, String receiver, String content, String clientVersion, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);
        ShareSmsParam arg = new ShareSmsParam();
        arg.setUserid(userId);
        arg.setContent(content);
        arg.setReceiver(receiver);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);
        arg.URLEncode();

        req.messageCode = MessageCode.SHARE_SMS_LOG;
        req.api = "SMSShareLog";
        req.resClass = CommonRes.class;
        req.isGet = false;
        req.requestBody = arg;
        addRequestQueue(req);

        return id;
    }

    /*
     * add a request of subscribeComment;
     *
     * @param userId: the user id.
     * @param shareId: the share id.
     * @param clientVersion: the client version.
     * @param gmid: the unique id of the device.
     * @return the unique id of the request.
     * **/
    int subscribeComment(int userId, int shareId, String clientVersion, String gmid) {
        // Flag 1 subscribes; unsubscribeComment sends the same api with flag 0.
        int id = generateRequestID();
        Request req = new Request(id);
        ActionParam arg = new ActionParam();
        arg.setUserid(userId);
        arg.setShareid(shareId);
        arg.setFlag(1);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);

        req.messageCode = MessageCode.SUBSCRIBE_COMMENT;
        req.api = "SubscribeCommentNotify";
        req.resClass = ActionRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("shareId", shareId);
        addRequestQueue(req);

        return id;
    }

    /**
     * Shuts the client down in order. It drops pending work, wakes and stops the worker, waits for
     * it to end, then closes the connection managers. It does not stop a running upload thread. A
     * new init call is needed before further use.
     */
    void uninit() {
        cancel();

        // The worker runs at minimum priority plus one, so raising it by 3 helps it get CPU time
        // to finish while uninit waits on join.
        mWorkThread.setPriority(mWorkThread.getPriority() + 3);
        mWorkThread.stopRequest();
        // Needed because the worker may be blocked in wait(). The interrupt raises
        // InterruptedException there, schedule returns, and the loop sees the stop flag.
        mWorkThread.interrupt();
        Thread.yield();
        try {
            mWorkThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Runs after join, so nothing is using the clients any more. Any connection left from the
        // last request is closed here.
        connectShutDown();
        if (mWorkThread != null) {
            mWorkThread = null;
        }

        System.gc();
    }

    /**
     * Flag 0 form of "DoLike". The Bundle carries both "shareId" and "id".
     */
    int unlike(int userId, int shareId, String clientVersion, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);
        ActionParam arg = new ActionParam();
        arg.setUserid(userId);
        arg.setShareid(shareId);
        arg.setFlag(0);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);
        req.messageCode = MessageCode.UNLIKE;
        req.api = "DoLike";
        req.resClass = ActionRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("shareId", shareId);
        req.customData.putInt("id", id);
        addRequestQueue(req);

        return id;
    }

    /*
     * add a request of unsubscribe comment;
     *
     * @param userId: the user id.
     * @param shareId: the share id.
     * @param clientVersion: the client version.
     * @param gmid: the unique id of the device.
     * @return the unique id of the request.
     * **/
    int unsubscribeComment(int userId, int shareId, String clientVersion, String gmid) {
        // Flag 0 form of "SubscribeCommentNotify".
        int id = generateRequestID();
        Request req = new Request(id);
        ActionParam arg = new ActionParam();
        arg.setUserid(userId);
        arg.setShareid(shareId);
        arg.setFlag(0);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);

        req.messageCode = MessageCode.UNSUBSCRIBE_COMMENT;
        req.api = "SubscribeCommentNotify";
        req.resClass = ActionRes.class;
        req.isGet = false;
        req.requestBody = arg;
        req.customData = new Bundle();
        req.customData.putInt("shareId", shareId);
        addRequestQueue(req);

        return id;
    }

    /**
     * Starts an upload of a local file on its own thread instead of queueing it. Only one album
     * upload may run at a time: while mUploadAlbumID is positive the method returns -1 and starts
     * nothing. The returned id can be passed to cancel(int).
     */
    int updateAlbumRecord(int shareId, String fileToUpload) {
        int id = 0, serNum = 0;

        if (mUploadAlbumID > 0) {
            id = -1;
        } else {
            id = generateRequestID();
            Request req = new Request(id);

            UpdateFileParam param = new UpdateFileParam();
            param.setShareid(shareId);
            // serNum is a local fixed at 0, so the file name sent is built from that value on
            // every call.
            param.setFilename("record_" + serNum + ".aac");
            param.setPurpose("2");
            param.setAppkey(mAppKey);

            req.messageCode = MessageCode.UPDATE_RECORD;
            req.api = "UploadFile";
            req.resClass = UpdateFileRes.class;
            req.isGet = false;
            req.requestBody = param;

            // The thread's constructor builds its own HttpClient, so cancelling this upload never
            // touches the queue's client.
            mRecThread = new UpdateAlbumThread(this, req, shareId, fileToUpload);
            mRecThread.start();
            mUploadAlbumID = id;
        }

        return id;
    }

    /**
     * Queued like an ordinary request. It uses purpose "2", the same purpose value that
     * updateAlbumRecord sets on its upload param.
     */
    public int updateNotify(int shareId) {
        int id = generateRequestID();
        Request req = new Request(id);
        UpdateFileNotifyParam para = new UpdateFileNotifyParam();
        para.setShareid(shareId);
        para.setPurpose("2");
        para.setAppkey(mAppKey);

        req.messageCode = MessageCode.UPDATE_NOTIFY;
        req.api = "CompleteUploadNotify";
        req.resClass = CommonRes.class;
        req.isGet = false;
        req.requestBody = para;
        req.customData = new Bundle();
        req.customData.putInt("id", id);
        addRequestQueue(req);

        return id;
    }

    /**
     * Fills and URL-encodes the caller's param in place, then queues it under "UpdatePassword". No
     * Bundle is created.
     */
    int updateUserPassword(UpdateUserProfileParam arg, String clientVersion, String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);
        arg.URLEncode();

        req.messageCode = MessageCode.USER_UPDATE_PASSWORD;
        req.api = "UpdatePassword";
        req.resClass = UpdateUserProfileRes.class;
        req.isGet = false;
        req.requestBody = arg;
        addRequestQueue(req);

        return id;
    }

    /**
     * The Bundle is filled before URLEncode runs, so the callback gets the name, sex and signature
     * as the user typed them, not in their encoded form.
     */
    int updateUserProfile(UpdateUserProfileParam arg, String clientVersion,
            String gmid) {
        int id = generateRequestID();
        Request req = new Request(id);
        req.customData = new Bundle();
        req.customData.putString("userName", arg.getFullname());
        req.customData.putString("sex", arg.getSex());
        req.customData.putString("signature", arg.getTitle());
        arg.setClientversion(clientVersion);
        arg.setGmid(gmid);
        arg.setAppkey(mAppKey);
        arg.setUDID(mDeviceID);
        arg.URLEncode();

        req.messageCode = MessageCode.USER_UPDATE_PROFILE;
        req.api = "UpdateUserProfile";
        req.resClass = UpdateUserProfileRes.class;
        req.isGet = false;
        req.requestBody = arg;
        addRequestQueue(req);

        return id;
    }

    /**
     * Same single-upload rule as updateAlbumRecord, tracked through mUploadAvatarID: it returns -1
     * while another avatar upload runs. Otherwise it starts an UploadAvatarThread and returns the
     * new id.
     */
    int uploadAvatar(int userId, String fileToUpload, String clientVersion, String gmid) {
        int id = 0;

        if (mUploadAvatarID > 0) {
            id = -1;
        } else {
            id = generateRequestID();
            Request req = new Request(id);

            UploadAvatarParam arg = new UploadAvatarParam();
            arg.setUserid(userId);
            arg.setClientversion(clientVersion);
            arg.setGmid(gmid);
            arg.setAppkey(mAppKey);
            arg.setUDID(mDeviceID);

            req.messageCode = MessageCode.USER_UPLOAD_AVATAR;
            req.api = "ArcSoftUploadPic";
            req.resClass = UploadAvatarRes.class;
            req.isGet = false;
            req.requestBody = arg;

            mUAThread = new UploadAvatarThread(this, req, userId, fileToUpload);
            mUAThread.start();
            mUploadAvatarID = id;
        }

        return id;
    }

    /**
     * Uploads a file in 4096-byte chunks, one SOAP call per chunk, each carrying a serial number,
     * the file's total size and the chunk's MD5. It stops at the first reply whose code is not 1
     * and reports once through RPCClient.onResponse.
     */
    private static final class UpdateAlbumThread extends Thread {
        private RPCClient mRPCClient;
        /**
         * Private to this upload; cancel() shuts it down to abort the chunk in flight.
         */
        private HttpClient mClient;
        /**
         * Volatile because cancel() sets it from another thread while run() checks it after each
         * chunk.
         */
        private volatile boolean mIsCancel;
        private int mShareId;
        private String mFilename;
        private Request mRequest;
        private HttpParams mParams;

        public UpdateAlbumThread(RPCClient rpcClient, Request req, int shareId, String filename) {
            mRPCClient = rpcClient;
            mShareId = shareId;
            mFilename = filename;
            mRequest = req;

            mIsCancel = false;
            // Built on the thread that calls updateAlbumRecord, before start(), so mClient is
            // ready before run() begins.
            mParams = mRPCClient.getHttpParams();
            mClient = mRPCClient.getHttpClient(mParams);
        }

        /**
         * Sends one chunk and never returns null. Transport failures come back as a fresh
         * UpdateFileRes whose code is the matching ErrorCode; a decoded reply keeps the server's
         * code.
         */
        private UpdateFileRes uploadData(byte[] buf, int size) {
            int netState = ErrorCode.UNKNOWN_ERROR;
            UpdateFileRes recordRes = null;
            // Only the first size bytes are encoded. Buffer bytes left over from a previous,
            // longer read are therefore never sent.
            String holdedData = Base64.encodeToString(buf, 0, size, Base64.DEFAULT);
            try {
                String url = "";
                url = mRPCClient.getConnectUrl();
                HttpUriRequest httpRequest = null;

                // Builders always set isGet to false, so the POST branch with the chunk in <bytes>
                // is the one taken. A GET would carry neither the body nor the chunk.
                if (mRequest.isGet) {
                    httpRequest = new HttpGet(url);
                } else {
                    httpRequest = new HttpPost(url);

                    // The request body object is the same UpdateFileParam that run() changes
                    // before each chunk, so the serial and MD5 serialised here are the current
                    // chunk's.
                    String requestBody = mRPCClient.getRequestBody(mRequest, holdedData);
                    StringEntity urlEntity = new StringEntity(requestBody, HTTP.UTF_8);
                    urlEntity.setContentType("text/xml");
                    ((HttpPost) httpRequest).setEntity(urlEntity);
                }

                httpRequest.setHeader("Content-type", "text/xml; charset=utf-8");
                httpRequest.setHeader("SOAPAction", mRPCClient.getSOAPAction(mRequest));

                String respCountent;

                BasicResponseHandler handler = new BasicResponseHandler();
                // Thrown status, timeout and I/O failures are mapped below exactly as in schedule.
                // When cancel() shuts the connection manager down, execute ends in IOException and
                // this chunk reports NETWORK_ERROR.
                respCountent = mClient.execute(httpRequest, handler);

                if (respCountent != null) {
                    String json = mRPCClient.getResponse(mRequest, respCountent);
                    if (json != null) {
                        recordRes = mRPCClient.mGson.fromJson(json, mRequest.resClass);
                        if (recordRes != null) {
                            recordRes.URLDecode();
                            netState = recordRes.getCode();
                        }
                    }
                }
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
                netState = ErrorCode.NETWORK_TIMEOUT;
            } catch (HttpResponseException e) {
                e.printStackTrace();
                netState = ErrorCode.SERVER_EXCEPTION;
            } catch (IOException e) {
                e.printStackTrace();
                netState = ErrorCode.NETWORK_ERROR;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                netState = ErrorCode.SYSTEM_ERROR;
            } finally {
                if (recordRes == null) {
                    recordRes = new UpdateFileRes();
                }
                recordRes.setCode(netState);
            }

            return recordRes;
        }

        /**
         * Clears the owner's upload fields at once, so a new upload may start before this thread
         * has finished. Shutting the client down makes the current chunk fail; run() then sees
         * mIsCancel and reports ErrorCode.CANCEL.
         */
        public void cancel() {
            mIsCancel = true;

            mRPCClient.mRecThread = null;
            mRPCClient.mUploadAlbumID = 0;

            if (mClient != null) {
                mClient.getConnectionManager().shutdown();
            }
        }

        /**
         * Checks the file, sets its total size on the shared param, and sends chunks in order with
         * serials 1, 2, 3 and so on. Whatever the outcome, it calls onResponse once and then
         * clears the owner's upload fields.
         */
        @Override
        public void run() {
            int count = 0;
            int blockSize = 0;
            long startPos = 0;
            int serial = 1;
            byte buffer[] = new byte[4096];
            int netState = ErrorCode.UNKNOWN_ERROR;
            RandomAccessFile ra = null;
            UpdateFileRes updateRes = null;

            // A missing or empty file is reported as INVALID_PARAMETER without any network call,
            // and the upload slot is freed at once.
            File f = new File(mFilename);
            if (!f.exists()) {
                mRPCClient.onResponse(ErrorCode.INVALID_PARAMETER, mRequest, null);
                mRPCClient.mRecThread = null;
                mRPCClient.mUploadAlbumID = 0;
                return;
            }
            long size = f.length();
            if (size <= 0) {
                mRPCClient.onResponse(ErrorCode.INVALID_PARAMETER, mRequest, null);
                mRPCClient.mRecThread = null;
                mRPCClient.mUploadAlbumID = 0;
                return;
            }

            // The total is set once and then sent with every chunk, so the server can tell when
            // the last serial has arrived.
            UpdateFileParam arg = (UpdateFileParam)mRequest.requestBody;
            arg.setTotalbytes(size);

            try {
                ra = new RandomAccessFile(f, "r");
                byte[] md5Buf;

                // Example: a 10000-byte file is read as 4096, 4096 and 1808 bytes at offsets 0,
                // 4096 and 8192, with serials 1, 2 and 3. After the third chunk startPos reaches
                // 10000 and the loop ends, leaving the last reply in updateRes.
                while (startPos < size) {
                    count = (int) startPos;
                    ra.seek(count);
                    blockSize = ra.read(buffer);

                    // A short final read is copied into an array of exactly that length, so the
                    // MD5 covers only the bytes sent. A full block is hashed in place.
                    if (blockSize < buffer.length) {
                        md5Buf = new byte[blockSize];
                        System.arraycopy(buffer, 0, md5Buf, 0, blockSize);
                    } else {
                        md5Buf = buffer;
                    }

                    // The MD5 and serial are written into the param right before uploadData
                    // serialises it.
                    arg.setMd5(FileMD5.getMD5(md5Buf));
                    arg.setSerial(serial);

                    updateRes = uploadData(buffer, blockSize);
                    netState = updateRes.getCode();
                    // Any code other than 1 stops the upload at this chunk and sends no later
                    // chunks. A cancel seen after a chunk also stops it, with the state forced to
                    // CANCEL. In both cases the listener gets a null result.
                    if (netState != 1 || mIsCancel) {
                        updateRes = null;

                        if (mIsCancel) {
                            netState = ErrorCode.CANCEL;
                        }
                        break;
                    }

                    // The next read starts where this one ended. The position therefore follows
                    // the bytes actually read, not the buffer size.
                    startPos += blockSize;
                    ++serial;
                }
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
                netState = ErrorCode.UNKNOWN_ERROR;
            } catch (IOException ex) {
                ex.printStackTrace();
                netState = ErrorCode.UNKNOWN_ERROR;
            } finally {
                if (ra != null) {
                    try {
                        ra.close();
                    } catch (IOException ex) {
                    }
                }
            }

            // On success this carries the last chunk's reply and its code. After a failure or
            // cancel the result is null and the state is the failing code.
            mRPCClient.onResponse(netState, mRequest, updateRes);
            mRPCClient.mRecThread = null;
            mRPCClient.mUploadAlbumID = 0;
        }
    }

    /**
     * Avatar upload with the same chunked protocol as UpdateAlbumThread. It sends no per-chunk
     * MD5, and it logs each request body and reply.
     */
    private static final class UploadAvatarThread extends Thread {
        private RPCClient mRPCClient;
        private HttpClient mClient;
        private volatile boolean mIsCancel;
        private int mUserId;
        private String mFilename;
        private Request mRequest;
        private HttpParams mParams;

        public UploadAvatarThread(RPCClient rpcClient, Request req, int userId, String filename) {
            mRPCClient = rpcClient;
            mUserId = userId;
            mFilename = filename;
            mRequest = req;

            mIsCancel = false;
            mParams = mRPCClient.getHttpParams();
            mClient = mRPCClient.getHttpClient(mParams);
        }

        /**
         * Same contract as UpdateAlbumThread.uploadData: it always returns a result whose code is
         * the server's code or the mapped transport error.
         */
        private UploadAvatarRes uploadData(byte[] buf, int size) {
            int netState = ErrorCode.UNKNOWN_ERROR;
            UploadAvatarRes avatarRes = null;
            String holdedData = Base64.encodeToString(buf, 0, size, Base64.DEFAULT);
            try {
                String url = "";
                url = mRPCClient.getConnectUrl();
                HttpUriRequest httpRequest = null;

                if (mRequest.isGet) {
                    httpRequest = new HttpGet(url);
                } else {
                    httpRequest = new HttpPost(url);

                    String requestBody = mRPCClient.getRequestBody(mRequest, holdedData);
                    // The logged body includes the Base64 chunk, so each log entry is at least as
                    // large as the encoded chunk.
                    Log.d(mRequest.api, requestBody);

                    StringEntity urlEntity = new StringEntity(requestBody, HTTP.UTF_8);
                    urlEntity.setContentType("text/xml");
                    ((HttpPost) httpRequest).setEntity(urlEntity);
                }

                Log.d(mRequest.api, "executing request " + httpRequest.getURI());

                httpRequest.setHeader("Content-type", "text/xml; charset=utf-8");
                httpRequest.setHeader("SOAPAction", mRPCClient.getSOAPAction(mRequest));

                String respCountent;

                BasicResponseHandler handler = new BasicResponseHandler();
                respCountent = mClient.execute(httpRequest, handler);

                Log.d(mRequest.api, respCountent);

                if (respCountent != null) {
                    String json = mRPCClient.getResponse(mRequest, respCountent);
                    if (json != null) {
                        avatarRes = mRPCClient.mGson.fromJson(json, mRequest.resClass);
                        if (avatarRes != null) {
                            avatarRes.URLDecode();
                            netState = avatarRes.getCode();
                        }
                    }
                }
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
                netState = ErrorCode.NETWORK_TIMEOUT;
            } catch (HttpResponseException e) {
                e.printStackTrace();
                netState = ErrorCode.SERVER_EXCEPTION;
            } catch (IOException e) {
                e.printStackTrace();
                netState = ErrorCode.NETWORK_ERROR;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                netState = ErrorCode.SYSTEM_ERROR;
            } finally {
                if (avatarRes == null) {
                    avatarRes = new UploadAvatarRes();
                }
                avatarRes.setCode(netState);
            }

            return avatarRes;
        }

        /**
         * Frees the avatar slot on the owner at once and aborts the chunk in flight by shutting
         * down this thread's own client; run() then reports ErrorCode.CANCEL.
         */
        public void cancel() {
            mIsCancel = true;

            mRPCClient.mUAThread = null;
            mRPCClient.mUploadAvatarID = 0;

            if (mClient != null) {
                mClient.getConnectionManager().shutdown();
            }
        }

        /**
         * Sends the file as numbered 4096-byte chunks until the end of the file, a reply code
         * other than 1, or a cancel. It reports once and frees the avatar slot.
         */
        @Override
        public void run() {
            int blockSize = 0;
            long startPos = 0;
            int serial = 1;
            byte buffer[] = new byte[4096];
            int netState = ErrorCode.UNKNOWN_ERROR;
            RandomAccessFile ra = null;
            UploadAvatarRes avatarRes = null;

            File f = new File(mFilename);
            if (!f.exists()) {
                mRPCClient.onResponse(ErrorCode.INVALID_PARAMETER, mRequest, null);
                mRPCClient.mUAThread = null;
                mRPCClient.mUploadAvatarID = 0;
                return;
            }
            long size = f.length();
            if (size <= 0) {
                mRPCClient.onResponse(ErrorCode.INVALID_PARAMETER, mRequest, null);
                mRPCClient.mUAThread = null;
                mRPCClient.mUploadAvatarID = 0;
                return;
            }

            // The same UploadAvatarParam is serialised for every chunk, with its serial changed in
            // between.
            UploadAvatarParam arg = (UploadAvatarParam)mRequest.requestBody;
            arg.setTotalbytes(size);

            try {
                ra = new RandomAccessFile(f, "r");

                // Seeks with the long position directly, so each chunk starts at the total of the
                // bytes already sent.
                while (startPos < size) {
                    ra.seek(startPos);
                    blockSize = ra.read(buffer);
                    // Only the serial changes between chunks; no MD5 is set for avatar chunks.
                    arg.setSerial(serial);

                    avatarRes = uploadData(buffer, blockSize);
                    netState = avatarRes.getCode();
                    // Stops on the first reply code other than 1 or on a cancel, as in the album
                    // upload. The result given to the listener is then null.
                    if (netState != 1 || mIsCancel) {
                        avatarRes = null;

                        if (mIsCancel) {
                            netState = ErrorCode.CANCEL;
                        }
                        break;
                    }

                    startPos += blockSize;
                    ++serial;
                }
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
                netState = ErrorCode.UNKNOWN_ERROR;
            } catch (IOException ex) {
                ex.printStackTrace();
                netState = ErrorCode.UNKNOWN_ERROR;
            } finally {
                if (ra != null) {
                    try {
                        ra.close();
                    } catch (IOException ex) {
                    }
                }
            }

            // Clearing the fields after the callback, and not before, means a listener that starts
            // a new avatar upload from inside onResponse still gets -1.
            mRPCClient.onResponse(netState, mRequest, avatarRes);
            mRPCClient.mUAThread = null;
            mRPCClient.mUploadAvatarID = 0;
        }
    }
}
