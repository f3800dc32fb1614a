/*
 * Lists the files in MainActivity.DOWNLOADS_DIRECTORY in a RecyclerView, gives each file an icon
 * chosen from its extension, and opens a tapped file in another app through an ACTION_VIEW intent.
 * listDownloads fills the static downloadItems list, and onCreate passes that list to
 * DownloadsAdapter. The click handler reads the same list back by row position to rebuild the
 * file's path, so the list must be filled before any tap, and its order must match the rows. When
 * the directory can't be listed, an empty-state view is shown in place of the list.
 */
package in.wellanex.materialtest;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.convergence.uknowvahrms.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows the list of downloaded files
 * Allows to view the downloaded files(files view)
 *
 */
public class Downloads extends AppCompatActivity
{
    /**
     * The adapter is bound to the list that listDownloads builds.
     */
    private DownloadsAdapter adapter;
    private Toolbar toolbar;
    /**
     * helper shows toasts, and activity is this instance, used as the toast target and as the
     * touch listener's context.
     */
    private AppHelper helper;private Activity activity = this;

    /**
     * Picks the icon for a file from its extension
     *
     * @param fileName
     * @return iconIdentifier
     */
    private static int getIconForFile(String fileName)
    {
        // This default never survives, because every branch below, including the final else,
        // assigns a value.
        int iconIdentifier = R.drawable.icon_xlsx_flat_64;
        // Only all-lowercase or all-uppercase suffixes match, so a name like "a.Pdf" falls through
        // to the generic icon.
        if (fileName.endsWith(".PDF") || fileName.endsWith(".pdf"))
        {
            iconIdentifier = R.drawable.icon_pdf_flat_64;
        } else if (fileName.endsWith(".PNG") || fileName.endsWith(".png"))
        {
            iconIdentifier = R.drawable.icon_png_flat_64;
        } else if (fileName.endsWith(".JPG") || fileName.endsWith(".jpg"))
        {
            iconIdentifier = R.drawable.icon_jpg_flat_64;
        } else if (fileName.endsWith(".JPEG") || fileName.endsWith(".jpeg"))
        {
            // JPEG and JPG files share the same icon.
            iconIdentifier = R.drawable.icon_jpg_flat_64;
        } else if (fileName.endsWith(".DOC") || fileName.endsWith(".doc"))
        {
            iconIdentifier = R.drawable.icon_doc_flat_64;
        } else if (fileName.endsWith(".DOCX") || fileName.endsWith(".docx"))
        {
            iconIdentifier = R.drawable.icon_docx_flat_64;
        } else if (fileName.endsWith(".XLSX") || fileName.endsWith(".xlsx") || fileName.endsWith(".XLX") || fileName.endsWith(".xlx"))
        {
            iconIdentifier = R.drawable.icon_xlsx_flat_64;
        } else if (fileName.endsWith(".CSS") || fileName.endsWith(".css"))
        {
            iconIdentifier = R.drawable.icon_css_flat_64;
        } else if (fileName.endsWith(".ZIP") || fileName.endsWith(".zip"))
        {
            iconIdentifier = R.drawable.icon_zip_flat_64;
        } else if (fileName.endsWith(".MP3") || fileName.endsWith(".mp3"))
        {
            iconIdentifier = R.drawable.icon_mp3_flat_64;
        } else if (fileName.endsWith(".PSD") || fileName.endsWith(".psd"))
        {
            iconIdentifier = R.drawable.icon_psd_flat_64;
        } else if (fileName.endsWith(".RAR") || fileName.endsWith(".rar"))
        {
            iconIdentifier = R.drawable.icon_rar_flat_64;
        } else if (fileName.endsWith(".SQL") || fileName.endsWith(".sql"))
        {
            iconIdentifier = R.drawable.icon_sql_flat_64;
        } else if (fileName.endsWith(".ppt") || fileName.endsWith(".PPT") || fileName.endsWith(".PPTX") || fileName.endsWith(".pptx"))
        {
            iconIdentifier = R.drawable.icon_ppt_flat_64;
        } else if (fileName.endsWith(".HTML") || fileName.endsWith(".html") || fileName.endsWith(".htm") || fileName.endsWith(".htm"))
        {
            iconIdentifier = R.drawable.icon_html_flat_64;
        } else
        {
            // Any other suffix, or no suffix at all, gets the generic icon; for example,
            // "notes.txt" gets icon_file_flat_64.
            iconIdentifier = R.drawable.icon_file_flat_64;
        }

        return iconIdentifier;
    }

    /**
     * This list is shared between listDownloads and the tap handler and is replaced on each
     * listing.
     */
    private static ArrayList<DownloadItem> downloadItems = null;

    /**
     * Opens given file path
     * works only if an app for its type is present in phone
     *
     * @param uri
     */

