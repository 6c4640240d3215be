/*
 * Runs one album share upload on its own thread against the album's host server. run() hashes the
 * local file and asks the share endpoint whether an upload is needed. When the server answers Code
 * 1, it sends the thumbnail and the main image in 10240-byte chunks, checks each against the
 * server's MD5, and requests order completion; Code 2 means the server already holds the album,
 * and its OrderId becomes the share id. Every request goes through one lazily built HttpClient
 * that the failing retry loops shut down and rebuild, while small SAX or DOM parsers copy the XML
 * answers into ShareInfo and the size and MD5 fields. Progress, failure codes and completion go
 * out through OnStatusListener, and cancel() sets a volatile flag that the steps poll between
 * requests.
 */
package com.arcsoft.snsalbum.localengine;

import android.content.Context;
import android.os.SystemClock;

import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.data.LocalAlbumInfo;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.engine.utils.LogUtils;
import com.arcsoft.snsalbum.engine.FileMD5;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A Thread subclass: start() runs the whole share in run(), and the fields carry results from one
 * step to the next, so each step depends on what the earlier ones stored.
 */
public class UploadThread extends Thread {
    private static final String LOG_TAG = UploadThread.class.getSimpleName();

    /**
     * A connect timeout is caught as ConnectTimeoutException and reported as code 4; a read
     * timeout surfaces as an IOException and becomes code 3.
     */
    private static final int TIMEOUT_CONNECTION = 10000; // 10s
    private static final int TIMEOUT_SOCKET = 20000; // 20s

    /**
     * Chunk size in bytes for each POST to the uploader; the last chunk of a file is shorter, e.g.
     * a 25000-byte file goes as 10240, 10240 and 4520.
     */
    private static final int UPLOADSIZE = 10240;
    /**
     * Attempts allowed per request loop; in uploadShareFile it counts consecutive failed chunks
     * and resets after every chunk that succeeds.
     */
    private static final int RETRYTIME_LIMIT = 3;
    /**
     * Share id meaning none; run() reports failure code 1 when mShareId still holds it at the end.
     */
    private static final int SHAREID_ERROR = 0;

    /**
     * Paths appended to LocalAlbumInfo.getHost(); each caller adds the query string after a '?'.
     */
    private static final String SHARE_URL = "/ArcOnlinePrint/WapShare.aspx";
    private static final String SHARE_SIZE_URL = "/arconlineprint/WapFilesize.aspx";
    private static final String SHARE_UPLOAD_URL = "/arconlineprint/WapFileUploader.aspx";
    private static final String SHARE_COMPLETE_URL = "/arconlineprint/WapCompleteOrder.aspx";

    /**
     * Created on demand by initHttpClient and set to null after every shutdown, so each method
     * that sends a request calls initHttpClient first.
     */
    private HttpClient mHttpClient;
    /**
     * One GET and one POST object are reused for every request; each call sets the URI (and for
     * the POST the entity) again before executing.
     */
    private HttpGet mHttpGet;
    private HttpPost mHttpPost;

    /**
     * Built once and kept across client rebuilds, so every new client gets the same timeouts and
     * buffer size.
     */
    private HttpParams mHttpParameters;

    private Context mContext;
    /**
     * guid and token come from the album in the constructor, verifyCode from run(), length from
     * uploadShareFile and the rest from the share-endpoint reply.
     */
    private ShareInfo mShareInfo = new ShareInfo();

    /**
     * Written by cancel() on another thread and polled between network steps; volatile so the
     * upload thread sees the change without locking.
     */
    volatile boolean mCancel = false;
    /**
     * Server-reported MD5 and byte count of the file currently being uploaded, written by
     * parseUploadInfoResponse and cleared at the start of uploadShareFile.
     */
    private String mMD5 = "";
    private long mUploadedSize = 0;
    /**
     * When true, progress starts lower (1 and 2 instead of 21 and 22), and a file the server
     * already holds in full is sent again from offset 0.
     */
    private boolean mRestart = false;
    /**
     * Value handed to onCompleted; set from the completion reply or, on a Code 2 share reply, from
     * OrderId.
     */
    private int mShareId = SHAREID_ERROR;

    private LocalAlbumInfo mLocalAlbumInfo;
    /**
     * Swapped under this object's lock by setOnProgressListener; onProgress reads it under the
     * same lock.
     */
    private OnStatusListener mListener;

    /**
     * Copies the album's project uid and token into ShareInfo and prepares the reusable request
     * objects; no network work happens until start() runs run() on the new thread.
     */
    public UploadThread(LocalAlbumInfo albumInfo, boolean restart, Context context,
            OnStatusListener listener) {
        super("Upload Thread");
        mContext = context;
        mCancel = false;
        mRestart = restart;
        mLocalAlbumInfo = albumInfo;

        mShareInfo.guid = albumInfo.getPrjuid();
        mShareInfo.token = albumInfo.getToken();

        mListener = listener;

        mHttpGet = new HttpGet();
        mHttpPost = new HttpPost();
    }

    /**
     * Sets the flag polled by the request loops and by run(); the checks in run() and
     * uploadShareFile turn it into failure code -1.
     */
    public void cancel() {
        mCancel = true;

        if (mHttpClient != null) {
        }
    }

