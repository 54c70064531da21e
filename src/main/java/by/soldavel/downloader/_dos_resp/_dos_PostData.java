/*
 * Gson model of a post's music: title, author, album, cover image URLs and play URL. All are
 * strings that stay null when missing from the JSON.
 */
package by.soldavel.downloader._dos_resp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class _dos_PostData {
    @SerializedName("music")
    @Expose
    public Music music = new Music();

    public static class Music {
        @SerializedName("album")
        @Expose
        public String album;
        @SerializedName("authorName")
        @Expose
        public String authorName;
        @SerializedName("coverLarge")
        @Expose
        public String coverLarge;
        @SerializedName("coverThumb")
        @Expose
        public String coverThumb;
        @SerializedName("playUrl")
        @Expose
        public String playUrl;
        @SerializedName("title")
        @Expose
        public String title;

        public Music() {
        }
    }
}
