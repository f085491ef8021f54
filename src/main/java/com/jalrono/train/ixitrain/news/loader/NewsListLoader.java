/*
 * Fetches the news feed for one news type on a loader worker thread and turns its JSON into
 * TrainNewsModel objects. loadInBackground calls loadNews, which builds the URL from the type,
 * reads the body through CacheManager and passes it to parseNews. For type 1, an empty model is
 * then inserted at index 1 of a non-empty result. The result is null, not an empty list, when the
 * request throws, the body fails the StringUtils emptiness check, or parseNews rejects the JSON.
 */
package com.jalrono.train.ixitrain.news.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;
import android.text.Html;

import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.news.model.TrainNewsModel;
import com.jalrono.train.ixitrain.util.TrainUrls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NewsListLoader extends AsyncTaskLoader<List<TrainNewsModel>> {

    /**
     * Set once in the constructor; it picks the feed URL and decides whether the placeholder is
     * inserted.
     */
    private int type;

    public NewsListLoader(Context context, int newsType) {
        super(context);
        this.type = newsType;
    }

    public List<TrainNewsModel> loadNews() {
        ArrayList<TrainNewsModel> trainNewsModels = null;

        String url = TrainUrls.getTrainStoriesUrl(this.type);

        String response = null;
        try {
            // An IOException is only printed; response stays null, so the method returns null.
            response = CacheManager.getInstance().get(String.class, url, 2);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (StringUtils.isNotEmpty(response)) {
            trainNewsModels = parseNews(response);

            // The null check covers a rejected response. The size check keeps add(1, ...) legal:
            // on a one-item list, index 1 is the end, so the placeholder goes last; on an empty
            // list, the insert would throw IndexOutOfBoundsException.
            if (type == 1 && trainNewsModels != null && trainNewsModels.size() > 0) {
                // empty model used as a placeholder at the second position
                TrainNewsModel padding = new TrainNewsModel();
                trainNewsModels.add(1, padding);
            }

        }
        return trainNewsModels;
    }

    /**
     * Returns null when the top-level object can't be parsed or lacks "status" equal to "ok" (case
     * ignored) or a "posts" array. Otherwise it returns a list, possibly empty, with one model per
     * post that parsed.
     */
    public ArrayList<TrainNewsModel> parseNews(String response) {
        JSONArray posts = null;
        try {
            JSONObject newsResponse = new JSONObject(response);
            if (!newsResponse.getString("status").equalsIgnoreCase("ok")) {
                return null;
            }
            posts = newsResponse.getJSONArray("posts");
        } catch (Exception e) {
            return null;
        }

        ArrayList<TrainNewsModel> trainNewsModels = new ArrayList<TrainNewsModel>();

        // Each post has its own try, so a post missing title, date, id, url or content is dropped
        // without stopping the loop.
        for (int i = 0; i < posts.length(); i++) {
            try {
                JSONObject item = posts.getJSONObject(i);
                TrainNewsModel trainNewsModel = new TrainNewsModel();
                // Html.fromHtml reduces markup and entities to plain text, so "A &amp; B" becomes
                // "A & B".
                trainNewsModel.setTitle(Html.fromHtml(item.getString("title")).toString());
                trainNewsModel.setDate(item.getString("date"));
                trainNewsModel.setId(item.getLong("id"));
                trainNewsModel.setUrl(item.getString("url"));
                trainNewsModel.setContent(item.getString("content"));

                if (item.has("author")) {
                    // Author may be an object or an array; only the first element of a non-empty
                    // array is used, and author stays unset without a "name" key.
                    Object author = item.get("author");

                    if (author instanceof JSONArray && ((JSONArray) author).length() > 0) {
                        author = ((JSONArray) author).getJSONObject(0);
                    }

                    if (author instanceof JSONObject) {
                        if(((JSONObject) author).has("name")) {
                            trainNewsModel.setAuthor(((JSONObject) author).getString("name"));
                        }
                    }
                }


                // The nested try means a malformed image field costs only the images; the post
                // itself is still added below.
                try {
                    boolean hasThumbnail = false;
                    if (item.has("thumbnail")) {
                        String thumbnailImage = item.getString("thumbnail");
                        if (!thumbnailImage.equals("")) {
                            trainNewsModel.setThumbnailUrl(thumbnailImage);
                            hasThumbnail = true;
                        }
                    }
                    if (item.has("attachments")) {
                        JSONArray attachments = item.getJSONArray("attachments");
                        if (attachments.length() > 0) {
                            JSONObject attachment = attachments.getJSONObject(0);
                            if (attachment.has("images") && attachment.optJSONObject("images") != null) {
                                // Only the first attachment is examined; "medium_large" is
                                // preferred and "medium" is the fallback.
                                JSONObject image = attachment.getJSONObject("images").optJSONObject("medium_large");
                                if (image == null) image = attachment.getJSONObject("images").optJSONObject("medium");
                                if (image != null) trainNewsModel.setAttachmentUrl(image.getString("url"));
                                // Attachment thumbnails never replace a non-empty top-level
                                // thumbnail, and "post-thumbnail" is tried before "thumbnail".
                                if (!hasThumbnail) {
                                    if (attachment.getJSONObject("images").has("post-thumbnail"))
                                        trainNewsModel.setThumbnailUrl(attachment.getJSONObject("images").getJSONObject("post-thumbnail").getString("url"));
                                    else if (attachment.getJSONObject("images").has("thumbnail"))
                                        trainNewsModel.setThumbnailUrl(attachment.getJSONObject("images").getJSONObject("thumbnail").getString("url"));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    "Item ".concat(String.valueOf(i)).concat(" of ").concat(String.valueOf(posts.length())).concat(" will have no thumbnail or image because of exception!");
                }
                trainNewsModels.add(trainNewsModel);
            } catch (Exception e) {
                "Item ".concat(String.valueOf(i)).concat(" of ").concat(String.valueOf(posts.length())).concat(" has been skipped due to exception!");
            }
        }

        return trainNewsModels;
    }

    @Override
    public List<TrainNewsModel> loadInBackground() {
        return loadNews();
    }

}