    private void openFile(String uri)
    {
        Intent intent = new Intent();
        // ACTION_VIEW lets the system choose an installed app that is registered for the MIME type
        // set below.
        intent.setAction(Intent.ACTION_VIEW);

        File file = new File(uri);
        String fileName = file.getName();

        String mimeType = "";
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        Uri fileUri = Uri.fromFile(file);
        // The extension is whatever follows the last dot: "report.final.PDF" splits into three
        // parts, and the last one, "PDF", becomes "pdf" for the lookup. A name with no dot uses
        // the whole name as its extension.
        String[] str = fileName.split("\\.");
        String extension = str[str.length - 1];
        AppHelper.logDebug("Ext type-" + extension);
        // Locale.ROOT keeps lowercasing the same on every device language; an unknown extension
        // gives a null type.
        mimeType = myMime.getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
        intent.setDataAndType(fileUri, mimeType);
        try
        {
            // When no app handles the type, ActivityNotFoundException is thrown and shown as a
            // toast; any other failure gets a different toast.
            startActivity(intent);
        } catch (ActivityNotFoundException e)
        {
            helper.showToast("No App for this type of file", activity);
        } catch (Exception e)
        {
            helper.showToast("File doesn't supported", activity);
        }
    }

    /**
     * @return downloaded files, or null if the downloads directory can't be listed
     */
    public static ArrayList<DownloadItem> listDownloads()
    {
        // A fresh list is assigned before the directory check, so the static field holds an empty
        // list even when null is returned.
        downloadItems = new ArrayList<DownloadItem>();
        File path = new File(MainActivity.DOWNLOADS_DIRECTORY);
        File[] files = path.listFiles();
        // listFiles returns null when the path is not a readable directory, and callers treat that
        // as "no data". An empty directory instead gives an empty list.
        if (files == null)
            return null;
        // Files are added from last to first, so the rows appear in the reverse of listFiles'
        // order, which itself has no guaranteed sorting.
        for (int i = files.length - 1; i >= 0; --i)
        {
            DownloadItem item = new DownloadItem();
            item.setIcon(getIconForFile(files[i].getName()));
            item.setFileName(files[i].getName());
            downloadItems.add(item);
        }
        return downloadItems;
    }

    /**
     * Gets the app context.
     *
     * @return App's current context
     */
    private Context getAppContext()
    {
        return getApplicationContext();
    }

    /**
     * RecyclerView
     * Used to render custom list
     */
    private RecyclerView recyclerView;

    /**
     * OnCreate predefined callback from android
     * used to setup UI, initialize required components
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        // helper is built with the application context and not the activity.
        helper = new AppHelper(getAppContext(),
                AppConstants.TAG);

        try
        {
            // getSupportActionBar can return null; the resulting NullPointerException is caught
            // and shown as a toast.
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e)
        {
            helper.showToast("Could not set back button", activity);
        } catch (Exception e)
        {
            helper.showToast("Some error occurred while setting up back button", activity);
        }

        try
        {
            // This local variable refers to the same list that listDownloads stored in the static
            // field.
            ArrayList<DownloadItem> downloadItems = listDownloads();
            recyclerView = (RecyclerView) findViewById(R.id.drawerList);
            // Null means the directory couldn't be listed, so the empty view is shown and the list
            // is hidden. The adapter setup below still runs with this null list.
            if (downloadItems==null){
                findViewById(R.id.downloadsListEmpty).setVisibility(View.VISIBLE);
                helper.showToast("No data in downloads", activity);
                recyclerView.setVisibility(View.GONE);
            }
            adapter = new DownloadsAdapter(getAppContext(), downloadItems);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // RecyclerTouchListener turns touches on rows into ItemClickListener calls.
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(activity, recyclerView, new
                    ItemClickListener() {

                        @Override
                        public void onItemClick(View view, int position) {
                            // The directory string is joined to the name with no separator added.
                            AppHelper.logDebug("OnClick = " + MainActivity.DOWNLOADS_DIRECTORY + Downloads.downloadItems.get(position).getFileName());

                            // The position indexes the static list, whose order matches the
                            // adapter's rows.
                            openFile(MainActivity.DOWNLOADS_DIRECTORY + Downloads.downloadItems.get(position).getFileName());
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {

                        }
                    }));
        } catch (NullPointerException e)
        {
            // A NullPointerException during list setup is only logged, with no toast.
            AppHelper.logDebug("No data in downloads");
        } catch (Exception e)
        {
            helper.showToast("Something went wrong!", activity);
        }

    }
    /**
     * Inflates the downloads menu into the action bar
     *
     * @param menu
     * @return menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Add items to the action bar if present
        getMenuInflater().inflate(R.menu.downloads_menu, menu);
        // The default implementation returns true, which lets the inflated menu be shown.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * overriding on Pause method
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        // Only logs the pause event after the framework call.
        AppHelper.logDebug("Event-onPause");
    }

    /**
     * overriding onStop method
     */
    @Override
    protected void onStop()
    {
        // Only delegates to the framework.
        super.onStop();
    }

}
