/*
 * Downloads a URL into a file on an AsyncTask and reports start, end or cancel through
 * AsyncTaskCallback. connect sets the stream fields on the worker thread, and close reads them on
 * the UI thread. The copy loop advances _currentByte while getLoadedBytePercent may be polled for
 * progress. A cancel request stops the copy only after the chunk in hand is written.
 */
package com.valtelin.jp.gum.common.Utils;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Streams a URL into a file. The connection is opened and the body is copied in
 * doInBackground, and the streams are closed in onPostExecute or onCancelled.
 */
public class AsyncFileLoader extends AsyncTask<Void, Void, Boolean> {

    private InputStream _inputStream;
    private BufferedInputStream _bufferedInputStream;
    private FileOutputStream _fileOutputStream;

    private URL _url;
    private URLConnection _urlConnection;
    /**
     * Milliseconds a single read may block; connecting gets the longer 30000 ms.
     */
    private final int TIMEOUT_READ = 5000;
    private final int TIMEOUT_CONNECT = 30000;

    /**
     * 5120-byte chunk buffer, also used as the BufferedInputStream size in connect.
     */
    private byte[] buff = new byte[1024 * 5];
    private int _totalByte = 0;
    private int _currentByte = 0;

    private File _outputFile;
    private String _urlStr;

    /**
     * Every lifecycle hook calls this without a null check, so it must be supplied.
     */
    AsyncTaskCallback mAsyncTaskCallback;

    public interface AsyncTaskCallback {
        public void preExecute();

        public void postExecute(boolean result);

        public void cancel();
    }

    public AsyncFileLoader(String urlStr, File outputFile, AsyncTaskCallback atc) {
        _urlStr = urlStr;
        _outputFile = outputFile;
        mAsyncTaskCallback = atc;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        L.d("doInBackground");
        // Catches a cancel made before the background work started. In that case the
        // streams were never set.
        if (isCancelled()) {
            return false;
        }
        try {
            connect();
            // Each pass copies up to 5120 bytes; -1 from read means the body is finished.
            for (; ; ) {
                int size = _bufferedInputStream.read(buff);
                if (size == -1) {
                    break;
                }
                _fileOutputStream.write(buff, 0, size);
                _currentByte += size;
                // Checked after writing, so the chunk just read is kept; the method then returns
                // true, but AsyncTask routes a cancelled task to onCancelled instead of
                // onPostExecute.
                if (isCancelled()) {
                    break;
                }
            }
        } catch (IOException e) {
            L.d("error on read file:" + e.toString());
            // Covers failures in connect as well as in reading; any streams opened so far are
            // closed later in onPostExecute.
            return false;
        }
        return true;
    }

    /**
     * Runs on the UI thread; the connection is opened later in doInBackground.
     */
    protected void onPreExecute() {
        mAsyncTaskCallback.preExecute();
    }

    protected void onPostExecute(Boolean result) {
        // Streams are closed on success and on failure.
        try {
            // close skips null streams, so this also works when connect failed before opening
            // them.
            close();
        } catch (IOException e) {
            L.d("error on postExecute:" + e.toString());
        }
        if (!result) {
            L.d("result: load error");
        }
        mAsyncTaskCallback.postExecute(result);
    }

    @Override
    protected void onCancelled() {
        try {
            close();
        } catch (IOException e) {
            L.d("error on cancelled:" + e.toString());
        }
        mAsyncTaskCallback.cancel();
    }

    private void connect() throws IOException {
        L.d("connect");
        _url = new URL(_urlStr);
        _urlConnection = _url.openConnection();
        _urlConnection.setReadTimeout(TIMEOUT_READ);
        _urlConnection.setConnectTimeout(TIMEOUT_CONNECT);

        _inputStream = _urlConnection.getInputStream();

        _bufferedInputStream = new BufferedInputStream(_inputStream, buff.length);
        _fileOutputStream = new FileOutputStream(_outputFile);

        // getContentLength returns -1 when the server sends no length, which makes
        // getLoadedBytePercent report 0 throughout.
        _totalByte = _urlConnection.getContentLength();
        _currentByte = 0;
    }

    private void close() throws IOException {
        try {
            // The finally block closes the input even if flushing or closing the output throws.
            if (_fileOutputStream != null) {
                _fileOutputStream.flush();
                _fileOutputStream.close();
            }
        } finally {
            if (_bufferedInputStream != null) {
                _bufferedInputStream.close();
            }
        }
    }

    /**
     * ファイルをダウンロードしたバイト数を取得
     *
     * @return 比率（％）
     */
    public int getLoadedBytePercent() {
        int per = 0;
        // Also covers an empty body (length 0), avoiding a division by zero.
        if (_totalByte <= 0) {
            per = 0;
        } else {
            L.d(Integer.toString(_currentByte) + ":" + Integer.toString(_totalByte));
            // The 100L makes the product a long, so sizes over about 21 MB do not overflow int;
            // for example 2560 of 10240 bytes gives 256000 / 10240 = 25.
            per = (int) Math.floor(_currentByte * 100L / _totalByte);
        }
        return per;
    }
}
