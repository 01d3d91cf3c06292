/*
 * Builds a size-limited archive of logs between startTime and endTime in a .logcache folder under
 * the app's external files directory, then queues it for upload on the owning uploader.
 * buildLogFile must run before queueUpload, because queueUpload queues a LogFileTask only when
 * buildLogFile left an existing file in logFile. queueUpload schedules the uploader with zero
 * delay whether or not a file was queued.
 */
package com.xiaomi.push.log;

import java.io.File;
import java.util.Date;

class LogCollectTask extends LogUploader.LogAsyncTask {

    final LogUploader uploader;
    final int sizeLimit;
    final Date startTime;
    final Date endTime;
    final String logName;
    final String logType;
    final boolean deleteAfter;
    File logFile;

    LogCollectTask(LogUploader uploader, int sizeLimit, Date startTime, Date endTime, String logName, String logType, boolean deleteAfter) {
        // The qualified super call binds the inner superclass to the same uploader that this task
        // later adds its file task to.
        uploader.super();
        this.uploader = uploader;
        this.sizeLimit = sizeLimit;
        this.startTime = startTime;
        this.endTime = endTime;
        this.logName = logName;
        this.logType = logType;
        this.deleteAfter = deleteAfter;
    }

    @Override
    public void buildLogFile() {
        if (!com.xiaomi.channel.commonutils.file.StorageUtils.isExternalStorageWritable()) {
            return;
        }
        // A NullPointerException anywhere in this block is swallowed. logFile then keeps its
        // previous value, so queueUpload adds no file task when it is still null.
        try {
            File file = new File(uploader.context.getExternalFilesDir(null) + "/.logcache");
            file.mkdirs();
            if (!file.isDirectory()) {
                return;
            }
            LogArchiver archiver = new LogArchiver();
            archiver.setSizeLimit(this.sizeLimit);
            this.logFile = archiver.archive(this.uploader.context, this.startTime, this.endTime, file);
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public void queueUpload() {
        File file = this.logFile;
        if (file != null && file.exists()) {
            this.uploader.tasks.add(this.uploader.new LogFileTask(this.logName, this.logType, this.logFile, this.deleteAfter));
        }
        // run the queued tasks without delay
        LogUploader.scheduleUpload(this.uploader, 0L);
    }
}
