package com.naver.sally.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.naver.sally.model.LocalSearchModels.Message.Result.LocalSearchModel;
import com.naver.sally.model.ParcelableLocalSearchModels.ParcelableMessage.ParcelableResult.ParcelableLocalSearchModel;

import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * RecentSearchModels contains a List<RecentSearchModel>. Each RecentSearchModel item represents a recent search record.
 */
public class RecentSearchModels implements Parcelable {
    /** The tag of current class. */
    public static final String TAG = RecentSearchModels.class.getSimpleName();

    /** Model list to store RecentSearchModel item. */
    private List<RecentSearchModel> models;

    /**
     * Construct the instance through cursor.
     * Each SearchModel item in cursor represents a recent search record.
     */
    public RecentSearchModels(Cursor cursor) {
        // Vector keeps the list synchronized. A null or empty cursor leaves the instance with no
        // items.
        models = new Vector<RecentSearchModel>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                models.add(new RecentSearchModel(cursor));
            } while (cursor.moveToNext());
        }        
    }

    /** Construct the instance with a parcel object. */
    private RecentSearchModels(Parcel src) {
        models = new Vector<RecentSearchModel>();
        // Each element is rebuilt through RecentSearchModel.CREATOR, using the class loader given
        // here.
        src.readList(models, RecentSearchModel.class.getClassLoader());
    }
    
    /**
     * Return the number of items in current instance.
     * 
     * @return The number of items in current instance.
     */
    public int size() {
        return models.size();
    }
    
    /**
     * Add a RecentSearchModel item into current instance.
     * 
     * @param model RecentSearchModel item.
     */
    public void addModel(RecentSearchModel model) {
        models.add(model);
    }
    
    /**
     * Remove an item by the position of the item.
     * 
     * @param position The position of RecentSearchModel item to remove. 
     */
    public void removeModel(int position) {
        // Positions at or beyond the end are ignored, but a negative position still throws.
        if (position < models.size()) {
            models.remove(position);
        }
    }
    
    /**
     * Get a RecentSearchModel item by the position of the item.
     * 
     * @param position The position of RecentSearchModel item to get. 
     */
    public RecentSearchModel getModel(int position) {
        // Throws if position is outside 0 to size() - 1.
        return models.get(position);
    }
    
    /**
     * Get the last item in model list. If the list is empty, return null.
     * 
     * @return The last item in model list. null if empty.
     */
    public RecentSearchModel getLastModel() {
        RecentSearchModel model = null;
        int len = models.size();
        if (len > 0) {
            model = models.get(len - 1);
        }
        
        return model;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(models);
    }

    /** The instance creator. */
    public static final Parcelable.Creator<RecentSearchModels> CREATOR = new Parcelable.Creator<RecentSearchModels>() {
        @Override
        public RecentSearchModels[] newArray(int size) {
            return new RecentSearchModels[size];
        }

        @Override
        public RecentSearchModels createFromParcel(Parcel source) {
            return new RecentSearchModels(source);
        }
    };
    
    /** RecentSearchModel represents a recent search record. */
    static public class RecentSearchModel implements Parcelable {

        /** The tag of current class. */
        public static final String TAG = RecentSearchModels.class.getSimpleName();
        
        /** Show a search query in list. For example, "열차", "투표" .*/
        public static final int RECENT_TYPE_QUERY = 0;
        
        /** Show a place title. For example, "Gate 1". */
        public static final int RECENT_TYPE_SEARCH_RESULT = 1; 
        
        /** The id of row in database. the default value is -1. */
        public long _id = -1;

        /** The time of this recent record. */
        public Date time;
        /** The Complex ID of this recent record. */
        public String complexId;

        /** The type of current recent record. */
        public int recentType;
        /** Real content of current recent record. It can be a query string or a LocalSearchModel object. */
        public Object content;
        
        /**
         * These column indexes are cached statically from the first cursor seen. Every cursor
         * passed in later must therefore have the same column layout.
         */
        private static int idColumnIndex  = -1;
        private static int contentColumnIndex = -1;
        
        /**
         * Construct the SearchModel instance for a search result from a certain search model and complex id.
         * 
         * @param content The LocalSearchModel contains information of a place.
         * @param complexId The complex id of current place.
         */
        public RecentSearchModel(LocalSearchModel content, String complexId) {
            this.recentType = RECENT_TYPE_SEARCH_RESULT;
            this.time = new Date();
            this.complexId = complexId;
            this.content = content;
        }
        
        /**
         * Construct the SearchModel instance for a query record from query and complex id.
         * 
         * @param query The query string contains a search query.
         * @param complexId The complex id of current place.
         */
        public RecentSearchModel(String query, String complexId) {
            this.recentType = RECENT_TYPE_QUERY;
            this.time = new Date();
            this.complexId = complexId;
            this.content = query;
        }
        
        /**
         * Construct the RecentSearchModel instance through a cursor.
         * 
         * @param cursor The cursor contains a record of recent search.
         */
        public RecentSearchModel(Cursor cursor) {
            if (idColumnIndex == -1) {
                idColumnIndex = cursor.getColumnIndex("_id");
            }
            if (contentColumnIndex == -1) {
                contentColumnIndex = cursor.getColumnIndex("content");
            }
            
            // The content column holds a record marshalled in writeToParcel order. The _id inside
            // that blob is then replaced by the row id from the cursor.
            byte[] contentBytes = cursor.getBlob(contentColumnIndex);
            
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(contentBytes, 0, contentBytes.length);
            // unmarshall leaves the data position at the end of the bytes. Without this rewind,
            // the reads would start past the data.
            parcel.setDataPosition(0);
            readFromParcel(parcel);
            
            this._id = cursor.getLong(idColumnIndex);
            
        }
        
        /** Get the instance from a parcel. */
        private RecentSearchModel(Parcel src) {
            readFromParcel(src);        
        }
        
        /**
         * Get a unique value with type and content of current record object.
         * 
         * @return The unique value.
         */
        public int getUniqueValue() {
            // The value is the hash of complexId, then the query or place localNum, then the type,
            // joined as one string. For example, complexId "C1", query "abc" and type 0 hash
            // "C1abc0". The time is not part of the value, so repeating the same search gives the
            // same value.
            int toReturn;
            if (recentType == RECENT_TYPE_QUERY) {
                toReturn = (complexId + content + recentType).hashCode();
            } else {
                // Every type other than RECENT_TYPE_QUERY is treated as a search result, so
                // content must be a LocalSearchModel here.
                LocalSearchModel model = (LocalSearchModel) content;
                toReturn = (complexId + model.localNum + recentType).hashCode();
            }
            return toReturn;
        }
        
        /**
         * Get the title of a place in current record.
         * 
         * @return The title of a place in current record.
         */
        public String getSearchObjTitle() {
            // Only valid for RECENT_TYPE_SEARCH_RESULT records. A query record holds a String, and
            // this cast throws for it.
            LocalSearchModel model = (LocalSearchModel) this.content;
            return model.getSearchObjTitle();
        }

        /**
         * Get the zone name of a place of current record.
         * 
         * @return The zone name of a place of current record.
         */
        public String getZoneName() {
            LocalSearchModel model = (LocalSearchModel) this.content;
            return model.getZoneName();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // recentType is written first because the reader uses it to decide how content is
            // stored. time must be non-null.
            dest.writeInt(recentType);
            dest.writeLong(_id);
            dest.writeLong(time.getTime());
            dest.writeString(complexId);
            
            if(recentType == RECENT_TYPE_QUERY)
            {
                dest.writeString((String) content);
            } else {
                ParcelableLocalSearchModel ls = new ParcelableLocalSearchModel((LocalSearchModel) content);
                dest.writeParcelable(ls, flags);
            }
        }

        private void readFromParcel(Parcel src)
        {
            this.recentType = src.readInt();
            this._id        = src.readLong();
            this.time       = new Date(src.readLong());
            this.complexId  = src.readString();
            
            if(this.recentType == RECENT_TYPE_QUERY)
            {
                this.content = src.readString();
            } else {
                // A search result comes back as ParcelableLocalSearchModel, a LocalSearchModel
                // subclass, so the casts above still hold.
                this.content = src.readParcelable(ParcelableLocalSearchModel.class.getClassLoader());
            }
        }
        
        /** The instance creator. */
        public static final Parcelable.Creator<RecentSearchModel> CREATOR = new Parcelable.Creator<RecentSearchModel>() {
            @Override
            public RecentSearchModel[] newArray(int size) {
                return new RecentSearchModel[size];
            }

            @Override
            public RecentSearchModel createFromParcel(Parcel source) {
                return new RecentSearchModel(source);
            }
        };
    }
}
