/*
 * Checks that the downloads list and the status saver show the files placed in the folders they
 * scan. Each test writes files through file() with chosen modification times and opens the screen
 * through its companion start method on a plain host activity. It then builds the intent that host
 * started and waits with AppLogin.await for the background scan to reach the views before
 * asserting. setUp mounts external storage and grants the storage permissions before any screen
 * opens. The status saver test hands the comparison work to its service by reflection, because the
 * enqueued job does not run on its own here.
 */
package com.mx.welvilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mx.welvilor.module.LocalStatusItem;
import com.mx.welvilor.service.CompareCopiedItemsService;
import com.mx.welvilor.utils.DirManager;
import com.mx.welvilor.utils.StorageUtils;
import com.next.innovation.takatak.lite.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * My downloads and the status saver, opened through the start methods the home
 * drawer calls; the files the scanners read are made here.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesJobsTest {

    /**
     * Plain activity that every start method launches from; each test builds the screen from the
     * next intent this host started.
     */
    private Activity host;

    @Before
    public void setUp() {
        // Mounted storage and granted read and write permissions let the scanners reach the
        // download and status folders during the test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Creates the parent folders, writes four fixed bytes so the file is not empty, and sets the
     * modification time that later decides list order; the returned File lets tests check later
     * whether it still exists.
     */
    private static File file(File dir, String name, long modified) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24});
        }
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void myDownloadsListsTheDownloadedVideos() throws Exception {
        File dir = StorageUtils.DownloadDirectory.getDefaultDirectory();
        // One video sits in the default folder and one in the video folder, while notes.txt is not
        // a video; the expected count of 2 shows that both folders are read and the text file is
        // left out.
        file(dir, "MXTakaTak_a.mp4", 1_000_000L);
        file(StorageUtils.DownloadDirectory.getVideoDirectory(), "MXTakaTak_b.mp4", 2_000_000L);
        file(dir, "notes.txt", 3_000_000L);

        MyDownloadActivity.Companion.start(host, 0, null);
        MyDownloadActivity downloads = Robolectric.buildActivity(MyDownloadActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        Toolbar toolbar = downloads.findViewById(R.id.toolbar);
        // The title shows the count only after the scan finishes, so the test waits until it
        // equals the formatted string for 2.
        String expected = downloads.getString(R.string.my_downloads_d, 2);
        AppLogin.await(() -> expected.contentEquals(toolbar.getTitle()));

        assertEquals(expected, toolbar.getTitle().toString());
        assertEquals(2, ((RecyclerView) downloads.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(View.GONE, downloads.findViewById(R.id.no_data_layout).getVisibility());
    }

    /** A tap on a download plays it in the local player. */
    @Test
    public void tappedDownloadOpensTheLocalPlayer() throws Exception {
        file(StorageUtils.DownloadDirectory.getDefaultDirectory(), "MXTakaTak_a.mp4", 1_000_000L);
        MyDownloadActivity.Companion.start(host, 0, null);
        MyDownloadActivity downloads = Robolectric.buildActivity(MyDownloadActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = downloads.findViewById(R.id.recycler_view);
        AppLogin.await(() -> list.getAdapter().getItemCount() == 1);
        // Without a measure and layout pass the RecyclerView creates no child views, and
        // getChildAt(0) would find nothing to click.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        // The row's click listener drops taps in the first half second of the clock.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        list.getChildAt(0).performClick();

        // The local player is built from the intent the downloads screen started; one downloaded
        // file gives a pager with exactly one page.
        LocalDetailActivity player = Robolectric.buildActivity(LocalDetailActivity.class,
                shadowOf(downloads).getNextStartedActivity()).setup().get();
        androidx.viewpager.widget.PagerAdapter pages =
                ((com.mx.welvilor.view.VerticalViewPager) player.findViewById(R.id.view_pager)).getAdapter();
        assertEquals(1, pages.getCount());
        assertEquals(View.VISIBLE, player.findViewById(R.id.detail_share).getVisibility());
    }

    @Test
    public void selectedDownloadsAreDeleted() throws Exception {
        File first = file(StorageUtils.DownloadDirectory.getDefaultDirectory(), "MXTakaTak_a.mp4", 1_000_000L);
        File second = file(StorageUtils.DownloadDirectory.getVideoDirectory(), "MXTakaTak_b.mp4", 2_000_000L);
        MyDownloadActivity.Companion.start(host, 0, null);
        MyDownloadActivity downloads = Robolectric.buildActivity(MyDownloadActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        Toolbar toolbar = downloads.findViewById(R.id.toolbar);
        AppLogin.await(() -> downloads.getString(R.string.my_downloads_d, 2).contentEquals(toolbar.getTitle()));

        // The delete menu item starts selection, then the select and remove rows are tapped and
        // the confirm dialog's positive button is pressed; files in both folders must be gone
        // afterwards.
        assertTrue(shadowOf(downloads).clickMenuItem(R.id.action_delete));
        downloads.findViewById(R.id.select_layout).performClick();
        downloads.findViewById(R.id.remove_layout).performClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion and the list refresh finish later, so the test waits for the empty view to
        // show.
        AppLogin.await(() -> downloads.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE);

        assertFalse(first.exists());
        assertFalse(second.exists());
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.no_data_layout).getVisibility());
        assertEquals(0, ((RecyclerView) downloads.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void myDownloadsWithNothingShowsTheEmptyView() {
        // No files are written here, so the scan finds nothing and the empty view is expected.
        MyDownloadActivity.Companion.start(host, 0, null);
        MyDownloadActivity downloads = Robolectric.buildActivity(MyDownloadActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        AppLogin.await(() -> downloads.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.no_data_layout).getVisibility());
    }

    /** Statuses come from WhatsApp's folder; one already saved by the app is marked downloaded. */
    @Test
    public void statusSaverListsStatusesNewestFirstAndMarksSavedOnes() throws Exception {
        // Installing a package named com.whatsapp makes the saver treat WhatsApp as present;
        // without it, as in the last test, the connect prompt shows instead.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        // The times set the order: new.mp4 at 5,000,000 comes before old.mp4 at 1,000,000.
        // photo.jpg is left out, giving 2 items, and the saved copy MXTakaTak_status_old.mp4 in
        // the app's video folder marks old.mp4 as downloaded.
        file(DirManager.INSTANCE.whatsAppDir(), "old.mp4", 1_000_000L);
        file(DirManager.INSTANCE.whatsAppDir(), "new.mp4", 5_000_000L);
        file(DirManager.INSTANCE.whatsAppDir(), "photo.jpg", 6_000_000L);
        file(DirManager.INSTANCE.appVideoDir(), "MXTakaTak_status_old.mp4", 7_000_000L);

        StatusSaverActivity.Companion.start(host, null);
        StatusSaverActivity saver = Robolectric.buildActivity(StatusSaverActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        Intent work = awaitCompareWork();
        // JobScheduler doesn't run jobs here: the enqueued work is handed to the service as the system would.
        Method handle = CompareCopiedItemsService.class.getDeclaredMethod("onHandleWork", Intent.class);
        // onHandleWork is not public, so it is made accessible and invoked on a service built and
        // created by Robolectric.
        handle.setAccessible(true);
        handle.invoke(Robolectric.buildService(CompareCopiedItemsService.class).create().get(), work);
        AppLogin.await(() -> false);

        RecyclerView grid = saver.findViewById(R.id.recycler_view);
        @SuppressWarnings("unchecked")
        List<Object> items = (List<Object>) ((me.drakeet.multitype.MultiTypeAdapter) grid.getAdapter()).getItems();
        // Newest first, and only the status that already has a saved copy is flagged as
        // downloaded.
        assertEquals(2, items.size());
        assertEquals("new.mp4", ((LocalStatusItem) items.get(0)).fileName);
        assertFalse(((LocalStatusItem) items.get(0)).isDownloaded);
        assertEquals("old.mp4", ((LocalStatusItem) items.get(1)).fileName);
        assertTrue(((LocalStatusItem) items.get(1)).isDownloaded);
        assertEquals(View.GONE, saver.findViewById(R.id.permission_layout).getVisibility());
    }

    /**
     * Waits until the saver has enqueued a job, asserts that the first pending job has id 10001,
     * and returns a bare intent naming the comparison service for the caller to pass to
     * onHandleWork.
     */
    private static Intent awaitCompareWork() {
        Application app = RuntimeEnvironment.getApplication();
        android.app.job.JobScheduler scheduler = app.getSystemService(android.app.job.JobScheduler.class);
        AppLogin.await(() -> !scheduler.getAllPendingJobs().isEmpty());
        assertEquals(10001, scheduler.getAllPendingJobs().get(0).getId());
        return new Intent(app, CompareCopiedItemsService.class);
    }

    @Test
    public void statusSaverWithoutWhatsAppAsksToConnectIt() {
        StatusSaverActivity.Companion.start(host, null);
        StatusSaverActivity saver = Robolectric.buildActivity(StatusSaverActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // With no WhatsApp package installed, the permission layout stays visible and its text
        // asks the user to connect WhatsApp.
        assertEquals(View.VISIBLE, saver.findViewById(R.id.permission_layout).getVisibility());
        assertEquals(saver.getString(R.string.connect_your_whatsapp),
                ((android.widget.TextView) saver.findViewById(R.id.permission_tv)).getText().toString());
    }
}