    /**
     * Synchronized with onProgress, so a listener swap from another thread never lands in the
     * middle of a progress callback.
     */
    public synchronized void setOnProgressListener(OnStatusListener listener) {
        mListener = listener;
    }

    /**
     * Builds the client only when none exists: a thread-safe connection manager with a plain http
     * scheme on port 80, plus a default Connection: Close header so each request uses a fresh
     * connection instead of a pooled one. After a retry loop shuts the manager down and clears the
     * field, the next call here builds a new one.
     */
    private void initHttpClient() {
        if (mHttpClient == null) {
            if (mHttpParameters == null) {
                mHttpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(mHttpParameters, TIMEOUT_CONNECTION);
                HttpConnectionParams.setSoTimeout(mHttpParameters, TIMEOUT_SOCKET);
                HttpConnectionParams.setSocketBufferSize(mHttpParameters, 8192);
            }

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

            ClientConnectionManager cm = new ThreadSafeClientConnManager(mHttpParameters,
                    schemeRegistry);
            mHttpClient = new DefaultHttpClient(cm, mHttpParameters);

            List<Header> headers = new ArrayList<Header>();
            Header header0 = new BasicHeader("Connection", "Close");
            headers.add(header0);

            mHttpClient.getParams().setParameter(ClientPNames.DEFAULT_HEADERS, headers);
        }
    }

