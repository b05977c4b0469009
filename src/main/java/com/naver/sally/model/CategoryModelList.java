/*
 * An ArrayList of CategoryModel entries, each holding a directory number, a category code, a local
 * flag and titles in several languages. The title getters pick the entry whose lang equals
 * LineMapApplication.systemLanguage and fall back to the first one. A model crosses Android
 * component boundaries as a Parcelable: writeToParcel and the reading constructor walk the fields
 * in one fixed order.
 */
package com.naver.sally.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.naver.sally.LineMapApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * A category list as the server sends it: a top-level JSON array of categories.
 */
public class CategoryModelList extends ArrayList<CategoryModelList.CategoryModel> {

	public static class CategoryModel implements Parcelable {
		public String dir_num;
		public String category_code;
		/**
		 * Starts empty rather than null, so the getters and writeToParcel can iterate it at once.
		 * An empty list makes both title getters return null.
		 */
		public List<TitleInfo> title_infos = new ArrayList<TitleInfo>();
		/** Set on the complex's own categories when they are merged with the common ones. */
		public boolean local;

		public static class TitleInfo {
			public String lang;
			public String title;
			public String display_title;
		}

		public CategoryModel() {
		}

		/** Field order must match writeToParcel. */
		protected CategoryModel(Parcel in) {
			dir_num = in.readString();
			category_code = in.readString();
			local = in.readInt() != 0;
			// The count that writeToParcel wrote before the entries drives this loop; a count of 0
			// leaves title_infos empty.
			for (int i = in.readInt(); i > 0; i--) {
				TitleInfo info = new TitleInfo();
				info.lang = in.readString();
				info.title = in.readString();
				info.display_title = in.readString();
				title_infos.add(info);
			}
		}

		/** The title in the system language, else the first one; null when there is none. */
		private TitleInfo getTitleInfo() {
			for (TitleInfo info : title_infos) {
				// Entries whose lang is null are skipped here, but one can still be returned below
				// as the first-entry fallback.
				if (info.lang != null && info.lang.equals(LineMapApplication.systemLanguage)) {
					return info;
				}
			}
			return title_infos.isEmpty() ? null : title_infos.get(0);
		}

		public String getCategoryTitle() {
			TitleInfo info = getTitleInfo();
			return info == null ? null : info.title;
		}

		/** The display title, or the title where there is none. */
		public String getCategoryDisplayTitle() {
			TitleInfo info = getTitleInfo();
			if (info == null) {
				return null;
			}
			// E.g. a display_title that is null or "" with a title of "Cafe" yields "Cafe".
			return TextUtils.isEmpty(info.display_title) ? info.title : info.display_title;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(dir_num);
			dest.writeString(category_code);
			dest.writeInt(local ? 1 : 0);
			dest.writeInt(title_infos.size());
			for (TitleInfo info : title_infos) {
				dest.writeString(info.lang);
				dest.writeString(info.title);
				dest.writeString(info.display_title);
			}
		}

		public static final Parcelable.Creator<CategoryModel> CREATOR = new Creator<CategoryModel>() {
			public CategoryModel createFromParcel(Parcel source) {
				return new CategoryModel(source);
			}

			public CategoryModel[] newArray(int size) {
				return new CategoryModel[size];
			}
		};
	}
}
