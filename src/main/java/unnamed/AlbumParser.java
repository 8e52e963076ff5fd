/*
 * Builds a list of Album objects from a JSON album list, and writes that JSON to the cache.
 * loadFromStorage reads the JSON stored under a name through ConfigCache and passes it to parse.
 * parse never returns null, only a list that may be empty. saveToCache stores the text under the
 * same kind of storage name.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.aldaren.photocollage.catfacepro.model.Album;

public class AlbumParser extends BaseJsonParser<ArrayList<Album>> {

    public ArrayList<Album> loadFromStorage(Context context, String storageName) {
        return parse(ConfigCache.readJsonFromCache(context, storageName));
    }

    public ArrayList<Album> parse(JSONObject json) {
        ArrayList<Album> albums = new ArrayList<>();

        // Only status 1 is accepted; a null object or any other status gives an empty list.
        if (json != null && json.optInt("status") == 1) {
            String defImage = json.optString("image");
            String defThumb = json.optString("thumb");
            JSONArray albumArray = json.optJSONArray("data");

            // The top-level image and thumb are fallbacks for every album, so if either is empty,
            // or data is missing, nothing is parsed, even albums that carry their own URLs.
            if (albumArray != null && !TextUtils.isEmpty(defImage) && !TextUtils.isEmpty(defThumb)) {
                for (int i = 0; i < albumArray.length(); i++) {
                    JSONObject albumJson = albumArray.optJSONObject(i);
                    // Entries that are not JSON objects are skipped, so the result can be shorter
                    // than the array.
                    if (albumJson != null) {
                        Album album = new Album();
                        album.setName(albumJson.optString("name"));
                        album.setLocation(albumJson.optString("location"));
                        album.setTotalImage(albumJson.optInt("total_image"));
                        // optString uses the default only when the key is absent; a key present
                        // with an empty string gives "", which the next two lines replace with the
                        // default.
                        String imageUrl = albumJson.optString("image", defImage);
                        String thumbUrl = albumJson.optString("thumb", defThumb);
                        album.setImage(TextUtils.isEmpty(imageUrl) ? defImage : imageUrl);
                        album.setThumb(TextUtils.isEmpty(thumbUrl) ? defThumb : thumbUrl);

                        try {
                            // The tab icon is the thumbnail of sticker 9. A formatting failure only
                            // leaves the icon unset; the album is still added.
                            album.setIcon(String.format(album.getThumbUrlFormat(), album.getLocation(), 9));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        albums.add(album);
                    }
                }
            }
        }

        return albums;
    }

    @Override
    public void saveToCache(Context context, JSONObject src, String storageName) {
        // src must not be null, since its toString() text is what gets written.
        ConfigCache.writeCache(context, src.toString(), storageName);
    }

}
