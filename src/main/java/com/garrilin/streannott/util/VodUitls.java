package com.garrilin.streannott.util;

import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.content.VideoOnDemandInfoDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * VOD list helpers.
 */
public class VodUitls {

    /**
     * The info in the selected language, else the first one. Never null: with no info at all an
     * empty one is returned.
     */
    public static VideoOnDemandInfoDTO findVideoOnDemandInfo(List<VideoOnDemandInfoDTO> infos) {
        if (infos == null || infos.isEmpty()) {
            return new VideoOnDemandInfoDTO();
        }
        String language = SharedPreferencesHelper.getSelectedLanguage();
        for (VideoOnDemandInfoDTO info : infos) {
            if (info != null && info.getLanguageCode() != null && info.getLanguageCode().equalsIgnoreCase(language)) {
                return info;
            }
        }
        return infos.get(0) != null ? infos.get(0) : new VideoOnDemandInfoDTO();
    }

    /**
     * The list without repeated ids, in the order of first appearance.
     */
    public static List<VideoOnDemand> uniqueList(List<VideoOnDemand> vods) {
        Map<String, VideoOnDemand> unique = new LinkedHashMap<>();
        for (VideoOnDemand vod : vods) {
            if (!unique.containsKey(vod.getId())) {
                unique.put(vod.getId(), vod);
            }
        }
        return new ArrayList<>(unique.values());
    }

    /**
     * Sorts the list in place: VODs of the selected VOD's category first, the others after; the
     * order within each part is kept.
     */
    public static List<VideoOnDemand> sortVods(List<VideoOnDemand> vods, VideoOnDemand selected) {
        final String categoryId = selected != null && selected.getCategory() != null ? selected.getCategory().getId() : null;
        Collections.sort(vods, (a, b) -> Integer.compare(rank(a, categoryId), rank(b, categoryId)));
        return vods;
    }

    private static int rank(VideoOnDemand vod, String categoryId) {
        return categoryId != null && vod.getCategory() != null && categoryId.equals(vod.getCategory().getId()) ? 0 : 1;
    }
}
