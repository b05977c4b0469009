/*
 * Serializes a LocalInfoModel and each of its nested record types to and from an Android Parcel.
 * Each wrapper class extends the plain model type it carries. Its copy constructor takes an
 * existing instance for sending, and its Parcel constructor rebuilds one by reading fields in
 * exactly the order its writeToParcel wrote them. Before writing, the top-level writeToParcel
 * converts every element of each nested list into its matching wrapper, so the reading side's
 * readList calls can find each wrapper's CREATOR through the class loaders they pass. Types that
 * hold lists of their own (phone titles, business-hour descriptions, menu titles, exit subway info
 * and exit directions) repeat this wrap-then-write pattern one level down. The read and write
 * sequences form one contract, so any field added, removed or moved in one must be mirrored in the
 * other.
 */
package com.naver.sally.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances built from an existing model are the ones written out; instances built from a Parcel
 * are what the receiving side gets back through CREATOR.
 */
public class ParcelableLocalInfoModel extends LocalInfoModel implements Parcelable {

    /**
     * Fields are copied by the base class copy constructor, so this object carries the same values
     * and list references as the model it was given.
     */
    public ParcelableLocalInfoModel(LocalInfoModel localInfoModel) {
        super(localInfoModel);
    }
    
    /**
     * A Parcel carries no field names, only values in sequence, so each read here must match the
     * type and position of its write. A misplaced readInt would shift every value read after it.
     * The base no-argument constructor runs implicitly before these reads.
     */
    public ParcelableLocalInfoModel(Parcel in) {
        local_num = in.readInt();
        map_id = in.readInt();
        country_id = in.readString();
        city_id = in.readString();
        town_id = in.readString();
        group_id = in.readString();
        complex_id = in.readString();
        zone_id = in.readString();
        // The two coordinates come after the six id strings and before the four descriptive
        // strings, mirroring writeToParcel.
        map_x = in.readDouble();
        map_y = in.readDouble();
        type = in.readString();
        floor = in.readString();
        z_order = in.readString();
        number = in.readString();
        // readList adds elements into the list object the field already holds, so each of these
        // list fields must be non-null when this line runs. The class loader resolves the class
        // name stored with each element, so elements come back as wrapper instances such as
        // ParcelableFloorDesc, which are still FloorDesc subtypes.
        in.readList(floor_descs, ParcelableFloorDesc.class.getClassLoader());
        in.readList(local_dirs, ParcelableLocalDir.class.getClassLoader());
        in.readList(local_infos, ParcelableLocalInfo.class.getClassLoader());
        in.readList(local_urls, ParcelableLocalUrl.class.getClassLoader());
        in.readList(local_phones, ParcelableLocalPhone.class.getClassLoader());
        in.readList(local_options, ParcelableLocalOption.class.getClassLoader());
        in.readList(local_bizhours, ParcelableLocalBizhour.class.getClassLoader());
        in.readList(local_menus, ParcelableLocalMenu.class.getClassLoader());
        in.readList(local_images, ParcelableLocalImage.class.getClassLoader());
        // readParcelable reads the class name written by writeParcelable and uses this loader to
        // find ParcelableLocalExit's CREATOR. That exit's own Parcel constructor then consumes the
        // subway list, two flag bytes and the direction list.
        local_exit = in.readParcelable(ParcelableLocalExit.class.getClassLoader());
        // Read last because writeToParcel writes this string after the exit object.
        has_detail_info = in.readString();
    }

