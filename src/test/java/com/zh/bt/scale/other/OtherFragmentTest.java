/*
 * Hosts OtherFragment in a bare FragmentActivity and checks that its header shows the app name,
 * the version and a logo drawable. Confirming delete-all must remove devices, printer preferences
 * and files in the SdcardUtils cache folder, after which the DAO still stores new devices. A
 * second delete is then confirmed and the fragment removed at once, and the toast count shows the
 * delete still finished.
 */
package com.zh.bt.scale.other;

import static com.zh.bt.scale.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zh.bt.scale.R;
import com.zh.bt.scale.TestSupport;
import com.zh.bt.scale.common.utils.SPHelper;
import com.zh.bt.scale.common.utils.SdcardUtils;
import com.zh.bt.scale.common.utils.ormlite.beans.OrmliteDev;
import com.zh.bt.scale.common.utils.ormlite.dao.OrmliteDevDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The settings page hosted in a plain activity: name, version, logo and delete-all.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherFragmentTest {

    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    @Test
    public void showsAppInfoAndDeletesAllData() throws Exception {
        TestSupport.openDatabase();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OtherFragment fragment = new OtherFragment();
        // commitNow attaches the fragment synchronously, so getView is non-null on the following
        // lines.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        String version = host.getPackageManager().getPackageInfo(host.getPackageName(), 0).versionName;
        String shown = ((TextView) fragment.getView().findViewById(R.id.tv_version)).getText().toString();
        // Only the start and the end are checked, so any text may sit between the name and the
        // version.
        assertTrue(shown, shown.startsWith(host.getString(R.string.app_name)) && shown.endsWith(version));
        assertNotNull(((ImageView) fragment.getView().findViewById(R.id.img_touxiang)).getDrawable());

        new OrmliteDevDao().addDevice(new OrmliteDev("Scale A", "AA:BB:CC:00:00:01", "Scale A", "btScale"));
        SPHelper.put(host, "bt_printf_name", "Printer");
        File cached = new File(SdcardUtils.SOC_CACHE_DIR, "ticket.xls");
        // The non-short-circuit "|" makes createNewFile run even when the folder already exists;
        // the assertion holds if either call created something.
        assertTrue(cached.getParentFile().mkdirs() | cached.createNewFile());

        fragment.getView().findViewById(R.id.rel_clean).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // The device is still there while the dialog shows, so nothing is deleted before
        // confirmation.
        assertEquals(1, new OrmliteDevDao().queryAllDevices().size());
        confirm.findViewById(R.id.btn_enter).performClick();
        waitFor(() -> host.getString(R.string.text_delete_succeed)
                .equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(0, new OrmliteDevDao().queryAllDevices().size());
        assertNull(SPHelper.get(host, "bt_printf_name", null));
        assertFalse(cached.exists());
        // A new DAO after the wipe shows the database can still be written, not left closed by the
        // delete.
        OrmliteDevDao again = new OrmliteDevDao();
        assertEquals(0, again.addDevice(new OrmliteDev("Scale B", "AA:BB:CC:00:00:02", "Scale B", "btScale")));
        assertEquals(1, again.queryAllDevices().size());

        // Leaving the page while the delete runs still finishes it.
        int toasts = ShadowToast.shownToastCount();
        fragment.getView().findViewById(R.id.rel_clean).performClick();
        confirm.findViewById(R.id.btn_enter).performClick();
        // The fragment is removed right after confirming, while the delete still runs off the main
        // thread.
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // The Scale B device added above is gone, so the delete ran to its end after the fragment
        // left.
        assertEquals(0, new OrmliteDevDao().queryAllDevices().size());
    }
}
