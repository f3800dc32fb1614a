/*
 * Holds one row's data for DownloadsAdapter, a drawable resource id for the icon and the file's
 * name, both set through setters after construction.
 */
package in.wellanex.materialtest;

/**
 * A file of the downloads folder: its type's icon and its name.
 */
public class DownloadItem {
    private int icon;
    private String fileName;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