    /**
     * Returning 0 declares that none of the written values is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the scalars first in the order the Parcel constructor reads them, then nine wrapped
     * lists, the wrapped exit and finally the detail-info string.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(local_num);
        out.writeInt(map_id);
        out.writeString(country_id);
        out.writeString(city_id);
        out.writeString(town_id);
        out.writeString(group_id);
        out.writeString(complex_id);
        out.writeString(zone_id);
        out.writeDouble(map_x);
        out.writeDouble(map_y);
        out.writeString(type);
        out.writeString(floor);
        out.writeString(z_order);
        out.writeString(number);
        
        // New wrapper lists are built so that every element written is a Parcelable with a
        // CREATOR, which the reading side's readList needs to rebuild it. The source lists on this
        // model are only iterated, not replaced.
        List<ParcelableFloorDesc> parcelableFloorDescs = new ArrayList<ParcelableLocalInfoModel.ParcelableFloorDesc>();
        List<ParcelableLocalDir> parcelableLocalDirs = new ArrayList<ParcelableLocalInfoModel.ParcelableLocalDir>();
        List<ParcelableLocalInfo> parcelableLocalInfos = new ArrayList<ParcelableLocalInfoModel.ParcelableLocalInfo>();
        List<ParcelableLocalUrl> parcelableLocalUrls = new ArrayList<ParcelableLocalInfoModel.ParcelableLocalUrl>();
        List<ParcelableLocalPhone> parcelableLocalPhones = new ArrayList<ParcelableLocalInfoModel.ParcelableLocalPhone>();
        List<ParcelableLocalOption> parcelableLocalOptions = new ArrayList<ParcelableLocalInfoModel.ParcelableLocalOption>();
        List<ParcelableLocalBizhour> parcelableLocalBizhours = new ArrayList<ParcelableLocalInfoModel.ParcelableLocalBizhour>();
        List<ParcelableLocalMenu> parcelableLocalMenus = new ArrayList<ParcelableLocalInfoModel.ParcelableLocalMenu>();
        List<ParcelableLocalImage> parcelableLocalImages = new ArrayList<ParcelableLocalInfoModel.ParcelableLocalImage>();
        
        // A null source list leaves its wrapper list empty, so a size of zero is written instead
        // of a null marker, and the reader adds nothing. For example, floor_descs null plus two
        // local_dirs writes an empty list followed by a list of two ParcelableLocalDir.
        if (floor_descs != null) {
            for (FloorDesc floor_desc : floor_descs) {
                parcelableFloorDescs.add(new ParcelableFloorDesc(floor_desc));
            }
        }
        
        if (local_dirs != null) {
            for (LocalDir local_dir : local_dirs) {
                parcelableLocalDirs.add(new ParcelableLocalDir(local_dir));
            }
        }
        
        if (local_infos != null) {
            for (LocalInfo local_info : local_infos) {
                parcelableLocalInfos.add(new ParcelableLocalInfo(local_info));
            }
        }
        
        if (local_urls != null) {
            for (LocalUrl local_url : local_urls) {
                parcelableLocalUrls.add(new ParcelableLocalUrl(local_url));
            }
        }
        
        // Each phone also holds a titles list, which ParcelableLocalPhone wraps itself when it is
        // written.
        if (local_phones != null) {
            for (LocalPhone local_phone : local_phones) {
                parcelableLocalPhones.add(new ParcelableLocalPhone(local_phone));
            }
        }
        
        if (local_options != null) {
            for (LocalOption local_option : local_options) {
                parcelableLocalOptions.add(new ParcelableLocalOption(local_option));
            }
        }
        
        // Each business-hour entry wraps its own descs list when ParcelableLocalBizhour writes it.
        if (local_bizhours != null) {
            for (LocalBizhour local_bizhour : local_bizhours) {
                parcelableLocalBizhours.add(new ParcelableLocalBizhour(local_bizhour));
            }
        }
        
        // Menu titles are wrapped later, inside ParcelableLocalMenu.writeToParcel, using the
        // menu-specific title wrapper.
        if (local_menus != null) {
            for (LocalMenu local_menu : local_menus) {
                parcelableLocalMenus.add(new ParcelableLocalMenu(local_menu));
            }
        }
        
        if (local_images != null) {
            for (LocalImage local_image : local_images) {
                parcelableLocalImages.add(new ParcelableLocalImage(local_image));
            }
        }
        
        // These nine writes follow the same order as the nine readList calls in the Parcel
        // constructor. writeList records the list size and then each element together with its
        // class name.
        out.writeList(parcelableFloorDescs);
        out.writeList(parcelableLocalDirs);
        out.writeList(parcelableLocalInfos);
        out.writeList(parcelableLocalUrls);
        out.writeList(parcelableLocalPhones);
        out.writeList(parcelableLocalOptions);
        out.writeList(parcelableLocalBizhours);
        out.writeList(parcelableLocalMenus);
        out.writeList(parcelableLocalImages);
        
        // The exit is wrapped unconditionally and written with its class name, which
        // readParcelable later uses to locate the matching CREATOR. The flags argument is passed
        // through unchanged.
        ParcelableLocalExit parcelableLocalExit = new ParcelableLocalExit(local_exit);
        out.writeParcelable(parcelableLocalExit, flags);
        out.writeString(has_detail_info);
    }
    
    /**
     * Android finds this public static field by name when unparcelling the class. createFromParcel
     * delegates to the Parcel constructor, and newArray supplies a typed array of the requested
     * length.
     */
    public static final Parcelable.Creator<ParcelableLocalInfoModel> CREATOR = new Creator<ParcelableLocalInfoModel>() {
        @Override
        public ParcelableLocalInfoModel createFromParcel(Parcel in) {
            return new ParcelableLocalInfoModel(in);
        }
 
        @Override
        public ParcelableLocalInfoModel[] newArray(int size) {
            return new ParcelableLocalInfoModel[size];
        }
    };
    
