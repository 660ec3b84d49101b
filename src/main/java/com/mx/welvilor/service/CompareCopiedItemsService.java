/*
 * Marks which status items already have a saved copy, with the work done off the main thread.
 * enqueueCompareWork parks both lists in ParcelStash under fixed keys and schedules a job.
 * onHandleWork takes the lists back out, compares file names pair by pair after removing the copy
 * prefixes, and sets isDownloaded on each match. It then posts the status list through
 * StatusSaverActivity.DisplayLocalCommand.
 */
package com.mx.welvilor.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.mx.welvilor.activity.StatusSaverActivity;
import com.mx.welvilor.module.LocalStatusItem;
import com.mx.welvilor.preload.ParcelStash;
import com.mx.welvilor.utils.Logger;
import com.mx.welvilor.utils.StringUtils;

import java.util.ArrayList;

public class CompareCopiedItemsService extends JobIntentService {
    private static final String TAG = CompareCopiedItemsService.class.getSimpleName();

    /**
     * The lists travel through ParcelStash rather than the Intent, so the Intent carries no
     * extras. JobIntentService expects the same job id on every enqueue for one service class.
     */
    public static void enqueueCompareWork(Context context, ArrayList<LocalStatusItem> whatsappItems, ArrayList<LocalStatusItem> downloadedStatusItems) {
        Logger.debug(TAG, "enqueueWork");
        ParcelStash.INSTANCE.put("compareStatusItems", whatsappItems);
        ParcelStash.INSTANCE.put("compareDownloadItems", downloadedStatusItems);
        Intent work = new Intent(context, CompareCopiedItemsService.class);
        JobIntentService.enqueueWork(context, CompareCopiedItemsService.class, 10001, work);
    }


    @Override
    protected void onHandleWork(Intent intent) {
        Logger.debug(TAG, "onHandleWork");
        // Either list may come back null. The comparison is then skipped, but the display command
        // still runs with whatever came back.
        ArrayList<LocalStatusItem> whatsappItems = ParcelStash.INSTANCE.take("compareStatusItems");
        ArrayList<LocalStatusItem> downloadedStatusItems = ParcelStash.INSTANCE.take("compareDownloadItems");

        String tmpDownloadItemFileName;
        String tmpWhatsappItemFileName;

        // An empty or null list on either side skips all marking. Otherwise each status item is
        // checked against every downloaded item until the first match.
        if (whatsappItems != null && !whatsappItems.isEmpty() && downloadedStatusItems != null && !downloadedStatusItems.isEmpty()) {
            for (int whatsappItemIndex = 0; whatsappItemIndex < whatsappItems.size(); whatsappItemIndex++) {
                tmpWhatsappItemFileName = whatsappItems.get(whatsappItemIndex).fileName;
                if (!TextUtils.isEmpty(tmpWhatsappItemFileName)) {
                    for (int downloadedStatusItemIndex = 0; downloadedStatusItemIndex < downloadedStatusItems.size(); downloadedStatusItemIndex++) {
                        tmpDownloadItemFileName = downloadedStatusItems.get(downloadedStatusItemIndex).fileName;
                        if (!TextUtils.isEmpty(tmpDownloadItemFileName)) {
                            // compare the names without the app's copy prefixes
                            tmpDownloadItemFileName = StringUtils.remove(tmpDownloadItemFileName, "MXTakaTak_status_");
                            tmpWhatsappItemFileName = StringUtils.remove(tmpWhatsappItemFileName, "MXTakaTak_status_");
                            // "MXTakaTak_status_" has to be stripped before "MXTakaTak_",
                            // otherwise "status_" would stay in front. The WhatsApp name is
                            // reassigned above, so later downloaded items are compared against the
                            // already stripped name.
                            tmpDownloadItemFileName = StringUtils.remove(tmpDownloadItemFileName, "MXTakaTak_");

                            // Example: the downloaded name "MXTakaTak_status_abc.jpg" becomes
                            // "abc.jpg" after both removals, so it matches a status item named
                            // "abc.jpg". The break stops the inner scan at the first match, so
                            // each status item is marked at most once.
                            if (tmpWhatsappItemFileName.equals(tmpDownloadItemFileName)) {
                                whatsappItems.get(whatsappItemIndex).isDownloaded = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Runs even when nothing was compared, so the screen is always refreshed with the list as
        // received.
        new StatusSaverActivity.DisplayLocalCommand(whatsappItems).onEvent();
    }
}
