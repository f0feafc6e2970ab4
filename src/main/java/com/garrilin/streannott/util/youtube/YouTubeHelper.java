/*
 * Groups videos by the id of every category of type "youtube" that each video carries, so a video
 * in two such categories appears in both lists. The result is a TreeMap, which orders keys as
 * strings. For example, video A in categories "5" and "12" and video B in "5" give {"12": [A],
 * "5": [A, B]}. A null video list yields an empty map, and a video with null categories is left
 * out.
 */
package com.garrilin.streannott.util.youtube;

import com.garrilin.streannott.model.content.Category;
import com.garrilin.streannott.model.content.CategoryDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.reseller.YoutubeVideos;
import com.garrilin.streannott.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class YouTubeHelper {

    public static Map<String, List<YoutubeVideos>> splitVodsInCategories(ResellerDTO resellerDTO, List<YoutubeVideos> youtubeVideos) {
        Map<String, List<YoutubeVideos>> videosCategories = new TreeMap<>();
        List<Category> youtubeVideosCategories = new ArrayList<>();

        if (youtubeVideos != null) {
            String addedCatIds = "";
            for (YoutubeVideos vod : youtubeVideos) {
                if (vod.getCategories() != null) {
                    for (CategoryDTO category : vod.getCategories()) {
                        if (category.getType().equals("youtube")) {
                            // The first video seen for an id creates that id's list and later ones
                            // are appended, so each list keeps the order of the input.
                            if (videosCategories.containsKey(category.getId())) {
                                videosCategories.get(category.getId()).add(vod);
                            } else {
                                List<YoutubeVideos> vodsInCategory = new ArrayList<>();
                                vodsInCategory.add(vod);
                                videosCategories.put(category.getId(), vodsInCategory);
                            }
                        }
                    }
                }
                if (resellerDTO.getCategories() != null) {
                    for (CategoryDTO category : resellerDTO.getCategories()) {
                        Logger.log(" category .getType " + category.getType());
                        if (category.getType().equals("youtube")) {
                            if (!addedCatIds.contains(category.getId())) {
                                Logger.log("youtubeVideosCategories add " + category.getId());
                                Logger.log("youtubeVideosCategories addedCatIds  " + addedCatIds);
                                youtubeVideosCategories.add(new Category(category));
                                addedCatIds += category.getId();
                            }
                        }
                    }
                    if (youtubeVideosCategories.size() > 0) {
                        Collections.sort(youtubeVideosCategories, new Comparator<Category>() {
                            @Override
                            public int compare(Category category, Category t1) {
                                return category.getOrder() - t1.getOrder();
                            }
                        });

                    }

                }
            }
        }


        return videosCategories;
    }
}