    /**
     * URL-encodes a query value as UTF-8, turning spaces into '+' and reserved characters into
     * %XX; if the charset lookup fails it logs and returns the input unchanged. A null argument
     * throws in the String copy, and getShareInfo's catch turns that into code 1.
     */
    private String encode(String str) {
        String encodeStr = new String(str);
        try {
            encodeStr = URLEncoder.encode(encodeStr, "utf-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(LOG_TAG, e.getMessage());
        }

        return encodeStr;
    }

    /**
     * Mutable holder shared by the share steps: code, orderId, serverDate and verifyCode feed the
     * later upload and completion queries, and length records the size of the file being uploaded.
     */
    private class ShareInfo {
        String verifyCode;

        long length;
        int code;

        String url;

        String orderId;
        String seqNo;

        String shareId;
        String token;

        String guid;

        String buyUrl;
        String thumbnailUrl;
        String serverDate;
    }

    /**
     * Streams the share reply into the given ShareInfo. startElement raises a flag for a known
     * tag, with names compared ignoring case, and the next characters callback stores its text in
     * the matching field and lowers the flag. Unknown tags are ignored, and fields absent from the
     * reply keep their earlier values.
     */
    private class SAXShareHandler extends DefaultHandler {
        private static final String TAG_CODE = "Code";
        private static final String TAG_SHARE_ID = "ShareID";
        private static final String TAG_ORDER_ID = "OrderId";
        private static final String TAG_SEQ_NO = "SeqNo";
        private static final String TAG_TOKEN = "Token";
        private static final String TAG_URL = "URL";
        private static final String TAG_BUY_URL = "BuyURL";
        private static final String TAG_THUMBNAIL_URL = "ThumbURL";
        private static final String TAG_SERVER_DATE = "ServerDate";

        private boolean mInCode = false;
        private boolean mInOrderId = false;
        private boolean mInShareId = false;
        private boolean mInSeqNo = false;
        private boolean mInToken = false;
        private boolean mInUrl = false;
        private boolean mInBuyUrl = false;
        private boolean mInThumbnailUrl = false;
        private boolean mInServerDate = false;

        private ShareInfo mInfo;

        public SAXShareHandler(ShareInfo info) {
            mInfo = info;
        }

        public String getRc() {
            return null;
        }

        @Override
        public void startDocument() throws SAXException {
        }

        @Override
        public void endDocument() throws SAXException {
        }

        /**
         * Uses localName, which is filled because the parser factory is namespace-aware.
         */
        @Override
        public void startElement(String namespaceURI, String localName, String qName,
                Attributes atts) throws SAXException {
            super.startElement(namespaceURI, localName, qName, atts);

            if (localName.equalsIgnoreCase(TAG_CODE)) {
                mInCode = true;
            } else if (localName.equalsIgnoreCase(TAG_SHARE_ID)) {
                mInShareId = true;
            } else if (localName.equalsIgnoreCase(TAG_ORDER_ID)) {
                mInOrderId = true;
            } else if (localName.equalsIgnoreCase(TAG_SEQ_NO)) {
                mInSeqNo = true;
            } else if (localName.equalsIgnoreCase(TAG_TOKEN)) {
                mInToken = true;
            } else if (localName.equalsIgnoreCase(TAG_URL)) {
                mInUrl = true;
            } else if (localName.equalsIgnoreCase(TAG_BUY_URL)) {
                mInBuyUrl = true;
            } else if (localName.equalsIgnoreCase(TAG_THUMBNAIL_URL)) {
                mInThumbnailUrl = true;
            } else if (localName.equalsIgnoreCase(TAG_SERVER_DATE)) {
                mInServerDate = true;
            }
        }

        @Override
        public void endElement(String namespaceURI, String localName, String qName)
                throws SAXException {
        }

        /**
         * Only the first text chunk after a matched start tag is taken, since the flag is cleared
         * at once. Code must be an integer; otherwise parseInt throws a NumberFormatException that
         * ends the parse.
         */
        @Override
        public void characters(char ch[], int start, int length) {
            try {
                super.characters(ch, start, length);
            } catch (SAXException e) {
                LogUtils.e(LOG_TAG, e.getMessage());
            }

            if (mInCode) {
                mInCode = false;
                mInfo.code = Integer.parseInt(new String(ch, start, length));
            } else if (mInShareId) {
                mInShareId = false;
                mInfo.shareId = new String(ch, start, length);
            } else if (mInOrderId) {
                mInOrderId = false;
                mInfo.orderId = new String(ch, start, length);
            } else if (mInSeqNo) {
                mInSeqNo = false;
                mInfo.seqNo = new String(ch, start, length);
            } else if (mInToken) {
                mInToken = false;
                mInfo.token = new String(ch, start, length);
            } else if (mInUrl) {
                mInUrl = false;
                mInfo.url = new String(ch, start, length);
            } else if (mInBuyUrl) {
                mInBuyUrl = false;
                mInfo.buyUrl = new String(ch, start, length);
            } else if (mInThumbnailUrl) {
                mInThumbnailUrl = false;
                mInfo.thumbnailUrl = new String(ch, start, length);
            } else if (mInServerDate) {
                mInServerDate = false;
                mInfo.serverDate = new String(ch, start, length);
            }
        }
    }

    /**
     * Resets code to 0 before parsing, so a reply without a Code element, or one that fails to
     * parse, reads as failure in getShareInfo. Parse errors are logged and swallowed, leaving
     * whatever fields were already filled.
     */
    private void parseShareInfoResponse(String response) {
        mShareInfo.code = 0;

        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        SAXShareHandler saxHandler = new SAXShareHandler(mShareInfo);

        try {
            SAXParser parse = spf.newSAXParser();
            XMLReader xr = parse.getXMLReader();
            xr.setContentHandler(saxHandler);

            StringReader sr = new StringReader(response);
            InputSource is = new InputSource(sr);

            xr.parse(is);
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Sends the share request up to three times. Returns 0 when the reply's Code is 1 (upload
     * needed) or 2 (already shared), 3 for I/O or HTTP-response errors, 4 for a connect timeout
     * and 1 for other errors; a non-OK status changes nothing, so the previous result stands. Each
     * failed try shuts the client down so the next try starts on a new connection, and a cancel
     * stops the loop with the last result.
     */
    private int getShareInfo() {
        int ret = 1;

        long t = SystemClock.uptimeMillis();

        int retryTime = 0;
        while ((retryTime < RETRYTIME_LIMIT) && !mCancel) {
            try {
                initHttpClient();

                String versionName = CommonUtils.getVersionName(mContext);

                String url = mLocalAlbumInfo.getHost() + SHARE_URL;

                // Query values other than name, author, date and contact info are appended without
                // encoding, so they must already be URL-safe.
                String param = "PrjGuid=" + mShareInfo.guid + "&VerifyCode=" + mShareInfo.verifyCode
                        + "&ver=" + versionName + "&gmid=" + Config.Instance().getGMID() + "&tk="
                        + mShareInfo.token + "&lg=en&to=21";

                param += "&UserID=" + mLocalAlbumInfo.getUserId();
                param += "&PrjName=" + encode(mLocalAlbumInfo.getName());
                param += "&Author=" + encode(mLocalAlbumInfo.getAuthor());
                param += "&Date=" + encode(mLocalAlbumInfo.getCreateDate());
                param += "&ImageCount=" + 1;
                param += "&PageCount=" + mLocalAlbumInfo.getInnerPageCount();
                param += "&ProductID=" + mLocalAlbumInfo.getProductId();
                param += "&DestUserIDs=";

                param += "&retailer=dh123&CType=an";

                param += "&TGUID=" + mLocalAlbumInfo.getTguid();
                param += "&CanBuy=0";

                param += "&LM=" + encode(mLocalAlbumInfo.getContactInfo());

                param += "&MID=" + mLocalAlbumInfo.getMID();

                // URI.create throws IllegalArgumentException on characters a URI cannot hold; that
                // lands in the generic catch as code 1 and is retried.
                URI uri = URI.create(url + "?" + param);
                // the query carries the session token, so only the address is logged
                LogUtils.d(LOG_TAG, "request = " + url);

                mHttpGet.setURI(uri);
                HttpResponse rp = mHttpClient.execute(mHttpGet);

                int result = rp.getStatusLine().getStatusCode();
                HttpEntity entity = rp.getEntity();
                // A non-OK status or an empty body leaves ret unchanged and falls through to
                // another try.
                if (entity != null && (HttpStatus.SC_OK == result)) {
                    String response = EntityUtils.toString(entity);
                    LogUtils.d(LOG_TAG, "response = " + response);

                    parseShareInfoResponse(response);

                    // Code 1 and Code 2 are the two outcomes run() branches on; any other value
                    // counts as failure and is retried.
                    if ((mShareInfo.code == 1) || (mShareInfo.code == 2)) {
                        ret = 0;
                    } else {
                        ret = 1;
                    }
                }
            } catch (ConnectTimeoutException e) {
                LogUtils.e(LOG_TAG, e.getMessage());
                ret = 4;
            } catch (HttpResponseException e) {
                LogUtils.e(LOG_TAG, e.getMessage());
                ret = 3;
            } catch (IOException e) {
                LogUtils.e(LOG_TAG, e.getMessage());
                ret = 3;
            } catch (Exception e) {
                LogUtils.e(LOG_TAG, e.getMessage());
                ret = 1;
            }

            if (ret == 0 || mCancel) {
                break;
            }

            retryTime++;

            if (mHttpClient != null) {
                mHttpClient.getConnectionManager().shutdown();
                mHttpClient = null;
            }
            LogUtils.d(LOG_TAG, "getShareInfo: Connections=" + retryTime);
        }

        LogUtils.d(LOG_TAG, "getShareInfo:" + (SystemClock.uptimeMillis() - t) + "ms");

        return ret;
    }

    /**
     * Reads the uploader's status reply: Size is the number of bytes the server holds for the file
     * and md5 its hash of them; Code is kept and exposed through getCode.
     */
    private class SAXUploadInfoHandler extends DefaultHandler {
        private static final String TAG_CODE = "Code";
        private static final String TAG_SIZE = "Size";
        private static final String TAG_MD5 = "md5";

        private boolean mInCode = false;
        private boolean mInSize = false;
        private boolean mInMD5 = false;

        private int mCode = 0;
        private long mUploadedSize;
        private String mMD5;

        public SAXUploadInfoHandler() {
        }

        public int getCode() {
            return mCode;
        }

        public long getUploadedSize() {
            return mUploadedSize;
        }

        public String getMD5() {
            return mMD5;
        }

        @Override
        public void startDocument() throws SAXException {
        }

        @Override
        public void endDocument() throws SAXException {
        }

        @Override
        public void startElement(String namespaceURI, String localName, String qName,
                Attributes atts) throws SAXException {
            super.startElement(namespaceURI, localName, qName, atts);

            if (localName.equalsIgnoreCase(TAG_CODE)) {
                mInCode = true;
            } else if (localName.equalsIgnoreCase(TAG_SIZE)) {
                mInSize = true;
            } else if (localName.equalsIgnoreCase(TAG_MD5)) {
                mInMD5 = true;
            }
        }

        @Override
        public void endElement(String namespaceURI, String localName, String qName)
                throws SAXException {
        }

        @Override
        public void characters(char ch[], int start, int length) {
            try {
                super.characters(ch, start, length);
            } catch (SAXException e) {
                LogUtils.e(LOG_TAG, e.getMessage());
            }

            if (mInCode) {
                mInCode = false;
                mCode = Integer.parseInt(new String(ch, start, length));
            } else if (mInSize) {
                mInSize = false;
                // Size must be a long integer; other text throws NumberFormatException and the
                // parse fails.
                mUploadedSize = Long.parseLong(new String(ch, start, length));
            } else if (mInMD5) {
                mInMD5 = false;
                mMD5 = new String(ch, start, length);
            }
        }
    }

    /**
     * Returns 0 whenever the XML parses, whatever Code says, and copies md5 and Size into mMD5 and
     * mUploadedSize. A missing Size leaves 0, and a missing md5 leaves null, which never equals
     * the local hash in the later comparison.
     */
    private int parseUploadInfoResponse(String response) {
        int ret = 1;

        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        SAXUploadInfoHandler saxHandler = new SAXUploadInfoHandler();

        try {
            SAXParser parse = spf.newSAXParser();
            XMLReader xr = parse.getXMLReader();
            xr.setContentHandler(saxHandler);

            StringReader sr = new StringReader(response);
            InputSource is = new InputSource(sr);

            xr.parse(is);

            mMD5 = saxHandler.getMD5();
            mUploadedSize = saxHandler.getUploadedSize();

            ret = 0;
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, e.getMessage());
            ret = 1;
        }

        return ret;
    }

    /**
     * Queries how much of a file the server holds, using the same three-try,
     * shutdown-between-tries pattern as getShareInfo. On 0, the caller reads the outcome from
     * mUploadedSize and mMD5.
     */
    private int getUploadInfo(String param) {
        int ret = 1;

        long t = SystemClock.uptimeMillis();

        int retryTime = 0;
        while ((retryTime < RETRYTIME_LIMIT) && !mCancel) {
            try {
                initHttpClient();

                String url = mLocalAlbumInfo.getHost() + SHARE_SIZE_URL;

                URI uri = URI.create(url + "?" + param);

                mHttpGet.setURI(uri);
                HttpResponse rp = mHttpClient.execute(mHttpGet);

                int result = rp.getStatusLine().getStatusCode();
                HttpEntity entity = rp.getEntity();
                if (entity != null && (HttpStatus.SC_OK == result)) {
                    String response = EntityUtils.toString(entity);

                    ret = parseUploadInfoResponse(response);
                }
            } catch (ConnectTimeoutException e) {
                LogUtils.e(LOG_TAG, e.getMessage());
                ret = 4;
            } catch (HttpResponseException e) {
                LogUtils.e(LOG_TAG, e.getMessage());
                ret = 3;
            } catch (IOException e) {
                LogUtils.e(LOG_TAG, e.getMessage());
                ret = 3;
            } catch (Exception e) {
                LogUtils.e(LOG_TAG, e.getMessage());
                ret = 1;
            }

            if (ret == 0 || mCancel) {
                break;
            }

            retryTime++;

            if (mHttpClient != null) {
                mHttpClient.getConnectionManager().shutdown();
                mHttpClient = null;
            }
            LogUtils.d(LOG_TAG, "getUploadInfo: Connections=" + retryTime);
        }

        LogUtils.d(LOG_TAG, "getUploadInfo:" + (SystemClock.uptimeMillis() - t) + "ms");

        return ret;
    }

    /**
     * Captures only the Code element of a chunk-upload reply.
     */
    private class SAXUploadDataHandler extends DefaultHandler {
        private static final String TAG_CODE = "Code";

        private boolean mInCode = false;

        private int mCode = 0;

        public SAXUploadDataHandler() {
        }

        public int getCode() {
            return mCode;
        }

        @Override
        public void startDocument() throws SAXException {
        }

        @Override
        public void endDocument() throws SAXException {
        }

        @Override
        public void startElement(String namespaceURI, String localName, String qName,
                Attributes atts) throws SAXException {
            super.startElement(namespaceURI, localName, qName, atts);
            if (localName.equalsIgnoreCase(TAG_CODE)) {
                mInCode = true;
            }
        }

        @Override
        public void endElement(String namespaceURI, String localName, String qName)
                throws SAXException {
        }

        @Override
        public void characters(char ch[], int start, int length) {
            try {
                super.characters(ch, start, length);
            } catch (SAXException e) {
                LogUtils.e(LOG_TAG, e.getMessage());
            }

            if (mInCode) {
                mInCode = false;
                mCode = Integer.parseInt(new String(ch, start, length));
            }
        }
    }

    /**
     * Returns 0 only when the reply's Code is 1; any other code, a missing Code (left at 0) or a
     * parse error gives 1.
     */
    private int parseUploadDataResponse(String response) {
        int ret = 1;

        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        SAXUploadDataHandler saxHandler = new SAXUploadDataHandler();

        try {
            SAXParser parse = spf.newSAXParser();
            XMLReader xr = parse.getXMLReader();
            xr.setContentHandler(saxHandler);

            StringReader sr = new StringReader(response);
            InputSource is = new InputSource(sr);

            xr.parse(is);

            int code = saxHandler.getCode();
            if (code == 1) {
                ret = 0;
            }
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, e.getMessage());
            ret = 1;
        }

        return ret;
    }

