/*
 * Drives the Downloads activity against real files in MainActivity.DOWNLOADS_DIRECTORY. The first
 * test empties and refills the folder, checks each row's icon against its file's extension, and
 * requires a tap on a row to start a view intent for that file, or to show a toast when no app can
 * open it. The second test removes the folder and expects the empty note instead of the list.
 */
package in.wellanex.materialtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import com.convergence.uknowvahrms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    private static void delete(File file) {
        // listFiles is null for a missing path or a plain file, so the loop stops there; the
        // recursion deletes children before their folder.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    private static void tap(View list, View row) {
        long now = SystemClock.uptimeMillis();
        // The touches land at x 10 in the row's vertical middle, in the list's coordinates, so
        // findChildViewUnder finds that row.
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        // The up comes 50 ms after the down, so the GestureDetector counts a tap rather than a
        // long press; idling the main looper runs what the tap posted.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheDownloadsFolderWithTypeIconsAndOpensATappedFile() throws Exception {
        File folder = new File(MainActivity.DOWNLOADS_DIRECTORY);
        delete(folder);
        folder.mkdirs();
        Map<String, Integer> icons = new HashMap<>();
        // The uppercase "JPG" requires the extension match to ignore case, and the .txt file must
        // get the generic file icon.
        icons.put("payslip.pdf", R.drawable.icon_pdf_flat_64);
        icons.put("photo.JPG", R.drawable.icon_jpg_flat_64);
        icons.put("notes.txt", R.drawable.icon_file_flat_64);
        for (String name : icons.keySet()) {
            new File(folder, name).createNewFile();
        }
        // Robolectric's MimeTypeMap knows no extension until one is mapped, and the open intent's
        // type must come out as application/pdf.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");

        Downloads downloads = Robolectric.buildActivity(Downloads.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup list = (ViewGroup) downloads.findViewById(R.id.drawerList);
        assertEquals(3, list.getChildCount());
        View pdfRow = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.downloadFileName)).getText().toString();
            ImageView icon = (ImageView) row.findViewById(R.id.downloadIcon);
            assertEquals(name, (int) icons.get(name), shadowOf(icon.getDrawable()).getCreatedFromResId());
            pdfRow = name.equals("payslip.pdf") ? row : pdfRow;
        }

        tap(list, pdfRow);
        Intent open = shadowOf(downloads).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(new File(folder, "payslip.pdf")), open.getData());
        assertEquals("application/pdf", open.getType());

        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, which the screen must turn into the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(list, pdfRow);
        assertEquals("No App for this type of file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMissingFolderShowsTheEmptyNote() {
        delete(new File(MainActivity.DOWNLOADS_DIRECTORY));
        Downloads downloads = Robolectric.buildActivity(Downloads.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.downloadsListEmpty).getVisibility());
        assertEquals(View.GONE, downloads.findViewById(R.id.drawerList).getVisibility());
        assertEquals("No data in downloads", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(downloads).getNextStartedActivity());
    }
}
