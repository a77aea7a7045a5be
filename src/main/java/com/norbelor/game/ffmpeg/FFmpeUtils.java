/*
 * Cuts a time range out of a video using an ffmpeg executable shipped as an app asset. On first
 * use, splitMp4File copies the asset into the app's private files directory and marks it
 * executable. It then runs the executable as a child process that copies streams without
 * re-encoding, and checks the output file's duration so that a zero-length or unreadable result
 * counts as failure. Because it blocks on file IO and on the process, it refuses to run on the
 * main thread.
 */
package com.norbelor.game.ffmpeg;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Locale;

public class FFmpeUtils {

    /**
     * The copy step writes the asset as "ffmpeg" into this same directory, so both names must
     * match.
     */
    static String getFfmpegPath(Context context) {
        return getFilesDir(context).getAbsolutePath() + File.separator + "ffmpeg";
    }

    /**
     * Returns the process exit code, or -1 when the process cannot be started or the wait is
     * interrupted. Stderr is merged into stdout so one read loop drains both, and all output is
     * discarded.
     */
    static int execCommand(String[] command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // The output is read to its end, so a full pipe never blocks the command.
            InputStream output = process.getInputStream();
            byte[] buffer = new byte[4096];
            while (output.read(buffer) != -1) {
            }
            closeStream(output);
            return process.waitFor();
        } catch (IOException e) {
            Log.e("ffmpeutils", "Exception while trying to run: " + Arrays.toString(command) + e.getMessage());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return -1;
    }

    static File getFilesDir(Context context) {
        return context.getFilesDir();
    }

    static void closeStream(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Close an OutputStream without throwing an Exception.
     *
     * @param stream
     *            The Stream that needs to be closed.
     */
    static void closeOutputStream(OutputStream stream) {
        if (stream != null) {
            try {
                stream.flush();
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Streams the asset into the files directory under outName, replacing any existing file.
     * Returns true only if every read, write and close finished without an IOException.
     */
    static boolean copyAssetToFiles(Context context, String assetName, String outName) {
        boolean success = false;
        InputStream inputStream;
        File destination = getFilesDir(context);
        try {
            inputStream = context.getAssets().open(assetName);
            OutputStream outputStream = new FileOutputStream(new File(destination, outName));
            byte[] buffer = new byte[4096];
            // Only bytesRead bytes are written because the last chunk is usually short; a
            // 10000-byte asset goes out as 4096, 4096 and 1808.
            for (int bytesRead; -1 != (bytesRead = inputStream.read(buffer)); ) {
                outputStream.write(buffer, 0, bytesRead);
            }
            closeOutputStream(outputStream);
            closeStream(inputStream);
            success = true;
        } catch (IOException e) {
            Log.e(FFmpeUtils.class.getSimpleName(), e.toString());
        }
        return success;
    }

    /*
     * 在线程中运行
     * */
    public static boolean splitMp4File(Context context, String srcVideoPath, String destVideoPath,
                                       float videoStart, float fixDuration, Runnable progressRunnable) throws Exception {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new Exception("splitMp4File: " + "DO NOT RUN IT IN MAIN THREAD");
        }
        boolean isSuccess = false;
        boolean isFfmpegInit = false;
        File ffmpegFile = new File(getFfmpegPath(context));
        if (!ffmpegFile.exists()) {
            if (FFmpeUtils.copyAssetToFiles(context, "ffmpeg", "ffmpeg")) {
                if (!ffmpegFile.canExecute()) {
                    Log.d("FFmpeUtils", "FFmpeg is not executable, trying to make it executable ...");
                    ffmpegFile.setExecutable(true);
                }
            }
        }
        // The result of setExecutable is not checked above, so readiness is decided here. An
        // existing file is reused as is, and if it is missing or not executable nothing runs and
        // false is returned.
        isFfmpegInit = ffmpegFile.exists() && ffmpegFile.canExecute();

        // Locale.US keeps a decimal point whatever the device locale, and the times are rounded to
        // two decimals, so videoStart 3.456f becomes "3.46". Because -ss comes before -i, ffmpeg
        // seeks in the input before reading.
        if (isFfmpegInit) {
            // An argument list, so paths with spaces stay whole.
            String[] command = {getFfmpegPath(context),
                    "-ss", String.format(Locale.US, "%.2f", videoStart),
                    "-i", srcVideoPath,
                    "-t", String.format(Locale.US, "%.2f", fixDuration),
                    "-c", "copy", destVideoPath};
            Log.d("FFmpeUtils", "command =" + Arrays.toString(command));
            int exitCode = FFmpeUtils.execCommand(command);
            Log.d("FFmpeUtils", "exitCode: " + exitCode);
            //检查文件是否损毁
            try {
                // The duration is a millisecond string. Zero sets the code to -1, while a missing
                // value (null fails in Integer.valueOf) or an unreadable file throws and sets -2.
                // A nonzero ffmpeg exit code is kept when the duration is positive.
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(destVideoPath);
                String durationString = mmr
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                mmr.release();
                if (Integer.valueOf(durationString) == 0) {
                    exitCode = -1;
                }
            } catch (Exception ex) {
                exitCode = -2;
                ex.printStackTrace();
            }
            Log.d("FFmpeUtils", "exitCode: " + exitCode);
            isSuccess = (exitCode == 0);
        }
        return isSuccess;
    }
}