    /**
     * Wrapper for one floor description, made of four strings written and read in the order lang,
     * display_name, full_name, floor_name.
     */
    public static class ParcelableFloorDesc extends FloorDesc implements Parcelable {
        
        public ParcelableFloorDesc(FloorDesc floorDesc) {
            super(floorDesc);
        }
        
        /**
         * All four values are strings, so reordering these reads would not fail. It would silently
         * swap values between fields.
         */
        public ParcelableFloorDesc(Parcel in) {
            lang = in.readString();
            display_name = in.readString();
            full_name = in.readString();
            floor_name = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(lang);
            out.writeString(display_name);
            out.writeString(full_name);
            out.writeString(floor_name);
        }
        
        /**
         * Found through the loader passed to readList in the outer Parcel constructor;
         * createFromParcel reads exactly the four strings writeToParcel wrote.
         */
        public static final Parcelable.Creator<ParcelableFloorDesc> CREATOR = new Creator<ParcelableFloorDesc>() {
            @Override
            public ParcelableFloorDesc createFromParcel(Parcel in) {
                return new ParcelableFloorDesc(in);
            }

            @Override
            public ParcelableFloorDesc[] newArray(int size) {
                return new ParcelableFloorDesc[size];
            }
        };
    }
    
    /**
     * Wrapper for one directory entry holding eleven values that mix strings and ints.
     */
    public static class ParcelableLocalDir extends LocalDir implements Parcelable {

        public ParcelableLocalDir(LocalDir localDir) {
            super(localDir);
        }
        
        /**
         * Strings and ints alternate here, so a read out of step would interpret data written as
         * one type as the other, corrupting every later field.
         */
        public ParcelableLocalDir(Parcel in) {
            lang = in.readString();
            dir_num = in.readInt();
            category_code = in.readString();
            priority = in.readInt();
            min_map_level = in.readInt();
            max_map_level = in.readInt();
            title = in.readString();
            title_disp = in.readString();
            lpath = in.readString();
            npath = in.readString();
            dir_order = in.readInt();
        }
        
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The sequence string, int, string, then three ints, three strings and a final int must
         * stay identical to the reads above.
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(lang);
            out.writeInt(dir_num);
            out.writeString(category_code);
            out.writeInt(priority);
            out.writeInt(min_map_level);
            out.writeInt(max_map_level);
            out.writeString(title);
            out.writeString(title_disp);
            out.writeString(lpath);
            out.writeString(npath);
            out.writeInt(dir_order);
        }
        
