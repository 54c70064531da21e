/*
 * Gson-mapped nesting props, pageProps, itemInfo, itemStruct, with each level created eagerly. A
 * fresh instance can therefore be walked down to itemStruct without null checks.
 */
package by.soldavel.downloader._dos_resp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class _dos_BaseResp {
    @SerializedName("props")
    @Expose
    public Props props = new Props();

    public static class ItemInfo {
        @SerializedName("itemStruct")
        @Expose
        public _dos_PostData itemStruct = new _dos_PostData();

        public ItemInfo() {
        }
    }

    public static class PageProps {
        @SerializedName("itemInfo")
        @Expose
        public ItemInfo itemInfo = new ItemInfo();

        public PageProps() {
        }
    }

    public static class Props {
        @SerializedName("pageProps")
        @Expose
        public PageProps pageProps = new PageProps();

        public Props() {
        }
    }
}