    /**
     * Posts the first dataSize bytes of data as one chunk, with the chunk metadata in the query,
     * in a single attempt; retrying is left to uploadShareFile. A dataSize of 0 or less sends
     * nothing and returns 1.
     */
    private int uploadData(String param, byte[] data, int dataSize) {
        int ret = 1;

        if (dataSize > 0) {
            try {
                initHttpClient();

                String url = mLocalAlbumInfo.getHost() + SHARE_UPLOAD_URL;

                URI uri = URI.create(url + "?" + param);

                mHttpPost.setURI(uri);

                // The caller reuses one buffer for every chunk, so a short final chunk is copied
                // into an exact-size array; otherwise leftover bytes from the previous chunk would
                // be posted too.
                byte[] buf = data;
                if (dataSize < data.length) {
                    buf = new byte[dataSize];
                    System.arraycopy(data, 0, buf, 0, dataSize);
                }

                ByteArrayEntity postEntity = new ByteArrayEntity(buf);
                mHttpPost.setEntity(postEntity);

                HttpResponse rp = mHttpClient.execute(mHttpPost);

                int result = rp.getStatusLine().getStatusCode();
                HttpEntity entity = rp.getEntity();
                // On a non-OK status the body is consumed so the connection is released, and ret
                // stays 1.
                if (entity != null && (HttpStatus.SC_OK == result)) {
                    String response = EntityUtils.toString(entity);
                    ret = parseUploadDataResponse(response);
                } else if (entity != null) {
                    entity.consumeContent();
                }
            } catch (ConnectTimeoutException e) {
                LogUtils.e(LOG_TAG, e.getMessage());
                ret = 4;
            } catch (HttpResponseException e) {
                LogUtils.e(LOG_TAG, e.getMessage());
                ret = 3;
            } catch (IOException e) {
                LogUtils.e(LOG_TAG, e.getMessage());
                ret = 3;
            } catch (Exception e) {
                LogUtils.e(LOG_TAG, e.getMessage());
                ret = 1;
            }
        }

        return ret;
    }

