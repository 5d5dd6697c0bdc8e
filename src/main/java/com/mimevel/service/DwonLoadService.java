package com.mimevel.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.mimevel.R;
import com.mimevel.net.RetrofitManager;
import com.mimevel.requestApi.RequestApi;
import com.mimevel.utils.CommonUtil;
import com.mimevel.utils.FileUtils;
import com.mimevel.utils.SPUtils;
import com.mimevel.utils.UpdateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Downloads the update APK and installs it. The address is the "version_url" that MainFragment
 * saved from the version check (its callers start this service without extras). The file goes
 * to FileUtils.getDownLoadPath() + "mimevel.apk", the path MainFragment.goUpdate looks at, and is
 * handed to UpdateUtils.installApk; then the service stops. A failed download posts a
 * notification that reopens MainActivity with reDownload=true, which starts this service again.
 */
public class DwonLoadService extends Service {

    private static final String APK_NAME = "mimevel.apk";
    private static final String CHANNEL_ID = "download";
    /**
     * Also used as the PendingIntent request code. A later failure replaces the earlier
     * notification.
     */
    private static final int NOTIFICATION_ID = 0x0d0a;
    private static final String MAIN_ACTIVITY = "com.mimevel.frame.MainActivity";

    private Disposable disposable;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start while a download runs is ignored, so the file is written by one download only.
        if (disposable != null && !disposable.isDisposed()) {
            // Not sticky: the system does not restart a killed download. The only retry path is
            // the failure notification.
            return START_NOT_STICKY;
        }
        // Read on every start, so a retry uses the latest address saved.
        final String url = (String) SPUtils.get(getApplicationContext(), "version_url", "", "");
        if (TextUtils.isEmpty(url)) {
            CommonUtil.println("DwonLoadService", "no version_url saved, nothing to download");
            stopSelf();
            return START_NOT_STICKY;
        }
        final File apk = new File(FileUtils.getDownLoadPath(getApplicationContext()) + APK_NAME);
        // subscribeOn makes subscribe return at once, so disposable is set before any result
        // reaches the main thread.
        disposable = Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<File> emitter) throws Exception {
                final Call<ResponseBody> call = RetrofitManager.Companion.getInstance()
                        .createRequest(RequestApi.class).download(url);
                // Disposing (stopService) cancels the call, which ends a blocked read at once.
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() throws Exception {
                        call.cancel();
                    }
                });
                try {
                    emitter.onNext(download(call, apk));
                    emitter.onComplete();
                } catch (Exception e) {
                    // An IOException, or an IllegalArgumentException for a malformed address.
                    // tryOnError drops the error once disposed instead of sending it to
                    // RxJavaPlugins, where it would crash the app.
                    emitter.tryOnError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(@NonNull File file) throws Exception {
                        UpdateUtils.installApk(getApplicationContext(), file);
                        // The stream has terminated by now, so onDestroy finds disposable already
                        // disposed.
                        stopSelf();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        CommonUtil.println("DwonLoadService", "download failed: " + throwable.getMessage());
                        notifyFailed();
                        stopSelf();
                    }
                });
        return START_NOT_STICKY;
    }

    /**
     * Runs on an io thread. Writes to a temporary file first, so an interrupted download never
     * leaves a partial mimevel.apk that MainFragment would offer to install.
     */
    private File download(Call<ResponseBody> call, File apk) throws IOException {
        // Blocking call on the io thread; a cancel from the Cancellable makes it, or the read
        // loop, throw an IOException.
        Response<ResponseBody> response = call.execute();
        ResponseBody body = response.body();
        if (!response.isSuccessful() || body == null) {
            // The body is closed on failure to release the connection.
            if (body != null) body.close();
            throw new IOException("HTTP " + response.code());
        }
        // The temporary file sits in the same directory as the apk, so the rename does not cross
        // file systems.
        File tmp = new File(apk.getPath() + ".tmp");
        try {
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                // Closed before the rename so every byte is on disk. The input stream closes with
                // body.close().
                out.close();
            }
        } catch (IOException e) {
            // A partial temporary file is removed. One left behind by a killed process is
            // truncated by FileOutputStream on the next run.
            tmp.delete();
            throw e;
        } finally {
            body.close();
        }
        // The old apk is removed first, because File.renameTo is not guaranteed to replace an
        // existing file.
        if (apk.exists() && !apk.delete()) {
            tmp.delete();
            throw new IOException("cannot replace " + apk);
        }
        if (!tmp.renameTo(apk)) {
            tmp.delete();
            throw new IOException("cannot write " + apk);
        }
        return apk;
    }

    /**
     * Tapping the notification brings MainActivity to the front with reDownload=true; its
     * onNewIntent starts this service again.
     */
    private void notifyFailed() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Channels exist from API 26 on. Creating an existing channel again does not add a second
        // one.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent();
        intent.setClassName(this, MAIN_ACTIVITY);
        intent.putExtra("reDownload", true);
        // With CLEAR_TOP and SINGLE_TOP, a running MainActivity receives the intent in onNewIntent
        // instead of a new instance being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int piFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            // FLAG_IMMUTABLE exists from API 23 on and is required for PendingIntents on API 31
            // and later.
            piFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, intent, piFlags);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.no_net_info))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    @Override
    public void onDestroy() {
        // stopService (MainFragment.onDestroyView) cancels a download still running.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
    }
}
