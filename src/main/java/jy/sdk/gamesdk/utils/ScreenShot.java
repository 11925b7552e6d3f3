/*
 * Captures a view's drawing cache into a new bitmap the size of the view, saves it as a PNG in a
 * fixed folder on external storage, then registers the file with the gallery. Registration first
 * tries MediaStore.insertImage together with a scan broadcast. If that yields no URL, the inner
 * MediaScanner connects to the media scanner service, scans the file and disconnects once every
 * path has reported completion. Success or failure is shown to the user by a toast on the main
 * thread. The deprecated static helpers build a MediaStore row by hand from a file path.
 */
package jy.sdk.gamesdk.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.UIUtil;

public class ScreenShot {

    /**
     * Tag for the log lines in viewShot; MediaScanner logs under its own tag.
     */
    private static final String JY_SDK = "jy_sdk";

    private Activity activity;
    private String IMAGE_DIR;
    private String subDir = "jy_accounts_img";

    /**
     * The activity is kept for its content resolver, broadcasts and toasts; the target folder is
     * fixed per instance and created lazily by viewShot.
     */
    public ScreenShot(Activity activity) {
        this.activity = activity;
        IMAGE_DIR = Environment.getExternalStorageDirectory() + File.separator + "jy_info" + File.separator + subDir;
    }
    /**
     * viewShot 截图的实现方法
     *
     * @param view     要截图的view
     * @param fileName 截取的图片的保存名字
     **/
    public  void viewShot(View view,String fileName) {
        //获取截图的区域
        int mCutLeft = view.getLeft();
        int mCutTop = view.getTop();
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        FLogger.w(JY_SDK,"mCutLeft:"+mCutLeft+" mCutTop"+mCutTop+" viewWidth:"+viewWidth+" viewHeight:"+viewHeight);
        //1.构建Bitmap
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        // getDrawingCache can return null, for instance when the view has no size, which leads to
        // the error toast in the else branch.
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap != null) {
            try {
                //2.获取屏幕整张图片
                Bitmap screenshotBmp = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                // createBitmap throws on a zero or negative width or height, and the outer catch
                // turns that into the failure toast.
                Canvas canvas = new Canvas(screenshotBmp);
                Paint paint = new Paint();
                // The drawing cache holds the view alone, from its own top left corner, so the
                // whole cache is copied one to one whatever the view's offsets in its parent.
                canvas.drawBitmap(bitmap, new Rect(0, 0, viewWidth, viewHeight), new Rect(0, 0, viewWidth, viewHeight), paint);
                // 3.保存图片
                File path = new File(IMAGE_DIR);
                FLogger.d(JY_SDK, "account image dir :" + path);
                if (!path.exists()) {
                    path.mkdirs();
                }
                // An existing file with the same name is deleted and recreated, so capturing again
                // with the same fileName overwrites the earlier image.
                File file = new File(path, fileName);
                if(file.exists()){
                    file.delete();
                }
                // If mkdirs did not create the folder, this throws an IOException and control
                // passes to the outer catch.
                file.createNewFile();
                FLogger.d(JY_SDK, "fileName :" + file.getAbsolutePath());
                // 5.清理资源: the stream is closed even when compress or flush throws
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    // PNG is lossless, so the quality argument of 100 has no effect here.
                    screenshotBmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                }
                FLogger.i(JY_SDK, "截图保存成功");
                FLogger.e(JY_SDK,file.getAbsolutePath()+"  --  "+path.getAbsolutePath());

                String url = null;
                try {
                    // insertImage returns the new row's URI as a string, or null if the insert
                    // fails. Exceptions are swallowed so that the scanner fallback below can still
                    // run.
                    url = MediaStore.Images.Media.insertImage(activity.getContentResolver(),file.getAbsolutePath(),fileName,null);
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
                    activity.sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The fallback also runs when the try block threw before url was assigned, because
                // url then stays null.
                if(TextUtils.isEmpty(url)){
                    MediaScanner mMediaScanner = new MediaScanner(activity.getApplicationContext());
                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    String mimeType = mimeTypeMap.getMimeTypeFromExtension("png");
                    mMediaScanner.scanFiles(new String[] {
                            file.getAbsolutePath()
                    }, new String[] {
                            mimeType
                    });
                }
                // This toast is shown once the file is written, whatever the gallery registration
                // does; the scanner path finishes asynchronously.
                UIUtil.toastShortOnMain(activity, "注册信息已截图保存至相册.");
            } catch (Exception e) {
                UIUtil.toastShortOnMain(activity, "注册信息保存至相册失败,确认有sd卡权限 "+e.getMessage());
                FLogger.e(JY_SDK, "截图保存失败");
                FLogger.Ex(JY_SDK,e);
            }
        } else {
            FLogger.e(JY_SDK, "截图保存失败");
            UIUtil.toastShortOnMain(activity, "注册信息保存至相册异常,bitmap null");
        }
    }

    @Deprecated
    private static void insertImageToMediaStore(Context context, String imagePath) {
        long dateTaken = System.currentTimeMillis();
        ContentValues values = initCommonContentValues(imagePath);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        values.put(MediaStore.Images.ImageColumns.WIDTH, 0);
        values.put(MediaStore.Images.ImageColumns.HEIGHT, 0);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, getPhotoMimeType(imagePath));
        // The row is written to the internal images table, with date taken, zero width and height,
        // and a MIME type guessed from the path.
        context.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                values);
    }

    @Deprecated
    private static String getPhotoMimeType(String imagePath) {
        // Matching is by lowercase suffix without a dot, and any other suffix falls back to JPEG.
        // For example, "a.PNG" gives image/png and "a.bmp" gives image/jpeg.
        String name = imagePath.toLowerCase();
        if (name.endsWith("jpg") || name.endsWith("jpeg")) {
            return "image/jpeg";
        } else if (name.endsWith("png")) {
            return "image/png";
        } else if (name.endsWith("gif")) {
            return "image/gif";
        } else {
            return "image/jpeg";
        }
    }

    @Deprecated
    private static ContentValues initCommonContentValues(String imagePath) {
        ContentValues values = new ContentValues();
        File tempFile = new File(imagePath);
        // One timestamp fills both the modified and added columns; File.length reports 0 for a
        // missing file.
        long dateTaken = System.currentTimeMillis();
        String title = tempFile.getName();
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, tempFile.getName());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, dateTaken);
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateTaken);
        values.put(MediaStore.MediaColumns.DATA, tempFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.SIZE, tempFile.length());
        return values;
    }

    /**
     * Scan client for parallel path and MIME arrays. scanFiles stores the arrays and connects, the
     * connection callback issues one scan per path, and completions are counted until the
     * connection can close.
     */
    class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private String[] filePaths;
        private String[] mimeTypes;
        private MediaScannerConnection mediaScanConn = null;
        private int scanTimes = 0;

        public MediaScanner(Context c) {
            // The connection is created here but opened only in scanFiles, so the arrays are
            // always set before onMediaScannerConnected reads them.
            mediaScanConn = new MediaScannerConnection(c, this);
        }

        /**
         * Both arrays are read by the same index, so types must be at least as long as filePaths.
         */
        public void scanFiles(String filePaths[], String types[]) {
            this.filePaths = filePaths;
            this.mimeTypes = types;
            mediaScanConn.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            for (int i = 0; i < filePaths.length; i++) {
                FLogger.i("app_log",filePaths[i]+"  ____  "+mimeTypes[i]);
                mediaScanConn.scanFile(filePaths[i], mimeTypes[i]);
            }
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            scanTimes++;
            // With one path, the first completion reaches the count, disconnects and resets the
            // counter to 0 so the instance could count a later batch.
            if (scanTimes == filePaths.length) {
                mediaScanConn.disconnect();
                scanTimes = 0;
            }
        }
    }

}