    /**
     * Uploads one file in chunks, resuming from the size the server reports, and finishes by
     * comparing the server's MD5 with the local file's. per is the progress already shown and
     * segPer the share this file adds, so progress moves from per to per+segPer. Returns 0 on
     * success, 2 for a missing or empty file, 5 on an MD5 mismatch, -1 on cancel, or the code of
     * the last failed request.
     */
    private int uploadShareFile(String path, String orderName, int per, int segPer) {
        RandomAccessFile raf = null;
        File file = new File(path);
        if (!file.exists()) {
            LogUtils.e(LOG_TAG, "file no exist:" + path);
            return 2;
        }

        long fileLen = file.length();
        if (fileLen <= 0) {
            LogUtils.e(LOG_TAG, "file(" + path + ") length = " + fileLen);
            return 2;
        }

        mShareInfo.length = fileLen;

        // Cleared so values from the previous file cannot be mistaken for this file's server
        // state.
        mUploadedSize = 0;
        mMD5 = "";

        // Identifies the file on the server for size queries; the same OrderId, dt and FileName
        // also go into every chunk query.
        String baseParam = "OrderId=" + mShareInfo.orderId;
        baseParam += "&share=" + 1;
        baseParam += "&dt=" + mShareInfo.serverDate;
        baseParam += "&FileName=" + orderName;

        // Learns how many bytes the server already has, so an interrupted upload resumes instead
        // of starting over.
        int ret = getUploadInfo(baseParam);
        if (ret != 0) {
            return ret;
        }

        // Worked case: with fileLen 25000 and server Size 10240, the loop seeks to 10240 and sends
        // 10240 and then 4520 bytes. If Size is 25000 or more and mRestart is set, the offset and
        // MD5 are cleared and all three chunks go again; without mRestart the loop goes straight
        // to the MD5 check.
        long uplaodedLength = mUploadedSize;
        if (mRestart && (mUploadedSize >= fileLen)) {
            uplaodedLength = 0;
            mUploadedSize = uplaodedLength;
            mMD5 = "";
        }

        try {
            raf = new RandomAccessFile(file, "r");
            byte[] buffer = new byte[UPLOADSIZE];

            int size;
            int retryTime = 0;
            while (true) {
                if (uplaodedLength >= fileLen) {
                    // whole file sent: compare the server's MD5 with the local one
                    ret = getUploadInfo(baseParam);
                    if (ret == 0) {
                        String md5 = FileMD5.getFileMD5(file);
                        // A mismatch returns 5 without sending the file again.
                        if (md5.equalsIgnoreCase(mMD5)) {
                            ret = 0;
                        } else {
                            ret = 5;
                        }
                    }
                    break;
                }

                // Seeking on every pass matters because a failed chunk may move the offset back to
                // whatever size the server reports.
                raf.seek(uplaodedLength);
                size = raf.read(buffer);

                String md5;
                // The per-chunk hash covers only the bytes read, so a short last chunk is hashed
                // from a trimmed copy.
                if (size < buffer.length) {
                    byte[] buf = new byte[size];
                    System.arraycopy(buffer, 0, buf, 0, size);
                    md5 = FileMD5.getMD5(buf);
                } else {
                    md5 = FileMD5.getMD5(buffer);
                }

                String data = "OrderId=" + mShareInfo.orderId + "&VerifyCode=" + mShareInfo.verifyCode;
                data += "&FileName=" + orderName;
                data += "&Totalbytes=" + fileLen;
                data += "&PackageSize=" + size;
                data += "&share=" + 1;
                data += "&dt=" + mShareInfo.serverDate;
                data += "&md5=" + md5;
                // A file restarted from offset 0 is also sent as a first chunk, since the flag
                // depends only on the offset.
                if (uplaodedLength == 0) {
                    data += "&imageid=10";
                    data += "&IsFirst=1";
                } else {
                    data += "&imageid=1";
                    data += "&IsFirst=0";
                }

                ret = uploadData(data, buffer, size);
                // On a failed chunk, while fewer than three consecutive retries have been used and
                // no cancel is set, the offset is taken again from the server instead of being
                // assumed, since the chunk may have arrived even though its reply failed.
                if (ret != 0 && (retryTime < RETRYTIME_LIMIT) && !mCancel) {
                    if (mHttpClient != null) {
                    }

                    retryTime++;

                    // ask the server how much it already has and resume from there
                    ret = getUploadInfo(baseParam);
                    if (ret != 0) {
                        break;
                    }
                    uplaodedLength = mUploadedSize;
                } else {
                    // Reached on success, on a cancel, or once the retries are used up; a cancel
                    // takes priority and returns -1 even after a good chunk.
                    if (mCancel) {
                        ret = -1;
                        break;
                    }
                    if (ret != 0) {
                        break;
                    }

                    retryTime = 0;
                    uplaodedLength += size;

                    // Worked example: with segPer 72 and 15360 of 30720 bytes sent, 72 * 0.5 + 0.5
                    // = 36.5, which truncates to 36, so with per 25 the progress shown is 61. The
                    // clamp keeps the value within 0..segPer.
                    int value = (int) ((segPer * (double) uplaodedLength / fileLen) + 0.5);
                    if (value < 0) {
                        value = 0;
                    }
                    if (value > segPer) {
                        value = segPer;
                    }
                    onProgress(per + value);
                }
            }
        } catch (ConnectTimeoutException e) {
            LogUtils.e(LOG_TAG, e.getMessage());
            ret = 4;
        } catch (HttpResponseException e) {
            LogUtils.e(LOG_TAG, e.getMessage());
            ret = 3;
        } catch (IOException e) {
            LogUtils.e(LOG_TAG, e.getMessage());
            ret = 3;
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, e.getMessage());
            ret = 1;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    LogUtils.e(LOG_TAG, e.getMessage());
                }
            }
        }

        return ret;
    }

    private class SAXUploadFinishedHandler extends DefaultHandler {
        private static final String TAG_CODE = "Code";

        private boolean mInCode = false;

        private int mCode = 0;

        public SAXUploadFinishedHandler() {
        }

        public int getCode() {
            return mCode;
        }

        @Override
        public void startDocument() throws SAXException {
        }

        @Override
        public void endDocument() throws SAXException {
        }

        @Override
        public void startElement(String namespaceURI, String localName, String qName,
                Attributes atts) throws SAXException {
            super.startElement(namespaceURI, localName, qName, atts);

            if (localName.equalsIgnoreCase(TAG_CODE)) {
                mInCode = true;
            }
        }

        @Override
        public void endElement(String namespaceURI, String localName, String qName)
                throws SAXException {
        }

        @Override
        public void characters(char ch[], int start, int length) {
            try {
                super.characters(ch, start, length);
            } catch (SAXException e) {
                LogUtils.e(LOG_TAG, e.getMessage());
            }

            if (mInCode) {
                mInCode = false;
                mCode = Integer.parseInt(new String(ch, start, length));
            }
        }
    }

    /**
     * Parses the completion reply with DOM rather than SAX. For every CompleteOrderNotify element
     * it reads the id attribute of each direct OrderId child into mShareId, so when there are
     * several the last one wins. Returns 0 once one is found; no OrderId gives 1, and an OrderId
     * without an id yields an empty string whose parseInt throws, also giving 1.
     */
    private int parseShareFinishedResponse(String response) {
        int ret = 1;

        InputSource is = new InputSource();
        is.setCharacterStream(new StringReader(response));
        // 初始化解析器获取 doc

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();

            Document document = builder.parse(is);

            NodeList packages = document.getElementsByTagName("CompleteOrderNotify");

            for (int i = 0; i < packages.getLength(); i++) {
                Element childs0 = (Element) packages.item(i);
                NodeList childs1 = childs0.getChildNodes();
                for (int j = 0; j < childs1.getLength(); j++) {
                    Node child2 = childs1.item(j);
                    // Skips the text and whitespace nodes between the child elements.
                    if (child2.getNodeType() != Node.ELEMENT_NODE) {
                        continue;
                    }
                    String nodeName2 = child2.getNodeName();
                    if (nodeName2.equals("OrderId")) {
                        Element elem2 = (Element) child2;
                        mShareId = Integer.parseInt(elem2.getAttribute("id"));
                        ret = 0;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, e.getMessage());
            ret = 1;
        }

        return ret;
    }

    /**
     * Tells the server the order is complete, trying up to three times with a fresh client after
     * each failure, and returns 0 once the reply yields a share id.
     */
    private int uploadFinished() {
        int ret = 1;

        int retryTime = 0;
        while (retryTime < RETRYTIME_LIMIT) {
            try {
                initHttpClient();

                String url = mLocalAlbumInfo.getHost() + SHARE_COMPLETE_URL;
                String param = "OrderId=" + mShareInfo.orderId + "&VerifyCode="
                        + mShareInfo.verifyCode;
                URI uri = URI.create(url + "?" + param);
                LogUtils.d(LOG_TAG, "request = " + uri.toString());

                mHttpGet.setURI(uri);
                HttpResponse rp = mHttpClient.execute(mHttpGet);

                int result = rp.getStatusLine().getStatusCode();
                HttpEntity entity = rp.getEntity();
                if (entity != null && (HttpStatus.SC_OK == result)) {
                    String response = EntityUtils.toString(entity);
                    LogUtils.d(LOG_TAG, "response = " + response);

                    ret = parseShareFinishedResponse(response);
                }
            } catch (ConnectTimeoutException e) {
                LogUtils.e(LOG_TAG, e.getMessage());
                ret = 4;
            } catch (HttpResponseException e) {
                LogUtils.e(LOG_TAG, e.getMessage());
                ret = 3;
            } catch (IOException e) {
                LogUtils.e(LOG_TAG, e.getMessage());
                ret = 3;
            } catch (Exception e) {
                LogUtils.e(LOG_TAG, e.getMessage());
                ret = 1;
            }

            if (ret == 0) {
                break;
            }

            retryTime++;

            if (mHttpClient != null) {
                mHttpClient.getConnectionManager().shutdown();
                mHttpClient = null;
            }
            LogUtils.d(LOG_TAG, "uploadFinished: Connections=" + retryTime);
        }

        return ret;
    }

    /**
     * Removes the local album file; run() calls it when the file cannot be hashed.
     */
    private void deleteShareFile() {
        File f = new File(mLocalAlbumInfo.getLocalFilePath());
        if (f.exists()) {
            f.delete();
        }
    }

    private void deleteTempFile() {
        String tempPath = mLocalAlbumInfo.getTempPath();
        Common.deleteFolder(new File(tempPath));
    }

    /**
     * Synchronized with setOnProgressListener so the listener cannot change during the callback.
     */
    private synchronized void onProgress(int per) {
        if (mListener != null) {
            mListener.onProgress(mLocalAlbumInfo.getId(), per);
        }
    }

    /**
     * Shuts the client down before reporting, so no connection manager stays open after a failed
     * run.
     */
    private void onFailed(int error) {
        if (mHttpClient != null) {
            mHttpClient.getConnectionManager().shutdown();
            mHttpClient = null;
        }

        if (mListener != null) {
            mListener.onFailed(mLocalAlbumInfo.getId(), error);
        }
    }

    private void onCompleted() {
        if (mListener != null) {
            mListener.onCompleted(mShareId, mLocalAlbumInfo);
        }
    }

    /**
     * Drives the whole share: hash the file, send the share request, then either upload both files
     * and request completion (Code 1) or reuse an existing order (Code 2). Each step reports its
     * error code through onFailed and returns, and mCancel is checked after the steps so that a
     * cancel is reported as -1.
     */
    @Override
    public void run() {
        // Thrown on the upload thread itself, so it ends that thread instead of reaching the
        // caller of start().
        if (mLocalAlbumInfo == null) {
            throw new NullPointerException("AlbumInfo is NULL.");
        }

        SystemClock.uptimeMillis();

        try {
            // verifyCode is the local file's MD5 and is sent with the share, chunk and completion
            // queries.
            mShareInfo.verifyCode = FileMD5.getFileMD5(mLocalAlbumInfo.getLocalFilePath());
        } catch (IOException e) {
            LogUtils.e(LOG_TAG, e.getMessage());
            mShareInfo.verifyCode = null;
        }
        // A file that cannot be hashed is deleted and reported as code 2, the same code
        // uploadShareFile uses for a missing file.
        if (mShareInfo.verifyCode == null) {
            deleteShareFile();

            onFailed(2);
            return;
        }
        if (mCancel) {
            onFailed(-1);
            return;
        }
        // Progress layout without restart is 21, 22, thumbnail from 22 to 25, image from 25 to 97,
        // then 97, 98 and 99; with restart it is 1, 2, thumbnail from 2 to 25, then the same.
        onProgress(mRestart ? 1 : 21);

        int ret = getShareInfo();
        if (ret != 0) {
            onFailed(ret);
            return;
        }
        if (mCancel) {
            onFailed(-1);
            return;
        }
        onProgress(mRestart ? 2 : 22);

        // Code 1 means the files still have to be uploaded; Code 2 skips the upload and takes
        // OrderId as the share id. No other code reaches this point, since getShareInfo returns 0
        // only for these two.
        if (mShareInfo.code == 1) {
            // upload thumbnail file
            String thumbNailFileName = "thumbnail.jpg";
            ret = uploadShareFile(mLocalAlbumInfo.getLocalThumbPath(), thumbNailFileName,
                    mRestart ? 2 : 22, mRestart ? 23 : 3);
            if (ret != 0) {
                onFailed(ret);
                return;
            }
            if (mCancel) {
                onFailed(-1);
                return;
            }
            // A fixed 25 marks the thumbnail as done, whichever starting value was used.
            onProgress(25);

            // upload jpg file
            String jpgFileName = mShareInfo.orderId + ".jpg";
            // The main image is named after the order id and fills progress from 25 to 97.
            ret = uploadShareFile(mLocalAlbumInfo.getLocalFilePath(), jpgFileName, 25, 72);
            if (ret != 0) {
                onFailed(ret);
                return;
            }
            if (mCancel) {
                onFailed(-1);
                return;
            }
            onProgress(97);

            ret = uploadFinished();
            if (ret != 0) {
                onFailed(ret);
                return;
            }
            onProgress(98);
        } else if (mShareInfo.code == 2) {
            // OrderId must be numeric here; otherwise parseInt throws on the upload thread.
            mShareId = Integer.parseInt(mShareInfo.orderId);

            onProgress(98);
        }

        // Releases the connection manager before the final report.
        if (mHttpClient != null) {
            mHttpClient.getConnectionManager().shutdown();
            mHttpClient = null;
        }
        onProgress(99);

        if (mCancel) {
            onFailed(-1);
            return;
        }

        // A share id still at 0 means no id was obtained, so the run ends as failure 1.
        if (mShareId == SHAREID_ERROR) {
            onFailed(1);
        } else {
            onCompleted();
        }
    }

    /**
     * Callbacks run on the upload thread. id is the album's getId() and percent goes up to 99.
     * errorCode is -1 for cancel, 2 for file problems, 3 for I/O errors, 4 for a connect timeout,
     * 5 for an MD5 mismatch and 1 otherwise.
     */
    public interface OnStatusListener {
        public void onProgress(int id, int percent);

        public void onFailed(int id, int errorCode);

        public void onCompleted(int shareID, LocalAlbumInfo albumInfo);
    }
}