        public static final Parcelable.Creator<ParcelableLocalDir> CREATOR = new Creator<ParcelableLocalDir>() {
            @Override
            public ParcelableLocalDir createFromParcel(Parcel in) {
                return new ParcelableLocalDir(in);
            }

            @Override
            public ParcelableLocalDir[] newArray(int size) {
                return new ParcelableLocalDir[size];
            }
        };
    }
    
    /**
     * Wrapper for one localized info record made of seven strings: language, two titles, three
     * address lines and a description.
     */
    public static class ParcelableLocalInfo extends LocalInfo implements Parcelable {
        
        public ParcelableLocalInfo(LocalInfo localInfo) {
            super(localInfo);
        }
        
        public ParcelableLocalInfo(Parcel in) {
            lang = in.readString();
            title = in.readString();
            display_title = in.readString();
            addr1 = in.readString();
            addr2 = in.readString();
            addr3 = in.readString();
            desc = in.readString();
        }
        /**
         * No file descriptors are written, so the flags value is 0.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(lang);
            out.writeString(title);
            out.writeString(display_title);
            out.writeString(addr1);
            out.writeString(addr2);
            out.writeString(addr3);
            out.writeString(desc);
        }
        
        public static final Parcelable.Creator<ParcelableLocalInfo> CREATOR = new Creator<ParcelableLocalInfoModel.ParcelableLocalInfo>() {
            @Override
            public ParcelableLocalInfo createFromParcel(Parcel in) {
                return new ParcelableLocalInfo(in);
            }

            @Override
            public ParcelableLocalInfo[] newArray(int size) {
                return new ParcelableLocalInfo[size];
            }
        };
    }
    
    /**
     * Wrapper for one URL entry: the url string followed by its order int.
     */
    public static class ParcelableLocalUrl extends LocalUrl implements Parcelable {
        
        public ParcelableLocalUrl(LocalUrl localUrl) {
            super(localUrl);
        }
        
        public ParcelableLocalUrl(Parcel in) {
            url = in.readString();
            url_order = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(url);
            out.writeInt(url_order);
        }
        
        public static final Parcelable.Creator<ParcelableLocalUrl> CREATOR = new Creator<ParcelableLocalInfoModel.ParcelableLocalUrl>() {
            @Override
            public ParcelableLocalUrl createFromParcel(Parcel in) {
                return new ParcelableLocalUrl(in);
            }

            @Override
            public ParcelableLocalUrl[] newArray(int size) {
                return new ParcelableLocalUrl[size];
            }
        };
    }
    
    /**
     * Wrapper for one phone entry: the phone string followed by a nested list of localized titles.
     */
    public static class ParcelableLocalPhone extends LocalPhone implements Parcelable {

        public ParcelableLocalPhone(LocalPhone localPhone) {
            super(localPhone);
        }
        
        public ParcelableLocalPhone(Parcel in) {
            phone = in.readString();
            // Appends into the titles list the field already holds, resolving each element through
            // the phone-specific ParcelableTitle loader.
            in.readList(titles, ParcelableTitle.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(phone);
            // Titles are wrapped for the same reason as the outer lists, and a null titles list is
            // written as an empty list of size zero.
            List<ParcelableTitle> parcelableLocalPhoneTitles = new ArrayList<ParcelableLocalInfoModel.ParcelableLocalPhone.ParcelableTitle>();
            if (titles != null) {
                for (LocalPhone.Title title : titles) {
                    parcelableLocalPhoneTitles.add(new ParcelableTitle(title));
                }
            }
            out.writeList(parcelableLocalPhoneTitles);
        }
        
        public static final Parcelable.Creator<ParcelableLocalPhone> CREATOR = new Creator<ParcelableLocalInfoModel.ParcelableLocalPhone>() {
            @Override
            public ParcelableLocalPhone createFromParcel(Parcel in) {
                return new ParcelableLocalPhone(in);
            }

            @Override
            public ParcelableLocalPhone[] newArray(int size) {
                return new ParcelableLocalPhone[size];
            }
        };

        /**
         * This class extends LocalPhone.Title and is distinct from
         * ParcelableLocalMenu.ParcelableTitle. Inside ParcelableLocalPhone, the simple name
         * ParcelableTitle resolves to this class.
         */
        public static class ParcelableTitle extends LocalPhone.Title implements Parcelable {
            
            public ParcelableTitle(LocalPhone.Title title) {
                super(title);
            }
            
            /**
             * Reads lang, then title, matching the two writeString calls below.
             */
            public ParcelableTitle(Parcel in) {
                lang = in.readString();
                title = in.readString();
            }
            
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel out, int flags) {
                out.writeString(lang);
                out.writeString(title);
            }
            
            public static final Parcelable.Creator<ParcelableTitle> CREATOR = new Creator<ParcelableLocalInfoModel.ParcelableLocalPhone.ParcelableTitle>() {
                @Override
                public ParcelableTitle createFromParcel(Parcel in) {
                    return new ParcelableTitle(in);
                }
                
                @Override
                public ParcelableTitle[] newArray(int size) {
                    return new ParcelableTitle[size];
                }
            };
        }
    }
    
    /**
     * Wrapper for one option entry: an int id, a string usage value and an int order.
     */
    public static class ParcelableLocalOption extends LocalOption implements Parcelable {
        
        public ParcelableLocalOption(LocalOption localOption) {
            super(localOption);
        }
        
        /**
         * The int, string, int pattern here must match writeToParcel exactly.
         */
        public ParcelableLocalOption(Parcel in) {
            option_id = in.readInt();
            option_use = in.readString();
            option_order = in.readInt();
        }
        
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(option_id);
            out.writeString(option_use);
            out.writeInt(option_order);
        }
        
        public static final Parcelable.Creator<ParcelableLocalOption> CREATOR = new Creator<ParcelableLocalInfoModel.ParcelableLocalOption>() {
            @Override
            public ParcelableLocalOption createFromParcel(Parcel in) {
                return new ParcelableLocalOption(in);
            }
            
            @Override
            public ParcelableLocalOption[] newArray(int size) {
                return new ParcelableLocalOption[size];
            }
        };
    }
    
    /**
     * Wrapper for one business-hours entry: four strings (day, start, end, day off) followed by a
     * list of localized descriptions.
     */
    public static class ParcelableLocalBizhour extends LocalBizhour implements Parcelable {

        public ParcelableLocalBizhour(LocalBizhour localBizhour) {
            super(localBizhour);
        }
        
        public ParcelableLocalBizhour(Parcel in) {
            day = in.readString();
            start_time = in.readString();
            end_time = in.readString();
            day_off = in.readString();
            // The descriptions come last, after the four strings, and are appended into the
            // existing descs list through the ParcelableDesc loader.
            in.readList(descs, ParcelableDesc.class.getClassLoader());
        }
        
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(day);
            out.writeString(start_time);
            out.writeString(end_time);
            out.writeString(day_off);
            // A null descs list is sent as an empty list, so the reader adds no descriptions.
            List<ParcelableDesc> parcelableLocalBizhourDescs = new ArrayList<ParcelableLocalInfoModel.ParcelableLocalBizhour.ParcelableDesc>();
            if (descs != null) {
                for (LocalBizhour.Desc desc : descs) {
                    parcelableLocalBizhourDescs.add(new ParcelableDesc(desc));
                }
            }
            out.writeList(parcelableLocalBizhourDescs);
        }
        
        public static final Parcelable.Creator<ParcelableLocalBizhour> CREATOR = new Creator<ParcelableLocalInfoModel.ParcelableLocalBizhour>() {
            @Override
            public ParcelableLocalBizhour createFromParcel(Parcel in) {
                return new ParcelableLocalBizhour(in);
            }
            
            @Override
            public ParcelableLocalBizhour[] newArray(int size) {
                return new ParcelableLocalBizhour[size];
            }
        };
        
        /**
         * Wrapper for one localized business-hours description: the lang string, then the desc
         * string.
         */
        public static class ParcelableDesc extends LocalBizhour.Desc implements Parcelable {

            public ParcelableDesc(LocalBizhour.Desc desc) {
                super(desc);
            }
            
            public ParcelableDesc(Parcel in) {
                lang = in.readString();
                desc = in.readString();
            }
            
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel out, int flags) {
                out.writeString(lang);
                out.writeString(desc);
            }
            
            public static final Parcelable.Creator<ParcelableDesc> CREATOR = new Creator<ParcelableLocalInfoModel.ParcelableLocalBizhour.ParcelableDesc>() {
                @Override
                public ParcelableDesc createFromParcel(Parcel in) {
                    return new ParcelableDesc(in);
                }
                
                @Override
                public ParcelableDesc[] newArray(int size) {
                    return new ParcelableDesc[size];
                }
            };
        }
    }
    
    /**
     * Wrapper for one menu item. Unlike the other wrappers, its nested list is written before its
     * scalar fields.
     */
    public static class ParcelableLocalMenu extends LocalMenu implements Parcelable {

        public ParcelableLocalMenu(LocalMenu localMenu) {
            super(localMenu);
        }
        
        public ParcelableLocalMenu(Parcel in) {
            // The titles list is read first here because writeToParcel writes it before price,
            // recommend and order.
            in.readList(titles, ParcelableTitle.class.getClassLoader());
            price = in.readString();
            recommend = in.readInt();
            order = in.readInt();
        }
        
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The simple name ParcelableTitle here resolves to ParcelableLocalMenu's own nested
            // class, not the phone one, because the nearest enclosing declaration wins.
            List<ParcelableTitle> parcelableLocalMenuTitles = new ArrayList<ParcelableLocalInfoModel.ParcelableLocalMenu.ParcelableTitle>();
            if (titles != null) {
                for (LocalMenu.Title title : titles) {
                    parcelableLocalMenuTitles.add(new ParcelableTitle(title));
                }
            }
            out.writeList(parcelableLocalMenuTitles);
            out.writeString(price);
            out.writeInt(recommend);
            out.writeInt(order);

        }
        
        public static final Parcelable.Creator<ParcelableLocalMenu> CREATOR = new Creator<ParcelableLocalInfoModel.ParcelableLocalMenu>() {
            @Override
            public ParcelableLocalMenu createFromParcel(Parcel in) {
                return new ParcelableLocalMenu(in);
            }

            @Override
            public ParcelableLocalMenu[] newArray(int size) {
                return new ParcelableLocalMenu[size];
            }
        };
        
        /**
         * This title wrapper extends LocalMenu.Title, so menu titles and phone titles use separate
         * classes that have identical field layouts.
         */
        public static class ParcelableTitle extends LocalMenu.Title implements Parcelable {

            public ParcelableTitle(LocalMenu.Title title) {
                super(title);
            }
            
            /**
             * Reads lang, then title, matching the order in writeToParcel.
             */
            public ParcelableTitle(Parcel in) {
                lang = in.readString();
                title = in.readString();
            }
            
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel out, int flags) {
                out.writeString(lang);
                out.writeString(title);
                
            }
            
            public static final Parcelable.Creator<ParcelableTitle> CREATOR = new Creator<ParcelableLocalInfoModel.ParcelableLocalMenu.ParcelableTitle>() {
                @Override
                public ParcelableTitle createFromParcel(Parcel in) {
                    return new ParcelableTitle(in);
                }

                @Override
                public ParcelableTitle[] newArray(int size) {
                    return new ParcelableTitle[size];
                }
            };
        }
    }
    
    /**
     * Wrapper for one image entry: the path string followed by its order int.
     */
    public static class ParcelableLocalImage extends LocalImage implements Parcelable {

        public ParcelableLocalImage(LocalImage localImage) {
            super(localImage);
        }
        
        public ParcelableLocalImage(Parcel in) {
            path = in.readString();
            img_order = in.readInt();
        }
        
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(path);
            out.writeInt(img_order);
        }
        
        public static final Parcelable.Creator<ParcelableLocalImage> CREATOR = new Creator<ParcelableLocalInfoModel.ParcelableLocalImage>() {
            @Override
            public ParcelableLocalImage createFromParcel(Parcel in) {
                return new ParcelableLocalImage(in);
            }
            
            @Override
            public ParcelableLocalImage[] newArray(int size) {
                return new ParcelableLocalImage[size];
            }
        };
    }
    
    /**
     * Wrapper for the exit record: a subway info list, two boolean flags stored as bytes, and an
     * exit direction list, in that order.
     */
    public static class ParcelableLocalExit extends LocalExit implements Parcelable {

        public ParcelableLocalExit(LocalExit localExit) {
            super(localExit);
        }
        
        public ParcelableLocalExit(Parcel in) {
            // Appends into the subway_infos list the field already holds, using the
            // ParcelableSubwayInfo loader to resolve each element's stored class name.
            in.readList(subway_infos, ParcelableSubwayInfo.class.getClassLoader());
            // Each boolean is one byte. writeToParcel writes 1 for true and 0 for false, and any
            // byte other than 1 reads back as false.
            is_bus_stop = in.readByte() == 1;
            is_taxi_stop = in.readByte() == 1;
            // The direction list is read last, after both flag bytes, matching the write order.
            in.readList(exit_directions, ParcelableExitDirection.class.getClassLoader());
        }
        
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Subway entries are wrapped so each element written carries a CREATOR, and a null
            // subway_infos list is written as an empty list.
            List<ParcelableSubwayInfo> parcelableLocalExitSubwayInfos = new ArrayList<ParcelableLocalInfoModel.ParcelableLocalExit.ParcelableSubwayInfo>();
            if (subway_infos != null) {
                for (LocalExit.SubwayInfo subwayInfo : subway_infos) {
                    parcelableLocalExitSubwayInfos.add(new ParcelableSubwayInfo(subwayInfo));
                }
            }
            out.writeList(parcelableLocalExitSubwayInfos);
            // The bus flag is written before the taxi flag, the same order the constructor reads
            // them in.
            out.writeByte((byte) (is_bus_stop ? 1 : 0));
            out.writeByte((byte) (is_taxi_stop ? 1 : 0));
            // Exit directions are wrapped and written the same way as the subway list, after the
            // two flag bytes.
            List<ParcelableExitDirection> parcelableLocalExitExitDirections = new ArrayList<ParcelableLocalInfoModel.ParcelableLocalExit.ParcelableExitDirection>();
            if (exit_directions != null) {
                for (LocalExit.ExitDirection exitDirection : exit_directions) {
                    parcelableLocalExitExitDirections.add(new ParcelableExitDirection(exitDirection));
                }
            }
            out.writeList(parcelableLocalExitExitDirections);
        }
        
        public static final Parcelable.Creator<ParcelableLocalExit> CREATOR = new Creator<ParcelableLocalInfoModel.ParcelableLocalExit>() {
            @Override
            public ParcelableLocalExit createFromParcel(Parcel in) {
                return new ParcelableLocalExit(in);
            }
            
            @Override
            public ParcelableLocalExit[] newArray(int size) {
                return new ParcelableLocalExit[size];
            }
        };
        
        /**
         * Wrapper for one subway entry: three strings in the order route_code, lang, title.
         */
        public static class ParcelableSubwayInfo extends LocalExit.SubwayInfo implements Parcelable {

            public ParcelableSubwayInfo(LocalExit.SubwayInfo subwayInfo) {
                super(subwayInfo);
            }
            
            /**
             * The route code is read first because writeToParcel writes it first; the language and
             * title follow.
             */
            public ParcelableSubwayInfo(Parcel in) {
                route_code = in.readString();
                lang = in.readString();
                title = in.readString();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel out, int flags) {
                out.writeString(route_code);
                out.writeString(lang);
                out.writeString(title);
            }
            
            public static final Parcelable.Creator<ParcelableSubwayInfo> CREATOR = new Creator<ParcelableLocalInfoModel.ParcelableLocalExit.ParcelableSubwayInfo>() {
                @Override
                public ParcelableSubwayInfo createFromParcel(Parcel in) {
                    return new ParcelableSubwayInfo(in);
                }
                
                @Override
                public ParcelableSubwayInfo[] newArray(int size) {
                    return new ParcelableSubwayInfo[size];
                }
            };
        }
        
        /**
         * Wrapper for one localized exit direction: the lang string, then display_direction.
         */
        public static class ParcelableExitDirection extends LocalExit.ExitDirection implements Parcelable {

            public ParcelableExitDirection(LocalExit.ExitDirection exitDirection) {
                super(exitDirection);
            }
            
            public ParcelableExitDirection(Parcel in) {
                lang = in.readString();
                display_direction = in.readString();
            }
            
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel out, int flags) {
                out.writeString(lang);
                out.writeString(display_direction);
            }
            
            /**
             * Used by the readList call in ParcelableLocalExit's Parcel constructor to rebuild
             * each direction; newArray returns an array of the requested length.
             */
            public static final Parcelable.Creator<ParcelableExitDirection> CREATOR = new Creator<ParcelableLocalInfoModel.ParcelableLocalExit.ParcelableExitDirection>() {
                @Override
                public ParcelableExitDirection createFromParcel(Parcel in) {
                    return new ParcelableExitDirection(in);
                }
                
                @Override
                public ParcelableExitDirection[] newArray(int size) {
                    return new ParcelableExitDirection[size];
                }
            };
        }
    }
    
}
