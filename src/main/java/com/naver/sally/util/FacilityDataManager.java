/*
 * Static helpers that read from the metadata held by the ChunkDataManager singleton: a display
 * name for an id, whether any group node has been invalidated, and the metadata version string.
 */
package com.naver.sally.util;

import com.naver.map.model.GroupNode;
import com.naver.map.model.InternationalName;
import com.naver.sally.data.ChunkDataManager;

public class FacilityDataManager {

    public static String getNameById(final String id) {
        String retVal = "";
        // If the metadata has no name for the id, the result is an empty string rather than null.
        InternationalName interNationName = ChunkDataManager.getInstance().getMetadata().getName(id);
        if (interNationName != null) {
            retVal = interNationName.toString();
        }
        return retVal;
    }

    public static boolean hasToUpdateComplex() {
        boolean retVal = false;

        ChunkDataManager cdm = ChunkDataManager.getInstance();
        if(cdm != null)
            for (GroupNode groupNode : cdm.getMetadata().getGroupNodes()) {
                if (cdm.isInvalidated(groupNode.getId())) {
                    retVal = true;
                    break;
                }
            }
        else
            retVal = false;
        return retVal;
    }

    public static String getCurrentMetaDataVersion() {
        String s;
        // Returns null until ChunkDataManager is initialized, so the metadata is read only after
        // that point.
        if(!ChunkDataManager.isInitialized() ) {
            s = null;
        } else {
            ChunkDataManager cdm = ChunkDataManager.getInstance();
            s = cdm.getMetadata().getMetadataVersion();
        }
        return s;
    }


}
