/*
 * Turns a Throwable into a stored crash report: recordCrash builds an Event with device, user and
 * log data, wraps it with header info in an EventBody, writes it through CrashFileStore into a
 * per-instance directory, then prunes that directory. The eventBody field carries the built report
 * from buildEvent to saveEventBody, so the three steps must run in that order on one thread. init
 * must run first because every step reads the stored Context. Messages tagged [Cordova], [RN] or
 * [Flutter] are recorded as type "Other" with the tag stripped from the summary.
 */
package com.huawei.agconnect.crash.internal.log;

import android.content.Context;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.crash.internal.bean.DeviceInfo;
import com.huawei.agconnect.crash.internal.bean.Event;
import com.huawei.agconnect.crash.internal.bean.EventBody;
import com.huawei.agconnect.crash.internal.bean.HeaderInfo;
import com.huawei.agconnect.crash.internal.bean.StackInfo;
import com.huawei.agconnect.crash.internal.CrashFileStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CrashEventRecorder {
    private static CrashEventRecorder instance = new CrashEventRecorder();

    private Context context;
    private EventBody eventBody;

    /**
     * Upper bound on report files kept after each save; any extras are deleted by cleanupOldFiles.
     */
    private static final int MAX_CRASH_FILE_NUM = 10;

    public static CrashEventRecorder getInstance() {
        return instance;
    }

    private CrashEventRecorder() {
    }

    public void init(Context context) {
        this.context = context;
    }

    public void recordCrash(Throwable throwable) {
        buildEvent(throwable);
        saveEventBody();
        cleanupOldFiles();
    }

    private void buildEvent(Throwable throwable) {
        DeviceInfo deviceInfo = new DeviceInfo.Builder(context).build();
        Event.Builder eventBuilder = new Event.Builder(context);
        eventBuilder.level(1);
        eventBuilder.device(deviceInfo);
        eventBuilder.now();
        // Plain Java throwables keep the full cause chain: the top throwable is added as the main
        // stack, and each nested cause is added as a further stack flagged true.
        if("JAVA".equals(getCrashType(throwable))){
            eventBuilder.summary(throwable);
            eventBuilder.addStack(new StackInfo.Builder(throwable, false).build());
            for (Throwable cause = throwable.getCause(); cause != null; cause = cause.getCause()) {
                eventBuilder.addStack(new StackInfo.Builder(cause, true).build());
            }
        } else {
            // For a tagged cross-platform crash, the tag prefix is cut from the text, so toString
            // "java.lang.Exception: [RN]TypeError: x" gives the message "TypeError: x". The
            // original stack frames are copied onto the new exception.
            Exception crossCrash = new Exception(throwable.toString().replace("java.lang.Exception: "+getCrashType(throwable), ""));
            crossCrash.setStackTrace(throwable.getStackTrace());
            eventBuilder.summary(crossCrash);
            eventBuilder.addStack(new StackInfo.Builder(crossCrash, false).build());
        }
        eventBuilder.userId(UserMetadata.getInstance().getUserId());
        eventBuilder.statusInfoList(UserMetadata.getInstance().getStatusInfos());
        // Reading the logs also empties the log file, so each log entry goes into one report only.
        eventBuilder.logInfoList(LogManager.getInstance().readLogs());
        Event event = eventBuilder.build();
        if(!"JAVA".equals(getCrashType(throwable))){
            event.setType("Other");
        }
        HeaderInfo headerInfo = new HeaderInfo.Builder(context).build();
        eventBody = new EventBody();
        eventBody.setEvent(event);
        eventBody.setHeader(headerInfo);
    }

    private void saveEventBody() {
        CrashFileStore.DEFAULT.writeCrashTo(context, eventBody, getCrashDir(context));
    }

    private void cleanupOldFiles() {
        List<File> existingReports = CrashFileStore.DEFAULT.loadCrashesFrom(context,
                true, getCrashDir(context));
        // Example: with 13 files listed, overLimitNum is 3 and entries 0, 1 and 2 are deleted, so
        // which files go depends on the order loadCrashesFrom returns. A failed delete is logged
        // and the loop goes on.
        if (existingReports.size() <= MAX_CRASH_FILE_NUM) {
            return;
        }
        int overLimitNum = existingReports.size() - MAX_CRASH_FILE_NUM;
        for (int index = 0; index < overLimitNum; index++) {
            boolean isDeleted = existingReports.get(index).delete();
            if(!isDeleted){
                Logger.e("AGCCrashNonFatal", "delete file failed");
            }
        }
    }

    /**
     * Returns null when the directory is missing and mkdir fails; getCrashFiles turns that into an
     * empty list.
     */
    private File getCrashDir(Context context) {
        String identifier = AGConnectInstance.getInstance().getIdentifier();
        String crashRootStr = ".AGCCrashNonFatal_" + identifier;
        File crashRootFile = new File(context.getFilesDir(), crashRootStr);
        if (crashRootFile.exists() && crashRootFile.isDirectory()) {
            return crashRootFile;
        }
        boolean isCreated = crashRootFile.mkdir();
        if(!isCreated){
            Logger.e("AGCCrashNonFatal", "create dir failed");
            return null;
        }
        return crashRootFile;
    }

    public List<File> getCrashFiles(){
        File crashDir = getCrashDir(context);
        if(null == crashDir){
            return new ArrayList<>(0);
        }
        File[] crashFiles = crashDir.listFiles();
        return (crashFiles == null) ? Collections.<File>emptyList() : Arrays.asList(crashFiles);
    }

    /**
     * The first matching tag wins, checked in the order Cordova, RN, Flutter; a message with none
     * of them counts as "JAVA".
     */
    private String getCrashType(Throwable ex){
        String message = ex.toString();
        if(message.contains("[Cordova]")){
            return "[Cordova]";
        } else if(message.contains("[RN]")){
            return "[RN]";
        } else if(message.contains("[Flutter]")){
            return "[Flutter]";
        } else{
            return "JAVA";
        }
    }
}
