/*
 * Download listener for the main page. It steps the main view back and builds a file name from the
 * Content-Disposition header, the URL and the MIME type. It stores the name and URL on the
 * fragment, then enqueues the download or requests storage permission; after the request, the
 * fragment's permission callback resumes the download.
 */
package com.lordatra.freezone.ui;

import android.Manifest;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import java.security.SecureRandom;
import java.util.Date;

final class DownloadStartListener implements DownloadListener {

    private BrowserFragment fragment;

    DownloadStartListener(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // Steps back only when history exists; unlike the popup path, no view is closed.
        if (fragment.webView.canGoBack()) {
            fragment.webView.goBack();
        }
        fragment.fileName = null;
        if (!TextUtils.isEmpty(contentDisposition)) {
            try {
                // Finds filename=" and keeps the text up to the last double quote, so inline;
                // filename="r 1.pdf" yields "r 1.pdf"; a lone opening quote makes substring throw,
                // which is logged.
                int start = contentDisposition.indexOf("filename=\"");
                if (start >= 0) {
                    fragment.fileName = contentDisposition.substring(start + 10, contentDisposition.lastIndexOf("\""));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // guessFileName is tried only when URL, header and MIME type are all non-empty.
        if(TextUtils.isEmpty(fragment.fileName) && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(contentDisposition) && !TextUtils.isEmpty(mimeType)) {
            fragment.fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        }

        String extension = "unknown";
        // Uses the URL's last segment only when it ends with the MIME type's extension, so
        // application/pdf with ".../a.pdf" gives "a.pdf".
        if(TextUtils.isEmpty(fragment.fileName) && !TextUtils.isEmpty(mimeType)) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String extensionFromMime = mime.getExtensionFromMimeType(mimeType);
            if (!TextUtils.isEmpty(extensionFromMime) && url.endsWith(extensionFromMime)) {
                fragment.fileName = url.substring(url.lastIndexOf("/") + 1);
                extension = extensionFromMime;
            }
        }
        if (TextUtils.isEmpty(fragment.fileName)) {
            // Generate random file name
            SecureRandom random = new SecureRandom();
            Date date = new Date();
            // Seeding with the current time adds to the generator's own seed, and the range 10000
            // to 99999 keeps the number five digits long.
            random.setSeed(date.getTime());
            int randomInt = 10000 + random.nextInt(90000);
            if (!TextUtils.isEmpty(mimeType)) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String extensionFromMime = mime.getExtensionFromMimeType(mimeType);
                if(!TextUtils.isEmpty(extensionFromMime)) {
                    extension = extensionFromMime;
                }
            }
            // With no usable MIME extension the name ends in ".unknown", for example
            // "48213.unknown".
            fragment.fileName = randomInt + "." + extension;
        }
        // Spaces are stripped before the name reaches startDownload, so "r 1.pdf" becomes
        // "r1.pdf".
        fragment.fileName = fragment.fileName.replaceAll(" ","");
        fragment.downloadUrl = url;

        if (fragment.hasStoragePermission()) {
            fragment.startDownload(fragment.fileName, fragment.downloadUrl);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fragment.getActivity() != null) {
            fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, BrowserFragment.MY_PERMISSIONS_REQUEST_STORAGE);
        }
    }
}
